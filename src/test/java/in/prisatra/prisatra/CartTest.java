/*
 * Drives the Cart fragment inside MainActivity through the shared CheckoutFlow helpers and asserts
 * its totals, empty state and payment values. It also checks where the Checkout button leads: a
 * minimum-order message, the login screen for a guest, or the Checkout activity. Each cart is
 * built the way a user builds it: the outlet is fetched from the server, its menu is opened, items
 * are added with their + buttons, and the menu footer opens the Cart. Login and Checkout are
 * started for a result, and the login result is handed back to MainActivity so that it goes on to
 * Checkout.
 */
package in.prisatra.prisatra;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import in.prisatra.prisatra.Activities.Checkout;
import in.prisatra.prisatra.Activities.LoginActivityNew;
import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Entities.Order;
import in.prisatra.prisatra.Fragments.Cart;

import static in.prisatra.prisatra.CheckoutFlow.*;
import static in.prisatra.prisatra.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Cart (issue 4, item 8): per-outlet totals, +, - and delete, the minimum order, and the way to
 * Checkout with and without a login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // without it the lists lay out none of the rows these tests look for
public class CartTest {

    @Before
    public void setUp() {
        // Runs before every test, so each cart and login below works against the backend that
        // TestSupport prepares.
        TestSupport.backend();
    }

