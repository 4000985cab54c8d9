/*
 * Backs an ExpandableListView of cart orders: each group is an Order whose header shows its
 * outlet, item count, subtotal, charges and grand total, and each child is one OrderItem with
 * quantity controls. A child's add, remove and delete clicks change the OrderItem and the shared
 * orders list in place. Each click then calls notifyDataSetChanged so rows rebind, and calls the
 * Cart fragment's setGrandTotal. When an item's last unit is removed or the item is deleted, the
 * fragment listener is also told 0, and an order left with no items is dropped. Both view methods
 * fill one shared TextView list before passing it to AppUtils.setFont.
 */
package in.prisatra.prisatra.Adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.prisatra.prisatra.Entities.Order;
import in.prisatra.prisatra.Entities.OrderItem;
import in.prisatra.prisatra.Entities.Policy;
import in.prisatra.prisatra.Fragments.Cart;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;
import in.prisatra.prisatra.Views.BorderFrameLayout;

import java.util.ArrayList;

public class ExpandableOrderListAdapter extends BaseExpandableListAdapter {

    private Context context = null;

    private Cart cartFragment;
    ArrayList<Order> orders;

    private Cart.OnFragmentInteractionListener mListener;
    /**
     * Shared by getChildView, which appends a new row's four text views, and getGroupView, which
     * clears it and adds its two header views; each passes the whole list to AppUtils.setFont.
     */
    ArrayList<TextView> mAllTextViews = new ArrayList<>();

