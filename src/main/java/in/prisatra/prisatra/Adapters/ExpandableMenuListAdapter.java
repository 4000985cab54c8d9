/*
 * Shows an outlet's menu as an expandable list, with each subcategory as a group and its menu
 * items as the children. Each child row shows the item's name, description, price, food type and
 * selected amount, plus add and remove buttons whose visibility follows the selected amount and
 * the available quantity. A tap changes the item's selected amount in place, reports the change to
 * the fragment listener with the item, the outlet and +1 or -1, asks the cart listener to update
 * its count, and redraws the list. With a single subcategory the header is hidden and that group
 * is forced open.
 */
package in.prisatra.prisatra.Adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.prisatra.prisatra.Entities.MenuItem;
import in.prisatra.prisatra.Entities.MenuSubCategory;
import in.prisatra.prisatra.Entities.Outlet;
import in.prisatra.prisatra.Fragments.MenuCategoryFragment;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;
import in.prisatra.prisatra.Views.BorderFrameLayout;

import java.util.ArrayList;

public class ExpandableMenuListAdapter extends BaseExpandableListAdapter {

    private Context context = null;
    private MenuSubCategory[] mMenuSubcategory;
    private Outlet outlet;
    /**
     * Kept so that getGroupView can expand a lone subcategory.
     */
    private ExpandableListView mExpandableListView;
    /**
     * Every text view created here, from child rows and headers alike, is appended and passed to
     * AppUtils.setFont as one list.
     */
    ArrayList<TextView> mAllTextViews = new ArrayList<>();
    private MenuCategoryFragment.OnFragmentInteractionListener mListener;
    private MenuCategoryFragment.ToggleCartListener mCartListener;

