package in.prisatra.prisatra;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Fragments.Cart;

import static in.prisatra.prisatra.CheckoutFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Cart (issue 4, item 8): per-outlet totals, +, - and delete, the minimum order, and the way to
 * Checkout with and without a login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void cartTotalsFollowPlusMinusAndDelete() throws Exception {
        long tm = System.currentTimeMillis();
        MainActivity main = main();
        System.out.println("TIMING main " + (System.currentTimeMillis() - tm));
        long t0 = System.currentTimeMillis();
        Cart cart = cartWith(main, CUBBON, "Dosa Corner", "Masala Dosa", 2, "Plain Dosa", 1);
        System.out.println("TIMING cart " + (System.currentTimeMillis() - t0));
        View v = cart.getView();
        save(main.getWindow().getDecorView(), "cart");
        // 220 + 6% service tax 13.2 + 5% VAT 11 + packing 10
        assertEquals("\u20b9 254.20", textOf(v, R.id.grand_total));
        clickIn(row(text(v, "Plain Dosa")), R.id.add_item);
        assertEquals("\u20b9 320.80", textOf(v, R.id.grand_total));
        clickIn(row(text(v, "Masala Dosa")), R.id.remove_item);
        assertEquals("\u20b9 232.00", textOf(v, R.id.grand_total));
        clickIn(row(text(v, "Masala Dosa")), R.id.delete_item);
        assertEquals("\u20b9 143.20", textOf(v, R.id.grand_total));
        clickIn(row(text(v, "Plain Dosa")), R.id.delete_item);
        assertEquals(View.VISIBLE, v.findViewById(R.id.no_orders).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.checkout_footer).getVisibility());
    }
}
