/*
 * Maps each event detail to an event_details_item row with its title and description, reusing
 * recycled rows. The font is applied only when a row is first inflated, since a recycled row
 * already has it, while both texts are set on every bind.
 */
package in.prisatra.prisatra.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.prisatra.prisatra.Entities.Policy;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;

import java.util.ArrayList;

/**
 * Lists the title and description of each detail of a bookable event.
 */
public class EventDetailsListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list is kept by reference; count and rows are read from it on each call.
     */
    private ArrayList<Policy.ServePolicy.BookEvent.EventDetails> mEventDetails;

    public EventDetailsListAdapter(Context context, ArrayList<Policy.ServePolicy.BookEvent.EventDetails> eventDetails) {
        mContext = context;
        mEventDetails = eventDetails;
    }

    @Override
    public int getCount() {
        return mEventDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return mEventDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift if the list's order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Only a new row gets the font; the lookups below work on new and recycled rows alike.
            view = LayoutInflater.from(mContext).inflate(R.layout.event_details_item, parent, false);
            ArrayList<TextView> textViews = new ArrayList<>();
            textViews.add((TextView) view.findViewById(R.id.title));
            textViews.add((TextView) view.findViewById(R.id.description));
            AppUtils.setFont(mContext, textViews);
        }
        ((TextView) view.findViewById(R.id.title)).setText(mEventDetails.get(position).getTitle());
        ((TextView) view.findViewById(R.id.description)).setText(mEventDetails.get(position).getDescription());
        return view;
    }
}
