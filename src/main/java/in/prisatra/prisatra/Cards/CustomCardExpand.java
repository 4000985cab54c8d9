/*
 * Fills the expanded part of an order card with the ordered items, readable serve and payment
 * text, the order total, the amount paid and a summary of taxes and coupon discount. The
 * constructor takes the items and checkout details out of the OrderModel and keeps the tax policy
 * JSON. setupInnerViewElements reads them when the card library inflates
 * R.layout.single_order_item_expand_card. Serve and payment codes are turned into readable
 * phrases, and any code that matches none of them is shown as received.
 */
package in.prisatra.prisatra.Cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.prisatra.prisatra.Adapters.SingleOrderAdapter;
import in.prisatra.prisatra.Entities.OrderItem;
import in.prisatra.prisatra.Models.CheckoutDetails;
import in.prisatra.prisatra.Models.OrderModel;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;

import it.gmariotti.cardslib.library.internal.CardExpand;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomCardExpand extends CardExpand{

    public CustomCardExpand(Context context,Double total,OrderModel orderModel, JSONObject taxPolicyJson) {
        super(context, R.layout.single_order_item_expand_card);
        mContext = context;
        this.total=total;
        this.orderItems=orderModel.getOrderItems();
        this.checkoutDetails=orderModel.getCheckoutDetails();
        this.taxPolicyJson=taxPolicyJson;

    }

    ListView listView ;
    Context mContext;
    /**
     * Shown as the order amount. It is unboxed and compared with zero, and a zero value hides the
     * whole total row.
     */
    Double total;
    ArrayList<OrderItem> orderItems;
    ArrayList<TextView> mAllTextViews = new ArrayList<TextView>();
    CheckoutDetails checkoutDetails;
    /**
     * May be null. In that case a fixed zero-tax line is shown and the coupon line is left out.
     */
    JSONObject taxPolicyJson;
    Button mCancel;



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

        mAllTextViews.add(mOrderdetailsText);
        mAllTextViews.add(mPaymentHeaderText);
        mAllTextViews.add(mPaymentModeDetails);
        mAllTextViews.add(mServeModeText);
        mAllTextViews.add(mServeModeDetails) ;
        mAllTextViews.add(mTotal);
        mAllTextViews.add(mTotalText);
        mAllTextViews.add(mTaxesApplied);
        mAllTextViews.add(mTotalPaidAmount);

        AppUtils.setFont(getContext(),mAllTextViews);



        // The adapter fills the list, then the list height is set to fit its items. The returned
        // flag is only printed.
        SingleOrderAdapter singleOrderAdapter = new SingleOrderAdapter(mContext,orderItems);
        listView.setAdapter(singleOrderAdapter);
        Boolean res = AppUtils.setListViewHeightBasedOnItems(listView);
        System.out.println("Checking the height of the listview ");
        System.out.println(res);

        // serveonseat becomes a seat description with row and seat joined without a space. For
        // example, screen 2, row F, seat 12 gives "Screen: 2 Seat: F12". pickup becomes a counter
        // note.
        String serveMode = checkoutDetails.getServeMode();
        if(serveMode.compareTo("serveonseat") == 0) {
            serveMode = "Screen: " + checkoutDetails.getServeModeSummary().getScreen() + " Seat: " + checkoutDetails.getServeModeSummary().getRow() + checkoutDetails.getServeModeSummary().getSeat();
        }
        else if(serveMode.compareTo("pickup") == 0){
            serveMode = "Pickup @Counter";
        }
        // Cash is worded by the serve mode. The serve mode is read again from checkoutDetails
        // because serveMode already holds display text. card maps to Card Payment. Cash with any
        // other serve mode, and any other payment code, stays as received.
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

        // A Double prints with its decimal part, so a total of 150 shows as "₹ 150.0/-".
        if(total==0 && total==0){
            mTotalView.setVisibility(View.GONE);
        }
        else{
            mTotalView.setVisibility(View.VISIBLE);
            mTotal.setText("\u20B9 "+total+"/-");
        }

        // The paid amount comes from the payment summary, not from total, so the two rows are
        // filled independently.
        mTotalPaidAmount.setText("You paid: \u20B9 "+ checkoutDetails.getPaymentSummary().getPayment().getAmount()+"/-");

        String taxesText="";
        if(taxPolicyJson == null){
            mTaxesApplied.setText("Tax Applied: 0.0");
        }
        else{
            // Each tax present in the policy adds one line with its percentage. Every line except
            // service tax starts with a newline, so a policy holding only vat 5 gives text
            // beginning "\nVAT ( 5% )". A JSONException on one key is printed and only that line
            // is skipped.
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


            // The coupon line is added only inside the non-null policy branch.
            if(checkoutDetails.getPaymentSummary().getCoupon() != null){

                String value =String.valueOf(checkoutDetails.getPaymentSummary().getCoupon().getCouponOffer().getDiscount().getValue());
                String type =checkoutDetails.getPaymentSummary().getCoupon().getCouponOffer().getDiscount().getType();

                String couponText;
                // A direct discount is shown as a rupee amount ending in /-; any other type is
                // shown with a % sign.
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

}
