/*
 * Writes the parent's LayoutParams height on each frame and requests a layout, so the parent's
 * size follows the animation while the child fades. When the animation ends, the height goes back
 * to WRAP_CONTENT and the child is removed only if setRemoveOnEnd(true) was called before that
 * point. Heights are in pixels.
 */
package com.sellerix.sdk.ui.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows (type 1) or shrinks (type 2) the parent's height from fromHeight to toHeight while the
 * view shows or hides; with setRemoveOnEnd the view leaves the parent when done.
 */
public class ExpandAnimation extends Animation {

    public static final int EXPAND = 1, COLLAPSE = 2;

    private final ViewGroup parent;
    private final View view;
    private final int fromHeight;
    private final int toHeight;
    private final int type;
    /**
     * Defaults to false, which leaves the child in the parent after the animation.
     */
    private boolean removeOnEnd;

    public ExpandAnimation(ViewGroup parent, View view, int fromHeight, int toHeight, int type) {
        this.parent = parent;
        this.view = view;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        this.type = type;
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hands sizing back to the content so the parent can grow or shrink later instead
                // of staying fixed at toHeight.
                ExpandAnimation.this.parent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (removeOnEnd) {
                    // Removal is posted to run after the end callback returns, not inside it.
                    ExpandAnimation.this.parent.post(new Runnable() {
                        @Override
                        public void run() {
                            ExpandAnimation.this.parent.removeView(ExpandAnimation.this.view);
                        }
                    });
                }
                ExpandAnimation.this.parent.requestLayout();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void setRemoveOnEnd(boolean removeOnEnd) {
        this.removeOnEnd = removeOnEnd;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear step between the two heights, truncated to int: from 0 to 200 at interpolatedTime
        // 0.25 gives 50.
        parent.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        // Any type other than EXPAND, COLLAPSE included, fades the view out, from alpha 1 down to
        // 0.
        view.setAlpha(type == EXPAND ? interpolatedTime : 1 - interpolatedTime);
        parent.requestLayout();
    }
}
