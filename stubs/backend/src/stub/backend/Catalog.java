/*
 * Part of the stub backend (the app's server's stand-in): places and outlets by great-circle
 * distance, an address for a point, menus with their outlet's policy, offers and coupon claims,
 * payment options and PayU hashes. Seeded from data/places.json, outlets.json, policies.json,
 * menus.json, offers.json, areas.json and settings.json; it never changes them.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Catalog {

    private final JsonObject settings, policies, menus;
    private final JsonArray places, outlets, offers, areas;

    Catalog(File dir) throws IOException {
        settings = Json.read(dir, "settings.json").getAsJsonObject();
        policies = Json.read(dir, "policies.json").getAsJsonObject();
        menus = Json.read(dir, "menus.json").getAsJsonObject();
        places = Json.read(dir, "places.json").getAsJsonArray();
        outlets = Json.read(dir, "outlets.json").getAsJsonArray();
        offers = Json.read(dir, "offers.json").getAsJsonArray();
        areas = Json.read(dir, "areas.json").getAsJsonArray();
    }

    /** A seed outlet by id, or null. */
    JsonObject outlet(String id) {
        return find(outlets, id);
    }

    JsonObject policy(JsonObject outlet) {
        return policies.getAsJsonObject(Json.str(outlet, "policy", ""));
    }

    /** The Veg/NonVeg type of a menu item of the outlet, or null. */
    String itemType(String outletId, String itemId) {
        JsonElement menu = menus.get(outletId);
        for (JsonElement category : menu == null ? new JsonArray() : menu.getAsJsonArray()) {
            for (JsonElement group : Json.arr(category.getAsJsonObject(), "child")) {
                for (JsonElement item : Json.arr(group.getAsJsonObject(), "child")) {
                    if (Json.str(item.getAsJsonObject(), "id", "").equals(itemId)) {
                        return Json.str(item.getAsJsonObject(), "type", null);
                    }
                }
            }
        }
        return null;
    }

    /** An id sent as a plain string or as {"$oid": ...}. */
    static String idOf(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonObject() ? Json.str(e.getAsJsonObject(), "$oid", "") : e.getAsString();
    }

    JsonObject places(StubBackend.Call c) {
        JsonObject query = Json.obj(c.body, "query");
        final double[] point = point(query);
        double radius = Json.num(query, "radius", 2000);
        List<JsonObject> sorted = new ArrayList<JsonObject>();
        for (JsonElement e : places) {
            if (Json.bool(e.getAsJsonObject(), "isActive")) {
                sorted.add(e.getAsJsonObject());
            }
        }
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(distance(a, point), distance(b, point));
            }
        });
        JsonArray near = new JsonArray(), suggested = new JsonArray();
        for (JsonObject p : sorted) {
            if (distance(p, point) <= radius) {
                near.add(placeJson(c, p));
            } else if (Json.bool(p, "isPartner") && suggested.size() < Json.num(settings, "suggestedPlaces", 3)) {
                suggested.add(placeJson(c, p));
            }
        }
        JsonObject o = Json.ok(near.size() + " places near you");
        o.add("places", near);
        o.addProperty("address", address(point));
        o.add("suggestedPlaces", near.size() == 0 ? suggested : new JsonArray());
        return o;
    }

    JsonObject outlets(StubBackend.Call c) {
        JsonObject query = Json.obj(c.body, "query");
        String placeId = Json.str(Json.obj(c.body, "place"), "id", null);
        List<JsonObject> found = new ArrayList<JsonObject>();
        double[] point;
        if (placeId != null) {
            JsonObject place = find(places, placeId);
            if (place == null || !Json.bool(place, "isPartner")) {
                return Json.fail("This place does not take orders yet");
            }
            JsonArray at = Json.arr(place, "coordinates");
            point = Json.arr(query, "coordinates").size() < 2 ? new double[]{at.get(0).getAsDouble(), at.get(1).getAsDouble()} : point(query);
            for (JsonElement e : outlets) {
                if (Json.str(e.getAsJsonObject(), "placeId", "").equals(placeId)) {
                    found.add(e.getAsJsonObject());
                }
            }
        } else {
            point = point(query);
            double radius = Json.num(query, "radius", 2000);
            for (JsonElement e : outlets) {
                JsonObject place = find(places, Json.str(e.getAsJsonObject(), "placeId", ""));
                if (place != null && Json.bool(place, "isPartner") && distance(place, point) <= radius) {
                    found.add(e.getAsJsonObject());
                }
            }
        }
        JsonArray list = new JsonArray();
        List<String> ids = new ArrayList<String>();
        for (JsonObject outlet : found) {
            if (Json.bool(outlet, "isActive")) {
                list.add(outletJson(c, outlet));
                ids.add(Json.str(outlet, "_id", ""));
            }
        }
        JsonObject o = Json.ok(list.size() + " outlets");
        o.add("outlets", list);
        o.addProperty("address", address(point));
        o.add("offers", offersFor(c, ids));
        return o;
    }

    JsonObject menu(StubBackend.Call c, String outletId) {
        JsonObject outlet = outlet(outletId);
        if (outlet == null) {
            throw new StubBackend.Fail(404, "No outlet " + outletId);
        }
        JsonObject menu = new JsonObject();
        menu.add("menu", menus.has(outletId) ? menus.get(outletId) : new JsonArray());
        JsonObject o = Json.ok("Menu of " + Json.str(outlet, "name", ""));
        o.add("policy", policy(outlet));
        o.add("menu", menu);
        o.add("offers", offersFor(c, Collections.singletonList(outletId)));
        return o;
    }

    JsonObject offers(StubBackend.Call c) {
        JsonObject o = Json.ok("Offers");
        o.add("offers", offersFor(c, null));
        return o;
    }

    JsonObject claim(StubBackend.Call c, String code) {
        JsonObject offer = null;
        for (JsonElement e : offers) {
            if (Json.str(e.getAsJsonObject(), "offerCode", "").equalsIgnoreCase(code.trim())) {
                offer = e.getAsJsonObject();
            }
        }
        if (offer == null) {
            return Json.fail("The code " + code + " is not valid");
        }
        String offerCode = Json.str(offer, "offerCode", "");
        List<String> inOrder = new ArrayList<String>();
        for (JsonElement e : Json.arr(c.body, "order")) {
            inOrder.add(idOf(Json.obj(e.getAsJsonObject(), "forOutlet").get("id")));
        }
        JsonArray validAt = Json.arr(offer, "outlets");
        if (validAt.size() > 0 && !intersects(validAt, inOrder)) {
            StringBuilder names = new StringBuilder();
            for (JsonElement id : validAt) {
                names.append(names.length() == 0 ? "" : ", ").append(Json.str(outlet(id.getAsString()), "name", ""));
            }
            return Json.fail(offerCode + " is valid only at " + names);
        }
        double amount = Json.num(c.body, "orderAmount", 0), min = Json.num(offer, "minOrderAmount", 0);
        if (amount < min) {
            return Json.fail(offerCode + " needs an order of at least Rs " + money(min));
        }
        JsonObject discount = Json.obj(offer, "discount");
        double value = Json.num(discount, "value", 0);
        double off = "percent".equals(Json.str(discount, "type", "")) ? amount * value / 100 : value;
        off = Math.min(Math.min(off, Json.num(offer, "maxDiscount", Double.MAX_VALUE)), amount);
        JsonObject claimed = new JsonObject(), total = new JsonObject();
        claimed.addProperty("offerId", Json.str(offer, "offerId", ""));
        claimed.addProperty("offerCode", offerCode);
        claimed.add("discount", discount);
        total.addProperty("orderAmount", round(amount));
        total.addProperty("discount", round(off));
        total.addProperty("afterDiscountAmount", round(amount - off));
        JsonObject o = Json.ok("Coupon " + offerCode + " applied: you save Rs " + money(off));
        o.add("claimedOffer", claimed);
        o.add("amount", total);
        return o;
    }

    JsonObject paymentOptions() {
        JsonObject on = Json.obj(settings, "paymentOptions"), gateway = new JsonObject(), wallet = new JsonObject();
        JsonObject zaakpay = Json.flag(Json.bool(on, "zaakpay"));
        zaakpay.add("netbanking", Json.flag(Json.bool(on, "zaakpayNetbanking")));
        gateway.add("cash", Json.flag(true));
        gateway.add("payu", Json.flag(Json.bool(on, "payu")));
        gateway.add("zaakpay", zaakpay);
        wallet.add("payumoney", Json.flag(Json.bool(on, "payumoney")));
        wallet.add("mobikwik", Json.flag(Json.bool(on, "mobikwik")));
        JsonObject o = Json.ok("Payment options");
        o.add("payment_gateway", gateway);
        o.add("wallet", wallet);
        return o;
    }

    /** PayU hashes: SHA-512 of key|txnid|amount|productinfo|firstname|email|udf1..udf5||||||salt, and the SDK's. */
    JsonObject checksum(StubBackend.Call c) {
        JsonObject o = new JsonObject();
        String key = Json.str(c.body, "key", ""), salt = Json.str(settings, "payuSalt", "");
        if (key.isEmpty() || Json.str(c.body, "txnid", "").isEmpty() || Json.str(c.body, "amount", "").isEmpty()) {
            o.addProperty("status", 1);
            o.addProperty("message", "key, txnid and amount are required");
            return o;
        }
        StringBuilder text = new StringBuilder();
        for (String field : new String[]{"key", "txnid", "amount", "productinfo", "firstname", "email", "udf1", "udf2", "udf3", "udf4", "udf5"}) {
            text.append(Json.str(c.body, field, "")).append('|');
        }
        o.addProperty("status", 0);
        o.addProperty("payment_hash", Json.sha512(text + "|||||" + salt));
        for (String command : new String[]{"get_merchant_ibibo_codes", "vas_for_mobile_sdk", "payment_related_details_for_mobile_sdk"}) {
            o.addProperty(command + "_hash", Json.sha512(key + "|" + command + "|default|" + salt));
        }
        return o;
    }

    private JsonObject placeJson(StubBackend.Call c, JsonObject p) {
        String id = Json.str(p, "_id", "");
        StringBuilder names = new StringBuilder();
        for (JsonElement e : outlets) {
            JsonObject outlet = e.getAsJsonObject();
            if (Json.bool(p, "isPartner") && Json.str(outlet, "placeId", "").equals(id) && Json.bool(outlet, "isActive")) {
                names.append(names.length() == 0 ? "" : ", ").append(Json.str(outlet, "name", ""));
            }
        }
        JsonObject location = new JsonObject();
        location.addProperty("type", "Point");
        location.add("coordinates", p.get("coordinates"));
        JsonObject o = new JsonObject();
        o.add("_id", Json.oid(id));
        o.addProperty("name", Json.str(p, "name", ""));
        o.addProperty("image", c.image(Json.str(p, "image", "place")));
        o.addProperty("address", Json.str(p, "address", ""));
        o.add("types", p.get("types"));
        o.add("extra", new JsonObject());
        o.add("creation", Json.date((long) Json.num(p, "creation", 0)));
        o.addProperty("isActive", Json.bool(p, "isActive"));
        o.addProperty("isPartner", Json.bool(p, "isPartner"));
        o.addProperty("isEvent", Json.bool(p, "isEvent"));
        o.add("location", location);
        o.addProperty("placesOutlets", names.toString());
        o.addProperty("placesMessage", Json.str(p, "placesMessage", ""));
        return o;
    }

    private JsonObject outletJson(StubBackend.Call c, JsonObject outlet) {
        JsonObject o = new JsonObject(), extra = new JsonObject();
        extra.addProperty("placeId", Json.str(outlet, "placeId", ""));
        o.add("_id", Json.oid(Json.str(outlet, "_id", "")));
        for (String key : new String[]{"name", "cusine", "location", "address", "type", "openTime"}) {
            o.addProperty(key, Json.str(outlet, key, ""));
        }
        o.addProperty("rating", Json.num(outlet, "rating", 0));
        o.addProperty("minAmount", Json.num(outlet, "minAmount", 0));
        o.addProperty("image", c.image(Json.str(outlet, "image", "outlet")));
        o.addProperty("isActive", Json.bool(outlet, "isActive"));
        o.addProperty("isOpen", Json.bool(outlet, "isOpen"));
        o.add("creation", Json.date((long) Json.num(outlet, "creation", 0)));
        o.add("extra", extra);
        o.add("servePolicy", policy(outlet).get("servePolicy"));
        return o;
    }

    /** The offers valid at any of the outlets (all offers when outletIds is null). */
    private JsonArray offersFor(StubBackend.Call c, List<String> outletIds) {
        JsonArray list = new JsonArray();
        for (JsonElement e : offers) {
            JsonObject offer = e.getAsJsonObject();
            JsonArray validAt = Json.arr(offer, "outlets");
            if (outletIds == null || (validAt.size() == 0 ? !outletIds.isEmpty() : intersects(validAt, outletIds))) {
                JsonObject o = new JsonObject();
                o.addProperty("offerId", Json.str(offer, "offerId", ""));
                o.addProperty("offerCode", Json.str(offer, "offerCode", ""));
                o.addProperty("description", Json.str(offer, "description", ""));
                o.addProperty("url", c.image(Json.str(offer, "image", "offer")));
                o.add("creation", Json.date((long) Json.num(offer, "creation", 0)));
                list.add(o);
            }
        }
        return list;
    }

    private String address(double[] point) {
        JsonObject best = null;
        for (JsonElement e : areas) {
            if (best == null || distance(e.getAsJsonObject(), point) < distance(best, point)) {
                best = e.getAsJsonObject();
            }
        }
        if (best != null && distance(best, point) <= Json.num(settings, "areaRadiusMeters", 5000)) {
            return Json.str(best, "name", "") + ", " + Json.str(best, "city", "") + ", "
                    + Json.str(best, "state", "") + ", " + Json.str(best, "country", "");
        }
        return String.format(Locale.US, "%.4f %s, %.4f %s", Math.abs(point[1]), point[1] < 0 ? "S" : "N",
                Math.abs(point[0]), point[0] < 0 ? "W" : "E");
    }

    private static double[] point(JsonObject query) {
        JsonArray at = Json.arr(query, "coordinates");
        try {
            return new double[]{at.get(0).getAsDouble(), at.get(1).getAsDouble()};
        } catch (RuntimeException e) {
            throw new StubBackend.Fail(400, "query.coordinates [lng, lat] is required");
        }
    }

    private static double distance(JsonObject seed, double[] point) {
        JsonArray at = seed.getAsJsonArray("coordinates");
        return Json.meters(at.get(0).getAsDouble(), at.get(1).getAsDouble(), point[0], point[1]);
    }

    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (Json.str(e.getAsJsonObject(), "_id", "").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean intersects(JsonArray ids, List<String> others) {
        for (JsonElement id : ids) {
            if (others.contains(id.getAsString())) {
                return true;
            }
        }
        return false;
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
