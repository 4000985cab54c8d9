/*
 * Part of the stub backend (the app's server's stand-in): orders stored per user, one per outlet of
 * a placed cart, listed active or past and newest first; order states set from the outlet's side
 * (POST /outlet/order/state); feedback kept per order.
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
        JsonArray carts = Json.arr(c.body, "order");
        if (carts.size() == 0) {
            return Json.fail("Your cart is empty");
        }
        for (JsonElement e : carts) {
            JsonObject outlet = catalog.outlet(Catalog.idOf(Json.obj(e.getAsJsonObject(), "forOutlet").get("id")));
            if (outlet == null) {
                return Json.fail("This outlet does not take orders");
            }
            if (!Json.bool(outlet, "isOpen")) {
                return Json.fail(Json.str(outlet, "name", "") + " is closed now");
            }
            if (Json.arr(e.getAsJsonObject(), "order").size() == 0) {
                return Json.fail("Your cart at " + Json.str(outlet, "name", "") + " is empty");
            }
        }
        String serveMode = Json.str(c.body, "serveMode", "pickup"), paymentMode = Json.str(c.body, "paymentMode", "cash");
        JsonObject paymentSummary = Json.obj(c.body, "paymentSummary"), serveSummary = Json.obj(c.body, "serveSummary");
        serveSummary.addProperty("mode", serveMode);
        for (String key : new String[]{"when", "screen", "row", "seat"}) {
            serveSummary.addProperty(key, Json.str(serveSummary, key, "none"));
        }
        StringBuilder refs = new StringBuilder();
        for (JsonElement e : carts) {
            JsonObject cart = e.getAsJsonObject();
            String outletId = Catalog.idOf(Json.obj(cart, "forOutlet").get("id"));
            JsonObject outlet = catalog.outlet(outletId), policy = catalog.policy(outlet);
            String ref = "ORD" + nextRef++;
            refs.append(refs.length() == 0 ? "" : ", ").append(ref);
            JsonObject forOutlet = new JsonObject(), actual = new JsonObject(), extra = new JsonObject();
            forOutlet.addProperty("name", Json.str(outlet, "name", ""));
            forOutlet.add("id", Json.oid(outletId));
            forOutlet.addProperty("type", Json.str(outlet, "type", ""));
            actual.addProperty("name", Json.str(outlet, "name", ""));
            actual.add("id", Json.oid(outletId));
            JsonArray items = new JsonArray();
            for (JsonElement i : Json.arr(cart, "order")) {
                JsonObject item = i.getAsJsonObject().deepCopy();
                if (!item.has("type")) {
                    String type = catalog.itemType(outletId, Json.str(item, "itemId", ""));
                    item.addProperty("type", type == null ? "Veg" : type);
                }
                items.add(item);
            }
            JsonObject summary = paymentSummary.deepCopy();
            if (!summary.has("taxPolicy") && policy.has("taxPolicy")) {
                summary.add("taxPolicy", policy.get("taxPolicy"));
            }
            extra.add("actualForOutlet", actual);
            // The outlet's steps (3 or 4); the order card picks its progress images by their count.
            extra.add("orderStates", policy.getAsJsonObject("servePolicy").get("orderStates"));
            extra.addProperty("feedbackSubmitted", false);
            extra.add("stateHistory", new JsonArray());
            JsonObject o = new JsonObject();
            o.add("_id", Json.oid(String.format("6a6f%020x", nextRef)));
            o.addProperty("userOrderRef", ref);
            o.addProperty("type", Json.str(outlet, "type", ""));
            o.add("forOutlet", forOutlet);
            for (String flag : new String[]{"isAccepted", "isComplete", "isDelivered", "isCancelled"}) {
                o.addProperty(flag, false);
            }
            o.add("order", items);
            o.add("outletPayment", Json.obj(cart, "outletPayment"));
            o.addProperty("paymentMode", paymentMode);
            o.addProperty("serveMode", serveMode);
            o.add("paymentSummary", summary);
            o.add("serveSummary", serveSummary.deepCopy());
            o.add("creation", Json.date(System.currentTimeMillis()));
            o.add("extra", extra);
            log(o, "placed");
            orders.add(new Stored(user, o));
        }
        JsonObject offer = Json.obj(Json.obj(paymentSummary, "coupon"), "couponOffer");
        if (Json.bool(Json.obj(paymentSummary, "coupon"), "isApplied") && "PrisatraCredits".equals(Json.str(offer, "offerCode", ""))) {
            accounts.debit(user, (int) Json.num(Json.obj(offer, "discount"), "value", 0), "Used on order " + refs);
        }
        JsonObject answer = Json.ok("Your order has been placed.");
        answer.addProperty("userOrderRef", refs.toString());
        return answer;
    }

    JsonObject list(StubBackend.Call c) {
        Accounts.User user = accounts.need(c);
        String active = c.query.get("isActive");
        boolean oldestFirst = "asc".equals(c.query.get("creation"));
        JsonArray list = new JsonArray();
        for (int i = 0; i < orders.size(); i++) {
            Stored s = orders.get(oldestFirst ? i : orders.size() - 1 - i);
            boolean isActive = !Json.bool(s.json, "isDelivered") && !Json.bool(s.json, "isCancelled");
            if (s.owner == user && (active == null || Boolean.parseBoolean(active) == isActive)) {
                list.add(view(s));
            }
        }
        JsonObject o = Json.ok(list.size() + " orders");
        o.add("order", list);
        return o;
    }

    JsonObject feedback(StubBackend.Call c) {
        Accounts.User user = accounts.need(c);
        String ref = Json.str(c.body, "userOrderRef", "");
        Stored s = find(ref);
        if (s == null || s.owner != user) {
            return Json.fail(ref.isEmpty() ? "userOrderRef is required" : "No order " + ref);
        }
        JsonObject extra = s.json.getAsJsonObject("extra");
        if (!c.body.has("feedback")) {
            JsonObject o = Json.ok("Order " + ref);
            JsonArray one = new JsonArray();
            one.add(view(s));
            o.add("order", one);
            return o;
        }
        if (!Json.bool(s.json, "isDelivered")) {
            return Json.fail("An order can be rated once it is delivered");
        }
        if (Json.bool(extra, "feedbackSubmitted")) {
            return Json.fail("Feedback was already submitted for this order");
        }
        extra.addProperty("feedback", Json.num(c.body, "feedback", 0));
        extra.addProperty("feedbackSubmitted", true);
        return Json.ok("Thank you for your feedback");
    }

    /** The outlet's side: {userOrderRef, state: accepted|complete|delivered|cancelled}. */
    JsonObject state(StubBackend.Call c) {
        String ref = Json.str(c.body, "userOrderRef", ""), state = Json.str(c.body, "state", "");
        Stored s = find(ref);
        if (s == null) {
            return Json.fail("No order " + ref);
        }
        JsonObject o = s.json;
        if (Json.bool(o, "isDelivered") || Json.bool(o, "isCancelled")) {
            return Json.fail("Order " + ref + " is already closed");
        }
        String[] flags;
        if (state.equals("accepted")) {
            flags = new String[]{"isAccepted"};
        } else if (state.equals("complete")) {
            flags = new String[]{"isAccepted", "isComplete"};
        } else if (state.equals("delivered")) {
            flags = new String[]{"isAccepted", "isComplete", "isDelivered"};
        } else if (state.equals("cancelled")) {
            flags = new String[]{"isCancelled"};
        } else {
            return Json.fail("Unknown state " + state + ": use accepted, complete, delivered or cancelled");
        }
        for (String flag : flags) {
            o.addProperty(flag, true);
        }
        log(o, state);
        // The push the server would send to the owner's devices (NotificationModel's fields).
        JsonObject push = new JsonObject(), data = new JsonObject(), meta = new JsonObject();
        meta.addProperty("userOrderRef", ref);
        data.addProperty("type", "order" + Character.toUpperCase(state.charAt(0)) + state.substring(1));
        data.addProperty("message", "Your order " + ref + " at " + Json.str(o.getAsJsonObject("forOutlet"), "name", "") + " is " + state);
        data.addProperty("redirect", true);
        data.add("extra", meta);
        JsonArray devices = new JsonArray();
        for (String device : s.owner.devices) {
            devices.add(device);
        }
        push.add("to", devices);
        push.add("data", data);
        JsonObject answer = Json.ok("Order " + ref + " is " + state);
        answer.add("order", view(s));
        answer.add("push", push);
        return answer;
    }

    private static void log(JsonObject order, String state) {
        JsonObject entry = new JsonObject();
        entry.addProperty("state", state);
        entry.add("at", Json.date(System.currentTimeMillis()));
        order.getAsJsonObject("extra").getAsJsonArray("stateHistory").add(entry);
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
