/*
 * Lets the user say where an order is served: by scanning a QR code on the seat, or by picking
 * screen, row and seat from three spinners. initViews binds the views, the QR reader's camera
 * preview runs between onResume and onPause, and button clicks toggle which panels are visible.
 * Each result, and each reset, goes to the hosting activity through
 * OnFragmentInteractionListener.setSelectedOptionsFromSOS, together with the current value of
 * when. The host must implement that interface, which onAttach checks.
 */
package in.prisatra.prisatra.Fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import in.prisatra.prisatra.Entities.Order;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;

import java.util.ArrayList;

/**
 * Acts as the click handler for six buttons and as the QR reader's callback, so both kinds of
 * events land in this one class.
 */
public class ServeonseatCheckout extends Fragment implements View.OnClickListener, QRCodeReaderView.OnQRCodeReadListener {
    private static final String ORDERS = "orders";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Restored from the argument Bundle in onCreateView; it stays null if there are no arguments.
     */
    private ArrayList<Order> mOrders;
    private Button mScanQR,mEnterManually,mResetDetails,mSubmitManual,mOntime,mCustomPickupTime;
    private Boolean mSreenChecked=false,mPaymentModeChecked=false;
    private OnFragmentInteractionListener mListener;
    private QRCodeReaderView mydecoderview;
    private ImageView line_image;
    private String[] arraySpinner;

    Spinner screenNumber,rowNumber,seatNumber;
    RelativeLayout mScanQRView;
    LinearLayout mEnterManualView;
    LinearLayout mOrderHowView,mServeDetailsView;

    RadioGroup mOrderHowRadioGroup;
    RadioButton mEatInCourt,mTakeAway;
    /**
     * Shared by the radio group listener and the on-time button, and sent to the listener as
     * payMode on every submit or scan. It starts as "ontime" and becomes a radio button's label
     * once one is chosen.
     */
    String when = "ontime";

    TextView mServeTimeText;
    TextView mScanHeaderText;
    private TextView mSeatDetails; //to display appropriate text according to entered seat details

    ArrayList<TextView>mAllTextViews = new ArrayList<TextView>(); //same as mAllButtons for TextView,used for cutom font
    ArrayList<Button>mAllButtons = new ArrayList<Button>(); //array list to store all the buttons on this page, used to set fonts

    public ServeonseatCheckout() {
        // Required empty public constructor
    }

