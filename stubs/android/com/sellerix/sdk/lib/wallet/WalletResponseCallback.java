/*
 * Stand-in for the wallet SDK's callback interface for its server requests. Not available to this
 * build.
 */
package com.sellerix.sdk.lib.wallet;

import com.sellerix.sdk.lib.model.ApiResponse;
import com.sellerix.sdk.lib.model.GenerateOTPResponse;

public interface WalletResponseCallback {

    void onError(String errorCode, String message);

    void onTaskCompleted(ApiResponse response, GenerateOTPResponse otpResponse);
}
