package in.prisatra.prisatra;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;

import in.prisatra.prisatra.Activities.Checkout;
import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Entities.Outlet;
import in.prisatra.prisatra.Fragments.Cart;
import in.prisatra.prisatra.Fragments.PickupCheckout;

import static in.prisatra.prisatra.TestSupport.*;

/**
 * The way to the Cart that the checkout tests share: MainActivity at a place, an outlet's menu opened
 * as the outlets list opens it, items added with the menu's + buttons, the menu's checkout footer.
 */
final class CheckoutFlow {

    static final String CUBBON = "6a1f00000000000000000001", CINEMA = "6a1f00000000000000000002",
            TOWN_HALL = "6a1f00000000000000000003";

    private CheckoutFlow() {
    }

    /** MainActivity at the seed places (Cubbon Food Court, Lakeside Cinemas, ...). */
    static MainActivity main() {
        return startMainAt(12.973, 77.596);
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
        waitFor(() -> outlet.getmPolicy() != null && main.findViewById(R.id.add_item) != null);
        settle();
        for (int i = 0; i < itemsAndCounts.length; i += 2) {
            if (itemsAndCounts[i + 1] instanceof String) { // a tab or group to open: ("open", "Beverages")
                tap(findText(main, (String) itemsAndCounts[i + 1]));
                continue;
            }
            for (int n = 0; n < (Integer) itemsAndCounts[i + 1]; n++) {
                TextView item = findText(main, (String) itemsAndCounts[i]);
                if (item == null) {
                    throw new AssertionError("no item " + itemsAndCounts[i] + " on the menu");
                }
                click(row(item), R.id.add_item);
            }
        }
    }

    /** The cart as the menu's checkout footer opens it. */
    static Cart cart(MainActivity main) {
        main.findViewById(R.id.footer_checkout).performClick();
        idle();
        return (Cart) main.getSupportFragmentManager().findFragmentByTag("Cart");
    }

    static Cart cartWith(MainActivity main, String placeId, String outlet, Object... itemsAndCounts) throws Exception {
        menu(main, outlet(placeId, outlet), itemsAndCounts);
        return cart(main);
    }

    /** Checkout as the cart's Checkout button opens it for a signed-in user. */
    static Checkout checkout(MainActivity main, Cart cart) {
        click(cart, R.id.checkout_details_btn);
        return next(main, Checkout.class);
    }

    /** On the Pickup tab: as soon as it is ready, eaten at the court. */
    static void pickupNow(Checkout checkout) {
        View pickup = page(checkout, PickupCheckout.class);
        click(pickup, R.id.on_time_btn);
        click(pickup, R.id.order_eatincourt);
    }

    /** Taps a text as a finger would: the list row or the clickable view that holds it. */
    private static void tap(View view) {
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

    /** The smallest ancestor that holds an add button: the list row of that text. */
    static View row(View view) {
        View row = view;
        while (row.findViewById(R.id.add_item) == null) {
            row = (View) row.getParent();
        }
        return row;
    }
}
