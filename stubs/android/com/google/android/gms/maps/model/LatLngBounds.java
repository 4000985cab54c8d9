package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' LatLngBounds (not served here): a box from its southwest to its
 * northeast corner.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
