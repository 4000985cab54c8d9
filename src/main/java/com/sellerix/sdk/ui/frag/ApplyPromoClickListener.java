package com.sellerix.sdk.ui.frag;

import android.view.View;

/**
 * "Apply" in the coupon box: sends the entered code.
 */
class ApplyPromoClickListener implements View.OnClickListener {
    final WalletSubscriptionFragment fragment;

    ApplyPromoClickListener(WalletSubscriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.applyCoupon(true);
    }
}
