/*
 * Part of the stub backend (the app's server's stand-in): orders stored per user, one per outlet of
 * a placed cart, listed active or past and newest first; order states set from the outlet's side
 * (POST /outlet/order/state), answered with the push the server sends the owner's devices;
 * feedback kept per order.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Orders {

    private static final class Stored {
        final Accounts.User owner;
        final JsonObject json;

        Stored(Accounts.User owner, JsonObject json) {
            this.owner = owner;
            this.json = json;
        }
    }

    private final Accounts accounts;
    private final Catalog catalog;
    private final List<Stored> orders = new ArrayList<Stored>();
    private int nextRef = 1001;

    Orders(Accounts accounts, Catalog catalog) {
        this.accounts = accounts;
        this.catalog = catalog;
    }

    JsonObject place(StubBackend.Call c) {
        Accounts.User user = accounts.need(c);
        JsonObject paymentSummary = Json.obj(c.body, "paymentSummary");
        StringBuilder refs = new StringBuilder();
        for (JsonElement e : Json.arr(c.body, "order")) {
            JsonObject cart = e.getAsJsonObject();
            String outletId = Json.str(Json.obj(cart, "forOutlet"), "id", "");
            JsonObject outlet = catalog.outlet(outletId), policy = catalog.policy(outlet);
            String ref = "ORD" + nextRef++;
            refs.append(refs.length() == 0 ? "" : ", ").append(ref);
            JsonObject forOutlet = new JsonObject(), actual = new JsonObject(), extra = new JsonObject();
            forOutlet.addProperty("name", Json.str(outlet, "name", ""));
            forOutlet.add("id", Json.oid(outletId));
            actual.addProperty("name", Json.str(outlet, "name", ""));
            JsonObject summary = paymentSummary.deepCopy();
            summary.add("taxPolicy", policy.get("taxPolicy"));
            extra.add("actualForOutlet", actual);
            // The outlet's steps (3 or 4); the order card picks its progress images by their count.
            extra.add("orderStates", policy.getAsJsonObject("servePolicy").get("orderStates"));
            extra.addProperty("feedbackSubmitted", false);
            JsonObject o = new JsonObject();
            o.addProperty("userOrderRef", ref);
            o.add("type", outlet.get("type"));
            o.add("forOutlet", forOutlet);
            for (String flag : new String[]{"isAccepted", "isComplete", "isDelivered", "isCancelled"}) {
                o.addProperty(flag, false);
            }
            o.add("order", Json.arr(cart, "order"));
            o.add("paymentMode", c.body.get("paymentMode"));
            o.add("serveMode", c.body.get("serveMode"));
            o.add("paymentSummary", summary);
            o.add("serveSummary", Json.obj(c.body, "serveSummary"));
            o.add("creation", Json.date(System.currentTimeMillis()));
            o.add("extra", extra);
            orders.add(new Stored(user, o));
        }
        JsonObject coupon = Json.obj(paymentSummary, "coupon"), offer = Json.obj(coupon, "couponOffer");
        if (Json.bool(coupon, "isApplied") && "PrisatraCredits".equals(Json.str(offer, "offerCode", ""))) {
            accounts.debit(user, (int) Json.num(Json.obj(offer, "discount"), "value", 0), "Used on order " + refs);
        }
        JsonObject answer = Json.ok("Your order has been placed.");
        answer.addProperty("userOrderRef", refs.toString());
        return answer;
    }

    /** The caller's orders, newest first: active (?isActive=true) or closed (delivered or cancelled). */
    JsonObject list(StubBackend.Call c) {
        Accounts.User user = accounts.need(c);
        boolean active = "true".equals(c.query.get("isActive"));
        JsonArray list = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Stored s = orders.get(i);
            if (s.owner == user && active == !(Json.bool(s.json, "isDelivered") || Json.bool(s.json, "isCancelled"))) {
                list.add(view(s));
            }
        }
        JsonObject o = Json.ok(list.size() + " orders");
        o.add("order", list);
        return o;
    }

    /** Stores the rating sent for the caller's order; without one, answers that order. */
    JsonObject feedback(StubBackend.Call c) {
        Accounts.User user = accounts.need(c);
        String ref = Json.str(c.body, "userOrderRef", "");
        Stored s = find(ref);
        if (s == null || s.owner != user) {
            return Json.fail("No order " + ref);
        }
        JsonObject o = Json.ok("Order " + ref);
        if (!c.body.has("feedback")) {
            JsonArray one = new JsonArray();
            one.add(view(s));
            o.add("order", one);
            return o;
        }
        JsonObject extra = s.json.getAsJsonObject("extra");
        extra.add("feedback", c.body.get("feedback"));
        extra.addProperty("feedbackSubmitted", true);
        return o;
    }

    /** The outlet's side: {userOrderRef, state: accepted|complete|delivered|cancelled}. */
    JsonObject state(StubBackend.Call c) {
        String ref = Json.str(c.body, "userOrderRef", ""), state = Json.str(c.body, "state", "");
        Stored s = find(ref);
        String flags = state.equals("accepted") ? "isAccepted" : state.equals("complete") ? "isAccepted isComplete"
                : state.equals("delivered") ? "isAccepted isComplete isDelivered" : state.equals("cancelled") ? "isCancelled" : null;
        if (s == null || flags == null) {
            return Json.fail("No order " + ref + " or no state " + state + " (accepted, complete, delivered, cancelled)");
        }
        for (String flag : flags.split(" ")) {
            s.json.addProperty(flag, true);
        }
        // The push the server would send to the owner's devices (NotificationModel's fields).
        JsonObject push = new JsonObject(), data = new JsonObject(), meta = new JsonObject();
        meta.addProperty("userOrderRef", ref);
        data.addProperty("type", "order" + Character.toUpperCase(state.charAt(0)) + state.substring(1));
        data.addProperty("message", "Your order " + ref + " at " + Json.str(s.json.getAsJsonObject("forOutlet"), "name", "") + " is " + state);
        data.addProperty("redirect", true);
        data.add("extra", meta);
        JsonArray devices = new JsonArray();
        for (String device : s.owner.devices) {
            devices.add(device);
        }
        push.add("to", devices);
        push.add("data", data);
        JsonObject answer = Json.ok("Order " + ref + " is " + state);
        answer.add("push", push);
        return answer;
    }

    private Stored find(String ref) {
        for (Stored s : orders) {
            if (Json.str(s.json, "userOrderRef", "").equals(ref)) {
                return s;
            }
        }
        return null;
    }

    /** The stored order with its owner as they are now (an anonymous owner may have signed up since). */
    private static JsonObject view(Stored s) {
        JsonObject o = s.json.deepCopy();
        o.add("forUser", s.owner.json());
        return o;
    }
}
