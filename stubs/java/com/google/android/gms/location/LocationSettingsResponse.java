// Stand-in for Google Play services' LocationSettingsResponse (com.google.android.gms:play-services-location).
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {}
}
