package in.prisatra.prisatra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.time.Duration;
import java.util.Scanner;

import in.prisatra.prisatra.Activities.Checkout;
import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Entities.Outlet;
import in.prisatra.prisatra.Fragments.Cart;

import static org.robolectric.Shadows.shadowOf;

/**
 * The way to the Cart that the checkout tests share: MainActivity at a place, an outlet's menu opened
 * as the outlets list opens it, items added with the menu's + buttons, the menu's checkout footer.
 */
final class CheckoutFlow {

    static final String CUBBON = "6a1f00000000000000000001", CINEMA = "6a1f00000000000000000002",
            TOWN_HALL = "6a1f00000000000000000003";

    private CheckoutFlow() {
    }

    /** Calls the stub backend as another client would (the test's own requests). */
    static JSONObject call(String method, String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.backend().baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
    }

    /** Signs the seed user in, keeping what the login screen keeps. */
    static void login() throws Exception {
        JSONObject answer = call("POST", "/user/login", "{\"username\":\"asha@example.com\",\"password\":\"asha1234\"}", null);
        JSONObject user = answer.getJSONObject("user");
        RuntimeEnvironment.getApplication().getSharedPreferences("PrisatraPreferences", Context.MODE_PRIVATE).edit()
                .putString("prisatra_auth_token", answer.getString("token"))
                .putString("username", user.getString("username"))
                .putString("name", user.getString("name"))
                .putString("mobile", user.getString("mobile"))
                .putBoolean("prisatra_registered_user", true)
                .putBoolean("prisatra_logged_user", true).commit();
    }

    static MainActivity main() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.973);
        location.setLongitude(77.596);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("LocationEntity", location);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.idle();
        return main;
    }

    /** The outlet as the outlets list gets it from the server. */
    static Outlet outlet(String placeId, String name) throws Exception {
        JSONObject answer = call("POST", "/outlet/get", "{\"query\":{\"coordinates\":[77.596,12.973],\"radius\":20000},"
                + "\"place\":{\"id\":\"" + placeId + "\",\"name\":\"\"}}", null);
        for (int i = 0; i < answer.getJSONArray("outlets").length(); i++) {
            Outlet outlet = new Gson().fromJson(answer.getJSONArray("outlets").getJSONObject(i).toString(), Outlet.class);
            if (outlet.getmName().equals(name)) {
                return outlet;
            }
        }
        throw new AssertionError("no outlet " + name);
    }

    /** Opens the outlet's menu and waits for it; items are then added with "+", n times each. */
    static void menu(MainActivity main, Outlet outlet, Object... itemsAndCounts) {
        main.onOutletItemClickListener(outlet);
        TestSupport.waitFor(() -> outlet.getmPolicy() != null && main.findViewById(R.id.add_item) != null);
        settle();
        for (int i = 0; i < itemsAndCounts.length; i += 2) {
            if (itemsAndCounts[i + 1] instanceof String) { // a tab or group to open: ("open", "Beverages")
                tap(text(main, (String) itemsAndCounts[i + 1]));
                continue;
            }
            for (int n = 0; n < (Integer) itemsAndCounts[i + 1]; n++) {
                TextView item = text(main, (String) itemsAndCounts[i]);
                if (item == null) {
                    try { save(main.getWindow().getDecorView(), "menu-debug"); } catch (Exception e) { }
                    throw new AssertionError("no item " + itemsAndCounts[i] + " on the menu");
                }
                clickIn(row(item), R.id.add_item);
            }
        }
    }

    /** The cart as the menu's checkout footer opens it. */
    static Cart cart(MainActivity main) {
        main.findViewById(R.id.footer_checkout).performClick();
        TestSupport.idle();
        return (Cart) main.getSupportFragmentManager().findFragmentByTag("Cart");
    }

    static Cart cartWith(MainActivity main, String placeId, String outlet, Object... itemsAndCounts) throws Exception {
        menu(main, outlet(placeId, outlet), itemsAndCounts);
        return cart(main);
    }

    /** Checkout as the cart's Checkout button opens it for a signed-in user. */
    static Checkout checkout(MainActivity main, Cart cart) {
        click(cart, R.id.checkout_details_btn);
        Intent next = shadowOf(main).getNextStartedActivity();
        Checkout checkout = Robolectric.buildActivity(Checkout.class, next).setup().get();
        settle();
        return checkout;
    }

    /** Starts the next activity this one started, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + next);
        }
        T activity = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return activity;
    }

    /** Hands a finished activity's result back to the one that started it. */
    static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    /** Makes every connection fail, as with no server (undone by {@link #reachableServer()}). */
    static void unreachableServer() throws Exception {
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

    static void reachableServer() {
        ProxySelector.setDefault(DEFAULT_PROXIES);
    }

    private static final ProxySelector DEFAULT_PROXIES = ProxySelector.getDefault();

    /** The shown TextView whose text is exactly the given one, or null. */
    static TextView text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }

    static TextView text(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a text as a finger would: the list row or the clickable view that holds it. */
    static void tap(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            if (v.isClickable()) {
                v.performClick();
                break;
            }
        }
        settle();
    }

    /** Whether a shown TextView's text contains the given part. */
    static boolean contains(View view, String part) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The smallest ancestor that holds an add button: the list row of that text. */
    static View row(View view) {
        View row = view;
        while (row.findViewById(R.id.add_item) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    static void clickIn(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    /** Lets posted work and the next frames (layout of changed lists) run. */
    static void settle() {
        TestSupport.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void click(Activity activity, int id) {
        clickIn(activity.getWindow().getDecorView(), id);
    }

    static void click(Fragment fragment, int id) {
        clickIn(fragment.getView(), id);
    }

    static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Saves the view as /tmp/checkout/NAME.png (under GraphicsMode NATIVE). */
    static void save(View view, String name) throws Exception {
        File dir = new File("/tmp/checkout");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
