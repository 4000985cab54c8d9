/*
 * Fills one order summary card from the cardslib library. The constructor only stores the outlet,
 * order reference, time, status and list of order states. Later, setupInnerViewElements finds the
 * card's text and image views, applies the app font, picks a progress image from the number of
 * order states and the status, and writes the text. Setup may rewrite the status field, so the
 * text shown can differ from the status passed in.
 */
package in.prisatra.prisatra.Cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.ArrayList;

public class CustomCard extends Card {

    String status,outletName,outletAddress,userOrderRef,mode,datetime;
    ImageView mOrderStatusBar;
    /**
     * Only the size of this list is read. A size of three picks the three-step images; any other
     * size picks the four-step ones.
     */
    ArrayList<String> orderStates = new ArrayList<String>();
    /**
     * Collects the card's text views so AppUtils.setFont can style them all in one call.
     */
    ArrayList<TextView> mAllTextViews = new ArrayList<TextView>();


    /**
     * InnerLayout is the layout resource handed to Card. It must contain every view id looked up
     * in setupInnerViewElements; otherwise findViewById returns null and the later setText or
     * setImageResource calls throw.
     */
    public CustomCard(Context context,int InnerLayout,String outletName,String outletAddress,String status, String userOrderRef,String datetime,ArrayList<String> orderStates) {
        super(context, InnerLayout);
        this.status=status;
        this.outletName=outletName;
        this.outletAddress=outletAddress;
        this.userOrderRef=userOrderRef;
        this.datetime=datetime;
        this.orderStates=orderStates;
    }


    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {


        TextView mOutletName = (TextView) parent.findViewById(R.id.outlet_name);
        TextView mOutletAddress = (TextView) parent.findViewById(R.id.outlet_address);
        TextView mOrderId = (TextView) parent.findViewById(R.id.order_id);
        TextView mOrderTime = (TextView) parent.findViewById(R.id.order_time);
        TextView mOrderStatus = (TextView) parent.findViewById(R.id.order_status);
        mOrderStatusBar = (ImageView) parent.findViewById(R.id.order_status_bar);

        mAllTextViews.add(mOutletName)  ;
        mAllTextViews.add(mOutletAddress)  ;
        mAllTextViews.add(mOrderId)  ;
        mAllTextViews.add(mOrderTime)  ;
        mAllTextViews.add(mOrderStatus) ;
        AppUtils.setFont(getContext(),mAllTextViews);


        // With three states there is no separate ready image. placed_3 is set first as the
        // default, then Ready is folded into Confirmed, so both show confirmed_3. For example,
        // status Ready gives confirmed_3 and the text reads Confirmed. The field itself is
        // overwritten, so any later setup of this card also starts from Confirmed.
        if(orderStates.size() == 3){
            mOrderStatusBar.setImageResource(R.mipmap.order_status_placed_3);
            if(status.equals("Ready")){
                status="Confirmed";
            }
            if(status.equals("Confirmed")){
                mOrderStatusBar.setImageResource(R.mipmap.order_status_confirmed_3);
            }
        }
        else if(orderStates.size() == 4){
            // Every size other than three uses the four-step images. A status other than Confirmed
            // or Ready shows the placed step, also on a card view that showed another order.
            if(status.equals("Confirmed")){
                mOrderStatusBar.setImageResource(R.mipmap.order_status_confirmed);
            }
            else if(status.equals("Ready")){
                mOrderStatusBar.setImageResource(R.mipmap.order_status_ready);
            }
            else{
                mOrderStatusBar.setImageResource(R.mipmap.order_status_placed);
            }
        }
        else{
            if(status.equals("Confirmed")){
                mOrderStatusBar.setImageResource(R.mipmap.order_status_confirmed);
            }
            else if(status.equals("Ready")){
                mOrderStatusBar.setImageResource(R.mipmap.order_status_ready);
            }
            else{
                mOrderStatusBar.setImageResource(R.mipmap.order_status_placed);
            }
        }


        mOutletName.setText(outletName);
        mOutletAddress.setText(outletAddress);
        mOrderTime.setText("Order time: "+datetime);
        // Shows the status after the three-state remap above, so a Ready order with three states
        // reads Confirmed.
        mOrderStatus.setText(status);
        mOrderId.setText("ID: "+userOrderRef);

    }




}
