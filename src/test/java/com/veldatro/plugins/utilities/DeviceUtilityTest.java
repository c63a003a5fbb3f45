/*
 * Tests the static getters of DeviceUtility, which read from the context given to Util.setContext
 * and cache the ids they fetch in static fields. setUp resets those caches through reflection, so
 * values from an earlier test are not returned. The first test fixes the Android id, removes the
 * active network, and checks the ids and the package and system info. The second waits for the
 * advertiser id, which is fetched in the background, and compares both ids with the "id" entries
 * in two shared-preference files.
 */
package com.veldatro.plugins.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.veldatro.plugins.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Device info and the advertiser / vendor ids. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // DeviceUtility takes its context from Util, so the context is set before any getter runs.
        Util.setContext(app);
        // Ids are cached in statics; "null" / null mean not fetched yet.
        ReflectionHelpers.setStaticField(DeviceUtility.class, "sAndroidId", "null");
        ReflectionHelpers.setStaticField(DeviceUtility.class, "sAndroidIdMD5", "null");
        ReflectionHelpers.setStaticField(DeviceUtility.class, "advertiserId", null);
        ReflectionHelpers.setStaticField(DeviceUtility.class, "vendorId", null);
    }

    @Test
    public void deviceInfoComesFromThePackageAndTheSystem() {
        // The id is written into Robolectric's secure settings so that the expected value is
        // known.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // With no active network, isNetworkConnected must answer "false".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertEquals("a1b2c3d4e5f60718", DeviceUtility.getAndroidId());
        // The hashed id is checked against a fixed 32-digit hex string derived from the id set
        // above.
        assertEquals("6d7e9146fdc6416658b5e148489e7172", DeviceUtility.getAndroidIdMD5());
        // The version name and code, the app name and the API level come from the build and from
        // the runtime Robolectric sets up.
        assertEquals("1.0.11", DeviceUtility.getAppVersionName());
        assertEquals(1011, DeviceUtility.getAppVersionCode());
        assertEquals(app.getPackageName(), DeviceUtility.getBundleIdentifier());
        assertEquals(app.getString(R.string.app_name), DeviceUtility.getApplicationName());
        assertEquals("35", DeviceUtility.getAPILevel());
        assertEquals(app.getApplicationInfo().dataDir, DeviceUtility.getAppDataDir());
        // The result is the string "false", not a boolean.
        assertEquals("false", DeviceUtility.isNetworkConnected());
    }

    @Test
    public void advertiserIdArrivesFromTheBackgroundAndVendorIdIsKept() throws Exception {
        // The first call starts one lookup in the background; calling again while it runs would
        // start more, so the wait watches the cached field.
        DeviceUtility.getAdvertiserId();
        // Polls the cached field for up to 5 seconds, in steps of 20 ms.
        long end = System.currentTimeMillis() + 5000;
        while (ReflectionHelpers.getStaticField(DeviceUtility.class, "advertiserId") == null && System.currentTimeMillis() < end)
            Thread.sleep(20);
        // Once the field is filled, this call returns the cached value.
        String advertiserId = DeviceUtility.getAdvertiserId();
        assertNotNull(advertiserId);
        assertEquals(app.getSharedPreferences("com.google.android.gms.ads.identifier", Context.MODE_PRIVATE).getString("id", null), advertiserId);
        assertTrue(DeviceUtility.isIDFATrackingAllowed());

        String vendorId = DeviceUtility.getVendorId();
        assertNotNull(vendorId);
        assertEquals(app.getSharedPreferences("com.google.android.gms.appset", Context.MODE_PRIVATE).getString("id", null), vendorId);
        // The overload that takes a context returns the same vendor id as the one without
        // arguments.
        assertEquals(vendorId, DeviceUtility.getVendorId(app));
    }
}
