/*
 * Shows the state of one order, identified by the "userOrderRef" extra, and collects a star rating
 * for it. Both actions POST to C.BASE_URL + "/order/feedback" through the app-wide Volley queue,
 * with the saved auth token attached as a header. onCreate sends the request without a rating, and
 * handleOnSuccess reveals the rating form only when the returned order is delivered. The submit
 * button sends the request again with the rating. initViews must run before that first request,
 * because the response handler uses the views it binds.
 */
package in.prisatra.prisatra.Activities;

import in.prisatra.prisatra.Utils.C;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.VolleyRequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToobar;
    private RequestQueue mRequestQueue;
    /**
     * Taken from the launching intent; it stays null when no extras were passed.
     */
    private String userOrderRef;

    LinearLayout mOrderStatusView;
    LinearLayout mFeedbackView;
    ProgressBar mProgressBar;
    TextView mServerMessage;
    private RatingBar mRatingBar;
    private Button mSubmitRating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_status);

        mToobar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(mToobar);
        TextView toolbarTitle = (TextView)mToobar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Order Status");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userOrderRef = extras.getString("userOrderRef");
            System.out.println(userOrderRef);
        }

        // The queue comes from a singleton built on the application context, so requests are not
        // tied to this activity's context.
        mRequestQueue = VolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();

		initViews();
        // The startup request carries no feedback value, so it only asks for the order's current
        // state.
        submitOrderFeedback(null);
    }

    private void initViews() {
        mRatingBar = (RatingBar) findViewById(R.id.rating_bar);
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

            }
        });
        mSubmitRating = (Button) findViewById(R.id.rating_submit_btn);
        mSubmitRating.setOnClickListener(this);

        mOrderStatusView = (LinearLayout) findViewById(R.id.order_status_view);
        mFeedbackView = (LinearLayout) findViewById(R.id.feedback_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mServerMessage = (TextView) findViewById(R.id.server_message);

        // The feedback form and server message stay hidden, with the progress bar showing, until a
        // successful response says otherwise.
        mFeedbackView.setVisibility(View.GONE);
        mServerMessage.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Without a feedback the server answers with this order's status; with one it stores the
     * rating for this order.
     */
    private void submitOrderFeedback(Float feedback) {
        String url = C.BASE_URL + "/order/feedback";
        try {
            JSONObject body = new JSONObject().put("userOrderRef", userOrderRef);
            if (feedback != null) {
                body.put("feedback", feedback);
            }
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, body,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject userObject) {
                            try {
                                // Exceptions from handling the response are caught and logged
                                // here, so a malformed reply does not reach Volley's delivery
                                // thread.
                                handleOnSuccess(userObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("Exception is calling /user/order" + e);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged, so on a network or HTTP error the progress bar
                    // keeps showing and nothing else changes.
                    System.out.println("Exception for error listener /user/order" + error);

                }
            }) {

                @Override
                public Map getHeaders() throws AuthFailureError {
                    HashMap headers = new HashMap();
                    headers.put("Content-Type", "application/json");
                    SharedPreferences sharedPreferences = getSharedPreferences("PrisatraPreferences", MODE_PRIVATE);
                    String token = sharedPreferences.getString("prisatra_auth_token","");
                    headers.put("Authorization", token);
                    return headers;
                }

            };

            mRequestQueue.add(jsObjRequest);
        } catch (Exception e) {
            // Catches a JSONException from building the body, or any other failure while queuing,
            // and only logs it.
            System.out.println("Url or network issues Volley : /user/order" + e);
        }
    }

    /**
     * Responses to the rating submission also pass through here, since both requests share this
     * listener.
     */
    private void handleOnSuccess(JSONObject userObject) {
        Boolean status = false;
        // Builds the reached stages in order, always starting with "Placed". Example: isComplete
        // true and isDelivered false gives [Placed, Complete]. The message becomes visible but
        // keeps its layout text, and the form stays hidden.
        ArrayList<String> orderStatus = new ArrayList<>();
        orderStatus.add("Placed");
        try {
            status = userObject.getBoolean("status");
            // With status false nothing is changed, so the progress bar stays visible.
            if (status) {
                JSONArray orderArray = userObject.getJSONArray("order");
                // Only the first order in the array is read. An empty array throws a
                // JSONException, which is caught below.
                JSONObject order = orderArray.getJSONObject(0);
                Boolean isComplete = order.getBoolean("isComplete");
                if(isComplete){
                    orderStatus.add("Complete");
                }
                Boolean isDelivered = order.getBoolean("isDelivered");
                if(isDelivered){
                    orderStatus.add("Delivered");
                }
                mServerMessage.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                for (String st : orderStatus) {
                    // Only a delivered order shows the thank-you prompt and opens the rating form.
                    if (st == "Delivered") {
                        mServerMessage.setText("Your order has been delivered, Please leave a Feedback for us to learn more from you and serve better.");
                        mFeedbackView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Submitting sends the chosen rating, shows it in a toast and thanks the user. The form is then
     * hidden so it cannot be submitted twice from this screen.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rating_submit_btn:
                submitOrderFeedback(mRatingBar.getRating());
                // The toast shows the raw float rating, such as "3.5", straight after queuing the
                // request, before any server reply.
                Toast.makeText(this, String.valueOf(mRatingBar.getRating()), Toast.LENGTH_SHORT).show();
                mServerMessage.setText("Thank you for your Feedback, Hope to see you again. Happy eating ! ");
                mServerMessage.setTextColor(getResources().getColor(R.color.indianred));
                mFeedbackView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