    public static ServeonseatCheckout newInstance(ArrayList<Order> mOrders) {
        ServeonseatCheckout fragment = new ServeonseatCheckout();
        Bundle args = new Bundle();
        args.putSerializable(ORDERS,mOrders);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_serveonseat, container, false);
        // The cast from the Serializable is unchecked; any exception here is only printed, and
        // mOrders keeps its previous value.
        try {
            if (getArguments() != null) {
                mOrders = (ArrayList<Order>) getArguments().getSerializable(ORDERS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initViews must run before onResume, which uses the mydecoderview found there.
        initViews(v);
        initDefaults();
        return v;

    }

    private void initViews(View v) {
        //all buttons
        mScanQR = (Button) v.findViewById(R.id.scan_qr_btn);
        mEnterManually = (Button) v.findViewById(R.id.enter_manually_btn);
        mResetDetails = (Button) v.findViewById(R.id.reset_details_btn);
        mSubmitManual = (Button) v.findViewById(R.id.submit_manual_btn);
        mScanQR.setOnClickListener(this);
        mEnterManually.setOnClickListener(this);
        mResetDetails.setOnClickListener(this);
        mSubmitManual.setOnClickListener(this);

        //scan and manual entry views
        mScanQRView = (RelativeLayout) v.findViewById(R.id.scan_qr_view);
        mEnterManualView = (LinearLayout) v.findViewById(R.id.enter_maually_view);

        //spinner
        screenNumber = (Spinner) v.findViewById(R.id.screen_number);
        rowNumber = (Spinner) v.findViewById(R.id.row_number);
        seatNumber = (Spinner) v.findViewById(R.id.seat_number);

        //new buttons
        mOntime = (Button) v.findViewById(R.id.on_time_btn);
        mCustomPickupTime = (Button) v.findViewById(R.id.custom_pickup_time);
        mOntime.setOnClickListener(this);
        mCustomPickupTime.setOnClickListener(this);

        mAllButtons.add(mScanQR);
        mAllButtons.add(mEnterManually);
        mAllButtons.add(mResetDetails);
        mAllButtons.add(mSubmitManual);
        mAllButtons.add(mOntime);
        mAllButtons.add(mCustomPickupTime);

        // Fonts are applied once, after every button is in the list, so a button added to the list
        // later would keep the default font.
        AppUtils.setFontForButton(getContext(),mAllButtons);

        //new text view
        mServeTimeText = (TextView) v.findViewById(R.id.time_serve_text);
        mScanHeaderText = (TextView) v.findViewById(R.id.scan_header_text);
        mSeatDetails = (TextView) v.findViewById(R.id.scan_details_text);

        mAllTextViews.add(mServeTimeText);
        mAllTextViews.add(mScanHeaderText);
        mAllTextViews.add(mSeatDetails);

        AppUtils.setFont(getContext(),mAllTextViews);

        //menu layouts
        mOrderHowView = (LinearLayout) v.findViewById(R.id.order_how_view);
        mServeDetailsView = (LinearLayout) v.findViewById(R.id.serve_details_view);

        //order how radio group
        mEatInCourt = (RadioButton) v.findViewById(R.id.order_eatincourt);
        mTakeAway = (RadioButton) v.findViewById(R.id.order_takeaway);
        mOrderHowRadioGroup = (RadioGroup) v.findViewById(R.id.order_how_radio_group);
        // Stores the chosen radio button's own label text in when, replacing "ontime", and reveals
        // the serve details panel. Any other checked id leaves both unchanged.
        mOrderHowRadioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                System.out.println(i);System.out.println(when);

                switch (i) {
                    case R.id.order_eatincourt:
                        try { when = mEatInCourt.getText().toString(); mServeDetailsView.setVisibility(View.VISIBLE);}catch (Exception e){};
                        break;
                    case R.id.order_takeaway:
                        try { when = mTakeAway.getText().toString(); mServeDetailsView.setVisibility(View.VISIBLE);}catch (Exception e){};
                        break;
                }
            }
        });

