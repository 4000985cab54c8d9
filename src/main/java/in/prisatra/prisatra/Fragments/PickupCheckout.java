/*
 * Runs the pickup step of checkout as a support-library fragment. It takes the order list from its
 * arguments and reads the outlets' serve policy. It then lets the user choose between ordering now
 * or picking a later time, and between eating in court or taking away. The click handlers and the
 * radio listener first send the host a reset call (false, empty strings, 0) and then report the
 * confirmed when/how values, with an add, sub or none mode for the takeaway charge. The fields
 * when, how, mAlreadyAdded and the two policy limits are shared between the button handler, the
 * radio listener and the time-dialog callback.
 */
package in.prisatra.prisatra.Fragments;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import in.prisatra.prisatra.Entities.Order;
import in.prisatra.prisatra.Entities.Policy;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;
import in.prisatra.prisatra.Utils.CustomTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Any activity that hosts this fragment must implement OnFragmentInteractionListener, which
 * onAttach checks at once; every choice leaves the fragment only through that interface.
 */
public class PickupCheckout extends Fragment implements View.OnClickListener {

    TextView mPickupTimeText, mPickupInfoText, mTimeSelectedWhen;
    private Button mOntime;
    private Button mCustomPickupTime;

    private static final String ARG_PARAM2 = "param2";
    private static final String ORDERS = "orders";

    RadioGroup mOrderHowRadioGroup;
    RadioButton mEatInCourt, mTakeAway;
    LinearLayout mOrderHowView;

    /**
     * Set in onAttach and cleared in onDetach; the handlers call it directly, so they rely on the
     * fragment being attached when the user interacts.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * when holds "ontime" or, after a valid custom pick, the formatted pickup time; how holds
     * "incourt" or "takeaway". Both are passed to the host on every radio change.
     */
    private String when = "ontime";
    private String how = "incourt";

    private ArrayList<Order> mOrders;

    ArrayList<TextView> mAllTextViews = new ArrayList<>();
    ArrayList<Button> mAllButtons = new ArrayList<>();

    /**
     * mTimeChecked is never reassigned in this class, so radio changes always report true, while
     * resets pass false.
     */
    private Boolean mTimeChecked = true;
    /**
     * Becomes true once a takeaway pick has been reported with "add", so picking takeaway again
     * sends "none" and the charge is not added twice.
     */
    private Boolean mAlreadyAdded = false;

    /**
     * 24 and 0 are starting values for setPolicyDefaults: the smallest pre-order window and the
     * largest preparation time over the applicable pickup policies replace them, and values left
     * unchanged fall back to 2 hours and 30 minutes.
     */
    private int preOrderTimeHours = 24;
    private int minOrderPrepTimeMins = 0;


    public PickupCheckout() {
        // Required empty public constructor
    }


    /**
     * Keeps the orders in the argument Bundle as a Serializable, so the list is still there when
     * the framework re-creates the fragment through the empty constructor.
     */
    public static PickupCheckout newInstance(ArrayList<Order> mOrders) {
        PickupCheckout fragment = new PickupCheckout();
        Bundle args = new Bundle();
        args.putSerializable(ORDERS, mOrders);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_pickup, container, false);

