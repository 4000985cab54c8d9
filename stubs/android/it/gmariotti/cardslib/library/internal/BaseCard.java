package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Part of the cardslib replacement (the library is not served here): what a card and its expand
 * area share, an inner layout that is inflated into a parent and then handed to
 * setupInnerViewElements.
 */
public abstract class BaseCard {
    final Context mContext;
    private final int mInnerLayout;
    private String mTitle;

    BaseCard(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    public Context getContext() {
        return mContext;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Fills the inflated inner layout; parent is the view group holding it. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    void inflateInto(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(mInnerLayout, parent, false);
        parent.addView(view);
        setupInnerViewElements(parent, view);
    }
}
