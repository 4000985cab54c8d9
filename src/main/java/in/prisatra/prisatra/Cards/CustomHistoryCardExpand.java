/*
 * Fills the expanded part of a past order card the same way as the current order card: items,
 * serve and payment text, totals, and the tax and coupon summary. It also adds a rating bar for
 * feedback. The constructor stores the order data, outlet, status and feedback flag, and fetches
 * the shared Volley request queue. setupInnerViewElements decides whether the rating bar is
 * offered. When it is, each rating change calls sendCustomerRating, whose response handler then
 * updates the rating text and bar that setup stored in fields.
 */
package in.prisatra.prisatra.Cards;

import in.prisatra.prisatra.Utils.C;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.prisatra.prisatra.Adapters.SingleOrderAdapter;
import in.prisatra.prisatra.Entities.OrderItem;
import in.prisatra.prisatra.Entities.OrderOutlet;
import in.prisatra.prisatra.Models.CheckoutDetails;
import in.prisatra.prisatra.Models.ForUser;
import in.prisatra.prisatra.Models.OrderModel;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;
import in.prisatra.prisatra.Utils.VolleyRequestQueue;

import it.gmariotti.cardslib.library.internal.CardExpand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomHistoryCardExpand extends CardExpand {

    ListView listView ;
    Context mContext;
    Double total;
    ArrayList<OrderItem> orderItems;
    ArrayList<TextView> mAllTextViews = new ArrayList<TextView>();
    CheckoutDetails checkoutDetails;
    ForUser forUser;
    OrderModel mOrderModel;
    /**
     * The value "Cancelled" replaces the rating bar with a cancellation note.
     */
    String orderStatus;
    OrderOutlet forOutlet;
    JSONObject taxPolicyJson;
    Boolean feedbackSubmitted = false;
    /**
     * Kept as fields, not locals, because the Volley response callback in sendCustomerRating must
     * reach them after setup has returned.
     */
    private RatingBar mRatingBar;
    private TextView mRatingTextView;
    private RequestQueue mRequestQueue;


    public CustomHistoryCardExpand(Context context, Double total, OrderModel orderModel, OrderOutlet forOutlet, Boolean feedbackSubmitted,String orderStatus,
                                   JSONObject taxPolicyJson
                                   ) {
        super(context, R.layout.single_order_item_expand_history_card);
        mContext = context;
        this.total=total;
        this.orderItems=orderModel.getOrderItems();
        this.checkoutDetails=orderModel.getCheckoutDetails();
        this.forUser=orderModel.getForUser();
        this.mOrderModel=orderModel;
        this.feedbackSubmitted=feedbackSubmitted;
        this.forOutlet=forOutlet;
        this.orderStatus=orderStatus;
        this.taxPolicyJson=taxPolicyJson;
        // The queue is taken once here and fetched again on each rating change before sending.
        mRequestQueue = VolleyRequestQueue.getInstance(getContext()).getRequestQueue();


    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        listView = (ListView) parent.findViewById(R.id.exapnd_card_list);
        TextView mOrderdetailsText = (TextView) parent.findViewById(R.id.order_details_text);
        TextView mPaymentHeaderText = (TextView) parent.findViewById(R.id.payment_header_text);
        TextView mPaymentModeDetails = (TextView) parent.findViewById(R.id.payment_mode_details);
        TextView mServeModeText = (TextView) parent.findViewById(R.id.serve_mode_text);
        TextView mServeModeDetails = (TextView) parent.findViewById(R.id.serve_mode_details);
        TextView mTotalText = (TextView) parent.findViewById(R.id.total_header_text);
        LinearLayout mTotalView = (LinearLayout) parent.findViewById(R.id.total_view);
        TextView mTotal = (TextView) parent.findViewById(R.id.order_amount);
        TextView mTaxesApplied = (TextView) parent.findViewById(R.id.taxes_applied);
        TextView mTotalPaidAmount = (TextView) parent.findViewById(R.id.after_tax_amount);
        mRatingTextView = (TextView) parent.findViewById(R.id.rating_text);

        mAllTextViews.add(mOrderdetailsText)  ;
        mAllTextViews.add(mPaymentHeaderText)  ;
        mAllTextViews.add(mPaymentModeDetails)  ;
        mAllTextViews.add(mServeModeText)  ;
        mAllTextViews.add(mServeModeDetails) ;
        mAllTextViews.add(mTotal);
        mAllTextViews.add(mTotalText);
        mAllTextViews.add(mTaxesApplied);
        mAllTextViews.add(mTotalPaidAmount);
        mAllTextViews.add(mRatingTextView);
        AppUtils.setFont(getContext(),mAllTextViews);

        mRatingBar = (RatingBar) parent.findViewById(R.id.rating_bar);
        // Cancelled is checked first, so a cancelled order shows the note even when feedback is
        // marked as submitted. Calling equals on the literal also copes with a null status.
        // feedbackSubmitted is unboxed in the next check.
        if("Cancelled".equals(orderStatus)){
            mRatingBar.setVisibility(View.GONE);
            mRatingTextView.setText("This order was cancelled by the Outlet.");
        }
        else if(feedbackSubmitted){
            mRatingBar.setVisibility(View.GONE);
            mRatingTextView.setVisibility(View.GONE);
        }
        else{
            // A listener is attached only when the order is neither cancelled nor already rated.
            // Without it, moving the bar sends nothing.
            mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating,
                                            boolean fromUser) {
                    // Every call shows the rating in a toast and posts it, whatever fromUser is.
                    // So each change of the bar sends one request until a reply hides the bar.
                    Toast.makeText(mContext,
                            "Rating:"+String.valueOf(rating), Toast.LENGTH_SHORT).show();

                    mRequestQueue = VolleyRequestQueue.getInstance(getContext()).getRequestQueue();
                    sendCustomerRating(rating);


                }
            });
        }

        // As in the current order card, the list is sized to fit its items and the returned flag
        // is only printed.
        SingleOrderAdapter singleOrderAdapter = new SingleOrderAdapter(mContext,orderItems);
        listView.setAdapter(singleOrderAdapter);
        Boolean res = AppUtils.setListViewHeightBasedOnItems(listView);
        System.out.println("Checking the height of the listview ");
        System.out.println(res);

        String serveMode = checkoutDetails.getServeMode();
        if(serveMode.compareTo("serveonseat") == 0) {
            // No space precedes Seat here: screen 2, row F, seat 12 gives "Screen: 2Seat: F12".
            serveMode = "Screen: " + checkoutDetails.getServeModeSummary().getScreen()+ "Seat: " + checkoutDetails.getServeModeSummary().getRow() + checkoutDetails.getServeModeSummary().getSeat();
        }
        else if(serveMode.compareTo("pickup") == 0){
            serveMode = "Pickup @Counter";
        }
        // Cash is worded by the raw serve mode from checkoutDetails, card maps to Card Payment,
        // and any other combination is shown as received.
        String paymentMode = checkoutDetails.getPaymentMode();
        if(paymentMode.compareTo("cash") == 0 && checkoutDetails.getServeMode().compareTo("pickup") == 0){
            paymentMode = "Cash at counter";
        }
        else if(paymentMode.compareTo("cash") == 0 && checkoutDetails.getServeMode().compareTo("serveonseat") == 0){
        paymentMode = "Cash on Seat";
    }
        else if(paymentMode.compareTo("card") == 0){
        paymentMode = "Card Payment";
    }
        mPaymentModeDetails.setText(paymentMode);
        mServeModeDetails.setText(serveMode);

        // A zero total hides the total row; otherwise it prints with its decimal, for example "₹
        // 150.0/-".
        if(total==0 && total==0){
            mTotalView.setVisibility(View.GONE);
        }
        else{
            mTotalView.setVisibility(View.VISIBLE);
            mTotal.setText("\u20B9 "+total+"/-");
        }

        mTotalPaidAmount.setText("You paid: \u20B9 "+ checkoutDetails.getPaymentSummary().getPayment().getAmount()+"/-");

        String taxesText="";
        if(taxPolicyJson == null){
            mTaxesApplied.setText("Tax Applied: 0.0");
        }
        else{
            // Each tax present adds one line. Service tax has no leading newline, the other two
            // do, and a JSONException skips only that tax's line.
            if(taxPolicyJson.has("serviceTax")){
                try {
                    taxesText = taxesText+"Service Tax ( "+taxPolicyJson.getJSONObject("serviceTax").getString("value") + "% )";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(taxPolicyJson.has("vat")){
                try {
                    taxesText = taxesText+"\nVAT ( "+taxPolicyJson.getJSONObject("vat").getString("value")+ "% )";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(taxPolicyJson.has("serviceCharge")){
                try {
                    taxesText = taxesText+"\nService Charge ( "+taxPolicyJson.getJSONObject("serviceCharge").getString("value")+ "% )";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The coupon line is appended only when a tax policy exists. A direct discount shows a
            // rupee amount, any other type a percentage.
            if(checkoutDetails.getPaymentSummary().getCoupon() != null){

                String value =String.valueOf(checkoutDetails.getPaymentSummary().getCoupon().getCouponOffer().getDiscount().getValue());
                String type =checkoutDetails.getPaymentSummary().getCoupon().getCouponOffer().getDiscount().getType();

                String couponText;
                if(type.equals("direct")){
                    couponText = "Discount: \u20B9 "+value+"/- ";
                }else{
                    couponText = "Discount: "+value+"%";
                }

                taxesText = taxesText+"\n"+couponText;
            }
            mTaxesApplied.setText(taxesText);
        }
    }


    /**
     * Builds a JSON body holding the rating as feedback, the outlet's name and id under forOutlet,
     * and the order's userOrderRef, then posts it to BASE_URL plus /order/feedback on the shared
     * queue. When the reply's status is true a success note is shown, when false a failure note.
     * Both cases hide the bar, so no further rating can be sent from this view. A network error is
     * only logged and leaves the bar visible for another try.
     */
    private void sendCustomerRating(Float rating){




        JSONObject body = new JSONObject();
        JSONObject forOutletJson=new JSONObject();
        try {
            forOutletJson.put("name",forOutlet.getName());
            forOutletJson.put("id",forOutlet.getId());
            // If a JSONException stops the body midway, the request is still sent with whatever
            // fields were already added.
            body.put("feedback", rating);
            body.put("forOutlet",forOutletJson);
            body.put("userOrderRef",mOrderModel.getUserOrderRef());
            System.out.println(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url=C.BASE_URL + "/order/feedback";
        System.out.println(url);
        try {

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, body,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            System.out.println(response);
                            try {

                                // getBoolean throws if status is missing or not boolean. The catch
                                // below only logs that case, so the bar and text stay unchanged.
                                if (response.getBoolean("status") == true) {
                                    mRatingTextView.setText("Feedback Submitted successsfully");
                                    mRatingBar.setVisibility(View.GONE);

                                } else {
                                   mRatingTextView.setText("Feedback cannot be submitted at this moment");
                                    mRatingBar.setVisibility(View.GONE);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("Exception is calling /user/order" + e);
                            }

                        }

                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("Exception for error listener /user/order" + error);
                    }

                }

            ) {

                @Override
                public Map getHeaders() throws AuthFailureError {

                    // The token is read from shared preferences each time headers are built, so
                    // the token saved at send time is used. A missing token gives an empty
                    // Authorization value.
                    Map headers = new HashMap();


                    SharedPreferences prisatraPrefs = mContext.getSharedPreferences("PrisatraPreferences", Context.MODE_PRIVATE);
                    String authToken = prisatraPrefs.getString("prisatra_auth_token", "");
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", authToken);
                    return headers;

                }

            };
            // Adding to the queue only schedules the request. The listeners run later, after this
            // method has returned.
            mRequestQueue.add(jsonRequest);

        } catch (Exception e) {
            System.out.println("Url or network issues Volley : /user/order" + e);
        }


    }

}