        // A missing or wrongly typed argument leaves mOrders null; every later policy read sits
        // inside its own try block, so the fragment falls back to its defaults instead of
        // crashing.
        try {
            if (getArguments() != null) {
                mOrders = (ArrayList<Order>) getArguments().getSerializable(ORDERS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Order matters: setPolicyDefaults writes to the views found by initViews and may hide the
        // buttons that initDefaults has just styled.
        initViews(v);
        initDefaults();
        setPolicyDefaults();
        return v;
    }


    /**
     * Finds the views, applies the app font through AppUtils, makes this fragment the click
     * listener for both time buttons and installs the radio listener that reports eat-in or
     * takeaway changes.
     */
    private void initViews(View v) {

        mPickupTimeText = (TextView) v.findViewById(R.id.time_pickup_text);
        mPickupInfoText = (TextView) v.findViewById(R.id.pickup_info_text);
        mTimeSelectedWhen = (TextView) v.findViewById(R.id.time_selected_when);


        mAllTextViews.add(mPickupTimeText);
        mAllTextViews.add(mPickupInfoText);
        mAllTextViews.add(mTimeSelectedWhen);

        AppUtils.setFont(getActivity(), mAllTextViews);

        mOntime = (Button) v.findViewById(R.id.on_time_btn);
        mCustomPickupTime = (Button) v.findViewById(R.id.custom_pickup_time);

        mAllButtons.add(mOntime);
        mAllButtons.add(mCustomPickupTime);

        AppUtils.setFontForButton(getActivity(), mAllButtons);

        mOntime.setOnClickListener(this);
        mCustomPickupTime.setOnClickListener(this);

        mOrderHowRadioGroup = (RadioGroup) v.findViewById(R.id.order_how_radio_group);
        mEatInCourt = (RadioButton) v.findViewById(R.id.order_eatincourt);
        mTakeAway = (RadioButton) v.findViewById(R.id.order_takeaway);


        // Fires on each user check and also when clearCheck runs while a button is checked; then
        // checkedId is -1, which matches neither case, so only the reset call goes out.
        mOrderHowRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                System.out.println(checkedId);
                System.out.println(when);
                // Sends a reset with the old value of how before the new choice is applied. If the
                // policy lookup below throws, this reset is the only call made. Without a take-away
                // policy the amount is 0.
                mListener.setSelectedOptionsFromPickup(false, "", how, "", 0);

                try {
                    // The takeaway charge is read from the first order's outlet only; a null
                    // anywhere along this chain jumps to the empty catch, after the reset has
                    // already been sent.
                    Policy.ServePolicy.Pickup.TakeAway takeAway = mOrders.get(0).getForOutlet().getPolicy().servePolicy.pickup.takeAway;
                    int amount = takeAway != null ? takeAway.amount : 0;
                    switch (checkedId) {
                        case R.id.order_eatincourt:
                            how = "incourt";
                            // mAlreadyAdded records that the takeaway amount is in the total, so going
                            // back to eat-in asks to subtract it once.
                            if (mAlreadyAdded) {
                                mAlreadyAdded = false;
                                mListener.setSelectedOptionsFromPickup(mTimeChecked, when, how, "sub", amount);
                            } else {
                                mListener.setSelectedOptionsFromPickup(mTimeChecked, when, how, "none", amount);
                            }

                            break;

                        case R.id.order_takeaway:
                            how = "takeaway";
                            // With a charge of 20, picking takeaway twice sends add 20 the first
                            // time and none 20 the second, since mAlreadyAdded is still true.
                            mListener.setSelectedOptionsFromPickup(mTimeChecked, when, how, mAlreadyAdded ? "none" : "add", amount);
                            mAlreadyAdded = true;
                            break;

                    }
                } catch (Exception e) {

                }


            }
        });

