/*
 * Shows the server message, takes a numeric OTP and on confirm calls WalletAPIs.verifyOtpAndDebit
 * with it, plus the order id and amount of the Transaction and the id config.getMbkId() from
 * SessionStore. The NEWUSER argument sets both the button label and the boolean passed to that
 * call. A progress dialog covers the request, and each outcome, error or reply, is handed to
 * Utils.sendResultBack with a null second argument. The fragment needs an arguments bundle and
 * must be attached before its views are built, since every view and call uses the stored activity.
 */
package com.sellerix.sdk.ui.frag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellerix.sdk.lib.SDKErrorCodes;
import com.sellerix.sdk.lib.Transaction;
import com.sellerix.sdk.lib.TransactionConfiguration;
import com.sellerix.sdk.lib.model.ApiResponse;
import com.sellerix.sdk.lib.model.GenerateOTPResponse;
import com.sellerix.sdk.lib.model.SubscriptionResponse;
import com.sellerix.sdk.lib.utils.Utils;
import com.sellerix.sdk.lib.wallet.WalletAPIs;
import com.sellerix.sdk.lib.wallet.WalletResponseCallback;
import com.sellerix.sdk.ui.data.SessionStore;

/**
 * OTP entry after the wallet asked for one: shows the server's "MSG", takes the OTP, then creates
 * the wallet ("NEWUSER") or debits it ("ISTODEBIT"). The reply ends the payment flow.
 */
public class OtpEntryFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used as the Context for the views, the dialog, SessionStore and the
     * result, so onCreateView and onClick rely on attach having run first.
     */
    private Activity activity;
    private EditText otpText;
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        // Turns 16 density-independent pixels into pixels: at density 2.0 this gives 32 px of
        // padding on each side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(activity);
        message.setText(getArguments().getString("MSG"));
        otpText = new EditText(activity);
        otpText.setHint("OTP");
        otpText.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button confirm = new Button(activity);
        // Only the exact string "true" counts as a new user; any other value or a missing key
        // gives the "Pay" label and false in the call below.
        confirm.setText("true".equals(getArguments().getString("NEWUSER")) ? "Create wallet and pay" : "Pay");
        confirm.setOnClickListener(this);
        view.addView(message);
        view.addView(otpText);
        view.addView(confirm);
        return view;
    }

    @Override
    public void onClick(View v) {
        String otp = otpText.getText().toString();
        // Input that Utils.isNull rejects stays on screen with an error, and no request or dialog
        // starts.
        if (Utils.isNull(otp)) {
            otpText.setError("Enter the OTP");
            return;
        }
        Utils.hideKeyBoard(otpText);
        TransactionConfiguration config = SessionStore.getInstance(activity).getConfiguration();
        Transaction transaction = SessionStore.getInstance(activity).getTransaction();
        // Kept in a field so that either callback can dismiss it before the result is sent back.
        progressDialog = ProgressDialog.show(activity, "", "Processing...", false);
        // The mode string must equal "1" to pass true as the first argument to getInstance;
        // "SINGLE" is passed as it stands.
        WalletAPIs.getInstance("1".equals(config.getMode()), activity, "SINGLE").verifyOtpAndDebit(otp,
                transaction.getOrderId(), transaction.getAmount(), config.getMbkId(),
                "true".equals(getArguments().getString("NEWUSER")), new WalletResponseCallback() {
                    @Override
                    public void onError(String errorCode, String message) {
                        progressDialog.dismiss();
                        Utils.sendResultBack(activity, null, errorCode, message);
                    }

                    @Override
                    public void onTaskCompleted(ApiResponse response, GenerateOTPResponse otpResponse) {
                        progressDialog.dismiss();
                        // The cast assumes the wallet replies with a SubscriptionResponse; any
                        // other type throws ClassCastException here after the dialog is gone.
                        SubscriptionResponse reply = (SubscriptionResponse) response;
                        // A status equal to the SUCCESS code is reported as "0"; any other status
                        // is passed on as its own text, together with the status description.
                        String code = SDKErrorCodes.SUCCESS.getErrorCode().equals(reply.getStatuscode()) ? "0" : "" + reply.getStatuscode();
                        Utils.sendResultBack(activity, null, code, reply.getStatusdescription());
                    }
                });
    }
}
