/*
 * Tests the Checkout activity that the Cart opens for a signed-in user. It covers the tabs chosen
 * by the outlet's serve policy, pickup and seat choices, event codes, credits, promo codes, and
 * cash orders placed through PlaceOrderActivity up to MyOrders. Every test builds its cart through
 * CheckoutFlow and reads results from the Checkout views, the dialogs, and the CheckoutDetails
 * handed to PlaceOrderActivity. Seat scans read a QR image whose path goes in the
 * "qrcodereaderview.frame" system property. Time-window tests move the JVM default time zone, so
 * tearDown and atLocalHour must restore that shared global state.
 */
package in.prisatra.prisatra;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Paint;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import in.prisatra.prisatra.Activities.Checkout;
import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Activities.MyOrders;
import in.prisatra.prisatra.Activities.PlaceOrderActivity;
import in.prisatra.prisatra.Entities.Order;
import in.prisatra.prisatra.Fragments.EventCheckout;
import in.prisatra.prisatra.Fragments.PickupCheckout;
import in.prisatra.prisatra.Fragments.ServeonseatCheckout;
import in.prisatra.prisatra.Models.CheckoutDetails;

import static in.prisatra.prisatra.CheckoutFlow.*;
import static in.prisatra.prisatra.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checkout from the Cart (issue 6, items 1-7): tabs, pickup, serve on seat, events, credits, promo
 * codes and cash orders, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Set afresh in setUp; some tests swap in a new MainActivity when they need a second, separate
     * cart.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Signing in before MainActivity starts makes the Cart's Checkout button open Checkout
        // directly instead of the login screen.
        TestSupport.backend();
        signIn("asha@example.com", "asha1234");
        main = main();
    }

    @After
    public void tearDown() {
        // Both calls undo process-wide state: an unreachable server or a leftover QR image path
        // would otherwise reach later tests.
        reachableServer();
        System.clearProperty("qrcodereaderview.frame");
    }

    private Checkout dosaCorner() throws Exception { // 220 + 6% + 5% + 10 packing = 254.20
        // The menu pairs add two Masala Dosa and one Plain Dosa; checkout() presses the cart's
        // button and returns the Checkout that was started.
        return checkout(main, cartWith(main, CUBBON, "Dosa Corner", "Masala Dosa", 2, "Plain Dosa", 1));
    }

    private Checkout snackBar() throws Exception { // 150 + 5% + 5%, 10% service charge, 15 seat delivery
        return checkout(main, cartWith(main, CINEMA, "Lakeside Snack Bar", "open", "Popcorn (2)", "Salted Popcorn", 1));
    }

    /**
     * Totals are shown with two decimals and a "/-" suffix, such as "254.20/-".
     */
    private static String total(Checkout checkout) {
        return textOf(checkout, R.id.grand_order_total);
    }

    /**
     * The tests treat this card's visibility as the sign that the choices made so far are complete
     * enough to pay.
     */
    private static int paymentCard(Checkout checkout) {
        return checkout.findViewById(R.id.mode_payment_view).getVisibility();
    }

    /** The Serve On Seat tab, the order to be served now and eaten there. */
    private static View seatNow(Checkout checkout) {
        ((TabLayout) checkout.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        // Lets the tab change settle before page() looks up the Serve On Seat fragment.
        settle();
        View seat = page(checkout, ServeonseatCheckout.class);
        click(seat, R.id.on_time_btn);
        click(seat, R.id.order_eatincourt);
        return seat;
    }

    /**
     * Collects the tab titles in order; the tests compare them through List.toString, as in
     * "[Serve On Seat]".
     */
    private static ArrayList<String> tabs(Checkout checkout) {
        TabLayout tabs = checkout.findViewById(R.id.sliding_tabs);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** Cash, Place Order, OK in the confirm dialog: the PlaceOrderActivity it opens. */
    private static PlaceOrderActivity payCash(Checkout checkout) {
        // The payment mode must be chosen before Place Order, and the confirm dialog must then be
        // answered.
        click(checkout, R.id.pay_by_cash_btn);
        click(checkout, R.id.place_order_btn);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_okay).performClick();
        // Settles after OK so that the started PlaceOrderActivity can be found by next().
        settle();
        return next(checkout, PlaceOrderActivity.class);
    }

    private static CheckoutDetails details(PlaceOrderActivity placing) {
        // The serve mode and the seat summary are read from this extra, not from the screen.
        return (CheckoutDetails) placing.getIntent().getSerializableExtra("checkoutDetails");
    }

    @Test
    public void checkoutShowsThePolicysTabsTheTotalAndThePaymentModesAndAPickupIsPlaced() throws Exception {
        Checkout checkout = snackBar();
        // The snack bar's policy allows pickup and serve on seat, in that tab order.
        assertEquals("[Pickup At The Counter, Serve On Seat]", tabs(checkout).toString());
        assertEquals("196.50/-", total(checkout));
        assertEquals("Accepted payment mode: Cash& Online", textOf(checkout, R.id.info_text));
        // Reuses DrawerTest's check that up navigation from this screen leads to MainActivity.
        DrawerTest.upGoesToMain(checkout.getIntent());

        View pickup = page(checkout, PickupCheckout.class);
        click(pickup, R.id.on_time_btn);
        click(pickup, R.id.order_takeaway);
        // Take-away here adds 5 to 196.50, while the dosa outlet adds 10, so the charge comes from
        // each outlet.
        assertEquals("201.50/-", total(checkout));
        PlaceOrderActivity placing = payCash(checkout);
        assertEquals("pickup", details(placing).getServeMode());
        // A server reference in the message shows the pickup order was placed.
        waitFor(() -> textOf(placing, R.id.server_message).contains("Reference: "));
    }

    @Test
    public void pickupOrderNowShowsTheMessageAndTakeAwayAddsItsChargeOnce() throws Exception {
        Checkout checkout = dosaCorner();
        View pickup = page(checkout, PickupCheckout.class);
        click(pickup, R.id.on_time_btn);
        // With "now", the time line reads "as soon as ready" and the info line shows the 15-minute
        // preparation time.
        assertEquals("As soon as it is ready", textOf(pickup, R.id.time_selected_when));
        assertEquals("Estimated order preparation time would be: 15mins", textOf(pickup, R.id.pickup_info_text));
        click(pickup, R.id.order_takeaway);
        // Take-away adds 10: 254.20 becomes 264.20.
        assertEquals("264.20/-", total(checkout));
        assertEquals(View.VISIBLE, paymentCard(checkout));
        click(pickup, R.id.on_time_btn);
        click(pickup, R.id.order_takeaway);
        // Choosing now and take-away a second time still gives 264.20, so the charge is added only
        // once.
        assertEquals("264.20/-", total(checkout));
        click(pickup, R.id.order_eatincourt);
        // Eating in takes the charge off again.
        assertEquals("254.20/-", total(checkout));
    }

    @Test
    public void serveOnSeatTakesTheSeatFromTheQrCodeOrTheSpinnersAndResets() throws Exception {
        Checkout checkout = snackBar();
        View seat = seatNow(checkout);
        // The scanner's frame property is pointed at a PNG of this QR text before the scan button
        // is pressed.
        System.setProperty("qrcodereaderview.frame", qrImage("S:3,T:F-12"));
        click(seat, R.id.scan_qr_btn);
        // The scanned text is shown as it stands, not split into screen, row and seat.
        assertEquals("S:3,T:F-12", textOf(seat, R.id.scan_details_text));
        assertEquals(View.VISIBLE, paymentCard(checkout));

        click(seat, R.id.reset_details_btn);
        // Reset clears the seat, so the payment card hides until a new seat is given.
        assertEquals(View.GONE, paymentCard(checkout));
        click(seat, R.id.enter_manually_btn);
        ((Spinner) seat.findViewById(R.id.screen_number)).setSelection(1);
        ((Spinner) seat.findViewById(R.id.row_number)).setSelection(2);
        ((Spinner) seat.findViewById(R.id.seat_number)).setSelection(6);
        click(seat, R.id.submit_manual_btn);
        // Spinner positions 1, 2 and 6 give screen 2, row C and seat 7, each being the option at
        // that index.
        assertEquals("Screen: 2, Seat: 7-C", textOf(seat, R.id.scan_details_text));
        assertEquals(View.VISIBLE, paymentCard(checkout));
        CheckoutDetails details = details(payCash(checkout));
        assertEquals("serveonseat", details.getServeMode());
        // The summary holds the screen, row and seat separately: 2, C and 7.
        assertEquals("2 C 7", details.getServeModeSummary().getScreen() + " " + details.getServeModeSummary().getRow()
                + " " + details.getServeModeSummary().getSeat());
    }

    @Test
    public void bookEventShowsItsDetailsAndTheRightCodeSetsTheEventPrice() throws Exception {
        Checkout checkout = checkout(main, cartWith(main, TOWN_HALL, "Music Night", "Music Night Pass", 2));
        // The event outlet's policy offers only the Book Event tab.
        assertEquals("[Book Event]", tabs(checkout).toString());
        // Before any code, the total is 2 × 499 = 998.00.
        assertEquals("998.00/-", total(checkout));
        View event = page(checkout, EventCheckout.class);
        click(event, R.id.event_details_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The event details dialog lists three rows.
        assertEquals(3, ((ListView) dialog.findViewById(R.id.event_details_list)).getAdapter().getCount());
        assertNotNull(findText(dialog.getWindow().getDecorView(), "Saturday, 7 PM to 10 PM"));
        dialog.findViewById(R.id.close_button).performClick();
        settle();

        ((EditText) event.findViewById(R.id.event_validation_code)).setText("WRONG1");
        click(event, R.id.apply_event_code);
        assertEquals("The Event code is not valid", textOf(event, R.id.event_validation_code_message));
        // After a wrong code the payment card stays hidden.
        assertEquals(View.GONE, paymentCard(checkout));
        ((EditText) event.findViewById(R.id.event_validation_code)).setText("TOWNHALL7");
        click(event, R.id.apply_event_code);
        // A valid code charges the single event price of 499.00 in place of 998.00.
        assertEquals("499.00/-", total(checkout));
        assertEquals(View.VISIBLE, paymentCard(checkout));
    }

    @Test
    public void creditsComeOffTheTotalAndUncheckingRestoresIt() throws Exception {
        Checkout checkout = dosaCorner();
        pickupNow(checkout);
        // Waits for the user's credit balance of 120 to load before the box is ticked.
        waitFor(() -> "120".equals(textOf(checkout, R.id.prisatra_credits)));
        click(checkout, R.id.credits_checkbox);
        // Credits come off the total: 254.20 − 120 = 134.20, and the promo code entry hides while
        // credits are in use.
        assertEquals("134.20/-", total(checkout));
        assertEquals(View.GONE, checkout.findViewById(R.id.promo_code_layout).getVisibility());
        click(checkout, R.id.credits_checkbox);
        // Unticking restores the total and brings the promo code entry back.
        assertEquals("254.20/-", total(checkout));
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.promo_code_layout).getVisibility());

        // A second MainActivity gives a separate cart with one Plain Dosa.
        MainActivity other = main();
        Checkout small = checkout(other, cartWith(other, CUBBON, "Dosa Corner", "Plain Dosa", 1)); // 60 + 11% + 10 = 76.60
        pickupNow(small);
        waitFor(() -> "120".equals(textOf(small, R.id.prisatra_credits)));
        click(small, R.id.credits_checkbox);
        // With 120 credits against 76.60, the shown total is 0.60, not a negative amount.
        assertEquals("0.60/-", total(small));
        click(small, R.id.credits_checkbox);
        assertEquals("76.60/-", total(small));
    }

    @Test
    public void promoCodeForTheOutletAppliesItsDiscountAndRemoveRestoresTheTotalWithTheTakeAwayCharge() throws Exception {
        Checkout checkout = dosaCorner();
        View pickup = page(checkout, PickupCheckout.class);
        click(pickup, R.id.on_time_btn);
        click(pickup, R.id.order_takeaway);
        click(checkout, R.id.promo_code_layout);
        TextView message = checkout.findViewById(R.id.server_message);
        type(checkout, R.id.offer_code, "NOPE1");
        click(checkout, R.id.offer_claim_btn);
        waitFor(() -> message.getText().length() > 0);
        // An invalid code leaves the take-away total at 264.20.
        assertEquals("The code NOPE1 is not valid", message.getText().toString());
        assertEquals("264.20/-", total(checkout));

        type(checkout, R.id.offer_code, "DOSA20"); // valid at Dosa Corner alone: the server reads the order's outlet
        click(checkout, R.id.offer_claim_btn);
        waitFor(() -> message.getText().toString().contains("applied"));
        // The 20% discount is taken on the total with the take-away charge: 264.20 × 0.8 = 211.36.
        assertEquals("211.36/-", total(checkout));
        TextView before = checkout.findViewById(R.id.order_total_before_coupon);
        assertEquals("\u20B9 264.2", before.getText().toString());
        // The pre-coupon amount is shown struck through.
        assertTrue((before.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        click(checkout, R.id.remove_coupon);
        // Removing the coupon restores 264.20, take-away charge included.
        assertEquals("264.20/-", total(checkout));
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.pre_coupon_view).getVisibility());
    }

    @Test
    public void cashOrderIsPlacedTheCartEmptiesAndMyOrdersOpens() throws Exception {
        Checkout checkout = dosaCorner();
        click(checkout, R.id.place_order_btn);
        // Place Order is refused with a toast until the serve choices are made.
        assertEquals("Please select complete checkout information", ShadowToast.getTextOfLatestToast());

        pickupNow(checkout);
        PlaceOrderActivity placing = payCash(checkout);
        TextView message = placing.findViewById(R.id.server_message);
        waitFor(() -> message.getText().toString().contains("Reference: "));
        // Keeps everything after "Reference: ", which is the reference the server returned.
        String ref = message.getText().toString().replaceAll(".*Reference: ", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // it closes itself after 300 ms
        assertTrue(placing.isFinishing());
        // Each finished activity's result is passed back up the chain: PlaceOrderActivity to
        // Checkout, then Checkout to MainActivity.
        returnResult(placing, checkout);
        assertTrue(checkout.isFinishing());
        returnResult(checkout, main);

        // Once the order is placed, MainActivity has emptied its cart, shown the placed message
        // and opened MyOrders on active orders.
        assertEquals(0, main.getCartSize());
        assertNotNull(findText(main, "Order is Placed"));
        MyOrders orders = next(main, MyOrders.class);
        assertEquals("?isActive=true", orders.getIntent().getStringExtra("params"));
        // Newest active order first, so index 0 must be the order just placed.
        JSONObject placed = call("GET", "/user/order?isActive=true&creation=desc", null, token())
                .getJSONArray("order").getJSONObject(0);
        assertEquals(ref, placed.getString("userOrderRef"));
        assertEquals("Dosa Corner", placed.getJSONObject("forOutlet").getString("name"));
        waitFor(() -> containsText(orders.getWindow().getDecorView(), "Dosa Corner"));
    }

    @Test
    public void placingWithNoServerShowsTheRetryPanelAndRetryPlacesTheOrder() throws Exception {
        Checkout checkout = dosaCorner();
        pickupNow(checkout);
        unreachableServer();
        PlaceOrderActivity placing = payCash(checkout);
        // With the server unreachable, placing the order shows the no-internet panel instead of
        // failing silently.
        waitFor(() -> placing.findViewById(R.id.no_internet_view).getVisibility() == View.VISIBLE);
        reachableServer();
        click(placing, R.id.internet_refresh);
        // Retry places the order once the server is back, and the panel hides.
        waitFor(() -> textOf(placing, R.id.server_message).contains("Reference: "));
        assertEquals(View.GONE, placing.findViewById(R.id.no_internet_view).getVisibility());
    }

    // ---- rules ----

    @Test
    public void tabsFollowTheServePolicyAndTheServeModeFollowsTheTabTitle() throws Exception {
        // The dosa outlet's policy allows pickup only.
        assertEquals("[Pickup At The Counter]", tabs(dosaCorner()).toString());

        // A fresh MainActivity gives a fresh cart for the snack bar order.
        main = main();
        Checkout cinema = snackBar();
        ArrayList<Order> orders = (ArrayList<Order>) cinema.getIntent().getSerializableExtra("order");
        orders.get(0).getForOutlet().getPolicy().servePolicy.pickup.isApplicable = false;
        // The policy is changed on the order list taken from Checkout's intent, and a new Checkout
        // is built from that intent, so its tabs follow the changed policy.
        Checkout seatOnly = Robolectric.buildActivity(Checkout.class, cinema.getIntent()).setup().get();
        settle();
        assertEquals("[Serve On Seat]", tabs(seatOnly).toString());
        View seat = page(seatOnly, ServeonseatCheckout.class);
        click(seat, R.id.on_time_btn);
        click(seat, R.id.order_eatincourt);
        click(seat, R.id.enter_manually_btn);
        // Submitting without touching the spinners still gives a seat, enough to place the order.
        click(seat, R.id.submit_manual_btn);
        assertEquals("serveonseat", details(payCash(seatOnly)).getServeMode());

        orders.get(0).getForOutlet().getPolicy().servePolicy.pickup.isApplicable = true;
        orders.get(0).getForOutlet().getPolicy().servePolicy.serveonseat.isApplicable = false;
        orders.get(0).getForOutlet().getPolicy().servePolicy.bookEvent.isApplicable = true;
        Checkout pickupAndEvent = Robolectric.buildActivity(Checkout.class, cinema.getIntent()).setup().get();
        settle();
        // With serve on seat off and event booking on, the tabs are pickup and Book Event.
        assertEquals("[Pickup At The Counter, Book Event]", tabs(pickupAndEvent).toString());
        pickupNow(pickupAndEvent);
        click(pickupAndEvent, R.id.pay_by_cash_btn);
        ((TabLayout) pickupAndEvent.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        settle();
        click(pickupAndEvent, R.id.place_order_btn);
        // The choices were made on the Pickup tab and the tab was then switched; the confirm
        // dialog's serve mode follows the tab title and must not fall back to serve on seat.
        assertNotEquals("serveonseat", textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.serve_mode_text)
                .replace("Serve Mode: ", ""));
    }

    /**
     * Checks the custom pickup time against the window at local noon.
     */
    @Test
    public void customPickupTimeMustLieBetweenNowAndThePreOrderWindow() throws Exception {
        // Near noon the window never crosses midnight, whatever the hour of the run.
        atLocalHour(12, this::pickupWindow);
    }

    @Test
    public void customPickupTimeAfterMidnightInsideTheWindowIsTomorrows() throws Exception {
        // At 23:00, adding 60 minutes passes midnight but stays inside the 2-hour window.
        atLocalHour(23, () -> {
            View pickup = page(dosaCorner(), PickupCheckout.class);
            Calendar tomorrow = pickTime(pickup, 60); // the window is 2 hours
            // The expected text formats the picked Calendar, whose date has already moved to the
            // next day.
            assertEquals("Your order will be ready at " + shown().format(tomorrow.getTime()) + ".",
                    textOf(pickup, R.id.time_selected_when));
            return null;
        });
    }

    /** Runs with the local clock set to that hour (the minutes as they are). */
    private static void atLocalHour(int hour, Callable<?> run) throws Exception {
        // The old zone is kept so that the finally block can restore the global default.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset makes the local hour the requested one: asking for 12 at 20:00 UTC gives −8,
        // formatted as "GMT-08:00"; asking for 23 at 0:00 UTC gives "GMT+23:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", hour - utcHour)));
        try {
            run.call();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The pickup time as the screen shows it, in the local time zone of the moment. */
    private static SimpleDateFormat shown() {
        // Built on each call so that it uses the default time zone in force at that moment.
        return new SimpleDateFormat("EEE, MMM d, hh:mm aaa");
    }

    /**
     * Returns Void so that it fits atLocalHour's Callable as a method reference.
     */
    private Void pickupWindow() throws Exception {
        Checkout checkout = dosaCorner();
        View pickup = page(checkout, PickupCheckout.class);

        Calendar inside = pickTime(pickup, 60);
        // One hour ahead is accepted, and the how-to-eat choice appears.
        assertEquals("Your order will be ready at " + shown().format(inside.getTime()) + ".", textOf(pickup, R.id.time_selected_when));
        assertEquals(View.VISIBLE, pickup.findViewById(R.id.order_how_view).getVisibility());

        pickTime(pickup, 3 * 60);
        // Three hours ahead is past the pre-order window and hides the how-to-eat choice.
        assertTrue(textOf(pickup, R.id.time_selected_when).startsWith("We take pickup orders only till "));
        assertEquals(View.GONE, pickup.findViewById(R.id.order_how_view).getVisibility());

        pickTime(pickup, -60);
        // A time in the past asks for a later time and keeps payment hidden.
        assertTrue(textOf(pickup, R.id.time_selected_when).startsWith("We need time to cook: please pick a time after "));
        assertEquals(View.GONE, paymentCard(checkout));

        // Five minutes ahead, rounded down to a 5-minute step, is sooner than the preparation
        // time.
        pickTime(pickup, 5); // sooner than its 15 minutes to prepare
        assertTrue(textOf(pickup, R.id.time_selected_when).startsWith("We need time to cook: please pick a time after "));
        assertEquals(View.GONE, pickup.findViewById(R.id.order_how_view).getVisibility());
        return null;
    }

    /** Picks now + minutes (on a 5-minute step) in the custom pickup time dialog. */
    private static Calendar pickTime(View pickup, int minutes) {
        // Opens the time picker and fills it from the system clock, which moves with the default
        // time zone.
        click(pickup, R.id.custom_pickup_time);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        // Rounds the minute down to a multiple of 5: 15:37 becomes 15:35.
        time.set(Calendar.MINUTE, time.get(Calendar.MINUTE) / 5 * 5);
        // The dialog takes only the hour and minute, while the returned Calendar keeps the date
        // the test expects.
        dialog.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
        return time;
    }

    @Test
    public void seatQrTextGivesScreenRowAndSeatAndOtherTextsGiveNoSeat() throws Exception {
        Checkout checkout = snackBar();
        View seat = seatNow(checkout);
        System.setProperty("qrcodereaderview.frame", qrImage("Seat 12"));
        click(seat, R.id.scan_qr_btn);
        // "Seat 12" does not give a screen, row and seat, so payment stays hidden.
        assertEquals(View.GONE, paymentCard(checkout));
        // Reset stays visible so that the user can scan again.
        assertEquals(View.VISIBLE, seat.findViewById(R.id.reset_details_btn).getVisibility()); // to scan again

        click(seat, R.id.reset_details_btn);
        assertEquals(View.VISIBLE, seat.findViewById(R.id.scan_qr_btn).getVisibility());
        System.setProperty("qrcodereaderview.frame", qrImage("S:3,T:F-12"));
        click(seat, R.id.scan_qr_btn);
        CheckoutDetails details = details(payCash(checkout));
        // The text "S:3,T:F-12" is read as screen 3, row F and seat 12.
        assertEquals("3 F 12", details.getServeModeSummary().getScreen() + " " + details.getServeModeSummary().getRow()
                + " " + details.getServeModeSummary().getSeat());
    }

    private static String qrImage(String text) throws Exception {
        // ZXing encodes the text as a 240 × 240 QR module matrix.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Set modules are painted black and the rest white.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("seat", ".png");
        // The temporary file is removed when the JVM exits.
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        // Returns the path that the tests place in the "qrcodereaderview.frame" property.
        return file.getPath();
    }

}
