package it.gmariotti.cardslib.library.internal;

import android.content.Context;

/**
 * Part of the cardslib replacement (the library is not served here): the area a card shows
 * below its own content while it is expanded.
 */
public class CardExpand extends BaseCard {

    public CardExpand(Context context, int innerLayout) {
        super(context, innerLayout);
    }
}
