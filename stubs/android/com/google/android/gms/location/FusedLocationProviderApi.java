package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services' fused location provider (not served here). It reads the
 * device's LocationManager: a request hands the newest last known fix to the listener on the
 * main looper, or, when there is none, the first update any enabled provider sends.
 */
public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    private Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            try {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // no location permission: no fix from this provider
            }
        }
        return best;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        final Location last = getLastLocation(client);
        if (last != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationChanged(last);
                }
            });
            return;
        }
        final LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener once = new android.location.LocationListener() {
            private boolean mDone;

            @Override
            public void onLocationChanged(Location location) {
                lm.removeUpdates(this);
                if (!mDone) {
                    mDone = true;
                    listener.onLocationChanged(location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : lm.getProviders(true)) {
            try {
                lm.requestLocationUpdates(provider, 0, 0, once, Looper.getMainLooper());
            } catch (SecurityException e) {
                // no location permission: no updates from this provider
            }
        }
    }

    /** Each request here hands over one fix and then stops by itself, so nothing is left to remove. */
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
    }
}
