/*
 * Drives Util.requestForPermission and PermissionUtil on a Robolectric UnityPlayerActivity through
 * three test helpers: SystemPermissions takes and answers the system permission request and sets
 * whether a rationale may be shown, Dialogs finds and presses alert dialogs, and UnityMessages
 * waits for a message sent to a Unity game object. Each scenario requests a permission, idles the
 * main looper so posted work runs, answers the system or presses a dialog button, then parses the
 * JSON sent to Unity and checks its fields. Util answers
 * RGPluginManager.OnPermissionRequestResult, while PermissionUtil's target is set for its test and
 * put back in finally.
 */
package com.veldatro.plugins.utilities;

import static com.veldatro.plugins.Dialogs.latestDialog;
import static com.veldatro.plugins.Dialogs.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.plugins.UnityMessages;
import com.veldatro.plugins.permission.SystemPermissions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * Util.requestForPermission (PermissionDialog with its rationale dialog) and PermissionUtil,
 * each answering Unity with a JSON result.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * A new activity is built in setUp for every test.
     */
    private Activity activity;

    @Before
    public void setUp() {
        ShadowLog.clear();
        // setup() takes the activity through create, start and resume, so it can show dialogs and
        // host fragments.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void requestForPermission_firstTime_asksSystem_grantThenAnsweredAtOnce() throws Exception {
        requestCamera();
        // Returns the pending system request; null later means the system was not asked.
        Intent request = SystemPermissions.takeRequest(activity);
        assertEquals(Collections.singletonList(CAMERA), SystemPermissions.names(request));
        // On a first request no rationale dialog appears; the system is asked straight away.
        assertNull("no rationale the first time", ShadowAlertDialog.getLatestAlertDialog());
        SystemPermissions.answer(activity, request, CAMERA);
        // grantResult 0 is PERMISSION_GRANTED, and with no rationale involved all three flags are
        // false.
        assertResult(result(), CAMERA, 0, false, false, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The second request starts after the first dialog has been cancelled.
        Util.cancelPermissionDialog();

        ShadowLog.clear();
        requestCamera();
        // Already granted: the answer goes to Unity at once, and the system is not asked again.
        assertResult(result(), CAMERA, 0, false, false, false);
        assertNull(SystemPermissions.takeRequest(activity));
    }

    @Test
    public void requestForPermission_afterDenial_rationaleRefusedThenAllowedThenPermanent() throws Exception {
        // A rationale flag of true models an earlier denial, so the rationale dialog is shown
        // before any system request.
        SystemPermissions.rationale(activity, true, CAMERA);
        requestCamera();
        AlertDialog rationale = latestDialog();
        // The message and positive label come from the arguments requestCamera passes.
        assertEquals("Why the camera", ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Allow", rationale.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // While the rationale is showing, the system has not been asked.
        assertNull(SystemPermissions.takeRequest(activity));
        press(rationale, AlertDialog.BUTTON_NEGATIVE);
        // The negative button gives -1, PERMISSION_DENIED, with the rationale asked, still
        // showable, and the exit flag set.
        assertResult(result(), CAMERA, -1, true, true, true);

        ShadowLog.clear();
        requestCamera();
        AlertDialog again = latestDialog();
        // A new dialog instance is shown for the second request, not the dismissed one.
        assertTrue(again != rationale && again.isShowing());
        press(again, AlertDialog.BUTTON_POSITIVE);
        Intent request = SystemPermissions.takeRequest(activity);
        // Switching the rationale flag off before answering with no permission named models a
        // denial with no further asking, giving canShowRationalDialog false in the result.
        SystemPermissions.rationale(activity, false, CAMERA);
        SystemPermissions.answer(activity, request);
        assertResult(result(), CAMERA, -1, true, false, false);

        // Permanently denied: no rationale dialog any more, straight to the system.
        requestCamera();
        // With no rationale to show, the system is asked at once.
        assertNotNull(SystemPermissions.takeRequest(activity));
        // No new dialog was made, so the latest is still the earlier one.
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void permissionUtil_askDenyCanAskAgain_notificationsBelowApi33Granted() throws Exception {
        // Sends PermissionUtil's answers to a test object and method; the finally block restores
        // the default target for other tests.
        Util.setInfoForPermissionCallback("PermUtilTestObject", "OnAsked");
        try {
            // A permission never asked for can be asked for.
            assertTrue(PermissionUtil.canAskForPermission(activity, AUDIO));
            PermissionUtil.askForPermission(activity, AUDIO);
            Intent request = SystemPermissions.takeRequest(activity);
            assertEquals(Collections.singletonList(AUDIO), SystemPermissions.names(request));
            SystemPermissions.rationale(activity, true, AUDIO);
            // Answering with no permission named leaves it denied, while the rationale flag is
            // true.
            SystemPermissions.answer(activity, request);

            JSONObject denied = new JSONObject(UnityMessages.await("PermUtilTestObject", "OnAsked"));
            assertEquals(AUDIO, denied.getString("permission"));
            assertEquals(-1, denied.getInt("grantResult"));
            assertTrue(denied.getBoolean("canShowRationalDialog"));
            // After a denial, canAskForPermission follows the rationale flag: true while it is
            // set, false once it is cleared.
            assertTrue(PermissionUtil.canAskForPermission(activity, AUDIO));
            SystemPermissions.rationale(activity, false, AUDIO);
            assertFalse("permanently denied", PermissionUtil.canAskForPermission(activity, AUDIO));
            assertTrue("never asked", PermissionUtil.canAskForPermission(activity, CAMERA));

            ShadowLog.clear();
            // API 32 is below 33, where POST_NOTIFICATIONS became a runtime permission; the
            // finally block puts the level back whatever happens.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
            try {
                PermissionUtil.askForPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
            } finally {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
            }
            JSONObject granted = new JSONObject(UnityMessages.await("PermUtilTestObject", "OnAsked"));
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, granted.getString("permission"));
            assertEquals(0, granted.getInt("grantResult"));
            // On that level the answer is granted without asking the system.
            assertNull(SystemPermissions.takeRequest(activity));
        } finally {
            Util.setInfoForPermissionCallback("RGPluginManager", "OnPermissionRequestResult");
        }
    }

    @Test
    public void permissionUtil_emptyName_asksNothing() {
        PermissionUtil.askForPermission(activity, "");
        // Idling lets any posted work run, so the null checks below are not just early.
        shadowOf(Looper.getMainLooper()).idle();
        // Neither a PermissionDialog fragment nor a system request results from an empty name.
        assertNull(activity.getFragmentManager().findFragmentByTag("PermissionDialog"));
        assertNull(SystemPermissions.takeRequest(activity));
    }

    private void requestCamera() {
        // Passes the rationale text, the positive and negative labels, and a fourth text the tests
        // do not check.
        Util.requestForPermission(activity, CAMERA, "Why the camera", "Allow", "Deny", "Later");
        // Idling runs the posted work, so the dialog or system request exists before the test
        // inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject result() throws Exception {
        String message = UnityMessages.await("RGPluginManager", "OnPermissionRequestResult");
        assertNotNull("no result sent to Unity", message);
        return new JSONObject(message);
    }

    /**
     * Maps each expected value onto the JSON key spelled as the code sends it, so a wrong key
     * fails on the get call.
     */
    private static void assertResult(JSONObject result, String permission, int grantResult, boolean rationaleAsked,
                                     boolean canShowRationale, boolean exitClicked) throws Exception {
        assertEquals(permission, result.getString("permission"));
        assertEquals(grantResult, result.getInt("grantResult"));
        assertEquals(rationaleAsked, result.getBoolean("isRationalAsked"));
        assertEquals(canShowRationale, result.getBoolean("canShowRationalDialog"));
        assertEquals(exitClicked, result.getBoolean("isExitClicked"));
    }
}
