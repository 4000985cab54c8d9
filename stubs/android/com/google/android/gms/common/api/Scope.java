package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Scope (not served here): an OAuth scope a client asks for.
 * No stand-in API checks scopes, so it keeps nothing.
 */
public final class Scope {

    public Scope(String scopeUri) {
    }
}
