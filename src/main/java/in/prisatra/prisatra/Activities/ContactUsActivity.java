/*
 * Shows the static contact screen. It inflates the layout, puts the title text into the toolbar's
 * own TextView and installs that toolbar as the action bar. The title and the three contact
 * TextViews are then passed together in one list to AppUtils.setFont.
 */
package in.prisatra.prisatra.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;

import java.util.ArrayList;

public class ContactUsActivity extends AppCompatActivity {

    private Toolbar mToobar;
    ArrayList<TextView> mAllTextViews;
    TextView contactEmail;
    TextView contactMobile;
    TextView contactMessage;
    public ContactUsActivity() {
        mAllTextViews = new ArrayList<TextView>();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);


        mToobar=(Toolbar) findViewById(R.id.app_bar);
        TextView title=(TextView) mToobar.findViewById(R.id.toolbar_title);
        title.setText("Contact Us");
        // Make Toolbar act as Actionbar
        setSupportActionBar(mToobar);
        contactMessage=(TextView) findViewById(R.id.contact_message);
        contactEmail=(TextView) findViewById(R.id.contact_message_email);
        contactMobile=(TextView) findViewById(R.id.contact_message_mobile);

        mAllTextViews.add(title);
        mAllTextViews.add(contactEmail);
        mAllTextViews.add(contactMessage);
        mAllTextViews.add(contactMobile);
        AppUtils.setFont(this, mAllTextViews);

        // getSupportActionBar returns this toolbar only after setSupportActionBar above. The
        // built-in title is hidden because the toolbar's own TextView already shows the text.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

}