        mydecoderview = (QRCodeReaderView) v.findViewById(R.id.qrdecoderview);
    mydecoderview.setOnQRCodeReadListener(this);
        line_image=(ImageView)v.findViewById(R.id.red_line_image);
        // Sweeps the red line from the top of its parent down to half the parent's height. It
        // takes 1000 ms, and an INFINITE repeat count with REVERSE makes it bounce back and forth
        // endlessly.
        TranslateAnimation mAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0f,TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.5f);
        mAnimation.setDuration(1000);
        mAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        mAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        line_image.setAnimation(mAnimation);

    }

    /**
     * onClick pairs this with deactivateButton on the other button of the on-time/custom pair, so
     * the two always look opposite after a click.
     */
    private void activateButton(Button b){
        b.setTextColor(Color.parseColor("#ffffff"));
        b.setBackgroundColor(Color.parseColor("#ffa000"));
    }

    private void deactivateButton(Button b){
        b.setTextColor(Color.parseColor("#000000"));
        b.setBackgroundColor(Color.parseColor("#cccccc"));
    }


    private void initDefaults() {


    }

    /**
     * Casts the host activity to the listener up front, so a host without the interface fails at
     * attach time with a clear message rather than at the first click or scan.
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

    /**
     * Clears the reference so the detached activity is no longer held.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Choosing on time resets when to "ontime", overriding any radio label chosen before,
            // and then asks how the order is taken.
            case R.id.on_time_btn:
                deactivateButton(mCustomPickupTime);
                activateButton(mOntime);
                when = "ontime";
                mOrderHowView.setVisibility(View.VISIBLE);
                break;
            // Unlike the on-time branch, this leaves when unchanged.
            case R.id.custom_pickup_time:
                deactivateButton(mOntime);
                activateButton(mCustomPickupTime);
                mOrderHowView.setVisibility(View.VISIBLE);
                break;
            // Shows the scanner panel in place of the manual form and restarts the camera preview,
            // which a successful scan stops.
            case R.id.scan_qr_btn:
                mScanQRView.setVisibility(View.VISIBLE);
                mEnterManualView.setVisibility(View.GONE);
                mydecoderview.getCameraManager().startPreview();
                break;
            case R.id.enter_manually_btn:
                mScanQRView.setVisibility(View.GONE);
                mEnterManualView.setVisibility(View.VISIBLE);
                break;
            // Brings back the scan and manual-entry choices and the scanner view. It tells the
            // listener nothing is selected by sending false with empty strings. The camera preview
            // is not restarted here; pressing scan does that.
            case R.id.reset_details_btn:
                mScanQR.setVisibility(View.VISIBLE);
                mEnterManually.setVisibility(View.VISIBLE);
                mydecoderview.setVisibility(View.VISIBLE);
                line_image.setVisibility(View.VISIBLE);
                mResetDetails.setVisibility(View.GONE);
                mListener.setSelectedOptionsFromSOS(false,"","","","");
                break;
            // Hides both entry options and shows reset, so the user must reset before choosing
            // another seat.
            case R.id.submit_manual_btn:
                //submit here
                mScanQR.setVisibility(View.GONE);
                mEnterManually.setVisibility(View.GONE);
                mEnterManualView.setVisibility(View.GONE);
                mResetDetails.setVisibility(View.VISIBLE);
                // Each spinner must have a selected item; on an empty spinner getSelectedItem
                // returns null and toString throws.
                String screen = screenNumber.getSelectedItem().toString();
                String row = rowNumber.getSelectedItem().toString();
                String seat = seatNumber.getSelectedItem().toString();
                // The label puts seat before row: screen 2, row B, seat 7 shows "Screen: 2, Seat:
                // 7-B".
                String seatDetails = "Screen: " + screen + ", Seat: " + seat+"-"+row;
                mSeatDetails.setText(seatDetails);
                mListener.setSelectedOptionsFromSOS(true,when,screen,row,seat);
                break;

        }
    }

    /**
     * Runs when the reader decodes a code. The raw text is shown and the camera stopped before
     * parsing, so even unreadable text ends scanning and leaves only reset to start over.
     */
    @Override
    public void onQRCodeRead(String text, PointF[] pointFs) {
        System.out.println(text);
        try {
            mSeatDetails.setText(text);
            mydecoderview.getCameraManager().stopPreview();
            mydecoderview.setVisibility(View.GONE);
            line_image.setVisibility(View.GONE);
            mScanQR.setVisibility(View.GONE);
            mEnterManually.setVisibility(View.GONE);
            mEnterManualView.setVisibility(View.GONE);
            // Expects "<label>:<screen>,<label>:<row>-<seat>"; for example "S:3,T:F-12" gives
            // screen "3", row "F", seat "12". Text after ':' is not trimmed. A missing part throws,
            // so the listener is then not called; reset is still shown, to scan or enter again.
            String [] seatDetails = text.split(",");
            String screen = seatDetails[0].split(":")[1];
            String row = seatDetails[1].split(":")[1].split("-")[0];
            String seat = seatDetails[1].split(":")[1].split("-")[1];
            mListener.setSelectedOptionsFromSOS(true,when,screen,row,seat);
            mResetDetails.setVisibility(View.VISIBLE);
        }catch(Exception e){
            mResetDetails.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void cameraNotFound() {

    }

    @Override
    public void QRCodeNotFoundOnCamImage() {

    }

    /**
     * Restarts the preview whenever the fragment comes to the front, paired with the stop in
     * onPause so the camera runs only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        mydecoderview.getCameraManager().startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        mydecoderview.getCameraManager().stopPreview();
    }


    /**
     * Implemented by the host activity. isReady is true with filled values after a scan or manual
     * submit, and false with empty strings after reset; payMode carries the value of when.
     */
    public interface OnFragmentInteractionListener {
        void setSelectedOptionsFromSOS(Boolean isReady,String payMode,String screenNo,String rowNo,String seatNo);
    }

}
