/*
 * Exercises SecurityUtil's checks under Robolectric: the modified-build check with and without its
 * popup, the installer check, the emulator check and the debuggable check. Each test changes state
 * that Robolectric exposes (installer name, Build fields or application flags) and then asserts
 * what SecurityUtil returns. The popup test also clicks a dialog button and runs the main looper
 * to see the activity finish.
 */
package com.veldatro.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.plugins.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtilTest {

    /**
     * JUnit makes a new instance of this class for each test, so each test gets its own activity,
     * which setup() has already taken through creation to the resumed state.
     */
    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    @Test
    public void foreignSigningCertificateReportsModifiedBuildWithPiracyDialog() {
        // The test build is not signed with the game's certificate, so the check must stay in force.
        assertTrue(SecurityUtil.isBuildModified(activity, false));
        // This is checked before the true call, so a null here shows that the false call opened no
        // dialog.
        assertNull("no popup unless asked", ShadowAlertDialog.getLatestAlertDialog());

        assertTrue(SecurityUtil.isBuildModified(activity, true));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.build_piracy_popup_msg), shadowOf(dialog).getMessage().toString());
        assertEquals("Continue", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit Game", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // AlertDialog delivers button clicks through a message on the main looper, so the looper
        // is idled to run the click handler before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("Exit Game closes the game", activity.isFinishing());
    }

    @Test
    public void onlyTheStoreCountsAsInstaller() {
        // No installer has been set yet, which gives false and the name Unknown.
        assertFalse(SecurityUtil.isBuildInstalledFromPlayStore(activity));
        assertEquals("Unknown", SecurityUtil.getInstallerName(activity));

        // An installer other than com.android.vending still gives false, but its package name is
        // reported unchanged.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.other.store");
        assertFalse(SecurityUtil.isBuildInstalledFromPlayStore(activity));
        assertEquals("com.other.store", SecurityUtil.getInstallerName(activity));

        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        assertTrue(SecurityUtil.isBuildInstalledFromPlayStore(activity));
    }

    @Test
    public void emulatorIsToldFromBuildValues() {
        // None of these device-like Build values should match an emulator marker; each later step
        // changes one field from them.
        ShadowBuild.setFingerprint("maker/phone/phone:14/AB12/1:user/release-keys");
        ShadowBuild.setModel("Phone 8");
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setBrand("maker");
        ShadowBuild.setDevice("phone");
        ShadowBuild.setProduct("phone");
        ShadowBuild.setHardware("qcom");
        assertFalse(SecurityUtil.isEmulator());

        ShadowBuild.setFingerprint("generic/sdk_phone/generic:14/AB12/1:userdebug/test-keys");
        assertTrue(SecurityUtil.isEmulator());

        // The fingerprint goes back to the device value, so only the emulator model string makes
        // this true.
        ShadowBuild.setFingerprint("maker/phone/phone:14/AB12/1:user/release-keys");
        ShadowBuild.setModel("Android SDK built for x86");
        assertTrue(SecurityUtil.isEmulator());
    }

    @Test
    public void debuggableFlagIsRead() {
        ApplicationInfo info = activity.getApplicationInfo();
        int flags = info.flags;
        try {
            // The flags are changed in place on the ApplicationInfo the activity returns, and the
            // finally block restores them even when an assertion fails.
            info.flags = flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
            assertFalse(SecurityUtil.isDebuggable(activity));
            info.flags = flags | ApplicationInfo.FLAG_DEBUGGABLE;
            assertTrue(SecurityUtil.isDebuggable(activity));
        } finally {
            info.flags = flags;
        }
    }
}
