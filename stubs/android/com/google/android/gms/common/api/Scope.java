package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Scope (not served here): an OAuth scope a client asks for.
 * The stand-ins only keep it.
 */
public final class Scope {
    private final String mScopeUri;

    public Scope(String scopeUri) {
        mScopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return mScopeUri;
    }
}
