/*
 * Collects shared constants: preference file and key names, fixed request codes, display labels,
 * and the server address with its routes and JSON field names. Only BASE_URL is computed, and it
 * is fixed once when the class loads.
 */
package in.prisatra.prisatra.Utils;

public class C {

    public static final String PRISATRA_PREFERENCES = "PrisatraPreferences";

    /**
     * Keys for shared preferences
     **/
    public static final String API_REGISTERED = "prisatra_registered_user";

    /**
     * CustomRequest treats a token as present only when this key is non-null and API_REGISTERED is
     * true.
     */
    public static final String AUTH_TOKEN = "prisatra_auth_token";

    public static final String SIGNUP_STATUS = "prisatra_logged_user";

    public static final String ONBOARDING_DONE = "OnBoardingDone";

    public static final String BOOKEVENT = "Book Event";

    public static final String DEFAULT_USERNAME = "twNone";

    public static final String DEFAULT_PASSWORD = "twNone";

    public static final String SERVEONSEAT = "Serve On Seat";

    public static final String PICKUP = "Pickup At The Counter";

    public static final int LOGIN_REQUEST = 1;

    public static final int LOGIN_CHECKOUT_REQUEST = 2;

    public static final int CHECKOUT = 3;

    public static final int ZAAKPAY_RESPONSECODE = 55;

    public static final String PLACE_ORDER_STATUS = "placeorderstatus";

    public static final int VERTICAL_ITEM_SPACE = 24;

    /**
     * Read from the system property prisatra.baseUrl, falling back to the given address. Changing
     * the property after the class loads has no effect.
     */
    public static final String BASE_URL = System.getProperty("prisatra.baseUrl", "https://api.foodapp.example");

    public static final String AUTHORIZATION_HEADER_FIELD = "Authorization";

    public static final String REGISTER_URL = "/user/register";

    public static final String OUTLET_ROUTE = "/outlet";

    public static final String COORDINATES = "coordinates";

    public static final String QUERY = "query";

    public static final String RADIUS = "radius";

    public static final double DEFAULT_RADIUS_PLACES = 2000;

    /**
     * All three are JSON keys in the register request; USERNAME and MOBILE are also used as
     * preference keys for the stored user.
     */
    public static final String USERNAME = "username", PASSWORD = "password", MOBILE = "mobile";

    public static final String ID = "id", NAME = "name", NUMBER = "number";

}
