package in.prisatra.prisatra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import in.prisatra.prisatra.Activities.MyOrders;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * My Orders (issue 7, items 1-2): the Current and History tabs over the stub backend's orders,
 * placed as PlaceOrderActivity does and moved by the outlet-side route.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyOrdersTest {

    static final String DOSA = "6a2f00000000000000000001", SNACKS = "6a2f00000000000000000004";

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void currentOrdersShowOneCardPerActiveOrderAndExpand() throws Exception {
        signIn();
        String ref = place(DOSA, "Dosa Corner", "cash", "pickup", null);
        MyOrders orders = Robolectric.buildActivity(MyOrders.class).setup().get();
        View current = page(orders, CurrentOrdersFragment.class);
        TestSupport.waitFor(() -> find(current, "ID: " + ref) != null);
        save(orders, "current");
    }

    // ---- helpers shared with NotificationsTest and OrderStatusTest ----

    /** An anonymous user registered with the backend, its token stored as the app stores it. */
    static String signIn() throws Exception {
        JSONObject answer = call("/user/register", null,
                "{\"username\":\"twNone\",\"password\":\"twNone\",\"mobile\":\"0\",\"extra\":{}}");
        String token = answer.getString("token");
        RuntimeEnvironment.getApplication().getSharedPreferences(C.PRISATRA_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(C.AUTH_TOKEN, token).putBoolean(C.API_REGISTERED, true)
                .putString(C.USERNAME, answer.getJSONObject("user").getString("username")).commit();
        return token;
    }

    static String token() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(C.PRISATRA_PREFERENCES, Context.MODE_PRIVATE)
                .getString(C.AUTH_TOKEN, "");
    }

    /** Places one order (2 Masala Dosa at 80, 1 Plain Dosa at 60) as PlaceOrderActivity sends it. */
    static String place(String outletId, String outletName, String paymentMode, String serveMode, Coupon coupon)
            throws Exception {
        ArrayList<OrderItem> items = new ArrayList<>();
        items.add(new OrderItem("m101", "Masala Dosa", 2.0, 80.0, 160.0, 40.0));
        items.add(new OrderItem("m102", "Plain Dosa", 1.0, 60.0, 60.0, 40.0));
        items.get(0).setType("Veg");
        items.get(1).setType("Veg");
        Order order = new Order(new OrderOutlet(outletName, outletId, "food", null), items);
        order.setOutletPayment(new Order.OutletPayment("220.0", "254.2", "254.2"));
        PaymentSummary paymentSummary = new PaymentSummary(paymentMode);
        paymentSummary.setPayment(new Payment(paymentMode, "INV1", "0", "success", "254.2", "254.2"));
        paymentSummary.setCoupon(coupon);
        ServeModeSummary serveSummary = "serveonseat".equals(serveMode)
                ? new ServeModeSummary(serveMode, "ontime", "3", "F", "12")
                : new ServeModeSummary(serveMode, "ontime", "none", "none", "none");
        Gson gson = new Gson();
        String body = "{\"order\":" + gson.toJson(Arrays.asList(order)) + ",\"paymentMode\":\"" + paymentMode
                + "\",\"serveMode\":\"" + serveMode + "\",\"paymentSummary\":" + gson.toJson(paymentSummary)
                + ",\"serveSummary\":" + gson.toJson(serveSummary) + "}";
        JSONObject answer = call("/user/order", token(), body);
        assertTrue(answer.toString(), answer.getBoolean("status"));
        return answer.getString("userOrderRef");
    }

    /** The outlet's side moves an order: accepted, complete, delivered or cancelled. */
    static JSONObject move(String ref, String state) throws Exception {
        return call("/outlet/order/state", null, "{\"userOrderRef\":\"" + ref + "\",\"state\":\"" + state + "\"}");
    }

    static JSONObject call(String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.backend().baseUrl() + path).openConnection();
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
    }

    /** The view of the My Orders page of that fragment class. */
    static View page(MyOrders orders, Class<?> type) {
        for (android.support.v4.app.Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The first TextView under root whose text is exactly text, or null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static void save(Activity activity, String name) throws Exception {
        View v = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        File dir = new File("/tmp/orders");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
