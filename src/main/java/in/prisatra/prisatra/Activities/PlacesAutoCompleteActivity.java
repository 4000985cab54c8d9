/*
 * Searches Google Places as the user types. The GeoData client is built in onCreate, connected in
 * onStart and disconnected in onStop, and the adapter filters through it only while it is
 * connected. Tapping a suggestion looks the place up by id, copies its coordinates into a Location
 * and opens MainActivity with it under the LocationEntity extra, then finishes. Connection
 * failures and lookups that do not return exactly one place end in a toast.
 */
package in.prisatra.prisatra.Activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import in.prisatra.prisatra.Adapters.PlacesAutoCompleteAdapter;
import in.prisatra.prisatra.Listeners.GoogleLocationsRecyclerItemClickListener;
import in.prisatra.prisatra.R;

/**
 * Place search: typing two or more letters lists Google Places suggestions, and a tap opens
 * MainActivity at the chosen place.
 */
public class PlacesAutoCompleteActivity extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * The corners are given southwest first, then northeast, as LatLngBounds requires; the box is
     * passed to the adapter with every query.
     */
    private static final LatLngBounds BOUNDS_INDIA = new LatLngBounds(
            new LatLng(14.681793, 71.275220), new LatLng(22.220995, 81.046469));

    private GoogleApiClient mGoogleApiClient;
    private PlacesAutoCompleteAdapter mAutoCompleteAdapter;
    private EditText mAutocompleteView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places_auto_complete);
        Toolbar mToobar = (Toolbar) findViewById(R.id.app_bar);
        ((TextView) mToobar.findViewById(R.id.toolbar_title)).setText("Search Place");
        setSupportActionBar(mToobar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Only a failure listener is registered, with no connected callback, so each keystroke
        // checks isConnected itself.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addOnConnectionFailedListener(this)
                .addApi(Places.GEO_DATA_API)
                .build();
        // The adapter shares mGoogleApiClient, so its queries work only between connect and
        // disconnect.
        mAutoCompleteAdapter = new PlacesAutoCompleteAdapter(this, R.layout.google_places_item_layout,
                mGoogleApiClient, BOUNDS_INDIA, null);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAutoCompleteAdapter);

        mAutocompleteView = (EditText) findViewById(R.id.autocomplete_places);
        mAutocompleteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Two characters are the minimum: "a" sends nothing, "ab" filters. Shorter text
                // sends no filter, so the list keeps what it last showed.
                if (s.length() > 1) {
                    if (mGoogleApiClient.isConnected()) {
                        mAutoCompleteAdapter.getFilter().filter(s.toString());
                    } else {
                        // Shows one toast for each keystroke of two or more characters while the
                        // client is not connected.
                        Toast.makeText(PlacesAutoCompleteActivity.this, "API NOT CONNECTED", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((ImageView) findViewById(R.id.cross)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires onTextChanged with length 0, which the threshold above ignores.
                mAutocompleteView.setText("");
            }
        });

        mRecyclerView.addOnItemTouchListener(new GoogleLocationsRecyclerItemClickListener(this,
                new GoogleLocationsRecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The tapped row's suggestion; String.valueOf turns its placeId into the
                        // String that getPlaceById takes.
                        PlacesAutoCompleteAdapter.PlaceAutocomplete item = mAutoCompleteAdapter.getItem(position);
                        Places.GeoDataApi.getPlaceById(mGoogleApiClient, String.valueOf(item.placeId))
                                .setResultCallback(new ResultCallback<PlaceBuffer>() {
                                    @Override
                                    public void onResult(PlaceBuffer places) {
                                        // Only exactly one result is used; zero or several results
                                        // give the toast.
                                        if (places.getCount() == 1) {
                                            LatLng latLng = places.get(0).getLatLng();
                                            // The provider name only labels the Location; only
                                            // latitude and longitude are set on it.
                                            Location location = new Location("GoogleGeoDataApi");
                                            location.setLatitude(latLng.latitude);
                                            location.setLongitude(latLng.longitude);
                                            Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                            // The same extra key that StartActivity uses, so
                                            // MainActivity receives a place from either screen the
                                            // same way.
                                            intent.putExtra("LocationEntity", location);
                                            startActivity(intent);
                                            // Finishing keeps the search screen off the back stack
                                            // once a place is chosen.
                                            finish();
                                        } else {
                                            Toast.makeText(PlacesAutoCompleteActivity.this, "Something Went Wrong",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        // The buffer is released on both branches, after the
                                        // coordinates have been copied out of it.
                                        places.release();
                                    }
                                });
                    }
                }));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects on every start, pairing with the disconnect in onStop.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Disconnects before the superclass stop, so no query is left running while the screen is
        // hidden.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only reports the failure; the client tries again on the next onStart.
        Toast.makeText(this, "API NOT CONNECTED", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the search without choosing a place.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
