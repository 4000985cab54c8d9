/*
 * Stand-in for the wallet SDK's reply to a coupon request. Not available to this build; only what
 * the app reads.
 */
package com.sellerix.sdk.lib.model;

public class ApplyCouponResponse extends ApiResponse {

    private String status;
    private String statusdescription;

    public ApplyCouponResponse(String status, String statusdescription) {
        this.status = status;
        this.statusdescription = statusdescription;
    }

    /** "SUCCESS" when the coupon was applied. */
    public String getStatus() {
        return status;
    }

    public String getStatusdescription() {
        return statusdescription;
    }
}
