package in.prisatra.prisatra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Utils.C;
import in.prisatra.prisatra.Utils.VolleyRequestQueue;
import stub.backend.StubBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: one stub backend for the whole run, which the app reaches through
 * {@code C.BASE_URL} (the system property is set before the app's first class loads it), loops
 * that let the main looper run while Volley's answers arrive from its own threads, the test's own
 * calls to the backend, and the taps, texts and screens a user deals with.
 */
public final class TestSupport {

    private static final ProxySelector DEFAULT_PROXIES = ProxySelector.getDefault();
    private static StubBackend backend;

    private TestSupport() {
    }

    public static synchronized StubBackend backend() {
        if (backend == null) {
            try {
                backend = StubBackend.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("prisatra.baseUrl", backend.baseUrl());
        }
        return backend;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, or fails after about ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /** Lets posted work and the next frames (layout of changed lists) run. */
    public static void settle() {
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    // ---- the backend and the stored user

    /** Calls the stub backend as another client would (the test's own requests). */
    public static JSONObject call(String method, String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend().baseUrl() + path).openConnection();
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

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(C.PRISATRA_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String token() {
        return prefs().getString(C.AUTH_TOKEN, "");
    }

    /** Logs in through the backend as the app does and stores what the app stores on success. */
    public static void signIn(String username, String password) {
        try {
            JSONObject answer = call("POST", "/user/login",
                    new JSONObject().put("username", username).put("password", password).toString(), null);
            JSONObject user = answer.getJSONObject("user");
            prefs().edit().putString(C.AUTH_TOKEN, answer.getString("token")).putBoolean(C.API_REGISTERED, true)
                    .putBoolean(C.SIGNUP_STATUS, true).putString("username", user.getString("username"))
                    .putString("name", user.getString("name")).putString("mobile", user.getString("mobile")).commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes every connection fail, as with no server (undone by {@link #reachableServer()}). */
    public static void unreachableServer() throws IOException {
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

    public static void reachableServer() {
        ProxySelector.setDefault(DEFAULT_PROXIES);
    }

    /**
     * Opens a screen whose requests to that path are held on their way to the server until the
     * screen has been left, then lets their answers arrive, as when the user leaves early.
     */
    public static void answerAfterLeaving(String path, Runnable open, Runnable leave) {
        CountDownLatch held = new CountDownLatch(1);
        AtomicInteger pending = new AtomicInteger();
        RequestQueue.RequestEventListener counter = (request, event) -> {
            if (request.getUrl().contains(path) && event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                pending.incrementAndGet();
            } else if (request.getUrl().contains(path) && event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                pending.decrementAndGet();
            }
        };
        RequestQueue queue = VolleyRequestQueue.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.addRequestEventListener(counter);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    if (uri.toString().contains(path)) {
                        held.await(10, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            open.run();
            if (pending.get() == 0) {
                throw new AssertionError("no request to " + path);
            }
            leave.run();
        } finally {
            held.countDown();
            reachableServer();
        }
        try {
            waitFor(() -> pending.get() == 0);
        } finally {
            queue.removeRequestEventListener(counter);
        }
    }

    // ---- screens

    public static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** MainActivity started at that place, as StartActivity starts it. */
    public static MainActivity startMainAt(double lat, double lng) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("LocationEntity", location(lat, lng));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the next activity this one started, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + next);
        }
        T activity = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return activity;
    }

    /** Hands a finished activity's result back to the one that started it. */
    public static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The view of the activity's fragment of that class (a tab's page). */
    public static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        return fragment(activity, type).getView();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    public static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    public static void click(Fragment fragment, int id) {
        click(fragment.getView(), id);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A finger's tap on a row, as the RecyclerView receives it. */
    public static void tap(RecyclerView list, View row) {
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    // ---- texts

    public static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    /** Whether the activity shows a TextView with exactly this text. */
    public static boolean textShown(Activity activity, String text) {
        return findText(activity, text) != null;
    }

    /** The shown TextView whose text is exactly the given one, or null. */
    public static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    public static TextView findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a shown TextView's text contains the given part. */
    public static boolean containsText(View view, String part) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (containsText(((ViewGroup) view).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }
}
