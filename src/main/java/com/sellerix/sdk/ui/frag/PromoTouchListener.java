package com.sellerix.sdk.ui.frag;

import android.view.MotionEvent;
import android.view.View;

/**
 * While a coupon is applied, unchecking the box first removes the coupon; the box unchecks when
 * the removal is answered (CouponResponseCallback).
 */
class PromoTouchListener implements View.OnTouchListener {
    final WalletSubscriptionFragment fragment;

    PromoTouchListener(WalletSubscriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (fragment.promoStatus == 1 && fragment.promoCheckBox.isChecked()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                fragment.applyCoupon(false);
            }
            return true;
        }
        return false;
    }
}
