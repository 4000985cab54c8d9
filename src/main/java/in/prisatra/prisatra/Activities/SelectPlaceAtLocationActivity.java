/*
 * Lists places near a Location passed in the intent extras and lets the user pick one. Its
 * coordinates plus the current radius are POSTed to the place/get endpoint, and the "places" array
 * in the reply is parsed with Gson into the list behind the RecyclerView. Four layouts (progress,
 * data, no-internet, error) are switched by hand as the request starts, succeeds or fails. The two
 * refresh buttons and the radius button all call getPlaces() again, reusing the shared mLocation
 * and mCurrentRadius. Tapping a place opens MainActivity with that place's coordinates and closes
 * this screen.
 */
package in.prisatra.prisatra.Activities;

import in.prisatra.prisatra.Utils.C;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.prisatra.prisatra.Adapters.PlacesRecyclerViewAdapter;
import in.prisatra.prisatra.Entities.Place;
import in.prisatra.prisatra.Listeners.RecyclerItemClickListener;
import in.prisatra.prisatra.Other.RecyclerItemDecoration;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.CustomRequest;
import in.prisatra.prisatra.Utils.VolleyRequestQueue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPlaceAtLocationActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToobar;
    /**
     * Stays null if the extras lack "LocationEntity"; getPlaces() then catches the resulting
     * NullPointerException and shows a toast.
     */
    private Location mLocation;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Replaced on every successful response. The click listener indexes into it by adapter
     * position, which matches because the same list is handed to the adapter.
     */
    private ArrayList<Place> mPlaces;
    private PlacesRecyclerViewAdapter mPlacesRecyclerAdapter;
    private RequestQueue mRequestQueue;
    private LinearLayout mErrorView;
    private LinearLayout mNoInternetView;
    private LinearLayout mProgressView;
    private LinearLayout mDataView;
    private CircleButton internetRefreshData;
    private CircleButton errorRefreshData;
    private TextView mErrorMessageTextView;
    /**
     * Starts at C.DEFAULT_RADIUS_PLACES and only grows, by 5000 per tap on the increase-radius
     * button. It is never reset while this activity lives.
     */
    private double mCurrentRadius;
    private Button mSearchPlace;
    private Button mIncreaseRadius;
    private LinearLayout mActionFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_place_at_location);
        mToobar = (Toolbar) findViewById(R.id.app_bar);
        TextView mTitle = (TextView) mToobar.findViewById(R.id.toolbar_title);
        mTitle.setText("Mealdash Places");
        mTitle.setOnClickListener(this);
        setSupportActionBar(mToobar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (getIntent().getExtras().containsKey("LocationEntity")) {
            mLocation = (Location) getIntent().getExtras().get("LocationEntity");
        }
        Log.d("LocationEntity", "" + mLocation);

        mRecyclerView = (RecyclerView) findViewById(R.id.places_recycler_view);
        mRecyclerView.addItemDecoration(new RecyclerItemDecoration(C.VERTICAL_ITEM_SPACE));
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mProgressView = (LinearLayout) findViewById(R.id.progress_view);
        mDataView = (LinearLayout) findViewById(R.id.data_view);
        mNoInternetView = (LinearLayout) findViewById(R.id.no_internet_view);
        mErrorView = (LinearLayout) findViewById(R.id.error_view);
        mErrorMessageTextView = (TextView) findViewById(R.id.error_message);
        internetRefreshData = (CircleButton) findViewById(R.id.internet_refresh);
        errorRefreshData = (CircleButton) findViewById(R.id.error_refresh);
        mSearchPlace = (Button) findViewById(R.id.enter_place);
        mSearchPlace.setOnClickListener(this);
        mIncreaseRadius = (Button) findViewById(R.id.increase_radius);
        mIncreaseRadius.setOnClickListener(this);
        mActionFilter = (LinearLayout) findViewById(R.id.action_filter);

        // A queue obtained from VolleyRequestQueue.getInstance, rather than a new one created per
        // request.
        mRequestQueue = VolleyRequestQueue.getInstance(this).getRequestQueue();
        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        System.out.println("Recycler View Item Clicked" + String.valueOf(position));
                        // The coordinates list is read as [longitude, latitude], the same order
                        // getPlaces() sends. So index 1 becomes the latitude and index 0 the
                        // longitude.
                        Location location = new Location("Location from Places");
                        location.setLatitude(mPlaces.get(position).getmLocationEntity().getmCoordinates().get(1));
                        location.setLongitude(mPlaces.get(position).getmLocationEntity().getmCoordinates().get(0));
                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        intent.putExtra("LocationEntity", location);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so Back from
                        // MainActivity does not return to the place list.
                        finish();
                    }
                })
        );

        internetRefreshData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each retry resets to the progress view, hides the failure view that was shown,
                // and refetches with the same location and radius.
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

        mProgressView.setVisibility(View.VISIBLE);
        mCurrentRadius = C.DEFAULT_RADIUS_PLACES;
        getPlaces();
    }

    /**
     * Builds {"query": {"coordinates": [lng, lat], "radius": r}} and POSTs it. The result is shown
     * through the view switching in the listeners below. The call returns at once, and the UI is
     * updated on the response callback.
     */
    private void getPlaces() {
        JSONObject queryParams = new JSONObject();
        JSONObject locationAndRadius = new JSONObject();
        JSONArray coordinates = new JSONArray();
        try {
            // Index 0 holds longitude and index 1 latitude. If mLocation is null, this line
            // throws, so queryParams is still empty.
            coordinates.put(0, mLocation.getLongitude());
            coordinates.put(1, mLocation.getLatitude());
            locationAndRadius.put("coordinates", coordinates);
            locationAndRadius.put("radius", mCurrentRadius);
            queryParams.put("query", locationAndRadius);
        } catch (JSONException | NullPointerException e) {
            // After this catch, execution continues and the request is still queued with whatever
            // queryParams holds at that point.
            e.printStackTrace();
            Toast.makeText(this, "Error in fetching Places\nLocation unavailable", Toast.LENGTH_SHORT).show();
        }
        String url = C.BASE_URL + "/place/get";
        CustomRequest placesRequest = new CustomRequest(Request.Method.POST, url, queryParams, this,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        try {
                            Type type = new TypeToken<List<Place>>() {
                            }.getType();

                            JSONArray places = response.getJSONArray("places");
                            // With no places, the error layout appears with the filter actions
                            // (search or widen radius) and without the refresh button. The code
                            // below still shows the data view, holding an empty list.
                            if (places.length() == 0) {
                                mProgressView.setVisibility(View.GONE);
                                mErrorView.setVisibility(View.VISIBLE);
                                errorRefreshData.setVisibility(View.GONE);
                                mActionFilter.setVisibility(View.VISIBLE);
                                mErrorMessageTextView.setText("We got you at ,"+" We don't serve here yet, try any of these ?");
                            }else{
                                mProgressView.setVisibility(View.GONE);
                                mErrorView.setVisibility(View.GONE);
                                errorRefreshData.setVisibility(View.GONE);
                                mActionFilter.setVisibility(View.GONE);
                            }

                            // The array is serialised back to text so Gson can map it onto
                            // List<Place> using the TypeToken type captured above.
                            mPlaces = gson.fromJson(response.getJSONArray("places").toString(), type);
                            mProgressView.setVisibility(View.GONE);
                            mDataView.setVisibility(View.VISIBLE);

                            mPlacesRecyclerAdapter = new PlacesRecyclerViewAdapter(SelectPlaceAtLocationActivity.this, mPlaces, mLocation);
                            mRecyclerView.setAdapter(mPlacesRecyclerAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mProgressView.setVisibility(View.GONE);
                            mErrorView.setVisibility(View.VISIBLE);
                            mErrorMessageTextView.setText(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A missing connection gets its own view with a refresh button. Every other Volley
                // error, including auth failure, shows the error view with the error's message and
                // its refresh button.
                if (error instanceof NoConnectionError) {
                    mProgressView.setVisibility(View.GONE);
                    mNoInternetView.setVisibility(View.VISIBLE);
                } else if (error instanceof AuthFailureError) {
                    mProgressView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.VISIBLE);
                    errorRefreshData.setVisibility(View.VISIBLE);
                    mErrorMessageTextView.setText(error.getMessage());
                } else {
                    mProgressView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.VISIBLE);
                    errorRefreshData.setVisibility(View.VISIBLE);
                    mErrorMessageTextView.setText(error.getMessage());
                }
            }
        });
        mRequestQueue.add(placesRequest);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.enter_place:
                startActivity(new Intent(this, PlacesAutoCompleteActivity.class));
                break;
            case R.id.increase_radius:
                // Widens the search and refetches right away. For example, two taps from a default
                // of R query with R + 10000.
                mCurrentRadius = mCurrentRadius + 5000;
                getPlaces();
                break;
            // Has no break of its own and falls into default, which only breaks, so it acts the
            // same as enter_place.
            case R.id.toolbar_title:
                startActivity(new Intent(this, PlacesAutoCompleteActivity.class));
            default:
                break;
        }
    }
}
