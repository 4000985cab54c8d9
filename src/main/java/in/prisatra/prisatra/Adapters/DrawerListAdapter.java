/*
 * Binds each DrawerItem to a drawer_item row, inflating one only when no recycled view is given.
 * Every row gets its icon and title, and a credits badge shows only when the item has credits and
 * its count is above zero. Item ids are the positions, and the font is applied again on every
 * bind.
 */
package in.prisatra.prisatra.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.prisatra.prisatra.Entities.DrawerItem;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;

import java.util.ArrayList;

/**
 * The drawer's rows: icon, title, and a credits badge on the row that carries the user's points.
 * It keeps the caller's list, which MainActivity refills in place.
 */
public class DrawerListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Read on every call, so count and rows follow the caller's list as it stands at that moment.
     */
    private ArrayList<DrawerItem> mDrawerItems;

    public DrawerListAdapter(Context context, ArrayList<DrawerItem> drawerItems) {
        mContext = context;
        mDrawerItems = drawerItems;
    }

    @Override
    public int getCount() {
        return mDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.drawer_item, parent, false);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.drawer_icon);
        TextView title = (TextView) view.findViewById(R.id.drawer_title);
        TextView credits = (TextView) view.findViewById(R.id.drawer_credits);

        DrawerItem item = mDrawerItems.get(position);
        icon.setImageResource(item.getmIcon());
        title.setText(item.getmTitle());
        // Both conditions must hold: a credits row with 0 points hides the badge. GONE is set
        // explicitly because a recycled row may still show an earlier badge.
        if (item.isHasCredits() && item.getUserCredits() > 0) {
            credits.setText(String.valueOf(item.getUserCredits()));
            credits.setVisibility(View.VISIBLE);
        } else {
            credits.setVisibility(View.GONE);
        }

        ArrayList<TextView> textViews = new ArrayList<>();
        textViews.add(title);
        textViews.add(credits);
        // Runs on every bind, recycled rows included.
        AppUtils.setFont(mContext, textViews);
        return view;
    }
}
