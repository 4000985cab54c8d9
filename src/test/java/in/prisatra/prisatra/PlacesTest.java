/*
 * Drives MainActivity's places screen under Robolectric against the shared stub backend. Each test
 * starts the activity at fixed coordinates, runs the main looper until a list shows rows, then
 * checks visibilities, texts and the intents the screen started. setUp makes sure the backend is
 * running, and tearDown restores the default proxies so one test's unreachable server cannot
 * affect the next. The helpers poll the looper (waitForRows, waitForPlaces), scroll to find rows
 * (rowWithText), or read the adapter and drawables directly (position, resId).
 * PlacesAutoCompleteActivity is covered too, handing its chosen place to MainActivity.
 */
package in.prisatra.prisatra;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Activities.PlacesAutoCompleteActivity;
import in.prisatra.prisatra.Adapters.PlacesRecyclerViewAdapter;

import static in.prisatra.prisatra.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The places screen of MainActivity against the stub backend: places near, the empty answer with
 * suggestions and a wider radius, no server, place search, "my location", and the older
 * PlacesAutoCompleteActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    /** Near the seed places (Cubbon Food Court, Lakeside Cinemas, ...). */
    static final double NEAR_LAT = 12.9716, NEAR_LNG = 77.5946;
    /** Koramangala: more than 2 km but less than 7 km from the nearest seed places. */
    static final double KORA_LAT = 12.9352, KORA_LNG = 77.6245;

    @Before
    public void setUp() {
        // backend() starts the stub only on its first call in the run and publishes its base URL
        // as a system property, so calling it here before every test is cheap and makes sure the
        // app can find the server.
        TestSupport.backend();
    }

    @After
    public void tearDown() {
        // Restores the ProxySelector that TestSupport saved when it loaded; as an @After it runs
        // even when a test fails midway, so a dead proxy set by unreachableServer never outlives
        // its test.
        reachableServer();
    }

    @Test
    public void placesNearShowNamesAddressesDistancesAndMessages() {
        MainActivity activity = startMainAt(NEAR_LAT, NEAR_LNG);
        RecyclerView list = waitForRows(activity, R.id.places_recycler_view);
        assertEquals(View.GONE, activity.findViewById(R.id.error_view).getVisibility());
        View row = rowWithText(list, "Cubbon Food Court");
        assertEquals("12 Kasturba Road, Bengaluru", textOf(row, R.id.place_address));
        // The pattern accepts any number followed by "m" or "Km", so the test pins the format
        // without depending on the exact distance computed from NEAR_LAT/NEAR_LNG.
        assertTrue(textOf(row, R.id.place_distance).matches("[0-9.]+(m|Km)"));
        assertEquals("Skip the queue: order ahead and pick up at the counter", textOf(row, R.id.places_message));
        assertTrue(textOf(row, R.id.places_outlets).contains("Dosa Corner"));
        // Residency Market is the seed place that is not served, so its row must show the mask and
        // a non-empty message.
        View market = rowWithText(list, "Residency Market");
        assertEquals(View.VISIBLE, market.findViewById(R.id.mask).getVisibility());
        assertTrue(market.findViewById(R.id.places_message).isShown());
        assertFalse(textOf(market, R.id.places_message).isEmpty());
    }

    @Test
    public void notServedShowsSuggestionsAndIncreaseRadiusWidensTheQuery() {
        // Per KORA_LAT/KORA_LNG, Koramangala is 2 to 7 km from the nearest seed places, so the
        // first answer is the not-served error while the list still holds nearby places as
        // suggestions.
        MainActivity activity = startMainAt(KORA_LAT, KORA_LNG);
        RecyclerView list = waitForRows(activity, R.id.places_recycler_view);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_view).getVisibility());
        assertTrue(textOf(activity, R.id.error_message).contains("We don't serve here yet"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_filter).getVisibility());
        rowWithText(list, "Lakeside Cinemas"); // a suggestion

        // The increase_radius click starts a new query; waitForPlaces then waits until the
        // progress panel is gone and rows are back.
        activity.findViewById(R.id.increase_radius).performClick();
        waitForPlaces(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.error_view).getVisibility());
        rowWithText(list, "Cubbon Food Court");
    }

    @Test
    public void noServerShowsTheNoInternetPanelAndRetryReloads() throws Exception {
        // the app's user registers while the server answers
        waitForRows(startMainAt(NEAR_LAT, NEAR_LNG), R.id.places_recycler_view);
        // Only now are connections broken, after the first start succeeded, so this start fails on
        // the places request rather than before it.
        unreachableServer();
        MainActivity activity = startMainAt(NEAR_LAT, NEAR_LNG);
        // waitFor is needed because Volley reports the failure from its own threads; the panel
        // appears only after the main looper runs the callback.
        waitFor(() -> activity.findViewById(R.id.no_internet_view).getVisibility() == View.VISIBLE);
        // The server must be reachable again before the retry click, or the reload would fail the
        // same way.
        reachableServer();

        activity.findViewById(R.id.internet_refresh).performClick();
        RecyclerView list = waitForRows(activity, R.id.places_recycler_view);
        assertEquals(View.GONE, activity.findViewById(R.id.no_internet_view).getVisibility());
        rowWithText(list, "Cubbon Food Court");
    }

    @Test
    public void noServerBeforeRegistrationShowsTheAuthenticationErrorWithRetry() throws Exception {
        // With the server gone from the start of this test, there was no successful earlier
        // launch, and the screen shows the authentication error with a retry instead of the
        // no-internet panel.
        unreachableServer();
        MainActivity activity = startMainAt(NEAR_LAT, NEAR_LNG);
        waitFor(() -> activity.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        assertEquals("Authentication error, Please reload", textOf(activity, R.id.error_message));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_refresh).getVisibility());
    }

    @Test
    public void placeSearchListsMatchesAndReloadsThePlacesThere() {
        MainActivity activity = startMainAt(KORA_LAT, KORA_LNG);
        waitForRows(activity, R.id.places_recycler_view);
        ((TextView) activity.findViewById(R.id.toolbar_title)).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.data_view).getVisibility());

        EditText search = activity.findViewById(R.id.autocomplete_places);
        search.setText("ko");
        // The cross click must clear the field, so "ko" never reaches a query and the later
        // "brigade" search starts from an empty field.
        activity.findViewById(R.id.cross).performClick();
        assertEquals("", search.getText().toString());
        search.setText("brigade");
        // The stub backend answers "brigade" with exactly one suggestion, which the next two lines
        // check.
        RecyclerView suggestions = waitForRows(activity, R.id.recyclerView);
        assertEquals(1, suggestions.getAdapter().getItemCount());
        assertEquals("Brigade Road, Bengaluru", textOf(suggestions.getChildAt(0), R.id.place_autocomplete_text));

        // tap sends a down and an up touch event at the row's centre through the RecyclerView
        // instead of calling performClick on the row.
        tap(suggestions, suggestions.getChildAt(0));
        RecyclerView list = waitForPlaces(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_view).getVisibility());
        // Lakeside Cinemas is expected among the places near the chosen Brigade Road suggestion.
        rowWithText(list, "Lakeside Cinemas");
    }

    @Test
    public void myLocationOffersTheSettingsAndLoadsPlacesAtTheDeviceLocation() {
        LocationManager manager = locationGranted();
        // With both providers off, the my_location click shows a dialog; its positive button must
        // open the system location settings for a result.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity activity = startMainAt(KORA_LAT, KORA_LNG);
        waitForRows(activity, R.id.places_recycler_view);
        activity.findViewById(R.id.enter_place).performClick();
        activity.findViewById(R.id.my_location).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the work posted by the button click, so the settings activity has been started
        // before the shadow is asked for it.
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // Before the result comes back, GPS is switched on and a fix near the seed places is
        // supplied, so the reload after RESULT_OK finds places around the device.
        deviceNear(manager);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        RecyclerView list = waitForPlaces(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.error_view).getVisibility());
        rowWithText(list, "Cubbon Food Court");
    }

    @Test
    public void myLocationOnAScreenTheSystemRecreatedLoadsPlacesThere() {
        LocationManager manager = locationGranted();
        deviceNear(manager);
        // The location goes in the "LocationEntity" extra, the same key startMainAt uses.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                        .putExtra("LocationEntity", location(KORA_LAT, KORA_LNG))).setup();
        waitForRows(controller.get(), R.id.places_recycler_view);
        // recreate() destroys and rebuilds the activity from its saved state. The location fix is
        // already in place (deviceNear), so no settings dialog appears and my_location must load
        // places on the rebuilt screen.
        MainActivity activity = controller.recreate().get(); // its PlacesFragment restored by the system
        waitForRows(activity, R.id.places_recycler_view);
        activity.findViewById(R.id.enter_place).performClick();
        activity.findViewById(R.id.my_location).performClick();
        RecyclerView list = waitForPlaces(activity);
        rowWithText(list, "Cubbon Food Court");
    }

    @Test
    public void placesAutoCompleteActivityOpensMainActivityAtTheChosenPlace() {
        PlacesAutoCompleteActivity activity = Robolectric.buildActivity(PlacesAutoCompleteActivity.class).setup().get();
        idle();
        // type only sets the field's text; waitForRows below polls until the suggestions list
        // fills.
        type(activity, R.id.autocomplete_places, "mg road");
        RecyclerView suggestions = waitForRows(activity, R.id.recyclerView);
        tap(suggestions, suggestions.getChildAt(0));
        idle();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Location location = main.getParcelableExtra("LocationEntity");
        // The first suggestion for "mg road" must arrive in MainActivity's "LocationEntity" extra
        // with these coordinates, to within 1e-6 degrees.
        assertEquals(12.9756, location.getLatitude(), 1e-6);
        assertEquals(77.6050, location.getLongitude(), 1e-6);
        // After handing over the place, the autocomplete screen must finish.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRowBoundAgainShowsOnlyTheNextPlace() {
        MainActivity activity = startMainAt(NEAR_LAT, NEAR_LNG);
        RecyclerView list = waitForRows(activity, R.id.places_recycler_view);
        PlacesRecyclerViewAdapter adapter = (PlacesRecyclerViewAdapter) list.getAdapter();
        // One holder is bound to several places in turn, which checks that each bind resets the
        // views the previous bind set.
        PlacesRecyclerViewAdapter.PlacesViewHolder holder = adapter.createViewHolder(list, 0);
        View row = holder.itemView;
        adapter.bindViewHolder(holder, position(adapter, "Town Hall Grounds")); // an event with an offer
        adapter.bindViewHolder(holder, position(adapter, "Residency Market")); // none, not a partner, no outlets
        // After the event row, Residency Market's bind must hide is_event again and show its own
        // message.
        assertEquals(View.GONE, row.findViewById(R.id.is_event).getVisibility());
        assertEquals("Not serving here yet", textOf(row, R.id.places_message));
        adapter.bindViewHolder(holder, position(adapter, "Lakeside Cinemas"));
        // Rebinding to Lakeside Cinemas must make the outlets view visible again after Residency
        // Market had none.
        assertEquals(View.VISIBLE, row.findViewById(R.id.places_outlets).getVisibility());

        int cubbon = position(adapter, "Cubbon Food Court");
        ImageView logo = row.findViewById(R.id.place_logo);
        adapter.bindViewHolder(holder, cubbon);
        // The place's own image arrives some time after the bind, so the test polls until the logo
        // is no longer the generic placeholder.
        waitFor(() -> resId(logo) != R.mipmap.generic_places_48); // its own image
        // The adapter's list is changed in place; an empty image string and then a null image must
        // each bring back generic_places_48.
        adapter.mPlaces.get(cubbon).setmImage("");
        adapter.bindViewHolder(holder, cubbon);
        assertEquals(R.mipmap.generic_places_48, resId(logo));
        adapter.mPlaces.get(cubbon).setmImage(null);
        adapter.bindViewHolder(holder, cubbon);
        assertEquals(R.mipmap.generic_places_48, resId(logo));
    }

    // ---- helpers shared with the other browse tests

    /** The location permission granted; the device's LocationManager. */
    private static LocationManager locationGranted() {
        // Grants both fine and coarse location, since the my-location path may check either one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** GPS on, the device near the seed places. */
    private static void deviceNear(LocationManager manager) {
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location device = location(NEAR_LAT, NEAR_LNG);
        // The fix gets the current time as its timestamp instead of the default of zero.
        device.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(device);
    }

    /**
     * Returns the adapter index of the first place whose getmName equals name exactly; for
     * example, with "Cubbon Food Court" at index 0 it returns 0. A name that is missing fails the
     * test instead of returning -1.
     */
    static int position(PlacesRecyclerViewAdapter adapter, String name) {
        for (int i = 0; i < adapter.mPlaces.size(); i++) {
            if (name.equals(adapter.mPlaces.get(i).getmName())) {
                return i;
            }
        }
        throw new AssertionError("no place " + name);
    }

    static int resId(ImageView view) {
        // Reads the resource id the shadow drawable was created from, which the tests compare with
        // R.mipmap.generic_places_48 to tell the placeholder from a loaded image.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Waits until the list with that id shows rows, and returns it. */
    static RecyclerView waitForRows(Activity activity, int id) {
        waitFor(() -> {
            // The view is looked up again on each poll, and a null check comes first, since the
            // list may not exist yet or may be hidden while the data loads.
            RecyclerView list = activity.findViewById(id);
            return list != null && list.isShown() && list.getChildCount() > 0;
        });
        return activity.findViewById(id);
    }

    /** Waits until a places answer is shown (the progress panel gone), and returns the list. */
    static RecyclerView waitForPlaces(Activity activity) {
        // Runs pending main-looper work first, so a click's effects are already posted before the
        // conditions are polled.
        idle();
        // All three must hold together: progress hidden, data view visible and at least one row
        // laid out. A spinner that is gone while the list is still empty does not count.
        waitFor(() -> activity.findViewById(R.id.progress_view).getVisibility() == View.GONE
                && activity.findViewById(R.id.data_view).getVisibility() == View.VISIBLE
                && ((RecyclerView) activity.findViewById(R.id.places_recycler_view)).getChildCount() > 0);
        return activity.findViewById(R.id.places_recycler_view);
    }

    /** The shown row of the list that holds a TextView with exactly that text. */
    static View rowWithText(RecyclerView list, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Only rows that are laid out are children of the list. Scrolling to each adapter
            // position and idling lets off-screen rows be laid out and searched; for example, a
            // sixth place below four visible rows becomes a child after scrolling to position 5.
            list.scrollToPosition(position); // brings a row below the screen's end into view
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (findText(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        // Fails only after every adapter position has been scrolled to and searched.
        throw new AssertionError("no row shows " + text);
    }
}
