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

    /** Places within the radius, nearest first; when there are none, the nearest partner places. */
    JsonObject places(StubBackend.Call c) {
        JsonObject query = Json.obj(c.body, "query");
        double[] point = point(query);
        double radius = Json.num(query, "radius", 2000);
        List<JsonObject> sorted = new ArrayList<JsonObject>();
        for (JsonElement e : places) {
            sorted.add(e.getAsJsonObject());
        }
        sorted.sort(Comparator.comparingDouble(p -> distance(p, point)));
        JsonArray near = new JsonArray(), suggested = new JsonArray();
        for (JsonObject p : sorted) {
            if (distance(p, point) <= radius) {
                near.add(placeJson(c, p));
            } else if (Json.bool(p, "isPartner") && suggested.size() < 3) {
                suggested.add(placeJson(c, p));
            }
        }
        JsonObject o = new JsonObject();
        o.add("places", near);
        o.addProperty("address", address(point));
        o.add("suggestedPlaces", near.size() == 0 ? suggested : new JsonArray());
        return o;
    }

    JsonObject outlets(StubBackend.Call c) {
        JsonObject place = find(places, Json.str(Json.obj(c.body, "place"), "id", ""));
        if (place == null || !Json.bool(place, "isPartner")) {
            return Json.fail("This place does not take orders yet");
        }
        JsonArray list = new JsonArray();
        List<String> ids = new ArrayList<String>();
        for (JsonObject outlet : outletsAt(place)) {
            list.add(outletJson(c, outlet));
            ids.add(Json.str(outlet, "_id", ""));
        }
        JsonObject o = Json.ok(list.size() + " outlets");
        o.add("outlets", list);
        o.addProperty("address", address(point(Json.obj(c.body, "query"))));
        o.add("offers", offersFor(c, ids));
        return o;
    }

    JsonObject menu(StubBackend.Call c, String outletId) {
        JsonObject menu = new JsonObject(), o = new JsonObject();
        menu.add("menu", menus.get(outletId));
        o.add("policy", policy(outlet(outletId)));
        o.add("menu", menu);
        o.add("offers", offersFor(c, Collections.singletonList(outletId)));
        return o;
    }

    JsonObject offers(StubBackend.Call c) {
        JsonObject o = new JsonObject();
        o.add("offers", offersFor(c, null));
        return o;
    }

    /** A coupon: valid at its outlets (all when it names none) from its minimum order amount on. */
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
            inOrder.add(Json.str(Json.obj(e.getAsJsonObject(), "forOutlet"), "id", ""));
        }
        JsonArray validAt = Json.arr(offer, "outlets");
        if (validAt.size() > 0 && !intersects(validAt, inOrder)) {
            return Json.fail(offerCode + " is not valid at this outlet");
        }
        double amount = Json.num(c.body, "orderAmount", 0);
        if (amount < Json.num(offer, "minOrderAmount", 0)) {
            return Json.fail(offerCode + " needs an order of at least Rs " + Json.str(offer, "minOrderAmount", ""));
        }
        JsonObject discount = Json.obj(offer, "discount");
        double value = Json.num(discount, "value", 0);
        double off = Math.min("percent".equals(Json.str(discount, "type", "")) ? amount * value / 100 : value, amount);
        JsonObject claimed = new JsonObject(), total = new JsonObject();
        claimed.addProperty("offerId", Json.str(offer, "offerId", ""));
        claimed.addProperty("offerCode", offerCode);
        claimed.add("discount", discount);
        total.addProperty("afterDiscountAmount", Math.round((amount - off) * 100) / 100.0);
        JsonObject o = Json.ok(String.format(Locale.US, "Coupon %s applied: you save Rs %.2f", offerCode, off));
        o.add("claimedOffer", claimed);
        o.add("amount", total);
        return o;
    }

    JsonObject paymentOptions() {
        JsonObject on = Json.obj(settings, "paymentOptions"), gateway = new JsonObject(), wallet = new JsonObject();
        JsonObject zaakpay = Json.flag(Json.bool(on, "zaakpay"));
        zaakpay.add("netbanking", Json.flag(Json.bool(on, "zaakpayNetbanking")));
        gateway.add("payu", Json.flag(Json.bool(on, "payu")));
        gateway.add("zaakpay", zaakpay);
        wallet.add("payumoney", Json.flag(Json.bool(on, "payumoney")));
        wallet.add("mobikwik", Json.flag(Json.bool(on, "mobikwik")));
        JsonObject o = new JsonObject();
        o.add("payment_gateway", gateway);
        o.add("wallet", wallet);
        return o;
    }

    /** The PayU payment hash: SHA-512 of key|txnid|amount|productinfo|firstname|email|udf1..udf5||||||salt. */
    JsonObject checksum(StubBackend.Call c) {
        StringBuilder text = new StringBuilder();
        for (String field : new String[]{"key", "txnid", "amount", "productinfo", "firstname", "email", "udf1", "udf2", "udf3", "udf4", "udf5"}) {
            text.append(Json.str(c.body, field, "")).append('|');
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("payment_hash", Json.sha512(text + "|||||" + Json.str(settings, "payuSalt", "")));
        return o;
    }

    private List<JsonObject> outletsAt(JsonObject place) {
        List<JsonObject> at = new ArrayList<JsonObject>();
        for (JsonElement e : outlets) {
            if (Json.str(e.getAsJsonObject(), "placeId", "").equals(Json.str(place, "_id", ""))) {
                at.add(e.getAsJsonObject());
            }
        }
        return at;
    }

    private JsonObject placeJson(StubBackend.Call c, JsonObject p) {
        StringBuilder names = new StringBuilder();
        for (JsonObject outlet : outletsAt(p)) {
            names.append(names.length() == 0 ? "" : ", ").append(Json.str(outlet, "name", ""));
        }
        JsonObject location = new JsonObject(), o = new JsonObject();
        location.addProperty("type", "Point");
        location.add("coordinates", p.get("coordinates"));
        for (String key : new String[]{"name", "address", "types", "isActive", "isPartner", "isEvent", "placesMessage"}) {
            o.add(key, p.get(key));
        }
        o.add("_id", Json.oid(Json.str(p, "_id", "")));
        o.addProperty("image", c.image(Json.str(p, "image", "place")));
        o.add("creation", Json.date((long) Json.num(p, "creation", 0)));
        o.add("location", location);
        o.addProperty("placesOutlets", names.toString());
        return o;
    }

    private JsonObject outletJson(StubBackend.Call c, JsonObject outlet) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"name", "rating", "minAmount", "cusine", "location", "address", "type", "isActive", "isOpen", "openTime"}) {
            o.add(key, outlet.get(key));
        }
        o.add("_id", Json.oid(Json.str(outlet, "_id", "")));
        o.addProperty("image", c.image(Json.str(outlet, "image", "outlet")));
        o.add("creation", Json.date((long) Json.num(outlet, "creation", 0)));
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
                o.addProperty("offerCode", Json.str(offer, "offerCode", ""));
                o.addProperty("description", Json.str(offer, "description", ""));
                o.addProperty("url", c.image(Json.str(offer, "image", "offer")));
                o.add("creation", Json.date((long) Json.num(offer, "creation", 0)));
                list.add(o);
            }
        }
        return list;
    }

    /** The nearest seed area within 5 km ("Area, City, State, Country"), else the point itself. */
    private String address(double[] point) {
        JsonObject best = null;
        for (JsonElement e : areas) {
            if (best == null || distance(e.getAsJsonObject(), point) < distance(best, point)) {
                best = e.getAsJsonObject();
            }
        }
        if (best != null && distance(best, point) <= 5000) {
            return Json.str(best, "name", "");
        }
        return String.format(Locale.US, "%.4f %s, %.4f %s", Math.abs(point[1]), point[1] < 0 ? "S" : "N",
                Math.abs(point[0]), point[0] < 0 ? "W" : "E");
    }

    private static double[] point(JsonObject query) {
        JsonArray at = Json.arr(query, "coordinates");
        return new double[]{at.get(0).getAsDouble(), at.get(1).getAsDouble()};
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
}
