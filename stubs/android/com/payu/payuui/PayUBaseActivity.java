/*
 * Stand-in (billing) for PayU's payment-options activity, which is not available to this build.
 * It takes no payment: it ends at once with a failure "result" (error UNPAID) for the payment's
 * txnid and amount.
 */
package com.payu.payuui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;

public class PayUBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String txnid = "", amount = "";
        PaymentParams params = (PaymentParams) getIntent().getSerializableExtra("payment_params");
        PayuConfig config = (PayuConfig) getIntent().getSerializableExtra("payuConfig");
        if (params != null) {
            txnid = params.getTxnId();
            amount = params.getAmount();
        } else if (config != null && config.getData() != null) {
            Uri post = Uri.parse("?" + config.getData());
            txnid = post.getQueryParameter("txnid");
            amount = post.getQueryParameter("amount");
        }
        Intent data = new Intent();
        data.putExtra("result", "status=failure,error=UNPAID,error_Message=No payment gateway in this build,txnid="
                + txnid + ",amount=" + amount);
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
