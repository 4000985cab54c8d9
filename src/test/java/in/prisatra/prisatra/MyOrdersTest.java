/*
 * Robolectric tests of the My Orders tabs and the order status screen, run against the stub
 * backend. Orders are created by posting the same JSON body the order placement screen sends to
 * /user/order, moved through states on the outlet-side route, and read back on the server through
 * /order/feedback. The screens are then started and polled with waitFor until the order cards or
 * messages appear. A card is found by its "ID: " text and the walk up to its clickable ancestor,
 * and a tap on it expands or collapses it. Each test registers a user first, because place and
 * order send the stored token.
 */
package in.prisatra.prisatra;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;

import in.prisatra.prisatra.Activities.MyOrders;
import in.prisatra.prisatra.Activities.OrderStatusActivity;
import in.prisatra.prisatra.Entities.Order;
import in.prisatra.prisatra.Entities.OrderItem;
import in.prisatra.prisatra.Entities.OrderOutlet;
import in.prisatra.prisatra.Fragments.CurrentOrdersFragment;
import in.prisatra.prisatra.Fragments.HistoryOrdersFragment;
import in.prisatra.prisatra.Models.Coupon;
import in.prisatra.prisatra.Models.Payment;
import in.prisatra.prisatra.Models.PaymentSummary;
import in.prisatra.prisatra.Models.ServeModeSummary;
import in.prisatra.prisatra.Utils.C;

