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
    private final Context mContext;
    private final RequestQueue mRequestQueue;

    private VolleyRequestQueue(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static synchronized VolleyRequestQueue getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new application object means a new process (or a new test application): start afresh.
        if (mInstance == null || mInstance.mContext != appContext) {
            if (mInstance != null) {
                mInstance.mRequestQueue.stop();
            }
            mInstance = new VolleyRequestQueue(appContext);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
