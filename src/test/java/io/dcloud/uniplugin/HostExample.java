package io.dcloud.uniplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.device.DeviceManager;
import probe.ProbeStandIn;

/**
 * The host's part, as an example: starts the screen named by -Dscreen (SmartActivity, SmartBackActivity or
 * BackPageActivity) with the ear number -Dear, as the host does, against the probe stand-in announcing -Dmodel;
 * a second after the probe is connected it presses freeze to go live, lets the screen run for -Dseconds and writes what it
 * shows to target/<screen>.png.
 * <pre>mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false -Dscreen=SmartBackActivity -Dear=A-17</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    @Test
    public void run() throws Exception {
        // Run by hand with system properties; each has a default so a bare run works.
        String screen = System.getProperty("screen", "SmartBackActivity");
        String ear = System.getProperty("ear", "A-17");
        long seconds = Long.getLong("seconds", 6);
        ProbeStandIn probe = new ProbeStandIn(System.getProperty("model", "SS-3S"));
        probe.start();
        try {
            // The screen name must be a simple class name in io.dcloud.uniplugin; anything that is
            // not an Activity fails here.
            Class<? extends Activity> screenClass = Class.forName("io.dcloud.uniplugin." + screen).asSubclass(Activity.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screenClass).putExtra("earNumber", ear);
            Activity activity = Robolectric.buildActivity(screenClass, intent).setup().get();
            // The probe starts frozen; freeze is pressed once, a second after the connection is made, as a user would.
            long connectedAt = 0;
            // 0 marks "not yet connected"; currentTimeMillis never returns 0 here.
            boolean pressed = false;
            long end = System.currentTimeMillis() + seconds * 1000;
            while (System.currentTimeMillis() < end) {
                // The looper clock and real time both advance, so tasks posted to the main thread
                // run and the probe's own threads keep pace.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                if (connectedAt == 0 && DeviceManager.getInstance(null).connection != null) {
                    connectedAt = System.currentTimeMillis();
                }
                // Pressed only once, a full second after the connection appears.
                if (!pressed && connectedAt != 0 && System.currentTimeMillis() - connectedAt >= 1000) {
                    activity.findViewById(com.mimero.smartkit.R.id.button_freeze).performClick();
                    pressed = true;
                }
            }
            View root = activity.getWindow().getDecorView();
            // The decor view was laid out by setup, so its size is the screen's.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // Written relative to the working directory, which is expected to hold "target".
            File file = new File("target", screen + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("HostExample: " + screen + " with ear number " + ear + " against " + probe.name
                    + " (" + probe.framesSent + " frames) -> " + file.getAbsolutePath());
            activity.finish();
        } finally {
            // Stops the probe even when the screen fails to start or the shot cannot be written.
            probe.stop();
        }
    }
}
