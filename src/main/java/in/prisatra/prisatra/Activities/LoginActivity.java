/*
 * Runs a signup screen with two routes to a server account: a form for email, password and mobile
 * number, and a Google account route. The Google route first checks the READ_CONTACTS permission,
 * then connects the GoogleApiClient with mShouldResolve set, so a failure can be resolved through
 * a system dialog whose result comes back in onActivityResult. Once connected, the account name
 * fills the email field and the user confirms with a mobile number. Both routes post JSON to the
 * same register path through the shared Volley queue. On an accepted reply they store the token
 * and flags in the PrisatraPreferences file and finish with RESULT_OK, while gstatus lets onStop
 * sign out a Google connection that was never confirmed.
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
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.CustomRequest;
import in.prisatra.prisatra.Utils.VolleyRequestQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signup screen that offers registration via email/password and via Google+ sign in.
 */
public class LoginActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String LOGTAG = "LoginActivity";

    /**
     * These request codes separate the resolution result, which arrives in onActivityResult, from
     * the contacts permission result, which arrives in onRequestPermissionsResult.
     */
    private static final int RC_SIGN_IN = 0;
    private static final int REQUEST_CONTACT = 2;
    // Google client to communicate with Google
    private GoogleApiClient mGoogleApiClient;

    /**
     * True while a resolution dialog started from onConnectionFailed is open. It stops a second
     * failure from launching another dialog, and it is cleared in onActivityResult or when sending
     * the intent fails.
     */
    private boolean mIsResolving = false;

    // Should we automatically resolve ConnectionResults
    private boolean mShouldResolve = false;
    private SignInButton mGoogleSignInButton;
    private Button mSignOutButton;
    private Button mPrisatraSignupButton;
    private MaterialEditText mPrisatraEmail;
    private MaterialEditText mPrisatraPassword;
    private MaterialEditText mPrisatraMobileNumber;
    private MaterialEditText mGoogleEmail;
    private MaterialEditText mGoogleMobileNumber;
    private Button mGoogleSignupConfirmButton;
    private Button mGoogleCancelButon;
    private LinearLayout mPrisatraSignupLayout;
    private LinearLayout mSignupLayout;
    private LinearLayout mSignedupLayout;
    private LinearLayout mGoogleSignupLayout;
    private LinearLayout mGoogleSignupConfirmLayout;
    private LinearLayout mProgressBarLayout;
    private SharedPreferences mSharedPreferences;
    private RequestQueue mRequestQueue;
    /**
     * Set true in onConnected and false wherever the signed-out layouts are restored. onStop reads
     * it together with the logged-in flag to spot a Google connection that was never confirmed.
     */
    private boolean gstatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mRequestQueue = VolleyRequestQueue.getInstance(getApplicationContext())
                .getRequestQueue();

        // The signup callbacks, onSuccessSignup, onSignOutClicked and onStop share this file
        // through the keys prisatra_logged_user, prisatra_auth_token, username and
        // prisatra_registered_user.
        mSharedPreferences = this.getSharedPreferences("PrisatraPreferences", Context.MODE_PRIVATE);
        // Build GoogleApiClient with access to basic profile
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(new Scope("https://www.googleapis.com/auth/plus.login"))
                .addScope(new Scope("profile"))
                .addScope(new Scope("email"))
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();


        //Prisatra
        mPrisatraSignupLayout = (LinearLayout) findViewById(R.id.prisatra_signup_layout);
        //Progress
        mProgressBarLayout = (LinearLayout) findViewById(R.id.progress_bar_layout);
        //Signup Layout
        mSignupLayout = (LinearLayout) findViewById(R.id.sign_up_layout);

        //Signed Up Layout
        mSignedupLayout = (LinearLayout) findViewById(R.id.signed_up_layout);

        //Google
        mGoogleSignupLayout = (LinearLayout) findViewById(R.id.google_signup_layout);
        //Google Confirm Buttons
        mGoogleSignupConfirmLayout = (LinearLayout) findViewById(R.id.google_confirm_layout);
        mPrisatraEmail = (MaterialEditText) findViewById(R.id.prisatra_email);
        mPrisatraPassword = (MaterialEditText) findViewById(R.id.prisatra_password);
        mPrisatraMobileNumber = (MaterialEditText) findViewById(R.id.prisatra_mobile_number);

        mGoogleEmail = (MaterialEditText) findViewById(R.id.google_email);
        mGoogleMobileNumber = (MaterialEditText) findViewById(R.id.google_mobile_number);


        // Set up the login form.

        mGoogleSignInButton = (SignInButton) findViewById(R.id.sign_up_button);
        // Hides both forms and this button and shows the progress layout before the permission
        // check starts. Every later outcome (connected, failed, denied or cancelled) must
        // therefore restore or replace these views.
        mGoogleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrisatraSignupLayout.setVisibility(View.GONE);
                mGoogleSignupLayout.setVisibility(View.GONE);
                mGoogleSignInButton.setVisibility(View.GONE);
                mProgressBarLayout.setVisibility(View.VISIBLE);
                onSignInClicked();
            }
        });
        //Cancel Google Signup
        mGoogleCancelButon = (Button) findViewById(R.id.google_cancel_sign_up_button);
        // Signs out first, which clears the default account only while the client is still
        // connected. It then resets gstatus so onStop will not sign out again, and restores the
        // starting layouts.
        mGoogleCancelButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignOutClicked();
                gstatus = false;
                mProgressBarLayout.setVisibility(View.GONE);
                mPrisatraSignupLayout.setVisibility(View.VISIBLE);
                mGoogleSignupLayout.setVisibility(View.VISIBLE);
                mGoogleSignupConfirmLayout.setVisibility(View.GONE);
                mGoogleSignInButton.setVisibility(View.VISIBLE);
            }
        });

        //Confirm Google Signup
        mGoogleSignupConfirmButton = (Button) findViewById(R.id.google_confirm_sign_up_button);
        mGoogleSignupConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = mGoogleEmail.getText().toString();
                String mobile = mGoogleMobileNumber.getText().toString();
                // Both fields must be non-empty; otherwise the click does nothing and shows no
                // message. The email was filled from the account name in onConnected.
                if (email.length() != 0 && mobile.length() != 0) {
                    Log.d(LOGTAG, "Prisatra Google Signup Try " + email + "," + mobile + "," + mobile);
                    // The literal string "newauthtoken" is what goes into extra.token; no token is
                    // requested from the GoogleApiClient here.
                    makeGoogleSignupRequest(email, "newauthtoken", mobile);
                }
            }
        });
        mPrisatraSignupButton = (Button) findViewById(R.id.prisatra_signup_button);
        mPrisatraSignupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = mPrisatraEmail.getText().toString();
                String password = mPrisatraPassword.getText().toString();
                String mobile = mPrisatraMobileNumber.getText().toString();
                // All three fields must be non-empty; if any is empty the click is a silent no-op.
                if (email.length() != 0 && password.length() != 0 && mobile.length() != 0) {
                    Log.d(LOGTAG, "Prisatra Signup Try " + email + "," + mobile);
                    makePrisatraSignupRequest(email, password, mobile);
                }
            }
        });

        mSignOutButton = (Button) findViewById(R.id.sign_out_button);
        mSignOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignOutClicked();
            }
        });

        // A previous successful signup set this flag, so the screen opens on the signed-up layout
        // with its sign-out button instead of the forms.
        if (mSharedPreferences.getBoolean("prisatra_logged_user", false)) {
            mSignupLayout.setVisibility(View.GONE);
            mSignedupLayout.setVisibility(View.VISIBLE);

        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        // This automatic connect runs with mShouldResolve false. A failure therefore only shows
        // the signed-out layouts, while a success goes through onConnected to the Google confirm
        // step.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // A Google connection exists but signup was never confirmed, so the account is signed out.
        // This must run before disconnect because onSignOutClicked clears the default account only
        // on a connected client.
        if (gstatus && !mSharedPreferences.getBoolean("prisatra_logged_user", false)) {
            Log.d(LOGTAG, "User did not confirm");
            onSignOutClicked();
        }
        mGoogleApiClient.disconnect();
        super.onStop();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(LOGTAG, "onConnectionFailed:" + connectionResult);

        // Only a sign-in the user started (mShouldResolve set on the permission path) may open a
        // resolution dialog, and only one at a time. Every other failure, including one from the
        // automatic connect in onStart, ends in the signed-out layouts below.
        if (!mIsResolving && mShouldResolve) {
            if (connectionResult.hasResolution()) {
                try {
                    // The dialog's outcome returns to onActivityResult under RC_SIGN_IN, which
                    // clears mIsResolving and connects again.
                    connectionResult.startResolutionForResult(this, RC_SIGN_IN);
                    mIsResolving = true;
                } catch (IntentSender.SendIntentException e) {
                    Log.e(LOGTAG, "Could not resolve ConnectionResult.", e);
                    // The intent could not be sent, so the dialog is skipped and the connection is
                    // retried. If that retry fails, it is handled by this method again.
                    mIsResolving = false;
                    mGoogleApiClient.connect();
                }
            } else {
                // Could not resolve the connection result, show the signed-out UI
                gstatus = false;
                mProgressBarLayout.setVisibility(View.GONE);
                mPrisatraSignupLayout.setVisibility(View.VISIBLE);
                mGoogleSignupLayout.setVisibility(View.VISIBLE);
                mGoogleSignupConfirmLayout.setVisibility(View.GONE);

                mGoogleSignInButton.setVisibility(View.VISIBLE);
            }
        } else {
            gstatus = false;
            mProgressBarLayout.setVisibility(View.GONE);
            mPrisatraSignupLayout.setVisibility(View.VISIBLE);
            mGoogleSignupLayout.setVisibility(View.VISIBLE);
            mGoogleSignupConfirmLayout.setVisibility(View.GONE);

            mGoogleSignInButton.setVisibility(View.VISIBLE);
            // Show the signed-out UI
        }

    }

    private void onSignInClicked() {
        // User clicked the sign-in button, so begin the sign-in process and automatically
        // attempt to resolve any errors that occur.

        ContactPermissionWrapper();


    }


    @Override
    public void onConnected(Bundle bundle) {
        // onConnected indicates that an account was selected on the device, that the selected
        // account has granted any requested permissions to our app and that we were able to
        // establish a service connection to Google Play services.
        Log.d(LOGTAG, "onConnected:" + bundle + mGoogleApiClient.getSessionId());
        // Clearing mShouldResolve stops later failures from reopening the resolution dialog.
        // Setting gstatus marks the connection as waiting for the user to confirm.
        mShouldResolve = false;
        gstatus = true;
        mProgressBarLayout.setVisibility(View.GONE);
        mGoogleSignupLayout.setVisibility(View.VISIBLE);
        mGoogleSignupConfirmLayout.setVisibility(View.VISIBLE);

        // The account name becomes the email that the confirm button sends as the username.
        mGoogleEmail.setText(Plus.AccountApi.getAccountName(mGoogleApiClient));
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Removing prisatra_logged_user makes the next onCreate show the signup forms again. It also
     * makes onStop treat a live Google connection as unconfirmed.
     */
    private void onSignOutClicked() {
        // Clear the default account so that GoogleApiClient will not automatically
        // connect in the future.
        mSharedPreferences.edit().remove("prisatra_logged_user").commit();
        // Clearing the default account needs a connected client. When the client is not connected,
        // only the preference and the layouts change.
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
        mSignupLayout.setVisibility(View.VISIBLE);
        mSignedupLayout.setVisibility(View.GONE);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(LOGTAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);

        // Only the resolution result is handled here. A non-OK result turns off further
        // resolution, so if the reconnect below fails it ends in the signed-out layouts rather
        // than another dialog.
        if (requestCode == RC_SIGN_IN) {
            // If the error resolution was not successful we should not resolve further.
            if (resultCode != RESULT_OK) {
                mShouldResolve = false;
            }

            mIsResolving = false;
            mGoogleApiClient.connect();
        }
    }


    /**
     * Registers a user with email and password. On success the token is stored in the
     * shared preferences and the signup is completed.
     */
    private void makePrisatraSignupRequest(final String username, final String password, final String mobile) {


        //Email Signup
        JSONObject jObjectRequest = new JSONObject();
        // extra is sent empty on this route, while the Google route fills it with isGoogleUser and
        // token. The name field is always the literal "name".
        JSONObject jObjectExtra = new JSONObject();
        // A JSONException is only printed. The request is still sent with whatever fields were
        // added before the exception.
        try {
            jObjectRequest.put("username", username);
            jObjectRequest.put("password", password);
            jObjectRequest.put("mobile", mobile);
            jObjectRequest.put("extra", jObjectExtra);
            jObjectRequest.put("name", "name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(LOGTAG, "Request body for:" + username);


        // Posts to the same /user/register path as the Google route. This activity is passed in
        // along with the body and both listeners.
        Request request = new CustomRequest(Request.Method.POST, C.BASE_URL + "/user/register",
                jObjectRequest, this,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(LOGTAG, "Success in response for the user");


                        //Store Token
                        try {

                            // Success requires status to be true and the message to be exactly
                            // this text; any other reply shows the generic error toast. A missing
                            // key throws JSONException, which is only printed, so in that case
                            // neither a toast nor a finish follows.
                            if (response.getBoolean("status") && response.getString("message").equals("User successfully swapped")) {
                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.putString("prisatra_auth_token", response.getString("token"));
                                editor.putString("username", response.getJSONObject("user").getString("username"));
                                editor.putBoolean("prisatra_registered_user", true);
                                // commit writes synchronously, so the token, username and
                                // registered flag are stored before onSuccessSignup finishes the
                                // activity.
                                editor.commit();

                                Log.d("CustomRequest", "New Token Swapped");
                                Log.d("username", response.getJSONObject("user").getString("username"));

                                onSuccessSignup();
                            } else {

                                Toast.makeText(getApplicationContext(), "Error Occured", Toast.LENGTH_SHORT)
                                        .show();
                            }

                            Log.d(LOGTAG, "Success in registering the user");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(LOGTAG, "Error in registering the user");
                // Network or HTTP failures show the same generic toast. The form keeps its
                // contents, so the user can tap signup again.
                Toast.makeText(getApplicationContext(), "Error Occured", Toast.LENGTH_SHORT).show();

            }
        }
        );
        mRequestQueue.add(request);
    }


    /**
     * Registers a Google user. On success the token is stored in the
     * shared preferences and the signup is completed.
     */
    private void makeGoogleSignupRequest(final String username, final String authtoken, final String mobile) {


        JSONObject jObjectRequest = new JSONObject();
        JSONObject jObjectExtra = new JSONObject();
        try {
            jObjectRequest.put("username", username);
            // The password is sent as an empty string, and isGoogleUser and the token travel
            // inside extra instead.
            jObjectRequest.put("password", "");
            jObjectRequest.put("mobile", mobile);
            jObjectExtra.put("isGoogleUser", true);
            jObjectExtra.put("token", authtoken);
            jObjectRequest.put("extra", jObjectExtra);
            jObjectRequest.put("name", "name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(LOGTAG, "Request body:" + jObjectRequest);


        Request request = new CustomRequest(Request.Method.POST, C.BASE_URL + "/user/register",
                jObjectRequest, this,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(LOGTAG, "Success in response for the user");


                        try {
                            // This uses the same acceptance rule, stored keys and finish as the
                            // email route.
                            if (response.getBoolean("status") && response.getString("message").equals("User successfully swapped")) {
                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.putString("prisatra_auth_token", response.getString("token"));
                                editor.putString("username", response.getJSONObject("user").getString("username"));
                                editor.putBoolean("prisatra_registered_user", true);
                                editor.commit();

                                Log.d("CustomRequest", "New Token Swapped");
                                Log.d("username", response.getJSONObject("user").getString("username"));
                                onSuccessSignup();
                            } else {

                                Toast.makeText(getApplicationContext(), "Error Occured", Toast.LENGTH_SHORT)
                                        .show();
                            }

                            Log.d(LOGTAG, "Success in registering the user");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(LOGTAG, "Error in registering the user");
                Toast.makeText(getApplicationContext(), "Error Occured", Toast.LENGTH_SHORT).show();

            }
        }
        );
        mRequestQueue.add(request);
    }

    //USER LOGGED IN SUCCESSFULLY
    public void onSuccessSignup() {
        // Setting prisatra_logged_user stops onStop from signing out the Google account and makes
        // a later onCreate open on the signed-up layout. RESULT_OK is then returned to the caller
        // before the activity finishes.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("prisatra_logged_user", true);
        editor.commit();
        getIntent();
        setResult(RESULT_OK);
        finish();
    }


    /**
     * Shows the permission explanation. OK runs okListener; Cancel resets gstatus, hides the
     * progress layout and shows the forms and sign-in button again.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(LoginActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gstatus = false;
                        mProgressBarLayout.setVisibility(View.GONE);
                        mPrisatraSignupLayout.setVisibility(View.VISIBLE);
                        mGoogleSignupLayout.setVisibility(View.VISIBLE);
                        mGoogleSignInButton.setVisibility(View.VISIBLE);
                    }
                })
                .create()
                .show();
    }


    /*
      Wrapper For Contact Permission
     */
    private void ContactPermissionWrapper() {
        // Checks READ_CONTACTS. If it is already granted, the client connects at once with
        // resolution allowed. Otherwise the permission is requested, through the explanation
        // dialog when shouldShowRequestPermissionRationale returns false, or directly when it
        // returns true.
        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS);
        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {
                showMessageOKCancel("You need to allow access to Contacts for us to get Accounts",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(LoginActivity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS},
                                        REQUEST_CONTACT);
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        REQUEST_CONTACT);
            }

        } else {
            // mShouldResolve must be set before connect so that onConnectionFailed is allowed to
            // start a resolution dialog.
            mShouldResolve = true;
            mGoogleApiClient.connect();
        }
    }

    /**
     * READ_CONTACTS is seeded as granted and then overwritten by each returned result. An empty
     * result array therefore leaves the seeded value in place and takes the connect path. A denial
     * restores the forms and the sign-in button instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Make a collection of all permission that need to request
        Map<String, Integer> perms = new HashMap<>();

        // Initial
        perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);

        // Fill with results
        for (int i = 0; i < permissions.length; i++)
            perms.put(permissions[i], grantResults[i]);

        switch (requestCode) {
            case REQUEST_CONTACT:
                // A grant uses the same set-flag-then-connect order as the already-granted branch
                // of ContactPermissionWrapper.
                if (perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    mShouldResolve = true;
                    mGoogleApiClient.connect();
                } else {
                    gstatus = false;
                    mProgressBarLayout.setVisibility(View.GONE);
                    mPrisatraSignupLayout.setVisibility(View.VISIBLE);
                    mGoogleSignupLayout.setVisibility(View.VISIBLE);
                    mGoogleSignInButton.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

}
