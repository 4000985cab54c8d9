/*
 * Tests StartActivity's two start paths under Robolectric, with fine location granted and GPS
 * enabled in setUp. On a first start it opens OnBoardingActivity; after the pages are clicked
 * through, ONBOARDING_DONE is stored and the next StartActivity opens MainActivity with the device
 * fix. When onboarding is already done but there is no fix, it shows a waiting message and starts
 * nothing until a location arrives. Activities are chained by reading the intent each one started
 * and building the next from it.
 */
package in.prisatra.prisatra;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Activities.OnBoardingActivity;
import in.prisatra.prisatra.Activities.StartActivity;
import in.prisatra.prisatra.Utils.C;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS must be enabled for the simulated fixes from near() to reach the app.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static Location near() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.9725);
        location.setLongitude(77.6070);
        // The fix gets the current time instead of the default zero.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Unlike TestSupport.next, this only checks the started class and returns the intent, so the
     * caller chooses whether to build the next activity.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void firstStartGoesThroughTheTourThenOpensMainAtTheDeviceLocation() {
        // The fix is supplied before StartActivity is built, so a location exists from its first
        // request.
        shadowOf(locationManager).simulateLocation(near());
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent intent = next(start, OnBoardingActivity.class);

        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class, intent).setup().get();
        TextView action = (TextView) onboarding.findViewById(R.id.action_footer);
        assertEquals("Know More", action.getText().toString());
        assertTrue(TestSupport.textShown(onboarding, "Welcome to Prisatra!"));
        // After this first click on "Know More", each of the four clicks in the loop moves the
        // pager one page, to items 1 to 4 of its 5.
        action.performClick();
        ViewPager pager = (ViewPager) onboarding.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 1; page < 5; page++) {
            action.performClick();
            TestSupport.idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("Let's Get Started", action.getText().toString());
        // The last click, on "Let's Get Started", must store ONBOARDING_DONE as true.
        action.performClick();
        assertTrue(app.getSharedPreferences(C.PRISATRA_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(C.ONBOARDING_DONE, false));

        // The StartActivity started by the onboarding finish skips the tour this time, opens
        // MainActivity with the fix (12.9725 within 1e-9) and finishes.
        Activity again = Robolectric.buildActivity(StartActivity.class, next(onboarding, StartActivity.class)).setup().get();
        Location location = next(again, MainActivity.class).getParcelableExtra("LocationEntity");
        assertEquals(12.9725, location.getLatitude(), 1e-9);
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutAFixItSaysSoAndWaitsForOne() {
        // commit() writes synchronously, so StartActivity finds onboarding done and skips the
        // tour.
        app.getSharedPreferences(C.PRISATRA_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(C.ONBOARDING_DONE, true).commit();
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Without a fix, nothing has been started yet and the waiting text is shown.
        assertEquals(null, shadowOf(start).getNextStartedActivity());
        assertTrue(TestSupport.textShown(start, "Finding your location..."));

        shadowOf(locationManager).simulateLocation(near());
        // idle delivers the simulated fix on the main looper, after which StartActivity must have
        // started MainActivity.
        TestSupport.idle();
        next(start, MainActivity.class);
    }
}
