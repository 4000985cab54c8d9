/*
 * Stand-in for the wallet SDK's SessionStore, which is not available to this build: the process-wide
 * state of the current wallet payment (configuration, transaction, tokens), set by MobikwikSDK.
 */
package com.sellerix.sdk.ui.data;

import android.content.Context;

import com.sellerix.sdk.lib.Transaction;
import com.sellerix.sdk.lib.TransactionConfiguration;

public class SessionStore {

    private static SessionStore sInstance;

    private TransactionConfiguration configuration;
    private Transaction transaction;
    private String token;
    private String subscribeToken;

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

    /** A new payment: the wallet tokens of an earlier one do not carry over. */
    public void start(TransactionConfiguration configuration, Transaction transaction) {
        this.configuration = configuration;
        this.transaction = transaction;
        token = "";
        subscribeToken = "";
    }

    public String getToken() {
        return token;
    }

    public String getSubscribeToken() {
        return subscribeToken;
    }
}
