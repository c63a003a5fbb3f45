package com.veldatro.plugins.location;

import android.location.Location;

/**
 * Location sent to Unity as JSON by Gson; with no fix both values stay 0.
 */
class RGLocation {
    /**
     * Gson uses the field names as JSON keys, so renaming one changes what Unity reads.
     */
    double latitude;
    double longitude;

    RGLocation() {
    }

    RGLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }
}
