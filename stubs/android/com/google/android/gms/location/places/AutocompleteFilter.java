package com.google.android.gms.location.places;

/**
 * Stand-in for Google Play services' AutocompleteFilter (not served here). The stand-in
 * gazetteer holds only named places, so a filter changes nothing.
 */
public class AutocompleteFilter {
}
