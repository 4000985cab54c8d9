/*
 * Drives the account screen: a signup form, a login form, a Google confirmation form and a
 * signed-in profile with credit points, shown one at a time by switching the visibility of their
 * layouts. onCreate binds the views and, depending on a logged flag in the PrisatraPreferences
 * file, opens either the profile or the signup form, and setupListeners wires every button. Email
 * login and signup post JSON through Volley. The Google buttons first check the contacts
 * permission, then connect a GoogleApiClient whose onConnected callback either shows the
 * confirmation form or posts a Google login. Every successful path stores the token and user
 * fields in shared preferences and ends in onRegistrationSuccess, which marks the user logged in,
 * shows the profile and may finish with RESULT_OK.
 */
package in.prisatra.prisatra.Activities;

import in.prisatra.prisatra.Utils.C;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.github.glomadrian.codeinputlib.CodeInput;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.prisatra.prisatra.Adapters.CreditHistoryListAdapter;
import in.prisatra.prisatra.Models.UserCredits;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;
import in.prisatra.prisatra.Utils.CustomRequest;
import in.prisatra.prisatra.Utils.VolleyRequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both Google client callback interfaces, so this same instance receives onConnected
 * and onConnectionFailed for the client built in onCreate.
 */
public class LoginActivityNew extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code passed to startResolutionForResult; onActivityResult reacts only to this code
     * and then reconnects the client.
     */
    private static final int RC_SIGN_IN = 0;
    private static final String LOGTAG = LoginActivityNew.class.getSimpleName();
    RelativeLayout mContainterView;
    LinearLayout mProgressBarLayout;
    TextView mLoginPrivacy;
    TextView mLoginTerms;
    TextView mTosMessageLogin;
    TextView mSignupTerms;
    TextView mSignupPrivacy;
    TextView mTosMessageSingup;
    private GoogleApiClient mGoogleApiClient;
    private Button mLogout;
    private LinearLayout mSignupLayout;
    private Button mPrisatraSignupButton;
    private ImageButton mGoogleSignupButton;
    private MaterialEditText mPrisatraSignupName;
    private MaterialEditText mPrisatraSignupEmail;
    private MaterialEditText mPrisatraSignupNumber;
    private MaterialEditText mPrisatraSignupPassword;
    private Button mGoogleConfirmSignupButton;
    private Button mGoogleConfirmCancelButton;
    private LinearLayout mGoogleConfirmSignupLayout;
    private ProgressBar mProgressBar;
    private RequestQueue mRequestQueue;
    private TextView mSwitchToLogin;
    private MaterialEditText mGoogleConfirmEmail;
    private MaterialEditText mGoogleConfirmName;
    private MaterialEditText mGoogleConfirmNumber;
    private LinearLayout mLoginLayout;
    private TextView mSwitchToSignup;
    private Button mPrisatraLoginButton;
    private MaterialEditText mPrisatraLoginEmail;
    private MaterialEditText mPrisatraLoginPassword;
    private ImageButton mGoogleLoginButton;
    private LinearLayout mUserProfileLayout;
    private TextView mUserProfileName;
    private TextView mUserProfileNumber;
    private TextView mUserProfileEmail;
    private SharedPreferences mSharedPreferences;
    private TextView mTextGotoLoginSec;
    private TextView mTextGotoSignupSec;
    /**
     * Each text view and button collected in onCreate is handed once to AppUtils for font setup,
     * so a view added to the layout must also be added to one of these lists to get the same font.
     */
    private ArrayList<TextView> mAllTextViews = new ArrayList<>();
    private ArrayList<Button> mAllButtons = new ArrayList<>();
    private LinearLayout mUserCreditsLayout;
    private TextView mCreditPoints;
    private TextView mCreditMessage;
    private ListView mCreditsHistoryList;
    private CreditHistoryListAdapter creditHistoryListAdapter;
    private TextView mCreditText;
    private Button mCreditHowTo;
    private TextView mCreditHistory;
    private RelativeLayout mCreditsHistoryView;
    private TextView mPrisatraOtpResend;
    private TextView mGoogleOtpResend;
    private CodeInput mGoogleOtp;
    private CodeInput mPrisatraOtp;
    private Button mPrisatraOtpSend;
    private Button mGoogleOtpSend;

    /* Is there a ConnectionResult resolution in progress? */
    private boolean mIsResolving = false;

    /* Should we automatically resolve ConnectionResults when possible? */
    private boolean mShouldResolve = false;
    /**
     * Records which Google flow is in progress: googleSignup, googleLogin, or 0 after a cancel or
     * a denied permission. onConnected treats any value other than googleSignup, including 0, as
     * login. The fallback UI code treats any value other than googleLogin as signup.
     */
    private int googleSignInType = 0;
    private static final int googleLogin = 2;
    private static final int googleSignup = 1;
    /**
     * Set true when the client connects and set false each time the screen returns to the
     * signed-out forms.
     */
    private boolean gstatus = false;
    /**
     * When true, a successful login or signup calls setResult(RESULT_OK) and closes the screen; a
     * CHECKOUT boolean extra in the launching intent replaces this default.
     */
    private boolean returnResult = true;
    private Toolbar mToolbar;
    private TextView mTitle;
    /**
     * Request code for the READ_CONTACTS request, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CONTACT = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_new);
        // One shared Volley queue built from the application context receives every request made
        // on this screen; Volley delivers responses on the main thread, which is why the listeners
        // change views directly.
        mRequestQueue = VolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        // All login state lives in this private preferences file: the prisatra_logged_user and
        // prisatra_registered_user flags plus the token, username, name and mobile.
        mSharedPreferences = getSharedPreferences("PrisatraPreferences", Context.MODE_PRIVATE);
        // The CHECKOUT key is optional; returnResult changes only when the key is present.
        if (getIntent().getExtras().containsKey("CHECKOUT")) {
            returnResult = getIntent().getExtras().getBoolean("CHECKOUT");
        }
        mToolbar = (Toolbar) findViewById(R.id.app_bar);
        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's own title is turned off, and mTitle inside the toolbar shows Signup, Login
        // or Profile instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        // The client is only built here. connect is called later, after the contacts permission
        // check or after a sign-in resolution returns, so opening the screen starts no Google
        // connection.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(new Scope("https://www.googleapis.com/auth/plus.login"))
                .addScope(new Scope("profile"))
                .addScope(new Scope("email"))
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
        mLogout = (Button) findViewById(R.id.sign_out_button);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressBarLayout = (LinearLayout) findViewById(R.id.progress_bar_layout);
        // Anchor view for every Snackbar shown by the response handlers below.
        mContainterView = (RelativeLayout) findViewById(R.id.container_view);

        // Signup Related Content
        mGoogleConfirmSignupLayout = (LinearLayout) findViewById(R.id.google_confirmation_layout);
        mSignupLayout = (LinearLayout) findViewById(R.id.signup_layout);
        mSwitchToLogin = (TextView) findViewById(R.id.text_goto_login);
        mPrisatraSignupButton = (Button) findViewById(R.id.prisatra_signup_button);
        mPrisatraSignupEmail = (MaterialEditText) findViewById(R.id.prisatra_signup_email);
        mPrisatraSignupName = (MaterialEditText) findViewById(R.id.prisatra_signup_name);
        mPrisatraSignupNumber = (MaterialEditText) findViewById(R.id.prisatra_signup_mobile_number);
        mPrisatraSignupPassword = (MaterialEditText) findViewById(R.id.prisatra_signup_password);
        mGoogleSignupButton = (ImageButton) findViewById(R.id.google_sign_up_button);

        // Confirm signup layout
        mGoogleConfirmName = (MaterialEditText) findViewById(R.id.google_signup_confirm_name);
        mGoogleConfirmEmail = (MaterialEditText) findViewById(R.id.google_signup_confirm_email_address);
        mGoogleConfirmNumber = (MaterialEditText) findViewById(R.id.google_signup_confirm_phone_number);
        mGoogleConfirmCancelButton = (Button) findViewById(R.id.google_cancel_sign_up_button);
        mGoogleConfirmSignupButton = (Button) findViewById(R.id.google_confirm_sign_up_button);


        // Signin Related Content
        mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
        mSwitchToSignup = (TextView) findViewById(R.id.text_goto_signup);
        mPrisatraLoginButton = (Button) findViewById(R.id.prisatra_login_button);
        mPrisatraLoginEmail = (MaterialEditText) findViewById(R.id.prisatra_login_email);
        mPrisatraLoginPassword = (MaterialEditText) findViewById(R.id.prisatra_login_password);
        mGoogleLoginButton = (ImageButton) findViewById(R.id.google_login_button);


        // User profile display content
        mUserProfileLayout = (LinearLayout) findViewById(R.id.signedin_layout);
        mUserProfileName = (TextView) findViewById(R.id.user_profile_name);
        mUserProfileNumber = (TextView) findViewById(R.id.user_profile_number);
        mUserProfileEmail = (TextView) findViewById(R.id.user_profile_email);

        // User profile credit system content
        mUserCreditsLayout = (LinearLayout) findViewById(R.id.credit_system_layout);
        mCreditPoints = (TextView) findViewById(R.id.credit_points);
        mCreditText = (TextView) findViewById(R.id.credit_points_text);
        mCreditMessage = (TextView) findViewById(R.id.credit_points_message);
        mCreditHistory = (TextView) findViewById(R.id.credit_points_history);
        mCreditHowTo = (Button) findViewById(R.id.credit_how_to_btn);
        mCreditsHistoryList = (ListView) findViewById(R.id.credits_history_list);
        mCreditsHistoryView = (RelativeLayout) findViewById(R.id.credits_history_view);


        mTextGotoLoginSec = (TextView) findViewById(R.id.text_goto_login_sec);
        mTextGotoSignupSec = (TextView) findViewById(R.id.text_goto_signup_sec);

        mPrisatraOtpResend = (TextView) findViewById(R.id.resend_otp);
        mGoogleOtpResend = (TextView) findViewById(R.id.google_resend_otp);
        mPrisatraOtpSend = (Button) findViewById(R.id.send_otp_button);
        mGoogleOtpSend = (Button) findViewById(R.id.google_send_otp_button);
        mGoogleOtp = (CodeInput) this.findViewById(R.id.google_otp_text);
        mPrisatraOtp = (CodeInput) this.findViewById(R.id.otp_text);

        mLoginTerms = (TextView) findViewById(R.id.terms_of_service_login);
        mLoginPrivacy = (TextView) findViewById(R.id.privacy_policy_login);
        mTosMessageLogin = (TextView) findViewById(R.id.tos_message_login);

        mSignupTerms = (TextView) findViewById(R.id.terms_of_service_signup);
        mSignupPrivacy = (TextView) findViewById(R.id.privacy_policy_singup);
        mTosMessageSingup = (TextView) findViewById(R.id.tos_message_signup);

        // Adding text views to the array list
        mAllTextViews.add(mTitle);
        mAllTextViews.add(mSwitchToLogin);
        mAllTextViews.add(mSwitchToSignup);
        mAllTextViews.add(mUserProfileName);
        mAllTextViews.add(mUserProfileNumber);
        mAllTextViews.add(mUserProfileEmail);
        mAllTextViews.add(mTextGotoLoginSec);
        mAllTextViews.add(mTextGotoSignupSec);
        mAllTextViews.add(mCreditPoints);
        mAllTextViews.add(mCreditText);
        mAllTextViews.add(mCreditMessage);
        mAllTextViews.add(mCreditHistory);
        mAllTextViews.add(mLoginTerms);
        mAllTextViews.add(mLoginPrivacy);
        mAllTextViews.add(mTosMessageLogin);
        mAllTextViews.add(mSignupTerms);
        mAllTextViews.add(mSignupPrivacy);
        mAllTextViews.add(mTosMessageSingup);


        mAllButtons.add(mPrisatraSignupButton);
        mAllButtons.add(mGoogleConfirmCancelButton);
        mAllButtons.add(mGoogleConfirmSignupButton);
        mAllButtons.add(mPrisatraOtpSend);
        mAllButtons.add(mGoogleOtpSend);
        mAllButtons.add(mCreditHowTo);

        // Fonts are applied after both lists are filled; views that are not in the lists keep the
        // layout's font.
        AppUtils.setFont(this, mAllTextViews);
        AppUtils.setFontForButton(this, mAllButtons);

        // Chooses the first visible section. A stored logged flag goes straight to the profile and
        // its credit request; otherwise only the signup form is shown.
        if (mSharedPreferences.getBoolean("prisatra_logged_user", false)) {
            displayUserProfile();
        } else {
            mSignupLayout.setVisibility(View.VISIBLE);
            mLoginLayout.setVisibility(View.GONE);
            mProgressBarLayout.setVisibility(View.GONE);
            mGoogleConfirmSignupLayout.setVisibility(View.GONE);
            mUserProfileLayout.setVisibility(View.GONE);
            mTitle.setText("Signup");
        }
        // Setting up all the listeners
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Local sign-out that removes only the logged flag, so the token, name, mobile and username
     * stay in preferences. It clears the default Google account if the client is connected and
     * returns the view to the signup form. Callers that need the confirmation layout hidden, or
     * the login form shown instead, set those views themselves afterwards.
     */
    private void onSignOutClicked() {

        // Clear the default account so that GoogleApiClient will not automatically
        // connect in the future.
        mSharedPreferences.edit().remove("prisatra_logged_user").commit();

        // clearDefaultAccount needs a connected client, so both calls are guarded; without a
        // connection only the preference and the views change.
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
        // The signup form is shown whichever form was active before, including when the flow
        // started from login.
        mSignupLayout.setVisibility(View.VISIBLE);
        mLoginLayout.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.GONE);
        mUserProfileLayout.setVisibility(View.GONE);
    }


    /**
     * Shows the profile section from the stored name, mobile and username, each defaulting to an
     * empty string, and then starts the credit request. The progress layout is hidden along with
     * the other sections and then shown again, so it stays visible until the response or error
     * handler of getUserCreditInformation hides it.
     */
    public void displayUserProfile() {
        System.out.println("Setting the profile");
        mTitle.setText("Profile");
        mSignupLayout.setVisibility(View.GONE);
        mLoginLayout.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.GONE);
        mGoogleConfirmSignupLayout.setVisibility(View.GONE);
        mUserProfileLayout.setVisibility(View.VISIBLE);
        String name = mSharedPreferences.getString("name", "");
        String number = mSharedPreferences.getString("mobile", "");
        String email = mSharedPreferences.getString("username", "");
        if (name != null) {
            mUserProfileName.setText(name);
        }
        if (number != null) {
            mUserProfileNumber.setText(number);
        }
        if (email != null) {
            mUserProfileEmail.setText(email);
        }
        mProgressBarLayout.setVisibility(View.VISIBLE);
        getUserCreditInformation();
    }

    /**
     * Wires every click handler once, from onCreate. The handlers only switch layouts, validate
     * input and call the request methods below, which do the network work.
     */
    public void setupListeners() {
        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignOutClicked();
            }
        });

        mSwitchToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignupLayout.setVisibility(View.GONE);
                mLoginLayout.setVisibility(View.VISIBLE);
                mTitle.setText("Login");
            }
        });

        mSwitchToSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginLayout.setVisibility(View.GONE);
                mSignupLayout.setVisibility(View.VISIBLE);
                mTitle.setText("Signup");
            }
        });

        // Disabling the send button before the request keeps repeated taps from starting a second
        // OTP request. sendOTP re-enables it only on error; on success it hides the button in
        // favour of the resend link. The check is on length alone: 9876543210 passes, while a
        // 9-digit entry shows the toast.
        mPrisatraOtpSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = mPrisatraSignupNumber.getText().toString();
                if (number.length() == 10) {
                    mPrisatraOtpSend.setEnabled(false);
                    sendOTP(LoginActivityNew.this, number, false, true);
                } else {
                    Toast.makeText(LoginActivityNew.this, "Please enter a valid number", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Works like the email-signup send button, but reads the number from the Google
        // confirmation form and passes isTypeGoogle true, so sendOTP updates the Google OTP views.
        mGoogleOtpSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = mGoogleConfirmNumber.getText().toString();
                if (number.length() == 10) {
                    mGoogleOtpSend.setEnabled(false);
                    sendOTP(LoginActivityNew.this, number, true, true);
                } else {
                    Toast.makeText(LoginActivityNew.this, "Please enter a valid number", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Resend path: isFirst false makes sendOTP re-enable this link after both success and
        // error instead of swapping the buttons.
        mPrisatraOtpResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = mPrisatraSignupNumber.getText().toString();
                if (number.length() == 10) {
                    mPrisatraOtpResend.setEnabled(false);
                    sendOTP(LoginActivityNew.this, number, false, false);
                } else {
                    Toast.makeText(LoginActivityNew.this, "Please enter a valid number", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mGoogleOtpResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = mGoogleConfirmNumber.getText().toString();
                if (number.length() == 10) {
                    mGoogleOtpResend.setEnabled(false);
                    sendOTP(LoginActivityNew.this, number, true, false);
                } else {
                    Toast.makeText(LoginActivityNew.this, "Please enter a valid number", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Checks the fields in a fixed order and shows a toast only for the first failure: a name
        // longer than 3 characters (Sam fails, Sara passes), a 10-character mobile, an email
        // accepted by AppUtils, a password longer than 3 characters and a 4-character OTP.
        // tryPrisatraSignup runs only when all five pass.
        mPrisatraSignupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = mPrisatraSignupEmail.getText().toString();
                String password = mPrisatraSignupPassword.getText().toString();
                String mobile = mPrisatraSignupNumber.getText().toString();
                String name = mPrisatraSignupName.getText().toString();
                // The code view yields a Character array. CharArrayToString joins it, and the OTP
                // check below counts the length of the joined string.
                String otp = CharArrayToString(mPrisatraOtp.getCode());
                if (name.length() > 3) {
                    if (mobile.length() == 10) {
                        if (AppUtils.isValidEmail(email)) {
                            if (password.length() > 3) {
                                if (otp.length() == 4) {
                                    tryPrisatraSignup(name, email, mobile, password, otp);
                                } else {
                                    Toast.makeText(getApplicationContext(), "OTP is invalid", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Password should be more than 3 characters", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Invalid Email", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Invalid Mobile Number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Name should be more than 3 characters", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The email is checked before the password, so an invalid email is reported even when the
        // password is also too short.
        mPrisatraLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isValidEmail(mPrisatraLoginEmail.getText().toString())) {
                    if (mPrisatraLoginPassword.getText().toString().length() > 3) {
                        String userEmail = mPrisatraLoginEmail.getText().toString();
                        String userPassword = mPrisatraLoginPassword.getText().toString();
                        tryPrisatraLogin(userEmail, userPassword);
                    } else {
                        Toast.makeText(getApplicationContext(), "Password should be more than 3 characters", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Invalid Email", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The mode must be set before onSignInClicked, because onConnected and the fallback
        // handlers read googleSignInType to decide which form to show.
        mGoogleSignupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleSignInType = googleSignup;
                mSignupLayout.setVisibility(View.GONE);
                mProgressBarLayout.setVisibility(View.VISIBLE);
                onSignInClicked();
            }
        });

        // Hides the login form behind the progress layout while the permission check and the
        // connection run; googleLogin makes onConnected post a Google login request directly.
        mGoogleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginLayout.setVisibility(View.GONE);
                mProgressBarLayout.setVisibility(View.VISIBLE);
                googleSignInType = googleLogin;
                onSignInClicked();
            }
        });

        // Abandons the Google confirmation: signs out, which clears the default account, returns
        // to whichever form started the flow and resets the mode to 0. The form is chosen before
        // the reset, because after it the mode no longer records the flow.
        mGoogleConfirmCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignOutClicked();
                gstatus = false;
                if (googleSignInType == googleLogin) {
                    mLoginLayout.setVisibility(View.VISIBLE);
                    mSignupLayout.setVisibility(View.GONE);
                } else {
                    mSignupLayout.setVisibility(View.VISIBLE);
                    mLoginLayout.setVisibility(View.GONE);
                }
                googleSignInType = 0;
                mProgressBarLayout.setVisibility(View.GONE);
                mGoogleConfirmSignupLayout.setVisibility(View.GONE);
                mUserProfileLayout.setVisibility(View.GONE);

            }
        });

        // Here the name only has to be non-empty, unlike the 4-character minimum of the email
        // signup. onConnected prefills the email, but the field stays editable and its value at
        // tap time is what gets sent. The fixed string newauthtoken is passed as the token and
        // ends up under extra.token in the request body.
        mGoogleConfirmSignupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = mGoogleConfirmEmail.getText().toString();
                String mobile = mGoogleConfirmNumber.getText().toString();
                String name = mGoogleConfirmName.getText().toString();
                String otp = CharArrayToString(mGoogleOtp.getCode());
                if (!(name.length() == 0)) {
                    if (AppUtils.isValidEmail(email)) {
                        if (mobile.length() == 10) {
                            if (otp.length() == 4) {
                                Log.d(LOGTAG, "Prisatra Google Signup Try " + email + "," + mobile + "," + mobile);
                                mGoogleConfirmSignupLayout.setVisibility(View.GONE);
                                mProgressBarLayout.setVisibility(View.VISIBLE);
                                makeGoogleSignupRequest(email, "newauthtoken", mobile, name, otp);
                            } else {
                                Toast.makeText(getApplicationContext(), "OTP is invalid", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Mobile number is invalid", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Email is invalid", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Name should not be empty", Toast.LENGTH_SHORT).show();
                }

            }
        });



        // OR-ing the underline flag into the current paint flags keeps any flags already set on
        // the view.
        try {
            mCreditHistory.setPaintFlags(mCreditHistory.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Toggles between the how-to button and the history list based on the button's visibility,
        // so after each tap exactly one of the two is visible.
        mCreditHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCreditHowTo.getVisibility() == View.VISIBLE) {
                    mCreditHowTo.setVisibility(View.GONE);
                    mCreditsHistoryView.setVisibility(View.VISIBLE);
                } else {
                    mCreditHowTo.setVisibility(View.VISIBLE);
                    mCreditsHistoryView.setVisibility(View.GONE);
                }
            }
        });

        // The same PrivacyPolicy activity is opened for credits, terms and privacy; only the path
        // extra differs.
        mCreditHowTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent privacyIntent = new Intent(getBaseContext(), PrivacyPolicy.class);
                privacyIntent.putExtra("path", "/prisatra_credits");
                startActivity(privacyIntent);
            }
        });
        mLoginTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent termsIntent = new Intent(LoginActivityNew.this, PrivacyPolicy.class);
                termsIntent.putExtra("path", "/terms");
                startActivity(termsIntent);
            }
        });
        mSignupTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent termsIntent = new Intent(LoginActivityNew.this, PrivacyPolicy.class);
                termsIntent.putExtra("path", "/terms");
                startActivity(termsIntent);
            }
        });
        mLoginPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent termsIntent = new Intent(LoginActivityNew.this, PrivacyPolicy.class);
                termsIntent.putExtra("path", "/privacy");
                startActivity(termsIntent);
            }
        });
        mSignupPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent termsIntent = new Intent(LoginActivityNew.this, PrivacyPolicy.class);
                termsIntent.putExtra("path", "/privacy");
                startActivity(termsIntent);
            }
        });
    }

    /**
     * Google sign-in always passes through the contacts permission check, and the connection
     * starts only once READ_CONTACTS is granted.
     */
    private void onSignInClicked() {
        ContactPermissionWrapper();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // onConnected indicates that an account was selected on the device, that the selected
        // account has granted any requested permissions to our app and that we were able to
        // establish a service connection to Google Play services.
        Log.d(LOGTAG, "onConnected:" + bundle + mGoogleApiClient.getSessionId());
        // Clearing mShouldResolve means a later failure on this client shows the signed-out form
        // instead of launching another resolution.
        mShouldResolve = false;
        gstatus = true;
        // Nothing happens when the user is already logged in, so a reconnect after login does not
        // repeat signup or login.
        if (!mSharedPreferences.getBoolean("prisatra_logged_user", false)) {
            if (googleSignInType == googleSignup) {
                mProgressBarLayout.setVisibility(View.GONE);
                mLoginLayout.setVisibility(View.GONE);
                mSignupLayout.setVisibility(View.GONE);
                mGoogleConfirmSignupLayout.setVisibility(View.VISIBLE);
                // Only the email comes from the Google account; the user types the name, mobile
                // and OTP on the confirmation form.
                mGoogleConfirmEmail.setText(Plus.AccountApi.getAccountName(mGoogleApiClient));
            } else {
                // Any mode other than googleSignup, including the reset value 0, takes this login
                // path.
                makeGoogleLoginRequest(Plus.AccountApi.getAccountName(mGoogleApiClient));
            }
        }
    }

    /**
     * Launches the Play services resolution only when a user-started sign-in is pending
     * (mShouldResolve) and no resolution is already showing (mIsResolving). Otherwise, or when the
     * result has no resolution, the screen returns to the form that started the flow.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(LOGTAG, "onConnectionFailed:" + connectionResult);

        if (!mIsResolving && mShouldResolve) {
            Log.d(LOGTAG, "inside first onConnectionFailed:" + connectionResult);
            if (connectionResult.hasResolution()) {
                try {
                    // mIsResolving is set only after the launch succeeds, and it stays true until
                    // onActivityResult receives RC_SIGN_IN.
                    connectionResult.startResolutionForResult(this, RC_SIGN_IN);
                    mIsResolving = true;
                } catch (IntentSender.SendIntentException e) {
                    Log.e(LOGTAG, "Could not resolve ConnectionResult.", e);
                    mIsResolving = false;
                    // If the resolution intent cannot be sent, the client reconnects;
                    // mShouldResolve is still true, so the next failure tries to resolve again.
                    mGoogleApiClient.connect();
                }
            } else {
                // Could not resolve the connection result, show the signed-out UI
                gstatus = false;
                // A Google login returns to the login form, while signup or mode 0 returns to the
                // signup form.
                if (googleSignInType == googleLogin) {
                    mLoginLayout.setVisibility(View.VISIBLE);
                    mSignupLayout.setVisibility(View.GONE);
                } else {
                    mSignupLayout.setVisibility(View.VISIBLE);
                    mLoginLayout.setVisibility(View.GONE);
                }
                mProgressBarLayout.setVisibility(View.GONE);
                mGoogleConfirmSignupLayout.setVisibility(View.GONE);
            }
        } else {
            // Show the signed-out UI
            gstatus = false;
            if (googleSignInType == googleLogin) {
                mLoginLayout.setVisibility(View.VISIBLE);
                mSignupLayout.setVisibility(View.GONE);
            } else {
                mSignupLayout.setVisibility(View.VISIBLE);
                mLoginLayout.setVisibility(View.GONE);
            }
            mProgressBarLayout.setVisibility(View.GONE);
            mGoogleConfirmSignupLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Completes a resolution started in onConnectionFailed. A cancelled or failed result clears
     * mShouldResolve, so a failure after the reconnect below falls to the signed-out branch
     * instead of reopening the resolution UI. A RESULT_OK reconnects with resolution still
     * allowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(LOGTAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        if (requestCode == RC_SIGN_IN) {
            if (resultCode != RESULT_OK) {
                mShouldResolve = false;
            }

            mIsResolving = false;
            mGoogleApiClient.connect();
        }
    }


    /**
     * Posts the username and password as JSON to /user/login after hiding the form. A true status
     * stores the token, the user fields and the registered flag, sets the Crashlytics user from
     * those stored values and hands over to onRegistrationSuccess. A false status shows the server
     * message; malformed JSON or a network error shows a generic message. Each failure returns to
     * the login form.
     */
    public void tryPrisatraLogin(String email, String password) {
        mLoginLayout.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        JSONObject body = new JSONObject();
        try {
            body.put("username", email);
            body.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
            mLoginLayout.setVisibility(View.VISIBLE);
            mProgressBarLayout.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Error in making the request", Toast.LENGTH_SHORT).show();
        }
        Log.d(LOGTAG, "Request body prepared");
        Request<JSONObject> prisatraUserLogin = new CustomRequest(Request.Method.POST, C.BASE_URL + "/user/login", body,
                this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(LOGTAG, "Success in login response for the user");
                try {
                    if (response.getBoolean("status")) {
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString("prisatra_auth_token", response.getString("token"));
                        editor.putString("username", response.getJSONObject("user").getString("username"));
                        editor.putString("name", response.getJSONObject("user").getString("name"));
                        editor.putString("mobile", response.getJSONObject("user").getString("mobile"));
                        editor.putBoolean("prisatra_registered_user", true);
                        // commit writes synchronously, so the Crashlytics calls below read the
                        // values just saved. Defaults such as NewUserMobile appear only when a key
                        // is absent.
                        editor.commit();
                        Log.d("CustomRequest", "New Token Swapped");
                        Log.d("username", response.getJSONObject("user").getString("username"));
                        mProgressBarLayout.setVisibility(View.GONE);
                        mUserProfileLayout.setVisibility(View.VISIBLE);
                        Crashlytics.setUserIdentifier(mSharedPreferences.getString("mobile", "NewUserMobile"));
                        Crashlytics.setUserEmail(mSharedPreferences.getString("username", "NewUserEmail"));
                        Crashlytics.setUserName(mSharedPreferences.getString("name", "NewUserName") + " ( " + mSharedPreferences.getString("mobile", "NewUserMobile") + " )");
                        onRegistrationSuccess();
                    } else {
                        Snackbar snackbar = Snackbar.make(mContainterView, response.getString("message"),
                                Snackbar.LENGTH_LONG);
                        snackbar.show();
                        mProgressBarLayout.setVisibility(View.GONE);
                        mLoginLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(mContainterView, "Unexpected Error Occured",
                            Snackbar.LENGTH_LONG);
                    snackbar.show();
                    mProgressBarLayout.setVisibility(View.GONE);
                    mLoginLayout.setVisibility(View.VISIBLE);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(LOGTAG, "Error in registering the user");
                Snackbar snackbar = Snackbar.make(mContainterView, "Unexpected Error Occured",
                        Snackbar.LENGTH_LONG);
                snackbar.show();
                mProgressBarLayout.setVisibility(View.GONE);
                mLoginLayout.setVisibility(View.VISIBLE);
            }
        });
        // The request runs asynchronously; the method returns at once with the progress layout
        // showing.
        mRequestQueue.add(prisatraUserLogin);
    }


    /**
     * Registers an email account at /user/register with the name, mobile, password, OTP and an
     * empty extra object. Success needs both a true status and the exact message User successfully
     * swapped; any other message, even with a true status, is shown as an error. Failures and
     * network errors call onSignOutClicked, which clears the logged flag and shows the signup
     * form.
     */
    public void tryPrisatraSignup(String name, String email, String number, String password, String otp) {
        mSignupLayout.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        JSONObject body = new JSONObject();
        JSONObject meta = new JSONObject();
        try {
            body.put("username", email);
            body.put("password", password);
            body.put("mobile", number);
            body.put("extra", meta);
            body.put("name", name);
            body.put("otp", otp);
        } catch (JSONException e) {
            e.printStackTrace();
            mSignupLayout.setVisibility(View.VISIBLE);
            mProgressBarLayout.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Error in making the request", Toast.LENGTH_SHORT).show();
        }
        Log.d(LOGTAG, "Request body prepared");
        Request<JSONObject> prisatraUserRegistration = new CustomRequest(Request.Method.POST, C.BASE_URL + "/user/register", body,
                this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(LOGTAG, "Success in response for the user");
                try {
                    // If the response has no message key, getString throws and the catch below
                    // shows the JSON error text.
                    if (response.getBoolean("status") && response.getString("message").equals("User successfully swapped")) {
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString("prisatra_auth_token", response.getString("token"));
                        editor.putString("username", response.getJSONObject("user").getString("username"));
                        editor.putString("name", response.getJSONObject("user").getString("name"));
                        editor.putString("mobile", response.getJSONObject("user").getString("mobile"));
                        editor.putBoolean("prisatra_registered_user", true);
                        editor.commit();
                        Log.d("CustomRequest", "New Token Swapped");
                        Log.d("username", response.getJSONObject("user").getString("username"));
                        mProgressBarLayout.setVisibility(View.GONE);
                        mUserProfileLayout.setVisibility(View.VISIBLE);
                        Crashlytics.setUserIdentifier(mSharedPreferences.getString("mobile", "NewUserMobile"));
                        Crashlytics.setUserEmail(mSharedPreferences.getString("username", "NewUserEmail"));
                        Crashlytics.setUserName(mSharedPreferences.getString("name", "NewUserName") + " ( " + mSharedPreferences.getString("mobile", "NewUserMobile") + " )");
                        onRegistrationSuccess();
                    } else {
                        Snackbar snackbar = Snackbar.make(mContainterView, response.getString("message"),
                                Snackbar.LENGTH_LONG);
                        snackbar.show();
                        // onSignOutClicked already makes the signup layout visible, so the two
                        // lines after it only hide the progress layout and repeat that.
                        onSignOutClicked();
                        mProgressBarLayout.setVisibility(View.GONE);
                        mSignupLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(mContainterView, "Unexpected Json Error Occured",
                            Snackbar.LENGTH_LONG);
                    snackbar.show();
                    mProgressBarLayout.setVisibility(View.GONE);
                    mSignupLayout.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(LOGTAG, "Error in registering the user");
                Snackbar snackbar = Snackbar.make(mContainterView, "Network Error, Please try again.",
                        Snackbar.LENGTH_LONG);
                snackbar.show();
                onSignOutClicked();
                mProgressBarLayout.setVisibility(View.GONE);
                mSignupLayout.setVisibility(View.VISIBLE);
            }
        });
        mRequestQueue.add(prisatraUserRegistration);
    }


    /**
     * Builds the Google registration body: the account email, an empty password, the mobile, the
     * OTP, the name and an extra object holding isGoogleUser true and the given token. Success
     * follows the same rule as email signup. Every failure returns to the confirmation form with
     * its fields untouched, so the user can correct the OTP or number and retry without
     * reconnecting to Google.
     */
    private void makeGoogleSignupRequest(String email, String token, String mobile, String name, String otp) {
        JSONObject body = new JSONObject();
        JSONObject meta = new JSONObject();
        try {
            body.put("username", email);
            body.put("password", "");
            body.put("mobile", mobile);
            body.put("otp", otp);
            meta.put("isGoogleUser", true);
            meta.put("token", token);
            body.put("extra", meta);
            body.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
            onSignOutClicked();
        }
        Log.d(LOGTAG, "Request body:" + body);
        Request<JSONObject> prisatraUserRegistration = new CustomRequest(Request.Method.POST, C.BASE_URL + "/user/register", body,
                this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(LOGTAG, "Success in response for the user");
                try {
                    if (response.getBoolean("status") && response.getString("message").equals("User successfully swapped")) {
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString("prisatra_auth_token", response.getString("token"));
                        editor.putString("username", response.getJSONObject("user").getString("username"));
                        editor.putString("name", response.getJSONObject("user").getString("name"));
                        editor.putString("mobile", response.getJSONObject("user").getString("mobile"));
                        editor.putBoolean("prisatra_registered_user", true);
                        editor.commit();
                        Log.d("CustomRequest", "New Token Swapped");
                        Log.d("username", response.getJSONObject("user").getString("username"));
                        Crashlytics.setUserIdentifier(mSharedPreferences.getString("mobile", "NewUserMobile"));
                        Crashlytics.setUserEmail(mSharedPreferences.getString("username", "NewUserEmail"));
                        Crashlytics.setUserName(mSharedPreferences.getString("name", "NewUserName") + " ( " + mSharedPreferences.getString("mobile", "NewUserMobile") + " )");
                        // No view changes happen here before onRegistrationSuccess; its
                        // displayUserProfile call hides the progress layout and shows the profile.
                        onRegistrationSuccess();
                    } else {
                        mProgressBarLayout.setVisibility(View.GONE);
                        mGoogleConfirmSignupLayout.setVisibility(View.VISIBLE);
                        mSignupLayout.setVisibility(View.GONE);
                        Snackbar snackbar = Snackbar.make(mContainterView, response.getString("message"),
                                Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                    Log.d(LOGTAG, "Success in registering the user");
                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressBarLayout.setVisibility(View.GONE);
                    mGoogleConfirmSignupLayout.setVisibility(View.VISIBLE);
                    mSignupLayout.setVisibility(View.GONE);
                    Snackbar snackbar = Snackbar.make(mContainterView, "Unexpected Error Occured",
                            Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(LOGTAG, "Error in registering the user");
                Snackbar snackbar = Snackbar.make(mContainterView, "Unexpected Error Occured",
                        Snackbar.LENGTH_LONG);
                snackbar.show();
                mProgressBarLayout.setVisibility(View.GONE);
                mGoogleConfirmSignupLayout.setVisibility(View.VISIBLE);
                mSignupLayout.setVisibility(View.GONE);
            }
        });
        mRequestQueue.add(prisatraUserRegistration);
    }

    /**
     * Logs in a Google account at /user/login using its email, an empty password and the
     * isGoogleUser key. Success mirrors tryPrisatraLogin. A false status, bad JSON or a network
     * error signs out of Google, clearing the default account, and leaves the login form visible
     * in place of the signup form that onSignOutClicked shows.
     */
    public void makeGoogleLoginRequest(String emailId) {
        mLoginLayout.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        JSONObject body = new JSONObject();
        try {
            body.put("username", emailId);
            body.put("password", "");
            // The key is the literal dotted string extra.isGoogleUser at the top level of the
            // body, not a nested extra object as in makeGoogleSignupRequest.
            body.put("extra.isGoogleUser", true);
        } catch (JSONException e) {
            e.printStackTrace();
            onSignOutClicked();
            mLoginLayout.setVisibility(View.VISIBLE);
            mSignupLayout.setVisibility(View.GONE);
            mProgressBarLayout.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Error in making the request", Toast.LENGTH_SHORT).show();
        }
        Log.d(LOGTAG, "Request body:" + body);
        Request<JSONObject> prisatraUserLogin = new CustomRequest(Request.Method.POST, C.BASE_URL + "/user/login", body,
                this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(LOGTAG, "Success in login response for the user");
                try {
                    if (response.getBoolean("status")) {
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString("prisatra_auth_token", response.getString("token"));
                        editor.putString("username", response.getJSONObject("user").getString("username"));
                        editor.putString("name", response.getJSONObject("user").getString("name"));
                        editor.putString("mobile", response.getJSONObject("user").getString("mobile"));
                        editor.putBoolean("prisatra_registered_user", true);
                        editor.commit();
                        Log.d("CustomRequest", "New Token Swapped");
                        Log.d("username", response.getJSONObject("user").getString("username"));
                        mProgressBarLayout.setVisibility(View.GONE);
                        mUserProfileLayout.setVisibility(View.VISIBLE);
                        Crashlytics.setUserIdentifier(mSharedPreferences.getString("mobile", "NewUserMobile"));
                        Crashlytics.setUserEmail(mSharedPreferences.getString("username", "NewUserEmail"));
                        Crashlytics.setUserName(mSharedPreferences.getString("name", "NewUserName") + " ( " + mSharedPreferences.getString("mobile", "NewUserMobile") + " )");
                        onRegistrationSuccess();
                    } else {
                        Snackbar snackbar = Snackbar.make(mContainterView, response.getString("message"),
                                Snackbar.LENGTH_LONG);
                        snackbar.show();
                        // onSignOutClicked shows the signup layout, so the lines after it hide
                        // that layout again and show the login form.
                        onSignOutClicked();
                        mSignupLayout.setVisibility(View.GONE);
                        mProgressBarLayout.setVisibility(View.GONE);
                        mLoginLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(mContainterView, "Unexpected Error Occured, Try Again.",
                            Snackbar.LENGTH_LONG);
                    snackbar.show();
                    onSignOutClicked();
                    mSignupLayout.setVisibility(View.GONE);
                    mProgressBarLayout.setVisibility(View.GONE);
                    mLoginLayout.setVisibility(View.VISIBLE);
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(LOGTAG, "Error in registering the user");
                Snackbar snackbar = Snackbar.make(mContainterView, "Unexpected Error Occured, Try Again.",
                        Snackbar.LENGTH_LONG);
                snackbar.show();
                onSignOutClicked();
                mSignupLayout.setVisibility(View.GONE);
                mProgressBarLayout.setVisibility(View.GONE);
                mLoginLayout.setVisibility(View.VISIBLE);
            }
        });
        mRequestQueue.add(prisatraUserLogin);
    }

    /**
     * Final step of every successful path. It puts the logged flag into the editor, runs
     * displayUserProfile (which switches to the profile and starts the credit request) and then
     * commits the flag. With returnResult true the activity reports RESULT_OK and finishes right
     * after starting the credit request; with false it stays open on the profile.
     */
    public void onRegistrationSuccess() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("prisatra_logged_user", true);
        displayUserProfile();
        editor.commit();
        if (returnResult) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Checks READ_CONTACTS before connecting. When it is granted, the method allows resolution and
     * connects. Otherwise, when shouldShowRequestPermissionRationale is false, it shows an
     * OK/Cancel dialog: OK requests the permission and Cancel restores the starting form. When the
     * rationale flag is true, it requests the permission at once. Either request ends in
     * onRequestPermissionsResult.
     */
    private void ContactPermissionWrapper() {
        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS);
        if (hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED) {
            mShouldResolve = true;
            mGoogleApiClient.connect();
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {
                showMessageOKCancel("You need to allow access to Contacts for us to get Accounts",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(LoginActivityNew.this,
                                        new String[]{Manifest.permission.READ_CONTACTS},
                                        REQUEST_CONTACT);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gstatus = false;
                                if (googleSignInType == googleLogin) {
                                    mLoginLayout.setVisibility(View.VISIBLE);
                                    mSignupLayout.setVisibility(View.GONE);
                                } else {
                                    mSignupLayout.setVisibility(View.VISIBLE);
                                    mLoginLayout.setVisibility(View.GONE);
                                }
                                googleSignInType = 0;
                                mProgressBarLayout.setVisibility(View.GONE);
                                mGoogleConfirmSignupLayout.setVisibility(View.GONE);
                                mUserProfileLayout.setVisibility(View.GONE);

                            }
                        });
                // Returning here means the permission is requested only after the user taps OK.
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_CONTACT);
        }

    }

    /**
     * Seeds the map with READ_CONTACTS as granted, then overwrites entries with each returned
     * result. If the permissions array comes back empty, the seeded value stays and the connect
     * branch runs. A denial shows the form that started the flow, chosen before the mode is reset
     * to 0.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Map<String, Integer> perms = new HashMap<>();
        perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
        // permissions and grantResults are read index by index, pairing each permission name with
        // its result.
        for (int i = 0; i < permissions.length; i++)
            perms.put(permissions[i], grantResults[i]);
        switch (requestCode) {
            case REQUEST_CONTACT:
                if (perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    mShouldResolve = true;
                    mGoogleApiClient.connect();

                } else {
                    gstatus = false;
                    if (googleSignInType == googleLogin) {
                        mLoginLayout.setVisibility(View.VISIBLE);
                        mSignupLayout.setVisibility(View.GONE);
                    } else {
                        mSignupLayout.setVisibility(View.VISIBLE);
                        mLoginLayout.setVisibility(View.GONE);
                    }
                    googleSignInType = 0;
                    mProgressBarLayout.setVisibility(View.GONE);
                    mGoogleConfirmSignupLayout.setVisibility(View.GONE);
                    mUserProfileLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Builds and shows a two-button dialog: OK runs okListener and Cancel runs cancelListener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener,
                                     DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .create()
                .show();
    }


    /**
     * Requests an OTP for the number with GET /user/otp/ followed by the number as typed.
     * isTypeGoogle selects the Google confirmation views or the email signup views, and isFirst
     * tells a first send from a resend. On success a first send hides the send button and shows
     * the resend link and code input, while a resend re-enables its link. On error the button that
     * was tapped is re-enabled. Each path shows a toast.
     */
    private void sendOTP(final Context context, String number, final boolean isTypeGoogle, final boolean isFirst) {
        CustomRequest request = new CustomRequest(Request.Method.GET, C.BASE_URL + "/user/otp/" + number, null, context, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isTypeGoogle) {
                    if (isFirst) {
                        mGoogleOtpSend.setVisibility(View.GONE);
                        mGoogleOtpResend.setVisibility(View.VISIBLE);
                        mGoogleOtp.setVisibility(View.VISIBLE);
                    } else {

                        mGoogleOtpResend.setVisibility(View.VISIBLE);
                        mGoogleOtpResend.setEnabled(true);
                        mGoogleOtp.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isFirst) {
                        mPrisatraOtpSend.setVisibility(View.GONE);
                        mPrisatraOtpResend.setVisibility(View.VISIBLE);
                        mPrisatraOtp.setVisibility(View.VISIBLE);
                    } else {
                        mPrisatraOtpResend.setEnabled(true);
                        mPrisatraOtpResend.setVisibility(View.VISIBLE);
                        mPrisatraOtp.setVisibility(View.VISIBLE);
                    }
                }
                Toast.makeText(context, "OTP request sent successfully", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError adds a hint about the network; any other VolleyError, such as
                // a server error or a timeout, gets the plain message.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(context, "Could not make request to send otp\nCheck network connection", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Could not make request to send otp", Toast.LENGTH_SHORT).show();
                }
                if (isTypeGoogle) {
                    if (isFirst) {
                        mGoogleOtpSend.setEnabled(true);
                    } else {
                        mGoogleOtpResend.setEnabled(true);
                        mGoogleOtp.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isFirst) {
                        mPrisatraOtpSend.setEnabled(true);
                    } else {
                        mPrisatraOtpResend.setEnabled(true);
                        mPrisatraOtp.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mRequestQueue.add(request);
    }

    /**
     * Joins the code view's characters in order by string concatenation. For example,
     * ['1','2','3','4'] gives 1234, which passes the 4-character OTP checks, and an empty array
     * gives an empty string. A null element appends the text null, which adds four characters.
     */
    public String CharArrayToString(Character [] array) {
        String s = "";
        for(Character c: array) {
            s = s + c;
        }
        return s;
    }

    /**
     * Fetches /user/account. A true status writes user.credits.points into the credit view, shows
     * the credits layout and builds the history list. A false status shows the server message and
     * leaves the credits layout as it was.
     */
    private void getUserCreditInformation() {
        Request<JSONObject> prisatraUserCredits = new CustomRequest(Request.Method.GET, C.BASE_URL + "/user/account", null,
                this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(LOGTAG, "" + response);
                try {
                    if (response.getBoolean("status")) {
                        // points is read with getString, so a numeric value arrives in its text
                        // form; for example, 150 becomes the string 150.
                        String creditPoints = response.getJSONObject("user").getJSONObject("credits").getString("points");
                        mCreditPoints.setText(creditPoints);
                        mUserCreditsLayout.setVisibility(View.VISIBLE);
                        makeCreditHistoryList(response);
                    } else {
                        Snackbar snackbar = Snackbar.make(mContainterView, response.getString("message"), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(mContainterView, "Unexpected Error Occured", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                // Runs after both the success branch and the handled JSON error, so the progress
                // layout closes even when the response is malformed.
                mProgressBarLayout.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(LOGTAG, "Error in registering the user");
                Snackbar snackbar = Snackbar.make(mContainterView, "Unexpected Error Occured",
                        Snackbar.LENGTH_LONG);
                snackbar.show();
                mProgressBarLayout.setVisibility(View.GONE);
            }
        });
        mRequestQueue.add(prisatraUserCredits);
    }

    /**
     * Parses the same credits object again, this time with Gson into UserCredits, and binds its
     * history to the list view. The history is passed to the adapter as it is, null or empty
     * included. A missing user or credits object throws JSONException, which is only logged, and
     * the list stays unchanged.
     */
    private void makeCreditHistoryList(JSONObject response) {
        Gson gson = new Gson();
        try {
            UserCredits userCredits = gson.fromJson(response.getJSONObject("user").getJSONObject("credits").toString(), UserCredits.class);
            System.out.println(userCredits.getPoints());
            // A new user may have no credit history yet
            if (userCredits.getCreditHistroy() != null && !userCredits.getCreditHistroy().isEmpty()) {
                System.out.println(userCredits.getCreditHistroy().get(0).getType());
            }
            // A new adapter is created on every credit fetch and replaces any earlier one on the
            // list.
            creditHistoryListAdapter = new CreditHistoryListAdapter(this, userCredits.getCreditHistroy());
            mCreditsHistoryList.setAdapter(creditHistoryListAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