    public ExpandableMenuListAdapter(ExpandableListView mExpandableList, Context context, MenuSubCategory[] menuSubcategory, Outlet outlet, MenuCategoryFragment.OnFragmentInteractionListener listener, MenuCategoryFragment.ToggleCartListener cartListener) {
        this.context = context;
        mMenuSubcategory = menuSubcategory;
        this.outlet = outlet;
        mExpandableListView = mExpandableList;
        mListener = listener;
        mCartListener = cartListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Positions index straight into the arrays, so they must lie within the bounds of the
        // subcategory and item arrays.
        return mMenuSubcategory[groupPosition].getmMenuItemList()[childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View childView = convertView;
        MenuItemHolder holder;

        // The holder with the looked-up views is made only when a row is first inflated, and it is
        // stored as the view tag so recycled rows skip findViewById.
        if(childView == null) {
            childView = LayoutInflater.from(context).inflate(R.layout.menu_list_item, parent, false);
            holder = new MenuItemHolder();

            holder.container = (BorderFrameLayout) childView.findViewById(R.id.item_container);
            holder.innerItemContainer = (LinearLayout) childView.findViewById(R.id.inner_item_container);
            holder.innerItemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.foodType = (ImageView)childView.findViewById(R.id.food_type);
            holder.title = (TextView)childView.findViewById(R.id.name);
            holder.quantity = (TextView)childView.findViewById(R.id.quantity);
            holder.cost = (TextView)childView.findViewById(R.id.cost);
            holder.addItem = (ImageView)childView.findViewById(R.id.add_item);
            holder.addItem.setVisibility(View.VISIBLE);
            holder.removeItem = (ImageView)childView.findViewById(R.id.remove_item);
            holder.description = (TextView)childView.findViewById(R.id.description);
            childView.setTag(holder);

            mAllTextViews.add(holder.title);
            mAllTextViews.add(holder.quantity);
            mAllTextViews.add(holder.cost);
            mAllTextViews.add(holder.description);

            AppUtils.setFont(context,mAllTextViews);

        }
        holder = (MenuItemHolder) childView.getTag();
        // The first child gets a 1dp top margin and the last child a 1dp bottom margin, while the
        // others get zero. Both margins are reset on every bind because a recycled row may have
        // held another position, and a group with a single child gets both.
        if(childPosition == 0) {
            int marginInDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.innerItemContainer.getLayoutParams();
            params.topMargin = marginInDP;
        } else {
            int marginInDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.innerItemContainer.getLayoutParams();
            params.topMargin = marginInDP;
        }

        if(isLastChild) {
            int marginInDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.innerItemContainer.getLayoutParams();
            params.bottomMargin = marginInDP;
        } else  {
            int marginInDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.innerItemContainer.getLayoutParams();
            params.bottomMargin = marginInDP;
        }

        final MenuItem currentItem = (MenuItem) getChild(groupPosition, childPosition);
        holder.title.setText(currentItem.getmName());

        holder.description.setText(currentItem.getmDescription());
        // A price of zero shows no cost text; otherwise the rupee sign is prefixed, so a price of
        // 45.0 shows as "₹ 45.0".
        if(currentItem.getmPrice() == 0.0||currentItem.getmPrice() == 0.0) {
            holder.cost.setText("");
        } else {
            holder.cost.setText("\u20B9 " +currentItem.getmPrice());
        }
        // The selected amount is truncated to int for display, so 2.0 shows as "2".
        holder.quantity.setText(""+(int)currentItem.getmSelectedAmount());
        System.out.println(currentItem.getmType());
        // Only "Veg" and "NonVeg" set an icon, and other types leave the image as it was. A null
        // type throws and is caught here.
        try {
            if(currentItem.getmType().equals("Veg")) {
                holder.foodType.setImageResource(R.mipmap.veg_36);
            } else if(currentItem.getmType().equals("NonVeg")) {
                holder.foodType.setImageResource(R.mipmap.nonveg_36);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // The remove button and the count show only while at least one unit is selected.
        if(currentItem.getmSelectedAmount()>0) {
            holder.removeItem.setVisibility(View.VISIBLE);
            holder.quantity.setVisibility(View.VISIBLE);
        } else {
            holder.removeItem.setVisibility(View.INVISIBLE);
            holder.quantity.setVisibility(View.INVISIBLE);
        }

        // The add button hides once one more unit would exceed the quantity. With a quantity of 3
        // and 3 selected, 3+1 > 3 hides it, while with 2 selected it stays visible.
        if(currentItem.getmSelectedAmount()+1 > currentItem.getmQuantity()) {
            holder.addItem.setVisibility(View.INVISIBLE);
        } else {
            holder.addItem.setVisibility(View.VISIBLE);
        }

        // Rows with nothing selected and nothing in stock get the unavailable tint.
        if((int)currentItem.getmSelectedAmount() == 0 && (int)currentItem.getmQuantity() == 0) {
            holder.innerItemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.not_available_tint));
        } else {
            // recycled views may still carry the unavailable tint
            holder.innerItemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        // currentItem is captured at this bind, so the listener acts on the item this row shows
        // now. The check repeats the button-visibility rule and shows a toast instead of adding
        // when no further unit is available.
        holder.addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentItem.getmSelectedAmount()+1 > currentItem.getmQuantity()) {
                    Toast.makeText(context, "Only "+ (int)currentItem.getmSelectedAmount()+" available!", Toast.LENGTH_SHORT).show();
                } else {
                    if(currentItem.getmSelectedAmount()+1 == currentItem.getmQuantity()){
                    }
                    currentItem.setmSelectedAmount(currentItem.getmSelectedAmount() + 1);
                    mListener.onChangeInMenu(currentItem, outlet, 1);
                    mCartListener.toggleCount();
                    // Redrawing rebinds the visible rows so that button visibility, count and tint
                    // follow the new amount.
                    notifyDataSetChanged();
                }
            }
        });

        holder.removeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is lowered without a check of its own; this relies on the button
                // being shown only while the amount is above zero.
                currentItem.setmSelectedAmount(currentItem.getmSelectedAmount() - 1);
                mListener.onChangeInMenu(currentItem, outlet, -1);
                mCartListener.toggleCount();
                notifyDataSetChanged();
            }
        });

        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mMenuSubcategory[groupPosition].getmMenuItemList().length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mMenuSubcategory[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return mMenuSubcategory.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View groupView, ViewGroup parent) {

        View view = groupView;
        // With more than one subcategory, the header shows the name and item count, such as
        // "Starters (4)". An open group gets the contract icon and the status bar colour, and a
        // closed group gets the expand icon and secondary text colour.
        if(mMenuSubcategory.length > 1) {
            if(view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.menu_group_item, parent, false);
            }

            int imageResourceId;
            int colorResourceId;
            TextView text = (TextView) view.findViewById(R.id.groupHeader);
            mAllTextViews.add(text);
            AppUtils.setFont(context,mAllTextViews);
            ImageView image = (ImageView) view.findViewById(R.id.expandableIcon);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.container);

            text.setText(mMenuSubcategory[groupPosition].getmSubCategoryName() + " ("+mMenuSubcategory[groupPosition].getmMenuItemList().length+")");

            imageResourceId = isExpanded ? R.drawable.contract : R.drawable.expand;
            colorResourceId = isExpanded ? R.color.statusBarColor : android.R.color.secondary_text_light;

            image.setImageResource(imageResourceId);
            text.setTextColor(ContextCompat.getColor(context, colorResourceId));
        } else {
            if(view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.menu_group_item, parent, false);
            }
            // With one subcategory, the group is expanded on every header bind and only the
            // layout's divider view is returned. The divider is first detached from its inflated
            // parent, because a view that already has a parent cannot be added to the list.
            mExpandableListView.expandGroup(groupPosition);
            view = view.findViewById(R.id.divider);
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the views of one child row and is stored as that row's tag.
     */
    class MenuItemHolder {
        ImageView addItem, removeItem, foodType;
        TextView title, quantity, cost, description;
        BorderFrameLayout container;
        LinearLayout innerItemContainer;
    }
}
