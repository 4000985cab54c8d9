/*
 * Shows a web page in a WebView, with a progress bar that stays up until loading settles. The URL
 * starts as the site root. If the launching intent carries a "path" extra, the URL becomes the
 * root plus that path, but only when the result still parses to the same host with no user-info
 * part. Link taps are loaded in the same WebView. The WebViewClient callbacks share the
 * loadingFinished and redirect flags, which keep the progress bar up across redirects and hide it
 * only when a final page finishes.
 */
package in.prisatra.prisatra.Activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.prisatra.prisatra.R;

public class PrivacyPolicy extends AppCompatActivity {

    private Toolbar mToobar;
    String url = "https://mealdash.example";
    WebView privacyWebview;
    ProgressBar mProgressBar;
    String path;
    /**
     * Starts true, so the first link tap after a completed load is not counted as a redirect.
     */
    boolean loadingFinished = true;
    boolean redirect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            path = extras.getString("path");
            // The path is appended as-is. For example, "/privacy" yields the root plus "/privacy",
            // while "@other.host" makes the parsed host "other.host" with user-info set, so url
            // keeps its default.
            String target = "https://mealdash.example" + path;
            Uri targetUri = Uri.parse(target);
            if ("mealdash.example".equals(targetUri.getHost()) && targetUri.getUserInfo() == null) {
                url = target;
            }
        }
        mToobar = (Toolbar) findViewById(R.id.app_bar);
        TextView mTitle = (TextView) mToobar.findViewById(R.id.toolbar_title);
        mTitle.setText("Mealdash");
        setSupportActionBar(mToobar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE); // Used to display the progress bar


        privacyWebview = (WebView) findViewById(R.id.privacy_policy_webview);
        privacyWebview.loadUrl(url);

        privacyWebview.setWebViewClient(new WebViewClient() {
            // Every navigation is loaded inside this WebView, and returning true stops any other
            // app from handling it. A navigation that arrives while the previous page is still
            // loading is flagged as a redirect.
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {

                System.out.println(urlNewString);

                if (!loadingFinished) {
                    redirect = true;
                }

                loadingFinished = false;
                view.loadUrl(urlNewString);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingFinished = false;
                //SHOW LOADING IF IT ISNT ALREADY VISIBLE
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                System.out.println(url);
                if (!redirect) {
                    loadingFinished = true;
                }

                if (loadingFinished && !redirect) {
                    //HIDE LOADING IT HAS FINISHED
                    privacyWebview.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    redirect = false;
                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        NavUtils.navigateUpFromSameTask(this);
        super.onBackPressed();
    }
}
