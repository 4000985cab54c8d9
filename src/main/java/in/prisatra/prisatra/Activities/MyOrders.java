/*
 * Hosts the orders screen as two swipeable tabs titled Current and History. Their pages come from
 * MyOrdersFragmentPagerAdapter and are linked to a TabLayout. An optional notificationType extra
 * in the launching intent picks the first page shown: "orderDelivered" opens the adapter's last
 * page, and any other value or no extra leaves the first page. The toolbar carries its own title
 * TextView styled through AppUtils.setFont. The interaction callbacks required by both fragment
 * classes are accepted and ignored.
 */
package in.prisatra.prisatra.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import in.prisatra.prisatra.Adapters.MyOrdersFragmentPagerAdapter;
import in.prisatra.prisatra.Entities.MyOrderListItem;
import in.prisatra.prisatra.Fragments.CurrentOrdersFragment;
import in.prisatra.prisatra.Fragments.HistoryOrdersFragment;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;
import in.prisatra.prisatra.Utils.VolleyRequestQueue;

import java.util.ArrayList;

public class MyOrders extends AppCompatActivity implements
        CurrentOrdersFragment.OnFragmentInteractionListener,
        HistoryOrdersFragment.OnFragmentInteractionListener {

    private ArrayList<MyOrderListItem> mMyorderListItem;
    private LinearLayout mProgressView;
    private LinearLayout mErrorView;
    private LinearLayout mNoInternetView;
    private TextView mErrorMessageTextView;
    private TextView mServerMessage;
    private ProgressBar mProgressBar;
    private ListView mOrderList;
    TextView mTitle;
    private Toolbar mToobar;
    private RequestQueue mRequestQueue;
    private ViewPager mViewPager;
    private ArrayList<String> mTabTitles;
    private TabLayout mTabHeaderSlider;
    private MyOrdersFragmentPagerAdapter mMyOrdersFragmentPagerAdapter;
    ArrayList<TextView> mAllTetViews=new ArrayList<TextView>();

    String notificationType=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorders);

        // getExtras returns null when the intent carries no extras. The resulting exception is
        // swallowed, so notificationType stays null and the default tab is shown.
        try{
            notificationType=getIntent().getExtras().getString("notificationType");
        }
        catch (Exception e){

        }

        mToobar=(Toolbar) findViewById(R.id.app_bar);
        mTitle =(TextView) mToobar.findViewById(R.id.toolbar_title);
        mTitle.setText("My Orders");
        mAllTetViews.add(mTitle);
        AppUtils.setFont(this, mAllTetViews);

        mTabHeaderSlider = (TabLayout) findViewById(R.id.sliding_tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Make Toolbar act as Actionbar
        setSupportActionBar(mToobar);

        mTabTitles = new ArrayList<String>();
        mTabTitles.add(" Current  ");
        mTabTitles.add(" History  ");


        mMyOrdersFragmentPagerAdapter = new MyOrdersFragmentPagerAdapter(getSupportFragmentManager(),
                this.getApplicationContext(), mTabTitles);
        // A limit of 2 keeps up to two pages on each side of the current one alive. With two tabs,
        // neither fragment is recreated when the user switches between them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mMyOrdersFragmentPagerAdapter);


        // The TabLayout builds its tabs from the pager's adapter, so this call must follow
        // setAdapter. Fixed mode with fill gravity spreads the tabs across the full width.
        mTabHeaderSlider.setupWithViewPager(mViewPager);
        mTabHeaderSlider.setTabMode(TabLayout.MODE_FIXED);
        mTabHeaderSlider.setTabGravity(TabLayout.GRAVITY_FILL);

      // The null check comes first because notificationType is null when the extra is missing.
      // getCount() - 1 is the index of the adapter's last page.
      if(notificationType!=null && notificationType.equals("orderDelivered")) {
            mViewPager.setCurrentItem(mMyOrdersFragmentPagerAdapter.getCount() - 1);
        }

        mRequestQueue = VolleyRequestQueue.getInstance(
                this.getApplicationContext()).getRequestQueue();

        // This works only after setSupportActionBar. The default title is hidden because mTitle
        // already shows the text.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_orders, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        mServerMessage = (TextView) findViewById(R.id.server_message);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

        mMyorderListItem = new ArrayList<MyOrderListItem>();
    }

    /**
     * Required by both fragment listener interfaces; the Uri is not used.
     */
    public void onFragmentInteraction(Uri uri){
    }

}
