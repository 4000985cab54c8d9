/*
 * Runs on the worker thread that IntentService provides. It fetches the GCM token for the app's
 * sender id and posts it to the server through a CustomRequest on the shared Volley queue. Every
 * outcome, whether the token fetch fails, the request fails or the server answers, ends in
 * registrationDone. That records whether the token was accepted and broadcasts completion, so
 * listeners hear back once per run.
 */
package in.prisatra.prisatra.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.C;
import in.prisatra.prisatra.Utils.CustomRequest;
import in.prisatra.prisatra.Utils.VolleyRequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets this install's InstanceID token and sends it to the server (POST /user/device {token}).
 * The answer sets GCMpreferences.SENT_TOKEN_TO_SERVER in PrisatraPreferences and broadcasts
 * GCMpreferences.REGISTRATION_COMPLETE locally. Started by MainActivity and on every token refresh.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    /**
     * The system creates the service through this no-argument constructor; the name is given to
     * its worker thread.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        try {
            // getToken blocks on network work, which is allowed here because onHandleIntent runs
            // off the main thread.
            String token = InstanceID.getInstance(context).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            // Sending is asynchronous: onHandleIntent returns once the request is queued, and the
            // outcome arrives later through Volley's callbacks.
            sendRegistrationToServer(context, token);
        } catch (Exception e) {
            // Catching Exception covers both a failed getToken and a JSONException from building
            // the body.
            Log.d(TAG, "Failed to complete token refresh", e);
            registrationDone(context, false);
        }
    }

    private void sendRegistrationToServer(final Context context, String token) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("token", token);
        CustomRequest request = new CustomRequest(Request.Method.POST, C.BASE_URL + "/user/device", body, context,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A missing status counts as false, so the token is recorded as not sent.
                        registrationDone(context, response.optBoolean("status"));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Token not sent: " + error);
                        registrationDone(context, false);
                    }
                });
        VolleyRequestQueue.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Takes the context explicitly because it runs from Volley callbacks, which can fire after
     * onHandleIntent has returned and the service has stopped.
     */
    private static void registrationDone(Context context, boolean sent) {
        SharedPreferences preferences = context.getSharedPreferences(C.PRISATRA_PREFERENCES, Context.MODE_PRIVATE);
        // apply writes to disk in the background, but the in-memory value changes at once, so
        // receivers of the broadcast read the new flag.
        preferences.edit().putBoolean(GCMpreferences.SENT_TOKEN_TO_SERVER, sent).apply();
        // The broadcast carries no extras; receivers must read SENT_TOKEN_TO_SERVER to learn the
        // outcome.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(GCMpreferences.REGISTRATION_COMPLETE));
    }
}
