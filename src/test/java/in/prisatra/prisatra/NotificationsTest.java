/*
 * Robolectric tests follow a device token and a push notification through the app. Registration
 * runs are started by MainActivity or by the instance-ID listener, then run by hand through
 * RegistrationIntentService. A local-broadcast counter shows when each run has finished, and a
 * shared-preferences flag records whether the token reached the server. push() feeds message data
 * to TwGcmListenerService, checks that it posted one notification and returns the intent that
 * notification opens. The tests launch that intent as NotificationScreen and check where it leads:
 * MyOrders on a given tab, or the screen's own list.
 */
package in.prisatra.prisatra;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.iid.InstanceID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import in.prisatra.prisatra.Activities.MyOrders;
import in.prisatra.prisatra.Activities.NotificationScreen;
import in.prisatra.prisatra.Fragments.HistoryOrdersFragment;
import in.prisatra.prisatra.Models.NotificationMetaModel;
import in.prisatra.prisatra.Models.NotificationModel;
import in.prisatra.prisatra.Services.GCMpreferences;
import in.prisatra.prisatra.Services.RegistrationIntentService;
import in.prisatra.prisatra.Services.TwGcmListenerService;
import in.prisatra.prisatra.Services.TwInstanceIDListenerService;

import static in.prisatra.prisatra.MyOrdersTest.*;
import static in.prisatra.prisatra.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notifications (issue 7, item 4): the device token sent to the server, a push turned into a
 * notification that opens NotificationScreen, and what that screen does with it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * The Robolectric application, used as the context for the services, the preferences and
     * LocalBroadcastManager in every helper.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void mainActivityAndTokenRefreshSendTheDeviceTokenToTheServer() throws Exception {
        signIn();
        // The receiver is in place before any registration runs, so each completion is counted;
        // here 1 marks the run MainActivity starts and 2 the run after the token refresh.
        AtomicInteger completed = listenForRegistration();
        startMainAt(12.973, 77.596);
        // Robolectric only records the start of a service, so the intent MainActivity started is
        // taken from that record and run here.
        register(startedRegistration());
        waitFor(() -> completed.get() == 1);
        assertTrue(sentTokenToServer());
        // The token InstanceID hands back must be the first device the order's push is addressed
        // to, which shows registration delivered it to the server.
        String token = InstanceID.getInstance(app).getToken("", "", null);
        // Moving the order returns the push the server built for it; its "to" array lists the
        // device tokens it is addressed to.
        JSONArray devices = move(place(DOSA, "Dosa Corner", "cash", "pickup", null), "accepted")
                .getJSONObject("push").getJSONArray("to");
        assertEquals(token, devices.getString(0));

        // Starting the listener service stands for a token refresh; it must start
        // RegistrationIntentService again, and that run gives the second completion.
        Robolectric.buildService(TwInstanceIDListenerService.class).create().startCommand(0, 1);
        register(startedRegistration());
        waitFor(() -> completed.get() == 2);
    }

    @Test
    public void withoutTheServerTheTokenIsNotMarkedSent() throws Exception {
        signIn();
        AtomicInteger completed = listenForRegistration();
        // The flag is set to true first, so the final assertion shows that the failed run cleared
        // it, not merely that it was never set.
        prefs().edit().putBoolean(GCMpreferences.SENT_TOKEN_TO_SERVER, true).commit();
        unreachableServer();
        // The finally block makes the server reachable again even when waitFor times out.
        try {
            register(new Intent(app, RegistrationIntentService.class));
            // The completion broadcast arrives even though sending failed; the count reaches 1
            // without a reachable server.
            waitFor(() -> completed.get() == 1);
        } finally {
            reachableServer();
        }
        assertFalse(sentTokenToServer());
    }

    @Test
    public void anOrderPushOpensNotificationScreenThenMyOrdersOnHistory() throws Exception {
        signIn();
        String ref = place(DOSA, "Dosa Corner", "cash", "pickup", null);
        JSONObject data = move(ref, "delivered").getJSONObject("push").getJSONObject("data");
        Intent opened = push(data);

        // setup() runs create, start and resume; for an order notification the screen starts
        // MyOrders and finishes itself during them.
        NotificationScreen screen = Robolectric.buildActivity(NotificationScreen.class, opened).setup().get();
        MyOrders orders = next(screen, MyOrders.class);
        assertEquals("orderDelivered", orders.getIntent().getStringExtra("notificationType"));
        assertEquals(ref, orders.getIntent().getStringExtra("userOrderRef"));
        assertTrue(screen.isFinishing());
        // A delivered order opens tab 1, where HistoryOrdersFragment's list is expected to show
        // it.
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.viewpager)).getCurrentItem());
        View history = page(orders, HistoryOrdersFragment.class);
        // The history list fills asynchronously, so the test waits for the row reading "ID: "
        // followed by the order's reference.
        waitFor(() -> findText(history, "ID: " + ref) != null);
    }

    @Test
    public void aMessageWithoutRedirectShowsInTheListAndNoneShowsTheEmptyText() throws Exception {
        JSONObject data = new JSONObject().put("type", "generic").put("message", "Free coffee with every dosa today");
        NotificationScreen screen = Robolectric.buildActivity(NotificationScreen.class, push(data)).setup().get();
        idle();
        // A generic message starts no other activity; the screen keeps it and lists it.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertEquals("Hello Foodie", textOf(screen, R.id.notification_text));
        ListView list = (ListView) screen.findViewById(R.id.notification_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(findText(list, "Free coffee with every dosa today") != null);

        // With no extras at all, the screen shows the empty text and sets no adapter on the list.
        NotificationScreen empty = Robolectric.buildActivity(NotificationScreen.class).setup().get();
        assertEquals("No notifications/offers to show now.", textOf(empty, R.id.notification_text));
        assertEquals(null, ((ListView) empty.findViewById(R.id.notification_list)).getAdapter());
    }

    @Test
    public void orderNotificationsOpenTheTabTheirOrderIsOn() throws Exception {
        signIn();
        // Each pair is a notification type and the tab it must open; for example, "orderDelivered"
        // goes to tab 1 and the other two types go to tab 0.
        String[][] cases = {{"orderAccepted", "0"}, {"orderComplete", "0"}, {"orderDelivered", "1"}};
        for (String[] c : cases) {
            // The model goes straight into the "notification" extra, skipping the listener
            // service, so only the tab choice is tested.
            NotificationModel model = new NotificationModel("Your order", c[0], true, new NotificationMetaModel("ORD1"));
            NotificationScreen screen = Robolectric.buildActivity(NotificationScreen.class,
                    new Intent(app, NotificationScreen.class).putExtra("notification", model)).setup().get();
            MyOrders orders = next(screen, MyOrders.class);
            // The type is the assertion message, so a failure names the case that went wrong.
            assertEquals(c[0], Integer.parseInt(c[1]), ((ViewPager) orders.findViewById(R.id.viewpager)).getCurrentItem());
        }
    }

    /**
     * Delivers the message data to the push listener as the GCM stand-in does (each value as text)
     * and returns the Intent of the one notification it posts.
     */
    private Intent push(JSONObject data) throws Exception {
        Intent message = new Intent(app, TwGcmListenerService.class).putExtra("from", "000000000000");
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            message.putExtra(key, data.get(key).toString());
        }
        Robolectric.buildService(TwGcmListenerService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow records the notifications posted in this test, so a count of exactly one ties
        // the result to this push.
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(data.getString("message"), posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent of the notification's PendingIntent is what a tap on the notification
        // would launch.
        Intent opened = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationScreen.class.getName(), opened.getComponent().getClassName());
        return opened;
    }

    private AtomicInteger listenForRegistration() {
        AtomicInteger completed = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.incrementAndGet();
            }
        }, new IntentFilter(GCMpreferences.REGISTRATION_COMPLETE));
        return completed;
    }

    /**
     * Started services are taken one at a time until the registration one appears; any others
     * before it are consumed and dropped.
     */
    private Intent startedRegistration() {
        Intent started;
        // Each call removes the intent it returns, so a later search finds only services started
        // after this one.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (RegistrationIntentService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError("RegistrationIntentService was not started");
    }

    private static void register(Intent intent) {
        // handleIntent runs the service's work on the test thread, so the work is done by the time
        // this returns.
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
    }

    private boolean sentTokenToServer() {
        // The flag reads false when it was never written.
        return prefs().getBoolean(GCMpreferences.SENT_TOKEN_TO_SERVER, false);
    }
}
