/*
 * Shows a flat, searchable list of an outlet's menu items in a RecyclerView. getListFromMenu walks
 * every category, subcategory and item and keeps those whose names contain the filter, ignoring
 * case. The constructor runs it once, so itemList exists before any count or bind. Each row's add
 * and remove buttons change that item's selected amount in place. They then report the change as
 * +1 or -1 to the fragment listener along with the outlet, and refresh just that row.
 */
package in.prisatra.prisatra.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.prisatra.prisatra.Entities.MenuCategory;
import in.prisatra.prisatra.Entities.MenuItem;
import in.prisatra.prisatra.Entities.MenuSubCategory;
import in.prisatra.prisatra.Entities.Outlet;
import in.prisatra.prisatra.Fragments.MenuSearch;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuSearchAdapter extends RecyclerView.Adapter<MenuSearchAdapter.ViewHolder> {
    Context context;
    List<MenuItem> itemList;
    List<MenuCategory> menu;
    Outlet outlet;
    MenuSearch.OnFragmentInteractionListener mListener;

    public MenuSearchAdapter(Context context, List<MenuCategory> menu, Outlet outlet, MenuSearch.OnFragmentInteractionListener listener){
        this.context = context;
        this.menu = menu;
        this.outlet = outlet;
        mListener = listener;
        getListFromMenu("");
    }

    @Override
    public MenuSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, which shadows the adapter's own context field here.
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.menu_search_item,parent,false);
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.title.setText(itemList.get(position).getmName());
        holder.cost.setText("Rs. "+itemList.get(position).getmPrice() );

        // The selected amount is truncated to an int for display.
        holder.quantity.setText(""+(int)itemList.get(position).getmSelectedAmount());

        // A null type throws inside this try and is only logged, so the row still binds.
        try {
            if (itemList.get(position).getmType().equals("Veg")) {
                holder.foodType.setImageResource(R.mipmap.veg_36);
            } else if (itemList.get(position).getmType().equals("NonVeg")) {
                holder.foodType.setImageResource(R.mipmap.nonveg_36);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (itemList.get(position).getmSelectedAmount()>0){
            holder.removeItem.setVisibility(View.VISIBLE);
            holder.quantity.setVisibility(View.VISIBLE);
        }else {
            holder.removeItem.setVisibility(View.INVISIBLE);
            holder.quantity.setVisibility(View.INVISIBLE);
        }
        holder.addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add is refused once selected + 1 exceeds mQuantity: selected 2 with quantity
                // 2 gives 3 > 2, so a toast shows and nothing is changed or reported.
                if (itemList.get(position).getmSelectedAmount()+1>itemList.get(position).getmQuantity()){
                    Toast.makeText(context, "Only "+itemList.get(position).getmSelectedAmount()+ " available!", Toast.LENGTH_SHORT).show();
                }else {
                    itemList.get(position).setmSelectedAmount(itemList.get(position).getmSelectedAmount()+1);
                    mListener.onChangeInMenu(itemList.get(position),outlet,1);

                    notifyItemChanged(position);
                }
            }
        });

        holder.removeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This button is made visible only when the selected amount is above zero, and the
                // listener receives -1 after the item has already been updated.
                itemList.get(position).setmSelectedAmount(itemList.get(position).getmSelectedAmount()-1);

                mListener.onChangeInMenu(itemList.get(position),outlet,-1);

                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView foodType, addItem, removeItem;
        TextView title, quantity, cost;
        /**
         * Fonts are applied once per holder, using the adapter's context field, which this inner
         * class can reach.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            foodType = (ImageView) itemView.findViewById(R.id.food_type);
            title = (TextView) itemView.findViewById(R.id.name);
            quantity = (TextView) itemView.findViewById(R.id.quantity);
            cost = (TextView) itemView.findViewById(R.id.cost);
            addItem = (ImageView) itemView.findViewById(R.id.add_item);
            removeItem = (ImageView) itemView.findViewById(R.id.remove_item);

            ArrayList<TextView> allTextViews = new ArrayList<>();
            allTextViews.add(title);
            allTextViews.add(quantity);
            allTextViews.add(cost);

            AppUtils.setFont(context,allTextViews);

        }
    }

    /**
     * Rebuilds itemList as a new list but does not notify the RecyclerView; the list holds the
     * menu's own MenuItem objects, so selected amounts stay shared with the menu.
     */
    public void getListFromMenu(String filter){

        List<MenuItem> menuItem = new ArrayList<MenuItem>();

        for (MenuCategory m : menu){
            MenuSubCategory [] subCategories = m.getmMenuSubCategory();

            for (MenuSubCategory ms : subCategories){
                MenuItem items[] = ms.getmMenuItemList();

                for (MenuItem mi : items){
                    if (mi.getmName().toLowerCase().contains(filter.toLowerCase())){
                        menuItem.add(mi);
                    }
                }
            }
        }

        itemList = menuItem;
    }
}
