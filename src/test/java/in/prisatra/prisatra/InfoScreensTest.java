/*
 * Robolectric tests of the secondary screens: the offers list, the contact page, the policy web
 * page and the place picker that lists serving places near a location. Each test builds its
 * activity against the stub backend that setUp prepares. It then uses waitFor until the
 * asynchronous load shows, and checks views by id. selectPlace starts the picker with a Location
 * under "LocationEntity", the same extra MainActivity is given. Tests that cut the server off
 * restore it in a finally block, so a wait that times out cannot leave later tests offline.
 */
package in.prisatra.prisatra;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import in.prisatra.prisatra.Activities.ContactUsActivity;
import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Activities.OfferActivity;
import in.prisatra.prisatra.Activities.PlacesAutoCompleteActivity;
import in.prisatra.prisatra.Activities.PrivacyPolicy;
import in.prisatra.prisatra.Activities.SelectPlaceAtLocationActivity;

import static in.prisatra.prisatra.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7 items 5-7: offers, contact, the policy pages and the older place screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * The application context, used to build explicit intents for the screens under test.
     */
    private Context app;

    @Before
    public void setUp() {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void offersListsTheServersOffersWithCodeAndDate() {
        // Built with no extras; the offers come from the stub backend alone.
        OfferActivity a = Robolectric.buildActivity(OfferActivity.class).setup().get();
        assertEquals("Offers", textOf(a, R.id.toolbar_title));
        ListView list = (ListView) a.findViewById(R.id.offer_list);
        // The stub backend serves three offers; the adapter count stays lower until the request
        // returns.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The progress bar must be hidden once the list is filled.
        assertFalse(shown(a, R.id.progress_bar));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Flat Rs 50 off on orders of Rs 200 or more", textOf(row, R.id.message));
        assertEquals("WELCOME50", textOf(row, R.id.offer_code));
        // The server's date must appear in the app's short month, day and year form.
        assertEquals("Jan 1, 2024", textOf(row, R.id.time));
    }

    @Test
    public void contactUsShowsItsTexts() {
        ContactUsActivity a = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertEquals("Contact Us", textOf(a, R.id.toolbar_title));
        // Only that each contact text is shown and non-empty is required; the wording itself is
        // not fixed.
        for (int id : new int[]{R.id.contact_message, R.id.contact_message_email, R.id.contact_message_mobile}) {
            assertTrue(shown(a, id));
            assertFalse(textOf(a, id).isEmpty());
        }
    }

    @Test
    public void aPolicyPageLoadsItsPathAndBackGoesUpToTheMainScreenWithTheCart() {
        // The controller is kept, not just the activity, so newIntent can later be delivered to
        // this same instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("LocationEntity", location(12.9725, 77.6070))).setup();
        MainActivity main = controller.get();
        // Puts one item from one outlet in the cart through AccountTest's fixtures, so the end of
        // the test can show the cart survives the round trip.
        main.onChangeInMenu(AccountTest.menuItem(), AccountTest.outlet(), 1);
        // The terms link starts PrivacyPolicy with the "/terms" path; the intent is then taken
        // from the shadow.
        click(main, R.id.terms_of_service);
        Intent page = shadowOf(main).getNextStartedActivity();

        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, page).setup().get();
        WebView web = (WebView) policy.findViewById(R.id.privacy_policy_webview);
        // The shadow records the last loaded URL, which must be the site address followed by the
        // path extra.
        assertEquals("https://mealdash.example/terms", shadowOf(web).getLastLoadedUrl());

        // Back on the policy page simply finishes it.
        policy.onBackPressed();
        assertTrue(policy.isFinishing());
        // Up goes to the declared parent, brought forward over the screens above it.
        Intent up = NavUtils.getParentActivityIntent(policy).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // MainActivity is singleTop: the running one takes the intent, cart and all.
        controller.newIntent(up);
        // assertSame proves that no second MainActivity was created for the Up intent.
        assertSame(main, controller.get());
        // The cart still holds its one item, and the per-outlet order list for "outlet-1" still
        // has one entry.
        assertEquals(1, main.getCartSize());
        assertEquals(1, main.getOrderForOutlet("outlet-1").size());
    }

    @Test
    public void selectPlaceListsThePlacesHereAndATapOpensTheMainScreenThere() {
        SelectPlaceAtLocationActivity a = selectPlace(12.9725, 77.6070);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.places_recycler_view);
        // Waits for both an adapter and at least one laid-out row, since getChildAt needs a
        // laid-out child.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertFalse(shown(a, R.id.error_view));
        assertFalse(shown(a, R.id.progress_view));
        View first = list.getChildAt(0);
        assertEquals("Lakeside Cinemas", textOf(first, R.id.place_name));

        // tap clicks this row inside the RecyclerView.
        tap(list, first);
        Intent there = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), there.getComponent().getClassName());
        // The new MainActivity gets the chosen place's own coordinates (12.970, 77.605), not the
        // search point (12.9725, 77.6070).
        Location at = there.getParcelableExtra("LocationEntity");
        assertEquals(12.970, at.getLatitude(), 1e-6);
        assertEquals(77.605, at.getLongitude(), 1e-6);
        // The picker finishes once it has handed off to the main screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void selectPlaceWithNothingNearWidensTheRadiusOnRequest() {
        // About 4 km east of the nearest place: outside the first 2 km, inside the next 7 km.
        SelectPlaceAtLocationActivity a = selectPlace(12.9698, 77.787);
        // The first search finds nothing, so the error panel appears with its message and the
        // filter action.
        waitFor(() -> shown(a, R.id.error_view));
        assertTrue(textOf(a, R.id.error_message).contains("We don't serve here yet"));
        assertTrue(shown(a, R.id.action_filter));

        // The wider search is only made on request, after the increase_radius tap.
        click(a, R.id.increase_radius);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.places_recycler_view);
        // Once results arrive, both the error panel and the filter action are hidden again.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertFalse(shown(a, R.id.error_view));
        assertFalse(shown(a, R.id.action_filter));
        // Items in the adapter do not mean rows are laid out, so the test waits again before
        // reading the first child.
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("Whitefield Tech Park", textOf(list.getChildAt(0), R.id.place_name));
    }

    @Test
    public void selectPlaceWithoutTheServerShowsNoInternetAndItsRetryReloads() throws Exception {
        // A signed-in user is set up before the server is made unreachable.
        signIn("asha@example.com", "asha1234");
        unreachableServer();
        SelectPlaceAtLocationActivity a;
        // The finally block brings the server back even if the wait fails; a is assigned only
        // once, so the lambdas may capture it.
        try {
            a = selectPlace(12.9725, 77.6070);
            waitFor(() -> shown(a, R.id.no_internet_view));
        } finally {
            reachableServer();
        }
        // The retry is tapped after the server is back, and it must load the list and hide the
        // no-internet panel.
        click(a, R.id.internet_refresh);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.places_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertFalse(shown(a, R.id.no_internet_view));
    }

    @Test
    public void selectPlaceStartedWithoutALocationSaysSoAndShowsTheErrorPanel() {
        // Only a "from" extra is given, with no "LocationEntity", so the picker has no point to
        // search around.
        SelectPlaceAtLocationActivity a = Robolectric.buildActivity(SelectPlaceAtLocationActivity.class,
                new Intent(app, SelectPlaceAtLocationActivity.class).putExtra("from", "menu")).setup().get();
        // The toast is checked right after setup, while the error panel appears later and needs a
        // wait.
        assertEquals("Error in fetching Places\nLocation unavailable", ShadowToast.getTextOfLatestToast());
        waitFor(() -> shown(a, R.id.error_view));
    }

    @Test
    public void selectPlacesTitleAndEnterPlaceOpenThePlaceSearch() {
        // These far coordinates give an empty first search, which makes the enter_place button
        // appear.
        SelectPlaceAtLocationActivity a = selectPlace(12.9698, 77.787);
        waitFor(() -> shown(a, R.id.enter_place));
        // Both the title and the enter_place button open the place search; each
        // getNextStartedActivity call consumes one intent.
        click(a, R.id.toolbar_title);
        assertEquals(PlacesAutoCompleteActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.enter_place);
        assertEquals(PlacesAutoCompleteActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private SelectPlaceAtLocationActivity selectPlace(double lat, double lng) {
        // The Location is built by TestSupport.location and travels as a parcelable extra.
        return Robolectric.buildActivity(SelectPlaceAtLocationActivity.class,
                new Intent(app, SelectPlaceAtLocationActivity.class).putExtra("LocationEntity", location(lat, lng)))
                .setup().get();
    }
}
