package in.prisatra.prisatra.Utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the application, with Volley's default pool of network threads.
 * CustomRequest blocks one of those threads while its anonymous registration runs on another.
 */
public class VolleyRequestQueue {

    private static VolleyRequestQueue mInstance;
    private final RequestQueue mRequestQueue;

    private VolleyRequestQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static synchronized VolleyRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyRequestQueue(context.getApplicationContext());
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
