package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

/**
 * Stand-in for Google Play services' AutocompletePrediction (not served here): a gazetteer place
 * whose name holds the query. The app asks for no match style, so the text is the plain name.
 */
public class AutocompletePrediction {
    private final Place mPlace;

    AutocompletePrediction(Place place) {
        mPlace = place;
    }

    public String getPlaceId() {
        return mPlace.mId;
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return mPlace.mName;
    }
}
