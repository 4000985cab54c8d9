/*
 * Runs the checkout screen. It reads the order list and the starting total from the launching
 * intent and builds serve-mode tabs from the first order's outlet policy. Fragment callbacks write
 * the chosen serve details into one shared CheckoutDetails object. The charged amount lives in
 * grandOrderTotal, while grandOrderTotalWOCoupon keeps the pre-discount baseline that coupon
 * removal restores. A cash order goes through a confirmation dialog to PlaceOrderActivity. A card
 * order opens a dialog whose gateway options come from the server, then starts the PayU or
 * Mobikwik SDK, and onActivityResult turns a successful gateway result into a Payment record
 * before placing the order.
 */
package in.prisatra.prisatra.Activities;

import in.prisatra.prisatra.Utils.C;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.sellerix.sdk.MobikwikSDK;
import com.sellerix.sdk.lib.MKTransactionResponse;
import com.sellerix.sdk.lib.Transaction;
import com.sellerix.sdk.lib.TransactionConfiguration;
import com.sellerix.sdk.lib.User;
import com.sellerix.sdk.lib.payinstrument.PaymentInstrumentType;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Model.PostData;
import com.payu.india.PostParams.PaymentPostParams;
import com.payu.payuui.PayUBaseActivity;
import com.payu.payuui.PaymentsActivity;

import in.prisatra.prisatra.Adapters.CheckoutScreenFragmentPagerAdapter;
import in.prisatra.prisatra.Entities.MyOrderListItem;
import in.prisatra.prisatra.Entities.Order;
import in.prisatra.prisatra.Entities.Policy;
import in.prisatra.prisatra.Fragments.EventCheckout;
import in.prisatra.prisatra.Fragments.PickupCheckout;
import in.prisatra.prisatra.Fragments.ServeonseatCheckout;
import in.prisatra.prisatra.Models.CheckoutDetails;
import in.prisatra.prisatra.Models.Coupon;
import in.prisatra.prisatra.Models.Payment;
import in.prisatra.prisatra.Models.PaymentSummary;
import in.prisatra.prisatra.Models.ServeModeSummary;
import in.prisatra.prisatra.Models.UserCredits;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;
import in.prisatra.prisatra.Utils.CustomRequest;
import in.prisatra.prisatra.Utils.VolleyRequestQueue;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces of the three checkout fragments, so each tab reports its
 * selection back through the setSelectedOptionsFrom... callbacks below.
 */
public class Checkout extends AppCompatActivity implements View.OnClickListener, PickupCheckout.OnFragmentInteractionListener, ServeonseatCheckout.OnFragmentInteractionListener, EventCheckout.OnFragmentInteractionListener {

    /**
     * Root view that every payment-result Snackbar in onActivityResult is anchored to.
     */
    RelativeLayout mCheckoutView;
    private TabLayout mTabHeaderSlider;
    private ViewPager mViewPager;
    private ArrayList<MyOrderListItem> mMyorderListItem;
    private CheckoutScreenFragmentPagerAdapter mMyOrdersFragmentPagerAdapter;
    private Button mPayByCash;
    private Button mPayByCard;
    private Toolbar mToobar;
    TextView mTitle;
    /**
     * Payment-options dialog assigned in openPaymentDialog. The callbacks of
     * getPrisatraPaymentOptions look up views inside it, so that request relies on this field
     * already holding the open dialog.
     */
    private Dialog mDialog;
    CardView mModeOfPaymentView;
    TextView mRemoveCoupon;
    RelativeLayout mPostCouponView;
    LinearLayout mPreCouponView;
    LinearLayout mCreditOptionsLayout;
    TextView mOrderTotalTextBeforeCoupon;
    private ProgressBar mCouponProgressBar;
    private TextView mServerMessage;
    EditText mOfferCode;
    Button mOfferClaimBtn;
    /**
     * Tab titles in page order, shared with the pager adapter. The tab listener picks the serve
     * mode by comparing these titles with constants, so the titles and the constants have to
     * agree.
     */
    private ArrayList<String> mTabTitles;
    /**
     * Set to true by either payment button and never set back to false in this class; Place Order
     * needs it.
     */
    Boolean mPaymentModeChecked = false;
    /**
     * Set only when the serve-on-seat fragment reports a complete selection; like the other
     * selection flags, it is never cleared afterwards.
     */
    Boolean mSeatDetailsSelected = false;
    Boolean isEventSelected = false;
    TextView mPaymentModeText;
    TextView mServeModeText;
    /**
     * Stays null until /user/account answers with status true. The credits checkbox handler
     * ignores toggles while it is null.
     */
    UserCredits userCredits;


    private RequestQueue mRequestQueue;
    LinearLayout mCouponParentLayout;

    private ArrayList<Order> mOrders;
    /**
     * Set only when the pickup fragment reports a chosen time; together with the seat and event
     * flags it lets Place Order proceed.
     */
    Boolean mTimeChecked = false;
    Policy policy = new Policy();