    @Test
    public void cartTotalsFollowPlusMinusAndDelete() throws Exception {
        // Starts MainActivity at the coordinates the seed places are searched around.
        MainActivity main = main();
        // Two Masala Dosa at 80 each and one Plain Dosa at 60 make the 220 subtotal used in the
        // figures below.
        Cart cart = cartWith(main, CUBBON, "Dosa Corner", "Masala Dosa", 2, "Plain Dosa", 1);
        View v = cart.getView();
        // 220 + 6% service tax 13.2 + 5% VAT 11 + packing 10
        assertEquals("\u20b9 254.20", textOf(v, R.id.grand_total));
        click(row(findText(v, "Plain Dosa")), R.id.add_item);
        // One more Plain Dosa gives a subtotal of 280: 280 + 16.8 + 14 + 10 packing = 320.80, so
        // both taxes are taken on the subtotal and packing stays flat.
        assertEquals("\u20b9 320.80", textOf(v, R.id.grand_total));
        click(row(findText(v, "Masala Dosa")), R.id.remove_item);
        // One Masala Dosa and two Plain Dosa give 200: 200 + 12 + 10 + 10 = 232.00.
        assertEquals("\u20b9 232.00", textOf(v, R.id.grand_total));
        click(row(findText(v, "Masala Dosa")), R.id.delete_item);
        // With only two Plain Dosa left, 120 + 7.2 + 6 + 10 = 143.20.
        assertEquals("\u20b9 143.20", textOf(v, R.id.grand_total));
        click(row(findText(v, "Plain Dosa")), R.id.delete_item);
        // Once the last row is deleted, the empty message shows and the checkout footer hides.
        assertEquals(View.VISIBLE, v.findViewById(R.id.no_orders).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.checkout_footer).getVisibility());
    }

    @Test
    public void belowTheMinimumOrderASnackbarSaysSo() throws Exception {
        // Signs in first so that the Checkout button reaches the minimum-order rule instead of
        // opening the login screen; the ("open", "Beverages") pair taps that group before the chai
        // is added.
        signIn("asha@example.com", "asha1234");
        MainActivity main = main();
        // 25 + 6% + 5% + 10 packing = 37.75, below Dosa Corner's 50
        Cart cart = cartWith(main, CUBBON, "Dosa Corner", "open", "Beverages", "Masala Chai", 1);
        click(cart, R.id.checkout_details_btn);
        assertNotNull(findText(main, "The minimum order amount should be: \u20b9 50.0"));
        // No activity may start while the cart is under the minimum.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void checkoutWithoutLoginOpensTheLoginThenCheckout() throws Exception {
        MainActivity main = main();
        Cart cart = cartWith(main, CUBBON, "Dosa Corner", "Masala Dosa", 1);
        // No sign-in here, so the button starts the login for a result instead of Checkout.
        click(cart, R.id.checkout_details_btn);
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivityNew.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(2, login.requestCode);
        // The CHECKOUT extra tells the login screen that it was opened from the cart.
        assertTrue(login.intent.getBooleanExtra("CHECKOUT", false));

        // The login screen is built from the very intent MainActivity sent, so it sees the
        // CHECKOUT extra.
        LoginActivityNew loginScreen = Robolectric.buildActivity(LoginActivityNew.class, login.intent).setup().get();
        type(loginScreen, R.id.prisatra_login_email, "asha@example.com");
        type(loginScreen, R.id.prisatra_login_password, "asha1234");
        click(loginScreen, R.id.prisatra_login_button);
        // Waits for the login screen to finish itself after the server accepts the credentials.
        waitFor(loginScreen::isFinishing);
        // Hands the login result back to MainActivity, which answers by starting Checkout with
        // request code 3.
        returnResult(loginScreen, main);
        ShadowActivity.IntentForResult checkout = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Checkout.class.getName(), checkout.intent.getComponent().getClassName());
        assertEquals(3, checkout.requestCode);
        assertEquals(1, ((ArrayList<?>) checkout.intent.getSerializableExtra("order")).size());
        // One Masala Dosa: 80 + 4.8 + 4 + 10 packing = 98.8.
        assertEquals(98.8f, checkout.intent.getFloatExtra("grandOrderTotal", 0), 0.01f);
    }

    @Test
    public void checkoutWithALoginOpensCheckoutWithTheCartAndItsTotal() throws Exception {
        signIn("asha@example.com", "asha1234");
        MainActivity main = main();
        Cart cart = cartWith(main, CUBBON, "Dosa Corner", "Masala Dosa", 1);
        click(cart, R.id.checkout_details_btn);
        ShadowActivity.IntentForResult checkout = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Checkout.class.getName(), checkout.intent.getComponent().getClassName());
        assertEquals(3, checkout.requestCode);
        assertEquals(98.8f, checkout.intent.getFloatExtra("grandOrderTotal", 0), 0.001f);
    }

    // ---- rules ----

    @Test
    public void serviceChargeIsOnSubtotalPlusTaxesAndOnlyDirectExtrasCount() throws Exception {
        MainActivity main = main();
        // Taps the "Popcorn (2)" group first, because its items are only on the menu once that
        // group is open.
        Cart cart = cartWith(main, CINEMA, "Lakeside Snack Bar", "open", "Popcorn (2)", "Salted Popcorn", 1);
        // 150 + 7.5 + 7.5, then 10% of 165 = 16.5, then 15 seat delivery (the 2% "Card fee" is not direct)
        assertEquals("\u20b9 196.50", textOf(cart.getView(), R.id.grand_total));
        // The 10% is taken on 165, the subtotal with both taxes, not on the 150 subtotal.
        assertTrue(containsText(cart.getView(), "Service Charge ( 10.0% ) : \u20b9 16.5"));
        assertTrue(containsText(cart.getView(), "Seat delivery : \u20b9 15.0"));
        // The order total is the bare 150 subtotal, while the after-tax and paid amounts both
        // carry the service charge and seat delivery.
        assertEquals("150.0 196.5 196.5", payment(cart));
    }

    @Test
    public void eventCartShowsNoTotalAndChargesTheEventPrice() throws Exception {
        MainActivity main = main();
        Cart cart = cartWith(main, TOWN_HALL, "Music Night", "Music Night Pass", 2);
        // An event cart leaves the grand total blank, yet the footer stays visible so Checkout can
        // still be reached.
        assertEquals("", textOf(cart.getView(), R.id.grand_total));
        assertEquals(View.VISIBLE, cart.getView().findViewById(R.id.checkout_footer).getVisibility());
        // Two passes are in the cart, yet all three amounts are the single event price of 499.
        assertEquals("499 499 499", payment(cart));
    }

    private static String payment(Cart cart) {
        // Reads the first order from the Cart's "orders" argument; the cart here holds one outlet,
        // so index 0 is that outlet's order.
        Order.OutletPayment p = ((ArrayList<Order>) cart.getArguments().getSerializable("orders")).get(0).getOutletPayment();
        return p.getOrderTotalAmount() + " " + p.getAfterTaxAmount() + " " + p.getPaidAmount();
    }
}
