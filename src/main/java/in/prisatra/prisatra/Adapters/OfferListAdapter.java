/*
 * Binds offers to ListView rows, filling each row's message, offer code and time from one
 * OfferModel's description, code and creation text. A recycled convertView is reused when given.
 * Every bind adds the row's four text views to one adapter-wide list, and that whole list is
 * passed to AppUtils.setFont.
 */
package in.prisatra.prisatra.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.prisatra.prisatra.Models.OfferModel;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;

import java.util.ArrayList;

public class OfferListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<OfferModel> mOfferList;
    private ArrayList<TextView> mAllTextViews = new ArrayList<>();

    public OfferListAdapter(Context mContext, ArrayList<OfferModel> offerModels){
        this.mContext = mContext;
        this.mOfferList = offerModels;
    }

    @Override
    public int getCount() {
        return mOfferList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOfferList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view==null){
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.offer_item, null);
        }

        TextView message = (TextView) view.findViewById(R.id.message);
        // This header view gets the font pass but is given no text here.
        TextView offerHeaderTextView = (TextView) view.findViewById(R.id.offer_code_text);
        TextView offerCodeTextView = (TextView) view.findViewById(R.id.offer_code);
        TextView dateTextView = (TextView) view.findViewById(R.id.time);

        // The list is never cleared, so each call reapplies the font to every text view added by
        // earlier binds as well.
        mAllTextViews.add(message);
        mAllTextViews.add(offerHeaderTextView);
        mAllTextViews.add(offerCodeTextView);
        mAllTextViews.add(dateTextView);

        AppUtils.setFont(mContext, mAllTextViews);

        // Every field is set on each bind, so a recycled row shows only the current offer's text.
        message.setText(mOfferList.get(position).getDescription());
        offerCodeTextView.setText(mOfferList.get(position).getOfferCode());
        dateTextView.setText(mOfferList.get(position).getCreation());

        return view;
    }
}
