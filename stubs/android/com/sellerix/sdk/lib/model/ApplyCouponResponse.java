/*
 * Stand-in for the wallet SDK's reply to a coupon request. Not available to this build; only what the app
 * reads. The wallet stand-in never answers with one, as all its requests fail.
 */
package com.sellerix.sdk.lib.model;

public class ApplyCouponResponse extends ApiResponse {

    private String status;
    private String statusdescription;

    /** "SUCCESS" when the coupon was applied. */
    public String getStatus() {
        return status;
    }

    public String getStatusdescription() {
        return statusdescription;
    }
}
