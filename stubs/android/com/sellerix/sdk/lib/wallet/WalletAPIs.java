/*
 * Stand-in (billing) for the wallet SDK's WalletAPIs, the wallet server's requests. Not available to
 * this build, and no wallet server can be reached: every request answers failure (code "1") on the
 * main thread, as a server reply would arrive. Nothing is ever paid.
 */
package com.sellerix.sdk.lib.wallet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class WalletAPIs {

    public static WalletAPIs getInstance(boolean isLive, Context context, String flow) {
        return new WalletAPIs();
    }

    public void subscribe(String email, String cell, String orderId, String amount, String mbkId, String subscribeToken,
                          boolean debit, Map<String, String> headers, boolean withOtp, String pgResponseUrl,
                          String merchantName, String productId, String productName, String instalmentInterval,
                          String instalmentCount, String userIdFromMerchant, WalletResponseCallback callback) {
        fail(callback);
    }

    public void applyCBCoupon(String couponCode, String orderId, String amount, String mbkId, String token,
                              WalletResponseCallback callback) {
        fail(callback);
    }

    public void generateOtp(String email, String cell, String orderId, String amount, String mbkId, String token,
                            String pgResponseUrl, String merchantName, WalletResponseCallback callback) {
        fail(callback);
    }

    public void verifyOtpAndDebit(String otp, String orderId, String amount, String mbkId, boolean newUser,
                                  WalletResponseCallback callback) {
        fail(callback);
    }

    private void fail(final WalletResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError("1", "The wallet service is not available");
            }
        });
    }
}
