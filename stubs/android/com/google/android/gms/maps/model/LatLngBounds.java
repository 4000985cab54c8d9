package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' LatLngBounds (not served here): a box from its southwest to its
 * northeast corner. The stand-in Places search does not narrow by it, so it keeps nothing.
 */
public final class LatLngBounds {

    public LatLngBounds(LatLng southwest, LatLng northeast) {
    }
}
