/*
 * Runs the first-launch introduction in a ViewPager. It opens with one welcome page and the dot
 * indicator hidden. "Know More" swaps in a five-page feature tour, binds the indicator and turns
 * the footer into a Next button. Leaving, either by the button on the last tour page or by back at
 * any time, goes through onBackPressed. That stores OnBoardingDone in PrisatraPreferences and
 * replaces this screen with StartActivity.
 */
package in.prisatra.prisatra.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import in.prisatra.prisatra.Fragments.OnBoardingFragments.OnBoardingFragment;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class OnBoardingActivity extends AppCompatActivity {
    private ViewPager pager;
    private CircleIndicator indicator;
    private TextView action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        // Hidden while only the single welcome page is shown, and made visible once the tour
        // adapter is installed.
        indicator.setVisibility(View.GONE);
        action = (TextView) findViewById(R.id.action_footer);
        ArrayList<TextView> allTextViews = new ArrayList<>();
        allTextViews.add(action);
        AppUtils.setFont(this, allTextViews);

        // A one-page adapter, so every position request returns the same welcome fragment.
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return OnBoardingFragment.newInstance(R.mipmap.logo, "Welcome to Prisatra!", "Your ultimate destination for all snack breaks");
            }

            @Override
            public int getCount() {
                return 1;
            }
        };

        pager.setAdapter(adapter);
        action.setText("Know More");
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUpPager();
            }
        });

    }

    /**
     * Replaces the welcome adapter with the tour adapter and rebinds the footer's click listener,
     * so it is called once from the "Know More" click.
     */
    public void setUpPager() {
        final FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                OnBoardingFragment fragment = null;
                // getCount is 5, so only positions 0 to 4 are requested, and each gets its own
                // image, title and text.
                switch (position) {
                    case 0:
                        fragment = OnBoardingFragment.newInstance(R.drawable.discovery, "Easy Discovery", "Multiple places listed & available at your fingertips to search");
                        break;
                    case 1:
                        fragment = OnBoardingFragment.newInstance(R.drawable.no_waiting, "No Waiting", "Instantly place order without waiting in long queues");
                        break;
                    case 2:
                        fragment = OnBoardingFragment.newInstance(R.drawable.track_order, "Order Tracking", "Track your order in real time to plan ahead");
                        break;
                    case 3:
                        fragment = OnBoardingFragment.newInstance(R.drawable.payment, "Pay Online", "Easy and secured payment options available to go cashless");
                        break;
                    case 4:
                        fragment = OnBoardingFragment.newInstance(R.drawable.pickup_delivery, "Pick Up or Get it served", "Multiple order delivery options available for your convenience");
                        break;
                }

                return fragment;
            }

            @Override
            public int getCount() {
                return 5;
            }
        };

        pager.setAdapter(adapter);
        // The indicator is bound after the new adapter is set, so its dots reflect the five tour
        // pages.
        indicator.setViewPager(pager);
        indicator.setVisibility(View.VISIBLE);

        // The label starts as "Next" because the first page is not the last. onPageSelected
        // changes it when pages change.
        action.setText("Next");

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPosition = pager.getCurrentItem();
                // On the last page, index 4 of 5, the click finishes onboarding. Otherwise it
                // advances one page, e.g. from 2 to 3.
                if (currentPosition == adapter.getCount() - 1) {
                    OnBoardingActivity.this.onBackPressed();
                } else {
                    OnBoardingActivity.this.pager.setCurrentItem(currentPosition + 1);
                }
            }
        });


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the footer label in step with swipes as well as clicks: page 4 reads
                // "Let's Get Started", and pages 0 to 3 read "Next".
                if (position == adapter.getCount() - 1) {
                    action.setText("Let's Get Started");
                } else {
                    action.setText("Next");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Overridden so that system back and the final button both mark onboarding as done and move on
     * to StartActivity, rather than just closing.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences sharedPreferences = getSharedPreferences("PrisatraPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("OnBoardingDone", true);
        // commit writes the flag synchronously, so it is saved before StartActivity is launched.
        editor.commit();
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        finish();
    }
}
