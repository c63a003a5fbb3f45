/*
 * Tests the static SocialClass entry points that Unity calls to share text, images and video. Each
 * share builds an ACTION_SEND intent and filters the installed apps by a comma-separated list of
 * package names. When more than one app matches, an AlertDialog lists their package names and a
 * click starts the chosen one; when a single offered app is named, it starts directly. The chosen
 * package is reported to Unity as RGSocialShare.OnSocialShareComplete. Files are first written to
 * the external cache with saveFileInCacheDir and shared through the FileProvider authority. The
 * last test starts Social_Share, which copies a bundled video asset into the cache before showing
 * its chooser.
 */
package com.veldatro.plugins.socialshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ListAdapter;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.plugins.ShareApps;
import com.veldatro.plugins.UnityMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {

    /**
     * A UnityPlayerActivity built for each test; shares start from it, and the intents they start
     * are read from its shadow.
     */
    private Activity activity;

    @Before
    public void setUp() {
        ShadowLog.clear();
        // FileProvider keeps each authority's roots in a static cache; every test has its own
        // temporary folders, so the cache is cleared.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** The FileProvider Uri of a file in the external cache; the authority is "<package>.provider". */
    private Uri providerUri(String name) {
        // "external_cache" is the path segment that the provider maps onto getExternalCacheDir(),
        // where saveFileInCacheDir writes.
        return Uri.parse("content://" + activity.getPackageName() + ".provider/external_cache/" + name);
    }


    @Test
    public void imageShareListsOnlyTheNamedAppsAndReportsTheChoice() throws Exception {
        ShareApps.install(activity, "test.social.a", "image/*");
        ShareApps.install(activity, "test.social.b", "image/*");
        ShareApps.install(activity, "test.social.c", "image/*");
        // Writes the two bytes to picture.png in the external cache and returns the file's
        // absolute path.
        String path = SocialClass.saveFileInCacheDir(activity, new byte[] {7, 7}, "picture.png");

        // Three image apps are installed but only b and c are named, so a is left out of the list.
        SocialClass.OnSocialShareImageText(activity, "Hi", "Subject", path, "test.social.b,test.social.c");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        ListAdapter rows = dialog.getListView().getAdapter();
        assertEquals(2, rows.getCount());
        // The rows are plain package names, in the same order as they were installed and named.
        assertEquals("test.social.b", rows.getItem(0));
        assertEquals("test.social.c", rows.getItem(1));
        shadowOf(dialog).clickOnItem(1);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("test.social.c", sent.getPackage());
        assertEquals("image/*", sent.getType());
        assertEquals("Hi", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Subject", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The stream is the provider Uri of the cached file, not its path, and the read grant lets
        // the chosen app open it.
        assertEquals(providerUri("picture.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The package picked in the dialog is reported back to Unity.
        assertEquals("test.social.c", UnityMessages.await("RGSocialShare", "OnSocialShareComplete"));
    }

    @Test
    public void singleAppIsStartedDirectlyOnlyWhenNamed() throws Exception {
        ShareApps.install(activity, "test.social.only", "video/*");
        String path = SocialClass.saveFileInCacheDir(activity, new byte[] {1}, "clip.mp4");

        SocialClass.OnSocialShareVideoText(activity, "Watch", "Clip", path, "test.social.only");
        // With a single named app there is no dialog at all.
        assertNull("no chooser for a single app", ShadowAlertDialog.getLatestAlertDialog());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("test.social.only", sent.getPackage());
        assertEquals("video/*", sent.getType());
        assertEquals(providerUri("clip.mp4"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("test.social.only", UnityMessages.await("RGSocialShare", "OnSocialShareComplete"));

        // One app offered but not named: the chooser lists none and nothing starts.
        SocialClass.OnSocialShareVideoText(activity, "Watch", "Clip", path, "test.social.other");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The dialog is still shown, but it has zero rows.
        assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
    }

    @Test
    public void textShareSendsNoStream() throws Exception {
        ShareApps.install(activity, "test.social.text", "text/plain");

        SocialClass.OnSocialShareText(activity, "Plain words", "Title", "test.social.text");

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/*", sent.getType());
        assertEquals("Plain words", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(sent.hasExtra(Intent.EXTRA_STREAM));
        assertEquals("test.social.text", UnityMessages.await("RGSocialShare", "OnSocialShareComplete"));
    }

    @Test
    public void cacheFileAndProviderHelpers() throws Exception {
        File cache = activity.getExternalCacheDir();
        // The byte[] overload writes the bytes under the given name in the external cache and
        // returns the absolute path.
        String written = SocialClass.saveFileInCacheDir(activity, new byte[] {4, 5, 6}, "bytes.bin");
        assertEquals(new File(cache, "bytes.bin").getAbsolutePath(), written);
        assertArrayEquals(new byte[] {4, 5, 6}, Files.readAllBytes(new File(written).toPath()));

        // The String overload copies an existing file by path into the cache under the new name;
        // for a source that does not exist it returns null.
        String copy = SocialClass.saveFileInCacheDir(activity, written, "copy.bin");
        assertArrayEquals(new byte[] {4, 5, 6}, Files.readAllBytes(new File(copy).toPath()));
        assertNull("a missing source gives null",
                SocialClass.saveFileInCacheDir(activity, new File(cache, "absent.bin").getPath(), "x.bin"));

        assertNull("files outside the app's files and cache folders have no provider Uri",
                SocialClass.getUriFromFile(activity, new File(activity.getDataDir(), "f.txt").getPath()));

        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = SocialClass.getUriFromCacheDir(activity, png.toByteArray());
        assertEquals(Uri.fromFile(new File(cache, "Image.jpg")), image);
        assertNotNull(BitmapFactory.decodeFile(new File(cache, "Image.jpg").getPath()));
    }

    @Test
    public void socialShareActivityOffersTheVideoChooser() throws Exception {
        ShareApps.install(activity, "test.social.v1", "video/*");
        ShareApps.install(activity, "test.social.v2", "video/*");

        // Starting Social_Share copies the game_video.mp4 asset to VideoShare.mp4 in the external
        // cache and shows the chooser straight away.
        Social_Share share = Robolectric.buildActivity(Social_Share.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        try (InputStream video = activity.getAssets().open("game_video.mp4")) {
            // The cached copy must equal the asset byte for byte, with nothing added before or
            // after.
            assertArrayEquals("the asset's bytes alone", video.readAllBytes(),
                    Files.readAllBytes(new File(activity.getExternalCacheDir(), "VideoShare.mp4").toPath()));
        }
        assertNotNull(share.getBitmapBytes());
        assertEquals("Choose App to share", shadowOf(dialog).getTitle().toString());
        // Nothing is started until a row is picked.
        assertNull(shadowOf(share).getNextStartedActivity());
    }
}
