/*
 * Builds the checkout screen's tabs, one page for each title in the supplied list. Each page is a
 * checkout fragment chosen by matching its title text, and every page is given the same order
 * list. The page count and the titles come straight from the title list, so the order and content
 * of that list decide the tabs.
 */
package in.prisatra.prisatra.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import in.prisatra.prisatra.Entities.Order;
import in.prisatra.prisatra.Fragments.EventCheckout;
import in.prisatra.prisatra.Fragments.PickupCheckout;
import in.prisatra.prisatra.Fragments.ServeonseatCheckout;

import java.util.ArrayList;
import java.util.List;

public class CheckoutScreenFragmentPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<String> tabTitles = new ArrayList<>();
    private ArrayList<Order> mOrders;

    public CheckoutScreenFragmentPagerAdapter(FragmentManager fm, Context context, ArrayList<String> tabTitles, ArrayList<Order> order) {
        super(fm);
        this.context = context;
        this.tabTitles = tabTitles;
        this.mOrders = order;
    }

    @Override
    public int getCount() {

        return tabTitles.size();

    }

    @Override
    public Fragment getItem(int position) {



        // The title is matched exactly and with case: "Serve On Seat" gives ServeonseatCheckout
        // and "Book Event" gives EventCheckout, while "Pickup At The Counter" or any other title
        // falls back to PickupCheckout.
        return  tabTitles.get(position).equals("Pickup At The Counter")?PickupCheckout.newInstance(mOrders):tabTitles.get(position).equals("Serve On Seat")?ServeonseatCheckout.newInstance(mOrders):tabTitles.get(position).equals("Book Event")?EventCheckout.newInstance(mOrders):PickupCheckout.newInstance(mOrders);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }


}
