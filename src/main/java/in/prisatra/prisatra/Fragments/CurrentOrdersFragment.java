/*
 * Shows the user's active orders as expandable cards. onCreate queues a GET for orders with
 * isActive=true, newest first. onCreateView inflates the layout and wires four panels: progress,
 * data, error and no-internet. On success, handleOnSuccess turns each order into a CustomCard with
 * a CustomCardExpand, fills the shared mCards list and sets up or refreshes the adapter; on
 * failure, the error type picks which panel shows. The retry buttons call getCurrentOrders again,
 * while swipe-to-refresh starts the MyOrders activity and finishes the current one.
 */
package in.prisatra.prisatra.Fragments;

import in.prisatra.prisatra.Utils.C;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import in.prisatra.prisatra.Activities.MyOrders;
import in.prisatra.prisatra.Cards.CustomCard;
import in.prisatra.prisatra.Cards.CustomCardExpand;
import in.prisatra.prisatra.Entities.OrderItem;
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

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link CurrentOrdersFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link CurrentOrdersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CurrentOrdersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String LOGTAG = CurrentOrdersFragment.class.getSimpleName();
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Shared Volley queue taken from VolleyRequestQueue in onCreate; every order request is added
     * to it.
     */
    private RequestQueue mRequestQueue;
    /**
     * Created on the first successful load and kept in the fragment, so initViews can reattach it
     * when the view is rebuilt instead of showing the progress panel.
     */
    CardArrayRecyclerViewAdapter mCardArrayAdapter;


    /**
     * The panels are switched only by visibility: progress while loading, data holding the card
     * list, error with a message and retry button, and no-internet with its own retry button.
     */
    private LinearLayout mProgressView;
    private LinearLayout mDataView;
    private LinearLayout mErrorView;
    private LinearLayout mNoInternetView;
    private TextView mErrorMessageTextView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CircleButton errorRefreshData;
    private CircleButton internetRefreshData;


    private CardRecyclerView mCurrentOrdersRecyclerView;
    /**
     * Cards for the latest successful response; handleOnSuccess clears and refills it on every
     * load, and it is the list the adapter is constructed with.
     */
    private ArrayList<Card> mCards;
    private ArrayList<OrderItem> mOrderItems;
    /**
     * Replaced for each order in handleOnSuccess, so after a load it refers to the last order
     * parsed.
     */
    private OrderModel mOrderModel = new OrderModel();
    View mView;
    ArrayList<TextView> mAllTextViews = new ArrayList<TextView>();

    private OnFragmentInteractionListener mListener;

    public CurrentOrdersFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CurrentOrdersFragment.
     */
    public static CurrentOrdersFragment newInstance(String param1, String param2) {
        // Stores both strings in the arguments Bundle so they survive the fragment being recreated
        // by the system, which uses the empty constructor.
        CurrentOrdersFragment fragment = new CurrentOrdersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are present only when the fragment came from newInstance; otherwise both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        Log.d(LOGTAG , "OnCreate is called here");
        // The queue is looked up through the application context rather than the activity.
        mRequestQueue = VolleyRequestQueue.getInstance(getActivity().getApplicationContext()).getRequestQueue();
        mCards = new ArrayList<Card>();
        // The first fetch starts at creation; its callbacks write to the panels and list that
        // initViews assigns in onCreateView.
        getCurrentOrders();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_current_orders, container, false);
        initViews(mView);
        return mView;
    }

    private void initViews(View v)  {
        mProgressView = (LinearLayout) v.findViewById(R.id.progress_view);
        mDataView = (LinearLayout) v.findViewById(R.id.data_view);
        mNoInternetView = (LinearLayout) v.findViewById(R.id.no_internet_view);
        mErrorView = (LinearLayout) v.findViewById(R.id.error_view);
        mErrorMessageTextView = (TextView) v.findViewById(R.id.error_message);
        internetRefreshData = (CircleButton) v.findViewById(R.id.internet_refresh);
        errorRefreshData = (CircleButton) v.findViewById(R.id.error_refresh);
        mCurrentOrdersRecyclerView = (CardRecyclerView) v.findViewById(R.id.current_orders_list);
        mCurrentOrdersRecyclerView.setHasFixedSize(false);
        mCurrentOrdersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //Refresh calls for initial and failure cases
        internetRefreshData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry: show progress, hide this panel and the data view, then fetch again; the
                // callbacks decide what shows next.
                mProgressView.setVisibility(View.VISIBLE);
                mNoInternetView.setVisibility(View.GONE);
                mDataView.setVisibility(View.GONE);
                getCurrentOrders();
            }
        });
        errorRefreshData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressView.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.GONE);
                mDataView.setVisibility(View.GONE);
                getCurrentOrders();
            }
        });

        // Collects the text views that AppUtils.setFont restyles with the app font.
        mAllTextViews.add(mErrorMessageTextView);
        AppUtils.setFont(getActivity(), mAllTextViews);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        //Lock unlock swipe to refresh on recyclerView top
        mCurrentOrdersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Swipe-to-refresh is enabled only while the first visible row's top is at or
                // below the list's top edge, or the list is empty. Example: a first child scrolled
                // to top -40 gives -40 >= 0 false, so swipe is disabled until the list returns to
                // the top.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                0 : recyclerView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Reuse the already loaded data when the view is recreated
        if (mCardArrayAdapter != null) {
            // Rebuilt view with data already loaded: reattach the kept adapter and show the data
            // panel directly.
            mCurrentOrdersRecyclerView.setAdapter(mCardArrayAdapter);
            mDataView.setVisibility(View.VISIBLE);
        } else
            mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnFragmentInteractionListener; otherwise attaching
        // throws a ClassCastException naming the activity.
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

    @Override
    public void onRefresh() {
        // Swipe refresh does not refetch in place: it starts MyOrders, then after one second stops
        // the spinner and finishes the current activity.
        refreshFragement();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                getActivity().finish();
            }
        }, 1000);
    }

    private void getCurrentOrders() {
        // Query asks for active orders only, sorted by creation time descending.
        String params = "?isActive=true&creation=desc";
        String url = C.BASE_URL + "/user/order" + params;
        CustomRequest stringRequest = new CustomRequest(Request.Method.GET, url, null, getContext(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The user may have left My Orders while the request was in flight.
                        if (!isAdded()) return;
                        try {
                            System.out.println(response);
                            handleOnSuccess(response);
                            mProgressView.setVisibility(View.GONE);
                            // status is read again after handleOnSuccess; if the key is missing,
                            // the catch below shows the error panel with the JSON message.
                            Boolean status = response.getBoolean("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mProgressView.setVisibility(View.GONE);
                            mErrorView.setVisibility(View.VISIBLE);
                            mErrorMessageTextView.setText(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // NoConnectionError shows the no-internet panel; AuthFailureError shows an
                        // authentication message; every other VolleyError, including server
                        // errors, shows the timed-out message in the error panel.
                        if (error instanceof NoConnectionError) {
                            mProgressView.setVisibility(View.GONE);
                            mNoInternetView.setVisibility(View.VISIBLE);
                            mErrorView.setVisibility(View.GONE);
                        } else if (error instanceof AuthFailureError) {
                            //Error indicating that there was an Authentication Failure while performing the request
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
        //Adding request queue
        mRequestQueue.add(stringRequest);
    }

    private void handleOnSuccess(JSONObject response) {
        try {
            // Expects a top-level boolean status and an order array; either missing throws
            // JSONException, which the outer catch turns into the error panel.
            Boolean status = response.getBoolean("status");
            JSONArray order = response.getJSONArray("order");
            System.out.println("orders" + order);
            String outletAddress = "Address";
            String outletName;
            String orderStatus = "";
            Double orderTotal = 0.0;
            String userOrderRef;
            mOrderModel = new OrderModel();

            mProgressView.setVisibility(View.GONE);
            if (status) {
                mCards.clear();
                // An empty array still counts as success: the error panel shows the no-orders
                // message with its retry button hidden, and after the loop the data panel is also
                // made visible with no cards.
                if (order.length() == 0) {
                    mErrorMessageTextView.setText("You have no Active Orders, start ordering!");
                    mErrorView.setVisibility(View.VISIBLE);
                    errorRefreshData.setVisibility(View.GONE);
                }
                for (int i = 0; i < order.length(); i++) {
                    JSONObject singleOrder = order.getJSONObject(i);
                    userOrderRef = singleOrder.getString("userOrderRef");
                    // forOutlet.name is required and read first; extra.actualForOutlet.name
                    // replaces it when present, and any failure reading that path falls back to
                    // forOutlet.name.
                    outletName = singleOrder.getJSONObject("forOutlet").getString("name");
                    try {
                        outletName = singleOrder.getJSONObject("extra").getJSONObject("actualForOutlet").getString("name");
                    } catch (Exception e) {
                        e.printStackTrace();
                        outletName = singleOrder.getJSONObject("forOutlet").getString("name");
                    }
                    // Later checks override earlier ones. Example: isAccepted true, isComplete
                    // true, isDelivered true gives Confirmed, then Ready, then Delivered. When
                    // isAccepted is false, the && short-circuits, so isComplete and isDelivered
                    // are never read and the status stays Awaiting Confirmation.
                    if (order.getJSONObject(i).getBoolean("isAccepted"))
                        orderStatus = "Confirmed";
                    else
                        orderStatus = "Awaiting Confirmation";
                    if (order.getJSONObject(i).getBoolean("isAccepted") && order.getJSONObject(i).getBoolean("isComplete"))
                        orderStatus = "Ready";
                    if (order.getJSONObject(i).getBoolean("isAccepted") && order.getJSONObject(i).getBoolean("isDelivered"))
                        orderStatus = "Delivered";
                    // Each order's own order array lists its line items; the total is reset per
                    // order so it is not carried over from the previous card.
                    JSONArray orderItems = order.getJSONObject(i).getJSONArray("order");
                    mOrderItems = new ArrayList<OrderItem>();
                    orderTotal = 0.0;
                    for (int j = 0; j < orderItems.length(); j++) {
                        JSONObject singleItem = orderItems.getJSONObject(j);
                        String name = singleItem.getString("name");
                        String itemId = singleItem.getString("itemId");
                        // getString also returns the text of numeric JSON values, so these fields
                        // may arrive as numbers or strings before parseDouble.
                        Double quantity = Double.parseDouble(singleItem.getString("quantity"));
                        Double amount = Double.parseDouble(singleItem.getString("amount"));
                        Double itemTotal = Double.parseDouble(singleItem.getString("total"));
                        OrderItem orderItem = new OrderItem(itemId, name, quantity, amount, itemTotal, 0.0);
                        orderItem.setType(singleItem.getString("type"));
                        mOrderItems.add(orderItem);
                        // The card total is the sum of the item totals. Example: items with totals
                        // 120 and 80 give an orderTotal of 200.0.
                        orderTotal += itemTotal;
                    }

                    // forUser must carry id, name and username; any one missing aborts the whole
                    // list through the outer catch.
                    ForUser forUser = new ForUser();
                    forUser.setId(singleOrder.getJSONObject("forUser").getString("id"));
                    forUser.setName(singleOrder.getJSONObject("forUser").getString("name"));
                    forUser.setUsername(singleOrder.getJSONObject("forUser").getString("username"));
                    String paymentMode = order.getJSONObject(i).getString("paymentMode");
                    String serveMode = order.getJSONObject(i).getString("serveMode");

                    // paymentSummary itself is required, but payment, taxPolicy and coupon inside
                    // it are each optional.
                    JSONObject paymentSummaryJson = order.getJSONObject(i).getJSONObject("paymentSummary");
                    PaymentSummary mPaymentSummary = new PaymentSummary(paymentMode);
                    if (paymentSummaryJson.has("payment")) {
                        JSONObject paymentJson = paymentSummaryJson.getJSONObject("payment");
                        Payment payment = new Payment(paymentJson.getString("method"),
                                paymentJson.getString("orderInvoiceId"),
                                paymentJson.getString("statusCode"),
                                paymentJson.getString("statusMessage"),
                                paymentJson.getString("amount"),
                                paymentJson.getString("afterTaxAmount"));
                        mPaymentSummary.setPayment(payment);
                    }

                    // taxPolicy stays as raw JSON and is handed to CustomCardExpand, or null when
                    // absent.
                    JSONObject taxPolicyJson = null;
                    if (paymentSummaryJson.has("taxPolicy")) {
                        taxPolicyJson = paymentSummaryJson.getJSONObject("taxPolicy");
                    }
                    if (paymentSummaryJson.has("coupon")) {
                        // The coupon is mapped by Gson from its JSON text into a Coupon; with no
                        // coupon key it is set to null explicitly.
                        Gson gson = new Gson();
                        Coupon coupon = gson.fromJson(paymentSummaryJson.getJSONObject("coupon").toString(), Coupon.class);
                        mPaymentSummary.setCoupon(coupon);
                    } else {
                        mPaymentSummary.setCoupon(null);
                    }

                    // Unlike the optional summary fields, serveSummary and its when, screen, row
                    // and seat keys are required. Any one missing throws, and the catch at the
                    // bottom shows the error view instead of the orders.
                    JSONObject serveSummary = order.getJSONObject(i).getJSONObject("serveSummary");
                    ServeModeSummary mServeModeSummary = new ServeModeSummary(serveMode, serveSummary.getString("when"), serveSummary.getString("screen"),
                            serveSummary.getString("row"), serveSummary.getString("seat"));

                    CheckoutDetails mCheckoutDetails = new CheckoutDetails();
                    mCheckoutDetails.setPaymentMode(paymentMode);
                    mCheckoutDetails.setServeMode(serveMode);
                    mCheckoutDetails.setServeModeSummary(mServeModeSummary);
                    mCheckoutDetails.setPaymentSummary(mPaymentSummary);
                    // creation.$date is passed to AppUtils.getDateFromMillis, and the resulting
                    // text is used both in the model and on the card.
                    String dateTime = AppUtils.getDateFromMillis(order.getJSONObject(i).getJSONObject("creation").getString("$date"));

                    mOrderModel = new OrderModel(forUser, userOrderRef, mOrderItems, mCheckoutDetails, dateTime);
                    ArrayList<String> orderStates = new ArrayList<>();
                    // orderStates is optional and defaults to an empty list; each entry is cast to
                    // String, so a non-string entry throws ClassCastException, which the
                    // JSONException catch does not handle.
                    if(singleOrder.has("extra") && singleOrder.getJSONObject("extra").has("orderStates")) {
                        JSONArray orderStatesArr = singleOrder.getJSONObject("extra").getJSONArray("orderStates");
                        for(int ir = 0 ;ir < orderStatesArr.length() ; ir++) {
                            orderStates.add((String)orderStatesArr.get(ir));
                        }
                    }
                    System.out.println(orderStates);
                    // The card shows the outlet, status, reference, date and order states, and its
                    // expand section holds the full OrderModel with the total and tax policy.
                    Card card = new CustomCard(getContext(), R.layout.single_order_item_custom_card, outletName, outletAddress, orderStatus, userOrderRef, dateTime, orderStates);
                    // Tapping anywhere on the card toggles the expand section, with no highlight
                    // on the tapped view.
                    ViewToClickToExpand viewToClickToExpand = ViewToClickToExpand.builder()
                            .highlightView(false)
                            .setupCardElement(ViewToClickToExpand.CardElementUI.CARD);
                    card.setViewToClickToExpand(viewToClickToExpand);

                    CardExpand expand = new CustomCardExpand(getContext(), orderTotal, mOrderModel, taxPolicyJson);
                    expand.setTitle("Current Order");
                    card.addCardExpand(expand);
                    mCards.add(card);
                }
                // Only the first successful load creates and attaches the adapter; later loads
                // refill mCards and ask the existing adapter to redraw.
                if (mCardArrayAdapter != null) {
                    mCardArrayAdapter.notifyDataSetChanged();
                } else {
                    mCardArrayAdapter = new CardArrayRecyclerViewAdapter(getActivity(), mCards);
                    mCurrentOrdersRecyclerView.setAdapter(mCardArrayAdapter);
                }
                mDataView.setVisibility(View.VISIBLE);
            } else {
                // When status is false, the server's message is shown as a toast and in the
                // error view. The progress view was already hidden above.
                String message = response.getString("message");
                Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                mErrorMessageTextView.setText(message);
                mErrorView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // Any JSONException from parsing ends the whole load: its message appears in the error
            // panel and the cards built so far are not shown.
            e.printStackTrace();
            mErrorMessageTextView.setText(e.getMessage());
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a fresh MyOrders activity; onRefresh finishes the current one a second later.
     */
    private void refreshFragement() {
        Intent intent = new Intent(getActivity(), MyOrders.class);
        startActivity(intent);
    }

    /**
     * Hosts must implement this to be attached; onAttach enforces the cast.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
