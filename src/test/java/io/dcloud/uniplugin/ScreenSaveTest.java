package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import com.mimero.smartkit.view.Screens;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import io.dcloud.PandoraEntry;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenSaveTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UploadServer server;

    @After
    public void tearDown() {
        Screens.reset();
        // The proxy properties are JVM-wide; left set, they would send other tests' HTTP to a
        // closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop();
        }
    }

    private static Intent save(Activity screen, int port) throws InterruptedException {
        // Plain HTTP then goes to the local server whatever host the screen posts to.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Screens.deliver(Screens.record(60, 1, 100));
        screen.findViewById(com.mimero.smartkit.R.id.button_save_image).performClick();
        // The save returns before the upload answers: the UI thread does not wait for the network.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        Intent started = null;
        // Real time passes while the upload runs on another thread. Idling the main looper lets
        // its result, posted back there, start the next activity.
        for (long end = System.currentTimeMillis() + 15000; started == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(PandoraEntry.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void savedImageIsUploadedAsJpegAndTheAnswerGoesToTheHost() throws Exception {
        server = new UploadServer(folder.newFolder("server"));
        SmartActivity screen = Screens.open(SmartActivity.class, "E-1042");

        Intent started = save(screen, server.port());

        byte[] posted = Files.readAllBytes(server.received.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, posted[0]);
        assertEquals((byte) 0xD8, posted[1]);
        assertEquals("{\"code\":200,\"name\":\"temp.jpg\",\"size\":" + posted.length + "}", started.getStringExtra("respond"));

        // Only BackPageActivity saves to the photo album too.
        assertEquals(0, albumJpegs(screen));
        // The second screen needs a fresh DeviceManager, as after closing the first.
        Screens.reset();
        BackPageActivity backPage = Screens.open(BackPageActivity.class, "E-1042");
        save(backPage, server.port());
        assertEquals(1, albumJpegs(backPage));
    }

    private static int albumJpegs(Activity screen) {
        try (Cursor images = screen.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.MIME_TYPE + " = ?", new String[]{"image/jpeg"}, null)) {
            // A null cursor counts as no images.
            return images == null ? 0 : images.getCount();
        }
    }

    @Test
    public void backFatScreenHandsTheFailureAnswerOnWhenTheServerIsUnreachable() throws Exception {
        int closed;
        // The port is free when picked and nothing listens once it is closed, so connecting is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        SmartBackActivity screen = Screens.open(SmartBackActivity.class, "E-7");

        Intent started = save(screen, closed);

        // SmartBackActivity reports through "respond2", not "respond".
        assertTrue(started.getStringExtra("respond2").startsWith("upload failed"));
    }
}
