/*
 * Runs the app once in Robolectric as a launcher start, chaining screen after screen: each
 * activity is set up from the intent the previous one started, the looper is idled so network
 * answers land, and the screen is then drawn to a PNG and its visible texts are printed. Location
 * and onboarding state are set before the first screen, from system properties.
 */
package in.prisatra.prisatra;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import in.prisatra.prisatra.Activities.StartActivity;
import in.prisatra.prisatra.Utils.C;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host of the README's start command, not part of the test run: it starts the stub backend,
 * gives the device a location (system property {@code start.location}, "lat,lng") and the location
 * permission, launches StartActivity as the launcher would, follows each activity the app starts by
 * itself, and for each screen saves a PNG under target/screens/ and prints the texts it shows.
 * {@code -Dstart.onboarded=true} starts as a device on which onboarding was already done.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Backend: " + TestSupport.backend().baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The default location applies unless start.location is given; each part is trimmed before
        // parsing, so "12.97, 77.60" also works.
        String[] latLng = System.getProperty("start.location", "12.9725,77.6070").split(",");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(latLng[0].trim()));
        location.setLongitude(Double.parseDouble(latLng[1].trim()));
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
        // Boolean.getBoolean reads a system property, so onboarding is only marked done when
        // -Dstart.onboarded=true is passed.
        if (Boolean.getBoolean("start.onboarded")) {
            app.getSharedPreferences(C.PRISATRA_PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putBoolean(C.ONBOARDING_DONE, true).commit();
        }

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, StartActivity.class);
        File screens = new File("target/screens");
        screens.mkdirs();
        // Removes PNGs from an earlier run so the folder only shows this run's screens.
        for (File old : screens.listFiles()) {
            old.delete();
        }
        // Follows the chain until an activity starts nothing or ten screens have been shown, which
        // bounds screens that start each other in a loop.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            for (int i = 0; i < 40; i++) { // let the screen's first network answers arrive
                TestSupport.idle();
                Thread.sleep(50);
            }
            // Names files by order and class, such as "1-StartActivity.png".
            String name = screen + "-" + type.getSimpleName();
            save(activity.getWindow().getDecorView(), new File(screens, name + ".png"));
            System.out.println("== Screen " + name + " (target/screens/" + name + ".png)");
            printTexts(activity.getWindow().getDecorView());
            // Only the first activity this screen started is followed.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void save(View view, File file) throws IOException {
        // At least 1 by 1, since a bitmap cannot have a zero size even when the view was never
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // Hidden views and their whole subtree are skipped, so only texts on screen are printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
