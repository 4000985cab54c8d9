package in.prisatra.prisatra.Utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the application, with Volley's default pool of network threads, and a
 * register queue with one thread of its own. CustomRequest blocks one of the first queue's threads
 * while its anonymous registration runs on the register queue, which the blocked requests cannot take.
 */
public class VolleyRequestQueue {

    private static VolleyRequestQueue mInstance;
    private final RequestQueue mRequestQueue;
    private final RequestQueue mRegisterQueue;

    private VolleyRequestQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        mRegisterQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1);
        mRegisterQueue.start();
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

    public RequestQueue getRegisterQueue() {
        return mRegisterQueue;
    }
}
