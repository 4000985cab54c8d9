package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' ResultCallback (not served here): receives a
 * PendingResult's result on the main looper.
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
