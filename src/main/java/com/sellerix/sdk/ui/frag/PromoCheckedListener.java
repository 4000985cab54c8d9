/*
 * Forwards each check change of the coupon checkbox to togglePromo with the new state, so the
 * fragment alone decides how the box opens or closes.
 */
package com.sellerix.sdk.ui.frag;

import android.widget.CompoundButton;

/**
 * The coupon checkbox opens or closes the coupon box.
 */
class PromoCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final WalletSubscriptionFragment fragment;

    PromoCheckedListener(WalletSubscriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.togglePromo(isChecked);
    }
}
