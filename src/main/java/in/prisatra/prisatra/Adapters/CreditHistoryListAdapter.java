/*
 * Fills a list with credit history rows, one row for each entry in the supplied list. Each row
 * shows the source name and reason, the points with a sign and colour set by whether the entry is
 * a debit, and a display date built from the entry's creation time. Rows are inflated once and
 * then reused, so every field, including its colour, is set again on each getView call.
 */
package in.prisatra.prisatra.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.prisatra.prisatra.Models.CreditHistroy;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;

import java.util.ArrayList;

public class CreditHistoryListAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<CreditHistroy> mCreditHistoryItem;
    /**
     * Collects each text view handed out by getView so that AppUtils.setFont can be applied to all
     * of them; new entries are appended on every getView call.
     */
    ArrayList<TextView> mAllTextViews = new ArrayList<>();

    public CreditHistoryListAdapter(Context context, ArrayList<CreditHistroy> creditHistoryItems) {
        mContext = context;
        mCreditHistoryItem = creditHistoryItems;
    }

    @Override
    public int getCount() {
        return mCreditHistoryItem.size();
    }

    @Override
    public Object getItem(int position) {
        return mCreditHistoryItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View conView, ViewGroup parent) {
        View creditHistoryItem = conView;
        // A new row is inflated only when convertView is null; a recycled row is refilled below.
        if(creditHistoryItem == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            creditHistoryItem = inflater.inflate(R.layout.credit_history_item, null);
        }
        TextView sourceName = (TextView)creditHistoryItem.findViewById(R.id.source_name);
        TextView sourceReason = (TextView)creditHistoryItem.findViewById(R.id.source_reason);
        TextView creditPoints = (TextView)creditHistoryItem.findViewById(R.id.credit_points);
        TextView creditPointsType = (TextView)creditHistoryItem.findViewById(R.id.credit_points_type);
        TextView creditPointsDatetime = (TextView)creditHistoryItem.findViewById(R.id.datetime);
        TextView creditPointsSymbol = (TextView)creditHistoryItem.findViewById(R.id.credit_points_symbol);

        mAllTextViews.add(sourceName);
        mAllTextViews.add(sourceReason);
        mAllTextViews.add(creditPoints);
        mAllTextViews.add(creditPointsType);
        mAllTextViews.add(creditPointsDatetime);

        AppUtils.setFont(mContext,mAllTextViews);

        // The sign defaults to plus and switches to minus only for the exact type string "debit";
        // any other type is drawn as a gain in the status bar colour.
        creditPointsType.setText("+ ");
        if(mCreditHistoryItem.get(position).getType().equals("debit")) {
            creditPointsType.setText("- ");
            creditPointsType.setTextColor(Color.parseColor("#CB202F"));
            creditPointsSymbol.setTextColor(Color.parseColor("#CB202F"));
            creditPoints.setTextColor(Color.parseColor("#CB202F"));
        } else {
            creditPointsType.setTextColor(mContext.getResources().getColor(R.color.statusBarColor));
            creditPointsSymbol.setTextColor(mContext.getResources().getColor(R.color.statusBarColor));
            creditPoints.setTextColor(mContext.getResources().getColor(R.color.statusBarColor));
        }

        // A date formatting failure is caught and printed so the rest of the row still fills. The
        // date view then keeps whatever text it already had, which on a recycled row is the
        // previous entry's date.
        try {
            System.out.println(AppUtils.getDisplayDateFromMillis(String.valueOf(mCreditHistoryItem.get(position).getCreation().getmDate())));
            creditPointsDatetime.setText(AppUtils.getDisplayDateFromMillis(String.valueOf(mCreditHistoryItem.get(position).getCreation().getmDate())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sourceName.setText(mCreditHistoryItem.get(position).getSource().getName());
        sourceReason.setText(mCreditHistoryItem.get(position).getSource().getReason());
        creditPoints.setText(String.valueOf(mCreditHistoryItem.get(position).getPoints()));
        return creditHistoryItem;
    }
}
