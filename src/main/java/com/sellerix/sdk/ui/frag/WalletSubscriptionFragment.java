/*
 * Shows the wallet payment screen for a transaction held in SessionStore: the user's email, wallet
 * balance, amount due and subscription details, with a confirm button and an expandable coupon
 * section. Requests go through a WalletAPIs instance, and each reply comes back to a callback
 * object that reads and writes this fragment's package-visible fields, above all progressDialog,
 * promoStatus, promoStatusDesc and promoCheckBox. The activity field is set in onAttach, which the
 * Fragment lifecycle runs before onCreateView. Subscribe and OTP replies end either in
 * showNextFragment, which swaps in OtpEntryFragment, or in a result sent through
 * Utils.sendResultBack; coupon replies only update the coupon widgets.
 */
package com.sellerix.sdk.ui.frag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellerix.sdk.R;
import com.sellerix.sdk.lib.Transaction;
import com.sellerix.sdk.lib.TransactionConfiguration;
import com.sellerix.sdk.lib.utils.Network;
import com.sellerix.sdk.lib.utils.Utils;
import com.sellerix.sdk.lib.wallet.WalletAPIs;
import com.sellerix.sdk.ui.data.RequestHeaderBuilder;
import com.sellerix.sdk.ui.data.SessionStore;
import com.sellerix.sdk.ui.util.ExpandAnimation;
import com.sellerix.sdk.ui.util.SubscriptionDetailsView;

public class WalletSubscriptionFragment extends Fragment {

    private Double balance;
    private WalletAPIs walletApis;
    private Transaction transaction;
    private Transaction.SubscriptionDetails subscriptionDetails;
    private SessionStore store;
    /**
     * Opened by subscribe and applyCoupon and dismissed by whichever callback receives the reply;
     * null until the first of those requests.
     */
    ProgressDialog progressDialog;
    Activity activity;
    CheckBox promoCheckBox;
    private boolean promoApplied;
    String promoStatusDesc;
    /**
     * 0 while a coupon request is pending (reset in applyCoupon), 1 after a SUCCESS reply and 2
     * after any other reply, as set by CouponResponseCallback.
     */
    int promoStatus;

    /**
     * Added to the parent's current height to give the target height when togglePromo expands the
     * coupon block.
     */
    int basePosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A missing BALANCE key gives 0.0.
        balance = getArguments().getDouble("BALANCE");
        TransactionConfiguration config = SessionStore.getInstance(getActivity())
                .getConfiguration();
        transaction = SessionStore.getInstance(activity).getTransaction();
        store = SessionStore.getInstance(activity);
        subscriptionDetails = transaction.getSubscriptionDetails();

        // The API instance is bound to "SINGLE" when the transaction has no subscription details
        // and to "SUBSCRIBE" otherwise, with the mode flag true only when the configured mode is
        // exactly "1".
        if (transaction.getSubscriptionDetails() == null){
            walletApis = WalletAPIs.getInstance("1".equals(config.getMode()),
                    getActivity(), "SINGLE");
        }else
            walletApis = WalletAPIs.getInstance("1".equals(config.getMode()),
                    getActivity(), "SUBSCRIBE");

        View view = inflater.inflate(R.layout.mk_frag_wallet_subscription, container, false);

        TextView usr = (TextView) view.findViewById(R.id.walletUsr);
        TextView balAmt = (TextView) view.findViewById(R.id.walletBalAmt);
        TextView payAmt = (TextView) view.findViewById(R.id.walletPayAmt);

        String userName = "Dear <font color=#01b7c2><b>" + transaction.getUser().getEmail() + "</b></font>,";

        usr.setText(Html.fromHtml(userName));
        // Concatenating the Double prints it in Java's default form, e.g. a balance of 250 shows
        // as Rs. 250.0.
        balAmt.setText("Rs. "+balance);
        // The amount string is parsed and reprinted, so "100" displays as Rs. 100.0; a non-numeric
        // amount throws NumberFormatException.
        payAmt.setText("Rs. "+ String.valueOf(Double.parseDouble(transaction.getAmount())));

