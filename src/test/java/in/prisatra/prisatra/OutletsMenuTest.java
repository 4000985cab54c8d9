/*
 * Robolectric tests start MainActivity at a fixed nearby location and go from the places list into
 * a place's outlets and an outlet's menu, checking what each screen shows and how the cart
 * changes. Screens are identified by fragment tags ("Places", "Outlets", "Menu", "Search"). The
 * static helpers openPlace, openOutlet, itemRow and outlet chain those steps: tap a row, idle,
 * check the tagged fragment, then wait for its rows. Tapping the toolbar title goes back to the
 * places list, where a tap on another place with a non-empty cart first asks whether to discard
 * the cart.
 */
package in.prisatra.prisatra;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Adapters.OutletsRecyclerViewAdapter;
import in.prisatra.prisatra.Entities.OutletPlusOffers;
import in.prisatra.prisatra.Fragments.Menu;
import in.prisatra.prisatra.Fragments.MenuSearch;
import in.prisatra.prisatra.Fragments.OutletFragment;
import in.prisatra.prisatra.Fragments.PlacesFragment;

import static in.prisatra.prisatra.PlacesTest.rowWithText;
import static in.prisatra.prisatra.PlacesTest.waitForRows;
import static in.prisatra.prisatra.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A partner place's outlets, an outlet's menu, the cart's +/- from the menu and its search,
 * against the stub backend, from MainActivity's start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // without it the lists lay out none of the rows these tests look for
public class OutletsMenuTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void partnerPlaceShowsOutletsWithOffersOpenAndClosedAndTheFilter() {
        // PlacesTest's near coordinates give a places list that holds every place these tests tap
        // by name.
        MainActivity activity = startMainAt(PlacesTest.NEAR_LAT, PlacesTest.NEAR_LNG);
        RecyclerView places = waitForRows(activity, R.id.places_recycler_view);
        // Residency Market is not a partner, so tapping it leaves no "Outlets" fragment behind.
        tap(places, rowWithText(places, "Residency Market")); // not a partner: nothing happens
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Outlets"));

        RecyclerView outlets = openPlace(activity, "Cubbon Food Court");
        assertEquals("Cubbon Food Court", textOf(activity, R.id.toolbar_title));
        // Row 0 of the outlets list is the offers slider, and the outlet rows come after it.
        assertEquals(View.VISIBLE, outlets.getChildAt(0).findViewById(R.id.slider_view).getVisibility());
        View closed = rowWithText(outlets, "Wok Express");
        // A closed outlet is covered by its mask and shows when it opens; tapping it opens no
        // menu.
        assertEquals(View.VISIBLE, closed.findViewById(R.id.mask).getVisibility());
        assertEquals("Opens at 6:00 PM", textOf(closed, R.id.outlet_timings));
        assertEquals(View.GONE, rowWithText(outlets, "Dosa Corner").findViewById(R.id.mask).getVisibility());
        tap(outlets, closed);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Menu"));

        // search_src_text is the text field inside the toolbar's SearchView, which filters the
        // outlets.
        EditText filter = activity.findViewById(R.id.search_src_text);
        filter.setText("BREW");
        idle();
        // The filter ignores case: "BREW" keeps Brew Bakery, and the offers row stays.
        assertEquals(2, outlets.getAdapter().getItemCount()); // the offers row and Brew Bakery
        filter.setText("");
        idle();
        // Clearing the filter brings back 4 rows: the offers row and the three outlets named in
        // this test.
        assertEquals(4, outlets.getAdapter().getItemCount());

