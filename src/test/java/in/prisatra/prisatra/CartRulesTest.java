/*
 * Checks MainActivity's cart through onChangeInMenu, the same call the menu's +/- buttons make,
 * after bumping the item's selected amount the way the menu does, and reads back cart lines,
 * per-outlet orders and totals. Outlets and items are built from JSON with Gson so tests can set
 * ids, cuisines and tax policies directly. The filter test hands a row list to
 * OutletsRecyclerViewAdapter and inspects that same list after each filter call.
 */
package in.prisatra.prisatra;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Adapters.OutletsRecyclerViewAdapter;
import in.prisatra.prisatra.Entities.MenuItem;
import in.prisatra.prisatra.Entities.Offer;
import in.prisatra.prisatra.Entities.Outlet;
import in.prisatra.prisatra.Entities.OutletPlusOffers;
import in.prisatra.prisatra.Entities.Policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rules the menu's +/- and the cart rest on: MainActivity's cart lines and its grand total,
 * and the outlets' name/cuisine filter.
 */
@RunWith(RobolectricTestRunner.class)
public class CartRulesTest {
    private static final Gson GSON = new Gson();
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.backend();
        // Every test gets a fresh MainActivity at the location PlacesTest treats as near, so its
        // cart starts empty.
        activity = TestSupport.startMainAt(PlacesTest.NEAR_LAT, PlacesTest.NEAR_LNG);
    }

    @Test
    public void addOrderItemKeepsOneOrderPerOutletAndOneLinePerItem() {
        Outlet a = outlet("a", "Dosa Corner", "South Indian", null), b = outlet("b", "Wok Express", "Chinese", null);
        MenuItem dosa = item("m1", 80), vada = item("m2", 40), noodles = item("m3", 120);
        add(dosa, a);
        add(dosa, a);
        add(vada, a);
        add(noodles, b);
        assertEquals(3, activity.getCartSize()); // lines, not units
        assertEquals(2, activity.getOrderForOutlet("a").size());
        // The second add of the dosa raised its line to quantity 2 and total 160 rather than
        // adding a line.
        assertEquals(2.0, activity.getOrderForOutlet("a").get(0).getQuantity(), 0);
        assertEquals(160.0, activity.getOrderForOutlet("a").get(0).getTotal(), 0);
        assertEquals(1, activity.getOrderForOutlet("b").size());
        // 160 for the dosas, 40 for the vada and 120 for the noodles come to 320.
        assertEquals(320, activity.onMenuFragmentInteractionCost());

        remove(dosa, a);
        assertEquals(3, activity.getCartSize());
        // Removing one dosa lowers that line to 80 without removing it.
        assertEquals(80.0, activity.getOrderForOutlet("a").get(0).getTotal(), 0);
        remove(dosa, a);
        remove(vada, a);
        assertEquals(1, activity.getCartSize());
        // Once its last line reaches zero, the outlet's whole order is removed.
        assertNull(activity.getOrderForOutlet("a")); // the emptied outlet's order is gone
        remove(noodles, b);
        assertEquals(0, activity.getCartSize());
        assertNull(activity.getOrderForOutlet("b"));
    }

    @Test
    public void grandTotalAddsTaxesServiceChargeOnSubtotalPlusTaxesAndDirectCharges() {
        // Only the direct extra charge counts toward the total: the 50 percent one is left out of
        // the 318 expected.
        String taxes = "{\"taxPolicy\":{\"serviceTax\":{\"value\":\"5\"},\"vat\":{\"value\":\"10\"},"
                + "\"serviceCharge\":{\"value\":\"10\"},\"extraCharges\":[{\"type\":\"direct\",\"value\":\"15\","
                + "\"name\":\"Packing\"},{\"type\":\"percent\",\"value\":\"50\",\"name\":\"Ignored\"}]}}";
        Outlet taxed = outlet("a", "Dosa Corner", "South Indian", GSON.fromJson(taxes, Policy.class));
        Outlet untaxed = outlet("b", "Wok Express", "Chinese", GSON.fromJson("{}", Policy.class));
        MenuItem thali = item("m1", 100);
        add(thali, taxed);
        add(thali, taxed); // subtotal 200
        add(item("m2", 50), untaxed);
        // 200 + 10 (service tax) + 20 (VAT) + 23 (10% of 230) + 15 (direct) + 50 untaxed
        assertEquals(318f, activity.getGrandOrderTotal(), 0.001f);
    }

    @Test
    public void outletFilterMatchesNameOrCuisineIgnoringCaseAndKeepsTheOffersRow() {
        ArrayList<OutletPlusOffers> rows = new ArrayList<>();
        ArrayList<Offer> offers = new ArrayList<>();
        offers.add(GSON.fromJson("{\"offerCode\":\"DOSA20\"}", Offer.class));
        rows.add(new OutletPlusOffers(activity, offers));
        rows.add(new OutletPlusOffers(activity, outlet("a", "Dosa Corner", "South Indian", null)));
        rows.add(new OutletPlusOffers(activity, outlet("b", "Wok Express", "Chinese", null)));
        rows.add(new OutletPlusOffers(activity, outlet("c", "Brew Bakery", "Bakery, Coffee", null)));
        OutletsRecyclerViewAdapter adapter = new OutletsRecyclerViewAdapter(RuntimeEnvironment.getApplication(), rows);

        // "chin" matches the Wok Express cuisine "Chinese"; the count of 2 includes the offers
        // row.
        adapter.filter("chin");
        assertEquals(2, adapter.getItemCount());
        // The adapter filters the list it was given in place, so rows shows the match right after
        // the offers row.
        assertEquals("Wok Express", rows.get(1).getOutlet().getmName());
        adapter.filter("COFFEE");
        assertEquals("Brew Bakery", rows.get(1).getOutlet().getmName());
        adapter.filter("pizza");
        assertEquals(1, adapter.getItemCount());
        // Even with no outlet matching, the offers row at index 0 remains.
        assertNull(rows.get(0).getOutlet()); // the offers row stays
        // An empty filter brings back all four rows.
        adapter.filter("");
        assertEquals(4, adapter.getItemCount());
    }

    private void add(MenuItem item, Outlet outlet) {
        item.setmSelectedAmount(item.getmSelectedAmount() + 1); // as the menu's + does before it
        activity.onChangeInMenu(item, outlet, 1);
    }

    private void remove(MenuItem item, Outlet outlet) {
        item.setmSelectedAmount(item.getmSelectedAmount() - 1);
        activity.onChangeInMenu(item, outlet, -1);
    }

    private static Outlet outlet(String id, String name, String cuisine, Policy policy) {
        // The cuisine goes under the JSON key "cusine", the field name Outlet is mapped with here;
        // each outlet is open, and its policy is set after parsing.
        Outlet outlet = GSON.fromJson("{\"_id\":{\"$oid\":\"" + id + "\"},\"name\":\"" + name + "\",\"cusine\":\""
                + cuisine + "\",\"type\":\"food\",\"isOpen\":true}", Outlet.class);
        outlet.setmPolicy(policy);
        return outlet;
    }

    private static MenuItem item(String id, double price) {
        // Each item has a stock of 10, well above the few units the tests add.
        return GSON.fromJson("{\"id\":\"" + id + "\",\"name\":\"Item " + id + "\",\"price\":" + price
                + ",\"quantity\":10,\"type\":\"Veg\"}", MenuItem.class);
    }
}
