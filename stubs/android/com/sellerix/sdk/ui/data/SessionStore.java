/*
 * Stand-in for the wallet SDK's SessionStore, which is not available to this build: the process-wide
 * state of the current wallet payment (configuration and transaction), set by MobikwikSDK. No wallet
 * server is reached to issue a login or subscribe token, so both tokens are empty.
 */
package com.sellerix.sdk.ui.data;

import android.content.Context;

import com.sellerix.sdk.lib.Transaction;
import com.sellerix.sdk.lib.TransactionConfiguration;

public class SessionStore {

    private static SessionStore sInstance;

    private TransactionConfiguration configuration;
    private Transaction transaction;

    public static SessionStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SessionStore();
        }
        return sInstance;
    }

    public TransactionConfiguration getConfiguration() {
        return configuration;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public void start(TransactionConfiguration configuration, Transaction transaction) {
        this.configuration = configuration;
        this.transaction = transaction;
    }

    public String getToken() {
        return "";
    }

    public String getSubscribeToken() {
        return "";
    }
}
