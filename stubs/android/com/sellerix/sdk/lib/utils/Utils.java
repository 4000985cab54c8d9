/*
 * Stand-in for the wallet SDK's Utils, which is not available to this build. Written from the app's
 * calls only: field checks, and the hand-back of a transaction result to the app.
 */
package com.sellerix.sdk.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sellerix.sdk.lib.MKTransactionResponse;
import com.sellerix.sdk.lib.Transaction;
import com.sellerix.sdk.lib.User;
import com.sellerix.sdk.ui.data.SessionStore;

public class Utils {

    public static boolean isValidEmail(EditText editText) {
        if (new User(editText.getText().toString().trim(), null).isEmailValid()) {
            return true;
        }
        editText.setError("Enter a valid email address");
        editText.requestFocus();
        return false;
    }

    public static boolean isValidMobile(EditText editText) {
        if (new User(null, editText.getText().toString().trim()).isCellValid()) {
            return true;
        }
        editText.setError("Enter a valid 10 digit mobile number");
        editText.requestFocus();
        return false;
    }

    public static boolean isNull(String s) {
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    public static void hideKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void print(String message) {
        Log.d("WalletSDK", message);
    }

    /**
     * Ends the SDK activity with an MKTransactionResponse under "MK_EXT_TXN_RESP"; the order id and
     * amount come from the session's transaction.
     */
    public static void sendResultBack(Activity activity, Object response, String statusCode, String statusMessage) {
        MKTransactionResponse result = new MKTransactionResponse();
        result.statusCode = statusCode;
        result.statusMessage = statusMessage;
        Transaction transaction = SessionStore.getInstance(activity).getTransaction();
        if (transaction != null) {
            result.orderId = transaction.getOrderId();
            result.amount = transaction.getAmount();
        }
        Intent data = new Intent();
        data.putExtra("MK_EXT_TXN_RESP", result);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
