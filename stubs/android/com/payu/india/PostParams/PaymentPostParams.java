/*
 * Stand-in (billing) for PayU's PaymentPostParams, which turns payment params into the form post
 * for a payment mode. Not available to this build; written from the app's calls only.
 */
package com.payu.india.PostParams;

import android.net.Uri;

import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PostData;

public class PaymentPostParams {

    private final PaymentParams params;
    private final String paymentMode;

    public PaymentPostParams(PaymentParams params, String paymentMode) {
        this.params = params;
        this.paymentMode = paymentMode;
    }

    /** Code 0 and the url-encoded form; a missing hash gives a non-zero code and a message. */
    public PostData getPaymentPostParams() {
        if (params.getHash() == null || params.getHash().length() == 0) {
            return new PostData(1, "Payment hash is missing");
        }
        String[][] pairs = {{"key", params.getKey()}, {"txnid", params.getTxnId()}, {"amount", params.getAmount()},
                {"productinfo", params.getProductInfo()}, {"firstname", params.getFirstName()},
                {"email", params.getEmail()}, {"phone", params.getPhone()}, {"surl", params.getSurl()},
                {"furl", params.getFurl()}, {"udf1", params.getUdf1()}, {"udf2", params.getUdf2()},
                {"udf3", params.getUdf3()}, {"udf4", params.getUdf4()}, {"udf5", params.getUdf5()},
                {"hash", params.getHash()}, {"pg", paymentMode}};
        StringBuilder post = new StringBuilder();
        for (String[] pair : pairs) {
            post.append(post.length() == 0 ? "" : "&").append(pair[0]).append('=').append(Uri.encode(pair[1] == null ? "" : pair[1]));
        }
        return new PostData(0, post.toString());
    }
}
