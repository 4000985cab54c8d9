/*
 * Routes the app's first screen. Without the onboarding flag in shared preferences it opens
 * OnBoardingActivity and finishes; otherwise each onResume calls findLocation. findLocation asks
 * for permission, takes the newest last-known fix across the enabled providers, and if there is
 * none registers this activity for updates on every provider. The first fix found or received goes
 * to openMain, which removes the updates and passes the Location to MainActivity under
 * LocationEntity. mWaiting records whether updates are registered, so onPause and openMain remove
 * them only when they were added.
 */
package in.prisatra.prisatra.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;
import in.prisatra.prisatra.Utils.C;

import java.util.ArrayList;

/**
 * The launcher. A first start goes through onboarding, which comes back here. Then the device's
 * location is found and MainActivity opens at it; until there is a fix the screen says so and waits.
 */
public class StartActivity extends AppCompatActivity implements LocationListener {

    private static final int REQUEST_LOCATION = 1;
    /**
     * Shown while no location permission is granted; tapping the message clears mAskedPermission
     * and tries again.
     */
    private static final String NEEDS_PERMISSION = "Prisatra needs your location to show the places near you.\nTap to allow it.";
    private static final String FINDING = "Finding your location...";
    private LocationManager mLocationManager;
    private TextView mMessage;
    /**
     * True only between registering for updates in findLocation and removing them in stopWaiting.
     */
    private boolean mWaiting = false;
    /**
     * Stops onResume, which runs again after the permission dialog, from asking over and over once
     * the user has refused.
     */
    private boolean mAskedPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences(C.PRISATRA_PREFERENCES, MODE_PRIVATE);
        if (!preferences.getBoolean(C.ONBOARDING_DONE, false)) {
            startActivity(new Intent(this, OnBoardingActivity.class));
            finish();
            // Returns before any layout is set; the isFinishing check in onResume then keeps
            // findLocation from using the unset fields.
            return;
        }

        setContentView(R.layout.activity_start);
        mMessage = (TextView) findViewById(R.id.start_message);
        ArrayList<TextView> textViews = new ArrayList<>();
        textViews.add(mMessage);
        AppUtils.setFont(this, textViews);
        mMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAskedPermission = false;
                findLocation();
            }
        });
        // Set only after the onboarding check, so every later use relies on the activity not
        // finishing early.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) {
            findLocation();
        }
    }

    @Override
    protected void onPause() {
        // Removing updates on pause means the next onResume registers them again from scratch.
        stopWaiting();
        super.onPause();
    }

    private boolean hasLocationPermission() {
        // Either fine or coarse permission is enough to go on.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void findLocation() {
        if (!hasLocationPermission()) {
            mMessage.setText(NEEDS_PERMISSION);
            // Asked once by itself; after a refusal only a tap on the message asks again.
            if (!mAskedPermission) {
                mAskedPermission = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            }
            return;
        }
        Location best = null;
        // Keeps the newest fix by getTime: fixes stamped 1000 ms and 5000 ms give the 5000 ms one.
        for (String provider : mLocationManager.getProviders(true)) {
            Location location = lastKnown(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            openMain(best);
            return;
        }
        // With no provider enabled the off message shows, but the activity still registers below
        // so a provider enabled later can answer.
        if (mLocationManager.getProviders(true).isEmpty()) {
            mMessage.setText("Your location is turned off.\nTurn it on to see the places near you.");
        } else {
            mMessage.setText(FINDING);
        }
        // Waits for one update from any provider, also from one that is turned on later.
        if (!mWaiting) {
            mWaiting = true;
            for (String provider : mLocationManager.getAllProviders()) {
                try {
                    // A minimum time and distance of 0 ask for the first fix as soon as it comes,
                    // delivered on the main thread.
                    mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // This provider is not allowed; the others still answer.
                }
            }
        }
    }

    private Location lastKnown(String provider) {
        try {
            return mLocationManager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            // A provider the granted permission does not cover has no fix to give.
            return null;
        }
    }

    private void stopWaiting() {
        if (mWaiting) {
            mWaiting = false;
            // removeUpdates drops this listener from every provider at once.
            mLocationManager.removeUpdates(this);
        }
    }

    private void openMain(Location location) {
        // Updates stop before MainActivity starts, so a second fix cannot open it again.
        stopWaiting();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("LocationEntity", location);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries only when a permission was granted; a refusal leaves the permission message and
        // waits for a tap.
        if (requestCode == REQUEST_LOCATION && hasLocationPermission()) {
            findLocation();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Ignores an update that arrives after the activity began to finish.
        if (!isFinishing()) {
            openMain(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Only the text changes, since this listener is already registered on every provider.
        mMessage.setText(FINDING);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
