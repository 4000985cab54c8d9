package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Play services' Place (not served here): one entry of the stand-in
 * gazetteer (res/raw/gazetteer.txt).
 */
public final class Place {
    final String mId;
    final String mName;
    private final LatLng mLatLng;

    Place(String id, String name, LatLng latLng) {
        mId = id;
        mName = name;
        mLatLng = latLng;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }
}
