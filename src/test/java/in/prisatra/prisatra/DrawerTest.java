/*
 * Robolectric tests of the main screen's navigation drawer, its footer links, Home and the Back
 * sequence. setUp prepares the stub backend and opens a fresh MainActivity at fixed coordinates,
 * which every test then drives through the shared main field. The open helper taps a drawer row
 * and calls settle, which advances the main looper in 50 ms steps while drawing the window. Only
 * after that does it read the started intent from the activity's shadow. upGoesToMain is static
 * and package-visible, so it can check any screen's Up arrow, not only those opened here.
 */
package in.prisatra.prisatra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import in.prisatra.prisatra.Activities.ContactUsActivity;
import in.prisatra.prisatra.Activities.LoginActivityNew;
import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Activities.MyOrders;
import in.prisatra.prisatra.Activities.OfferActivity;
import in.prisatra.prisatra.Activities.PrivacyPolicy;
import in.prisatra.prisatra.Activities.ShareActivity;

import static in.prisatra.prisatra.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4 item 9: the drawer's items and footer, Home, and the Back sequence of the main screen; issue 10: Up. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Rebuilt before every test by setUp; open and settle read its shadow and its window, so they
     * only work on this instance.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // The backend is prepared before the activity exists, because MainActivity is created
        // against it.
        TestSupport.backend();
        // The same point is used for MainActivity in InfoScreensTest, so both suites see the same
        // places.
        main = startMainAt(12.9725, 77.6070);
    }

    @Test
    public void eachItemOpensItsScreenWhoseUpArrowLeadsBackAndTheFooterOpensThePolicyPages() throws Exception {
        ListView list = (ListView) main.findViewById(R.id.navList);
        // Index i is also the drawer position: 0 is Home, 3 Offers and 4 Profile, which the other
        // tests rely on.
        String[] titles = {"Home", "My Orders", "Free Snacks", "Offers", "Profile", "Contact Us"};
        for (int i = 0; i < titles.length; i++) {
            // A null convertView makes the adapter inflate a fresh row, so this reads the
            // adapter's data rather than an on-screen child.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], textOf(row, R.id.drawer_title));
        }

        // open consumes the next started intent, so each call sees only what its own tap started.
        Intent orders = open(list, 1);
        assertEquals(MyOrders.class.getName(), orders.getComponent().getClassName());
        // From the drawer, My Orders is opened on the active orders, with the query string and the
        // "current" type both set.
        assertEquals("?isActive=true", orders.getStringExtra("params"));
        assertEquals("current", orders.getStringExtra("orderType"));
        Intent share = open(list, 2);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Offers is checked only for its target class; its intent is not kept for the Up checks
        // below.
        assertEquals(OfferActivity.class.getName(), open(list, 3).getComponent().getClassName());
        Intent profile = open(list, 4);
        assertEquals(LoginActivityNew.class.getName(), profile.getComponent().getClassName());
        // The default is true, so a missing CHECKOUT extra fails here; Profile must send false
        // explicitly.
        assertFalse(profile.getBooleanExtra("CHECKOUT", true));
        Intent contact = open(list, 5);
        assertEquals(ContactUsActivity.class.getName(), contact.getComponent().getClassName());
        // Each kept screen is started for real and its Up arrow tapped; Offers is left out of this
        // list.
        for (Intent screen : new Intent[]{orders, share, profile, contact}) {
            upGoesToMain(screen);
        }

        // The footer intent is read straight after the click, with no settle, so the footer must
        // start its screen without waiting for the drawer.
        main.findViewById(R.id.privacy_policy).performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), privacy.getComponent().getClassName());
        // Only the path is passed; InfoScreensTest shows PrivacyPolicy joining it to the site
        // address.
        assertEquals("/privacy", privacy.getStringExtra("path"));
        main.findViewById(R.id.terms_of_service).performClick();
        assertEquals("/terms", shadowOf(main).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void homeGoesBackToThePlaces() {
        // A blank fragment tagged "Other" replaces the holder's content and goes on the back
        // stack, standing in for a screen away from the places list.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_holder, new Fragment(), "Other").addToBackStack("Other").commit();
        // commit is asynchronous, so the looper is idled before the back stack is counted.
        idle();
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        // Home starts no activity, so open returns null; instead it pops the back stack to zero
        // and shows the fragment tagged "Places".
        assertNull(open((ListView) main.findViewById(R.id.navList), 0));
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Places").isVisible());
    }

    @Test
    public void backClosesTheDrawerThenWarnsThenMovesTheTaskToTheBack() {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerLayout);
        // openDrawer animates, and the drawer only moves while it is drawn, so settle is needed
        // before the state is checked.
        drawer.openDrawer(Gravity.START);
        settle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // The first Back only closes the open drawer; no snackbar view exists yet, hence the null.
        main.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(main.findViewById(R.id.snackbar_text));

        // With the drawer closed, Back shows the exit warning but leaves the task in front.
        main.onBackPressed();
        idle();
        assertEquals("Press back again to exit the app",
                textOf(main, R.id.snackbar_text));
        assertFalse(shadowOf(main).isTaskMovedToBack());

        // A Back while the warning stands moves the task to the back instead of finishing, so the
        // activity stays alive.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aSignedInUsersPointsShowOnTheProfileRow() {
        // signIn runs after setUp's activity was built, so a second MainActivity is needed to see
        // the signed-in state.
        signIn("asha@example.com", "asha1234");
        // The intent is copied so the new activity gets the same location extra as the first.
        MainActivity signedIn = Robolectric.buildActivity(MainActivity.class,
                new Intent(main.getIntent())).setup().get();
        ListView list = (ListView) signedIn.findViewById(R.id.navList);
        // Points arrive asynchronously; each poll inflates a fresh Profile row until its credits
        // view turns visible.
        waitFor(() -> list.getAdapter().getView(4, null, list).findViewById(R.id.drawer_credits).getVisibility() == View.VISIBLE);
        View profile = list.getAdapter().getView(4, null, list);
        // Once loaded, the Profile row must show the server's points total of "120" for this user.
        assertEquals("120", textOf(profile, R.id.drawer_credits));
        // The Offers row keeps its credits view gone, so only the Profile row shows points.
        assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.drawer_credits).getVisibility());
    }

    /** Starts the screen and taps its toolbar's Up arrow: handled, it goes up to MainActivity. */
    static void upGoesToMain(Intent screen) throws Exception {
        // The class comes from the intent's component name; asSubclass throws if it is not an
        // AppCompatActivity, and setup creates, starts and resumes it so the toolbar menu exists.
        AppCompatActivity activity = Robolectric.buildActivity(
                Class.forName(screen.getComponent().getClassName()).asSubclass(AppCompatActivity.class), screen)
                .setup().get();
        // android.R.id.home is the Up arrow's id; clickMenuItem returns true only if the screen
        // handled it.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        // The parent intent is resolved from the screen's declared parent, which must be
        // MainActivity.
        assertEquals(MainActivity.class.getName(),
                activity.getSupportParentActivityIntent().getComponent().getClassName());
    }

    /** Taps a drawer row and returns the screen it opened, if any, once the drawer's delay is over. */
    private Intent open(ListView list, int position) {
        // The position is passed as the row id too, so the adapter's own ids play no part.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
        // Null when the tap started nothing, as for Home.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Lets a second pass; the drawer slides only while it is drawn, so it is drawn meanwhile. */
    private void settle() {
        // A 1×1 bitmap keeps each draw cheap; the drawing only has to happen, not be seen.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 20 steps of 50 ms advance one simulated second, drawing once after each step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(canvas);
        }
    }
}
