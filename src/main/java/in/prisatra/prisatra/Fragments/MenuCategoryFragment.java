/*
 * Shows one outlet's menu subcategories in an expandable list, with the subcategory array and
 * outlet carried through the fragment's argument bundle. The host activity is cast to
 * OnFragmentInteractionListener in onAttach, and the parent fragment to ToggleCartListener in
 * onCreate. Both listeners are then handed to the adapter built in onCreateView. Because onAttach
 * and onCreate run before onCreateView, both listeners are set by the time the adapter is created.
 */
package in.prisatra.prisatra.Fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Adapters.ExpandableMenuListAdapter;
import in.prisatra.prisatra.Entities.MenuItem;
import in.prisatra.prisatra.Entities.MenuSubCategory;
import in.prisatra.prisatra.Entities.Outlet;
import in.prisatra.prisatra.R;

public class MenuCategoryFragment extends Fragment {
    /**
     * Keys under which newInstance stores the arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "data";
    private static final String ARG_PARAM2 = "outlet";
    private static final String ARG_PARAM3 = "menu";

    private MenuSubCategory[] menuSubCategory;
    private Outlet outlet;

    private OnFragmentInteractionListener mListener;
    private ToggleCartListener fragmentCartToggleListener;

    private ExpandableListView menuList;
    private ExpandableMenuListAdapter expandableMenuListAdapter;

    public MenuCategoryFragment() {
    }

    /**
     * Both values go in as Serializable so the fragment can be rebuilt from its bundle alone,
     * without constructor arguments.
     */
    public static MenuCategoryFragment newInstance(MenuSubCategory[] menu, Outlet outlet) {
        MenuCategoryFragment fragment = new MenuCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, menu);
        args.putSerializable(ARG_PARAM2, outlet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not retained across configuration changes, so these fields are refilled
        // from the arguments each time onCreate runs.
        setRetainInstance(false);
        if (getArguments() != null) {
            menuSubCategory = (MenuSubCategory[]) getArguments().getSerializable(ARG_PARAM1);
            outlet = (Outlet) getArguments().getSerializable(ARG_PARAM2);
            // The parent fragment's listener must be resolved here, before onCreateView passes
            // fragmentCartToggleListener to the adapter.
            onAttachFragment(getParentFragment());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).hideHamburger();
        View view = inflater.inflate(R.layout.fragment_menu_category, container, false);
        menuList = (ExpandableListView) view.findViewById(R.id.list);
        expandableMenuListAdapter = new ExpandableMenuListAdapter(menuList, getActivity(), menuSubCategory, outlet, mListener, fragmentCartToggleListener);
        menuList.setAdapter(expandableMenuListAdapter);
        // With exactly one subcategory, group 0 opens so its items show without a tap; with two or
        // more, every group starts collapsed.
        if (menuSubCategory.length == 1)
            menuList.expandGroup(0);
        return view;
    }

    /**
     * Called from onCreate with the parent fragment; a parent that is not a ToggleCartListener
     * fails fast with a ClassCastException naming that fragment.
     */
    public void onAttachFragment(Fragment fragment) {
        try {
            fragmentCartToggleListener = (ToggleCartListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString()
                    + " must implement checkingClickListener");
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onMenuCategoryFragmentInteraction(uri);
        }
    }

    /**
     * Forwards an item change to the host activity and discards the int that onChangeInMenu
     * returns.
     */
    public void OrderChanges(MenuItem menuItem, Outlet outlet, int action) {
        mListener.onChangeInMenu(menuItem, outlet, action);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference on detach; onButtonPressed then does nothing until the next
        // attach.
        mListener = null;
    }

    /**
     * Implemented by the host activity and passed to the adapter as mListener.
     */
    public interface OnFragmentInteractionListener {
        void onMenuCategoryFragmentInteraction(Uri uri);

        int onChangeInMenu(MenuItem menuItem, Outlet outlet, int action);
    }

    /**
     * Implemented by the parent fragment.
     */
    public interface ToggleCartListener {
        void toggleCount();
    }
}
