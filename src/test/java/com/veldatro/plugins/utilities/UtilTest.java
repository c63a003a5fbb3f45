/*
 * Covers Util's static helpers on the Robolectric application: zip extraction, preference files,
 * file reads and writes in private, external and asset storage, bitmap resizing, string, random,
 * JSON and meta-data helpers, screen scaling, the settings intent, HTTP date parsing, MD5 and
 * object serialization. Tests use their own file names and preference keys, and the one test that
 * changes the static Util.context restores it in finally. The SameSizeScaling shadow is installed
 * only for the bitmap test, so scaling to the same size returns the source as on a device and the
 * recycling rule can be checked.
 */
package com.veldatro.plugins.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Arguments alternate entry name and content; an odd count throws at i + 1. The archive always
     * goes to the cache folder as test.zip, replacing any earlier one.
     */
    private File zip(String... namesAndContents) throws Exception {
        File file = new File(app.getCacheDir(), "test.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                // A null content writes an entry with no bytes, as used for the directory entry
                // "data/".
                if (namesAndContents[i + 1] != null) {
                    out.write(namesAndContents[i + 1].getBytes("UTF-8"));
                }
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void extractsZipAndSkipsEntriesThatWouldLeaveItsFolder() throws Exception {
        // Extraction targets bundles/out, so an entry that escapes it would land in bundles, which
        // the checks below inspect.
        File root = new File(app.getFilesDir(), "bundles");
        File out = new File(root, "out");
        // Resolved plainly, "../evil.txt" gives bundles/evil.txt and "data/../../evil2.txt" gives
        // out/data/../../evil2.txt, also bundles/evil2.txt.
        File zip = zip("data/", null, "data/level.txt", "twelve bytes", "top.txt", "t",
                "../evil.txt", "x", "data/../../evil2.txt", "y");

        // A 4-byte buffer makes the copy loop run several times for one entry.
        assertTrue(Util.extractZipFile(zip.getPath(), out.getPath(), 4));

        // "twelve bytes" is 12 characters, copied in three reads of the 4-byte buffer.
        assertEquals("twelve bytes", Util.readFile(new File(out, "data/level.txt").getPath()));
        assertEquals("t", Util.readFile(new File(out, "top.txt").getPath()));
        assertFalse(new File(root, "evil.txt").exists());
        assertFalse(new File(root, "evil2.txt").exists());
        // A missing archive gives false rather than an exception.
        assertFalse("a missing zip", Util.extractZipFile(new File(root, "none.zip").getPath(), out.getPath(), 4));
    }

    @Test
    public void preferencesKeepValuesPerFileAndGiveDefaults() {
        Util.putStringInPrefrences(app, "util_test", "s", "text");
        Util.putIntInPrefrences(app, "util_test", "i", 7);
        Util.putFloatInPrefrences(app, "util_test", "f", 1.5f);
        assertEquals("text", Util.getStringFromPrefrences(app, "util_test", "s", "d"));
        // Values are kept per named file, so the same key in another file returns the default.
        assertEquals("d", Util.getStringFromPrefrences(app, "other_file", "s", "d"));
        assertEquals(7, Util.getIntFromPrefrences(app, "util_test", "i", 0));
        assertEquals(1.5f, Util.getFloatFromPrefrences(app, "util_test", "f", 0f), 0f);
        Util.deleteKeyFromPrefrences(app, "util_test", "s");
        // After deleting the key, the default comes back.
        assertEquals("d", Util.getStringFromPrefrences(app, "util_test", "s", "d"));

        Util.putStringInSharedPref(app, "util_test_s", "v");
        Util.putIntInSharedPref(app, "util_test_i", 3);
        // Read back directly to show that putStringInSharedPref stores into the file RG_Push_Data;
        // mode 0 is MODE_PRIVATE.
        assertEquals("v", app.getSharedPreferences("RG_Push_Data", 0).getString("util_test_s", null));
        assertEquals("v", Util.getStringFromPref(app, "util_test_s"));
        assertEquals(3, Util.getIntFromSharedPref(app, "util_test_i"));
        // Missing keys give null for strings and 0 for ints.
        assertNull(Util.getStringFromPref(app, "util_test_missing"));
        assertEquals(0, Util.getIntFromSharedPref(app, "util_test_missing"));
    }

    @Test
    public void filesAreWrittenCopiedReadAndDeleted() {
        File dir = new File(app.getFilesDir(), "util/a/b");
        String path = new File(dir, "f.txt").getPath();
        assertTrue("parents are created", Util.writeFile(path, "first version"));
        assertTrue(Util.writeFile(path, "second"));
        assertEquals("rewrites replace the old content", "second", Util.readFile(path));
        // "second" is 6 characters; the length shows the longer first content was replaced, not
        // overwritten in place.
        assertEquals(6, Util.getFileLength(path));

        String copy = new File(dir, "copy.txt").getPath();
        // The target starts longer than the source, so a copy that did not truncate would leave
        // trailing characters and fail the next check.
        Util.writeFile(copy, "a longer old copy");
        assertTrue(Util.copyFile(path, copy));
        assertEquals("second", Util.readFile(copy));
        // openFiles lists the paths behind this process's open descriptors; neither file may still
        // be open after copyFile returns.
        assertFalse("both files are closed", openFiles().contains(new File(copy).getAbsolutePath())
                || openFiles().contains(new File(path).getAbsolutePath()));
        // A missing source gives false.
        assertFalse(Util.copyFile(new File(dir, "missing").getPath(), copy));

        assertTrue(Util.isFileExists(path));
        assertTrue(Util.deleteFile(path));
        assertFalse(Util.isFileExists(path));
        // Deleting a file that is gone, or a null path, gives false.
        assertFalse(Util.deleteFile(path));
        assertFalse(Util.deleteFile(null));
        // Removes the directory together with everything under util/a/b.
        Util.deleteDirectory(new File(app.getFilesDir(), "util").getPath());
        assertFalse("deleted with its contents", new File(app.getFilesDir(), "util").exists());

        Util.saveFileInPrivateStorage(app, "private.txt", "kept");
        assertEquals("kept", Util.readFileFromPrivateStorage(app, "private.txt"));
        assertNull(Util.readFileFromPrivateStorage(app, "missing.txt"));

        // The write permission and a mounted state are needed before the external storage path can
        // be used.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // getExternalFilesDir("util") is where readFileFromExternalStorage(app, "util", name)
        // reads, as the next check shows.
        File external = new File(app.getExternalFilesDir("util"), "e.txt");
        assertTrue(Util.writeFile(external.getPath(), "external"));
        assertEquals("external", Util.readFileFromExternalStorage(app, "util", "e.txt"));
        assertNull(Util.readFileFromExternalStorage(app, "util", "missing.txt"));

        // Asset contents come from util/sample.json among the test assets; a missing asset gives
        // null.
        assertEquals("{\"name\":\"sample\"}", Util.readFileFromAsset(app, "util/sample.json"));
        assertNull(Util.readFileFromAsset(app, "util/missing.json"));
        assertTrue(Util.isFileExistsInAssetFolder(app, "util", "sample.json"));
        assertFalse(Util.isFileExistsInAssetFolder(app, "util", "missing.json"));
    }

    /** The files this process holds open, read from Linux's /proc. */
    private static List<String> openFiles() {
        List<String> open = new ArrayList<>();
        // Each entry is a symbolic link to the file the descriptor refers to; this depends on
        // Linux's procfs.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                open.add(Files.readSymbolicLink(fd.toPath()).toString());
            } catch (Exception gone) {
                // closed while listing
            }
        }
        return open;
    }

    /** As on a device: scaling an immutable bitmap to its own size gives back the bitmap itself. */
    @Implements(Bitmap.class)
    public static class SameSizeScaling extends ShadowLegacyBitmap {
        /**
         * Replaces the static createScaledBitmap for any test that installs this shadow.
         */
        @Implementation
        protected static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
            // Only an immutable source asked for its own size is returned as is; anything else
            // goes to the normal shadow.
            if (!src.isMutable() && src.getWidth() == dstWidth && src.getHeight() == dstHeight) {
                return src;
            }
            return ShadowLegacyBitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
        }
    }

    @Test
    @Config(shadows = SameSizeScaling.class)
    public void resizeBitmapRecyclesOnlyAReplacedSource() {
        // Copying with isMutable false gives an immutable 4 by 2 bitmap, so scaling it to its own
        // size returns it.
        Bitmap source = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        // Factor 1 keeps 4 by 2, so the result is the source itself and must not be recycled.
        Bitmap same = Util.resizeBitmap(source, 1f);
        assertFalse("the bitmap returned is usable", same.isRecycled());

        // Factor 2 gives a new 8 by 4 bitmap, so the replaced source is recycled.
        Bitmap doubled = Util.resizeBitmap(same, 2f);
        assertEquals(8, doubled.getWidth());
        assertTrue(same.isRecycled());
    }

    @Test
    public void stringAndRandomHelpers() {
        assertTrue(Util.isStringValid("a"));
        assertFalse(Util.isStringValid(""));
        assertFalse(Util.isStringValid(null));
        Set<Integer> drawn = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            drawn.add(Util.getRandomInt());
        }
        // Ten draws must give at least two values; a constant result fails.
        assertTrue(drawn.toString(), drawn.size() > 1);
    }

    @Test
    public void jsonHelpersFallBackOnMissingOrBadInput() throws Exception {
        JSONObject json = Util.getJsonObject(Util.readFileFromAsset(app, "util/sample.json"));
        assertEquals("sample", Util.getStringFromJson(json, "name"));
        assertEquals("d", Util.getStringFromJson(json, "missing", "d"));
        // A missing int gives -1 and a missing boolean gives false.
        assertEquals(-1, Util.getIntValueFromJson(json, "missing"));
        assertFalse(Util.getBooleanFromJson(json, "missing"));
        Util.putValueInJsonObject(json, "n", 5);
        Util.putValueInJsonObject(json, "b", true);
        assertEquals(5, json.getInt("n"));
        assertTrue(json.getBoolean("b"));
        // Text that is not JSON and a null both give null rather than an exception.
        assertNull(Util.getJsonObject("not json"));
        assertNull(Util.getJsonObject(null));
        // Read from the application's meta-data in the test manifest; a missing name gives null.
        assertEquals("android.permission.READ_PHONE_STATE,android.permission.WRITE_EXTERNAL_STORAGE",
                Util.readValueFromMetaData(app, "rg_permissions_required"));
        assertNull(Util.readValueFromMetaData(app, "missing"));
    }

    @Test
    public void screenSizeAndScaling() {
        // At mdpi one dp is one pixel, so the screen is 2048 by 1440 pixels.
        RuntimeEnvironment.setQualifiers("w2048dp-h1440dp-mdpi");
        assertEquals(2048, Util.getScreenWidth(app));
        assertEquals(1440, Util.getScreenHeight(app));
        // 100 times 2048 / 1024 is 200; the height works the same, 100 times 1440 / 720.
        assertEquals("against a 1024 width", 200f, Util.getScaledWidth(app, 100), 0.001f);
        assertEquals("against a 720 height", 200f, Util.getScaledHeight(app, 100), 0.001f);
    }

    @Test
    public void openAppSettingsShowsThisAppsDetails() {
        Util.openAppSettings(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), intent.getData());
        // NEW_TASK is needed to start an activity from the Application context.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void serverDateHeaderIsParsedWhateverItsCase() {
        List<String> date = Collections.singletonList("Sun, 06 Nov 1994 08:49:37 GMT");
        // The header is in the RFC 1123 form HTTP uses and is returned as milliseconds since the
        // epoch; "Date" and "date" give the same value.
        assertEquals(784111777000L, Util.parseDateFromServerResponse(Map.of("Date", date)));
        assertEquals(784111777000L, Util.parseDateFromServerResponse(Map.of("date", date)));
        // An unparsable value and a null map both give 0.
        assertEquals(0, Util.parseDateFromServerResponse(Map.of("Date", List.of("yesterday"))));
        assertEquals(0, Util.parseDateFromServerResponse(null));
        // The timestamp is exactly 14 digits.
        assertTrue(Util.getTimestamp().matches("\\d{14}"));
    }

    @Test
    public void md5IsLowerCaseHexWithLeadingZeros() {
        // The second byte of this digest is 0x01.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.getMD5("abc".getBytes()));
    }

    @Test
    public void objectsSurviveSerialization() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        // Written to a file under the given name and read back equal; after deletion the read
        // gives null.
        Util.serializeObject(app, list, "util_test.obj");
        assertEquals(list, Util.deserializeObject(app, "util_test.obj"));
        Util.deleteSerializedObject(app, "util_test.obj");
        assertNull(Util.deserializeObject(app, "util_test.obj"));

        // Held as Object and cast back in finally, so the static context is restored even if the
        // round trip fails.
        Object saved = Util.context;
        Util.setContext(app);
        try {
            // The one-argument overloads are run with Util.context set to the application;
            // serializing and deserializing must give an equal list.
            assertEquals(list, Util.deserializeObject(Util.serializeObject(list)));
        } finally {
            Util.context = (android.content.Context) saved;
        }
    }
}
