/*
 * Handles the reply to a coupon apply or remove request started by
 * WalletSubscriptionFragment.applyCoupon. It closes the fragment's progress dialog, then records
 * the outcome in the fragment's promoStatus and promoStatusDesc fields and shows it in the coupon
 * widgets. The exception is a removal reply that carries a description, which only unchecks the
 * promo box. A successful apply turns the apply button into a Remove button wired to
 * PromoRemoveListener, which sends a removal request back through applyCoupon(false).
 */
package com.sellerix.sdk.ui.frag;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellerix.sdk.R;
import com.sellerix.sdk.lib.model.ApiResponse;
import com.sellerix.sdk.lib.model.ApplyCouponResponse;
import com.sellerix.sdk.lib.model.GenerateOTPResponse;
import com.sellerix.sdk.lib.utils.UIFunctions;
import com.sellerix.sdk.lib.utils.Utils;
import com.sellerix.sdk.lib.wallet.WalletResponseCallback;

class CouponResponseCallback implements WalletResponseCallback {
    final WalletSubscriptionFragment owner;
    /**
     * Copy of the flag given to applyCoupon: true when a code was being applied, false when one
     * was being removed.
     */
    final boolean applied;

    CouponResponseCallback(WalletSubscriptionFragment owner, boolean apply) {
        this.owner = owner;
        applied = apply;
    }

    public void onCouponResponse(ApplyCouponResponse response, GenerateOTPResponse otpResponse) {
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }
        // A removal reply with an empty description falls through to the status display below, the
        // same as an apply reply.
        if (!applied && !Utils.isNull(response.getStatusdescription())) {
            owner.promoCheckBox.setChecked(false);
        } else {
            // Only a status of exactly SUCCESS counts as applied (1); anything else, including a
            // null status, is recorded as failed (2).
            if ("SUCCESS".equals(response.getStatus())) {
                owner.promoStatus = 1;
            } else {
                owner.promoStatus = 2;
            }

            owner.promoStatusDesc = response.getStatusdescription();
            if (Utils.isNull(owner.promoStatusDesc)) {
                owner.promoStatusDesc = "Coupon Not Applied";
            }

            // When the result layout is absent, or the view is gone (the user left the screen
            // before the reply), the status is still recorded but nothing is shown.
            View resultLayout = owner.getView() == null ? null : owner.getView().findViewById(R.id.layout_promo_result_desc);
            if (resultLayout != null) {
                TextView textView = (TextView) owner.getView().findViewById(R.id.txt_promo_result_desc);
                if (owner.promoStatus == 1) {
                    textView.setTextColor(owner.getResources().getColor(R.color.mk_uic_header_bg));
                    EditText et = (EditText) owner.getView().findViewById(R.id.editText_promo);
                    et.setEnabled(false);
                    Button btRemove = (Button) owner.getView().findViewById(R.id.btn_apply_promo);

                    btRemove.setText("Remove");
                    // Replacing the listener makes the next tap on this button remove the coupon
                    // instead of applying one.
                    btRemove.setOnClickListener(new PromoRemoveListener(this));
                } else if (owner.promoStatus == 2) {
                    textView.setTextColor(owner.getResources().getColor(R.color.mk_uic_red));
                }
                textView.setText(owner.promoStatusDesc);
                resultLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onError(String errorCode, String message) {
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }

        UIFunctions.showToast(owner.activity, message);
    }

    @Override
    public void onTaskCompleted(ApiResponse response, GenerateOTPResponse otpResponse) {
        // The cast expects a coupon reply; any other ApiResponse subtype throws ClassCastException
        // here.
        onCouponResponse((ApplyCouponResponse)response, otpResponse);
    }
}
