/*
 * Stand-in for the wallet SDK's reply to a wallet debit (subscribe) request. Not available to this build; only what
 * the app reads.
 */
package com.sellerix.sdk.lib.model;

public class SubscriptionResponse extends ApiResponse {

    private String statuscode;
    private String statusdescription;

    public SubscriptionResponse(String statuscode, String statusdescription) {
        this.statuscode = statuscode;
        this.statusdescription = statusdescription;
    }

    public String getStatuscode() {
        return statuscode;
    }

    public String getStatusdescription() {
        return statusdescription;
    }
}
