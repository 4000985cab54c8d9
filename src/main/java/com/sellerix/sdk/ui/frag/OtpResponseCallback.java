/*
 * Handles the reply to an OTP generation request made by WalletSubscriptionFragment.generateOtp.
 * It closes any showing progress dialog, then either moves to the OTP entry screen or hands the
 * status code and description back through Utils.sendResultBack.
 */
package com.sellerix.sdk.ui.frag;

import com.sellerix.sdk.lib.SDKErrorCodes;
import com.sellerix.sdk.lib.model.ApiResponse;
import com.sellerix.sdk.lib.model.GenerateOTPResponse;
import com.sellerix.sdk.lib.utils.Utils;
import com.sellerix.sdk.lib.wallet.WalletResponseCallback;

class OtpResponseCallback implements WalletResponseCallback {
    final WalletSubscriptionFragment fragment;
    /**
     * Passed on to showNextFragment, which uses it to choose between the NEWUSER and ISTODEBIT
     * argument flags.
     */
    final boolean newUser;

    OtpResponseCallback(WalletSubscriptionFragment fragment, boolean newUser) {
        this.fragment = fragment;
        this.newUser = newUser;
    }

    public void onOtpResponse(GenerateOTPResponse response, GenerateOTPResponse otpResponse) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        if (SDKErrorCodes.SUCCESS.getErrorCode().equals(
                response.getStatuscode())) {

            fragment.showNextFragment(newUser, response.getStatusdescription());

        } else {

            // The empty-string concatenation turns the status code into the String that
            // sendResultBack receives.
            Utils.sendResultBack(fragment.activity, null,
                    "" + response.getStatuscode(),
                    response.getStatusdescription());
        }

    }

    @Override
    public void onError(String errorCode, String message) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        // Request errors skip the OTP screen and pass the error code and message straight back.
        Utils.sendResultBack(fragment.activity, null, errorCode, message);
    }

    @Override
    public void onTaskCompleted(ApiResponse response, GenerateOTPResponse otpResponse) {
        onOtpResponse((GenerateOTPResponse)response, otpResponse);
    }
}
