/*
 * Shows a cart: orders passed in the arguments go into an expandable list, one group per order,
 * and a checkout button sits beneath it. onCreate reads the orders. onCreateView builds the views
 * and then calls setGrandTotal. setGrandTotal writes each order's OutletPayment and the rounded
 * grandOrderTotal field, which the checkout click later reads. The click checks the first order's
 * minimum amount, then opens Checkout if a shared preference flag marks the user as logged in, or
 * the login screen otherwise. The host must implement OnFragmentInteractionListener and is cast to
 * MainActivity.
 */
package in.prisatra.prisatra.Fragments;

import in.prisatra.prisatra.Utils.C;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.StartCheckoutEvent;

import in.prisatra.prisatra.Activities.Checkout;
import in.prisatra.prisatra.Activities.LoginActivityNew;
import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Adapters.ExpandableOrderListAdapter;
import in.prisatra.prisatra.Entities.Order;
import in.prisatra.prisatra.Entities.Policy;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;
import in.prisatra.prisatra.Utils.VolleyRequestQueue;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;

public class Cart extends Fragment implements View.OnClickListener {
    /**
     * Bundle key for the serialized order list; newInstance writes it and onCreate reads it, so
     * both must use this same key.
     */
    private static final String ARG_PARAM1 = "orders";
    private static final String ARG_PARAM2 = "param2";
    private OnFragmentInteractionListener mListener;
    private RequestQueue mRequestQueue;
    private ArrayList<Order> orders;
    private ExpandableListView mOrderList;
    private LinearLayout mNoOrders;
    private ExpandableOrderListAdapter mExpandableOrderListAdapter;
    private TextView mGrandTotal;
    private String mParam2;
    TextView mServerMessage;
    /**
     * Rounded to two decimals by setGrandTotal; the checkout click compares it with the minimum
     * order amount and passes it to Checkout as an extra.
     */
    float grandOrderTotal;
    String grandOrderTotalString;
    private LinearLayout mCheckoutFooter;
    private Button mCheckoutDetails;
    private RelativeLayout mCartContainerView;
    private ArrayList<TextView> mAllTextViews = new ArrayList<>();
    ArrayList<Button> mAllButtons = new ArrayList<>();
    private Toolbar mToobar;

    public Cart() {

    }

