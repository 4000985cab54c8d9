package in.prisatra.prisatra.Services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class TwInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "TwInstanceIDLS";

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Run the registration again to fetch the updated token
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // Runs on every token refresh, so the registration service must cope with being started
        // repeatedly.
        startService(intent);
    }
}
