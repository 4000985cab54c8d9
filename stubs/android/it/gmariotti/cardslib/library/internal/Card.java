package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Part of the cardslib replacement (the library is not served here): a card shows its inner
 * layout; with a CardExpand and a ViewToClickToExpand, a click on the card expands or collapses
 * the expand area below it.
 */
public class Card extends BaseCard {
    private CardExpand mCardExpand;
    private ViewToClickToExpand mViewToClickToExpand;
    private boolean mExpanded;

    public Card(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    public void setViewToClickToExpand(ViewToClickToExpand viewToClickToExpand) {
        mViewToClickToExpand = viewToClickToExpand;
    }

    public void addCardExpand(CardExpand cardExpand) {
        mCardExpand = cardExpand;
    }

    /** Builds the card's content into container (a vertical view group); used by the adapter. */
    public void bindTo(ViewGroup container) {
        container.removeAllViews();
        FrameLayout inner = new FrameLayout(mContext);
        container.addView(inner);
        inflateInto(inner);
        final FrameLayout expand = new FrameLayout(mContext);
        container.addView(expand);
        if (mCardExpand != null && mExpanded) {
            mCardExpand.inflateInto(expand);
        }
        if (mCardExpand != null && mViewToClickToExpand != null) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExpanded = !mExpanded;
                    expand.removeAllViews();
                    if (mExpanded) {
                        mCardExpand.inflateInto(expand);
                    }
                }
            });
        } else {
            container.setOnClickListener(null);
            container.setClickable(false);
        }
    }
}
