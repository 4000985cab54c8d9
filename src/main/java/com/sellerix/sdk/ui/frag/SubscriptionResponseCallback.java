/*
 * Handles the reply to the subscribe request sent by WalletSubscriptionFragment.subscribe. Success
 * returns code "0" with the server's description, an invalid-token reply leads to an OTP step, and
 * every other status is handed back unchanged through Utils.sendResultBack. After an invalid
 * token, a reply with no OTP response starts generateOtp(false), whose result arrives in
 * OtpResponseCallback. A reply that already carries an OTP response is resolved here, the same way
 * OtpResponseCallback resolves one for an existing user.
 */
package com.sellerix.sdk.ui.frag;

import com.sellerix.sdk.lib.SDKErrorCodes;
import com.sellerix.sdk.lib.model.ApiResponse;
import com.sellerix.sdk.lib.model.GenerateOTPResponse;
import com.sellerix.sdk.lib.model.SubscriptionResponse;
import com.sellerix.sdk.lib.utils.Utils;
import com.sellerix.sdk.lib.wallet.WalletResponseCallback;

class SubscriptionResponseCallback implements WalletResponseCallback {
    final WalletSubscriptionFragment fragment;

    SubscriptionResponseCallback(WalletSubscriptionFragment fragment) {
        this.fragment = fragment;
    }

    public void onSubscriptionResponse(SubscriptionResponse response, GenerateOTPResponse otpResponse) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        if (SDKErrorCodes.SUCCESS.getErrorCode().equals(
                response.getStatuscode())) {

            // The caller receives a fixed "0" here, not the server's own success code.
            Utils.sendResultBack(fragment.activity, null, "0",
                    response.getStatusdescription());

        } else {
            if (SDKErrorCodes.INVALID_TOKEN.getErrorCode().equals(response.getStatuscode())) {

                if (otpResponse == null) {
                    // No progress dialog is shown for this request; the one opened by subscribe
                    // was already dismissed above.
                    fragment.generateOtp(false);
                } else {

                    if (SDKErrorCodes.SUCCESS.getErrorCode().equals(
                            otpResponse.getStatuscode())) {
                        // false selects the ISTODEBIT flag for the OTP entry screen, matching
                        // generateOtp(false) above.
                        fragment.showNextFragment(false, otpResponse.getStatusdescription());
                    } else {
                        Utils.sendResultBack(fragment.activity, null,
                                "" + otpResponse.getStatuscode(),
                                otpResponse.getStatusdescription());
                    }
                }

            } else {
                if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                    fragment.progressDialog.dismiss();
                }
                Utils.sendResultBack(fragment.activity, null,
                        "" + response.getStatuscode(),
                        response.getStatusdescription());
            }
        }
    }

    @Override
    public void onError(String errorCode, String message) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        Utils.sendResultBack(fragment.activity, null, errorCode, message);
    }

    @Override
    public void onTaskCompleted(ApiResponse response, GenerateOTPResponse otpResponse) {
        onSubscriptionResponse((SubscriptionResponse)response, otpResponse);
    }
}
