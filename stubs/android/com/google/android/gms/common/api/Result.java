package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Result (not served here): what a PendingResult gives.
 */
public interface Result {
    Status getStatus();
}
