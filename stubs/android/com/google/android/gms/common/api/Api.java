package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (not served here): names one API a GoogleApiClient is
 * built with (LocationServices.API, Places.GEO_DATA_API, Plus.API).
 */
public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
