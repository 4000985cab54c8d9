package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

/**
 * Stand-in for Google Play services' AutocompletePrediction (not served here): a gazetteer place
 * whose name holds the query. The given style marks the part that matched; the primary text is
 * the name up to its first comma.
 */
public class AutocompletePrediction {
    private final Place mPlace;
    private final String mQuery;

    AutocompletePrediction(Place place, String query) {
        mPlace = place;
        mQuery = query;
    }

    public String getPlaceId() {
        return mPlace.getId();
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return styled(mPlace.getName().toString(), matchStyle);
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        String name = mPlace.getName().toString();
        int comma = name.indexOf(',');
        return styled(comma < 0 ? name : name.substring(0, comma), matchStyle);
    }

    private CharSequence styled(String text, CharacterStyle matchStyle) {
        SpannableString styled = new SpannableString(text);
        int at = text.toLowerCase(Locale.ROOT).indexOf(mQuery.toLowerCase(Locale.ROOT));
        if (matchStyle != null && at >= 0 && mQuery.length() > 0) {
            styled.setSpan(CharacterStyle.wrap(matchStyle), at, at + mQuery.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styled;
    }
}
