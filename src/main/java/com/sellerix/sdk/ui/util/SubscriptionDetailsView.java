package com.sellerix.sdk.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The subscription terms of a wallet payment; its children are the fields, read-only unless
 * editable.
 */
public class SubscriptionDetailsView extends LinearLayout {

    public SubscriptionDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditable(boolean editable) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setEnabled(editable);
            child.setFocusable(editable);
        }
    }
}
