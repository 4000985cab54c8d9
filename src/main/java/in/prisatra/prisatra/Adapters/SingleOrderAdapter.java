/*
 * Backs a ListView of order lines, one per OrderItem, reusing convertView when the list recycles a
 * row. On each call getView looks up the row's views, applies the font through AppUtils.setFont,
 * and fills in name, quantity, amount, total and a veg or non-veg icon.
 */
package in.prisatra.prisatra.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.prisatra.prisatra.Entities.OrderItem;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;

import java.util.ArrayList;

public class SingleOrderAdapter extends BaseAdapter {
    ArrayList<OrderItem> mSingleItem = new ArrayList<OrderItem>();
    Context mContext;
    ArrayList<TextView> mAllTextView = new ArrayList<TextView>();
    public SingleOrderAdapter(Context context,ArrayList<OrderItem> singleItem){
        mContext = context;
        // Replaces the initial empty list with the caller's list, which getCount and getView then
        // read directly.
        mSingleItem = singleItem;
        System.out.println("orders");
    }

    @Override
    public int getCount() {
        return mSingleItem.size();
    }

    @Override
    public Object getItem(int position) {
        return mSingleItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View newView = convertView;

        // Inflates a row only when the ListView has none to reuse.
        if (newView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            newView = inflater.inflate(R.layout.single_item, parent, false);
        }

        ImageView foodType = (ImageView) newView.findViewById(R.id.food_type);
        TextView name = (TextView)newView.findViewById(R.id.name);
        TextView quantity = (TextView)newView.findViewById(R.id.quantity);
        TextView amount = (TextView)newView.findViewById(R.id.amount);
        TextView total = (TextView)newView.findViewById(R.id.total);

        mAllTextView.add(name);
        mAllTextView.add(quantity);
        mAllTextView.add(amount);
        mAllTextView.add(total);

        AppUtils.setFont(mContext,mAllTextView);

        name.setText(mSingleItem.get(position).getName());
        quantity.setText(String.valueOf(mSingleItem.get(position).getQuantity()));

        // An amount of exactly 0.0 blanks both the amount and the total cells, whatever the total
        // is. Any other amount shows both values as String.valueOf renders them.
        if(!(mSingleItem.get(position).getAmount() == 0.0 || mSingleItem.get(position).getAmount() == 0.0)){

            amount.setText(String.valueOf(mSingleItem.get(position).getAmount()));
            total.setText(String.valueOf(mSingleItem.get(position).getTotal()));
        } else {
            amount.setText("");
            total.setText("");
        }

        try {
            // "Veg" and "NonVeg" pick the icon. Any other type, or a null one (caught below), shows
            // none, not the icon of the item a recycled row showed.
            foodType.setImageDrawable(null);
            if (mSingleItem.get(position).getType().equals("Veg")) {
                foodType.setImageResource(R.mipmap.veg_36);
            } else if (mSingleItem.get(position).getType().equals("NonVeg")) {
                foodType.setImageResource(R.mipmap.nonveg_36);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Logs each row's position followed by the item's string form, at error level.
        Log.e("adapter", position + String.valueOf(mSingleItem.get(position)));


        return newView;
    }
}
