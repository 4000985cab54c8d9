package com.sellerix.sdk.ui.frag;

import android.view.View;

/**
 * "Confirm" on the wallet screen: sends the payment.
 */
class ConfirmPayClickListener implements View.OnClickListener {
    final WalletSubscriptionFragment fragment;

    ConfirmPayClickListener(WalletSubscriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.subscribe();
    }
}
