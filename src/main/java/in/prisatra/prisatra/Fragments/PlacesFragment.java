/*
 * Shows a list of places around a coordinate and lets the user move that coordinate, either by
 * searching with Google Places autocomplete or by taking one fused location fix. The coordinate
 * starts from the fragment arguments and lives in mLatitude and mLongitude. A search result or a
 * fix goes through startPlacesatLocationActivity, which calls getPlaces to POST the point and
 * mCurrentRadius to the backend and rebuild the list from the reply. The GoogleApiClient is built
 * in onCreate, connected in onResume and disconnected in onPause; a location request made while it
 * is not connected is parked in getlocation and sent from onConnected. isSearchVisible switches
 * the screen between the search panel and the listing and sets the toolbar menu icon, and tapping
 * a partner place replaces this fragment with an OutletFragment.
 */
package in.prisatra.prisatra.Fragments;

import in.prisatra.prisatra.Utils.C;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Adapters.PlacesAutoCompleteAdapter;
import in.prisatra.prisatra.Adapters.PlacesRecyclerViewAdapter;
import in.prisatra.prisatra.Entities.Place;
import in.prisatra.prisatra.Listeners.GoogleLocationsRecyclerItemClickListener;
import in.prisatra.prisatra.Listeners.RecyclerItemClickListener;
import in.prisatra.prisatra.Other.RecyclerItemDecoration;
import in.prisatra.prisatra.Utils.AppUtils;
import in.prisatra.prisatra.Utils.CustomRequest;
import in.prisatra.prisatra.Utils.VolleyRequestQueue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own GoogleApiClient connection and failure callback, its own click listener
 * for the clear icon, the two listing buttons and the toolbar title, and its own LocationListener,
 * so all of these callbacks read and write the same fields directly.
 */