        tap(outlets, rowWithText(outlets, "Dosa Corner"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Menu"));
    }

    @Test
    public void eventOutletShowsItsPriceAndDetailsDialogAndARowBoundAgainDropsThem() {
        MainActivity activity = startMainAt(PlacesTest.NEAR_LAT, PlacesTest.NEAR_LNG);
        waitForRows(activity, R.id.places_recycler_view);
        RecyclerView outlets = openPlace(activity, "Town Hall Grounds");
        View event = rowWithText(outlets, "Music Night");
        assertEquals(View.VISIBLE, event.findViewById(R.id.event_mask).getVisibility());
        // An event row shows its price with a rupee prefix.
        assertTrue(textOf(event, R.id.event_amount).startsWith("₹ "));
        event.findViewById(R.id.event_details_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((ListView) dialog.findViewById(R.id.event_details_list)).getAdapter().getCount() > 0);
        dialog.dismiss();

        // a row that showed the event, bound again to an ordinary outlet as a recycled row is
        OutletPlusOffers musicNight = outlet(outlets, "Music Night");
        ((TextView) activity.findViewById(R.id.toolbar_title)).performClick();
        // After the title tap the places fragment is rebuilt, so its rows are waited for again.
        idle();
        waitForRows(activity, R.id.places_recycler_view);
        RecyclerView cubbon = openPlace(activity, "Cubbon Food Court");
        // A copy of the Cubbon list, with Music Night inserted at position 1, gives the new
        // adapter both kinds of row.
        List<OutletPlusOffers> items = new ArrayList<>(((OutletsRecyclerViewAdapter) cubbon.getAdapter()).mOutlets);
        items.add(1, musicNight);
        OutletsRecyclerViewAdapter adapter = new OutletsRecyclerViewAdapter(activity, items);
        // One holder is bound first to the event at position 1 and then to an ordinary outlet, as
        // happens when RecyclerView recycles a row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(cubbon, 1);
        adapter.bindViewHolder(holder, 1);
        // outlet() returns the object that the Cubbon adapter holds, and the copy holds the same
        // object, so indexOf finds its position.
        adapter.bindViewHolder(holder, items.indexOf(outlet(cubbon, "Dosa Corner")));
        View row = holder.itemView;
        // The second bind must undo every event-only change: the mask is hidden, the rating shows,
        // the amount is empty and the details button has no listener.
        assertEquals(View.GONE, row.findViewById(R.id.event_mask).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.outlet_rating).getVisibility());
        assertEquals("", textOf(row, R.id.event_amount));
        assertFalse(row.findViewById(R.id.event_details_btn).hasOnClickListeners());
    }

    @Test
    public void changingPlaceWithItemsInTheCartAsksToDiscardThem() {
        MainActivity activity = startMainAt(PlacesTest.NEAR_LAT, PlacesTest.NEAR_LNG);
        waitForRows(activity, R.id.places_recycler_view);
        RecyclerView outlets = openPlace(activity, "Cubbon Food Court");
        openOutlet(activity, outlets, "Dosa Corner");
        // One Masala Dosa goes into the cart, then back returns to the outlets.
        itemRow(activity, "Masala Dosa").findViewById(R.id.add_item).performClick();
        activity.onBackPressed();
        idle();

        ((TextView) activity.findViewById(R.id.toolbar_title)).performClick(); // change place
        idle();
        assertTrue(fragment(activity, "Places") instanceof PlacesFragment);
        RecyclerView places = waitForRows(activity, R.id.places_recycler_view);
        tap(places, rowWithText(places, "Lakeside Cinemas"));
        // Because the cart is not empty, tapping another place shows a confirmation dialog and
        // does not open the place yet.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is showing, the cart still holds its one item.
        assertEquals(1, activity.getCartSize());
        // The positive button discards the cart and then opens Lakeside Cinemas' outlets.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, activity.getCartSize());
        outlets = waitForRows(activity, R.id.outlet_recycler_view);
        // The return value is unused; the call stands as the check that Lakeside Snack Bar is
        // listed.
        rowWithText(outlets, "Lakeside Snack Bar");
    }

