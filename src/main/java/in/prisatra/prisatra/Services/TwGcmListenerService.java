/*
 * Turns each GCM message into a NotificationModel and posts it as a system notification.
 * onMessageReceived parses the optional extra JSON into a NotificationMetaModel and leaves it null
 * on bad JSON. sendNotification then builds a one-shot PendingIntent to NotificationScreen,
 * creates the channel on API 26 and later, and posts the notification under an id taken from the
 * clock.
 */
package in.prisatra.prisatra.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import in.prisatra.prisatra.Activities.NotificationScreen;
import in.prisatra.prisatra.Models.NotificationMetaModel;
import in.prisatra.prisatra.Models.NotificationModel;
import in.prisatra.prisatra.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives push messages and posts a notification that opens NotificationScreen with the message
 * as its "notification" extra. Message data keys (all strings): message (the text shown), type
 * (orderAccepted, orderComplete, orderDelivered, orderCancelled or generic), redirect ("true" to
 * open My Orders) and extra (JSON text such as {"userOrderRef":"..."}).
 */
public class TwGcmListenerService extends GcmListenerService {

    private static final String TAG = "TwGcmListenerService";
    /**
     * All notifications use this one channel. Creating a channel whose id already exists does not
     * add a second one, so creating it on every message is harmless.
     */
    private static final String CHANNEL_ID = "orders";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        NotificationMetaModel extra = null;
        try {
            // A missing extra leaves extra null; an extra without userOrderRef yields a
            // NotificationMetaModel holding a null reference.
            if (data.getString("extra") != null) {
                extra = new NotificationMetaModel(new JSONObject(data.getString("extra")).optString("userOrderRef", null));
            }
        } catch (JSONException e) {
            // The notification is still posted, just without an order reference.
            Log.w(TAG, "Bad extra: " + data.getString("extra"));
        }
        // Only the exact string "true" gives true; a missing key or any other value gives false.
        NotificationModel notification = new NotificationModel(data.getString("message"), data.getString("type"),
                "true".equals(data.getString("redirect")), extra);
        sendNotification(notification);
    }

    private void sendNotification(NotificationModel notification) {
        // The remainder keeps the value within int range before the cast; for example, 2147483650
        // ms gives 3. Each message gets its own id, so notifications don't replace one another,
        // unless two arrive in the same millisecond.
        int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        Intent intent = new Intent(this, NotificationScreen.class);
        // Activities above an existing NotificationScreen in the task are cleared when the
        // notification is opened.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notification", notification);
        // The unique request code (id) keeps each notification's extras apart, since
        // PendingIntents that differ only in extras would otherwise match and share one set of
        // extras.
        int flags = PendingIntent.FLAG_ONE_SHOT;
        // FLAG_IMMUTABLE exists only from API 23; newer platform versions require every
        // PendingIntent to state whether it is mutable.
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, flags);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; older versions ignore the channel id passed to the
        // builder.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.order_notifications), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notification.getMessage())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(id, builder.build());
    }
}
