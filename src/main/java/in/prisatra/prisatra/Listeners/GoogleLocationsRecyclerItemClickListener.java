package in.prisatra.prisatra.Listeners;

import android.content.Context;

/**
 * Reports a single tap on a row of the place suggestions list with the row's adapter position.
 */
public class GoogleLocationsRecyclerItemClickListener extends RecyclerItemClickListener {

    public interface OnItemClickListener extends RecyclerItemClickListener.OnItemClickListener {
    }

    public GoogleLocationsRecyclerItemClickListener(Context context, OnItemClickListener listener) {
        super(context, listener);
    }
}
