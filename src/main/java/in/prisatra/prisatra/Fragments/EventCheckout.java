/*
 * Runs the event-booking part of checkout: the user types an event code, it is checked against the
 * serve policy of the first order's outlet, and the result goes to the host activity. newInstance
 * puts the orders into the arguments bundle, and onCreateView reads them back, takes servePolicy
 * from the first order, then wires the views in initViews. Every click goes through the single
 * onClick switch. Applying a matching code swaps the pre-coupon view for the post-coupon view and
 * reports true with the event price, and removing it swaps back and reports false with the same
 * price. The details button opens a dialog that lists the event details.
 */
package in.prisatra.prisatra.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.prisatra.prisatra.Adapters.EventDetailsListAdapter;
import in.prisatra.prisatra.Entities.Order;
import in.prisatra.prisatra.Entities.Policy;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;

import java.util.ArrayList;

public class EventCheckout extends Fragment  implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the order list and onCreateView reads it back.
     */
    private static final String ORDERS = "orders";
    private static final String ARG_PARAM2 = "param2";
    private ArrayList<Order> mOrders;
    private OnFragmentInteractionListener mListener;
    /**
     * Serve policy of the first order's outlet, set in onCreateView; it stays null when there are
     * no arguments or the first order is null, and the apply-code path checks for that before
     * using it.
     */
    Policy.ServePolicy servePolicy;
    /**
     * Views that get the app font through AppUtils.setFont; initViews fills this list, and each
     * details click appends the dialog's title and applies the font to the whole list again.
     */
    ArrayList<TextView> mAllTextViews = new ArrayList<>();
    ArrayList<Button> mAllButtons = new ArrayList<>();



    TextView mDetailsText;
    TextView mDetailsDescription;
    TextView mEventCouponText;
    TextView mRemoveCoupon;
    EditText mEventCode;
    TextView mEventValidationCodeMessage;

    Boolean isEventSelected = false;


    Button mEventDetailsBtn;
    Button mEventCouponApplyBtn;

    RelativeLayout mPostEventCouponView;
    LinearLayout mPreEventCouponView;
    LinearLayout mEventBookingCouponView;

    /**
     * Holds the most recent details dialog so that its close button and onDestroyView can dismiss
     * it.
     */
    private Dialog mDialog;


    /**
     * Orders travel as a Serializable argument, so they are read back from the arguments when the
     * fragment's view is created rather than passed to a constructor.
     */
    public static EventCheckout newInstance(ArrayList<Order> mOrders) {
        EventCheckout fragment = new EventCheckout();
        Bundle args = new Bundle();
        args.putSerializable(ORDERS, mOrders);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_event, container, false);

        try{
            if (getArguments() != null) {
                // Unchecked cast from the bundle; any exception is printed and leaves mOrders
                // null, which skips the policy lookup below.
                mOrders = (ArrayList<Order>) getArguments().getSerializable(ORDERS);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Only the first order is read, and servePolicy comes from that order's outlet policy.
        if(mOrders!=null && mOrders.get(0)!=null){

            servePolicy = mOrders.get(0).getForOutlet().getPolicy().servePolicy;

        }
        initViews(v);
        return v;



    }




    /**
     * Looks up the layout's views, registers this fragment as click listener for the remove link
     * and both buttons, and applies fonts; onClick relies on every field set here, so this must
     * run before any click can arrive.
     */
    private void initViews(View v){
        mPreEventCouponView = (LinearLayout) v.findViewById(R.id.pre_event_coupon_view);
        mPostEventCouponView = (RelativeLayout) v.findViewById(R.id.post_event_coupon_view);
        mEventBookingCouponView = (LinearLayout) v.findViewById(R.id.event_booking_coupon_view);


        mDetailsText = (TextView)v.findViewById(R.id.details_text);
        mDetailsDescription = (TextView) v.findViewById(R.id.details_description);
        mEventCouponText = (TextView) v.findViewById(R.id.event_booking_coupon_text);
        mRemoveCoupon = (TextView) v.findViewById(R.id.remove_coupon);
        mEventValidationCodeMessage = (TextView) v.findViewById(R.id.event_validation_code_message);

        mRemoveCoupon.setOnClickListener(this);

        mAllTextViews.add(mDetailsText);
        mAllTextViews.add(mDetailsDescription);
        mAllTextViews.add(mEventCouponText);
        mAllTextViews.add(mRemoveCoupon);
        mAllTextViews.add(mEventValidationCodeMessage);


        mEventDetailsBtn = (Button) v.findViewById(R.id.event_details_btn);
        mEventCouponApplyBtn = (Button) v.findViewById(R.id.apply_event_code);

        mAllButtons.add(mEventDetailsBtn);
        mAllButtons.add(mEventCouponApplyBtn);

        mEventDetailsBtn.setOnClickListener(this);
        mEventCouponApplyBtn.setOnClickListener(this);


        mEventCode = (EditText) v.findViewById(R.id.event_validation_code);

        // Fonts are applied only after both lists are complete, so every collected view is
        // covered.
        AppUtils.setFont(getContext(),mAllTextViews);
        AppUtils.setFontForButton(getContext(),mAllButtons);
    }

    public interface OnFragmentInteractionListener {
        /**
         * isSelected is true after a code matches and false after the coupon is removed;
         * EventPrice is servePolicy.bookEvent.eventPrice in both calls.
         */
        void setSelectedOptionsFromEvents(Boolean isSelected, int EventPrice);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; if it doesn't, the cast fails and is
            // rethrown with a message naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The details dialog belongs to the activity's window, so it goes with the view.
        if (mDialog != null) mDialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it has been detached from.
        mListener = null;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            // Undo of a validated code: shows the input view again, empties the code and the
            // message, and tells the listener the event is no longer selected.
            case R.id.remove_coupon:
                mPreEventCouponView.setVisibility(View.VISIBLE);
                mPostEventCouponView.setVisibility(View.GONE);
                mEventCode.setText("");
                mEventValidationCodeMessage.setText("");
                mListener.setSelectedOptionsFromEvents(false,servePolicy.bookEvent.eventPrice);
                break;

            case R.id.event_details_btn:

                // A new dialog is built on every click, and mDialog is pointed at the newest one.
                mDialog = new Dialog(getContext());

                // hiding the default title bar of Dialog
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);



                mDialog.setContentView(R.layout.dialog_event_details);
                TextView dialogTitle = (TextView) mDialog.findViewById(R.id.header);
                mAllTextViews.add(dialogTitle);
                AppUtils.setFont(getContext(),mAllTextViews);

                try{
                    if(servePolicy!=null){
                        // The list is filled only when bookEvent.isApplicable is true, otherwise
                        // the dialog opens with an empty list; exceptions raised while reading the
                        // policy are caught so the dialog still shows.
                        if(servePolicy.bookEvent.isApplicable){
                            System.out.println("Setting the list here for details");
                            ListView mEventDetailsList = (ListView) mDialog.findViewById(R.id.event_details_list);
                            EventDetailsListAdapter eventDetailsListAdapter = new EventDetailsListAdapter(
                                    getContext(),
                                    servePolicy.bookEvent.eventDetails
                            );
                            mEventDetailsList.setAdapter(eventDetailsListAdapter);
                        }
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }

                // Cancel Payment button
                ImageButton mCancelPayments = (ImageButton) mDialog.findViewById(R.id.close_button);

                mCancelPayments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();

                    }
                });


                // Copies the dialog window's current attributes and changes only the size, full
                // width and content height, before show.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(mDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                mDialog.getWindow().setAttributes(lp);



                mDialog.show();


                break;

            case R.id.apply_event_code:


                // Empty or short codes are rejected without touching the policy: "AB" has length
                // 2, shows the message, and a Handler clears it 2500 ms later; "ABC" passes this
                // check.
                String codeText = mEventCode.getText().toString();
                if(codeText.equals("")||(codeText.length() < 3)){
                    mEventValidationCodeMessage.setText("The Event code should be more than 3 characters.");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mEventValidationCodeMessage.setText("");}
                    }, 2500);
                }else{
                    mEventValidationCodeMessage.setText("");
                    // A code is checked only when a policy exists and hasBookingCoupon is true,
                    // and it must equal bookingCouponCode exactly (String.equals is
                    // case-sensitive); if there is no policy or no booking coupon, nothing further
                    // happens.
                    if(servePolicy!=null){
                        if(servePolicy.bookEvent.hasBookingCoupon){
                            if(codeText.equals(servePolicy.bookEvent.bookingCouponCode)){
                                mPreEventCouponView.setVisibility(View.GONE);
                                mPostEventCouponView.setVisibility(View.VISIBLE);
                                mEventValidationCodeMessage.setText("The Event code is validated.\nPlease make your payment.");
                                mListener.setSelectedOptionsFromEvents(true,servePolicy.bookEvent.eventPrice);
                                // Hides the soft keyboard using the window token of the fragment's
                                // root view once the code is accepted.
                                InputMethodManager inputManager = (InputMethodManager)getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                IBinder binder = getView().getWindowToken();
                                inputManager.hideSoftInputFromWindow(binder,InputMethodManager.HIDE_NOT_ALWAYS) ;
                            }else{
                                // A wrong code shows this message, and the same 2500 ms delayed
                                // Runnable clears it.
                                mEventValidationCodeMessage.setText("The Event code is not valid");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mEventValidationCodeMessage.setText("");}
                                }, 2500);
                            }
                        }
                    }
                }


                break;
        }

    }
}