        SubscriptionDetailsView subscriptionView = (SubscriptionDetailsView) view.findViewById(R.id.subsDetails);
        subscriptionView.setEditable(false);

        Button confButton = (Button) view.findViewById(R.id.confPay);
        confButton.setOnClickListener(new ConfirmPayClickListener(this));

        promoCheckBox = (CheckBox) view.findViewById(R.id.checkbox_promocode);
        promoCheckBox.setOnTouchListener(new PromoTouchListener(this));
        promoCheckBox.setOnCheckedChangeListener(new PromoCheckedListener(this));

        addPromoView(view);

        return view;
    }

    private void addPromoView(View view) {
        ViewGroup layoutPromo = (ViewGroup) view.findViewById(R.id.layout_promo_parent);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View layoutView = inflater.inflate(R.layout.mk_layout_couponcode, null, false);
        // Clearing the click listener leaves this first block's apply button inert; only blocks
        // added by togglePromo get ApplyPromoClickListener.
        layoutView.findViewById(R.id.btn_apply_promo).setOnClickListener(null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.checkbox_promocode);
        layoutPromo.addView(layoutView,params);
        layoutPromo.requestLayout();
        layoutPromo.getViewTreeObserver().addOnGlobalLayoutListener(new PromoLayoutListener(this, layoutView, layoutPromo));
    }

    /**
     * Exactly one of NEWUSER or ISTODEBIT is set to "true" beside the MSG text, then
     * OtpEntryFragment replaces whatever occupies payment_frame. The cast requires the host
     * activity to be a FragmentActivity.
     */
    final void showNextFragment(boolean isNewUser, String message) {
        Fragment fragment = new OtpEntryFragment();

        FragmentTransaction trans;
        Bundle bundle = new Bundle();

        bundle.putString("MSG", message);

        if (isNewUser) {
            bundle.putString("NEWUSER", "true");
        } else {
            bundle.putString("ISTODEBIT", "true");
        }
        fragment.setArguments(bundle);
        trans = ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.payment_frame, fragment);
        trans.commit();
    }

    /**
     * Sends the request only when Network.isConnected reports a connection; otherwise it returns
     * with no dialog and no callback. It reads the subscription details without a null check, and
     * it uses the subscribe token, not the plain token that applyCoupon and generateOtp send.
     */
    final void subscribe() {
        if(Network.isConnected(activity)) {

            progressDialog = ProgressDialog.show(activity, "", "Processing...", false);
            walletApis.subscribe(transaction.getUser().getEmail(), transaction
                            .getUser().getCell(), transaction
                            .getOrderId(), transaction.getAmount(), store
                            .getConfiguration().getMbkId(), SessionStore.getInstance(activity)
                            .getSubscribeToken(), true,
                    RequestHeaderBuilder.build(activity, transaction
                            .getUser()), true, store.getConfiguration()
                            .getPgResponseUrl(), store.getConfiguration()
                            .getMerchantName(), transaction.getSubscriptionDetails().getProductid(),
                    transaction.getSubscriptionDetails().getProductName(),transaction.getSubscriptionDetails().getInstalmentInterval(),
                    transaction.getSubscriptionDetails().getInstalmentCount(), transaction.getSubscriptionDetails().getUserIdFromMerchant(), new SubscriptionResponseCallback(this));

        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        Utils.print("WalletRequestHandler: onAttach");
    }

    /**
     * Expands a freshly inflated coupon block when checked and collapses the block with id
     * layout_promo when unchecked; both paths need the fragment's view to exist.
     */
    final void togglePromo(boolean checked) {
        ViewGroup layoutParent = (ViewGroup) getView().findViewById(R.id.layout_promo_parent);

        if (checked) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View layoutView = inflater.inflate(R.layout.mk_layout_couponcode, null, false);
            layoutView.findViewById(R.id.btn_apply_promo).setOnClickListener(null);

            // The height is read before the new block is added so it can serve as the animation's
            // start; e.g. a parent 300 tall with basePosition 120 animates from 300 to 420.
            int parentHeight = layoutParent.getHeight();

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.checkbox_promocode);
            layoutParent.addView(layoutView,params);
            // Bringing the checkbox to the front keeps it drawn above the block that slides in
            // under it.
            promoCheckBox.bringToFront();
            ExpandAnimation animation = new ExpandAnimation(layoutParent, layoutView, parentHeight, basePosition + parentHeight, ExpandAnimation.EXPAND);
            animation.setDuration(200);
            layoutView.startAnimation(animation);
            layoutView.findViewById(R.id.btn_apply_promo).setOnClickListener(new ApplyPromoClickListener(this));

            EditText editText = (EditText) getView().findViewById(R.id.editText_promo);
            editText.requestFocus();
            editText.addTextChangedListener(new PromoTextWatcher(this));

        } else {
            hidePromoResult();
            promoCheckBox.bringToFront();
            //Collapse the promo view
            View collapseView = layoutParent.findViewById(R.id.layout_promo);
            // The end height is the parent's height minus the block's, e.g. 420 and 120 give 300.
            ExpandAnimation animation = new ExpandAnimation(layoutParent, collapseView, layoutParent.getHeight(), layoutParent.getHeight() - collapseView.getHeight(), ExpandAnimation.COLLAPSE);
            animation.setRemoveOnEnd(true);
            collapseView.startAnimation(animation);
        }
    }


    /**
     * Sends an apply request with the typed code, or, with apply false, a removal request that
     * uses a fixed placeholder code; the reply goes to CouponResponseCallback with the same flag.
     */
    final void applyCoupon(final boolean apply) {
        // Reset so that promoStatus reads 0 until the reply arrives.
        promoStatus = 0;
        promoApplied = apply;

        String promoCode = "";
        if (apply) {
            if (promoCheckBox.isChecked()) {
                EditText edittext = (EditText) getView().findViewById(R.id.editText_promo);
                promoCode = edittext.getText().toString();
                // An empty code stops here with an error on the field, before any dialog or
                // request.
                if (Utils.isNull(promoCode)) {
                    edittext.setError("Enter coupon code");
                    edittext.requestFocus();
                    return;
                }
                Utils.hideKeyBoard(edittext);
            }
        }
        String dialogMsg = "Applying coupon code...";
        // Without a connection nothing is sent and no dialog is shown, so promoStatus stays 0.
        if (Network.isConnected(activity)) {
            String discPromoCode = promoCode;
            if (!apply) {
                dialogMsg = "Removing coupon code...";
                discPromoCode = "nopevalue";
            }
            progressDialog = ProgressDialog.show(activity, "", dialogMsg, false);

            walletApis.applyCBCoupon(discPromoCode, transaction.getOrderId(),transaction.getAmount(), store.getConfiguration().getMbkId(), SessionStore.getInstance(activity).getToken(), new CouponResponseCallback(this, apply));
        }
    }

    /**
     * Both views are looked up with null checks, since the result layout or the edit text may be
     * absent from the current tree; getView() itself must be non-null.
     */
    protected void hidePromoResult() {
        View resultLayout = getView().findViewById(R.id.layout_promo_result_desc);
        if (resultLayout != null)
            resultLayout.setVisibility(View.GONE);
        EditText editText = (EditText) getView().findViewById(R.id.editText_promo);
        if (editText != null)
            editText.setError(null);
    }

    /**
     * Opens no progress dialog of its own; the reply goes to OtpResponseCallback, which carries
     * isNewUser through to showNextFragment.
     */
    protected void generateOtp(boolean isNewUser) {
        walletApis.generateOtp(transaction.getUser().getEmail(),
                        transaction
                                .getUser().getCell(),
                        transaction
                                .getOrderId(), transaction.getAmount(), store
                                .getConfiguration().getMbkId(), SessionStore.getInstance(activity)
                                .getToken(), store.getConfiguration().getPgResponseUrl(),
                        store.getConfiguration().getMerchantName(),
                        new OtpResponseCallback(this, isNewUser));
    }

}
