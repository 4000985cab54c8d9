package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (not served here): names one API a GoogleApiClient is
 * built with (LocationServices.API, Places.GEO_DATA_API, Plus.API) by being that very object.
 */
public final class Api {
}
