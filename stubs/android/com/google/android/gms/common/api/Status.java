package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status (not served here): a status code, 0 being success.
 * The stand-in APIs answer only SUCCESS.
 */
public final class Status implements Result {
    public static final Status SUCCESS = new Status(0);

    private final int mStatusCode;

    private Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode == 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mStatusCode + "}";
    }
}
