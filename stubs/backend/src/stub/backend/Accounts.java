/*
 * Part of the stub backend (the app's server's stand-in): users, passwords, tokens, OTPs (printed to
 * the log in place of an SMS), credits, share codes and device tokens. Seeded from data/users.json
 * and data/settings.json (the share texts).
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Accounts {

    static final class User {
        String id, username, name = "", mobile = "0", password = "", shareCode;
        boolean anonymous, google;
        int points;
        JsonArray history = new JsonArray();
        final List<String> devices = new ArrayList<String>();

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("username", username);
            o.addProperty("name", name);
            o.addProperty("mobile", mobile);
            return o;
        }
    }

    private final List<User> users = new ArrayList<User>();
    private final Map<String, User> byToken = new HashMap<String, User>();
    private final Map<String, String> otps = new HashMap<String, String>();
    private final JsonObject settings;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    Accounts(File dir) throws IOException {
        settings = Json.read(dir, "settings.json").getAsJsonObject();
        for (JsonElement e : Json.read(dir, "users.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = Json.str(o, "id", null);
            u.username = Json.str(o, "username", "");
            u.password = Json.str(o, "password", "");
            u.name = Json.str(o, "name", "");
            u.mobile = Json.str(o, "mobile", "");
            u.shareCode = Json.str(o, "shareCode", null);
            u.points = (int) Json.num(Json.obj(o, "credits"), "points", 0);
            u.history = Json.arr(Json.obj(o, "credits"), "history");
            users.add(u);
        }
    }

    /** The user whose token the request carries, or null. */
    User caller(StubBackend.Call c) {
        return c.token == null ? null : byToken.get(c.token);
    }

    User need(StubBackend.Call c) {
        User u = caller(c);
        if (u == null) {
            throw new StubBackend.Fail(401, "Authentication error: unknown or missing token");
        }
        return u;
    }

    String lastOtp(String mobile) {
        return otps.get(mobile);
    }

    JsonObject register(StubBackend.Call c) {
        JsonObject b = c.body;
        String username = Json.str(b, "username", "").trim(), mobile = Json.str(b, "mobile", "").trim();
        if (username.equals("twNone")) {
            User u = newUser();
            u.anonymous = true;
            u.username = username;
            return withToken(Json.ok("User successfully saved"), u);
        }
        User caller = caller(c);
        for (User u : users) {
            if (u != caller && !u.anonymous && (u.username.equalsIgnoreCase(username) || u.mobile.equals(mobile))) {
                return Json.fail("This email or mobile number is already registered, please log in");
            }
        }
        // The older signup screen has no OTP step and sends none; when one is sent it must match.
        if (b.has("otp")) {
            if (!Json.str(b, "otp", "").equals(otps.get(mobile))) {
                return Json.fail("The OTP is not valid, please check the SMS or send it again");
            }
            otps.remove(mobile);
        }
        User u = caller != null && caller.anonymous ? caller : newUser();
        u.anonymous = false;
        u.username = username;
        u.name = Json.str(b, "name", "");
        u.mobile = mobile;
        u.google = Json.bool(Json.obj(b, "extra"), "isGoogleUser");
        u.password = Json.str(b, "password", "");
        String letters = (u.name.isEmpty() ? u.username : u.name).toUpperCase().replaceAll("[^A-Z]", "") + "FRND";
        u.shareCode = letters.substring(0, 4) + u.id.substring(u.id.length() - 4);
        return withToken(Json.ok("User successfully swapped"), u);
    }

    JsonObject login(StubBackend.Call c) {
        JsonObject b = c.body;
        String username = Json.str(b, "username", "").trim(), password = Json.str(b, "password", "");
        boolean google = Json.bool(b, "extra.isGoogleUser");
        for (User u : users) {
            if (!u.anonymous && u.username.equalsIgnoreCase(username) && (google ? u.google : !u.google && u.password.equals(password))) {
                return withToken(Json.ok("Login successful"), u);
            }
        }
        return Json.fail(google ? "No account for this Google user, please sign up" : "Invalid email or password");
    }

    JsonObject otp(String mobile) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        otps.put(mobile, otp);
        System.out.println("[backend] SMS to " + mobile + ": your OTP is " + otp);
        return Json.ok("OTP sent to " + mobile);
    }

    JsonObject account(StubBackend.Call c) {
        User u = need(c);
        JsonObject user = u.json(), credits = new JsonObject();
        credits.addProperty("points", u.points);
        credits.add("history", u.history);
        user.add("credits", credits);
        JsonObject o = Json.ok("Account details");
        o.add("user", user);
        return o;
    }

    JsonObject shareCode(StubBackend.Call c) {
        User u = need(c);
        if (u.anonymous) {
            JsonObject o = Json.fail("Sign up to get your invite code");
            o.addProperty("shareMessage", Json.str(settings, "shareNotSignedUpMessage", ""));
            return o;
        }
        JsonObject o = Json.ok("Your invite code"), offer = new JsonObject();
        offer.addProperty("shareCode", u.shareCode);
        o.add("shareOffer", offer);
        o.addProperty("shareInviteMessage", String.format(Json.str(settings, "shareInviteMessage", "%s"), u.shareCode));
        o.addProperty("shareMessage", Json.str(settings, "shareMessage", ""));
        return o;
    }

    JsonObject device(StubBackend.Call c) {
        List<String> devices = need(c).devices;
        String token = Json.str(c.body, "token", "");
        if (!devices.contains(token)) {
            devices.add(token);
        }
        return Json.ok("Device registered");
    }

    /** Takes up to the given points from the user's credits, recording why. */
    void debit(User u, int points, String reason) {
        int taken = Math.max(0, Math.min(points, u.points));
        if (taken > 0) {
            u.points -= taken;
            JsonObject entry = new JsonObject(), source = new JsonObject();
            entry.addProperty("type", "debit");
            entry.addProperty("points", taken);
            source.addProperty("name", "Order");
            source.addProperty("reason", reason);
            entry.add("source", source);
            entry.add("creation", Json.date(System.currentTimeMillis()));
            u.history.add(entry);
        }
    }

    private User newUser() {
        User u = new User();
        u.id = String.format("6a3f%020x", 0x1000 + nextId++);
        users.add(u);
        return u;
    }

    private JsonObject withToken(JsonObject answer, User u) {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            token.append(Integer.toHexString(random.nextInt(16)));
        }
        byToken.put(token.toString(), u);
        answer.addProperty("token", token.toString());
        answer.add("user", u.json());
        return answer;
    }
}
