package in.prisatra.prisatra;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Activities.PlacesAutoCompleteActivity;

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
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlacesTest {
    /** Near the seed places (Cubbon Food Court, Lakeside Cinemas, ...). */
    static final double NEAR_LAT = 12.9716, NEAR_LNG = 77.5946;
    /** Koramangala: more than 2 km but less than 7 km from the nearest seed places. */
    static final double KORA_LAT = 12.9352, KORA_LNG = 77.6245;

    private ProxySelector mDefaultProxySelector;

    @Before
    public void setUp() {
        TestSupport.backend();
        mDefaultProxySelector = ProxySelector.getDefault();
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(mDefaultProxySelector);
    }

    @Test
    public void placesNearShowNamesAddressesDistancesAndMessages() {
        MainActivity activity = startAt(NEAR_LAT, NEAR_LNG);
        RecyclerView list = waitForRows(activity, R.id.places_recycler_view);
        assertEquals(View.GONE, activity.findViewById(R.id.error_view).getVisibility());
        View row = rowWithText(list, "Cubbon Food Court");
        assertEquals("12 Kasturba Road, Bengaluru", text(row, R.id.place_address));
        assertTrue(text(row, R.id.place_distance).matches("[0-9.]+(m|Km)"));
        assertEquals("Skip the queue: order ahead and pick up at the counter", text(row, R.id.places_message));
        assertTrue(text(row, R.id.places_outlets).contains("Dosa Corner"));
        View market = rowWithText(list, "Residency Market");
        assertEquals(View.VISIBLE, market.findViewById(R.id.mask).getVisibility());
        assertTrue(market.findViewById(R.id.places_message).isShown());
        assertFalse(text(market, R.id.places_message).isEmpty());
    }

    @Test
    public void notServedShowsSuggestionsAndIncreaseRadiusWidensTheQuery() {
        MainActivity activity = startAt(KORA_LAT, KORA_LNG);
        RecyclerView list = waitForRows(activity, R.id.places_recycler_view);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_view).getVisibility());
        assertTrue(text(activity, R.id.error_message).contains("We don't serve here yet"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_filter).getVisibility());
        rowWithText(list, "Lakeside Cinemas"); // a suggestion

        activity.findViewById(R.id.increase_radius).performClick();
        waitForPlaces(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.error_view).getVisibility());
        rowWithText(list, "Cubbon Food Court");
    }

    @Test
    public void noServerShowsTheNoInternetPanelAndRetryReloads() throws Exception {
        // the app's user registers while the server answers
        waitForRows(startAt(NEAR_LAT, NEAR_LNG), R.id.places_recycler_view);
        unreachableServer();
        MainActivity activity = startAt(NEAR_LAT, NEAR_LNG);
        TestSupport.waitFor(() -> activity.findViewById(R.id.no_internet_view).getVisibility() == View.VISIBLE);
        ProxySelector.setDefault(mDefaultProxySelector);

        activity.findViewById(R.id.internet_refresh).performClick();
        RecyclerView list = waitForRows(activity, R.id.places_recycler_view);
        assertEquals(View.GONE, activity.findViewById(R.id.no_internet_view).getVisibility());
        rowWithText(list, "Cubbon Food Court");
    }

    @Test
    public void noServerBeforeRegistrationShowsTheAuthenticationErrorWithRetry() throws Exception {
        unreachableServer();
        MainActivity activity = startAt(NEAR_LAT, NEAR_LNG);
        TestSupport.waitFor(() -> activity.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        assertEquals("Authentication error, Please reload", text(activity, R.id.error_message));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_refresh).getVisibility());
    }

    @Test
    public void placeSearchListsMatchesAndReloadsThePlacesThere() {
        MainActivity activity = startAt(KORA_LAT, KORA_LNG);
        waitForRows(activity, R.id.places_recycler_view);
        ((TextView) activity.findViewById(R.id.toolbar_title)).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.data_view).getVisibility());

        EditText search = activity.findViewById(R.id.autocomplete_places);
        search.setText("ko");
        activity.findViewById(R.id.cross).performClick();
        assertEquals("", search.getText().toString());
        search.setText("brigade");
        RecyclerView suggestions = waitForRows(activity, R.id.recyclerView);
        assertEquals(1, suggestions.getAdapter().getItemCount());
        assertEquals("Brigade Road, Bengaluru", text(suggestions.getChildAt(0), R.id.place_autocomplete_text));

        tap(suggestions, 0);
        RecyclerView list = waitForPlaces(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_view).getVisibility());
        rowWithText(list, "Lakeside Cinemas");
    }

    @Test
    public void myLocationOffersTheSettingsAndLoadsPlacesAtTheDeviceLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity activity = startAt(KORA_LAT, KORA_LNG);
        waitForRows(activity, R.id.places_recycler_view);
        activity.findViewById(R.id.enter_place).performClick();
        activity.findViewById(R.id.my_location).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location device = new Location(LocationManager.GPS_PROVIDER);
        device.setLatitude(NEAR_LAT);
        device.setLongitude(NEAR_LNG);
        device.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(device);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        RecyclerView list = waitForPlaces(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.error_view).getVisibility());
        rowWithText(list, "Cubbon Food Court");
    }

    @Test
    public void placesAutoCompleteActivityOpensMainActivityAtTheChosenPlace() {
        PlacesAutoCompleteActivity activity = Robolectric.buildActivity(PlacesAutoCompleteActivity.class).setup().get();
        TestSupport.idle();
        ((EditText) activity.findViewById(R.id.autocomplete_places)).setText("mg road");
        RecyclerView suggestions = waitForRows(activity, R.id.recyclerView);
        tap(suggestions, 0);
        TestSupport.idle();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Location location = main.getParcelableExtra("LocationEntity");
        assertEquals(12.9756, location.getLatitude(), 1e-6);
        assertEquals(77.6050, location.getLongitude(), 1e-6);
        assertTrue(activity.isFinishing());
    }

    // ---- helpers shared with the other browse tests

    static MainActivity startAt(double lat, double lng) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lng);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("LocationEntity", location);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /** Waits until the list with that id shows rows, and returns it. */
    static RecyclerView waitForRows(Activity activity, int id) {
        TestSupport.waitFor(() -> {
            RecyclerView list = activity.findViewById(id);
            return list != null && list.isShown() && list.getChildCount() > 0;
        });
        return activity.findViewById(id);
    }

    /** Waits until a places answer is shown (the progress panel gone), and returns the list. */
    static RecyclerView waitForPlaces(Activity activity) {
        TestSupport.idle();
        TestSupport.waitFor(() -> activity.findViewById(R.id.progress_view).getVisibility() == View.GONE
                && activity.findViewById(R.id.data_view).getVisibility() == View.VISIBLE
                && ((RecyclerView) activity.findViewById(R.id.places_recycler_view)).getChildCount() > 0);
        return activity.findViewById(R.id.places_recycler_view);
    }

    /** The shown row of the list that holds a TextView with exactly that text. */
    static View rowWithText(RecyclerView list, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position); // brings a row below the screen's end into view
            TestSupport.idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (holds(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (holds(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger tap on the row at that adapter position. */
    static void tap(RecyclerView list, int position) {
        tap(list, list.getLayoutManager().findViewByPosition(position));
    }

    static void tap(RecyclerView list, View row) {
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle();
    }

    /** Every HTTP connection of this process goes through a proxy port where nothing listens. */
    private static void unreachableServer() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final Proxy dead = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(dead);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }
}
