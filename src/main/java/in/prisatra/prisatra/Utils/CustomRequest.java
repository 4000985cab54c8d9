package in.prisatra.prisatra.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds an Authorization header to every request. If no token is stored, getHeaders first registers
 * a default user and waits for the result; requests that find no token at the same time wait for
 * that one registration.
 */
public class CustomRequest extends JsonObjectRequest {

    // Volley request queue
    private RequestQueue mRequestQueue;

    // Request body
    private JSONObject mRequestBody;

    // Calling context
    public Context context;

    public CustomRequest(int method, String url, JSONObject jsonobject, Context context, Response.Listener listner,
                         Response.ErrorListener errorListener) {
        super(method, url, jsonobject, listner, errorListener);
        this.context = context;
        this.mRequestBody = jsonobject;
    }

    /**
     * Volley calls this on a network thread when the request is sent. That is why the blocking
     * wait below is done here.
     */
    @Override
    public Map getHeaders() throws AuthFailureError {

        //Header with Auth Key
        HashMap headers = new HashMap();
        // A new map is built on every call, so a token saved later is picked up by the next
        // request.
        headers.put("Content-Type", "application/json");

        // Collecting the auth token and performing the request
        SharedPreferences mPrisatraPreferences = context.getSharedPreferences(C.PRISATRA_PREFERENCES,
                Context.MODE_PRIVATE);

        // If user has registered or logged in previously and there is auth token stored in preferences
        if (mPrisatraPreferences.getBoolean(C.API_REGISTERED, false) && mPrisatraPreferences.getString(C.AUTH_TOKEN, null) != null) {

            // Auth token stored in Shared Preferences, loaded and added to request headers
            headers.put(C.AUTHORIZATION_HEADER_FIELD, mPrisatraPreferences.getString(C.AUTH_TOKEN, ""));
            Log.d("CustomRequest", "Tokens Returned from shared-preferences");

        } // If the auth token is not present in shared preferences
        else synchronized (CustomRequest.class) {
            // A request that waited here finds the token the one before it stored.
            if (mPrisatraPreferences.getBoolean(C.API_REGISTERED, false) && mPrisatraPreferences.getString(C.AUTH_TOKEN, null) != null) {
                headers.put(C.AUTHORIZATION_HEADER_FIELD, mPrisatraPreferences.getString(C.AUTH_TOKEN, ""));
                return headers;
            }

            // Building the request object for the register API
            JSONObject newRegisterUserRequestObject = new JSONObject();
            // Reached when API_REGISTERED is false or no token is stored; a stored token alone
            // does not select the first branch.
            JSONObject extra = new JSONObject();
            try {
                newRegisterUserRequestObject.put(C.USERNAME, C.DEFAULT_USERNAME);
                newRegisterUserRequestObject.put(C.PASSWORD, C.DEFAULT_PASSWORD);
                newRegisterUserRequestObject.put(C.MOBILE, "0");
                newRegisterUserRequestObject.put("extra", extra);
            } catch (JSONException e) {
                e.printStackTrace();
                // Volley delivers an AuthFailureError through this request's error listener.
                throw new AuthFailureError();
            }

            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            // A plain JsonObjectRequest, not a CustomRequest, so registering does not recurse into
            // this method. With a body, this constructor sends a POST. The future serves as both
            // listeners, so success and error both complete it.
            JsonObjectRequest registerRequest = new JsonObjectRequest(
                    C.BASE_URL + C.REGISTER_URL, newRegisterUserRequestObject, future, future);
            // Not through the cache: Volley holds back a request whose cache key matches one in
            // flight. It goes to the register queue's own thread, as every thread of the app's
            // queue may be blocked here.
            registerRequest.setShouldCache(false);
            mRequestQueue = VolleyRequestQueue.getInstance(context.getApplicationContext()).getRegisterQueue();
            mRequestQueue.add(registerRequest);

            try {
                // Blocks for up to 30 seconds. A Volley error arrives as an exception and lands in
                // the generic catch.
                JSONObject response = future.get(30, TimeUnit.SECONDS); // block
                // The token is saved only when status is true and the message is exactly "User
                // successfully saved". Anything else is a failure.
                Log.d("API_REGISTER_RESPONSE", "status=" + response.optBoolean("status") + ", message=" + response.optString("message"));
                // Checks for status boolean and then if the message matches
                if (response.getBoolean("status") && response.getString("message").equals("User successfully saved")) {
                    // Success and followed to save the auth token
                    SharedPreferences.Editor preferencesEditor = mPrisatraPreferences.edit();
                    // A missing "token" or "user" key throws JSONException, which the generic
                    // catch turns into AuthFailureError.
                    preferencesEditor.putString(C.AUTH_TOKEN, response.getString("token"));
                    preferencesEditor.putString(C.USERNAME, response.getJSONObject("user").getString("username"));
                    preferencesEditor.putBoolean(C.API_REGISTERED, true);
                    // commit() writes synchronously, so later requests take the stored-token
                    // branch.
                    preferencesEditor.commit();
                    Log.d("CustomRequest", "New Token Stored");

                    Log.d(C.USERNAME, response.getJSONObject("user").getString("username"));

                    // logging the information to the crashalytics to track the errors
                    Crashlytics.setUserIdentifier(mPrisatraPreferences.getString(C.MOBILE, "NewUserMobile"));
                    // NAME and MOBILE are not written in this method, so their placeholder
                    // defaults are sent when they are absent.
                    Crashlytics.setUserEmail(mPrisatraPreferences.getString(C.USERNAME, "NewUserEmail"));
                    Crashlytics.setUserName(mPrisatraPreferences.getString(C.NAME, "NewUserName") + " ( " + mPrisatraPreferences.getString(C.MOBILE, "NewUserMobile") + " )");
                } else {
                    // Failure, hence proceeding with exception
                    throw new AuthFailureError();
                }
            } catch (TimeoutException e) {
                // A timeout is reported with its own message.
                Log.d("Exception", e.toString());
                throw new AuthFailureError("Request Timeout");
            } catch (Exception e) {
                Log.d("Exception", e.toString());
                // Every other failure gets this message, including the AuthFailureError thrown
                // above for a rejected registration.
                throw new AuthFailureError("No Interet Connection Available");
            }

            // Reached only after a successful registration, so this is the token just saved.
            headers.put(C.AUTHORIZATION_HEADER_FIELD, mPrisatraPreferences.getString(C.AUTH_TOKEN, ""));
        }

        return headers;
    }
}
