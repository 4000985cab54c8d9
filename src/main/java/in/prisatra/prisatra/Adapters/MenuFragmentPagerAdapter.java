/*
 * Pages an outlet's menu by tab: each page is a MenuCategoryFragment built from one array of
 * subcategories plus the outlet, and is titled by the entry at the same index in the titles list.
 */
package in.prisatra.prisatra.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import in.prisatra.prisatra.Entities.MenuSubCategory;
import in.prisatra.prisatra.Entities.Outlet;
import in.prisatra.prisatra.Fragments.MenuCategoryFragment;

import java.util.ArrayList;
import java.util.List;

public class MenuFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<String> tabTitles = new ArrayList<>();
    private List<MenuSubCategory[]> tabFragmentContent = new ArrayList<>();
    private Context context;
    private Outlet outlet;
    public MenuFragmentPagerAdapter(FragmentManager fm, Context ct, ArrayList<String> titles, ArrayList<MenuSubCategory []> fragmentContent, Outlet outlet) {
        super(fm);
        context=ct;
        tabTitles=titles;
        tabFragmentContent = fragmentContent;
        this.outlet = outlet;
    }

    // Returns total number of pages.
    @Override
    public int getCount() {
        // The page count follows the content list, so the titles list needs at least as many
        // entries for getPageTitle to stay in range.
        return tabFragmentContent.size();
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        Log.d("FragmentPagerAdapter",""+position);
        // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
        // position yet, and each call builds a new instance.
        return MenuCategoryFragment.newInstance(tabFragmentContent.get(position), outlet);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }

}
