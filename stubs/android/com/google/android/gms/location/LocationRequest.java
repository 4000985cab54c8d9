package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest (not served here). The stand-in fused
 * provider hands over whatever fix the device has, so the priority is not used.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