public class PlacesFragment extends Fragment
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener,
        LocationListener {
    /**
     * Bundle keys for the starting coordinate; newInstance writes them and onCreate reads them
     * back with 0 as the fallback.
     */
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    /**
     * Bounding box handed to each PlacesAutoCompleteAdapter built here, both during view setup and
     * again in refreshViews, so every search adapter gets the same bounds.
     */
    private static final LatLngBounds BOUNDS_INDIA = new LatLngBounds(
            new LatLng(14.681793, 71.275220), new LatLng(22.220995,
            81.046469));

    private static PlacesFragment mCurrentFragmentInstance = null;
    protected GoogleApiClient mGoogleApiClient;
    private RecyclerView mRecyclerView;
    ImageView delete;
    /**
     * Request code for the location settings screen; onActivityResult acts only when the result
     * carries this code.
     */
    private final int ENABLE_LOCATION_RESULT = 1;
    private LocationRequest mLocationRequest;
    private RecyclerView mRecyclerViewPlaceList;
    private TextView currentLocation;
    private LinearLayoutManager mLinearLayoutManager;
    private PlacesAutoCompleteAdapter mAutoCompleteAdapter;
    /**
     * Set when a current-location request is wanted but the client is not connected yet;
     * onConnected clears it and sends the request, so one tap turns into exactly one request once
     * the connection is up.
     */
    private boolean getlocation = false;
    private EditText mAutocompleteView;
    private LinearLayout mSearchView;
    private Location mLocation;
    /**
     * Centre of the place query sent by getPlaces; filled from the arguments in onCreate and
     * replaced by each searched place or location fix in startPlacesatLocationActivity.
     */
    private double mLatitude, mLongitude;
    /**
     * Panels switched by getPlaces, its callbacks and the retry buttons; mActionFilter holds the
     * search and increase-radius actions and is shown only when the reply has no places.
     */
    private LinearLayout mDataView, mProgressView, mNoInternetView,
            mErrorView, mActionFilter;
    private CircleButton internetRefreshData, errorRefreshData;
    /**
     * Backs the listing adapter and is replaced on every reply; item clicks index into it by
     * adapter position, so it must stay the same list the current adapter was built from.
     */
    private ArrayList<Place> mPlaces;
    private TextView mErrorMessageTextView;
    private Button mSearchPlace, mIncreaseRadius;
    /**
     * Radius sent with each query; it starts at the default in initViewsPlaces and each
     * increase-radius tap adds 5000, so two taps send the default plus 10000.
     */
    private double mCurrentRadius;
    private RecyclerView.LayoutManager mLayoutManager;
    private PlacesRecyclerViewAdapter mPlacesRecyclerAdapter;
    private RequestQueue mRequestQueue;
    private Toolbar mToobar;
    private TextView mTitle, mHead;
    android.view.Menu menu;
    ArrayList<TextView> mAllTextViews = new ArrayList<>();
    ArrayList<Button> mAllButtons = new ArrayList<>();
    /**
     * True while the search panel is shown; onPrepareOptionsMenu picks the menu icon from it and
     * onOptionsItemSelected uses it to decide which way to toggle.
     */
    private boolean isSearchVisible = false;

    /**
     * The framework recreates fragments through this public no-argument constructor, which is why
     * the coordinate travels in the arguments Bundle rather than in constructor parameters.
     */
    public PlacesFragment() {
    }

    /**
     * Only the latitude and longitude go into the arguments, so the fragment can be rebuilt from
     * its Bundle. This instance is also kept in a static field; the location requests below use the
     * fragment they are made from as their listener.
     */
    public static PlacesFragment newInstance(Location location) {
        PlacesFragment fragment = new PlacesFragment();
        Bundle args = new Bundle();
        args.putDouble(LATITUDE, location.getLatitude());
        args.putDouble(LONGITUDE, location.getLongitude());
        fragment.setArguments(args);
        mCurrentFragmentInstance = fragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client must exist before onCreateView, because initViewsAutoComplete passes
        // mGoogleApiClient into the autocomplete adapter and the text watcher and button handlers
        // call isConnected on it.
        buildGoogleApiClient();
        super.onCreate(savedInstanceState);
        // Without arguments both coordinates keep their default 0.0, and the first query in
        // onCreateView is sent for that point.
        if (getArguments() != null) {
            mLatitude = getArguments().getDouble(LATITUDE, 0);
            mLongitude = getArguments().getDouble(LONGITUDE, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        System.out.println("On createView for places called");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_places, container, false);
        setHasOptionsMenu(true);
        setHasOptionsMenu(true);
        // initViewsAutoComplete must run first: initViewsPlaces adds currentLocation, found there,
        // to its font list, and getPlaces needs views from both methods before it can switch the
        // panels.
        initViewsAutoComplete(v);
        initViewsPlaces(v);
        // Casts the host to MainActivity here and in the item click handlers, so this fragment can
        // only live inside that activity.
        if(((MainActivity)getActivity()).isPlacesSeen) ((MainActivity)getActivity()).hideHamburger();
        // Starts loading at once for the coordinate from the arguments; the progress panel stays
        // up until the reply or error arrives.
        getPlaces();
        return v;
    }

    /**
     * Wires the search side of the screen: the text box feeds the autocomplete adapter, tapping a
     * suggestion resolves it to coordinates, the current-location button asks for a device fix,
     * and the toolbar title becomes a tap target that opens search.
     */
    private void initViewsAutoComplete(View v) {
        mAutocompleteView = (EditText) v.findViewById(R.id.autocomplete_places);
        delete = (ImageView) v.findViewById(R.id.cross);
        currentLocation = (TextView) v.findViewById(R.id.my_location);
        mAutoCompleteAdapter = new PlacesAutoCompleteAdapter(getActivity(),
                R.layout.google_places_item_layout, mGoogleApiClient, BOUNDS_INDIA,
                null);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mAutoCompleteAdapter);
        mSearchView = (LinearLayout) v.findViewById(R.id.search_view);
        ArrayList<EditText> mAllEditTexts = new ArrayList<>();
        mAllEditTexts.add(mAutocompleteView);
        AppUtils.setFontForEditBox(getContext(), mAllEditTexts);
        // The toolbar belongs to the activity, not to this view, so it is looked up through
        // getActivity(); getPlaces later overwrites this title with a shortened address from the
        // reply.
        mToobar = (Toolbar) getActivity().findViewById(R.id.app_bar);
        mTitle = (TextView) mToobar.findViewById(R.id.toolbar_title);
        mHead = (TextView) mToobar.findViewById(R.id.toolbar_head);
        mHead.setText("Location");
        mHead.setVisibility(View.VISIBLE);
        mTitle.setText("Current Location");
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mTitle.setOnClickListener(this);
        currentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either the GPS or the network provider being on is enough to ask for a fix; only
                // when both are off does the user get the settings prompt.
                LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = false;
                boolean network_enabled = false;
                // An exception from isProviderEnabled leaves the flag false, so a provider that
                // cannot be queried counts as off.
                try {
                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception ex) {
                }
                try {
                    network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ex) {
                }
                // The dialog is not cancelable, so the user must pick a button; the positive one
                // opens system location settings with ENABLE_LOCATION_RESULT and the outcome comes
                // back through onActivityResult.
                if (!gps_enabled && !network_enabled) {
                    // notify user
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage("Prisatra Needs Your LocationEntity!");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("Enable LocationEntity Services", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(myIntent, ENABLE_LOCATION_RESULT);
                        }
                    });
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            Toast.makeText(getActivity(), "Cannot get your current location", Toast.LENGTH_SHORT).show();
                        }
                    });
                    dialog.show();
                } else {
                    Toast.makeText(getActivity(), "Fetching your current location", Toast.LENGTH_SHORT).show();
                    // High accuracy is asked for; since onLocationChanged removes the updates,
                    // only the first fix from this request is used.
                    mLocationRequest =
                            LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    // The listener is this fragment, so each fix goes to its
                    // startPlacesatLocationActivity. A client still connecting sends the request
                    // from onConnected.
                    if (mGoogleApiClient.isConnected()) {
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
                                PlacesFragment.this);
                    } else {
                        getlocation = true;
                    }
                }
            }
        });
        delete.setOnClickListener(this);
        mAutocompleteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering starts at two characters, so typing "a" leaves the suggestions as they
                // were and "ab" filters; when the client is not connected, every change shows the
                // toast instead, whatever the length.
                if (s.toString().length() > 1) {
                    if (mGoogleApiClient.isConnected()) {
                        mAutoCompleteAdapter.getFilter().filter(s.toString());
                    } else {
                        Toast.makeText(getActivity(), "API NOT CONNECTED",
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (!mGoogleApiClient.isConnected()) {
                    Toast.makeText(getActivity(), "API NOT CONNECTED",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tapping a suggestion looks its place id up through GeoDataApi; the callback runs later,
        // and only a buffer holding exactly one place is turned into a location, while zero or
        // several places just show a toast.
        mRecyclerView.addOnItemTouchListener(new GoogleLocationsRecyclerItemClickListener(getActivity(),
                new GoogleLocationsRecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        // getItem can return null, and then the tap is ignored without any lookup.
                        final PlacesAutoCompleteAdapter.PlaceAutocomplete item = mAutoCompleteAdapter.getItem
                                (position);
                        if (item != null) {
                            @SuppressWarnings("ConstantConditions")
                            final String placeId = String.valueOf(item.placeId);
                            Log.i("TAG", "Autocomplete item selected: " +
                                    item.description);
                            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                                    .getPlaceById(mGoogleApiClient,
                                            placeId);
                            placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                                @Override
                                public void onResult(PlaceBuffer places) {
                                    if (places.getCount() == 1) {
                                        LatLng latlng = places.get(0).getLatLng();
                                        // The provider string is only a label; this Location
                                        // exists to carry the latitude and longitude into
                                        // startPlacesatLocationActivity.
                                        Location targetLocation = new Location("GoogleGeoDataApi");
                                        targetLocation.setLatitude(latlng.latitude);
                                        targetLocation.setLongitude(latlng.longitude);
                                        // getView() is called twice here, so this path expects the
                                        // fragment to still have its view when the lookup result
                                        // arrives; the keyboard is hidden before the reload hides
                                        // the search panel.
                                        InputMethodManager inputManager =
                                                (InputMethodManager) getView().getContext().getSystemService(
                                                        Context.INPUT_METHOD_SERVICE);
                                        IBinder binder = getView().getWindowToken();
                                        inputManager.hideSoftInputFromWindow(binder,
                                                InputMethodManager.HIDE_NOT_ALWAYS);
                                        startPlacesatLocationActivity(targetLocation);
                                    } else {
                                        Toast.makeText(getActivity(),
                                                "Something Went Wrong",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            Log.i("TAG", "Clicked: " + item.description);
                            Log.i("TAG", "Called getPlaceById to get Place details "
                                    + "for " + item.placeId);
                        }
                    }
                })
        );
    }

    /**
     * Wires the listing side: the places list and its click handling, the progress, data,
     * no-internet and error panels with their retry buttons, and the two buttons shown when no
     * place serves the location.
     */
    private void initViewsPlaces(View v) {
        mRecyclerViewPlaceList = (RecyclerView) v.findViewById(R.id
                .places_recycler_view);
        mRecyclerViewPlaceList.addItemDecoration(new RecyclerItemDecoration(C.VERTICAL_ITEM_SPACE));
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerViewPlaceList.setLayoutManager(mLayoutManager);
        mProgressView = (LinearLayout) v.findViewById(R.id.progress_view);
        mDataView = (LinearLayout) v.findViewById(R.id.data_view);
        mNoInternetView = (LinearLayout) v.findViewById(R.id.no_internet_view);
        mErrorView = (LinearLayout) v.findViewById(R.id.error_view);
        mErrorMessageTextView = (TextView) v.findViewById(R.id.error_message);
        internetRefreshData = (CircleButton) v.findViewById(R.id.internet_refresh);
        errorRefreshData = (CircleButton) v.findViewById(R.id.error_refresh);
        TextView mFetchingPlacesText = (TextView) v.findViewById(R.id.fetching_places_text);
        mSearchPlace = (Button) v.findViewById(R.id.enter_place);
        mSearchPlace.setOnClickListener(this);
        mIncreaseRadius = (Button) v.findViewById(R.id.increase_radius);
        mIncreaseRadius.setOnClickListener(this);
        mAllButtons.add(mSearchPlace);
        mAllButtons.add(mIncreaseRadius);
        AppUtils.setFontForButton(getContext(), mAllButtons);
        mActionFilter = (LinearLayout) v.findViewById(R.id.action_filter);
        // The queue comes from the VolleyRequestQueue instance, and getPlaces adds every request
        // to it.
        mRequestQueue = VolleyRequestQueue.getInstance(getActivity()).getRequestQueue();
        mAllTextViews.add(mFetchingPlacesText);
        mAllTextViews.add(currentLocation);
        mAllTextViews.add(mErrorMessageTextView);
        AppUtils.setFont(getContext(), mAllTextViews);
        // Only partner places react to a tap. When the activity already holds a selected place id,
        // the tapped place has a different id and the cart is not empty, the user must confirm
        // clearing the cart first; for example with place A selected and two items in the cart,
        // tapping B asks, while tapping A goes straight in.
        mRecyclerViewPlaceList.addOnItemTouchListener(new RecyclerItemClickListener(
                getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                if(mPlaces.get(position).isPartner()) {
                    // An empty string in mCurrentSelectedId means no place is selected yet, and
                    // then the tap always goes straight to the outlets.
                    String placeId = ((MainActivity) getActivity()).mCurrentSelectedId;
                    if (!placeId.equals("") &&
                            !mPlaces.get(position).getmId().getmId().equalsIgnoreCase(placeId) &&
                            ((MainActivity) getActivity()).getCartSize() > 0) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder
                                (getActivity());
                        builder.setCancelable(true)
                                .setMessage("Hitting discard will clear your cart\nAre you sure?")
                                .setPositiveButton("Discard", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ((MainActivity) getActivity()).ClearOrders();
                                        ((MainActivity) getActivity()).mCurrentSelectedId = mPlaces.get(position)
                                                .getmId().getmId();
                                        Location location = new Location("Location from Places");
                                        // The coordinates list holds longitude at index 0 and
                                        // latitude at index 1, the same order getPlaces uses when
                                        // it sends the query point.
                                        location.setLatitude(mPlaces.get(position).getmLocationEntity().getmCoordinates
                                                ().get(1));
                                        location.setLongitude(mPlaces.get(position).getmLocationEntity().getmCoordinates
                                                ().get(0));
                                        ((MainActivity) getActivity()).showHamburger();
                                        // The activity clears its fragment back stack before this
                                        // transaction is committed, so the Outlets fragment
                                        // replaces the holder with nothing left to go back to; the
                                        // cart and the selected id are already updated at this
                                        // point.
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        ((MainActivity) getActivity()).clearFragmentBackStack();
                                        OutletFragment mFragmentOutlets = OutletFragment.newInstance(location
                                                .getLatitude(), location.getLongitude(), mPlaces.get(position));
                                        fragmentTransaction.replace(R.id.main_fragment_holder, mFragmentOutlets, "Outlets");
                                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                        fragmentTransaction.commit();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        // Direct path with no cart conflict: record the tapped place as selected
                        // and open its outlets the same way as after a confirmed discard.
                        System.out.println("Recycler View Item Clicked" + String.valueOf(position));
                        Location location = new Location("Location from Places");
                        location.setLatitude(mPlaces.get(position).getmLocationEntity().getmCoordinates()
                                .get(1));
                        location.setLongitude(mPlaces.get(position).getmLocationEntity().getmCoordinates()
                                .get(0));
                        ((MainActivity) getActivity()).clearFragmentBackStack();
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        ((MainActivity) getActivity()).mCurrentSelectedId = mPlaces.get(position).getmId().getmId();
                        OutletFragment mFragmentOutlets = OutletFragment.newInstance(location.getLatitude(),
                                location.getLongitude(), mPlaces.get(position));
                        fragmentTransaction.replace(R.id.main_fragment_holder, mFragmentOutlets, "Outlets");
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.commit();
                    }
                }
            }
        }));
        // Both retry buttons show the progress panel, hide their own panel and the data view, and
        // rerun getPlaces with the same coordinate and radius.
        internetRefreshData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressView.setVisibility(View.VISIBLE);
                mNoInternetView.setVisibility(View.GONE);
                mDataView.setVisibility(View.GONE);
                getPlaces();
            }
        });
        errorRefreshData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressView.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.GONE);
                mDataView.setVisibility(View.GONE);
                getPlaces();
            }
        });
        // Set during view setup, so a recreated view starts again from the default radius, while
        // moving to a new location keeps any radius already enlarged.
        mCurrentRadius = C.DEFAULT_RADIUS_PLACES;
    }

    /**
     * Builds a GoogleApiClient with the location and places geo data APIs.
     * It is connected in onResume() and disconnected in onPause().
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.v("Google API Callback", "Connection Done");
        // Sends the request parked by the current-location button or by onActivityResult, and
        // clears the flag first so a later reconnect does not ask again.
        if (getlocation) {
            getlocation = false;
            Toast.makeText(getActivity(), "Fetching your current location",
                    Toast.LENGTH_SHORT).show();
            mLocationRequest =
                    LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
                    this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.v("Google API Callback", "Connection Suspended");
        Log.v("Code", String.valueOf(i));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs and tells the user; nothing retries here, but the next onResume tries to
        // connect again because the client is then neither connected nor connecting.
        Log.v("Google API Callback", "Connection Failed");
        Log.v("Error Code", String.valueOf(connectionResult.getErrorCode()));
        Toast.makeText(getActivity(), "API NOT CONNECTED", Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onClick(View v) {
        // The clear icon is matched by identity rather than id and then falls through the switch
        // to default; enter_place and the toolbar title both open search, and increase_radius
        // widens the radius by 5000 and reloads the same point.
        if (v == delete)
            mAutocompleteView.setText("");
        switch (v.getId()) {
            case R.id.enter_place:
                refreshViews();
                break;
            case R.id.increase_radius:
                mCurrentRadius += 5000;
                getPlaces();
                break;
            case R.id.toolbar_title:
                refreshViews();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connecting only when neither connected nor connecting avoids a second connect when the
        // fragment resumes while a connection is still in progress.
        if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            Log.v("Google API", "Connecting");
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A getlocation flag set before the pause survives it and is acted on in onConnected after
        // onResume connects again.
        if (mGoogleApiClient.isConnected()) {
            Log.v("Google API", "Dis-Connecting");
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Providers are checked again, because the user may have come back without turning any on.
        if (requestCode == ENABLE_LOCATION_RESULT) {
            LocationManager lm = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }
            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }
            if (!gps_enabled && !network_enabled) {
                // notify user
                Toast.makeText(getActivity(), "LocationEntity not Enabled\nCannot get the current location of the user", Toast.LENGTH_SHORT).show();
            } else {
                if (mGoogleApiClient.isConnected()) {
                    Toast.makeText(getActivity(), "Fetching your current location",
                            Toast.LENGTH_SHORT).show();
                    mLocationRequest =
                            LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
                            this);
                } else {
                    getlocation = true;
                }
            }
        }
    }

    /**
     * The first fix after a request reloads the listing for the new position; the updates stop
     * there.
     */
    @Override
    public void onLocationChanged(Location location) {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        startPlacesatLocationActivity(location);
    }

    @Override
    public void onCreateOptionsMenu(final android.view.Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        Log.d("OptionsMenu", "On options menu create called");
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_places, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_location_select) {
            // When search is hidden the item opens it and consumes the event; when search is shown
            // the item returns to the listing without reloading and the result of the superclass
            // call is returned.
            if (!isSearchVisible) {
                System.out.println("location change clicked");
                refreshViews();
                return true;
            } else {
                showListing();
            }
        } else if (id == R.id.home) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // This runs after each invalidateOptionsMenu call in refreshViews, showListing and
        // startPlacesatLocationActivity, so the icon shows close while searching and edit-location
        // while listing.
        if (isSearchVisible) {
            menu.findItem(R.id.action_location_select).setIcon(R.mipmap.close);
        } else {
            menu.findItem(R.id.action_location_select).setIcon(R.mipmap.edit_location);
        }
    }

    /**
     * Common end for a searched place and a device fix: it stores the new point, leaves search
     * mode and reloads; the current radius is kept, so a widened radius also applies at the new
     * point.
     */
    public void startPlacesatLocationActivity(Location location) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        isSearchVisible = false;
        getActivity().invalidateOptionsMenu();
        getPlaces();
    }

    /**
     * Enters search mode with a fresh adapter, so earlier suggestions are gone; the suggestion
     * click handler reads mAutoCompleteAdapter when tapped, so it works on this new adapter too.
     */
    private void refreshViews() {
        isSearchVisible = true;
        mSearchView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mDataView.setVisibility(View.GONE);
        mAutoCompleteAdapter = new PlacesAutoCompleteAdapter(getActivity(),
                R.layout.google_places_item_layout, mGoogleApiClient, BOUNDS_INDIA,
                null);
        mRecyclerView.setAdapter(mAutoCompleteAdapter);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Returns to the listing without a new request, showing whatever list the last reply left in
     * the data view.
     */
    private void showListing() {
        isSearchVisible = false;
        mSearchView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mDataView.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Builds the body as query with coordinates and radius, longitude first: a point at latitude
     * 12.9 and longitude 77.6 goes out as coordinates [77.6, 12.9] next to mCurrentRadius, then
     * posts it to the place endpoint.
     */
    private void getPlaces() {
        mRecyclerView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
        mSearchView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        JSONObject queryParams = new JSONObject();
        JSONObject locationAndRadius = new JSONObject();
        JSONArray coordinates = new JSONArray();
        try {
            // JSONArray.put rejects NaN or infinite numbers with a JSONException, and then the
            // toast below is shown.
            coordinates.put(0, mLongitude);
            coordinates.put(1, mLatitude);
            locationAndRadius.put("coordinates", coordinates);
            locationAndRadius.put("radius", mCurrentRadius);
            queryParams.put("query", locationAndRadius);
            System.out.println(queryParams);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error in fetching Places\nLocation unavailable", Toast.LENGTH_SHORT).show();
        }
        String url = C.BASE_URL + "/place/get";
        CustomRequest request = new CustomRequest(Request.Method.POST,
                url, queryParams, getActivity(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply must hold a places array and an address string; if either is
                        // missing, the JSONException is caught at the end and the error panel
                        // shows the JSON error text.
                        Gson gson = new Gson();
                        try {
                            Type type = new TypeToken<List<Place>>() {
                            }.getType();
                            System.out.println(response);
                            JSONArray places = response.getJSONArray("places");
                            String address = response.getString("address");
                            mTitle = (TextView) mToobar.findViewById(R.id.toolbar_title);
                            try {
                                // Keeps the first two comma-separated parts joined without a
                                // separator, so "A, B, C" becomes "A B" with the space that
                                // followed the first comma; with fewer than two parts the index
                                // fails, the title falls back to "Current Location" and address
                                // keeps its full text.
                                String[] completeAddress = address.split(",");
                                address = completeAddress[0] + completeAddress[1];
                                mTitle.setText(address);
                            } catch (Exception e) {
                                mTitle.setText("Current Location");
                            }
                            mPlaces = gson.fromJson(response.getJSONArray("places").toString(), type);
                            // An empty places array shows the error panel with the address message
                            // and the filter actions, hides its retry button, and fills the list
                            // from suggestedPlaces instead, so both the message and the
                            // suggestions are on screen.
                            if (places.length() == 0) {
                                mProgressView.setVisibility(View.GONE);
                                mErrorView.setVisibility(View.VISIBLE);
                                errorRefreshData.setVisibility(View.GONE);
                                mActionFilter.setVisibility(View.VISIBLE);
                                mErrorMessageTextView.setText("We got you at " + address + ", We don't serve here yet, " +
                                        "try any of these ?");
                                mPlaces = gson.fromJson(response.getJSONArray("suggestedPlaces").toString(), type);
                            } else {
                                mProgressView.setVisibility(View.GONE);
                                mErrorView.setVisibility(View.GONE);
                                errorRefreshData.setVisibility(View.GONE);
                                mActionFilter.setVisibility(View.GONE);
                                mPlaces = gson.fromJson(response.getJSONArray("places").toString(), type);
                            }
                            mProgressView.setVisibility(View.GONE);
                            mDataView.setVisibility(View.VISIBLE);
                            mSearchView.setVisibility(View.GONE);
                            // The adapter is given the query point, not a device fix, built from
                            // the same coordinate that was just sent.
                            Location currentLocation = new Location("CurrentLocation");
                            currentLocation.setLatitude(mLatitude);
                            currentLocation.setLongitude(mLongitude);
                            // A new adapter is set on every reply, which also keeps the click
                            // handler's positions in step with the new mPlaces.
                            mPlacesRecyclerAdapter = new PlacesRecyclerViewAdapter(getContext(), mPlaces,
                                    currentLocation);
                            mRecyclerViewPlaceList.setAdapter(mPlacesRecyclerAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mProgressView.setVisibility(View.GONE);
                            mErrorView.setVisibility(View.VISIBLE);
                            mErrorMessageTextView.setText("Json response error.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // NoConnectionError gets the no-internet panel with its own retry;
                        // AuthFailureError and every other error get the error panel with a retry
                        // button, and any error other than these two is shown as a timeout.
                        if (error instanceof NoConnectionError) {
                            mProgressView.setVisibility(View.GONE);
                            mNoInternetView.setVisibility(View.VISIBLE);
                            mErrorView.setVisibility(View.GONE);
                        } else if (error instanceof AuthFailureError) {
                            mProgressView.setVisibility(View.GONE);
                            mErrorView.setVisibility(View.VISIBLE);
                            errorRefreshData.setVisibility(View.VISIBLE);
                            mErrorMessageTextView.setText("Authentication error, Please reload");
                        } else {
                            mProgressView.setVisibility(View.GONE);
                            mErrorView.setVisibility(View.VISIBLE);
                            errorRefreshData.setVisibility(View.VISIBLE);
                            mErrorMessageTextView.setText("Connection Timed Out, Please reload");
                        }
                    }
                }
        );
        // Volley delivers both listeners on the main thread, which is what lets them change views
        // directly.
        mRequestQueue.add(request);
    }
}
