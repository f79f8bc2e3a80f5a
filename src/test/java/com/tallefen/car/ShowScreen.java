package com.tallefen.car;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import com.dalbetia.car.R;
import com.tallefen.car.activity.UserLoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.tallefen.car.support.VehicleBluetooth;

import standin.server.VendorServer;
import standin.vehicle.Vehicle;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test (its name matches no Surefire include pattern): a tool that starts the vendor's server
 * stand-in on a free loopback port, points the app at it, attaches the vehicle stand-in, starts the app's launcher activity under
 * Robolectric, prints its view tree and saves a PNG, then does the same
 * for the screen it goes on to (the splash goes on to the login or the main screen).
 *
 *   mvn -q test -Dtest=ShowScreen [-Dactivity=com.tallefen.car.activity.UserLoginActivity] [-Dpng=target/screen.png]
 *       [-Dlogin=13800000000:abc123] (logs that account in on the login screen, then shows the main screen)
 *       [-Dvehicle=RK4100000001] (the vehicle stand-in in Bluetooth reach, bound to that account)
 *   (one PNG a screen: target/screen-SplashActivity.png ...)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {
    private static final String VEHICLE_MAC = "00:11:22:33:44:55";

    @Test
    public void show() throws Exception {
        VendorServer server = VendorServer.start();
        server.pointApp();
        // -Dlogin=phone:password: that account (with a gesture lock) on the server stand-in, logged in on the login screen
        String[] login = System.getProperty("login", "").split(":", 2);
        if (login.length == 2) {
            VendorServer.User user = server.addUser(login[0], login[1]);
            user.lockpass = "31323335";
            user.locktype = "0";
        }
        // -Dvehicle=SN: a classic controller with that serial in Bluetooth reach, bound to the -Dlogin account
        String sn = System.getProperty("vehicle", "");
        if (!sn.isEmpty()) {
            Vehicle vehicle = VehicleBluetooth.attach(sn, VEHICLE_MAC);
            vehicle.authorisePhone(VehicleBluetooth.PHONE_MAC);
            VendorServer.Device device = server.addStockDevice(sn, 1);
            device.mac1 = VEHICLE_MAC;
            device.authCode = vehicle.getAuthCode();
            device.owner = login[0];
        }
        Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        } else {
            intent = new Intent().setClassName(app, name);
        }
        // each screen that finishes itself and starts another (the splash) is followed to the next
        while (true) {
            Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
            // two seconds for the server's and the vehicle's replies to reach the screen
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            }
            show(activity, System.getProperty("png", "target/screen.png").replace(".png", "-" + activity.getClass().getSimpleName() + ".png"));
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            if (login.length == 2 && activity instanceof UserLoginActivity) {
                ((TextView) activity.findViewById(R.id.phoneNum)).setText(login[0]);
                ((TextView) activity.findViewById(R.id.password)).setText(login[1]);
                activity.findViewById(R.id.next_step).performClick();
                for (long end = System.currentTimeMillis() + 10000; shadowOf(activity).peekNextStartedActivity() == null
                        && System.currentTimeMillis() < end; Thread.sleep(20)) {
                    ShadowLooper.idleMainLooper();
                }
                ShadowLooper.idleMainLooper();
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || !activity.isFinishing()) break;
            intent = next;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void show(Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder();
        sb.append("Activity ").append(activity.getClass().getName()).append(" title=\"").append(activity.getTitle()).append("\"\n");
        dump(root, "", sb);
        System.out.print(sb);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(png);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("PNG " + root.getWidth() + "x" + root.getHeight() + ": " + out.getPath());
    }

    private static void dump(View v, String indent, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) return;
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // generated ids have no name
            }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            line.append(" text=\"").append(t.getText()).append('"');
            if (t.getText().length() == 0 && t.getHint() != null) line.append(" hint=\"").append(t.getHint()).append('"');
        }
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        line.append(" @").append(xy[0]).append(',').append(xy[1]).append(' ').append(v.getWidth()).append('x').append(v.getHeight());
        sb.append(line).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", sb);
        }
    }
}
