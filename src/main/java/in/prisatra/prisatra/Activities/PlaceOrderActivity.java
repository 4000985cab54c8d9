/*
 * Reads a serialized list of orders and the checkout details from the launching intent, builds one
 * JSON body from them and POSTs it with Volley to the order endpoint as soon as the screen is
 * created. A progress layout shows while the request runs. A body-building failure or a Volley
 * error swaps it for the no-internet view, whose refresh button sends the same order again. A
 * successful response shows the server message with the order reference, sets the placed flag and,
 * after a short delay, leaves through onBackPressed, which returns that flag to the caller.
 */
package in.prisatra.prisatra.Activities;

import in.prisatra.prisatra.Utils.C;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import in.prisatra.prisatra.Entities.Order;
import in.prisatra.prisatra.Models.CheckoutDetails;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;
import in.prisatra.prisatra.Utils.VolleyRequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceOrderActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Set to true only in handleSuccessResponse when the server reports success, and read by
     * onBackPressed, so leaving at any earlier point reports false.
     */
    private boolean mPlaceOrderStatus=false;
    private ArrayList<Order> mOrder;
    private RequestQueue mRequestQueue;
    private Toolbar mToobar;
    private CircleButton mInternetRefreshData;
    LinearLayout mNoInternetView;
    private RelativeLayout mProgressBarLayout;
    private ProgressBar mProgressbar;
    TextView mServerMessage;
    private TextView mTitle;

    private CheckoutDetails mCheckoutDetails;

    /**
     * Filled in initViews with the server message and toolbar title, then passed to
     * AppUtils.setFont.
     */
    private ArrayList<TextView> mAllTetViews=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order);
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            // Read back under the same keys the caller used, and saveUserOrder builds the request
            // body from both values.
            mOrder= (ArrayList<Order>) bundle.getSerializable("order");
            mCheckoutDetails= (CheckoutDetails) bundle.getSerializable("checkoutDetails");
            String test=bundle.getString("test");
            System.out.println(mOrder);
            System.out.println(test);
            Gson gson=new Gson();
            System.out.println(gson.toJson(mCheckoutDetails));
        }

        // The queue and the views must exist before saveUserOrder runs, because it toggles views
        // and adds to the queue.
        mRequestQueue= VolleyRequestQueue.getInstance(this.getApplicationContext()).getRequestQueue();
        initViews();
        saveUserOrder();
    }

    private void initViews() {
        mToobar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(mToobar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle=(TextView)mToobar.findViewById(R.id.toolbar_title);
        mTitle.setText("Placing Order");

        mNoInternetView=(LinearLayout)findViewById(R.id.no_internet_view);
        mInternetRefreshData=(CircleButton)findViewById(R.id.internet_refresh);
        mInternetRefreshData.setOnClickListener(this);
        mProgressBarLayout=(RelativeLayout)findViewById(R.id.progress_bar_layout);
        mProgressbar=(ProgressBar)findViewById(R.id.progressbar);
        mServerMessage=(TextView)findViewById(R.id.server_message);

        mAllTetViews.add(mServerMessage);
        mAllTetViews.add(mTitle);
        AppUtils.setFont(this,mAllTetViews);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows an empty menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void saveUserOrder() {
        Gson gson= new Gson();
        // Gson turns the Order list into a JSON array, which is then reparsed as an org.json array
        // because JsonObjectRequest takes a JSONObject body.
        JsonArray ordersArray= gson.toJsonTree(mOrder).getAsJsonArray();
        System.out.println(ordersArray);

        // Resetting both views here lets a retry from the refresh button clear the error view and
        // show progress again.
        mNoInternetView.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.VISIBLE);

        JSONObject finalOrder=new JSONObject();
        // A JSONException stops the remaining puts and the order is not sent.
        try {
            finalOrder.put("order",new JSONArray(ordersArray.toString()));
            finalOrder.put("paymentMode",mCheckoutDetails.getPaymentMode());
            finalOrder.put("serveMode",mCheckoutDetails.getServeMode());
            // A summary that Gson does not render as an object fails here. For example, a null
            // summary becomes the text "null", and new JSONObject("null") throws a JSONException,
            // which leads to the retry view.
            JSONObject paymentSummary= new JSONObject(gson.toJson(mCheckoutDetails.getPaymentSummary()));
            JSONObject serveSummary= new JSONObject(gson.toJson(mCheckoutDetails.getServeModeSummary()));
            finalOrder.put("paymentSummary",paymentSummary);
            finalOrder.put("serveSummary",serveSummary);
        } catch (JSONException e) {
            e.printStackTrace();
            handleTimeoutError("Default");
            return;
        }
        System.out.println(finalOrder);
        String url=C.BASE_URL + "/user/order";
        try{
            // Posts a body shaped like
            // {"order":[...],"paymentMode":...,"serveMode":...,"paymentSummary":{...},"serveSummary":{...}}.
            JsonObjectRequest jsonRequest=new JsonObjectRequest(Request.Method.POST, url, finalOrder, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        handleSuccessResponse(response);
                    }catch(Exception e){
                        e.printStackTrace();
                        System.out.println("Exception is calling /user/order"+ e);

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("Exception for error listener /user/order"+ error);
                    // The three error kinds are told apart only by the label passed on. Each of
                    // them ends in the same retry view.
                    if(error instanceof NetworkError){
                        handleTimeoutError("NetworkError");
                    }else if(error instanceof TimeoutError){
                        handleTimeoutError("TimeoutError");
                    }else{
                        handleTimeoutError("Default");
                    }
                }
            }){
                @Override
                public Map getHeaders() throws AuthFailureError {
                    Map headers = new HashMap();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", PlaceOrderActivity.this.getSharedPreferences("PrisatraPreferences",MODE_PRIVATE).getString("prisatra_auth_token",""));
                    return headers;
                }
            };
            mRequestQueue.add(jsonRequest);
        }catch(Exception e){
            handleTimeoutError("Default");
            System.out.println("Url or network issues Volley : /user/order"+ e);
        }
    }

    @Override
    public void onBackPressed() {
        //report to the caller whether the order was placed
        Bundle bundle= new Bundle();
        // The result code is RESULT_OK whether or not the order went through, so the caller has to
        // check this flag.
        bundle.putBoolean("placeorderstatus",mPlaceOrderStatus);

        Intent mIntent=new Intent();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK,mIntent);

        super.onBackPressed();

    }

    private void handleSuccessResponse(JSONObject response){
        // Hidden before parsing, so the spinner goes away whether the status is true, false or
        // unreadable.
        mProgressBarLayout.setVisibility(View.GONE);
        try {
            // A missing status or message key throws a JSONException. The catch below only prints
            // it, so no message and no retry view appear.
            Boolean status =response.getBoolean("status");
            String message =response.getString("message");
            if(status){
                String userOrderRef= response.getString("userOrderRef");

                mServerMessage.setText(message+" Reference: "+userOrderRef);
                mPlaceOrderStatus=true;
                // The 300 ms delay keeps the reference on screen briefly before the activity
                // closes and returns the true flag.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //go back after 300 miliseconds
                        PlaceOrderActivity.this.onBackPressed();
                    }
                },300);

            }else{
                // On a false status only the message shows. No retry view appears, and going back
                // reports false.
                mServerMessage.setText(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Every failure path in saveUserOrder ends here, and the type label has no effect on what is
     * shown.
     */
    private void handleTimeoutError(String type){
        //the error type is not used yet
        internetRefreshData();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.internet_refresh:
                // Shows the error view, but saveUserOrder hides it straight away and shows
                // progress, so each click sends a new POST.
                internetRefreshData();

                saveUserOrder();
                break;
        }
    }

    private void internetRefreshData() {
        mNoInternetView.setVisibility(View.VISIBLE);
        mProgressBarLayout.setVisibility(View.GONE);
    }


}