    /**
     * Defaults to pickup, on time, with "none" for the seat fields and cash as the payment. The
     * tab, fragment, payment, coupon and credit handlers all change this one CheckoutDetails in
     * place, and it is passed whole to PlaceOrderActivity.
     */
    ServeModeSummary serveModeSummary = new ServeModeSummary("pickup", "ontime", "none", "none", "none");
    PaymentSummary paymentSummary = new PaymentSummary("cash");
    CheckoutDetails mCheckoutDetails = new CheckoutDetails("cash", "pickup", serveModeSummary, paymentSummary);
    /**
     * Amount actually charged. Coupons and credits lower it; pickup surcharges and event prices
     * change it together with the baseline below.
     */
    private float grandOrderTotal = 0.0f;
    /**
     * Pre-discount baseline. For example, an intent total of 250 sets both fields to 250; a coupon
     * lowering the charge to 200 changes only grandOrderTotal, and removing the coupon copies 250
     * back.
     */
    private float grandOrderTotalWOCoupon = 0.0f;
    String paymentMode;
    Button mPlaceOrder;
    TextView mGrandOrderTotalText;
    TextView mInfoText;
    ImageView mCancelCouponView;
    CheckBox mCreditsCheckbox;
    TextView mCreditPoints;
    TextView mPromoText;
    /**
     * Reused lists that are handed to the AppUtils font helpers; mAllTetViews is cleared and
     * refilled each time a dialog is built.
     */
    ArrayList<TextView> mAllTetViews = new ArrayList<>();
    ArrayList<Button> mAllButtons = new ArrayList<>();
    ArrayList<EditText> mAllEditText = new ArrayList<>();
    LinearLayout mPromoCodeLayout;
    private SharedPreferences mSharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_details);
        //Init a request queue
        mRequestQueue = VolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();

        // Any failure while reading the extras is swallowed, leaving mOrders null and both totals
        // at zero.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mOrders = (ArrayList<Order>) extras.getSerializable("order");
                grandOrderTotal = extras.getFloat("grandOrderTotal");
                // A zero total counts as absent and leaves the baseline at 0 as well; otherwise
                // the baseline starts equal to the charged total.
                if (grandOrderTotal != 0.0f) {
                    grandOrderTotalWOCoupon = grandOrderTotal;
                }
                System.out.println(mOrders);
            }
        } catch (Exception e) {
        }

        // This preferences file supplies the mobile, username, name and auth token that the
        // payment builders and request headers read later.
        mSharedPreferences = getSharedPreferences("PrisatraPreferences", Context.MODE_PRIVATE);
        // Order matters: setupTabs and initViews both read mOrders, and initViews must create
        // mCreditsCheckbox and mCreditPoints before the credits response from
        // getUserCreditInformation writes to them.
        setupTabs();
        initViews();
        getUserCreditInformation();
    }

    /**
     * Builds the tab list from the first order's serve policy, binds the pager adapter, applies
     * the current tab's serve mode, and sets a custom font on each tab label.
     */
    private void setupTabs() {

        mTabHeaderSlider = (TabLayout) findViewById(R.id.sliding_tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mModeOfPaymentView = (CardView) findViewById(R.id.mode_payment_view);
        mPreCouponView = (LinearLayout) findViewById(R.id.pre_coupon_view);
        mPostCouponView = (RelativeLayout) findViewById(R.id.post_coupon_view);

        mTabTitles = new ArrayList<String>();
        try {
            // A null or empty order list, or a missing outlet or policy, throws here and lands in
            // the catch, which appends a pickup tab. Titles added before the exception stay in the
            // list, and the pickup title is appended after them.
            if (mOrders.get(0) != null) {
                Policy.ServePolicy servePolicy = mOrders.get(0).getForOutlet().getPolicy().servePolicy;
                if (servePolicy != null) {
                    // The order of these checks fixes the tab order: pickup, then serve on seat,
                    // then event booking.
                    if (servePolicy.pickup.isApplicable) {
                        mTabTitles.add("Pickup At The Counter");
                    }
                    if (servePolicy.serveonseat.isApplicable) {
                        mTabTitles.add("Serve On Seat");
                    }
                    if (servePolicy.bookEvent.isApplicable) {
                        mTabTitles.add("Book Event");
                    }
                } else {
                    System.out.println("Setting the defaults for the checkout screen");
                    mTabTitles.add("Pickup At The Counter");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            mTabTitles.add("Pickup At The Counter");
        }
        // The adapter gets the same title list and orders, so page positions line up with the
        // entries of mTabTitles.
        mMyOrdersFragmentPagerAdapter = new CheckoutScreenFragmentPagerAdapter(getSupportFragmentManager(), getApplicationContext(), mTabTitles, mOrders);

        // Keeps two pages on each side of the current one alive; with at most three tabs, every
        // checkout fragment stays created while the user swipes.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mMyOrdersFragmentPagerAdapter);
        mTabHeaderSlider.setupWithViewPager(mViewPager);
        mTabHeaderSlider.setTabMode(TabLayout.MODE_FIXED);
        mTabHeaderSlider.setTabGravity(TabLayout.GRAVITY_FILL);
        // Extends ViewPagerOnTabSelectedListener so the call to super still moves the pager to the
        // tapped page before the serve mode is updated.
        TabLayout.ViewPagerOnTabSelectedListener tabListener = new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // Hides the payment card on a tab change until a payment mode has been picked; the
                // pickup and serve-on-seat branches below then decide visibility again.
                if (!mPaymentModeChecked) {
                    mModeOfPaymentView.setVisibility(View.GONE);
                }
                int position = tab.getPosition();
                // Matches by title text. A tab whose title equals neither C.PICKUP nor
                // C.SERVEONSEAT leaves the serve mode and the payment card as they were.
                if (C.PICKUP.equals(mTabTitles.get(position))) {
                    mCheckoutDetails.setServeMode("pickup");
                    mCheckoutDetails.getServeModeSummary().setMode("pickup");
                    System.out.println(mTimeChecked);
                    if (mTimeChecked) {
                        mModeOfPaymentView.setVisibility(View.VISIBLE);
                    } else {
                        mModeOfPaymentView.setVisibility(View.GONE);
                    }
                    // Resets the seat fields when switching to pickup, so screen, row and seat
                    // values from the serve-on-seat tab do not travel with a pickup order.
                    mCheckoutDetails.getServeModeSummary().setRow("none");
                    mCheckoutDetails.getServeModeSummary().setScreen("none");
                    mCheckoutDetails.getServeModeSummary().setSeat("none");

                } else if (C.SERVEONSEAT.equals(mTabTitles.get(position))) {
                    mCheckoutDetails.setServeMode("serveonseat");
                    mCheckoutDetails.getServeModeSummary().setMode("serveonseat");
                    // The payment card appears only after the serve-on-seat fragment has reported
                    // a complete seat selection.
                    if (mSeatDetailsSelected) {
                        mModeOfPaymentView.setVisibility(View.VISIBLE);
                    } else {
                        mModeOfPaymentView.setVisibility(View.GONE);
                    }
                }
                System.out.println("Current Tab selected " + String.valueOf(position));
            }
        };
        // Registered only after setupWithViewPager, so this listener is the one that reacts to
        // later tab taps.
        mTabHeaderSlider.setOnTabSelectedListener(tabListener);
        // The first tab is shown without a selection event, so its serve mode is applied here.
        tabListener.onTabSelected(mTabHeaderSlider.getTabAt(0));

        // Treats the first child of the TabLayout as the strip of tab views and sets the font on
        // every TextView inside each tab. Any failure here is only printed, and the tabs keep
        // their default font.
        try {
            ViewGroup vg = (ViewGroup) mTabHeaderSlider.getChildAt(0);
            int tabsCount = vg.getChildCount();
            System.out.println(tabsCount);

            for (int j = 0; j < tabsCount; j++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();
                System.out.println(tabChildsCount);
                for (int i = 0; i < tabChildsCount; i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView) {

                        System.out.println("Here it is the instance");
                        // The font is loaded from assets again for each tab label found.
                        Typeface font = Typeface.createFromAsset(getAssets(), "DroidSans.ttf");

                        try {
                            ((TextView) tabViewChild).setTypeface(font);
                        } catch (Exception e) {
                            Log.d("AppUtils", "Error in setting the font");

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds and styles the toolbar, totals, coupon, credit and payment views, and wires their
     * listeners. It then shows only the payment buttons and the credit and promo sections that the
     * first order's payment policy allows.
     */
    private void initViews() {
        mCheckoutView = (RelativeLayout) findViewById(R.id.checkout_container_view);
        mToobar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(mToobar);
        mTitle = (TextView) mToobar.findViewById(R.id.toolbar_title);
        mTitle.setText("Checkout");
        // Removes any click handler from the toolbar title, so tapping the title does nothing on
        // this screen.
        mTitle.setOnClickListener(null);

        mOrderTotalTextBeforeCoupon = (TextView) findViewById(R.id.order_total_before_coupon);
        mGrandOrderTotalText = (TextView) findViewById(R.id.grand_order_total);
        mInfoText = (TextView) findViewById(R.id.info_text);
        mServerMessage = (TextView) findViewById(R.id.server_message);
        mRemoveCoupon = (TextView) findViewById(R.id.remove_coupon);
        mRemoveCoupon.setOnClickListener(this);
        mCreditPoints = (TextView) findViewById(R.id.prisatra_credits);
        mPromoText = (TextView) findViewById(R.id.promo_code_text);

        mAllTetViews.add(mTitle);
        mAllTetViews.add(mOrderTotalTextBeforeCoupon);
        mAllTetViews.add(mGrandOrderTotalText);
        mAllTetViews.add(mInfoText);
        mAllTetViews.add(mServerMessage);
        mAllTetViews.add(mRemoveCoupon);
        mAllTetViews.add(mPromoText);
        mAllTetViews.add(mCreditPoints);
        AppUtils.setFont(this, mAllTetViews);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mCouponParentLayout = (LinearLayout) findViewById(R.id.coupon_parent_layout);
        mCreditOptionsLayout = (LinearLayout) findViewById(R.id.credit_option_layout);
        mPromoCodeLayout = (LinearLayout) findViewById(R.id.promo_code_layout);
        mCancelCouponView = (ImageView) findViewById(R.id.cancel_coupon_view);

        mCreditsCheckbox = (CheckBox) findViewById(R.id.credits_checkbox);
        AppUtils.setFontForCheckbox(this, mCreditsCheckbox);
        // Checking the box subtracts credits and unchecking it adds them back, but only once
        // userCredits has loaded. Toggles made before then leave the total unchanged.
        mCreditsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (userCredits != null) {
                        applyPrisatraCredits();
                    }
                } else {
                    if (userCredits != null) {
                        resetPrisatraCredits();
                    }
                }
            }
        });

        // Opening promo entry hides the credit options, and cancelling brings them back, so the
        // credit option and the coupon entry are not shown at the same time.
        mPromoCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCreditOptionsLayout.setVisibility(View.GONE);
                mCouponParentLayout.setVisibility(View.VISIBLE);
            }
        });

        mCancelCouponView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCreditOptionsLayout.setVisibility(View.VISIBLE);
                mCouponParentLayout.setVisibility(View.GONE);
            }
        });

        // Strikes through the original-total text, which is filled in only after a coupon or
        // credits lower the charge.
        mOrderTotalTextBeforeCoupon.setPaintFlags(mOrderTotalTextBeforeCoupon.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Shows the total with two decimals and a "/-" suffix; for example, 250 becomes
        // "250.00/-". A zero total leaves the layout's text in place.
        if (grandOrderTotal != 0.0f) {
            mGrandOrderTotalText.setText(String.valueOf((new DecimalFormat("0.00").format(grandOrderTotal)) + "/-"));
        }

        mCouponProgressBar = (ProgressBar) findViewById(R.id.coupon_progress_bar);
        mPayByCash = (Button) findViewById(R.id.pay_by_cash_btn);
        mPayByCard = (Button) findViewById(R.id.pay_by_card_btn);
        mOfferCode = (EditText) findViewById(R.id.offer_code);
        mOfferClaimBtn = (Button) findViewById(R.id.offer_claim_btn);
        mOfferClaimBtn.setOnClickListener(this);
        mPayByCash.setOnClickListener(this);
        mPayByCard.setOnClickListener(this);

        mAllEditText.add(mOfferCode);
        AppUtils.setFontForEditBox(this, mAllEditText);

        String infoText = "Accepted payment mode: ";

        // The first order's payment policy decides which payment buttons are visible and builds
        // the accepted-modes text.
        if (mOrders.get(0) != null) {
            Policy.PaymentPolicy paymentPolicy = mOrders.get(0).getForOutlet().getPolicy().paymentPolicy;
            if (paymentPolicy.cash.isApplicable) {
                mPayByCash.setVisibility(View.VISIBLE);
                infoText = infoText + "Cash";
            } else {
                mPayByCash.setVisibility(View.GONE);
            }

            if (paymentPolicy.card.isApplicable) {
                mPayByCard.setVisibility(View.VISIBLE);
                // Traced: cash and card both allowed gives "Accepted payment mode: Cash& Online";
                // card only gives "Accepted payment mode: Online"; neither leaves the text ending
                // after the colon.
                if (infoText.contains("Cash")) {
                    infoText = infoText + "& Online";
                } else {
                    infoText = infoText + "Online";
                }
            } else {
                mPayByCard.setVisibility(View.GONE);
            }

            // A missing credit or promo policy is treated the same as one that is not applicable,
            // and hides that section.
            if (paymentPolicy.credit != null && paymentPolicy.credit.isApplicable) {
                mCreditOptionsLayout.setVisibility(View.VISIBLE);
            } else {
                mCreditOptionsLayout.setVisibility(View.GONE);

            }

            if (paymentPolicy.promo != null && paymentPolicy.promo.isApplicable) {
                mPromoCodeLayout.setVisibility(View.VISIBLE);
            } else {
                mPromoCodeLayout.setVisibility(View.GONE);
            }


        }
        mInfoText.setText(infoText);
        mPlaceOrder = (Button) findViewById(R.id.place_order_btn);
        mPlaceOrder.setOnClickListener(this);
        // Place Order starts greyed out. This changes only its colours; the click is still
        // handled, and onClick itself checks the selection flags.
        deactivateButton(mPlaceOrder);

        mAllButtons.add(mPayByCard);
        mAllButtons.add(mPayByCash);
        mAllButtons.add(mPlaceOrder);
        mAllButtons.add(mOfferClaimBtn);

        AppUtils.setFontForButton(this, mAllButtons);
    }

    /**
     * Colours for the selected payment button; deactivateButton below restores the unselected
     * look.
     */
    private void activateButton(Button b) {
        b.setTextColor(Color.parseColor("#ffffff"));
        b.setBackgroundColor(Color.parseColor("#ffa000"));
    }

    private void deactivateButton(Button b) {
        b.setTextColor(Color.parseColor("#000000"));
        b.setBackgroundColor(Color.parseColor("#cccccc"));
    }

    /**
     * Colours Place Order as ready once a payment mode is chosen; togglePaymentSelection calls it.
     */
    private void activatePlaceOrder() {
        mPlaceOrder.setTextColor(Color.parseColor("#FFFFFF"));
        mPlaceOrder.setBackgroundColor(Color.parseColor("#069c4f"));
    }

    /**
     * Puts both payment buttons back to the unselected style.
     */
    private void initDefaults() {
        deactivateButton(mPayByCash);
        deactivateButton(mPayByCard);
    }

    @Override
    public void onClick(View v) {
        // Handles coupon claim, coupon removal, both payment buttons and Place Order through this
        // one listener, told apart by view id.
        int itemId = v.getId();
        switch (itemId) {
            case R.id.offer_claim_btn:
                String offerText = mOfferCode.getText().toString();
                // Codes of at least three characters are sent; a shorter or empty code shows a
                // hint that clears itself after 2.5 seconds.
                if (!offerText.equals("") && offerText.length() >= 3) {
                    mServerMessage.setText("");
                    // The spinner replaces the claim button until claimUserOffer's success or
                    // error callback swaps them back.
                    mCouponProgressBar.setVisibility(View.VISIBLE);
                    mOfferClaimBtn.setVisibility(View.GONE);
                    claimUserOffer(offerText);
                } else {
                    mServerMessage.setText("The Coupon code should be more than 3 characters.");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mServerMessage.setText("");
                        }
                    }, 2500);

                }
                break;
            case R.id.remove_coupon:
                // Restores the pre-coupon baseline as the charged total and swaps back to the
                // coupon entry view. Example: baseline 250, coupon total 200, after removal
                // 250.00/-.
                grandOrderTotal = grandOrderTotalWOCoupon;
                mGrandOrderTotalText.setText(String.valueOf((new DecimalFormat("0.00").format(grandOrderTotal)) + "/-"));
                mOrderTotalTextBeforeCoupon.setText("");
                mPostCouponView.setVisibility(View.GONE);
                mPreCouponView.setVisibility(View.VISIBLE);

                // An inactive coupon with a zero direct discount and "None" ids replaces the
                // claimed one, so the order carries no discount.
                Coupon.Discount dis = new Coupon.Discount("INR", "direct", 0);
                Coupon.CouponOffer couponOffer = new Coupon.CouponOffer("None", "None", dis);
                Coupon coupon = new Coupon(false, couponOffer);

                mCheckoutDetails.getPaymentSummary().setCoupon(coupon);
                break;
            // Cash keeps Place Order visible, because cash orders are placed through the
            // confirmation dialog.
            case R.id.pay_by_cash_btn:
                deactivateButton(mPayByCard);
                activateButton(mPayByCash);
                mPaymentModeChecked = true;
                paymentMode = "cash";
                mPlaceOrder.setVisibility(View.VISIBLE);
                togglePaymentSelection(paymentMode);
                break;
            // Card hides Place Order: the order is placed from onActivityResult after the gateway
            // reports success, and the options dialog opens right away.
            case R.id.pay_by_card_btn:
                deactivateButton(mPayByCash);
                activateButton(mPayByCard);
                mPaymentModeChecked = true;
                paymentMode = "card";
                mPlaceOrder.setVisibility(View.GONE);
                togglePaymentSelection(paymentMode);
                openPaymentDialog();
                break;
            case R.id.place_order_btn:
                System.out.println(mPaymentModeChecked);
                System.out.println(mTimeChecked);
                // Needs a payment mode plus at least one serve selection flag. Because the flags
                // are never cleared, a selection reported on one tab still counts after switching
                // to another tab.
                if (mPaymentModeChecked &&
                        (mTimeChecked ||
                                mSeatDetailsSelected ||
                                isEventSelected)) {
                    confirmOrderDetails();
                } else {
                    Toast.makeText(this, "Please select complete checkout information", Toast.LENGTH_SHORT).show();
                }
            // Place Order falls through to this case, which only leaves the switch.
            default:
                break;
        }
    }

    /**
     * Keeps the top-level payment mode and the payment summary's mode in step, then styles Place
     * Order as ready.
     */
    private void togglePaymentSelection(String paymentMode) {
        mCheckoutDetails.setPaymentMode(paymentMode);
        mCheckoutDetails.getPaymentSummary().setMode(paymentMode);
        activatePlaceOrder();
    }

    /**
     * Receives the pickup fragment's choice. A surcharge or reduction changes both the charged
     * total and the baseline, so removing a coupon later keeps it. Example: total 250 with action
     * "add" and amount 20 gives 270 for both and shows "270.00/-". Any other action leaves the
     * totals alone.
     */
    @Override
    public void setSelectedOptionsFromPickup(Boolean mTimeChecked, String when, String how, String action, int amount) {
        if (mTimeChecked) {
            this.mTimeChecked = mTimeChecked;
            mCheckoutDetails.getServeModeSummary().setWhen(when);
            mCheckoutDetails.getServeModeSummary().setScreen("none");
            mCheckoutDetails.getServeModeSummary().setRow("none");
            // Pickup stores the fragment's "how" value in the seat field, after clearing screen
            // and row to "none".
            mCheckoutDetails.getServeModeSummary().setSeat(how);
            System.out.println(action + amount + " " + how);
            if (action.equals("sub")) {
                grandOrderTotal = grandOrderTotal - Float.valueOf(amount);
                grandOrderTotalWOCoupon = grandOrderTotalWOCoupon - Float.valueOf(amount);
                mGrandOrderTotalText.setText(String.valueOf((new DecimalFormat("0.00").format(grandOrderTotal)) + "/-"));
            } else if (action.equals("add")) {
                grandOrderTotal = grandOrderTotal + Float.valueOf(amount);
                grandOrderTotalWOCoupon = grandOrderTotalWOCoupon + Float.valueOf(amount);
                mGrandOrderTotalText.setText(String.valueOf((new DecimalFormat("0.00").format(grandOrderTotal)) + "/-"));
            }
            mModeOfPaymentView.setVisibility(View.VISIBLE);
        } else {
            // An unselected report only hides the payment card; mTimeChecked keeps any earlier
            // true value.
            mModeOfPaymentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSelectedOptionsFromSOS(Boolean mSeatDetailsSelected, String when, String screen, String row, String seat) {
        System.out.println(when);
        if (mSeatDetailsSelected) {
            this.mSeatDetailsSelected = mSeatDetailsSelected;
            mCheckoutDetails.getServeModeSummary().setScreen(screen);
            mCheckoutDetails.getServeModeSummary().setRow(row);
            mCheckoutDetails.getServeModeSummary().setSeat(seat);
            mCheckoutDetails.getServeModeSummary().setWhen(when);
            mModeOfPaymentView.setVisibility(View.VISIBLE);
        } else {
            mModeOfPaymentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSelectedOptionsFromEvents(Boolean isEventSelected, int amount) {
        if (isEventSelected) {
            this.isEventSelected = isEventSelected;
            // Event orders store empty strings for screen, row and seat, and "ondate" as the
            // timing.
            mCheckoutDetails.getServeModeSummary().setScreen("");
            mCheckoutDetails.getServeModeSummary().setRow("");
            mCheckoutDetails.getServeModeSummary().setSeat("");
            mCheckoutDetails.getServeModeSummary().setWhen("ondate");
            grandOrderTotal = Float.valueOf(amount);
            grandOrderTotalWOCoupon = grandOrderTotal;
            mGrandOrderTotalText.setText(String.valueOf((new DecimalFormat("0.00").format(grandOrderTotal)) + "/-"));
            mModeOfPaymentView.setVisibility(View.VISIBLE);
        } else {
            mModeOfPaymentView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a confirmation dialog with the chosen payment and serve modes. Confirming records a
     * cash Payment and starts PlaceOrderActivity; cancelling only logs the details as JSON.
     */
    public void confirmOrderDetails() {
        System.out.println("Decline Order clicked");
        final Dialog mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.dialog_confirm_order);
        mDialog.setTitle("Confirm this Order ?");
        mPaymentModeText = (TextView) mDialog.findViewById(R.id.payment_mode_text);
        mPaymentModeText.setText("Payment Mode: " + mCheckoutDetails.getPaymentMode());

        mServeModeText = (TextView) mDialog.findViewById(R.id.serve_mode_text);
        mServeModeText.setText("Serve Mode: " + mCheckoutDetails.getServeMode());

        // Clearing the shared list drops the activity's text views from it; their fonts were
        // already applied in initViews.
        mAllTetViews.clear();

        mAllTetViews.add(mPaymentModeText);
        mAllTetViews.add(mServeModeText);
        AppUtils.setFont(this, mAllTetViews);
        Button okayBtn = (Button) mDialog.findViewById(R.id.btn_okay);
        Button cancelBtn = (Button) mDialog.findViewById(R.id.btn_cancel);

        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Clicked yes");
                // The invoice id is the first five characters of a random UUID, upper-cased; for
                // example, "3f2a9c1e-..." gives "3F2A9".
                String invoiceOrderId = UUID.randomUUID().toString().substring(0, 5).toUpperCase();
                // Place Order is visible only after cash was chosen, so this records a cash
                // payment with status code "0", the charged total and the pre-discount baseline.
                Payment payment = new Payment("cash", invoiceOrderId, "0", "Payment done by cash.",
                        String.valueOf(grandOrderTotal), String.valueOf(grandOrderTotalWOCoupon));
                mCheckoutDetails.getPaymentSummary().setPayment(payment);

                placeUserOrder();
                mDialog.dismiss();

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(mCheckoutDetails);
                Gson gson = new Gson();
                System.out.println(gson.toJson(mCheckoutDetails));
                mDialog.dismiss();
            }
        });

        mDialog.show();

    }

    /**
     * Passes the orders and the filled CheckoutDetails to PlaceOrderActivity. Its result comes
     * back under C.CHECKOUT and is handled in onActivityResult.
     */
    private void placeUserOrder() {
        Intent orderIntent = new Intent(getBaseContext(), PlaceOrderActivity.class);
        orderIntent.putExtra("order", mOrders);
        orderIntent.putExtra("checkoutDetails", mCheckoutDetails);
        orderIntent.putExtra("test", "teststring");
        startActivityForResult(orderIntent, C.CHECKOUT);
    }


    /**
     * Builds the payment-method dialog with a progress view shown until getPrisatraPaymentOptions
     * reveals the options the server allows. Each option starts its gateway flow, shows the
     * progress view again, and dismisses the dialog after a short delay.
     */
    private void openPaymentDialog() {
        mAllTetViews.clear();
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_select_payment);

        TextView dialogTitle = (TextView) mDialog.findViewById(R.id.header);
        mAllTetViews.add(dialogTitle);

        final LinearLayout mProgressView = (LinearLayout) mDialog.findViewById(R.id.progress_layout);
        mProgressView.setVisibility(View.VISIBLE);
        final ScrollView paymentOptions = (ScrollView) mDialog.findViewById(R.id.payment_layout);
        LinearLayout zaakpayPayment = (LinearLayout) mDialog.findViewById(R.id.zaakpay_payment);
        LinearLayout zaakpayNetbanking = (LinearLayout) mDialog.findViewById(R.id.zaakpay_netbanking);
        LinearLayout debitCardZaakpay = (LinearLayout) mDialog.findViewById(R.id.zaakpay_debit_card);
        LinearLayout creditCardZaakpay = (LinearLayout) mDialog.findViewById(R.id.zaakpay_credit_card);
        LinearLayout payUPayment = (LinearLayout) mDialog.findViewById(R.id.payU_payment);
        LinearLayout walletsLayout = (LinearLayout) mDialog.findViewById(R.id.wallets_layout);
        LinearLayout mobikwikWallet = (LinearLayout) mDialog.findViewById(R.id.mobikwik_wallet);
        LinearLayout payUWallet = (LinearLayout) mDialog.findViewById(R.id.payumoney_wallet);
        final LinearLayout noConnection = (LinearLayout) mDialog.findViewById(R.id.network_error);

        CircleButton interetRefresh = (CircleButton) mDialog.findViewById(R.id.internet_refresh);

        AppUtils.setFont(this, mAllTetViews);
        ImageButton mCancelPayments = (ImageButton) mDialog.findViewById(R.id.close_button);
        mCancelPayments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        payUPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PayU flow first waits for a server checksum, so this dialog closes after
                // 1000 ms while that request may still be running.
                initPayUPayments("Generic");
                mProgressView.setVisibility(View.VISIBLE);
                paymentOptions.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.dismiss();
                    }
                }, 1000);
            }
        });

        debitCardZaakpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateZaakpayPayment("debitCardZaakpay");
                mProgressView.setVisibility(View.VISIBLE);
                paymentOptions.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.dismiss();
                    }
                }, 700);
            }
        });

        creditCardZaakpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateZaakpayPayment("creditCardZaakpay");
                mProgressView.setVisibility(View.VISIBLE);
                paymentOptions.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.dismiss();
                    }
                }, 700);
            }
        });

        zaakpayNetbanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateZaakpayPayment("netbankingZaakpay");
                mProgressView.setVisibility(View.VISIBLE);
                paymentOptions.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.dismiss();
                    }
                }, 700);
            }
        });

        mobikwikWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Mobikwik wallet goes through the same SDK launcher as the card and
                // net-banking options, with the wallet instrument type.
                initiateZaakpayPayment("Mobikwik");
                paymentOptions.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.dismiss();
                    }
                }, 700);

            }
        });

        payUWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPayUPayments("PayUWallet");
                mProgressView.setVisibility(View.VISIBLE);
                paymentOptions.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.dismiss();
                    }
                }, 1000);
            }
        });

        // The retry button on the no-connection panel hides that panel and requests the payment
        // options again.
        interetRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noConnection.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
                paymentOptions.setVisibility(View.GONE);
                getPrisatraPaymentOptions();
            }
        });

        // Copies the dialog window's attributes and sets full width with wrapped height; they are
        // applied after show() at the end of this method.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Fired before show(); the response callbacks run later on the main thread and change
        // views inside the dialog that is then showing.
        getPrisatraPaymentOptions();
        mDialog.show();
        mDialog.getWindow().setAttributes(lp);
    }

    /**
     * Asks the server which gateways and wallets are active and shows only those options. Any
     * parse failure, or any network error other than no connection, shows every option instead; no
     * connection shows the retry panel.
     */
    private void getPrisatraPaymentOptions() {
        String url = C.BASE_URL + "/prisatra/payment/option";
        try {
            JsonObjectRequest jsonRequest = new JsonObjectRequest
                    (Request.Method.GET, url, new JSONObject()
                            , new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                System.out.println("Payment Options response");
                                System.out.println(response);
                                mDialog.findViewById(R.id.payment_layout).setVisibility(View.VISIBLE);

                                JSONObject paymentGateway = response.getJSONObject("payment_gateway");
                                JSONObject wallet = response.getJSONObject("wallet");
                                // A gateway entry that exists but lacks a boolean isActive throws
                                // here and goes to the catch block, which shows all options.
                                if (paymentGateway.has("zaakpay") &&
                                        paymentGateway.getJSONObject("zaakpay").getBoolean("isActive")) {
                                    mDialog.findViewById(R.id.zaakpay_payment).setVisibility(View.VISIBLE);
                                } else {
                                    mDialog.findViewById(R.id.zaakpay_payment).setVisibility(View.GONE);
                                }
                                if (paymentGateway.has("payu") &&
                                        paymentGateway.getJSONObject("payu").getBoolean("isActive")) {
                                    mDialog.findViewById(R.id.payU_payment).setVisibility(View.VISIBLE);
                                } else {
                                    mDialog.findViewById(R.id.payU_payment).setVisibility(View.GONE);
                                }

                                // Net banking also needs a nested "netbanking" object with
                                // isActive. Without it the parse fails, and the catch block shows
                                // every option.
                                if (paymentGateway.has("zaakpay") &&
                                        paymentGateway
                                                .getJSONObject("zaakpay")
                                                .getJSONObject("netbanking")
                                                .getBoolean("isActive")) {
                                    mDialog.findViewById(R.id.zaakpay_netbanking).setVisibility(View.VISIBLE);
                                } else {
                                    mDialog.findViewById(R.id.zaakpay_netbanking).setVisibility(View.GONE);
                                }


                                boolean payUWallet;
                                boolean mobikwik;

                                if (wallet.has("payumoney") &&
                                        wallet.getJSONObject("payumoney").getBoolean("isActive")) {
                                    payUWallet = true;
                                } else {
                                    payUWallet = false;
                                }
                                if (wallet.has("mobikwik") &&
                                        wallet.getJSONObject("mobikwik").getBoolean("isActive")) {
                                    mobikwik = true;
                                } else {
                                    mobikwik = false;
                                }

                                // The wallets group is hidden only when both wallets are inactive;
                                // otherwise each wallet row is toggled on its own.
                                if (!payUWallet && !mobikwik) {
                                    mDialog.findViewById(R.id.wallets_layout).setVisibility(View.GONE);
                                } else {
                                    mDialog.findViewById(R.id.wallets_layout).setVisibility(View.VISIBLE);
                                    if (payUWallet) {
                                        mDialog.findViewById(R.id.payumoney_wallet).setVisibility(View.VISIBLE);
                                    } else {
                                        mDialog.findViewById(R.id.payumoney_wallet).setVisibility(View.GONE);
                                    }


                                    if (mobikwik) {
                                        mDialog.findViewById(R.id.mobikwik_wallet).setVisibility(View.VISIBLE);
                                    } else {
                                        mDialog.findViewById(R.id.mobikwik_wallet).setVisibility(View.GONE);
                                    }
                                }
                                mDialog.findViewById(R.id.progress_layout).setVisibility(View.GONE);

                            } catch (Exception e) {
                                e.printStackTrace();
                                mDialog.findViewById(R.id.progress_layout).setVisibility(View.GONE);
                                mDialog.findViewById(R.id.payment_layout).setVisibility(View.VISIBLE);
                                mDialog.findViewById(R.id.zaakpay_payment).setVisibility(View.VISIBLE);
                                mDialog.findViewById(R.id.zaakpay_netbanking).setVisibility(View.VISIBLE);
                                mDialog.findViewById(R.id.wallets_layout).setVisibility(View.VISIBLE);
                                mDialog.findViewById(R.id.mobikwik_wallet).setVisibility(View.VISIBLE);
                                mDialog.findViewById(R.id.payumoney_wallet).setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // Only a NoConnectionError shows the retry panel; any other Volley
                            // error falls back to showing every option.
                            if (error instanceof NoConnectionError) {
                                mDialog.findViewById(R.id.progress_layout).setVisibility(View.GONE);
                                mDialog.findViewById(R.id.network_error).setVisibility(View.VISIBLE);
                            } else {
                                mDialog.findViewById(R.id.progress_layout).setVisibility(View.GONE);
                                mDialog.findViewById(R.id.payment_layout).setVisibility(View.VISIBLE);
                                mDialog.findViewById(R.id.zaakpay_payment).setVisibility(View.VISIBLE);
                                mDialog.findViewById(R.id.zaakpay_netbanking).setVisibility(View.VISIBLE);
                                mDialog.findViewById(R.id.wallets_layout).setVisibility(View.VISIBLE);
                                mDialog.findViewById(R.id.mobikwik_wallet).setVisibility(View.VISIBLE);
                                mDialog.findViewById(R.id.payumoney_wallet).setVisibility(View.VISIBLE);
                            }

                        }
                    }) {
                @Override
                public Map getHeaders() throws AuthFailureError {
                    Map headers = new HashMap();
                    SharedPreferences sharedPreferences = getSharedPreferences("PrisatraPreferences", Context.MODE_PRIVATE);
                    String authToken = sharedPreferences.getString("prisatra_auth_token", "");
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", authToken);
                    return headers;
                }
            };
            mRequestQueue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the current charged total and the orders to the claim endpoint. The orders are
     * converted to JSON with Gson, and the code is URL-encoded into the path.
     */
    private void claimUserOffer(String offerText) {
        String url = C.BASE_URL + "/user/offer/claim/" + Uri.encode(offerText);
        System.out.println(url);
        Gson gson = new Gson();
        JsonArray ordersArray = gson.toJsonTree(mOrders).getAsJsonArray();
        JSONObject params = new JSONObject();
        try {
            params.put("orderAmount", grandOrderTotal);
            // If building the body throws, the request is still sent with whatever fields were
            // added before the failure.
            params.put("order", new JSONArray(ordersArray.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JsonObjectRequest jsonRequest = new JsonObjectRequest
                    (Request.Method.POST, url, params
                            , new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                System.out.println(response);
                                mCouponProgressBar.setVisibility(View.GONE);
                                mOfferClaimBtn.setVisibility(View.VISIBLE);
                                // The server's message is always shown. The coupon is applied only
                                // when status is true, and a missing key throws into the catch
                                // after the spinner has already been swapped back.
                                mServerMessage.setText(response.getString("message"));
                                if (response.getBoolean("status")) {
                                    applyCouponCode(response);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("Exception is calling /user/offer/claim" + e);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or server error only restores the claim button; no message
                            // is shown to the user.
                            mCouponProgressBar.setVisibility(View.GONE);
                            mOfferClaimBtn.setVisibility(View.VISIBLE);
                            System.out.println("Exception for error listener /user/offer/claim" + error);
                        }
                    }) {
                @Override
                public Map getHeaders() throws AuthFailureError {
                    Map headers = new HashMap();
                    SharedPreferences sharedPreferences = getSharedPreferences("PrisatraPreferences", Context.MODE_PRIVATE);
                    String authToken = sharedPreferences.getString("prisatra_auth_token", "");
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", authToken);
                    return headers;
                }
            };
            mRequestQueue.add(jsonRequest);
        } catch (Exception e) {
            System.out.println("Url or network issues Volley : /user/offer/claim" + e);
        }
    }

    /**
     * Turns a successful claim response into an active Coupon. The discount value is read as a
     * string and parsed as an integer. The new charged total is taken from the server, not
     * computed here.
     */
    private void applyCouponCode(JSONObject response) {
        try {
            JSONObject claimedOffer = response.getJSONObject("claimedOffer");
            JSONObject discount = claimedOffer.getJSONObject("discount");
            JSONObject amount = response.getJSONObject("amount");

            Coupon.Discount dis = new Coupon.Discount(discount.getString("currency"),
                    discount.getString("type"),
                    Integer.valueOf(discount.getString("value")));
            Coupon.CouponOffer couponOffer = new Coupon.CouponOffer(claimedOffer.getString("offerId"),
                    claimedOffer.getString("offerCode"), dis);

            Coupon coupon = new Coupon(true, couponOffer);
            System.out.println(coupon.getCouponOffer().getOfferCode());
            mRemoveCoupon.setText("Remove Coupon " + coupon.getCouponOffer().getOfferCode());
            try {
                mRemoveCoupon.setPaintFlags(mRemoveCoupon.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println(coupon.getCouponOffer().getDiscount().getType());

            // Example: baseline 250 and a server afterDiscountAmount of 200 show "200.00/-", with
            // "₹ 250.0" struck through above it. The baseline stays 250, so removing the coupon
            // restores it.
            grandOrderTotal = (float) amount.getDouble("afterDiscountAmount");

            mGrandOrderTotalText.setText(String.valueOf((new DecimalFormat("0.00").format(grandOrderTotal)) + "/-"));
            mOrderTotalTextBeforeCoupon.setText("\u20B9 " + String.valueOf(grandOrderTotalWOCoupon));

            // Hides the soft keyboard still open from typing the code, if any view has focus.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // Swaps the entry view for the applied-coupon view, which holds the remove link,
            // before storing the coupon in the payment summary.
            mPreCouponView.setVisibility(View.GONE);
            mPostCouponView.setVisibility(View.VISIBLE);
            mCheckoutDetails.getPaymentSummary().setCoupon(coupon);

        } catch (JSONException e) {
            e.printStackTrace();
            mServerMessage.setText("Could not apply coupon now");
        }

    }

    /**
     * Launches the Mobikwik SDK activity with a transaction for the charged total, formatted to
     * two decimals. Its result comes back under C.ZAAKPAY_RESPONSECODE.
     */
    private void initiateZaakpayPayment(String type) {
        TransactionConfiguration configuration = makeConfigurations();

        String mobile = mSharedPreferences.getString("mobile", "");
        String email = mSharedPreferences.getString("username", "");
        User user = new User(email, mobile);
        String invoiceOrderId = UUID.randomUUID().toString().substring(0, 5).toUpperCase();
        String amount = new DecimalFormat("0.00").format(grandOrderTotal);
        // A transaction without an instrument is the default; each known type string replaces it
        // with an instrument-specific one, and an unknown type keeps the default.
        Transaction transaction = Transaction.Factory.newTransaction(user, invoiceOrderId, amount);

        if (type.equals("Mobikwik")) {
            transaction = Transaction.Factory.newTransaction(user, invoiceOrderId, amount, PaymentInstrumentType.MK_WALLET);
        } else if (type.equals("debitCardZaakpay")) {
            transaction = Transaction.Factory.newTransaction(user, invoiceOrderId, amount, PaymentInstrumentType.DEBIT_CARD);
        } else if (type.equals("creditCardZaakpay")) {
            transaction = Transaction.Factory.newTransaction(user, invoiceOrderId, amount, PaymentInstrumentType.CREDIT_CARD);
        } else if (type.equals("netbankingZaakpay")) {
            transaction = Transaction.Factory.newTransaction(user, invoiceOrderId, amount, PaymentInstrumentType.NETBANKING);
        }


        Intent mobikwikIntent = new Intent(this, MobikwikSDK.class);
        mobikwikIntent.putExtra("MK_EXT_TXN_CONFIG", configuration);
        mobikwikIntent.putExtra("MK_EXT_TXN", transaction);
        startActivityForResult(mobikwikIntent, C.ZAAKPAY_RESPONSECODE);
    }

    /**
     * The SDK is pointed at this app's server for the checksum and the gateway response URLs; the
     * remaining settings are fixed values.
     */
    private TransactionConfiguration makeConfigurations() {
        TransactionConfiguration configuration = new TransactionConfiguration();
        configuration.setDebitWallet(true);
        configuration.setPgResponseUrl(C.BASE_URL + "/zaakpay/payment/response");
        configuration.setChecksumUrl(C.BASE_URL + "/zaakpay/payment/checksum");
        configuration.setMerchantName("FoodOrder");
        configuration.setMbkId("YOUR_MBK_ID");
        configuration.setMode("1");
        return configuration;
    }

    /**
     * Builds the payment parameters, converts them to the checksum request body, and asks the
     * server for hashes before any PayU screen opens. A null body stops the flow without feedback.
     */
    private void initPayUPayments(String type) {
        PaymentParams paymentParams = makePayUPaymentParams();
        JSONObject paramsForChecksum = getJsonPayUParams(paymentParams);
        if (paramsForChecksum != null) {
            getPayUChecksum(paramsForChecksum, paymentParams, type);
        }
    }

    /**
     * Fills PayU parameters from the saved profile. The transaction id is a fresh five-character
     * random value, separate from any earlier invoice id. udf1 and udf2 carry the name and mobile,
     * and udf3 to udf5 are empty.
     */
    private PaymentParams makePayUPaymentParams() {
        PaymentParams mPaymentParams = new PaymentParams();
        String mobile = mSharedPreferences.getString("mobile", "");
        String email = mSharedPreferences.getString("username", "");
        String name = mSharedPreferences.getString("name", "");
        String invoiceOrderId = UUID.randomUUID().toString().substring(0, 5).toUpperCase();
        String amount = new DecimalFormat("0.00").format(grandOrderTotal);
        // Populate the payment params
        mPaymentParams.setKey("YOUR_PAYU_KEY");
        mPaymentParams.setTxnId(invoiceOrderId);
        mPaymentParams.setAmount(amount);
        mPaymentParams.setProductInfo("Food");
        mPaymentParams.setFirstName(name);
        mPaymentParams.setEmail(email);
        mPaymentParams.setPhone(mobile);
        mPaymentParams.setSurl(C.BASE_URL + "/payu/payment/success");
        mPaymentParams.setFurl(C.BASE_URL + "/payu/payment/failure");

        mPaymentParams.setUdf1(name);
        mPaymentParams.setUdf2(mobile);
        mPaymentParams.setUdf3("");
        mPaymentParams.setUdf4("");
        mPaymentParams.setUdf5("");

        return mPaymentParams;
    }

    /**
     * Copies the hash-relevant fields under lowercase names for the checksum endpoint; phone and
     * the success and failure URLs are not sent. Returns null if any put fails.
     */
    private JSONObject getJsonPayUParams(PaymentParams paymentParams) {
        JSONObject params = new JSONObject();
        try {
            params.put("key", paymentParams.getKey());
            params.put("txnid", paymentParams.getTxnId());
            params.put("amount", paymentParams.getAmount());
            params.put("productinfo", paymentParams.getProductInfo());
            params.put("firstname", paymentParams.getFirstName());
            params.put("email", paymentParams.getEmail());
            params.put("udf1", paymentParams.getUdf1());
            params.put("udf2", paymentParams.getUdf2());
            params.put("udf3", paymentParams.getUdf3());
            params.put("udf4", paymentParams.getUdf4());
            params.put("udf5", paymentParams.getUdf5());
        } catch (JSONException e) {
            e.printStackTrace();
            params = null;
        }
        return params;
    }

    /**
     * Posts the parameters to the server's PayU checksum endpoint and hands a successful response
     * on with the same parameters and flow type. A network error shows a toast.
     */
    private void getPayUChecksum(JSONObject params, final PaymentParams paymentParams, final String type) {
        PayuHashes payuHashes = new PayuHashes();
        String url = C.BASE_URL + "/payu/payment/checksum";
        System.out.println(params);
        try {
            JsonObjectRequest jsonRequest = new JsonObjectRequest
                    (Request.Method.POST, url, params
                            , new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                System.out.println("Checksum response");
                                System.out.println(response);
                                handlePayUChecksumResponse(response, paymentParams, type);
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("Exception is calling /user/offer/claim" + e);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            System.out.println("Exception for error listener /user/offer/claim" + error);
                            Toast.makeText(Checkout.this, "Could not start the payment, please try again", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                @Override
                public Map getHeaders() throws AuthFailureError {
                    Map headers = new HashMap();
                    SharedPreferences sharedPreferences = getSharedPreferences("PrisatraPreferences", Context.MODE_PRIVATE);
                    String authToken = sharedPreferences.getString("prisatra_auth_token", "");
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", authToken);
                    return headers;
                }
            };
            mRequestQueue.add(jsonRequest);
        } catch (Exception e) {
            System.out.println("Url or network issues Volley : /user/offer/claim" + e);
        }
    }

    /**
     * A status of 0 means the server returned hashes: payment_hash is required and the other
     * hashes are optional. The payment hash is also set on the parameters. "PayUWallet" and
     * "Generic" pick the launch path, and any other type launches nothing.
     */
    private void handlePayUChecksumResponse(JSONObject response, PaymentParams paymentParams, String type) {
        PayuHashes payuHashes = new PayuHashes();
        System.out.println(response);
        try {
            if (response.getInt("status") == 0) {
                System.out.println(response.getInt("status"));
                payuHashes.setPaymentHash(response.getString("payment_hash"));
                if (response.has("get_merchant_ibibo_codes_hash")) {
                    payuHashes.setMerchantIbiboCodesHash(response.getString("get_merchant_ibibo_codes_hash"));
                }
                if (response.has("vas_for_mobile_sdk_hash")) {
                    payuHashes.setVasForMobileSdkHash(response.getString("vas_for_mobile_sdk_hash"));
                }
                if (response.has("payment_related_details_for_mobile_sdk_hash")) {
                    payuHashes.setPaymentRelatedDetailsForMobileSdkHash(response.getString("payment_related_details_for_mobile_sdk_hash"));
                }

                System.out.println(payuHashes.getPaymentHash());
                paymentParams.setHash(payuHashes.getPaymentHash());
                System.out.println("Setting values before starting intent");

                if (type.equals("PayUWallet")) {
                    startPayuMoneyWallet(paymentParams, payuHashes);
                } else if (type.equals("Generic")) {
                    startPayuIntent(paymentParams, payuHashes);
                }
            } else {
                // A nonzero status is only logged; the options dialog has already been dismissed,
                // so the user sees no message.
                System.out.println("Hash from the server is in-correct");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the wallet post data through the PayU SDK. A result code of 0 means it was built and
     * the payments screen is opened; otherwise the SDK's result text is shown as a toast.
     */
    private void startPayuMoneyWallet(PaymentParams paymentParams, PayuHashes payuHashes) {

        System.out.println("Payu money wallet called.");
        PostData postData = new PaymentPostParams(paymentParams, "PAYU_MONEY").getPaymentPostParams();
        if (postData.getCode() == 0) {
            PayuConfig payuConfig = new PayuConfig();
            payuConfig.setEnvironment(0);
            payuConfig.setData(postData.getResult());
            // Call Payu UI Activity
            Intent intent = new Intent(this, PaymentsActivity.class);
            intent.putExtra("payuConfig", payuConfig);
            // Shares request code 100 with the generic PayU flow, so onActivityResult parses both
            // results the same way.
            startActivityForResult(intent, 100);
        } else {
            Toast.makeText(this, postData.getResult(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the PayU SDK's base activity with the parameters, the hashes and a config. The result
     * returns under request code 100, like the wallet flow.
     */
    private void startPayuIntent(PaymentParams paymentParams, PayuHashes payuHashes) {
        Intent intent = new Intent(this, PayUBaseActivity.class);
        PayuConfig payuConfig = new PayuConfig();
        payuConfig.setEnvironment(0);
        intent.putExtra("env", 0);
        intent.putExtra("payuConfig", payuConfig);
        intent.putExtra("payment_params", paymentParams);
        intent.putExtra("payu_hashes", payuHashes);
        startActivityForResult(intent, 100);
    }

    /**
     * Loads the user's account to read credit points. A true status parses the credits; zero
     * points disables the checkbox, and any other count is shown. A false status or an error
     * leaves userCredits null, so the checkbox does nothing.
     */
    private void getUserCreditInformation() {

        Request<JSONObject> prisatraUserCredits = new CustomRequest(Request.Method.GET, C.BASE_URL + "/user/account", null, this,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("CheckoutActivity", "" + response);
                        try {
                            if (response.getBoolean("status")) {
                                Gson gson = new Gson();
                                userCredits = gson.fromJson(response.getJSONObject("user").getJSONObject("credits").toString(), UserCredits.class);
                                if (userCredits.getPoints() == 0) {
                                    mCreditsCheckbox.setEnabled(false);
                                } else {
                                    mCreditPoints.setText(String.valueOf(userCredits.getPoints()));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("CheckoutActivity", "Error in registering the user");
            }
        });

        mRequestQueue.add(prisatraUserCredits);
    }

    /**
     * Caps the credits used at the integer part of the total. Example: 120 points against 99.50
     * uses min(120, 99) = 99, leaving 0.50; 50 points against 250 leaves 200. The credits are
     * recorded as a direct-discount coupon, and the promo entry is hidden so a coupon cannot be
     * claimed on top.
     */
    private void applyPrisatraCredits() {
        System.out.println(Float.valueOf(userCredits.getPoints()));
        System.out.println(grandOrderTotal);
        try {
            int points = Math.min(userCredits.getPoints(), (int) grandOrderTotal);
            grandOrderTotal = grandOrderTotal - Float.valueOf(points);
            mGrandOrderTotalText.setText(String.valueOf((new DecimalFormat("0.00").format(grandOrderTotal)) + "/-"));
            mOrderTotalTextBeforeCoupon.setText("\u20B9 " + String.valueOf(grandOrderTotalWOCoupon));
            mPromoCodeLayout.setVisibility(View.GONE);

            Coupon.Discount dis = new Coupon.Discount("INR", "direct", points);
            Coupon.CouponOffer couponOffer = new Coupon.CouponOffer("PrisatraCreditCoupon", "PrisatraCredits", dis);
            Coupon coupon = new Coupon(true, couponOffer);

            mCheckoutDetails.getPaymentSummary().setCoupon(coupon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds back the discount stored in the current coupon. Example: 0.50 plus 99 gives 99.50
     * again. It then stores an inactive empty coupon and shows the promo entry again.
     */
    private void resetPrisatraCredits() {
        try {
            grandOrderTotal = grandOrderTotal + Float.valueOf(mCheckoutDetails.getPaymentSummary().getCoupon().getCouponOffer().getDiscount().getValue());
            mGrandOrderTotalText.setText(String.valueOf((new DecimalFormat("0.00").format(grandOrderTotal)) + "/-"));
            mOrderTotalTextBeforeCoupon.setText("");
            mPromoCodeLayout.setVisibility(View.VISIBLE);

            Coupon.Discount dis = new Coupon.Discount("INR", "direct", 0);
            Coupon.CouponOffer couponOffer = new Coupon.CouponOffer("None", "None", dis);
            Coupon coupon = new Coupon(false, couponOffer);

            mCheckoutDetails.getPaymentSummary().setCoupon(coupon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns RESULT_OK with placeorderstatus false, so the caller can tell that checkout was left
     * without placing an order.
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("placeorderstatus", false);
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed placement closes checkout and passes placeorderstatus true back to the
        // caller; any other result keeps the user on this screen.
        if (requestCode == C.CHECKOUT) {
            if (resultCode == RESULT_OK && data.hasExtra("placeorderstatus") && data.getBooleanExtra("placeorderstatus", false)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("placeorderstatus", true);
                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                setResult(RESULT_OK, mIntent);
                this.finish();
            }
        }
        // Parses the PayU result string as comma-separated key=value pairs. A key with no value
        // maps to an empty string, and only the text before a second "=" is kept; for example,
        // "status=success,txnid=AB12C,error=E000" gives three entries.
        if (requestCode == 100) {
            if (data != null) {
                System.out.println(data);

                String result = data.getStringExtra("result");
                System.out.println(result);
                try {
                    String sp[] = result.split(",");
                    HashMap<String, String> hm = new HashMap<String, String>();
                    for (int i = 0; i < sp.length; i++) {
                        String n[] = sp[i].split("=");
                        try {
                            hm.put(n[0], n[1]);
                        } catch (Exception e) {
                            hm.put(n[0], "");
                        }
                    }
                    String errorCode, errorMessage, status;
                    String statusMessage = "";
                    errorCode = hm.get("error");
                    errorMessage = hm.get("error_Message");
                    status = hm.get("status");
                    // Joins the status and error message with a dash; a missing key becomes the
                    // text "null", as in "success-null".
                    statusMessage = status + "-" + errorMessage;
                    String amount = hm.get("amount");
                    String orderInvoiceId = hm.get("txnid");
                    System.out.println(errorCode);
                    // The codes "E000", "success" and "SUCCESS" record a PayU payment and place
                    // the order 700 ms later; the listed error codes and the default show a
                    // Snackbar. A result without an "error" key shows nothing.
                    if (errorCode != null) {
                        switch (errorCode) {
                            case "E000":
                                Snackbar snackbar = Snackbar.make(mCheckoutView, "We have received the payment, Placing your order.", Snackbar.LENGTH_LONG);
                                snackbar.show();
                                // Records the amount and transaction id reported by the gateway,
                                // together with the pre-discount baseline, before the delayed
                                // placeUserOrder call.
                                Payment payment = new Payment("PayU", orderInvoiceId, errorCode, statusMessage, amount, String.valueOf(grandOrderTotalWOCoupon));
                                mCheckoutDetails.getPaymentSummary().setPayment(payment);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        placeUserOrder();
                                    }
                                }, 700);
                                break;
                            case "success":
                                snackbar = Snackbar.make(mCheckoutView, "We have received the payment, Placing your order.", Snackbar.LENGTH_LONG);
                                snackbar.show();
                                payment = new Payment("PayU", orderInvoiceId, errorCode, statusMessage, amount, String.valueOf(grandOrderTotalWOCoupon));
                                mCheckoutDetails.getPaymentSummary().setPayment(payment);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        placeUserOrder();
                                    }
                                }, 700);
                                break;
                            case "SUCCESS":
                                snackbar = Snackbar.make(mCheckoutView, "We have received the payment, Placing your order.", Snackbar.LENGTH_LONG);
                                snackbar.show();
                                payment = new Payment("PayU", orderInvoiceId, errorCode, statusMessage, amount, String.valueOf(grandOrderTotalWOCoupon));
                                mCheckoutDetails.getPaymentSummary().setPayment(payment);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        placeUserOrder();
                                    }
                                }, 700);
                                break;
                            case "E201":
                                Snackbar.make(mCheckoutView, "The transaction failed due to invalid or absent card number", Snackbar.LENGTH_LONG).show();
                                break;
                            case "E202":
                                Snackbar.make(mCheckoutView, "Card authentication failure, Please Re-try.", Snackbar.LENGTH_LONG).show();
                                break;
                            case "E205":
                                Snackbar.make(mCheckoutView, "Transaction failed on the bank servers, Please Re-try.", Snackbar.LENGTH_LONG).show();
                                break;
                            case "E206":
                                Snackbar.make(mCheckoutView, "Transaction failed on the bank servers, Please Re-try.", Snackbar.LENGTH_LONG).show();
                                break;
                            case "E207":
                                Snackbar.make(mCheckoutView, "Bank denied transaction on the card, Please Re-try.", Snackbar.LENGTH_LONG).show();
                                break;
                            case "E208":
                                Snackbar.make(mCheckoutView, "Bank denied transaction on the card, Please Re-try.", Snackbar.LENGTH_LONG).show();
                                break;
                            case "E210":
                                Snackbar.make(mCheckoutView, "Delay in processing the transaction, Please Re-try.", Snackbar.LENGTH_LONG).show();
                                break;
                            case "E211":
                                Snackbar.make(mCheckoutView, "Server unreachable over network, Please Re-try.", Snackbar.LENGTH_LONG).show();
                                break;
                            case "E214":
                                Snackbar.make(mCheckoutView, "Server unreachable over network, Please Re-try.", Snackbar.LENGTH_LONG).show();
                                break;
                            case "E311":
                                Snackbar.make(mCheckoutView, "Bank denied transaction on the card, Please Re-try.", Snackbar.LENGTH_LONG).show();
                                break;
                            case "E312":
                                Snackbar.make(mCheckoutView, "Bank denied transaction on the card, Please Re-try.", Snackbar.LENGTH_LONG).show();
                                break;
                            default:
                                Snackbar.make(mCheckoutView, "Some unexpected error occurred, Please Re-try.", Snackbar.LENGTH_LONG).show();
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar.make(mCheckoutView, "Could not process payment, Please Re-try.", Snackbar.LENGTH_LONG).show();
                }
            } else {
                // A null result intent, for example when the PayU screen returns without data,
                // shows the generic failure message.
                Snackbar.make(mCheckoutView, "Could not process payment, Please Re-try.", Snackbar.LENGTH_LONG).show();
            }
        }
        // Handles the Mobikwik SDK result: status code "0" records the payment and places the
        // order after 700 ms; every other code shows a message, using a generic one for codes not
        // listed.
        if (requestCode == C.ZAAKPAY_RESPONSECODE) {
            if (data != null) {
                MKTransactionResponse response = (MKTransactionResponse) data.getSerializableExtra("MK_EXT_TXN_RESP");
                System.out.println(response.statusCode);
                System.out.println(response.statusMessage);
                System.out.println(response.orderId);
                System.out.println(response.amount);
                switch (response.statusCode) {
                    case "0":
                        //Transaction Successful
                        Snackbar snackbar = Snackbar.make(mCheckoutView, "We have received the payment, Placing your order.", Snackbar.LENGTH_LONG);
                        snackbar.show();
                        // Takes the order id and amount from the SDK response, not from local
                        // state; the baseline still comes from grandOrderTotalWOCoupon.
                        Payment payment = new Payment("Zaakpay", response.orderId, response.statusCode,
                                response.statusMessage, response.amount, String.valueOf(grandOrderTotalWOCoupon));
                        mCheckoutDetails.getPaymentSummary().setPayment(payment);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                placeUserOrder();
                            }
                        }, 700);
                        break;

                    case "53":
                        //Invalid Email
                        Snackbar.make(mCheckoutView, "Invalid Email address, Please Re-try.", Snackbar.LENGTH_LONG).show();
                        break;

                    case "54":
                        Snackbar.make(mCheckoutView, "Invalid order amount, Please Re-try.", Snackbar.LENGTH_LONG).show();
                        break;

                    case "98":
                        //No Connection
                        Snackbar.make(mCheckoutView, "Unable to connect to server, Please Re-try.", Snackbar.LENGTH_LONG).show();
                        break;

                    case "60":
                        snackbar = Snackbar.make(mCheckoutView, "Authentication Failed, Please Re-try.", Snackbar.LENGTH_LONG);
                        snackbar.show();

                        break;

                    case "1":
                        snackbar = Snackbar.make(mCheckoutView, "This transaction failed, Please Re-try.", Snackbar.LENGTH_LONG);
                        snackbar.show();
                        break;

                    case "43":
                        snackbar = Snackbar.make(mCheckoutView, "You cancelled the transaction, Please Re-try.", Snackbar.LENGTH_LONG);
                        snackbar.show();
                        break;

                    default:
                        snackbar = Snackbar.make(mCheckoutView, "Some unexpected error occurred, Please Re-try.", Snackbar.LENGTH_LONG);
                        snackbar.show();

                        break;
                }
            }
        }
    }
}
