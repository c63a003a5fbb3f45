package com.veldatro.plugins.pushnotification.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.ListAdapter;

import com.veldatro.plugins.ShareApps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    /**
     * Starts the activity with the two extras it reads, msgToShare and linkToShare. setup() takes
     * it to the resumed state, so the chooser is already showing when this returns.
     */
    private ActivityController<RGSocialShareActivity> start(String text, String link) {
        Intent intent = new Intent(app, RGSocialShareActivity.class)
                .putExtra("msgToShare", text).putExtra("linkToShare", link);
        return Robolectric.buildActivity(RGSocialShareActivity.class, intent).setup();
    }

    @Test
    public void sharesImageWithTheAppChosenFromTheList() throws Exception {
        // Two image apps and one text app are installed; only the two image apps should be offered
        // for an image.
        ShareApps.install(app, "test.share.one", "image/*");
        ShareApps.install(app, "test.share.two", "image/*");
        ShareApps.install(app, "test.share.texts", "text/plain");
        File image = new File(app.getCacheDir(), "share-image.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The file only has to exist for the image path to be taken.
            out.write(new byte[] {1, 2, 3});
        }

        // As on a device from Android 7 on: a file:// Uri handed to another app throws.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        RGSocialShareActivity activity = start("Look at this", image.getAbsolutePath()).get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ListAdapter rows = dialog.getListView().getAdapter();
        assertEquals("only the image apps are listed", 2, rows.getCount());
        // The package name is read from the row before clicking, so the check below does not
        // depend on the order of the list.
        String chosen = ((ResolveInfo) rows.getItem(1)).activityInfo.packageName;
        shadowOf(dialog).clickOnItem(1);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Each fake app exposes an activity named after its package plus ".ShareActivity", and
        // that activity becomes the explicit target.
        assertEquals(new ComponentName(chosen, chosen + ".ShareActivity"), sent.getComponent());
        assertEquals("image/*", sent.getType());
        assertEquals("Look at this", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://" + app.getPackageName() + ".provider/cache/share-image.png"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((sent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The activity finishes itself once the share is sent.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingFileFallsBackToPlainTextShare() throws Exception {
        ShareApps.install(app, "test.share.images", "image/*");
        ShareApps.install(app, "test.share.notes", "text/plain");

        // The path names a file that does not exist, so the activity falls back to a text share
        // and lists only the text app.
        RGSocialShareActivity activity =
                start("Just text", new File(app.getCacheDir(), "no-such-file.png").getAbsolutePath()).get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter rows = dialog.getListView().getAdapter();
        assertEquals(1, rows.getCount());
        assertEquals("test.share.notes", ((ResolveInfo) rows.getItem(0)).activityInfo.packageName);
        shadowOf(dialog).clickOnItem(0);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/*", sent.getType());
        assertEquals("Just text", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(sent.hasExtra(Intent.EXTRA_STREAM));
        // The click started exactly one intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancellingTheEmptyListFinishesTheActivity() {
        // No share apps are installed in this test, so the chooser has no rows.
        RGSocialShareActivity activity = start("No app takes this", null).get();

        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // cancel() queues its listener on the main looper, and idling the looper runs it, which
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }
}
