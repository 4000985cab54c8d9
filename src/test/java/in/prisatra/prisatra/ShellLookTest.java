package in.prisatra.prisatra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import in.prisatra.prisatra.Activities.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellLookTest {
    @Before
    public void setUp() { TestSupport.backend(); }

    static void save(Activity a, String name) throws Exception {
        for (int i = 0; i < 30; i++) { TestSupport.idle(); Thread.sleep(50); }
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/shell/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    static Location loc(double lat, double lng) { Location l = new Location("gps"); l.setLatitude(lat); l.setLongitude(lng); return l; }

    @Test
    public void look() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity m = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("LocationEntity", loc(12.9725, 77.6070))).setup().get();
        save(m, "main");
        ((DrawerLayout) m.findViewById(R.id.drawerLayout)).openDrawer(Gravity.START);
        save(m, "drawer");
        save(Robolectric.buildActivity(OnBoardingActivity.class).setup().get(), "onboarding");
        save(Robolectric.buildActivity(LoginActivityNew.class, new Intent().putExtra("CHECKOUT", false)).setup().get(), "signup");
        save(Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get(), "oldlogin");
        save(Robolectric.buildActivity(ShareActivity.class).setup().get(), "share-out");
        save(Robolectric.buildActivity(OfferActivity.class).setup().get(), "offers");
        save(Robolectric.buildActivity(ContactUsActivity.class).setup().get(), "contact");
        save(Robolectric.buildActivity(PrivacyPolicy.class, new Intent().putExtra("path", "/privacy")).setup().get(), "privacy");
        save(Robolectric.buildActivity(SelectPlaceAtLocationActivity.class, new Intent().putExtra("LocationEntity", loc(12.9725, 77.6070))).setup().get(), "selectplace");
        save(Robolectric.buildActivity(StartActivity.class).setup().get(), "start");
    }
}
