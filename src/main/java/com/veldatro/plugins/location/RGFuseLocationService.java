/*
 * Obtains the device location through the fused location provider of Google Play services and
 * caches it in a static field, which the synchronous getUserLastLocation reads and returns as
 * JSON. Requests are skipped without fine location permission or when both the GPS and network
 * providers are off; askForLocationService can ask the user to turn location on. Each update
 * request asks for up to two high-accuracy readings, keeps the first and unregisters itself. An
 * availability callback can start a new request at most every 30 s, or sooner while the cached
 * location has a zero coordinate.
 */
package com.veldatro.plugins.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.UnityController;
import com.veldatro.plugins.utilities.Util;

public class RGFuseLocationService {

    /**
     * Shared cache written by the last-location and update callbacks; null until the first
     * location arrives.
     */
    private static Location lastKnownLocation;
    private static FusedLocationProviderClient fusedLocationClient;
    /**
     * Callback of the latest update request; each call to requestLocationUpdate replaces it.
     */
    private static LocationCallback locationCallback;
    /**
     * Time of the last request started by the availability callback; zero at first, so the first
     * report of available location triggers one.
     */
    private static long lastLocationRequestMillis;

    /**
     * The client is created once from the first context passed and reused afterwards.
     */
    private static void initialize(Context context) {
        if (fusedLocationClient == null)
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    public static void startLocationUpdates(final Context context) {
        if (!isLocationPermissionGranted(context)) return;
        if (!isLocationServiceEnabled(context)) return;
        initialize(context);
        requestLocationUpdate(context);
    }

    /**
     * The last-location request is asynchronous, so the returned JSON holds the location cached by
     * an earlier callback, not by this call; on the first call or without permission it is a
     * default RGLocation.
     */
    public static String getUserLastLocation(Context context) {
        RGLocation rgLocation = new RGLocation();
        if (isLocationPermissionGranted(context)) {
            initialize(context);
            requestUserLastLocation(context);
            if (lastKnownLocation != null)
                rgLocation = new RGLocation(lastKnownLocation);
        }
        // Runs even without permission because requestLocationUpdate checks again; it refreshes
        // the cache for later calls unless the cache already holds nonzero coordinates.
        requestLocationUpdate(context);
        return new Gson().toJson(rgLocation);
    }

    @SuppressLint("MissingPermission")
    public static void requestUserLastLocation(Context context) {
        if (!isLocationPermissionGranted(context)) return;
        initialize(context);
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // A null location, which the provider gives when it has no recent reading,
                        // leaves the cache unchanged.
                        if (location != null) {
                            lastKnownLocation = location;
                            printLog("requestUserLastLocation()->>LastKnownLocation: " + lastKnownLocation.toString());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        printLog("requestUserLastLocation()->>Fail to get Location");
                    }
                });
    }

    /**
     * Only when location is off does it check settings for the high-accuracy request. Success
     * starts updates, while a resolvable failure shows the system dialog through the context,
     * which must be an Activity, with request code 10005 returned to that activity's result
     * handler; other failures are ignored. When location is already on, Unity is told at once with
     * an empty message.
     */
    public static void askForLocationService(final Context context) {
        if (isLocationServiceEnabled(context) == false) {
            initialize(context);
            LocationRequest locationRequest = getlocationRequest();
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            SettingsClient client = LocationServices.getSettingsClient(context);
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
            task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    printLog("onSuccessListener, Now Requesting Location Updates");
                    requestLocationUpdate(context);
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if (e instanceof ResolvableApiException) {
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult((Activity) context, 10005);
                        } catch (Exception sendEx) {
                            sendEx.printStackTrace();
                        }
                    }
                }
            });
        } else {
            UnityController.sendMessageToUnity("RGLocationManager", "OnLocationServiceNativeCallback", "");
        }
    }

    /**
     * True when either the GPS or the network provider is enabled; a missing manager or an
     * exception from a provider check counts as disabled.
     */
    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        if (locationManager != null) {
            try {
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        boolean result = gps_enabled || network_enabled;
        printLog("isLocationServiceEnabled(0->>Result: " + result);
        return result;
    }

    @SuppressLint("MissingPermission")
    public static void requestLocationUpdate(final Context context) {
        // A cached location counts only when both coordinates are nonzero, so one at latitude 0.0
        // and longitude 12.5 is treated as missing and a new request is made.
        if (lastKnownLocation != null && lastKnownLocation.getLatitude() != 0 && lastKnownLocation.getLongitude() != 0) {
            printLog("requestLocationUpdate()->>Last Location is not null so not calling location update");
            return;
        }
        if (!isLocationPermissionGranted(context)) return;
        if (!isLocationServiceEnabled(context)) return;

        LocationRequest locationRequest = getlocationRequest();

        // Each call creates a new callback; an earlier one still registered stays registered until
        // it removes itself.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                printLog("requestLocationUpdate()->>onLocationResult Called");
                if (locationResult == null || locationResult.getLastLocation() == null) {
                    printLog("requestLocationUpdate()->>onLocationResult, locationResult or last location is Null");
                } else {
                    lastKnownLocation = locationResult.getLastLocation();
                    printLog("requestLocationUpdate()->>onLocationResult, LastKnownLocation: " + lastKnownLocation.toString());
                }
                // The callback removes itself after its first result, so only one of the two
                // allowed readings is used.
                if (locationCallback != null)
                    fusedLocationClient.removeLocationUpdates(this);
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                printLog("requestLocationUpdate()->>onLocationAvailability, Is Location Available:" + locationAvailability.isLocationAvailable());
                // Re-requests only when the provider reports location available and either more
                // than 30000 ms have passed since the last re-request or the cached location has a
                // zero coordinate; the re-request itself returns early when the cache is valid.
                if (locationAvailability.isLocationAvailable() && (System.currentTimeMillis() > lastLocationRequestMillis + 30000 || (lastKnownLocation != null && (lastKnownLocation.getLatitude() == 0 || lastKnownLocation.getLongitude() == 0)))) {
                    requestLocationUpdate(context);
                    lastLocationRequestMillis = System.currentTimeMillis();
                }
            }
        };

        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    /**
     * Asks for a high-accuracy reading every 1000 ms, capped at two updates, after which the
     * request ends.
     */
    private static LocationRequest getlocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setNumUpdates(2);
        return locationRequest;
    }

    /**
     * Below Android 6.0 (API 23) permissions are granted at install time, so true is returned;
     * only fine location is checked.
     */
    private static boolean isLocationPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permissionGranted = Util.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
            printLog("RGLocationManager()->>isLocationPermissionGranted: " + permissionGranted);
            return permissionGranted;
        }
        return true;
    }

    private static void printLog(String message) {
        RGPluginsLog.d("RGLocationManager()->>" + message);
    }
}
