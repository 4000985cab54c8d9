package com.sellerix.sdk.ui.frag;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Measures the coupon box once it is laid out: its height becomes the fragment's basePosition,
 * then the measuring copy is taken away.
 */
class PromoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final WalletSubscriptionFragment fragment;
    final View layoutView;
    final ViewGroup layoutPromo;

    PromoLayoutListener(WalletSubscriptionFragment fragment, View layoutView, ViewGroup layoutPromo) {
        this.fragment = fragment;
        this.layoutView = layoutView;
        this.layoutPromo = layoutPromo;
    }

    @Override
    public void onGlobalLayout() {
        fragment.basePosition = layoutView.getHeight();
        layoutPromo.removeView(layoutView);
        layoutPromo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
