/*
 * Tests the location service against Robolectric's shadow LocationManager. setUp clears the
 * service's static client and cached fix, builds a fresh activity, grants fine location, and
 * enables GPS while leaving the network provider off. Each test then changes the last known fix,
 * the provider states or the permission. It checks the JSON returned by getUserLastLocation, the
 * location requests registered per provider, the reply sent to Unity, or the settings activity
 * started.
 */
package com.veldatro.plugins.location;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.plugins.UnityMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Location through the platform LocationManager. */
@RunWith(RobolectricTestRunner.class)
public class RGFuseLocationServiceTest {

    /**
     * The JSON getUserLastLocation returns when it has no fix to give, as the tests below assert.
     */
    private static final String NO_FIX = "{\"latitude\":0.0,\"longitude\":0.0}";
    private Activity activity;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        ShadowLog.clear();
        // The client (bound to an earlier test's LocationManager) and the cached fix are static.
        ReflectionHelpers.setStaticField(RGFuseLocationService.class, "fusedLocationClient", null);
        ReflectionHelpers.setStaticField(RGFuseLocationService.class, "lastKnownLocation", null);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // Fine location is granted by default, and withoutPermissionNothingIsReadOrRequested
        // denies it again where needed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With GPS on and network off, each test can switch one provider and see its effect alone.
        locations.setProviderEnabled(GPS_PROVIDER, true);
        locations.setProviderEnabled(NETWORK_PROVIDER, false);
    }

    /**
     * A GPS fix stamped with the current time. Values like 12.5 and 77.25 are exact in binary, so
     * the JSON text compares exactly.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void lastLocationIsSentAsJson() {
        locations.setLastKnownLocation(GPS_PROVIDER, fix(12.5, 77.25));
        assertTrue(RGFuseLocationService.isLocationServiceEnabled(activity));
        // The fix is sent as latitude and longitude only, in that order.
        assertEquals("{\"latitude\":12.5,\"longitude\":77.25}", RGFuseLocationService.getUserLastLocation(activity));

        RGFuseLocationService.askForLocationService(activity);
        // With a provider on, askForLocationService replies to Unity at once with an empty string
        // instead of opening settings.
        assertEquals("", UnityMessages.await("RGLocationManager", "OnLocationServiceNativeCallback"));
    }

    @Test
    public void startedUpdatesKeepTheFirstFix() {
        RGFuseLocationService.startLocationUpdates(activity);
        // Starting updates registers a request on the enabled GPS provider.
        assertFalse(locations.getLocationRequests(GPS_PROVIDER).isEmpty());

        locations.simulateLocation(fix(-33.75, 151.5));
        // The simulated fix reaches the listener through the main looper, so it must be idled
        // before checking that the request was removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("updates removed after the first fix", locations.getLocationRequests(GPS_PROVIDER).isEmpty());

        // No last known fix any more: the JSON comes from the update.
        locations.setLastKnownLocation(GPS_PROVIDER, null);
        assertEquals("{\"latitude\":-33.75,\"longitude\":151.5}", RGFuseLocationService.getUserLastLocation(activity));
        // A usable fix is cached, so no new request.
        assertTrue(locations.getLocationRequests(GPS_PROVIDER).isEmpty());
    }

    @Test
    public void withoutPermissionNothingIsReadOrRequested() {
        locations.setLastKnownLocation(GPS_PROVIDER, fix(12.5, 77.25));
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is denied, so starting updates registers nothing and the last known fix set
        // above is not read.
        RGFuseLocationService.startLocationUpdates(activity);
        assertTrue(locations.getLocationRequests(GPS_PROVIDER).isEmpty());
        assertEquals(NO_FIX, RGFuseLocationService.getUserLastLocation(activity));

        // A fix cached while permission was granted is not handed out once it is withdrawn.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once fine location is granted again, the last known fix is returned and cached.
        assertEquals("{\"latitude\":12.5,\"longitude\":77.25}", RGFuseLocationService.getUserLastLocation(activity));
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Denying permission again hides that cached fix as well.
        assertEquals(NO_FIX, RGFuseLocationService.getUserLastLocation(activity));
    }

    @Test
    public void providersOffMeansServiceDisabledAndNoUpdates() {
        locations.setProviderEnabled(GPS_PROVIDER, false);
        assertFalse(RGFuseLocationService.isLocationServiceEnabled(activity));
        // With both providers off, nothing is requested from either provider and no fix is
        // returned.
        RGFuseLocationService.startLocationUpdates(activity);
        assertEquals(NO_FIX, RGFuseLocationService.getUserLastLocation(activity));
        assertTrue(locations.getLocationRequests(GPS_PROVIDER).isEmpty());
        assertTrue(locations.getLocationRequests(NETWORK_PROVIDER).isEmpty());

        // The network provider alone is enough.
        locations.setProviderEnabled(NETWORK_PROVIDER, true);
        assertTrue(RGFuseLocationService.isLocationServiceEnabled(activity));
    }

    @Test
    public void askingWithProvidersOffOpensTheLocationSettings() {
        locations.setProviderEnabled(GPS_PROVIDER, false);
        RGFuseLocationService.askForLocationService(activity);

        // Settings are started for a result, so the request code travels with the intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
        // Request code passed with the location settings intent.
        assertEquals(10005, started.requestCode);
    }
}
