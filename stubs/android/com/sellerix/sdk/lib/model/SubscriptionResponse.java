/*
 * Stand-in for the wallet SDK's reply to a wallet debit (subscribe) request. Not available to this
 * build; only what the app reads. The wallet stand-in never answers with one, as all its requests fail.
 */
package com.sellerix.sdk.lib.model;

public class SubscriptionResponse extends ApiResponse {

    private String statuscode;
    private String statusdescription;

    public String getStatuscode() {
        return statuscode;
    }

    public String getStatusdescription() {
        return statusdescription;
    }
}
