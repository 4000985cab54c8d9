package it.gmariotti.cardslib.library.recyclerview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Part of the cardslib replacement (the library is not served here): the RecyclerView that
 * shows a CardArrayRecyclerViewAdapter.
 */
public class CardRecyclerView extends RecyclerView {

    public CardRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
