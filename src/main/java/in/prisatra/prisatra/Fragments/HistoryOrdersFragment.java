/*
 * Loads the user's past orders from the server and shows each one as an expandable card in a
 * recycler view, switching between progress, data, error and no-internet panels. onCreate sets up
 * the shared Volley queue and starts the first fetch, and onCreateView inflates the panels and
 * reuses the card adapter if an earlier load built one. getHistoryOrders sends a GET request, and
 * its success listener passes the JSON to handleOnSuccess, which rebuilds mCards from the order
 * array and then either notifies the existing adapter or creates it. Both refresh buttons show the
 * progress panel and call the same fetch again.
 */
package in.prisatra.prisatra.Fragments;

import in.prisatra.prisatra.Utils.C;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import in.prisatra.prisatra.Cards.CustomCard;
import in.prisatra.prisatra.Cards.CustomHistoryCardExpand;
import in.prisatra.prisatra.Entities.OrderItem;
import in.prisatra.prisatra.Entities.OrderOutlet;
import in.prisatra.prisatra.Models.CheckoutDetails;
import in.prisatra.prisatra.Models.Coupon;
import in.prisatra.prisatra.Models.ForUser;
import in.prisatra.prisatra.Models.OrderModel;
import in.prisatra.prisatra.Models.Payment;
import in.prisatra.prisatra.Models.PaymentSummary;
import in.prisatra.prisatra.Models.ServeModeSummary;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;
import in.prisatra.prisatra.Utils.CustomRequest;
import in.prisatra.prisatra.Utils.VolleyRequestQueue;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardExpand;
import it.gmariotti.cardslib.library.internal.ViewToClickToExpand;
import it.gmariotti.cardslib.library.recyclerview.internal.CardArrayRecyclerViewAdapter;
import it.gmariotti.cardslib.library.recyclerview.view.CardRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryOrdersFragment extends Fragment {
    private static final String LOGTAG = HistoryOrdersFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Replaced with a new model for each order inside handleOnSuccess, so after a load it holds
     * the last order's model.
     */
    private OrderModel mOrderModel = new OrderModel();

    private OnFragmentInteractionListener mListener;

    /**
     * Shared queue taken from the VolleyRequestQueue singleton, created with the application
     * context.
     */
    private RequestQueue mRequestQueue;

    private LinearLayout mDataView;
    private LinearLayout mProgressView;
    private LinearLayout mErrorView;
    private LinearLayout mNoInternetView;
    private CircleButton internetRefreshData;
    private CircleButton errorRefreshData;
    private TextView mErrorMessageTextView;
    private CardRecyclerView mHistoryOrdersRecyclerView;

    ArrayList<TextView> mAllTextViews = new ArrayList<>();

    /**
     * The list the card adapter is built over; handleOnSuccess clears and refills this same
     * object, so the adapter keeps its reference and notifyDataSetChanged picks up the new
     * contents.
     */
    private ArrayList<Card> mCards;
    /**
     * Rebuilt for each order, so every OrderModel gets its own item list.
     */
    private ArrayList<OrderItem> mOrderItems;






    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HistoryOrdersFragment.
     */
    public static HistoryOrdersFragment newInstance(String param1, String param2) {
        HistoryOrdersFragment fragment = new HistoryOrdersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public HistoryOrdersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        Log.d(LOGTAG, "OnCreate is called here");

        // The application context ties the queue to the app rather than to this activity.
        mRequestQueue = VolleyRequestQueue.getInstance(getActivity().getApplicationContext()).getRequestQueue();

        mCards = new ArrayList<>();

        // The fetch starts once per fragment creation, not per view creation, so a recreated view
        // relies on mCardArrayAdapter from an earlier load.
        getHistoryOrders();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_history_orders, container, false);

        mProgressView = (LinearLayout) v.findViewById(R.id.progress_view);
        mDataView = (LinearLayout) v.findViewById(R.id.data_view);
        mNoInternetView = (LinearLayout) v.findViewById(R.id.no_internet_view);
        mErrorView = (LinearLayout) v.findViewById(R.id.error_view);
        mErrorMessageTextView = (TextView) v.findViewById(R.id.error_message);
        internetRefreshData = (CircleButton) v.findViewById(R.id.internet_refresh);
        errorRefreshData = (CircleButton) v.findViewById(R.id.error_refresh);


        mHistoryOrdersRecyclerView = (CardRecyclerView) v.findViewById(R.id.history_orders_list);
        mHistoryOrdersRecyclerView.setHasFixedSize(false);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mHistoryOrdersRecyclerView.setLayoutManager(mLayoutManager);


        // Retry from the no-internet panel: shows progress, hides the other panels and fetches
        // again.
        internetRefreshData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressView.setVisibility(View.VISIBLE);
                mNoInternetView.setVisibility(View.GONE);
                mDataView.setVisibility(View.GONE);

                getHistoryOrders();
            }
        });

        // Retry from the error panel, following the same steps as the no-internet retry.
        errorRefreshData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressView.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.GONE);
                mDataView.setVisibility(View.GONE);

                getHistoryOrders();
            }
        });

        mAllTextViews.add(mErrorMessageTextView);

        AppUtils.setFont(getActivity(),mAllTextViews);

        // When an earlier load already built the adapter, for example after the view is recreated,
        // it is reattached and the data shown at once instead of the progress panel.
        if(mCardArrayAdapter !=null){
            mHistoryOrdersRecyclerView.setAdapter(mCardArrayAdapter);
            mDataView.setVisibility(View.VISIBLE);

        }else{

            mProgressView.setVisibility(View.VISIBLE);
        }



        return v;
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
        mListener = null;
    }

    /**
     * Created on the first successful load with status true; later loads only notify it.
     */
    CardArrayRecyclerViewAdapter mCardArrayAdapter;


    private void getHistoryOrders(){

        // Query asks for orders with isActive=false, sorted by creation in descending order.
        String params = "?isActive=false&creation=desc";
        String url = C.BASE_URL + "/user/order" + params;

        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.GET, url, null, getContext() , new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The user may have left My Orders while the request was in flight.
                if (!isAdded()) return;
                try {
                    System.out.println(response);
                    handleOnSuccess(response);
                    mProgressView.setVisibility(View.GONE);
                    Boolean status = response.getBoolean("status");

                } catch (JSONException e) {
                    // Reached when the response has no boolean "status"; the error panel then
                    // shows the exception's message.
                    e.printStackTrace();
                    mProgressView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.VISIBLE);
                    mErrorMessageTextView.setText(e.getMessage());

                }
            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                // No connection shows the no-internet panel with its refresh button; an auth
                // failure gets its own text; every other Volley error is shown as a timeout.
                if (error instanceof NoConnectionError){
                    mProgressView.setVisibility(View.GONE);
                    mNoInternetView.setVisibility(View.VISIBLE);
                    mErrorView.setVisibility(View.GONE);
                }else

                if (error instanceof AuthFailureError) {
                    //Handle Auth errors
                    mProgressView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.VISIBLE);
                    mErrorMessageTextView.setText("Authentication error, Please reload");
                }else{
                    mProgressView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.VISIBLE);
                    mErrorMessageTextView.setText("Connection Timed Out, Please reload");
                }
            }
        });

        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * On status true, rebuilds the card list with one card per entry in "order"; on status false,
     * shows the server's "message". A missing required key in any order throws JSONException,
     * which ends the whole pass and shows the exception text in the error panel.
     */
    private void handleOnSuccess(JSONObject response) {
        try {
            Boolean status = response.getBoolean("status");
            JSONArray order = response.getJSONArray("order");

            System.out.println("orders"+order);
            // Every card gets this same address text, because it is never read from the response.
            String outletAddress = "Address";
            String orderStatus = "";
            Double total = 0.0;
            Double totalItems = 0.0;
            Boolean feedbackSubmitted = false;

            mOrderModel = new OrderModel();

            mProgressView.setVisibility(View.GONE);

            // handle the success response
            if(status){
               // Cleared in place rather than replaced, so the adapter's reference to this list
               // stays valid.
               mCards.clear();
                if(order.length()==0){
                    // show the empty-history message and hide the refresh button
                    mErrorMessageTextView.setText("You have no past Orders, Start ordering!");
                    mErrorView.setVisibility(View.VISIBLE);
                    // With zero orders the loop below adds no cards, and the error panel shows the
                    // empty-history text without its refresh button.
                    errorRefreshData.setVisibility(View.GONE);
                }

                for(int i = 0; i < order.length();i++){
                    // status and feedback flag are per order
                    orderStatus = "";
                    feedbackSubmitted = false;
                    String type = "";
                    JSONObject singleOrder  = order.getJSONObject(i);
                    String userOrderRef = singleOrder.getString("userOrderRef");

                    if(singleOrder.has("type")){
                        type = singleOrder.getString("type");
                    }

                    // The outlet name comes from extra.actualForOutlet.name when that whole path
                    // exists; if any part is missing, the catch falls back to forOutlet.name.
                    String outletId,outletName = singleOrder.getJSONObject("forOutlet").getString("name");
                    try{
                        outletName = singleOrder.getJSONObject("extra").getJSONObject("actualForOutlet").getString("name");
                    }catch(Exception e){
                        e.printStackTrace();
                        outletName = singleOrder.getJSONObject("forOutlet").getString("name");
                    }

                    // The outlet id is read from the nested "$oid" string inside forOutlet.id.
                    outletId = singleOrder.getJSONObject("forOutlet").getJSONObject("id").getString("$oid");

                    JSONArray orderItems = singleOrder.getJSONArray("order");

                    mOrderItems = new ArrayList<>();
                    Double orderTotal = 0.0;

                    for(int j = 0; j < orderItems.length(); j++){
                        JSONObject singleItem;
                        singleItem = orderItems.getJSONObject(j);

                        Log.e("items",singleItem.toString());
                        String name = singleItem.getString("name");
                        String itemId = singleItem.getString("itemId");
                        // Quantity, amount and total arrive as strings and are parsed to Double;
                        // orderTotal is the sum of the item totals, for example items of 120.0 and
                        // 80.5 give 200.5.
                        Double quantity = Double.parseDouble(singleItem.getString("quantity"));
                        Double amount = Double.parseDouble(singleItem.getString("amount"));
                        Double itemTotal = Double.parseDouble(orderItems.getJSONObject(j).getString("total"));
                        orderTotal+= itemTotal;


                        OrderItem orderItem = new OrderItem(itemId,name,quantity,amount,itemTotal,0.0);

                        // Item type is optional and is set only when the key is present.
                        if(singleItem.has("type")){
                            orderItem.setType(singleItem.getString("type"));
                        }

                        mOrderItems.add(orderItem);
                    }


                    // Status rules: isCancelled gives "Cancelled", and isAccepted together with
                    // isDelivered gives "Delivered". The second check runs later and overwrites
                    // the first, so an order flagged cancelled, accepted and delivered shows
                    // "Delivered"; an order matching neither shows an empty status.
                    if(order.getJSONObject(i).getBoolean("isCancelled")){
                        orderStatus = "Cancelled";
                    }

                    if(order.getJSONObject(i).getBoolean("isAccepted") && order.getJSONObject(i).getBoolean("isDelivered")){
                        orderStatus = "Delivered";
                    }



                    ForUser forUser = new ForUser();
                    forUser.setId(singleOrder.getJSONObject("forUser").getString("id"));
                    forUser.setUsername(singleOrder.getJSONObject("forUser").getString("username"));


                    // create the payment summary
                    String paymentMode = order.getJSONObject(i).getString("paymentMode");
                    String serveMode = order.getJSONObject(i).getString("serveMode");

                    // getting the payment summary
                    JSONObject paymentSummaryJson = order.getJSONObject(i).getJSONObject("paymentSummary");
                    PaymentSummary mPaymentSummary = new PaymentSummary(paymentMode);

                    // Payment is optional, but when present all six fields must be present as
                    // strings or the whole load fails.
                    if(paymentSummaryJson.has("payment")){
                        JSONObject paymentJson = paymentSummaryJson.getJSONObject("payment");
                        Payment payment = new Payment(
                                paymentJson.getString("method"),
                                paymentJson.getString("orderInvoiceId"),
                                paymentJson.getString("statusCode"),
                                paymentJson.getString("statusMessage"),
                                paymentJson.getString("amount"),
                                paymentJson.getString("afterTaxAmount")
                        );
                        mPaymentSummary.setPayment(payment);
                    }

                    // The tax policy is passed on as raw JSON to the expand area, and is null when
                    // absent.
                    JSONObject taxPolicyJson = null;
                    if(paymentSummaryJson.has("taxPolicy")){
                        taxPolicyJson = paymentSummaryJson.getJSONObject("taxPolicy");

                    }

                    // The coupon is mapped with Gson straight from its JSON text; an order without
                    // one gets an explicit null.
                    if(paymentSummaryJson.has("coupon")){
                        Gson gson = new Gson();
                        Coupon coupon =  gson.fromJson(paymentSummaryJson.getJSONObject("coupon").toString(), Coupon.class);
                        mPaymentSummary.setCoupon(coupon);
                    }else{
                        mPaymentSummary.setCoupon(null);
                    }



                    // Setting up the serve mode summary
                    JSONObject serveSummary = order.getJSONObject(i).getJSONObject("serveSummary");
                    // serveSummary and its when, screen, row and seat fields are all required for
                    // every order.
                    ServeModeSummary mServeModeSummary = new ServeModeSummary(
                            serveMode,
                            serveSummary.getString("when"),
                            serveSummary.getString("screen"),
                            serveSummary.getString("row"),
                            serveSummary.getString("seat")
                    );

                    // setting up checkout details
                    CheckoutDetails mCheckoutDetails = new CheckoutDetails();
                    mCheckoutDetails.setPaymentMode(paymentMode);
                    mCheckoutDetails.setServeMode(serveMode);
                    mCheckoutDetails.setServeModeSummary(mServeModeSummary);
                    mCheckoutDetails.setPaymentSummary(mPaymentSummary);



                    // The creation time is read from creation.$date and formatted by
                    // AppUtils.getDateFromMillis before it is used on the card and in the model.
                    String creation = order.getJSONObject(i).getJSONObject("creation").getString("$date");
                    creation = AppUtils.getDateFromMillis(creation);
                    OrderOutlet forOutlet = new OrderOutlet(outletName,outletId,type,null);

                    // feedbackSubmitted is optional; a missing key or any read failure leaves it
                    // false.
                    try{
                        if(singleOrder.has("extra")){
                            if(singleOrder.getJSONObject("extra").has("feedbackSubmitted")){
                                feedbackSubmitted = singleOrder.getJSONObject("extra").getBoolean("feedbackSubmitted");
                            }
                        }

                    }catch(Exception e){
                        // do nothing if feedbackSubmitted Does not have any feedback
                    }


                    // One model per order, holding that order's items, checkout details and
                    // formatted creation date.
                    mOrderModel = new OrderModel(forUser,userOrderRef,mOrderItems,mCheckoutDetails,creation);

                    // Collapsed card view: outlet name, fixed address, status, order reference and
                    // date, with an empty string list as the last argument.
                    Card card = new CustomCard(getContext(),R.layout.single_order_item_custom_history_card,
                            outletName,
                            outletAddress,
                            orderStatus,
                            userOrderRef,
                            creation,
                            new ArrayList<String>());

                    // Clicking anywhere on the card toggles the expand area
                    ViewToClickToExpand viewToClickToExpand =
                            ViewToClickToExpand.builder()
                                    .highlightView(false)
                                    .setupCardElement(ViewToClickToExpand.CardElementUI.CARD);
                    card.setViewToClickToExpand(viewToClickToExpand);




                    // The expand area receives this order's summed item total, model, outlet,
                    // feedback flag, status and tax JSON.
                    CardExpand cardExpand = new CustomHistoryCardExpand(getContext(),
                            orderTotal,
                            mOrderModel,
                            forOutlet,
                            feedbackSubmitted,
                            orderStatus,
                            taxPolicyJson);
                    // Add Expand Area to Card
                    cardExpand.setTitle("History Order");
                    card.addCardExpand(cardExpand);

                    mCards.add(card);

                }

                // The first successful load creates the adapter over mCards and attaches it; later
                // loads only notify it, since mCards was refilled in place.
                if(mCardArrayAdapter !=null){
                    mCardArrayAdapter.notifyDataSetChanged();
                }else{
                    mCardArrayAdapter = new CardArrayRecyclerViewAdapter(getActivity(), mCards);
                    mHistoryOrdersRecyclerView.setAdapter(mCardArrayAdapter);
                }


                mDataView.setVisibility(View.VISIBLE);

            }else{
                // Status false: the server's message appears both as a toast and in the error
                // panel.
                String message = response.getString("message");
                Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                mErrorMessageTextView.setText(message);
                mErrorView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // The adapter update and data panel above are skipped; the exception text appears in
            // the error panel.
            e.printStackTrace();
            mErrorMessageTextView.setText(e.getMessage());
            mErrorView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
