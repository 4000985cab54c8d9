package it.gmariotti.cardslib.library.recyclerview.internal;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.List;

/**
 * Part of the cardslib replacement (the library is not served here): shows each Card of the list
 * in a CardView row.
 */
public class CardArrayRecyclerViewAdapter extends RecyclerView.Adapter<CardArrayRecyclerViewAdapter.CardViewHolder> {
    private final Context mContext;
    private final List<Card> mCards;

    public CardArrayRecyclerViewAdapter(Context context, List<Card> cards) {
        mContext = context;
        mCards = cards;
    }

    /**
     * Unlike cardslib, whose adapter inflates a row layout holding its CardViewNative, this builds
     * a plain support CardView in code, with 6 dp margins and a vertical content LinearLayout.
     */
    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int margin = Math.round(6 * mContext.getResources().getDisplayMetrics().density);
        CardView cardView = new CardView(mContext);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        cardView.setLayoutParams(params);
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        cardView.addView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CardViewHolder(cardView, content);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        mCards.get(position).bindTo(holder.mContent);
    }

    @Override
    public int getItemCount() {
        return mCards.size();
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout mContent;

        CardViewHolder(CardView itemView, LinearLayout content) {
            super(itemView);
            mContent = content;
        }
    }
}