        mOrderHowView = (LinearLayout) v.findViewById(R.id.order_how_view);

    }


    /**
     * Scans the policy of every order with an applicable pickup block, keeping the smallest
     * pre-order window and the largest preparation time. For example, outlets allowing 6 and 4
     * hours with 15 and 20 minutes of preparation give 4 hours and 20 minutes. With no applicable
     * policy the result is 2 hours and 30 minutes.
     */
    private void setPolicyDefaults() {

        int preOrderTimeHoursDefault = 2;
        int minOrderPrepTimeMinsDefault = 30;

        // One try covers the whole loop, so an exception on any order stops the scan and keeps the
        // values found up to that order.
        try {
            for (Order o : mOrders) {
                if (o.getForOutlet().getPolicy().servePolicy != null && o.getForOutlet().getPolicy().servePolicy.pickup != null && o.getForOutlet().getPolicy().servePolicy.pickup.isApplicable) {

                    if (o.getForOutlet().getPolicy().servePolicy.pickup.preOrderTimeHours < preOrderTimeHours) {
                        preOrderTimeHours = o.getForOutlet().getPolicy().servePolicy.pickup.preOrderTimeHours;
                        System.out.println(String.valueOf("Hours by policy" + preOrderTimeHours));
                    }
                    if (o.getForOutlet().getPolicy().servePolicy.pickup.minOrderPrepTimeMins > minOrderPrepTimeMins) {
                        minOrderPrepTimeMins = o.getForOutlet().getPolicy().servePolicy.pickup.minOrderPrepTimeMins;
                        System.out.println(String.valueOf("Min order prep time minutes" + minOrderPrepTimeMins));
                    }
                } else {
                    System.out.println(o.getForOutlet().getPolicy().servePolicy.pickup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A policy of exactly 24 hours or 0 minutes equals the starting value and is therefore
        // replaced by the default as well.
        if (preOrderTimeHours == 24) {
            preOrderTimeHours = preOrderTimeHoursDefault;
        }
        if (minOrderPrepTimeMins == 0) {
            minOrderPrepTimeMins = minOrderPrepTimeMinsDefault;
        }
        mPickupInfoText.setText("Estimated order preparation time would be: " + String.valueOf(minOrderPrepTimeMins) + "mins");


        // Button visibility follows only the first order's outlet; if a lookup throws, the buttons
        // not yet handled stay visible.
        try {
            if (!mOrders.get(0).getForOutlet().getPolicy().servePolicy.pickup.onTime.isApplicable) {
                mOntime.setVisibility(View.GONE);
            }
            if (!mOrders.get(0).getForOutlet().getPolicy().servePolicy.pickup.preOrder.isApplicable) {
                mCustomPickupTime.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The radio labels are taken from the policy messages; an exception leaves the layout's
        // own label and visibility for any option not yet reached.
        try {

            if (!mOrders.get(0).getForOutlet().getPolicy().servePolicy.pickup.eatInCourt.isApplicable) {
                //If eatincourt orders not allowed, hide it.
                mEatInCourt.setVisibility(View.GONE);
            } else {
                mEatInCourt.setText(mOrders.get(0).getForOutlet().getPolicy().servePolicy.pickup.eatInCourt.message);
            }

            if (!mOrders.get(0).getForOutlet().getPolicy().servePolicy.pickup.takeAway.isApplicable) {
                // If taking away orders not allowed, hide it.
                mTakeAway.setVisibility(View.GONE);
            } else {
                mTakeAway.setText(mOrders.get(0).getForOutlet().getPolicy().servePolicy.pickup.takeAway.message);
            }

        } catch (Exception e) {
        }


    }

    /**
     * Marks a button as the current choice with white text on an amber background;
     * deactivateButton restores black text on light grey.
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
     * Both time buttons start unselected, so neither option looks chosen until the user taps one.
     */
    private void initDefaults() {
        deactivateButton(mOntime);
        deactivateButton(mCustomPickupTime);

    }


    /**
     * Binds the host activity as listener; a host without the interface fails immediately with a
     * ClassCastException naming the activity.
     */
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
        // Dropping the reference means the fragment holds nothing of the activity after it
        // detaches.
        mListener = null;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.on_time_btn:
                deactivateButton(mCustomPickupTime);

                activateButton(mOntime);
                when = "ontime";
                mListener.setSelectedOptionsFromPickup(false, "", how, "", 0);
                // The default text shows a five-minute range ending at the preparation time, e.g.
                // 30 minutes gives "25 - 30mins"; the policy's orderNowMessage replaces it when
                // the lookup succeeds.
                String selectedWhen = "The pickup time you selected is : Order Now\nThe outlet takes " + String.valueOf(minOrderPrepTimeMins - 5) + " - " + minOrderPrepTimeMins + "mins to prepare.\nWe shall notify you the exact time on order acceptance.\nPlease proceed to payment.";

                try {
                    selectedWhen = mOrders.get(0).getForOutlet().getPolicy().servePolicy.pickup.onTime.orderNowMessage;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mTimeSelectedWhen.setText(selectedWhen);
                // Clearing the radio group makes the user pick eat-in or takeaway again for the
                // new time choice, and that choice is shown now that the time is settled.
                mOrderHowRadioGroup.clearCheck();
                mOrderHowView.setVisibility(View.VISIBLE);
                break;

            case R.id.custom_pickup_time:
                // Resets the host's selection before the dialog opens; the host only gets a time
                // again when a radio option is picked after a valid time.
                mListener.setSelectedOptionsFromPickup(false, "", how, "", 0);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, minOrderPrepTimeMins);
                // The dialog takes the hour of day and shows it on a 12-hour clock (the false
                // 24-hour flag). For example, at 13:50 with 30 minutes of preparation the dialog
                // opens at 2 PM, with minute 25 passed through getRoundedMinute.
                CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(getContext(), timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), CustomTimePickerDialog.getRoundedMinute(calendar.get(Calendar.MINUTE) + 5), false);
                timePickerDialog.setTitle("Set hours and minutes");

                timePickerDialog.show();

                deactivateButton(mOntime);

                activateButton(mCustomPickupTime);
                break;


        }
    }

    /**
     * Checks the time picked in the dialog against two bounds: now plus the preparation time, and
     * now plus the pre-order window. It sets the message, when and the visibility of the
     * eat-in/takeaway choice to match.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {


        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            System.out.println(hourOfDay);
            System.out.println(minute);

            Calendar policyCalObj = Calendar.getInstance();

            policyCalObj.setTime(new Date());

            int hourNow = policyCalObj.get(Calendar.HOUR_OF_DAY);
            int minuteNow = policyCalObj.get(Calendar.MINUTE);

            // Calendar is lenient by default, so an hour past 23 rolls into the next day: at 22:10
            // with a 4-hour window the hour becomes 26, which reads back as 02:10 the next day.
            policyCalObj.set(Calendar.HOUR_OF_DAY, preOrderTimeHours + hourNow);
            policyCalObj.set(Calendar.MINUTE, minuteNow);
            // getTime makes the calendar recompute its fields after the set calls, so later reads
            // see the rolled-over date.
            policyCalObj.getTime();
            System.out.println("Policy cal object: ");
            System.out.println(policyCalObj.getTime());
            System.out.println();

            Calendar selectedCalObj = Calendar.getInstance();
            selectedCalObj.setTime(new Date());
            // The selected time is placed on today's date, so a clock time earlier than now counts
            // as before now, unless the pre-order window reaches it tomorrow: at 23:30 with a
            // 2-hour policy, 00:45 is tomorrow's.
            selectedCalObj.set(Calendar.HOUR_OF_DAY, hourOfDay);
            selectedCalObj.set(Calendar.MINUTE, minute);
            selectedCalObj.getTime();
            if (selectedCalObj.getTimeInMillis() + 24 * 60 * 60 * 1000L <= policyCalObj.getTimeInMillis()) {
                selectedCalObj.add(Calendar.DATE, 1);
            }

            System.out.println(selectedCalObj.getTime());

            Calendar nowCal = Calendar.getInstance();

            // Formats times as weekday, month, day and 12-hour time with an AM/PM marker; on
            // success the same string becomes when.
            SimpleDateFormat showTimeParser = new SimpleDateFormat("EEE, MMM d, hh:mm aaa");
            try {

                Date userTimeDateObj = selectedCalObj.getTime();
                Date policyTimeDateObj = policyCalObj.getTime();
                Date currentTimeDateObj = nowCal.getTime();

                System.out.println(userTimeDateObj);
                System.out.println(policyTimeDateObj);
                System.out.println(currentTimeDateObj);

                // The earliest pickup is the current time plus the preparation time, which the
                // message below shows.
                if (userTimeDateObj.getTime() < currentTimeDateObj.getTime() + minOrderPrepTimeMins * 60 * 1000L) {
                    nowCal.add(Calendar.MINUTE, minOrderPrepTimeMins);
                    showTimeParser.setCalendar(nowCal);
                    String selectedTime = showTimeParser.format(nowCal.getTime());
                    // The policy text may contain the literal word selectedTime, which replaceAll
                    // swaps for the formatted earliest time; if the policy message is missing, the
                    // lookup throws and the built-in message is kept.
                    String message = "The selected time cannot be before the minimum order preparation time:\n " + selectedTime + "\nPlease select an appropriate time.(hint: AM/PM)";


                    try {
                        System.out.println(mOrders.get(0).getForOutlet().getPolicy().servePolicy.pickup.preOrder.orderLaterFailBefore);
                        String policyMessage = mOrders.get(0).getForOutlet().getPolicy().servePolicy.pickup.preOrder.orderLaterFailBefore;
                        String replaceStr = "selectedTime";
                        message = policyMessage.replaceAll(replaceStr, selectedTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mTimeSelectedWhen.setText(message);

                    // An invalid time resets the host and hides the eat-in/takeaway choice, so
                    // nothing is confirmed until a valid time is picked.
                    mListener.setSelectedOptionsFromPickup(false, "", how, "", 0);
                    mOrderHowView.setVisibility(View.GONE);
                    mOrderHowRadioGroup.clearCheck();


                } else if (userTimeDateObj.after(policyTimeDateObj)) {
                    System.out.println("User Selected a time after policy time");


                    showTimeParser.setCalendar(policyCalObj);
                    String selectedTime = showTimeParser.format(policyCalObj.getTime());
                    String message = "The outlet accepts pickup only till:\n " + selectedTime + "\nPlease select an appropriate time before max pickup time.(hint: AM/PM)";

                    try {
                        System.out.println(mOrders.get(0).getForOutlet().getPolicy().servePolicy.pickup.preOrder.orderLaterFailAfter);
                        String policyMessage = mOrders.get(0).getForOutlet().getPolicy().servePolicy.pickup.preOrder.orderLaterFailAfter;
                        String replaceStr = "selectedTime";
                        message = policyMessage.replaceAll(replaceStr, selectedTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    mTimeSelectedWhen.setText(message);

                    mListener.setSelectedOptionsFromPickup(false, "", how, "", 0);
                    mOrderHowView.setVisibility(View.GONE);
                    mOrderHowRadioGroup.clearCheck();

                } else if (userTimeDateObj.before(policyTimeDateObj) && userTimeDateObj.after(currentTimeDateObj)) {
                    System.out.println("User Selected a correct time");

                    showTimeParser.setCalendar(selectedCalObj);
                    String selectedTime = showTimeParser.format(selectedCalObj.getTime());
                    String message = "The pickup time you selected is:\n" + selectedTime + "\nPlease proceed to payment.";

                    try {
                        System.out.println(mOrders.get(0).getForOutlet().getPolicy().servePolicy.pickup.preOrder.orderLaterSuccessMessage);
                        String policyMessage = mOrders.get(0).getForOutlet().getPolicy().servePolicy.pickup.preOrder.orderLaterSuccessMessage;
                        String replaceStr = "selectedTime";
                        message = policyMessage.replaceAll(replaceStr, selectedTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mTimeSelectedWhen.setText(message);

                    // when now carries the formatted time instead of "ontime"; it reaches the host
                    // once the user picks a radio option.
                    when = showTimeParser.format(selectedCalObj.getTime());
                    mOrderHowView.setVisibility(View.VISIBLE);
                    mOrderHowRadioGroup.clearCheck();


                } else {
                    mTimeSelectedWhen.setText("Selected time does not match outlet pickup policy. \nPlease select an appropriate time.hint(AM/PM)");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * addMode is "add", "sub", "none", or empty on a reset; amount is the takeaway charge, and
         * 0 on resets.
         */
        void setSelectedOptionsFromPickup(Boolean timeChecked, String when, String how, String addMode, int amount);
    }
}