import static in.prisatra.prisatra.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My Orders (issue 7, items 1-2): the Current and History tabs over the stub backend's orders,
 * placed as PlaceOrderActivity does and moved by the outlet-side route.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    /**
     * Outlet ids passed to place together with the display names "Dosa Corner", "Lakeside Snack
     * Bar" and "Tech Park Cafe".
     */
    static final String DOSA = "6a2f00000000000000000001", SNACKS = "6a2f00000000000000000004",
            CAFE = "6a2f00000000000000000006";

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void currentOrdersShowOneCardPerActiveOrderAndExpand() throws Exception {
        signIn();
        String first = place(DOSA, "Dosa Corner", "cash", "pickup", null);
        String second = place(DOSA, "Dosa Corner", "cash", "pickup", null);
        MyOrders orders = Robolectric.buildActivity(MyOrders.class).setup().get();
        View current = page(orders, CurrentOrdersFragment.class);
        // Cards load asynchronously; the wait ends only when both new orders show their ID lines.
        waitFor(() -> findText(current, "ID: " + first) != null && findText(current, "ID: " + second) != null);
        View card = card(findText(current, "ID: " + first));
        assertTrue(textOf(card, R.id.order_status).equals("Awaiting Confirmation"));
        assertEquals("Dosa Corner", textOf(card, R.id.outlet_name));
        // The time must read hours:minutes, a space and a hyphen, then day/month/four-digit year.
        assertTrue(textOf(card, R.id.order_time).matches("Order time: \\d\\d:\\d\\d -\\d\\d/\\d\\d/\\d{4}"));
        // A collapsed card hides its items; the first expand shows them and the second hides them
        // again.
        assertEquals(null, findText(card, "Masala Dosa"));

        expand(card);
        assertTrue(findText(card, "Masala Dosa") != null && findText(card, "Plain Dosa") != null);
        assertEquals("Cash at counter", textOf(card, R.id.payment_mode_details));
        assertEquals("Pickup @Counter", textOf(card, R.id.serve_mode_details));
        // 220.0 is 2 × 80 + 60 from the fixed items in place; 254.2 is the after-tax total that
        // place sends as the outlet payment.
        assertEquals("\u20B9 220.0/-", textOf(card, R.id.order_amount));
        assertEquals("You paid: \u20B9 254.2/-", textOf(card, R.id.after_tax_amount));
        // Dosa Corner's two taxes, one per line, with no trailing newline because there is no
        // discount line.
        assertEquals("Service Tax ( 6% )\nVAT ( 5% )", textOf(card, R.id.taxes_applied));
        expand(card);
        assertEquals(null, findText(card, "Masala Dosa"));
    }

    @Test
    public void pullToRefreshOpensAFreshMyOrders() throws Exception {
        signIn();
        MyOrders orders = Robolectric.buildActivity(MyOrders.class).setup().get();
        View current = page(orders, CurrentOrdersFragment.class);
        waitFor(() -> findText(current, "You have no Active Orders, start ordering!") != null);
        // Placed after the first load, so the open screen cannot show it until it reloads.
        String ref = place(DOSA, "Dosa Corner", "cash", "pickup", null);
        // Calls onRefresh as a pull gesture would; the fragment reloads by starting a new
        // MyOrders.
        fragment(orders, CurrentOrdersFragment.class).onRefresh();
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(MyOrders.class.getName(), next.getComponent().getClassName());
        // One simulated second is run so the old screen's finish can take place before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(orders.isFinishing());
        // The fresh screen is built from the intent that was started, and it must list the order
        // placed meanwhile.
        MyOrders fresh = Robolectric.buildActivity(MyOrders.class, next).setup().get();
        View reloaded = page(fresh, CurrentOrdersFragment.class);
        waitFor(() -> findText(reloaded, "ID: " + ref) != null);
    }

    @Test
    public void noOrdersShowTheirMessagesOnBothTabs() throws Exception {
        signIn();
        MyOrders orders = Robolectric.buildActivity(MyOrders.class).setup().get();
        View current = page(orders, CurrentOrdersFragment.class), history = page(orders, HistoryOrdersFragment.class);
        waitFor(() -> findText(current, "You have no Active Orders, start ordering!") != null);
        // The retry button stays gone for an empty list; it appears only for errors, as the
        // seat-field test shows.
        assertEquals(View.GONE, current.findViewById(R.id.error_refresh).getVisibility());
        ((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> findText(history, "You have no past Orders, Start ordering!") != null);
        assertEquals(View.GONE, history.findViewById(R.id.error_refresh).getVisibility());
    }

    @Test
    public void withoutTheServerTheNoInternetPanelRetries() throws Exception {
        signIn();
        String ref = place(DOSA, "Dosa Corner", "cash", "pickup", null);
        // The order exists on the server before it is made unreachable, so a later successful load
        // must show it.
        unreachableServer();
        MyOrders orders;
        try {
            orders = Robolectric.buildActivity(MyOrders.class).setup().get();
            View panel = page(orders, CurrentOrdersFragment.class).findViewById(R.id.no_internet_view);
            waitFor(() -> panel.getVisibility() == View.VISIBLE);
        } finally {
            // Restores the server even if the wait failed, so the retry below and later tests
            // reach it.
            reachableServer();
        }
        View current = page(orders, CurrentOrdersFragment.class);
        current.findViewById(R.id.internet_refresh).performClick();
        // The progress view shows at once on retry, before the reload completes.
        assertEquals(View.VISIBLE, current.findViewById(R.id.progress_view).getVisibility());
        waitFor(() -> findText(current, "ID: " + ref) != null);
        assertEquals(View.GONE, current.findViewById(R.id.no_internet_view).getVisibility());
    }

    @Test
    @Config(qualifiers = "h1400dp") // room for the three cards, one of them expanded
    public void historyRatesADeliveredOrderAndTellsCancelledAndRatedOnes() throws Exception {
        signIn();
        String rated = place(DOSA, "Dosa Corner", "cash", "pickup", null);
        String cancelled = place(DOSA, "Dosa Corner", "cash", "pickup", null);
        String delivered = place(DOSA, "Dosa Corner", "cash", "pickup", null);
        // The rated order is delivered first and then given a rating of 3 directly on the server.
        move(rated, "delivered");
        assertTrue(call("POST", "/order/feedback", "{\"userOrderRef\":\"" + rated + "\",\"feedback\":3}", token())
                .getBoolean("status"));
        move(cancelled, "cancelled");
        move(delivered, "delivered");
        MyOrders orders = Robolectric.buildActivity(MyOrders.class).setup().get();
        ((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(1);
        View history = page(orders, HistoryOrdersFragment.class);
        waitFor(() -> findText(history, "ID: " + rated) != null && findText(history, "ID: " + cancelled) != null
                && findText(history, "ID: " + delivered) != null);

        // Each card is collapsed again after its checks, so three cards with one expanded fit the
        // 1400dp screen.
        View cancelledCard = expand(card(findText(history, "ID: " + cancelled)));
        assertEquals("Cancelled", textOf(cancelledCard, R.id.order_status));
        // A cancelled order gets the outlet-cancelled message and no rating bar.
        assertEquals("This order was cancelled by the Outlet.", textOf(cancelledCard, R.id.rating_text));
        assertEquals(View.GONE, cancelledCard.findViewById(R.id.rating_bar).getVisibility());
        expand(cancelledCard);
        View ratedCard = expand(card(findText(history, "ID: " + rated)));
        // An order already rated on the server shows no rating bar.
        assertEquals(View.GONE, ratedCard.findViewById(R.id.rating_bar).getVisibility());
        expand(ratedCard);

        View card = expand(card(findText(history, "ID: " + delivered)));
        assertEquals("Delivered", textOf(card, R.id.order_status));
        RatingBar bar = (RatingBar) card.findViewById(R.id.rating_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The NetworkDispatcher threads are counted before rating, so an unchanged count
        // afterwards shows that no new request queue was started.
        long networkThreads = networkThreads();
        // Setting the rating is enough to submit it; the bar hides once the success text shows.
        bar.setRating(4f);
        waitFor(() -> "Feedback Submitted successsfully".equals(textOf(card, R.id.rating_text)));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(networkThreads, networkThreads()); // sent through the app's queue, no new one
        // The server's own copy confirms that the rating arrived as 4.0 and was marked as
        // submitted.
        JSONObject extra = order(delivered).getJSONObject("extra");
        assertTrue(extra.getBoolean("feedbackSubmitted"));
        assertEquals(4.0, extra.getDouble("feedback"), 0.0);
    }

    @Test
    public void orderStatusLoadsThatOrderAndStoresItsRating() throws Exception {
        signIn();
        String delivered = place(DOSA, "Dosa Corner", "cash", "pickup", null);
        String waiting = place(DOSA, "Dosa Corner", "cash", "pickup", null);
        move(delivered, "delivered");

        // The status screen for an order not yet delivered keeps its feedback view gone once
        // loading ends.
        OrderStatusActivity pending = status(waiting);
        waitFor(() -> pending.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals(View.GONE, pending.findViewById(R.id.feedback_view).getVisibility());

        OrderStatusActivity screen = status(delivered);
        waitFor(() -> screen.findViewById(R.id.feedback_view).getVisibility() == View.VISIBLE);
        assertEquals("Your order has been delivered, Please leave a Feedback for us to learn more from you and serve better.",
                textOf(screen, R.id.server_message));
        ((RatingBar) screen.findViewById(R.id.rating_bar)).setRating(5f);
        // The feedback view hides at once on submit, before the server confirms; the poll below
        // waits for the stored rating.
        screen.findViewById(R.id.rating_submit_btn).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.feedback_view).getVisibility());
        waitFor(() -> order(delivered).optJSONObject("extra").optBoolean("feedbackSubmitted"));
        assertEquals(5.0, order(delivered).getJSONObject("extra").getDouble("feedback"), 0.0);
        // Rating one order leaves the other order's feedbackSubmitted false.
        assertTrue(!order(waiting).getJSONObject("extra").getBoolean("feedbackSubmitted"));
    }

    @Test
    @Config(qualifiers = "h2000dp") // a screen tall enough to show all seven cards at once
    public void activeOrdersAreCurrentClosedOnesPastAndStatusFollowsFlagsAndStates() throws Exception {
        signIn();
        // Seven orders; the two "placed" ones are never moved, so they stay at the first state.
        String placed = place(DOSA, "Dosa Corner", "cash", "pickup", null);
        String accepted = place(DOSA, "Dosa Corner", "cash", "pickup", null);
        String ready = place(DOSA, "Dosa Corner", "cash", "pickup", null);
        String delivered = place(DOSA, "Dosa Corner", "cash", "pickup", null);
        String placed3 = place(CAFE, "Tech Park Cafe", "cash", "pickup", null);
        String accepted3 = place(CAFE, "Tech Park Cafe", "cash", "pickup", null);
        String ready3 = place(CAFE, "Tech Park Cafe", "cash", "pickup", null);
        move(accepted, "accepted");
        move(ready, "complete");
        move(delivered, "delivered");
        move(accepted3, "accepted");
        move(ready3, "complete");
        MyOrders orders = Robolectric.buildActivity(MyOrders.class).setup().get();
        View current = page(orders, CurrentOrdersFragment.class), history = page(orders, HistoryOrdersFragment.class);
        waitFor(() -> findText(current, "ID: " + placed) != null && findText(current, "ID: " + ready3) != null);
        // four order states (Dosa Corner) and three (Tech Park Cafe, no separate Ready step)
        assertCard(current, placed, "Awaiting Confirmation", R.mipmap.order_status_placed);
        assertCard(current, accepted, "Confirmed", R.mipmap.order_status_confirmed);
        assertCard(current, ready, "Ready", R.mipmap.order_status_ready);
        assertCard(current, placed3, "Awaiting Confirmation", R.mipmap.order_status_placed_3);
        assertCard(current, accepted3, "Confirmed", R.mipmap.order_status_confirmed_3);
        // At the Tech Park Cafe, "complete" still shows Confirmed with the three-step image, not
        // Ready.
        assertCard(current, ready3, "Confirmed", R.mipmap.order_status_confirmed_3);
        // A delivered order leaves Current and shows only in History, while active ones stay out
        // of History.
        assertEquals(null, findText(current, "ID: " + delivered));
        ((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> findText(history, "ID: " + delivered) != null);
        assertEquals(null, findText(history, "ID: " + placed));
        assertEquals(null, findText(history, "ID: " + ready));
    }

    @Test
    @Config(qualifiers = "h1400dp") // room for the three cards, one of them expanded
    public void expandedCardNamesSeatAndPaymentAndAddsTheCouponLine() throws Exception {
        signIn();
        // A card payment served on seat; place fills in screen 3, row F and seat 12, hence
        // "Screen: 3 Seat: F12".
        String direct = place(SNACKS, "Lakeside Snack Bar", "card", "serveonseat",
                new Coupon(true, new Coupon.CouponOffer("o1", "FLAT50", new Coupon.Discount("INR", "direct", 50))));
        String percent = place(SNACKS, "Lakeside Snack Bar", "cash", "serveonseat",
                new Coupon(true, new Coupon.CouponOffer("o2", "TEN", new Coupon.Discount("INR", "percent", 10))));
        String plain = place(DOSA, "Dosa Corner", "card", "pickup", null);
        MyOrders orders = Robolectric.buildActivity(MyOrders.class).setup().get();
        View current = page(orders, CurrentOrdersFragment.class);
        waitFor(() -> findText(current, "ID: " + direct) != null && findText(current, "ID: " + percent) != null
                && findText(current, "ID: " + plain) != null);
        // Each snack bar tax line ends in a newline because a discount line follows.
        String taxes = "Service Tax ( 5% )\nVAT ( 5% )\nService Charge ( 10% )\n";
        View card = expand(card(findText(current, "ID: " + direct)));
        assertEquals("Card Payment", textOf(card, R.id.payment_mode_details));
        assertEquals("Screen: 3 Seat: F12", textOf(card, R.id.serve_mode_details));
        // A direct coupon adds "Discount: ₹ 50/- " with a trailing space; a percent coupon of 10
        // gives "Discount: 10%".
        assertEquals(taxes + "Discount: \u20B9 50/- ", textOf(card, R.id.taxes_applied));
        expand(card);
        card = expand(card(findText(current, "ID: " + percent)));
        assertEquals("Cash on Seat", textOf(card, R.id.payment_mode_details));
        assertEquals(taxes + "Discount: 10%", textOf(card, R.id.taxes_applied));
        expand(card);
        card = expand(card(findText(current, "ID: " + plain)));
        // Without a coupon, Dosa Corner's taxes carry no discount line and no trailing newline.
        assertEquals("Service Tax ( 6% )\nVAT ( 5% )", textOf(card, R.id.taxes_applied));
    }

    @Test
    public void anOrderWithoutItsSeatFieldsShowsTheErrorOnBothTabs() throws Exception {
        signIn();
        ServeModeSummary noSeat = new ServeModeSummary("pickup", "ontime", null, null, null); // not sent
        place(DOSA, "Dosa Corner", "cash", "pickup", noSeat, null);
        // A second order with the same summary is delivered, so each tab receives one order
        // without its seat fields.
        move(place(DOSA, "Dosa Corner", "cash", "pickup", noSeat, null), "delivered");
        MyOrders orders = Robolectric.buildActivity(MyOrders.class).setup().get();
        View current = page(orders, CurrentOrdersFragment.class), history = page(orders, HistoryOrdersFragment.class);
        waitFor(() -> current.findViewById(R.id.error_view).getVisibility() == View.VISIBLE
                && history.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        // Both tabs show the message "No value for screen" for the missing field instead of
        // listing cards.
        assertEquals("No value for screen", textOf(current, R.id.error_message));
        assertEquals("No value for screen", textOf(history, R.id.error_message));
        // The error state shows the retry button, unlike the empty-list state.
        assertEquals(View.VISIBLE, history.findViewById(R.id.error_refresh).getVisibility());
    }

    private static void assertCard(View list, String ref, String status, int image) {
        View card = card(findText(list, "ID: " + ref));
        // The order ref is the failure message, so a failing card can be identified among several.
        assertEquals(ref, status, textOf(card, R.id.order_status));
        ImageView bar = (ImageView) card.findViewById(R.id.order_status_bar);
        // With no drawable, 0 is compared with the expected resource id, so that case fails too;
        // otherwise the shadow gives the id the image was made from.
        assertEquals(ref, image, bar.getDrawable() == null ? 0 : shadowOf(bar.getDrawable()).getCreatedFromResId());
    }

    /** Volley's network threads running now (each new queue starts four). */
    private static long networkThreads() {
        // Counts every live dispatcher thread, including those of queues made by earlier tests, so
        // only a before-and-after difference is meaningful.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    // ---- helpers shared with NotificationsTest ----

    /** An anonymous user registered with the backend, its token stored as the app stores it. */
    static String signIn() throws Exception {
        // Registers a fresh user with a fixed body; the answer carries the token and the stored
        // username.
        JSONObject answer = call("POST", "/user/register",
                "{\"username\":\"twNone\",\"password\":\"twNone\",\"mobile\":\"0\",\"extra\":{}}", null);
        String token = answer.getString("token");
        // Stored under the keys the app reads; commit writes synchronously, so the values are
        // there before any activity starts.
        prefs().edit()
                .putString(C.AUTH_TOKEN, token).putBoolean(C.API_REGISTERED, true)
                .putString(C.USERNAME, answer.getJSONObject("user").getString("username")).commit();
        return token;
    }

    /** Places one order (2 Masala Dosa at 80, 1 Plain Dosa at 60) as PlaceOrderActivity sends it. */
    static String place(String outletId, String outletName, String paymentMode, String serveMode, Coupon coupon)
            throws Exception {
        // Serve-on-seat orders get screen "3", row "F" and seat "12"; any other mode gets "none"
        // in all three.
        return place(outletId, outletName, paymentMode, serveMode, "serveonseat".equals(serveMode)
                ? new ServeModeSummary(serveMode, "ontime", "3", "F", "12")
                : new ServeModeSummary(serveMode, "ontime", "none", "none", "none"), coupon);
    }

    static String place(String outletId, String outletName, String paymentMode, String serveMode,
                        ServeModeSummary serveSummary, Coupon coupon) throws Exception {
        // Quantity 2 at 80 gives 160 and quantity 1 at 60 gives 60, so the items total 220.0, the
        // first outlet payment value.
        ArrayList<OrderItem> items = new ArrayList<>();
        items.add(new OrderItem("m101", "Masala Dosa", 2.0, 80.0, 160.0, 40.0));
        items.add(new OrderItem("m102", "Plain Dosa", 1.0, 60.0, 60.0, 40.0));
        items.get(0).setType("Veg");
        items.get(1).setType("Veg");
        Order order = new Order(new OrderOutlet(outletName, outletId, "food", null), items);
        order.setOutletPayment(new Order.OutletPayment("220.0", "254.2", "254.2"));
        PaymentSummary paymentSummary = new PaymentSummary(paymentMode);
        // The payment is marked as successful, with the same after-tax total of 254.2.
        paymentSummary.setPayment(new Payment(paymentMode, "INV1", "0", "success", "254.2", "254.2"));
        paymentSummary.setCoupon(coupon);
        Gson gson = new Gson();
        // The body is built by concatenation, so paymentMode and serveMode go in raw and must not
        // contain quotes; the order is sent as a one-element array.
        String body = "{\"order\":" + gson.toJson(Arrays.asList(order)) + ",\"paymentMode\":\"" + paymentMode
                + "\",\"serveMode\":\"" + serveMode + "\",\"paymentSummary\":" + gson.toJson(paymentSummary)
                + ",\"serveSummary\":" + gson.toJson(serveSummary) + "}";
        JSONObject answer = call("POST", "/user/order", body, token());
        // On failure, the server's whole answer becomes the assertion message.
        assertTrue(answer.toString(), answer.getBoolean("status"));
        // The returned ref is what the cards show after "ID: ".
        return answer.getString("userOrderRef");
    }

    /** The outlet's side moves an order: accepted, complete, delivered or cancelled. */
    static JSONObject move(String ref, String state) throws Exception {
        // The outlet route is called with no token; the ref and state are concatenated into the
        // JSON body.
        return call("POST", "/outlet/order/state", "{\"userOrderRef\":\"" + ref + "\",\"state\":\"" + state + "\"}", null);
    }

    static OrderStatusActivity status(String ref) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderStatusActivity.class);
        intent.putExtra("userOrderRef", ref);
        // setup creates, starts and resumes the screen, which then loads this order by its ref.
        return Robolectric.buildActivity(OrderStatusActivity.class, intent).setup().get();
    }

    /** The order as the server keeps it now (the status route of OrderStatusActivity). */
    static JSONObject order(String ref) {
        try {
            // Without a feedback field, the call only returns the order array; the first element
            // is this order.
            return call("POST", "/order/feedback", "{\"userOrderRef\":\"" + ref + "\"}", token()).getJSONArray("order")
                    .getJSONObject(0);
        } catch (Exception e) {
            // Checked exceptions become AssertionError so the method can be used inside waitFor
            // lambdas.
            throw new AssertionError(e);
        }
    }

    /** The card (the clickable row) that holds this view. */
    static View card(View inside) {
        View v = inside;
        // Climbs parents until one has a click listener; with no such ancestor, the walk ends in
        // an exception.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the card, which expands or collapses it. */
    static View expand(View card) {
        card.performClick();
        // Idling lets the expand or collapse layout run before the caller reads the card.
        idle();
        return card;
    }
}
