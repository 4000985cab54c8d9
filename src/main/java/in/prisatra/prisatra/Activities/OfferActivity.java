/*
 * Loads the offer list with a single GET through the shared Volley queue each time onCreate runs.
 * The adapter is bound to mOffers before the request goes out, and the reply refills that same
 * list in place and notifies the adapter. The progress bar then hides, and one message view shows
 * an empty-list note, a failure note or nothing. The toolbar's Up button finishes the activity.
 */
package in.prisatra.prisatra.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.prisatra.prisatra.Adapters.OfferListAdapter;
import in.prisatra.prisatra.Models.OfferModel;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;
import in.prisatra.prisatra.Utils.C;
import in.prisatra.prisatra.Utils.CustomRequest;
import in.prisatra.prisatra.Utils.VolleyRequestQueue;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The offers of the moment, with their codes, as the server lists them.
 */
public class OfferActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private ListView mOfferList;
    private ProgressBar mProgressBar;
    private TextView mMessage;
    private RequestQueue mRequestQueue;
    /**
     * The adapter is given this very list, so replies must refill it in place; putting a new list
     * in the field would leave the adapter showing the old one.
     */
    private ArrayList<OfferModel> mOffers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);

        mToolbar = (Toolbar) findViewById(R.id.app_bar);
        TextView title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        title.setText("Offers");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden because the toolbar_title TextView set above shows it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mOfferList = (ListView) findViewById(R.id.offer_list);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mMessage = (TextView) findViewById(R.id.offer_message);
        ArrayList<TextView> textViews = new ArrayList<>();
        textViews.add(title);
        textViews.add(mMessage);
        // Only the title and the message get the app font here; list rows are left to
        // OfferListAdapter.
        AppUtils.setFont(this, textViews);

        mOfferList.setAdapter(new OfferListAdapter(this, mOffers));
        mRequestQueue = VolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        getOffers();
    }

    private void getOffers() {
        // A GET with no body. The URL is C.BASE_URL followed by the offer path.
        CustomRequest request = new CustomRequest(Request.Method.GET, C.BASE_URL + "/user/offer", null, this,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mProgressBar.setVisibility(View.GONE);
                        try {
                            // Gson maps the "offers" array onto OfferModel objects; a reply
                            // without that key throws JSONException, which leads to the failure
                            // note below.
                            ArrayList<OfferModel> offers = new Gson().fromJson(response.getJSONArray("offers").toString(),
                                    new TypeToken<ArrayList<OfferModel>>() {
                                    }.getType());
                            // Clears then refills the same list the adapter holds, so a second
                            // load replaces the old offers instead of adding to them.
                            mOffers.clear();
                            mOffers.addAll(offers);
                            ((OfferListAdapter) mOfferList.getAdapter()).notifyDataSetChanged();
                            // A null message hides the view: three offers show the list with no
                            // note, zero offers show the empty note.
                            showMessage(mOffers.isEmpty() ? "No offers right now. Check back soon!" : null);
                        } catch (JSONException e) {
                            // The list keeps whatever it held before, and only the note changes.
                            showMessage("Could not load the offers. Try again later.");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
                // Only a NoConnectionError gets the connection message; timeouts, server errors
                // and other failures share the generic note.
                showMessage(error instanceof NoConnectionError ? "No internet connection."
                        : "Could not load the offers. Try again later.");
            }
        });
        mRequestQueue.add(request);
    }

    private void showMessage(String message) {
        mMessage.setText(message);
        // Visibility follows the text, so showMessage(null) both clears and hides the view.
        mMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This is the Up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
