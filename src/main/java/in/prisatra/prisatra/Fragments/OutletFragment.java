/*
 * Loads and lists outlets around a latitude and longitude, with an optional chosen place, from a
 * JSON POST to the backend, and lets the user filter, widen the search radius or switch place.
 * onCreate reads the arguments, sets the starting radius and fires the first request. onCreateView
 * binds the views and reattaches any adapter the retained instance already holds. The response
 * handler switches between the progress, error, no-internet and data views and rebuilds mOutlets.
 * In that list, index 0 is always the offers row and later indexes are outlets. The host activity
 * must be a MainActivity and must implement OnFragmentInteractionListener, which supplies cart and
 * drawer state and receives outlet and cart clicks.
 */
package in.prisatra.prisatra.Fragments;

import in.prisatra.prisatra.Utils.C;
import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Adapters.OutletsRecyclerViewAdapter;
import in.prisatra.prisatra.Entities.Offer;
import in.prisatra.prisatra.Entities.Outlet;
import in.prisatra.prisatra.Entities.OutletPlusOffers;
import in.prisatra.prisatra.Entities.Place;
import in.prisatra.prisatra.Listeners.RecyclerItemClickListener;
import in.prisatra.prisatra.Other.RecyclerItemDecoration;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;
import in.prisatra.prisatra.Utils.CustomRequest;
import in.prisatra.prisatra.Utils.VolleyRequestQueue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutletFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String PLACE = "place";
    private double mLatitude;
    private double mLongitude;

    private LinearLayout mProgressView;
    private LinearLayout mNoInternetView;
    private LinearLayout mErrorView;
    private LinearLayout mDataView;
    private TextView mErrorMessageTextView;
    private SearchView mSearchView;
    private EditText mSearchEditText;
    private TextView mToolbarHead;
    private TextView mTitle;
    private Button mIncreaseRadius;
    private Toolbar mToobar;
    private MenuItem mCart;
    /**
     * Search radius sent as "radius" in the request body. It starts at 2000 in onCreate and each
     * tap on increase_radius adds 5000, so it goes 2000, 7000, 12000.
     */
    private double mCurrentRadius;
    private LinearLayout mActionFilter;
    private TextView mCartCountTextView;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private OnFragmentInteractionListener mListener;
    private OutletsRecyclerViewAdapter mOutletRecyclerAdapter;
    private Button mSearchPlace;

    private RequestQueue mRequestQueue;
    /**
     * Place chosen by the user. It may be null: the title then comes from the server address and
     * the request body has no "place" object.
     */
    Place place;
    /**
     * Rows backing the adapter. Index 0 is the offers row and index i >= 1 wraps the (i-1)th
     * outlet from the response. The click listener in onCreateView relies on this layout.
     */
    private List<OutletPlusOffers> mOutlets;
    private final int MODE_PRIVATE = 0;

    ArrayList<TextView> mAllTextViews=new ArrayList<>();

    private CircleButton internetRefreshData;
    private CircleButton errorRefreshData;

    public OutletFragment() {
        // Required empty public constructor

    }

    /**
     * Arguments go into a Bundle so the framework can restore them when it recreates the fragment.
     * Place is stored with putSerializable, so it must be Serializable.
     */
    public static OutletFragment newInstance(double latitude, double longitude, Place place) {
        OutletFragment fragment = new OutletFragment();
        Bundle args = new Bundle();
        args.putDouble(LATITUDE, latitude);
        args.putDouble(LONGITUDE, longitude);
        args.putSerializable(PLACE, place);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, so this onCreate and
        // its fetch do not run again. The kept adapter is reused at the end of onCreateView.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        System.out.println("On create for outlet fragment called");

        // With no arguments, the coordinates stay 0.0 and place stays null, and those values are
        // still sent by getOutlets.
        if (getArguments() != null) {
            mLatitude = getArguments().getDouble(LATITUDE, 0);
            mLongitude = getArguments().getDouble(LONGITUDE, 0);
            place = (Place) getArguments().getSerializable(PLACE);
        }

        mRequestQueue = VolleyRequestQueue.getInstance(getActivity().getApplicationContext()).getRequestQueue();

        System.out.println("Hiding the keyboard.");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Starting radius, then the first fetch. Later fetches come only from the retry buttons
        // and the radius button.
        mCurrentRadius = 2000;
        getOutlets();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        System.out.println("On createView for outlets called");
        ((MainActivity) getActivity()).showHamburger();
        View v = inflater.inflate(R.layout.fragment_outlet, container, false);
        ((MainActivity) getActivity()).isPlacesSeen = true;

        mProgressView = (LinearLayout) v.findViewById(R.id.progress_view);
        mDataView = (LinearLayout) v.findViewById(R.id.data_view);
        mNoInternetView = (LinearLayout) v.findViewById(R.id.no_internet_view);
        mErrorView = (LinearLayout) v.findViewById(R.id.error_view);
        mErrorMessageTextView = (TextView) v.findViewById(R.id.error_message);

        mSearchView = (SearchView) v.findViewById(R.id.search_view);
        // Reaches into the support SearchView's inner text field so its colour, hint colour and
        // size can be changed.
        mSearchEditText = (EditText) mSearchView.findViewById(R.id.search_src_text);
        mSearchEditText.setTextColor(getResources().getColor(android.R.color.white));
        mSearchEditText.setHintTextColor(getResources().getColor(android.R.color.white));
        mSearchEditText.setTextSize(15);
        ArrayList<EditText> mAllEditTexts = new ArrayList<>();
        mAllEditTexts.add(mSearchEditText);
        AppUtils.setFontForEditBox(getContext(),mAllEditTexts);

        mSearchPlace = (Button) v.findViewById(R.id.enter_place);
        mSearchPlace.setOnClickListener(this);

        mIncreaseRadius = (Button) v.findViewById(R.id.increase_radius);
        mIncreaseRadius.setOnClickListener(this);

        mActionFilter = (LinearLayout) v.findViewById(R.id.action_filter);
        // search_plate is the SearchView's inner background container. Making it transparent hides
        // its default underline.
        View searchOutletView = mSearchView.findViewById(R.id.search_plate);
        searchOutletView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        // Only the "fetching outlets" text gets the custom font
        TextView mFetchingOutletText= (TextView) v.findViewById(R.id.fetching_outlet_text);
        mAllTextViews.add(mFetchingOutletText);
        AppUtils.setFont(getContext(),mAllTextViews);

        internetRefreshData = (CircleButton) v.findViewById(R.id.internet_refresh);
        errorRefreshData = (CircleButton) v.findViewById(R.id.error_refresh);


        // Must run before the touch listener below is added, because it assigns mRecyclerView.
        initViews(v);

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // filter your list from your input
                String text = mSearchEditText.getText().toString().toLowerCase(Locale.getDefault());
                // The adapter exists only after the first successful response, so typing earlier
                // does nothing.
                if (mOutletRecyclerAdapter != null) mOutletRecyclerAdapter.filter(text);
            }
        });


        // Both retry buttons return to the progress state and refetch with the current radius and
        // place.
        internetRefreshData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressView.setVisibility(View.VISIBLE);
                mNoInternetView.setVisibility(View.GONE);
                mDataView.setVisibility(View.GONE);
                getOutlets();
            }
        });

        errorRefreshData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressView.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.GONE);
                mDataView.setVisibility(View.GONE);
                getOutlets();
            }
        });

        // Position 0 holds the offers row; only open outlets are clickable
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Row 0 is the offers row, so it is skipped. The position check comes first, so
                // get is never asked for row 0 here. Rows whose outlet is not open ignore taps.
                if (position >= 1 && mOutlets.get(position).getOutlet().isOpen()) {
                    System.out.println("List item clicked" + String.valueOf(position));
                    mListener.onOutletItemClickListener(mOutlets.get(position).getOutlet());
                }
            }
        }));

        // A retained instance that already has a loaded adapter shows its data at once. Otherwise
        // the progress view stays up until the response handler replaces it.
        if (mOutletRecyclerAdapter != null) {
            mRecyclerView.setAdapter(mOutletRecyclerAdapter);
            mDataView.setVisibility(View.VISIBLE);
        } else {
            mProgressView.setVisibility(View.VISIBLE);
        }

        return v;
    }

    private void initViews(View v) {
        mRecyclerView = (RecyclerView) v.findViewById(R.id.outlet_recycler_view);
        // Adds C.VERTICAL_ITEM_SPACE between rows.
        mRecyclerView.addItemDecoration(new RecyclerItemDecoration(C.VERTICAL_ITEM_SPACE));
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);


        // The toolbar belongs to the activity's layout, not this fragment's view, so it is looked
        // up through getActivity().
        mToobar = (Toolbar) getActivity().findViewById(R.id.app_bar);
        mTitle = (TextView) mToobar.findViewById(R.id.toolbar_title);

        if (place != null) {
            mTitle.setText(place.getmName());
        } else {
            mTitle.setText("");
        }
        // Logs a content view each time the views are initialised, with the place name as the id,
        // or an empty string when there is no place.
        Answers.getInstance().logContentView(
                new ContentViewEvent()
                        .putContentName("Outlet")
                        .putContentType("View Outlets")
                        .putContentId(place != null ? place.getmName() : "")
        );
        mToolbarHead = (TextView) mToobar.findViewById(R.id.toolbar_head);
        mToolbarHead.setVisibility(View.VISIBLE);
        mToolbarHead.setText("Current Place");
        // Puts an expand arrow on the right of the title. The title and the head text both open
        // the place search through onClick.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.expand_white, 0);
        mTitle.setCompoundDrawablePadding(10);
        mTitle.setOnClickListener(this);
        mToolbarHead.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrows with a message that names the activity, so a host without the interface
            // fails at attach time.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach. The cart click handler checks for null before calling it.
        mListener = null;
    }

    @Override
    public void onClick(View v) {

        int itemId = v.getId();
        // Three ids (the place button, the toolbar head and the toolbar title) open the place
        // search. The radius button widens the search and sends a new request.
        switch (itemId) {

            case R.id.enter_place:
            case R.id.toolbar_head:
            case R.id.toolbar_title:
                switchToPlacesSearch();
                break;
            case R.id.increase_radius:
                // The views are not reset here. The current screen stays until the response or
                // error handler updates it.
                mCurrentRadius += 5000;
                getOutlets();
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_outlets, menu);
        // The cart item uses a custom action view that holds the count badge, and that view
        // handles clicks itself.
        View cart = menu.findItem(R.id.action_goto_cart).getActionView();
        mCart = menu.findItem(R.id.action_goto_cart);
        mCartCountTextView = (TextView) cart.findViewById(R.id.notification_count_number);
        // The initial badge comes from the host. setCartCount hides the item when the count is 0
        // or less.
        setCartCount(mListener.getCartCountForOutletFragment());

        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onCartClickedFromOutlets();
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Only action_location_select is handled here. Every other item goes to the superclass,
        // and its result is returned.
        if (item.getItemId() == R.id.action_location_select) {
            switchToPlacesSearch();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // When the host reports true, the badge and visibility are refreshed from the current cart
        // count. Otherwise the cart item is hidden whatever the count.
        if (mListener.getDrawerStateForOutletsFragment()) {
            setCartCount(mListener.getCartCountForOutletFragment());
        } else {
            mCart.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    /**
     * Builds the body {"query":{"coordinates":[lng,lat],"radius":r},"place":{"id","name"}}, with
     * "place" only when a place is set. Coordinates are longitude first, latitude second, the
     * GeoJSON order.
     */
    private void getOutlets() {


        JSONObject queryParams = new JSONObject();
        JSONObject locationAndRadius = new JSONObject();
        JSONObject placeJson = new JSONObject();
        JSONArray coordinates = new JSONArray();
        try {
            coordinates.put(0, mLongitude);
            coordinates.put(1, mLatitude);
            locationAndRadius.put("coordinates", coordinates);
            locationAndRadius.put("radius", mCurrentRadius);

            queryParams.put("query", locationAndRadius);
            if (place != null) {
                placeJson.put("id", place.getmId().getmId());
                placeJson.put("name", place.getmName());
                queryParams.put("place", placeJson);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Error in fetching Outlets\nLocation unavailable", Toast.LENGTH_SHORT).show();
        }

        System.out.println("Query params: " + queryParams);

        String url = C.BASE_URL + "/outlet/get";
        // Volley delivers both callbacks on the main thread, so they can change the views
        // directly.
        CustomRequest request = new CustomRequest(Request.Method.POST, url, queryParams, getContext(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Gson gson = new Gson();
                try {
                    Type type = new TypeToken<List<Outlet>>() {
                    }.getType();
                    Type typeoffer = new TypeToken<List<Offer>>() {
                    }.getType();
                    // A false "status" shows the error view with the place name, or "this place"
                    // when there is none, and leaves the list unchanged.
                    if (!response.getBoolean("status")) {
                        mProgressView.setVisibility(View.GONE);
                        mErrorView.setVisibility(View.VISIBLE);
                        mErrorMessageTextView.setText("We are working hard to start with: "+(place != null ? place.getmName() : "this place"));

                    } else {
                        JSONArray allOutlets = response.getJSONArray("outlets");
                        String address = response.getString("address");
                        try {
                            // Keeps the first two comma-separated parts of the address. For "A, B,
                            // C" it gives "A" + " B" = "A B", and without a place the title
                            // becomes "A". An address with no comma throws
                            // ArrayIndexOutOfBoundsException, which is caught: the title becomes
                            // "ShopApp" and address keeps its full value.
                            String[] completeAddress = address.split(",");
                            address = completeAddress[0] + completeAddress[1];
                            if (place != null) {
                                mTitle.setText(place.getmName());
                            } else {
                                mTitle.setText(completeAddress[0]);
                            }
                        } catch (Exception e) {
                            mTitle.setText("ShopApp");
                        }


                        // With no outlets, the error view shows the address message, hides retry
                        // and search, and shows the action filter. Execution still goes on below,
                        // so the data view is also shown, with only the offers row.
                        if (allOutlets.length() == 0) {
                            mProgressView.setVisibility(View.GONE);
                            mErrorView.setVisibility(View.VISIBLE);
                            errorRefreshData.setVisibility(View.GONE);
                            mSearchView.setVisibility(View.GONE);
                            mActionFilter.setVisibility(View.VISIBLE);
                            mErrorMessageTextView.setText("We got you at " + address + ", We don't serve here yet, try any of these ?");
                        } else {
                            mProgressView.setVisibility(View.GONE);
                            mErrorView.setVisibility(View.GONE);
                            errorRefreshData.setVisibility(View.GONE);
                            mActionFilter.setVisibility(View.GONE);
                            mSearchView.setVisibility(View.VISIBLE);
                        }

                        ArrayList<Outlet> outlets = gson.fromJson(response.getJSONArray("outlets").toString(), type);
                        ArrayList<Offer> offers = gson.fromJson(response.getJSONArray("offers").toString(), typeoffer);

                        mOutlets = new ArrayList<>();
                        // An empty offers list becomes null, a non-empty list is kept, and a null
                        // result from Gson passes through as null.
                        if (offers != null && offers.size() == 0) {
                            offers = null;
                        }
                        // The offers row is always added at index 0, even when offers is null, so
                        // outlet rows always start at index 1.
                        mOutlets.add(new OutletPlusOffers(getActivity(),offers));
                        for (Outlet outlet : outlets) {
                            mOutlets.add(new OutletPlusOffers(getActivity(),outlet));
                        }

                        mProgressView.setVisibility(View.GONE);
                        mDataView.setVisibility(View.VISIBLE);
                        // Each successful response builds a new adapter, which replaces the one
                        // before it and is the one reattached after a view rebuild.
                        mOutletRecyclerAdapter = new OutletsRecyclerViewAdapter(getContext(), mOutlets);
                        mRecyclerView.setAdapter(mOutletRecyclerAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.VISIBLE);

                    mErrorMessageTextView.setText("Json response error.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError shows the no-internet view. AuthFailureError shows an
                // authentication message. Every other error, whatever its cause, shows the timeout
                // message.
                if (error instanceof NoConnectionError) {
                    mProgressView.setVisibility(View.GONE);
                    mNoInternetView.setVisibility(View.VISIBLE);
                    mErrorView.setVisibility(View.GONE);
                } else if (error instanceof AuthFailureError) {
                    mProgressView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.VISIBLE);
                    mErrorMessageTextView.setText("Authentication error, Please reload");
                } else {
                    mProgressView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.VISIBLE);
                    mErrorMessageTextView.setText("Connection Timed Out, Please reload");
                }
            }
        });
        // Only queues the request. The views change later, when one of the callbacks above runs.
        mRequestQueue.add(request);
    }

    /**
     * Needs onCreateOptionsMenu to have run first, since it uses mCart and mCartCountTextView. A
     * count of 3 shows "  3  ", and 0 or a negative count clears the text and hides the item.
     */
    public void setCartCount(int count) {
        if (count <= 0) {
            mCartCountTextView.setText("");
            mCart.setVisible(false);
        } else {
            mCartCountTextView.setText("  " + count + "  ");
            mCart.setVisible(true);
        }
    }

    public void switchToPlacesSearch() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Passes the current coordinates to PlacesFragment as a Location. The provider string is
        // only a label and does not locate anything.
        Location location = new Location("GoogleGeoDataApi");
        location.setLatitude(mLatitude);
        location.setLongitude(mLongitude);
        PlacesFragment mFragmentPlaces = PlacesFragment.newInstance(location);
        // Replaces the content of main_fragment_holder and adds the change to the back stack as
        // "Places", so Back returns to this fragment.
        fragmentTransaction.replace(R.id.main_fragment_holder, mFragmentPlaces, "Places");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack("Places");
        fragmentTransaction.commit();
    }


    /**
     * Contract the host activity must meet, checked in onAttach. It reports outlet and cart clicks
     * and supplies the cart count and drawer state used by the menu.
     */
    public interface OnFragmentInteractionListener {
        void onOutletItemClickListener(Outlet outlet);

        int getCartCountForOutletFragment();

        boolean getDrawerStateForOutletsFragment();

        void onCartClickedFromOutlets();
    }

}