    /**
     * The orders list is held by reference, so the removals made by the click handlers change the
     * caller's list as well.
     */
    public ExpandableOrderListAdapter(Context context, ArrayList<Order> orders, Cart cartFragment, Cart.OnFragmentInteractionListener mListener){
        this.context = context;
        this.orders = orders;
        this.cartFragment = cartFragment;
        this.mListener = mListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes the group's order list directly; both positions must be in range or
        // ArrayList.get throws.
        return orders.get(groupPosition).getOrderList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, while group ids come from getGroupId.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View itemView = convertView;

        // Only a freshly inflated row gets a holder and the font pass; a recycled convertView
        // already carries its holder as its tag.
        if (itemView==null){
            itemView = LayoutInflater.from(context).inflate(R.layout.order_list_item,parent,false);
            OrderItemHolder orderItemHolder = new OrderItemHolder();
            orderItemHolder.container = (BorderFrameLayout) itemView.findViewById(R.id.item_container);
            orderItemHolder.innerItemContainer = (LinearLayout) itemView.findViewById(R.id.inner_item_container);

            orderItemHolder.foodType = (ImageView) itemView.findViewById(R.id.food_type);
            orderItemHolder.title = (TextView) itemView.findViewById(R.id.name);
            orderItemHolder.quantity = (TextView) itemView.findViewById(R.id.quantity);
            orderItemHolder.cost = (TextView) itemView.findViewById(R.id.cost);
            orderItemHolder.addItem = (ImageView) itemView.findViewById(R.id.add_item);
            orderItemHolder.removeItem = (ImageView) itemView.findViewById(R.id.remove_item);
            orderItemHolder.delete = (ImageButton) itemView.findViewById(R.id.delete_item);
            orderItemHolder.total = (TextView) itemView.findViewById(R.id.total_cost);

            itemView.setTag(orderItemHolder);

            mAllTextViews.add(orderItemHolder.title);
            mAllTextViews.add(orderItemHolder.quantity);
            mAllTextViews.add(orderItemHolder.cost);
            mAllTextViews.add(orderItemHolder.total);

            AppUtils.setFont(context, mAllTextViews);
        }

        final OrderItemHolder holder = (OrderItemHolder) itemView.getTag();


        // The second if/else below sets the same bottom margin in every case, so the net result is
        // 1dp for the group's last child and 0 for every other child, whatever childPosition is.
        int dpValue;
        int d;
        if (childPosition==0){
            dpValue = -1; // margin in dips
            d = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources()
                    .getDisplayMetrics());
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.innerItemContainer.getLayoutParams();
            marginParams.bottomMargin = d ;
        }else {
            dpValue = 0; // margin in dips
            d = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources()
                    .getDisplayMetrics());
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.innerItemContainer.getLayoutParams();
            marginParams.bottomMargin = d ;
        }

        if (isLastChild){
            dpValue = 1; // margin in dips
            d = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources()
                .getDisplayMetrics());
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.innerItemContainer.getLayoutParams();
            marginParams.bottomMargin = d ;
        }else {
            dpValue = 0; // margin in dips
            d = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources()
                .getDisplayMetrics());
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.innerItemContainer.getLayoutParams();
            marginParams.bottomMargin = d ;
        }

        final OrderItem currentItem = (OrderItem) getChild(groupPosition, childPosition);

        holder.title.setText(currentItem.getName());
        // The quantity is read as a Double and truncated for display, so 2.0 shows as 2.
        holder.quantity.setText(""+(int) currentItem.getQuantity().doubleValue());

        // A zero unit amount blanks both price fields instead of showing zeros.
        if (currentItem.getAmount()==0 || currentItem.getAmount()==0.0){
            holder.cost.setText("");
            holder.total.setText("");
        }else {
            holder.cost.setText("\u20B9 " + currentItem.getAmount());
            holder.total.setText("Amount : \u20B9 " + currentItem.getTotal());
        }

        // Hides add once one more unit would exceed stock: quantity 3 with 3 available gives 4 >
        // 3, so add is hidden; INVISIBLE rather than GONE keeps its space in the row layout.
        if (currentItem.getQuantity()+1>currentItem.getAvailablequantity()){
            holder.addItem.setVisibility(View.INVISIBLE);
        }else {
            holder.addItem.setVisibility(View.VISIBLE);
        }

        // Remove and the count show only while at least one unit is in the cart.
        if (currentItem.getQuantity()>0){
            holder.removeItem.setVisibility(View.VISIBLE);
            holder.quantity.setVisibility(View.VISIBLE);
        }else {
            holder.removeItem.setVisibility(View.INVISIBLE);
            holder.quantity.setVisibility(View.INVISIBLE);
        }

        // Types other than "Veg" and "NonVeg", or a null one (only logged), show no icon, not the
        // one a recycled row showed.
        try {
            holder.foodType.setImageDrawable(null);
            if (currentItem.getType().equals("Veg")) {
                holder.foodType.setImageResource(R.mipmap.veg_36);
            } else if (currentItem.getType().equals("NonVeg")) {
                holder.foodType.setImageResource(R.mipmap.nonveg_36);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Each bind installs fresh listeners that capture this row's currentItem and
        // groupPosition; the notifyDataSetChanged after every change rebinds rows, so new
        // listeners pick up the updated positions.
        holder.addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentItem.getQuantity()+1==currentItem.getAvailablequantity()){

                }
                // The total is recomputed from the new quantity: 2 units at 50 become 3 after an
                // add, giving 3 * 50 = 150.
                currentItem.setQuantity(currentItem.getQuantity()+1);
                currentItem.setTotal(currentItem.getQuantity()*currentItem.getAmount());
                notifyDataSetChanged();
                cartFragment.setGrandTotal();
            }
        });

        holder.removeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentItem.setQuantity(currentItem.getQuantity()-1);
                currentItem.setTotal(currentItem.getQuantity()*currentItem.getAmount());
                // At zero units the item is removed by object, not by index, and the listener is
                // told 0; the order itself is then removed by index if it has no items left.
                if (currentItem.getQuantity()==0){
                    orders.get(groupPosition).getOrderList().remove(currentItem);
                    mListener.onCartFragmentInteraction(0);
                }
                if (orders.get(groupPosition).getOrderList().size()==0){
                    orders.remove(groupPosition);
                }
                notifyDataSetChanged();
                cartFragment.setGrandTotal();
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete removes the item whatever its quantity, with the same listener call and
                // empty-order removal that remove performs on reaching zero.
                orders.get(groupPosition).getOrderList().remove(currentItem);
                mListener.onCartFragmentInteraction(0);
                if (orders.get(groupPosition).getOrderList().size()==0){
                    orders.remove(groupPosition);
                }
                notifyDataSetChanged();
                cartFragment.setGrandTotal();
            }
        });


        return itemView;
    }

    /**
     * Caches a child row's views, stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    class OrderItemHolder{
        BorderFrameLayout container;
        LinearLayout innerItemContainer;
        ImageView foodType;
        TextView title;
        TextView quantity;
        TextView cost;
        TextView total;
        ImageView addItem;
        ImageView removeItem;
        ImageButton delete;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts come straight from the live list, so after a removal and notifyDataSetChanged the
        // widget sees the new sizes.
        return orders.get(groupPosition).getOrderList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return orders.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return orders.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Each order's own identity, so an expanded order stays expanded, and only it, when an
        // order before it is removed.
        return System.identityHashCode(orders.get(groupPosition));
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses convertView when given; the header views are looked up on every call because
        // group rows keep no holder.
        if (convertView==null){
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.menu_group_item,parent,false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.groupHeader);
        TextView totalAmount = (TextView) convertView.findViewById(R.id.order_amount_display_text_view);

        // Clearing first limits this font pass to the two header views, dropping whatever earlier
        // calls had added.
        mAllTextViews.clear();
        mAllTextViews.add(textView);
        mAllTextViews.add(totalAmount);

        AppUtils.setFont(context, mAllTextViews);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.expandableIcon);

        // Builds a header such as "<outlet name> ( 1 item )" or "<outlet name> ( 3 items )"; the
        // singular is used only for exactly one.
        StringBuilder title = new StringBuilder();
        title.append(orders.get(groupPosition).getForOutlet().getName());
        title.append(" ( ");
        title.append(orders.get(groupPosition).getOrderList().size());
        if (orders.get(groupPosition).getOrderList().size()==1){
            title.append(" item");
        }else {
            title.append(" items");
        }
        title.append(" )");
        textView.setText(title.toString());

        // The subtotal sums each item's stored total, which the click handlers keep equal to
        // quantity times amount.
        float grandTotal = 0;
        for (int i =0 ; i < orders.get(groupPosition).getOrderList().size(); i++){
            grandTotal += orders.get(groupPosition).getOrderList().get(i).getTotal();
        }

        String details = "Total : \u20B9 "+grandTotal;

        Policy.TaxPolicy taxPolicy = orders.get(groupPosition).getForOutlet().getPolicy().taxPolicy;

        // With a null taxPolicy no charges are added or listed, so the grand total equals the
        // subtotal.
        float taxAddition = 0;
        if (taxPolicy != null) {

            float taxableValue = grandTotal;
            float taxPercentage;
            float taxAmount;
            if (taxPolicy.serviceTax!= null){
                taxPercentage = Float.valueOf(taxPolicy.serviceTax.value);
                // Each percentage tax is computed on the subtotal alone and rounded to two
                // decimals; e.g. a 200 subtotal gives 10.0 at 5% service tax and 25.0 at 12.5%
                // VAT.
                taxAmount = (float) (Math.round(taxableValue*taxPercentage/100 * 100.0)/100.0);
                taxAddition += taxAmount;

                details = details+"\nService Tax ( "+taxPercentage+"% ) : \u20B9 "+taxAmount;
            }

            if (taxPolicy.vat!= null){
                taxPercentage = Float.valueOf(taxPolicy.vat.value);
                taxAmount = (float) (Math.round(taxableValue*taxPercentage/100 * 100.0)/100.0);
                taxAddition += taxAmount;

                details = details+"\nVAT ( "+taxPercentage+"% ) : \u20B9 "+taxAmount;
            }

            if (taxPolicy.serviceCharge!= null){
                // service charge applies on the total including the taxes above
                taxPercentage = Float.valueOf(taxPolicy.serviceCharge.value);
                // Continuing the example, a 10% service charge on 200 + 35 = 235 gives 23.5.
                taxAmount = (float) (Math.round((taxableValue+taxAddition)*taxPercentage/100 * 100.0)/100.0);
                taxAddition += taxAmount;

                details = details+"\nService Charge ( "+taxPercentage+"% ) : \u20B9 "+taxAmount;
            }

            if (taxPolicy.extraCharges!= null && taxPolicy.extraCharges.size()>0){

                taxableValue = grandTotal;

                // Only entries of type "direct" are added, as fixed amounts rather than
                // percentages; entries of any other type are neither added nor listed.
                for (Policy.TaxPolicy.ExtraCharges e : taxPolicy.extraCharges){
                    if ("direct".equals(e.type)){
                        taxAmount = Float.valueOf(e.value);
                        taxAddition += taxAmount;

                        details = details+"\n"+e.name+" : \u20B9 "+taxAmount;
                    }
                }
            }
        }
        // The grand total is the subtotal plus all additions, rounded to two decimals: with the
        // example above and a direct charge of 20, 200 + 78.5 = 278.5.
        details = details+"\nGrand Total : \u20B9 "+(float) (Math.round((grandTotal+taxAddition) * 100.0)/100.0);
        totalAmount.setText(details);

        // The icon is set on every bind because a recycled header may have shown the other state.
        imageView.setImageResource(isExpanded ? R.drawable.contract : R.drawable.expand);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Group ids come from getGroupId's identity hash of each order, and child ids are
        // positions within the group.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
