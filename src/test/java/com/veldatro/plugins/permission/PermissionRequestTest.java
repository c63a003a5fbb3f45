/*
 * Tests PermissionManager.askSelectivePermission for a single permission. An education dialog
 * shows the caller's text with its HTML rendered to plain text, its positive button issues a
 * system request, and the outcome reaches Unity as a JSON array whose entries carry a "name"
 * field. A denial with a rationale shows the education dialog again, where Not Now still replies.
 * A denial without one leads to app settings, and the reply is sent when the activity resumes.
 * POST_NOTIFICATIONS skips the education dialog and, below API 33, replies without a system
 * request.
 */
package com.veldatro.plugins.permission;

import static com.veldatro.plugins.Dialogs.latestDialog;
import static com.veldatro.plugins.Dialogs.press;
import static com.veldatro.plugins.Dialogs.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.plugins.UnityMessages;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** One permission, PermissionManager.askSelectivePermission, its answer as JSON to Unity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String OBJ = "PermRequestTestObject";

    private ActivityController<UnityPlayerActivity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        ShadowLog.clear();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void askSelectivePermission_proceedAndGrant_sendsJsonToUnity() throws Exception {
        ask("OnCamera", CAMERA);
        AlertDialog education = latestDialog();
        assertEquals("Why the Game Asks", shadowOf(education).getTitle().toString());
        // The <b> tags are rendered, not shown, so the text reads "Camera lets you scan".
        assertEquals("Camera lets you <b>scan</b>", "Camera lets you scan", message(education));
        assertEquals("Not Now", education.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        press(education, AlertDialog.BUTTON_POSITIVE);
        Intent request = SystemPermissions.takeRequest(activity);
        // The request carries exactly the one permission asked for.
        assertEquals(Collections.singletonList(CAMERA), SystemPermissions.names(request));
        SystemPermissions.answer(activity, request, CAMERA);

        JSONArray reply = new JSONArray(UnityMessages.await(OBJ, "OnCamera"));
        assertEquals(1, reply.length());
        assertEquals(CAMERA, reply.getJSONObject(0).getString("name"));
        // After the reply, the request fragment has been removed.
        assertNull(activity.getFragmentManager().findFragmentByTag(PermissionRequestFragment.FRAGMENT_NAME));
    }

    @Test
    public void afterDenial_educationAgain_notNowReplies() throws Exception {
        ask("OnRefused", CAMERA);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent request = SystemPermissions.takeRequest(activity);
        SystemPermissions.rationale(activity, true, CAMERA);
        // Denied with a rationale offered, so the education dialog comes back instead of the
        // settings dialog.
        SystemPermissions.answer(activity, request);

        AlertDialog again = latestDialog();
        assertTrue(again.isShowing());
        assertEquals("Why the Game Asks", shadowOf(again).getTitle().toString());
        press(again, AlertDialog.BUTTON_NEGATIVE);

        // Not Now still replies, with one entry named after the permission.
        assertEquals(CAMERA, new JSONArray(UnityMessages.await(OBJ, "OnRefused")).getJSONObject(0).getString("name"));
        assertNull(activity.getFragmentManager().findFragmentByTag(PermissionRequestFragment.FRAGMENT_NAME));
    }

    @Test
    public void afterPermanentDenial_appSettings_repliesOnReturn() throws Exception {
        ask("OnSettings", CAMERA);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent request = SystemPermissions.takeRequest(activity);
        SystemPermissions.rationale(activity, false, CAMERA);
        // Denied without a rationale, so the settings dialog is shown with the second text given
        // to askSelectivePermission.
        SystemPermissions.answer(activity, request);

        AlertDialog settings = latestDialog();
        assertEquals("Permissions Needed", shadowOf(settings).getTitle().toString());
        assertEquals("Allow the camera in settings", message(settings));
        press(settings, AlertDialog.BUTTON_POSITIVE);
        Intent started = SystemPermissions.nextStartedOther(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The settings intent's data is the package URI "package:" followed by the app's package
        // name.
        assertEquals("package:" + activity.getPackageName(), started.getDataString());

        // The user allows it in settings and comes back: the answer goes to Unity then.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // Pausing and resuming stands in for coming back from settings, and the reply is sent on
        // resume.
        controller.pause().resume();
        assertEquals(CAMERA, new JSONArray(UnityMessages.await(OBJ, "OnSettings")).getJSONObject(0).getString("name"));
        // Exactly one message reached Unity: the one sent on return, nothing earlier.
        assertEquals(1, UnityMessages.all().size());
    }

    @Test
    public void postNotifications_noEducation_deniedStillReplies_grantedBelowApi33() throws Exception {
        ask("OnNotify", Manifest.permission.POST_NOTIFICATIONS);
        // The system request is issued right away, with no education dialog first.
        Intent request = SystemPermissions.takeRequest(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Collections.singletonList(Manifest.permission.POST_NOTIFICATIONS), SystemPermissions.names(request));
        SystemPermissions.answer(activity, request);
        // Even with no grant, Unity gets a reply, and no settings dialog follows.
        assertNotNull(UnityMessages.await(OBJ, "OnNotify"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // At API 32, POST_NOTIFICATIONS is not a runtime permission, so the reply comes with no
        // system request and no dialog.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            ask("OnNotifyOld", Manifest.permission.POST_NOTIFICATIONS);
            // Idling lets the posted reply run before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(UnityMessages.await(OBJ, "OnNotifyOld"));
            assertNull(SystemPermissions.takeRequest(activity));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    /**
     * Each call uses the same education text, with HTML, and the same settings text. Only the
     * callback method and the permission vary.
     */
    private void ask(String method, String permission) {
        PermissionManager.askSelectivePermission(activity, OBJ, method, "Camera lets you <b>scan</b>",
                "Allow the camera in settings", permission);
    }
}
