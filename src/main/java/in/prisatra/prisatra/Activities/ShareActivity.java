/*
 * Shows the user's referral share code and lets them share an invite message through any app that
 * accepts plain text. The logged-in flag in the "PrisatraPreferences" shared preferences decides
 * the path. A logged-in user triggers a GET to /user/myShareCode, whose reply fills the code,
 * message and invite text. Otherwise a login prompt is shown and the share button is hidden. The
 * progress layout stays visible until one of these paths swaps it for the data layout.
 */
package in.prisatra.prisatra.Activities;

import in.prisatra.prisatra.Utils.C;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;
import in.prisatra.prisatra.Utils.CustomRequest;
import in.prisatra.prisatra.Utils.VolleyRequestQueue;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends AppCompatActivity {

    /**
     * Reset to empty at the start of each handleOnSuccess call and filled only when the reply's
     * status is true.
     */
    private String shareCode = "";
    /**
     * Starts empty and stays empty until a successful reply sets it, so tapping Share earlier
     * sends an empty text.
     */
    private String shareInviteMessage = "";
    private Toolbar mToobar;
    private RequestQueue mRequestQueue;
    private TextView shareCodeText;
    private TextView shareMessage;
    private TextView shareTitle;
    Button mShareButton;
    Button mLoginButton;
    RelativeLayout mProgressView;
    RelativeLayout mDataView;
    ArrayList<TextView> mAllTextViews = new ArrayList<>();
    ArrayList<Button> mAllButtons = new ArrayList<>();
    private SharedPreferences mSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);
        mRequestQueue = VolleyRequestQueue.getInstance(this.getApplicationContext()).getRequestQueue();

        mSharedPreferences = getSharedPreferences("PrisatraPreferences", MODE_PRIVATE);

        initViews();
    }

    /**
     * Wires the toolbar, buttons and fonts before deciding, from the stored login flag, whether to
     * fetch the code or show the login prompt.
     */
    private void initViews() {
        mToobar = (Toolbar) findViewById(R.id.app_bar);
        TextView mTitle = (TextView) mToobar.findViewById(R.id.toolbar_title);
        mTitle.setText("Get Free Meal");
        setSupportActionBar(mToobar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mProgressView = (RelativeLayout) findViewById(R.id.progress_bar_layout);
        mDataView = (RelativeLayout) findViewById(R.id.data_view);
        mLoginButton = (Button) findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareActivity.this, LoginActivityNew.class);
                // Sends CHECKOUT as false to the login screen. This screen then finishes, so it is
                // not left behind the login screen.
                intent.putExtra("CHECKOUT", false);
                startActivity(intent);
                finish();
            }
        });
        shareTitle = (TextView) findViewById(R.id.share_title);
        shareCodeText = (TextView) findViewById(R.id.share_code);
        shareMessage = (TextView) findViewById(R.id.share_message);
        mShareButton = (Button) findViewById(R.id.share_button);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareInviteMessage);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });
        mAllTextViews.add(mTitle);
        mAllTextViews.add(shareTitle);
        mAllTextViews.add(shareCodeText);
        mAllTextViews.add(shareMessage);
        // Fonts are applied to the text views and buttons collected in these lists, so any new
        // view that needs the font must be added to them.
        AppUtils.setFont(this, mAllTextViews);
        mAllButtons.add(mShareButton);
        mAllButtons.add(mLoginButton);
        AppUtils.setFontForButton(this, mAllButtons);

        if (mSharedPreferences.getBoolean("prisatra_logged_user", false)) {
            mLoginButton.setVisibility(View.GONE);
            getShareCode();
        } else {
            shareMessage.setText("You should Login/Signup to avail share offer code. Please click login.");
            shareTitle.setText("");
            mShareButton.setVisibility(View.GONE);
            mProgressView.setVisibility(View.GONE);
            mDataView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Fetches the share code asynchronously. Success is passed to handleOnSuccess, and any failure
     * leaves a fixed retry-later message with sharing hidden.
     */
    private void getShareCode() {
        String url = C.BASE_URL + "/user/myShareCode";
        CustomRequest getShareCodeRequest = new CustomRequest(Request.Method.GET, url, null, this,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        handleOnSuccess(response);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Neither branch does anything, so every error type ends in the same message
                // below.
                if (error instanceof NoConnectionError) {

                } else if (error instanceof AuthFailureError) {

                }
                shareTitle.setText("");
                shareMessage.setText("Could not get your share code. Please try again later.");
                mShareButton.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
                mDataView.setVisibility(View.VISIBLE);
            }
        });
        mRequestQueue.add(getShareCodeRequest);
    }

    /**
     * Reads "status" first. When it is true, the code, invite message and share message come from
     * the reply. When it is false, an HTML-formatted message is shown and the share button is
     * disabled rather than hidden. Either way, or on a JSON error, the progress layout is replaced
     * by the data layout.
     */
    private void handleOnSuccess(JSONObject response) {
        shareCode = "";
        try {
            Boolean status = response.getBoolean("status");
            if(status) {
                // Throws if "shareOffer" or its "shareCode" is missing. The catch then shows the
                // data view with whatever fields were set before the failure.
                shareCode = response.getJSONObject("shareOffer").getString("shareCode");
                shareCodeText.setText(shareCode);
                shareInviteMessage = response.getString("shareInviteMessage");
                shareMessage.setText(response.getString("shareMessage"));
                Log.e("sharecode", shareCode);
            }else {
                shareCodeText.setText("We shall soon start Referral Sharing");
                shareTitle.setText("");
                // Only this branch renders the message as HTML; the success branch sets the text
                // as-is.
                shareMessage.setText(Html.fromHtml(response.getString("shareMessage")));
                mShareButton.setEnabled(false);
            }

            mProgressView.setVisibility(View.GONE);
            mDataView.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            mProgressView.setVisibility(View.GONE);
            mDataView.setVisibility(View.VISIBLE);
        }
    }
}
