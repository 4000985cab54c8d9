/*
 * Calls hidePromoResult on every text change, whether typed or set through setText, so a result
 * shown for an earlier code never sits next to edited text; the before and after hooks do nothing.
 */
package com.sellerix.sdk.ui.frag;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Editing the coupon code hides the last coupon result.
 */
class PromoTextWatcher implements TextWatcher {
    final WalletSubscriptionFragment fragment;

    PromoTextWatcher(WalletSubscriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.hidePromoResult();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
