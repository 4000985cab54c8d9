/*
 * Pages the My Orders screen: the page count is the number of tab titles and each position shows
 * its own title. getItem returns the current-orders fragment for position 0 and the history
 * fragment for any other position, both created with two empty strings.
 */
package in.prisatra.prisatra.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import in.prisatra.prisatra.Fragments.CurrentOrdersFragment;
import in.prisatra.prisatra.Fragments.HistoryOrdersFragment;

import java.util.ArrayList;

/**
 * The two My Orders pages, chosen by position: 0 is the current orders, 1 the order history.
 */
public class MyOrdersFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> tabTitles;

    public MyOrdersFragmentPagerAdapter(FragmentManager fm, Context context, ArrayList<String> tabTitles) {
        super(fm);
        this.tabTitles = tabTitles;
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Every position other than 0 gives history, so a third title would show a second history
        // page.
        return position == 0 ? CurrentOrdersFragment.newInstance("", "") : HistoryOrdersFragment.newInstance("", "");
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }
}