    /**
     * The orders travel through putSerializable, so every Order in the list must be serializable
     * when the arguments bundle is saved.
     */
    public static Cart newInstance(ArrayList<Order> orders, String param2) {
        Cart fragment = new Cart();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, orders);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not retained across configuration changes, so each new instance reads
        // the orders from its arguments again.
        setRetainInstance(false);
        if (getArguments() != null) {
            // Without arguments, orders stays null, and onCreateView and setGrandTotal both call
            // orders.size(); create the fragment through newInstance.
            orders = (ArrayList<Order>) getArguments().getSerializable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        setHasOptionsMenu(true);
        // The queue comes from a shared singleton built on the application context rather than on
        // the activity.
        mRequestQueue = VolleyRequestQueue.getInstance(getActivity().getApplicationContext()).getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("CartFragment", "OnCreateView has been called here");
        View v = inflater.inflate(R.layout.fragment_cart, container, false);
        ((MainActivity)getActivity()).hideHamburger();
        mOrderList = (ExpandableListView) v.findViewById(R.id.list);
        mNoOrders = (LinearLayout) v.findViewById(R.id.no_orders);
        TextView mNoOrderText = (TextView) v.findViewById(R.id.no_orders_text);
        mGrandTotal =  (TextView) v.findViewById(R.id.grand_total);
        mServerMessage = (TextView) v.findViewById(R.id.server_message);
        mAllTextViews.add(mGrandTotal);
        mAllTextViews.add(mServerMessage);
        mAllTextViews.add(mNoOrderText);
        AppUtils.setFont(getContext(), mAllTextViews);
        // onAttach runs before onCreateView, so mListener is already set when the adapter receives
        // it together with this fragment as click listener.
        mExpandableOrderListAdapter = new ExpandableOrderListAdapter(getActivity(), orders, this, mListener);
        mCheckoutDetails = (Button) v.findViewById(R.id.checkout_details_btn);
        mCartContainerView = (RelativeLayout) v.findViewById(R.id.cart_container_view);
        mAllButtons.add(mCheckoutDetails);
        AppUtils.setFontForButton(getActivity(), mAllButtons);
        mCheckoutFooter = (LinearLayout) v.findViewById(R.id.checkout_footer);
        mCheckoutDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first order's outlet payment policy sets the minimum. Example: minimum
                // 200 and grand total 150 set canCheckout to false and show "The minimum order
                // amount should be: ₹ 200.0".
                boolean canCheckout = true;
                float minOrderTotalAmount = 0;
                try {
                    //Check for the min order Total here
                    if(orders != null && orders.size() > 0) {
                        // A null anywhere along this policy chain throws, and the catch block
                        // below then proceeds to checkout without any minimum check.
                        minOrderTotalAmount = orders.get(0).getForOutlet().getPolicy().paymentPolicy.minOrderTotalAmount;
                        if (minOrderTotalAmount > 0) {
                            if (grandOrderTotal < minOrderTotalAmount) {
                                canCheckout = false;
                            }
                        }
                    }
                    if(canCheckout) {
                        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PrisatraPreferences", Context.MODE_PRIVATE);
                        // The login flag lives in the "PrisatraPreferences" file. A logged-in user
                        // goes to Checkout; anyone else goes to LoginActivityNew with CHECKOUT set
                        // to true.
                        if (sharedPreferences.getBoolean("prisatra_logged_user", false)) {
                            Intent intent = new Intent(getActivity().getBaseContext(), Checkout.class);
                            intent.putExtra("order", orders);
                            intent.putExtra("grandOrderTotal", grandOrderTotal);
                            // The item count sent here is the number of orders, not the number of
                            // line items; missing profile fields fall back to the fixed
                            // placeholder strings.
                            Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                                    .putTotalPrice(BigDecimal.valueOf(grandOrderTotal))
                                    .putCurrency(Currency.getInstance("INR"))
                                    .putItemCount(orders.size())
                                    .putCustomAttribute("From", "Click on checkout")
                                    .putCustomAttribute("User", sharedPreferences.getString("name", "NewUserName"))
                                    .putCustomAttribute("Email", sharedPreferences.getString("username", "NewUserEmail"))
                                    .putCustomAttribute("Mobile", sharedPreferences.getString("mobile", "NewUserMobile")));
                            // The activity starts Checkout, so the result arrives in the
                            // activity's onActivityResult under C.CHECKOUT, not in this fragment.
                            getActivity().startActivityForResult(intent, C.CHECKOUT);
                        } else {
                            Intent signinIntent = new Intent(getActivity(), LoginActivityNew.class);
                            signinIntent.putExtra("CHECKOUT", true);
                            getActivity().startActivityForResult(signinIntent, C.LOGIN_CHECKOUT_REQUEST);
                        }

                    } else {
                        String errorMessage = "The minimum order amount should be: \u20b9 "+ minOrderTotalAmount;
                        Snackbar snackbar = Snackbar.make(mCartContainerView, errorMessage, Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Repeats the logged-in or login branch above, skipping the minimum-amount
                    // rule.
                    e.printStackTrace();
                    final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PrisatraPreferences", Context.MODE_PRIVATE);
                    if (sharedPreferences.getBoolean("prisatra_logged_user", false)) {
                        Intent intent = new Intent(getActivity().getBaseContext(), Checkout.class);
                        intent.putExtra("order", orders);
                        intent.putExtra("grandOrderTotal", grandOrderTotal);
                        Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                                .putTotalPrice(BigDecimal.valueOf(grandOrderTotal))
                                .putCurrency(Currency.getInstance("INR"))
                                .putItemCount(orders.size())
                                .putCustomAttribute("From", "Click on checkout")
                                .putCustomAttribute("User", sharedPreferences.getString("name", "NewUserName"))
                                .putCustomAttribute("Email", sharedPreferences.getString("username", "NewUserEmail"))
                                .putCustomAttribute("Mobile", sharedPreferences.getString("mobile", "NewUserMobile")));
                        getActivity().startActivityForResult(intent, C.CHECKOUT);
                    } else {
                        Intent signinIntent = new Intent(getActivity(), LoginActivityNew.class);
                        signinIntent.putExtra("CHECKOUT", true);
                        getActivity().startActivityForResult(signinIntent, C.LOGIN_CHECKOUT_REQUEST);
                    }
                }
            }
        });
        // Fills each order's OutletPayment and grandOrderTotal before the list is attached and
        // before any checkout click can read them.
        setGrandTotal();
        mOrderList.setAdapter(mExpandableOrderListAdapter);
        // Every group is expanded so the items of all orders are visible at once.
        for (int i = 0; i < orders.size(); i++) {
            mOrderList.expandGroup(i);
        }
        // For an empty list, setGrandTotal already hit orders.get(0), threw, and took the catch
        // path with a zero total, which sets these same visibilities.
        if (orders.size() == 0){
            mNoOrders.setVisibility(View.VISIBLE);
            mCheckoutFooter.setVisibility(View.GONE);
        }
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        // The toolbar belongs to the activity layout, so it is looked up through getActivity() and
        // not in the fragment view.
        mToobar = (Toolbar) getActivity().findViewById(R.id.app_bar);
        TextView mTitle = (TextView) mToobar.findViewById(R.id.toolbar_title);
        mTitle.setText("Verify Your Order");
        // Clears all four compound drawables from the title.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        TextView mHead = (TextView) mToobar.findViewById(R.id.toolbar_head);
        mHead.setVisibility(View.GONE);
    }

    /**
     * Left empty, so this fragment changes nothing in the menu even though it sets
     * setHasOptionsMenu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time with a
            // ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment holds no reference to a departed activity.
        mListener = null;
    }

    /**
     * For each order, the subtotal is the sum of item totals. Service tax and VAT are percentages
     * of that subtotal. Service charge is a percentage of the subtotal plus the taxes already
     * added. "direct" extras are added as flat amounts. Example: subtotal 100, service tax 5, VAT
     * 12 and service charge 10 give 17 in taxes, then 117*10/100 = 11.7, for 128.7 in all.
     */
    public void setGrandTotal(){
        float finalGrandTotal = 0;
        for(int j = 0; j < orders.size(); j++) {
            float totalAmount = 0;
            float grandTotalAmount = 0;
            for (int k = 0; k < orders.get(j).getOrderList().size(); k++) {
                totalAmount += orders.get(j).getOrderList().get(k).getTotal();
            }
            Policy.TaxPolicy taxPolicy = orders.get(j).getForOutlet().getPolicy().taxPolicy;
            if(taxPolicy != null){
                if(taxPolicy.serviceTax != null){
                    float serviceTax = Float.valueOf(taxPolicy.serviceTax.value);
                    float serviceTaxAmount = (totalAmount*serviceTax)/100;
                    grandTotalAmount += serviceTaxAmount;
                }
                if(taxPolicy.vat != null){
                    float vat = Float.valueOf(taxPolicy.vat.value);
                    float vatAmount = (totalAmount*vat)/100;
                    grandTotalAmount += vatAmount;
                }
                if(taxPolicy.serviceCharge != null){
                    float serviceCharge = Float.valueOf(taxPolicy.serviceCharge.value);
                    // This charge must come after the taxes, because it includes grandTotalAmount
                    // in its base.
                    float serviceChargeAmount = ((totalAmount+grandTotalAmount)*serviceCharge)/100;
                    grandTotalAmount += serviceChargeAmount;
                }
                if(taxPolicy.extraCharges != null) {
                    if (taxPolicy.extraCharges.size() > 0) {
                        for(Policy.TaxPolicy.ExtraCharges e: taxPolicy.extraCharges){
                            // Extra charges of any type other than "direct" add nothing.
                            if("direct".equals(e.type)){
                                float extraCharge = Float.valueOf(e.value);
                                grandTotalAmount += extraCharge;
                            }
                        }
                    }
                }
            }
            // The unrounded after-charge amount is added to the running total, so rounding happens
            // once on the sum rather than per order.
            finalGrandTotal += grandTotalAmount + totalAmount;
            float afterTaxAmount = grandTotalAmount + totalAmount;
            // Round to two decimal places
            double mul = (Math.round(afterTaxAmount * 100.0));
            afterTaxAmount =  (float) (mul/100);
            try {
                Policy.ServePolicy servePolicy = orders.get(j).getForOutlet().getPolicy().servePolicy;
                // Event outlets put the event price in all three payment fields and ignore the
                // item subtotal. Any exception, such as a missing serve policy or a null type,
                // falls back to the regular amounts in the catch.
                if(orders.get(j).getForOutlet().getType().equals("event")) {
                    orders.get(j).setOutletPayment(new Order.OutletPayment(String.valueOf(servePolicy.bookEvent.eventPrice), String.valueOf(servePolicy.bookEvent.eventPrice), String.valueOf(servePolicy.bookEvent.eventPrice)));
                } else {
                    // The first field gets the subtotal before charges; the second and third get
                    // the rounded after-charge amount.
                    orders.get(j).setOutletPayment(new Order.OutletPayment(String.valueOf(totalAmount), String.valueOf(afterTaxAmount), String.valueOf(afterTaxAmount)));
                }
            } catch (Exception e){
                e.printStackTrace();
                orders.get(j).setOutletPayment(new Order.OutletPayment(String.valueOf(totalAmount), String.valueOf(afterTaxAmount), String.valueOf(afterTaxAmount)));
            }
        }

        double mul = (Math.round(finalGrandTotal * 100.0));
        grandOrderTotal =  (float) (mul/100);
        try {
            // Only the first order's outlet type decides the display. For an event the total text
            // is blank and the footer shows even when the total is 0.
            if(orders.get(0).getForOutlet().getType().equals("event")) {
                mGrandTotal.setText("");
                mCheckoutFooter.setVisibility(View.VISIBLE);
                mNoOrders.setVisibility(View.GONE);
            } else {
                // A zero total, for example when every item totals 0, hides the footer and shows
                // the empty-cart panel.
                if (grandOrderTotal == 0){
                    mNoOrders.setVisibility(View.VISIBLE);
                    mCheckoutFooter.setVisibility(View.GONE);
                } else {
                    // The "0.00" pattern always prints two decimals, so 128.7 shows as "₹ 128.70".
                    String total = new DecimalFormat("0.00").format(grandOrderTotal);
                    total = "\u20b9 " + total;
                    mGrandTotal.setText(total);
                    mCheckoutFooter.setVisibility(View.VISIBLE);
                    mNoOrders.setVisibility(View.GONE);
                }
            }
        } catch (Exception e){
            // Reached when orders is empty, because get(0) throws, or when the outlet or its type
            // is missing; the display then follows the non-event rules.
            if (grandOrderTotal == 0){
                mNoOrders.setVisibility(View.VISIBLE);
                mCheckoutFooter.setVisibility(View.GONE);
            } else {
                String total = new DecimalFormat("0.00").format(grandOrderTotal);
                total = "\u20b9 " + total;
                mGrandTotal.setText(total);
                mCheckoutFooter.setVisibility(View.VISIBLE);
                mNoOrders.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The host decides what each action code means; this fragment passes the listener to the
         * adapter, which makes the calls.
         */
        public void onCartFragmentInteraction(Integer action);
    }

}
