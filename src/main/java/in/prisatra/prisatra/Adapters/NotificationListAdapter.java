/*
 * Backs a ListView with the caller's own notification list, kept by reference rather than copied.
 * getCount and getItem read that list directly. getView inflates a notification_item row only when
 * no recycled view is offered, applies the app font once to that new row's message view, and then
 * sets the message text for the requested position.
 */
package in.prisatra.prisatra.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.prisatra.prisatra.Models.NotificationModel;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;

import java.util.ArrayList;

/**
 * Lists notifications, one row each with its message.
 */
public class NotificationListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<NotificationModel> mNotificationList;

    public NotificationListAdapter(Context mContext, ArrayList<NotificationModel> notificationList) {
        this.mContext = mContext;
        this.mNotificationList = notificationList;
    }

    @Override
    public int getCount() {
        return mNotificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNotificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id, so a row's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The font is applied only to freshly inflated rows, because a recycled row already
        // carries it.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.notification_item, parent, false);
            ArrayList<TextView> textViews = new ArrayList<>();
            textViews.add((TextView) view.findViewById(R.id.notification_message));
            AppUtils.setFont(mContext, textViews);
        }
        // Looked up again on every call because no view holder is kept; this covers both new and
        // recycled rows.
        TextView message = (TextView) view.findViewById(R.id.notification_message);
        message.setText(mNotificationList.get(position).getMessage());
        return view;
    }
}
