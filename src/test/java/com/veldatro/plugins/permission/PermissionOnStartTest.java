/*
 * Tests the start-of-game permission flow driven by PermissionManager.askPermissions. An education
 * dialog lists the permissions to be asked, and its positive button issues one system request,
 * which the test answers with chosen grants and rationale flags through the SystemPermissions
 * helper. When every needed required permission is granted, the flow sends StartGameFromAndroid to
 * Unity. If a required permission is denied with a rationale, a retry dialog asks again, and a
 * denial without a rationale leads to an app-settings dialog whose Quit button finishes the
 * activity. Two tests change SDK_INT and put it back to 35 in a finally block, so later tests run
 * at that level.
 */
package com.veldatro.plugins.permission;

import static com.veldatro.plugins.Dialogs.latestDialog;
import static com.veldatro.plugins.Dialogs.press;
import static com.veldatro.plugins.Dialogs.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.plugins.UnityMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Permissions on start. The manifest names READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE as
 * required and five others as optional. PermissionManager's static map (and Unity's list) are
 * cleared before each test, since they are built once per process.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionOnStartTest {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String[] REQUIRED = {PHONE, STORAGE};
    private static final String[] OPTIONAL = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.GET_ACCOUNTS, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH};
    /**
     * Unity object and method that receive StartGameFromAndroid once the flow lets the game begin.
     */
    private static final String START = "RGPermissionPluginObject";
    private static final String START_METHOD = "OnAllRequiredPermissionGrantedCallback";

    private ActivityController<UnityPlayerActivity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(PermissionManager.class, "permissionsMap", null);
        ReflectionHelpers.setStaticField(PermissionManager.class, "permissionsToAskList", null);
        // The public flag is reset too, so a value set by an earlier test does not change which
        // permissions count as required.
        PermissionManager.askOnlyOptionalPermissions = false;
        ShadowLog.clear();
        // setup() drives the activity through create, start and resume, so dialogs can be shown on
        // it.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(PermissionManager.class, "permissionsMap", null);
        ReflectionHelpers.setStaticField(PermissionManager.class, "permissionsToAskList", null);
        PermissionManager.askOnlyOptionalPermissions = false;
    }

    @Test
    public void askPermissions_educationThenAllGranted_startsGame() {
        // Nothing has been asked yet, so a required permission can still be requested.
        assertTrue(PermissionManager.canAskPermission(activity, PHONE));

        PermissionManager.askPermissions(activity);
        AlertDialog education = latestDialog();
        assertEquals("Why the Game Asks", title(education));
        String message = message(education);
        // Required ones first, then the optional ones.
        assertTrue(message, message.indexOf("Phone:") < message.indexOf("Location:"));
        assertTrue(message, message.contains("Storage") && message.contains("Microphone"));

        press(education, AlertDialog.BUTTON_POSITIVE);
        Intent request = SystemPermissions.takeRequest(activity);
        // Compared as sets because the test does not depend on the order of the request.
        assertEquals(new HashSet<>(Arrays.asList(PHONE, STORAGE, OPTIONAL[0], OPTIONAL[1], OPTIONAL[2],
                OPTIONAL[3], OPTIONAL[4])), new HashSet<>(SystemPermissions.names(request)));

        // Every requested permission is granted.
        SystemPermissions.answer(activity, request, SystemPermissions.names(request).toArray(new String[0]));

        assertEquals("StartGameFromAndroid", UnityMessages.await(START, START_METHOD));
        // Idling lets the removal of the start fragment run before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(PermissionOnStartFragment.FRAGMENT_NAME));
        assertTrue(PermissionManager.isAllRequiredPermissionsGranted(activity));
        // Once PHONE is granted, canAskPermission reports false for it.
        assertFalse(PermissionManager.canAskPermission(activity, PHONE));
    }

    @Test
    public void requiredDecide_optionalDenialAndStorageFromApi25DoNotBlock() {
        assertFalse(PermissionManager.isAllRequiredPermissionsGranted(activity));
        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        // WRITE_EXTERNAL_STORAGE is not needed from API 25 on, but still is below.
        assertTrue(PermissionManager.isAllRequiredPermissionsGranted(activity));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            // At API 24, the denied STORAGE permission is still required, so the result turns
            // false.
            assertFalse(PermissionManager.isAllRequiredPermissionsGranted(activity));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }

        PermissionManager.askPermissions(activity);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent request = SystemPermissions.takeRequest(activity);
        // Already granted, PHONE is left out of the request.
        assertFalse(SystemPermissions.names(request).contains(PHONE));
        SystemPermissions.rationale(activity, true, STORAGE);
        SystemPermissions.rationale(activity, true, OPTIONAL);
        // No grants: STORAGE is not needed at API 35, and optional denials do not block the start.
        SystemPermissions.answer(activity, request);

        assertEquals("StartGameFromAndroid", UnityMessages.await(START, START_METHOD));
    }

    @Test
    public void requiredDenied_retryThenPermanentDenial_appSettingsOrQuit() {
        PermissionManager.askPermissions(activity);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent request = SystemPermissions.takeRequest(activity);
        // First denial of the required ones: the system now offers a rationale.
        SystemPermissions.rationale(activity, true, REQUIRED);
        // Only the optional permissions are granted, and with a rationale offered for the required
        // ones the flow retries instead of going to settings.
        SystemPermissions.answer(activity, request, OPTIONAL);

        AlertDialog retry = latestDialog();
        assertEquals("Permissions Needed", title(retry));
        assertTrue(message(retry).contains("Phone"));
        // The retry dialog names only the required permissions still missing.
        assertFalse(message(retry).contains("Location"));
        assertEquals("Quit", retry.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertTrue(PermissionManager.canAskPermission(activity, PHONE));
        press(retry, AlertDialog.BUTTON_POSITIVE);
        request = SystemPermissions.takeRequest(activity);
        // The retry request covers only the two required permissions.
        assertEquals(new HashSet<>(Arrays.asList(REQUIRED)), new HashSet<>(SystemPermissions.names(request)));

        // Second denial: "don't ask again", no rationale any more.
        SystemPermissions.rationale(activity, false, REQUIRED);
        SystemPermissions.answer(activity, request);
        // With no rationale after a denial, canAskPermission turns false for PHONE.
        assertFalse(PermissionManager.canAskPermission(activity, PHONE));
        AlertDialog settings = latestDialog();
        assertTrue(settings.isShowing());
        assertEquals("Permissions Needed", title(settings));
        assertEquals("App Settings", settings.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertTrue("names the required permission to grant there", message(settings).contains("Phone"));

        press(settings, AlertDialog.BUTTON_POSITIVE);
        Intent started = SystemPermissions.nextStartedOther(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The settings intent carries a package URI for this app, which opens its details screen.
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), started.getData());

        // Back from settings with nothing changed: asked to go there again, and Quit ends the game.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = latestDialog();
        assertTrue(again != settings && again.isShowing());
        press(again, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // Quit finishes the activity without sending anything to Unity.
        assertTrue(UnityMessages.all().isEmpty());
    }

    @Test
    public void askPermissions_allAlreadyGranted_startsAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(REQUIRED);
        shadowOf(activity.getApplication()).grantPermissions(OPTIONAL);
        PermissionManager.askPermissions(activity);
        // Idling lets any posted work run, so the absence of a request below is checked only after
        // it would have been sent.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("StartGameFromAndroid", UnityMessages.await(START, START_METHOD));
        assertNull(SystemPermissions.takeRequest(activity));
    }

    @Test
    public void askPermissions_requiredGrantedOptionalDeniedForGood_startsWithoutSettingsDialog() {
        shadowOf(activity.getApplication()).grantPermissions(REQUIRED);
        for (String optional : OPTIONAL) {
            // Each optional permission is marked as asked before. With no rationale reported, it
            // counts as permanently denied, which for optional permissions must not bring up the
            // settings dialog.
            new PermissionInfo(activity, optional).setIsPermissionNew(false); // asked before, no rationale now
        }
        PermissionManager.askPermissions(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("StartGameFromAndroid", UnityMessages.await(START, START_METHOD));
        // No dialog of any kind was shown, neither education nor settings.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void askOnlyOptional_listFromUnityReplacesManifest_denialStillStarts() {
        String fromUnity = "[\"" + Manifest.permission.CAMERA + "\",\"" + Manifest.permission.RECORD_AUDIO
                + "\",\"android.permission.READ_CONTACTS\"]";
        // The JSON list from Unity replaces the manifest's lists, so PHONE and STORAGE are no
        // longer asked.
        PermissionManager.askOnlyOptionalPermissions(activity, fromUnity, true);
        AlertDialog education = latestDialog();
        String message = message(education);
        assertTrue(message, message.contains("Camera") && message.contains("Microphone"));
        assertFalse(message, message.contains("Phone"));

        press(education, AlertDialog.BUTTON_POSITIVE);
        Intent request = SystemPermissions.takeRequest(activity);
        // READ_CONTACTS is not in the manifest, so it is left out.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)),
                new HashSet<>(SystemPermissions.names(request)));
        // Both are denied with a rationale, and the game still starts because none of them is
        // required.
        SystemPermissions.rationale(activity, true, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        SystemPermissions.answer(activity, request);

        assertEquals("StartGameFromAndroid", UnityMessages.await(START, START_METHOD));
        // Nothing required in Unity's list, so the manifest's required ones no longer count.
        assertTrue(PermissionManager.isAllRequiredPermissionsGranted(activity));
    }

    /**
     * Reads the title through the shadow, since AlertDialog has no public title getter.
     */
    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }
}