    @Test
    public void outletMenuHasATabPerCategoryGroupsAndTheOffersAndEventsPopups() {
        MainActivity activity = startMainAt(PlacesTest.NEAR_LAT, PlacesTest.NEAR_LNG);
        waitForRows(activity, R.id.places_recycler_view);
        openOutlet(activity, openPlace(activity, "Cubbon Food Court"), "Dosa Corner");
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // One tab per category, three in all, with Breakfast first.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Breakfast", pager.getAdapter().getPageTitle(0));
        // Breakfast has one subcategory: its items show with no group header
        ExpandableListView breakfast = (ExpandableListView) itemRow(activity, "Chicken Keema Dosa").getParent();
        // Because Breakfast has a single subcategory, no "Dosas (3)" header appears.
        assertNull(findText(activity, "Dosas (3)"));
        // a row handed to the list must have no parent: older Androids throw when adding it
        assertNull(breakfast.getExpandableListAdapter().getGroupView(0, true, null, breakfast).getParent());
        // Tab 1 is Meals; each of its group headers shows the item count in brackets.
        pager.setCurrentItem(1);
        idle();
        // Meals has two
        assertNotNull(findText(activity, "Rice (2)"));
        assertNotNull(findText(activity, "Sides (2)"));

        // The offers indicator opens an AlertDialog listing the outlet's offers.
        activity.findViewById(R.id.offers_indicator).performClick();
        AlertDialog offers = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offers.isShowing());
        offers.dismiss();

        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        ((TextView) activity.findViewById(R.id.toolbar_title)).performClick();
        idle();
        waitForRows(activity, R.id.places_recycler_view);
        // Music Night's menu has an events indicator that opens the same details list as the
        // outlets row.
        openOutlet(activity, openPlace(activity, "Town Hall Grounds"), "Music Night");
        activity.findViewById(R.id.events_indicator).performClick();
        Dialog events = ShadowDialog.getLatestDialog();
        assertTrue(events.isShowing());
        assertTrue(((ListView) events.findViewById(R.id.event_details_list)).getAdapter().getCount() > 0);
    }

    @Test
    public void plusAndMinusChangeTheFooterAndStopAtTheStock() {
        MainActivity activity = startMainAt(PlacesTest.NEAR_LAT, PlacesTest.NEAR_LNG);
        waitForRows(activity, R.id.places_recycler_view);
        openOutlet(activity, openPlace(activity, "Cubbon Food Court"), "Dosa Corner");
        // The checkout footer stays hidden while the cart is empty.
        assertEquals(View.GONE, activity.findViewById(R.id.checkout_footer).getVisibility());
        for (int i = 0; i < 5; i++) { // 5 in stock
            // The row is looked up again on each pass, because rows can be rebound after idle and
            // an old view might no longer show the item.
            itemRow(activity, "Chicken Keema Dosa").findViewById(R.id.add_item).performClick();
            idle();
        }
        View row = itemRow(activity, "Chicken Keema Dosa");
        assertEquals("5", textOf(row, R.id.quantity));
        // At 5 of 5 in stock, the add button turns invisible.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.add_item).getVisibility());
        itemRow(activity, "Masala Dosa").findViewById(R.id.add_item).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checkout_footer).getVisibility());
        // The count is distinct items, padded by two spaces on each side. Five Keema Dosas and one
        // Masala Dosa give 2 items and ₹ 780.
        assertEquals("  2  ", textOf(activity, R.id.footer_notification_count_text_view));
        assertEquals("₹ 780", textOf(activity, R.id.footer_cost));

        itemRow(activity, "Masala Dosa").findViewById(R.id.remove_item).performClick();
        idle();
        assertEquals("  1  ", textOf(activity, R.id.footer_notification_count_text_view));
        // Removing the Masala Dosa leaves five Keema Dosas at ₹ 700, so one costs 140 and the
        // Masala Dosa costs 80.
        assertEquals("₹ 700", textOf(activity, R.id.footer_cost));

        activity.onBackPressed(); // the outlets' cart badge
        idle();
        // The outlets screen's cart badge shows the same padded count as the menu footer.
        assertEquals("  1  ", textOf(activity, R.id.notification_count_number));
    }

    @Test
    public void menuSearchFindsItemsAcrossCategoriesAndChangesTheCart() {
        MainActivity activity = startMainAt(PlacesTest.NEAR_LAT, PlacesTest.NEAR_LNG);
        waitForRows(activity, R.id.places_recycler_view);
        openOutlet(activity, openPlace(activity, "Cubbon Food Court"), "Dosa Corner");
        // The search action replaces the menu with MenuSearch, tagged "Search".
        shadowOf(activity).clickMenuItem(R.id.action_search);
        idle();
        assertTrue(fragment(activity, "Search") instanceof MenuSearch);
        ((EditText) activity.findViewById(R.id.menu_search_text_view).findViewById(R.id.search_src_text))
                .setText("chicken");
        idle();
        RecyclerView results = waitForRows(activity, R.id.menuRecyclerView);
        assertEquals(2, results.getAdapter().getItemCount()); // a dosa (Breakfast) and a biryani (Meals)
        View dosa = rowWithText(results, "Chicken Keema Dosa");
        rowWithText(results, "Chicken Biryani");

        dosa.findViewById(R.id.add_item).performClick();
        idle();
        assertEquals(1, activity.getCartSize());
        // The row is looked up again after idle, because the results list may rebind its rows.
        assertEquals("1", textOf(rowWithText(results, "Chicken Keema Dosa"), R.id.quantity));
        // Starting from 1, five more taps would reach 6, which is over the stock of 5; the last
        // tap is refused with a toast that prints the stock as a decimal, "5.0".
        for (int i = 0; i < 5; i++) {
            rowWithText(results, "Chicken Keema Dosa").findViewById(R.id.add_item).performClick();
            idle();
        }
        assertEquals("Only 5.0 available!", ShadowToast.getTextOfLatestToast());
        // Five removals take the quantity from 5 to 0, which empties the cart.
        for (int i = 0; i < 5; i++) {
            rowWithText(results, "Chicken Keema Dosa").findViewById(R.id.remove_item).performClick();
            idle();
        }
        assertEquals(0, activity.getCartSize());
    }

    @Test
    public void leavingTheMenuBeforeItsAnswerKeepsThePlaces() {
        MainActivity activity = startMainAt(PlacesTest.NEAR_LAT, PlacesTest.NEAR_LNG);
        waitForRows(activity, R.id.places_recycler_view);
        RecyclerView outlets = openPlace(activity, "Cubbon Food Court");
        // The first action asks for the menu with the tap on Dosa Corner, and the second goes
        // back. Afterwards no Menu fragment may remain, and Outlets must still be added.
        answerAfterLeaving("/menu/", () -> tap(outlets, rowWithText(outlets, "Dosa Corner")), () -> {
            activity.onBackPressed();
            idle();
        });
        assertNull(fragment(activity, "Menu"));
        assertTrue(fragment(activity, "Outlets").isAdded());
    }

    @Test
    public void outletsAskedWithoutAPlaceShowTheNotServedMessage() {
        MainActivity activity = startMainAt(PlacesTest.NEAR_LAT, PlacesTest.NEAR_LNG);
        // OutletFragment is created with a null place and put in the main holder under the
        // "Outlets" tag, bypassing the places list.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_holder,
                OutletFragment.newInstance(PlacesTest.NEAR_LAT, PlacesTest.NEAR_LNG, null), "Outlets").commit();
        // error_view may not exist until the fragment's view is inflated, so the wait checks for
        // null before asking whether it is shown.
        waitFor(() -> activity.findViewById(R.id.error_view) != null && activity.findViewById(R.id.error_view).isShown());
        assertEquals("We are working hard to start with: this place", textOf(activity, R.id.error_message));
    }

    // ---- helpers

    /** Taps the partner place and waits for its outlets. */
    static RecyclerView openPlace(MainActivity activity, String place) {
        RecyclerView places = activity.findViewById(R.id.places_recycler_view);
        tap(places, rowWithText(places, place));
        idle();
        // Fails at once if the tap did not open the "Outlets" fragment.
        assertTrue(fragment(activity, "Outlets") instanceof OutletFragment);
        return waitForRows(activity, R.id.outlet_recycler_view);
    }

    /** Taps the outlet and waits for its menu. */
    static void openOutlet(MainActivity activity, RecyclerView outlets, String outlet) {
        tap(outlets, rowWithText(outlets, outlet));
        idle();
        assertTrue(fragment(activity, "Menu") instanceof Menu);
        // The menu is ready once its data view is showing and its list has at least one laid-out
        // row; before inflation the views are null.
        waitFor(() -> {
            View data = activity.findViewById(R.id.data_view);
            return data != null && data.isShown() && activity.findViewById(R.id.list) != null
                    && ((ViewGroup) activity.findViewById(R.id.list)).getChildCount() > 0;
        });
    }

    static OutletPlusOffers outlet(RecyclerView outlets, String name) {
        // mOutlets is the adapter's own list, read directly.
        for (OutletPlusOffers item : ((OutletsRecyclerViewAdapter) outlets.getAdapter()).mOutlets) {
            // The offers row has no outlet, so rows with a null outlet are skipped.
            if (item.getOutlet() != null && name.equals(item.getOutlet().getmName())) {
                return item;
            }
        }
        throw new AssertionError("no outlet " + name);
    }

    static Fragment fragment(MainActivity activity, String tag) {
        // Returns null when no fragment has that tag, which the tests use to show a screen was not
        // opened.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The row of the shown menu tab that names that item. */
    static View itemRow(MainActivity activity, String name) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Searches every page the pager currently holds as a child, not only the selected one;
        // pages with no list are skipped.
        for (int p = 0; p < pager.getChildCount(); p++) {
            ExpandableListView list = pager.getChildAt(p).findViewById(R.id.list);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Rows without a name view, such as group headers, are skipped before their text
                // is compared.
                if (row.findViewById(R.id.name) != null && name.equals(textOf(row, R.id.name))) {
                    return row;
                }
            }
        }
        throw new AssertionError("no menu row shows " + name);
    }
}
