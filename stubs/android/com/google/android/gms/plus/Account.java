package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services' Plus account API (not served here): the name of the device's
 * Google account that the client found when it connected.
 */
public final class Account {

    Account() {
    }

    public String getAccountName(GoogleApiClient client) {
        return client.getAccountName();
    }

    /** Forgets the account; the next connect picks the device's account again. */
    public void clearDefaultAccount(GoogleApiClient client) {
        client.setAccountName(null);
    }
}
