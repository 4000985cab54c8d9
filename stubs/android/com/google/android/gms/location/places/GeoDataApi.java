/*
 * Reads the gazetteer on the first call only into a static list shared by all callers (a read
 * failure throws, and the next call reads again), then scans it in file order; unlike the Places
 * service, no request reaches Google's servers, and every answer carries Status.SUCCESS.
 */
package com.google.android.gms.location.places;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Google Play services' Places GeoDataApi (not served here). It answers from the
 * gazetteer shipped as res/raw/gazetteer.txt (lines "id|name|latitude|longitude"):
 * autocomplete gives the places whose name holds the query, ignoring case; place-by-id gives
 * the places with those ids. The bounds and the filter narrow nothing.
 */
public final class GeoDataApi {
    private static List<Place> sGazetteer;

    GeoDataApi() {
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (Place place : gazetteer(client.getContext())) {
            if (needle.length() > 0 && place.mName.toLowerCase(Locale.ROOT).contains(needle)) {
                predictions.add(new AutocompletePrediction(place));
            }
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(Status.SUCCESS, predictions));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> places = new ArrayList<>();
        List<String> ids = Arrays.asList(placeIds);
        for (Place place : gazetteer(client.getContext())) {
            if (ids.contains(place.mId)) {
                places.add(place);
            }
        }
        return new PendingResult<>(new PlaceBuffer(Status.SUCCESS, places));
    }

    private static synchronized List<Place> gazetteer(Context context) {
        if (sGazetteer == null) {
            List<Place> places = new ArrayList<>();
            int gazetteer = context.getResources().getIdentifier("gazetteer", "raw", context.getPackageName());
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(gazetteer), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] f = line.split("\\|");
                    if (line.startsWith("#") || f.length != 4) {
                        continue;
                    }
                    places.add(new Place(f[0], f[1], new LatLng(Double.parseDouble(f[2]), Double.parseDouble(f[3]))));
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the gazetteer", e);
            }
            sGazetteer = places;
        }
        return sGazetteer;
    }
}
