// Stand-in for Google Play services' FusedLocationProviderClient (com.google.android.gms:play-services-location): hands on to the platform LocationManager's gps and network providers.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager manager;
    private final Map<LocationCallback, List<LocationListener>> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newer of the gps and network providers' last known fixes, or null. */
    public Task<Location> getLastLocation() {
        Location last = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime()))
                last = location;
        }
        return Tasks.forResult(last);
    }

    /**
     * Listens to the gps and network providers at the request's interval on the looper (the
     * calling thread's when null, else the main one). Each fix goes to onLocationResult until the
     * request's number of updates is reached; a provider turning on or off goes to
     * onLocationAvailability when it changes whether any provider is enabled.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        if (looper == null)
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final int[] left = {request.numUpdates};
        final boolean[] available = {LocationServices.isLocationOn(manager)};
        List<LocationListener> registered = new ArrayList<>();
        listeners.put(callback, registered);
        for (String provider : PROVIDERS) {
            if (!manager.getAllProviders().contains(provider))
                continue;
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (listeners.get(callback) != registered)
                        return;
                    if (--left[0] <= 0)
                        removeLocationUpdates(callback);
                    callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                }

                @Override
                public void onProviderEnabled(String provider) {
                    availabilityChanged();
                }

                @Override
                public void onProviderDisabled(String provider) {
                    availabilityChanged();
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {}

                private void availabilityChanged() {
                    boolean now = LocationServices.isLocationOn(manager);
                    if (listeners.get(callback) != registered || now == available[0])
                        return;
                    available[0] = now;
                    callback.onLocationAvailability(new LocationAvailability(now));
                }
            };
            // Priority and fastest interval are ignored here; Play services uses them to pick
            // sources and throttle.
            manager.requestLocationUpdates(provider, request.interval, 0f, listener, looper);
            registered.add(listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        List<LocationListener> registered = listeners.remove(callback);
        if (registered != null)
            for (LocationListener listener : registered)
                manager.removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
