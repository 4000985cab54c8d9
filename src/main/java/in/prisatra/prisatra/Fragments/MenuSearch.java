/*
 * Provides a searchable list of an outlet's menu categories. The list and outlet are restored from
 * arguments in onCreate. onCreateView restyles the SearchView's inner plate and text field, sets
 * up a vertical RecyclerView with item spacing, and attaches the adapter. Each edit to the query
 * lowercases the text, has the adapter rebuild its list, and refreshes the view. The host activity
 * must implement OnFragmentInteractionListener, which the adapter receives. The home button hides
 * the keyboard and navigates back.
 */
package in.prisatra.prisatra.Fragments;

import in.prisatra.prisatra.Utils.C;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Adapters.MenuSearchAdapter;
import in.prisatra.prisatra.Entities.MenuCategory;
import in.prisatra.prisatra.Entities.Outlet;
import in.prisatra.prisatra.Other.RecyclerItemDecoration;
import in.prisatra.prisatra.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MenuSearch extends Fragment {

    /**
     * Keys shared by newInstance and onCreate for the argument bundle.
     */
    private static final String MENU_PARAM = "param1";
    private static final String OUTLET_PARAM = "param2";

    private List<MenuCategory> menu;
    private Outlet outlet;
    private MenuSearchAdapter mMenuSearchAdapter;
    private OnFragmentInteractionListener mListener;
    private SearchView mMenuSearchText;
    private EditText mSearchEditText;
    private RecyclerView mMenuRecyclerView;

    public MenuSearch() {
    }

    /**
     * Takes an ArrayList because a Serializable list is needed for the bundle; onCreate reads it
     * back as a List.
     */
    public static MenuSearch newInstance(ArrayList<MenuCategory> menu, Outlet outlet) {
        MenuSearch fragment = new MenuSearch();
        Bundle args = new Bundle();
        args.putSerializable(MENU_PARAM, menu);
        args.putSerializable(OUTLET_PARAM, outlet);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only defers to the superclass; this fragment adds no menu entries of its own.
     */
    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only home has an action, but true is returned for every item, so each one counts as consumed
     * here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is hidden through the fragment view's window token before going
                // back; HIDE_NOT_ALWAYS leaves it open if it was shown explicitly.
                InputMethodManager inputManager =
                        (InputMethodManager) getView().getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                IBinder binder = getView().getWindowToken();
                inputManager.hideSoftInputFromWindow(binder,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                getActivity().onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Implemented by the host activity and handed to MenuSearchAdapter.
     */
    public interface OnFragmentInteractionListener {
        void OnSearchItemInteraction();

        /**
         * Fully qualified because MenuItem in this file already names android.view.MenuItem.
         */
        int onChangeInMenu(in.prisatra.prisatra.Entities.MenuItem menuItem, Outlet outlet, int action);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onOptionsItemSelected would not be called for this fragment, so the home
        // action would not run here.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // Unchecked cast; newInstance stores an ArrayList under this key.
            menu = (List<MenuCategory>) getArguments().getSerializable(MENU_PARAM);
            outlet = (Outlet) getArguments().getSerializable(OUTLET_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).hideHamburger();
        View view = inflater.inflate(R.layout.fragment_menu_search, container, false);

        mMenuSearchText = (SearchView) view.findViewById(R.id.menu_search_text_view);

        // Looks up child views inside the SearchView's own layout by id, then clears the plate's
        // background to transparent.
        View searchOutletView = mMenuSearchText.findViewById(R.id.search_plate);
        searchOutletView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        mSearchEditText = (EditText) mMenuSearchText.findViewById(R.id.search_src_text);
        mSearchEditText.setTextColor(getResources().getColor(android.R.color.white));
        mSearchEditText.setHintTextColor(getResources().getColor(android.R.color.white));
        // Uses the single-argument setTextSize, which is in scaled pixels, so this is 15sp.
        mSearchEditText.setTextSize(15);

        mMenuRecyclerView = (RecyclerView) view.findViewById(R.id.menuRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerItemDecoration recyclerItemDecoration = new RecyclerItemDecoration(C.VERTICAL_ITEM_SPACE);
        mMenuRecyclerView.addItemDecoration(recyclerItemDecoration);
        mMenuRecyclerView.setLayoutManager(linearLayoutManager);

        // The adapter survives view recreation, for example on returning from the back stack, so
        // the existing one and its current list are reattached rather than rebuilt.
        if (mMenuSearchAdapter == null) {
            mMenuSearchAdapter = new MenuSearchAdapter(getActivity(), menu, outlet, mListener);
            mMenuRecyclerView.setAdapter(mMenuSearchAdapter);
        } else {
            mMenuRecyclerView.setAdapter(mMenuSearchAdapter);
        }
        // A new watcher is added to each newly inflated text field, so there is one per view.
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is lowercased with the default locale, so typing "Paneer" sends
                // "paneer"; clearing the field sends an empty string.
                String text = mSearchEditText.getText().toString().toLowerCase(Locale.getDefault());
                if (mMenuSearchAdapter != null) {
                    mMenuSearchAdapter.getListFromMenu(text);
                    // The whole list is redrawn after the adapter has rebuilt its data for the new
                    // query.
                    mMenuSearchAdapter.notifyDataSetChanged();
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast at attach if the activity does not implement the listener that the
            // adapter will need.
            mListener = (MenuSearch.OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the activity reference when the fragment is detached.
        mListener = null;
    }

}
