/*
 * Click handler installed on the coupon button after a successful apply; each click asks the
 * owning fragment to remove the coupon.
 */
package com.sellerix.sdk.ui.frag;

import android.view.View;

class PromoRemoveListener implements View.OnClickListener {
    final CouponResponseCallback callback;

    PromoRemoveListener(CouponResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        callback.owner.applyCoupon(false);
    }
}
