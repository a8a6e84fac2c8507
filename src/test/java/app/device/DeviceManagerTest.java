package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import probe.ProbeStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    /** what, obj, arg1 of each message DeviceManager dispatched, with the time it was handled. */
    static class Seen {
        /**
         * Fields are copied at handling time because the Message object is recycled after
         * dispatch.
         */
        int what;
        Object obj;
        int arg1;
        long at;
    }

    private DeviceManager dm;
    private final List<Seen> seen = new ArrayList<>();
    private ProbeStandIn probe;

    @Before
    public void setUp() {
        // Clears the singletons so each test builds fresh instances on the Robolectric
        // application.
        DeviceManager.instance = null;
        PreferenceStore.instance = null;
        UsbDeviceManager.instance = null;
        dm = DeviceManager.getInstance(RuntimeEnvironment.getApplication());
        // Posted to the main looper, so messages are handled only when await idles it.
        dm.handlers.add(new Handler(Looper.getMainLooper(), msg -> {
            Seen s = new Seen();
            s.what = msg.what;
            s.obj = msg.obj;
            s.arg1 = msg.arg1;
            s.at = System.currentTimeMillis();
            seen.add(s);
            return true;
        }));
    }

    @After
    public void tearDown() {
        dm.setDiscoveryEnabled(false);
        if (dm.connection != null) {
            dm.connection.stop();
        }
        if (probe != null) {
            probe.stop();
        }
    }

    private Seen await(long timeoutMs, Predicate<Seen> wanted) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Only entries added since the last pass are tested; returns null if nothing matches
        // before the timeout.
        int from = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (; from < seen.size(); from++) {
                if (wanted.test(seen.get(from))) {
                    return seen.get(from);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void findDeviceBuildsTheModelsClass() {
        // findDevice builds only the models listed here.
        dm.supportedModels = new String[]{"SA-1C", "SV-1", "SX-4C", "KC-3C", "KC-3CS"};
        assertTrue(dm.findDevice("SA-1C 1A000001") instanceof Sa1cDevice);
        assertTrue(dm.findDevice("SV-1 1A000001") instanceof WmpProfile);
        assertTrue(dm.findDevice("SX-4C 1A000001") instanceof Sx4cDevice);
        assertTrue(dm.findDevice("KC-3CS 1A000001") instanceof KcbDevice);
        // Without the space after the model no prefix matches.
        assertNull(dm.findDevice("KC-3CS1A000001"));
        // A model left out of supportedModels is not built.
        assertNull(dm.findDevice("SV-1S 1A000001"));
        // The same SV-1 description builds nothing once "1" is in blockedIds.
        dm.blockedIds = new String[]{"1"};
        assertNull(dm.findDevice("SV-1 1A000001"));
    }

    /** Discovery (8001 with the model's class), connection (8002), unfreeze, frames (8006). */
    private StoredRecord discoverAndStream(String model, int layout, Class<?> type) throws Exception {
        probe = new ProbeStandIn(model);
        probe.layout = layout;
        probe.start();
        dm.supportedModels = new String[]{model};
        dm.setDiscoveryEnabled(true);

        // 8001 with a device is discovery, and 8002 with arg1 1 is the connection.
        Seen found = await(8000, s -> s.what == 8001 && s.obj != null);
        assertTrue(type.isInstance(found.obj));
        assertEquals(probe.name, ((SonarParams) found.obj).description);
        assertTrue(await(8000, s -> s.what == 8002 && s.arg1 == 1) != null);

        Thread.sleep(500); // the statuses the profile sends at link-up go first
        dm.connection.toggleLive();
        Seen frame = await(8000, s -> s.what == 8006);
        assertTrue(probe.live);
        StoredRecord record = (StoredRecord) frame.obj;
        // The frame refers to the same device object that discovery reported.
        assertTrue(record.state == found.obj);
        return record;
    }

    @Test
    public void transportLStreamsAndTheDeviceClearsThreeSecondsAfterTheProbeGoes() throws Exception {
        StoredRecord record = discoverAndStream("SS-3S", 0x00, WapDevice.class);
        assertTrue(record.data.length > 0);

        long stopped = System.currentTimeMillis();
        probe.stop();
        Seen cleared = await(8000, s -> s.what == 8001 && s.obj == null);
        // Allows 500 ms of timing slack below the three seconds named in the test.
        assertTrue(cleared.at - stopped >= 2500);
        assertNull(dm.currentDevice);
    }

    @Test
    public void transportMStreams() throws Exception {
        StoredRecord record = discoverAndStream("SV-1", 0x80, WmpProfile.class);
        // 128 * 512 = 65536 bytes per frame.
        assertEquals(128 * 512, record.data.length);
    }

    @Test
    public void transportSStreams() throws Exception {
        StoredRecord record = discoverAndStream("SV-1S", 0x00, WmpDevice.class);
        assertEquals(128 * 512, record.data.length);
        assertEquals(probe.gain, record.level);
    }

    @Test
    public void discoveryDisabledAtOnceLeavesThePortFree() throws Exception {
        dm.setDiscoveryEnabled(true);
        Thread discovery = dm.discoveryThread;
        dm.setDiscoveryEnabled(false);
        discovery.join(5000);
        // Binding 52012 throws if the discovery thread still holds the port.
        new DatagramSocket(52012).close();
    }

    @Test
    public void announceWithoutTheFullHeaderIsIgnored() throws Exception {
        dm.supportedModels = new String[]{"SS-3S"};
        dm.setDiscoveryEnabled(true);
        byte[] b = new byte[96];
        b[0] = 0x55; // the other three header bytes are wrong
        b[3] = 1;
        byte[] name = "SS-3S 1A000001".getBytes();
        System.arraycopy(name, 0, b, 64, name.length);
        try (DatagramSocket udp = new DatagramSocket()) {
            // Six packets 500 ms apart, so discovery has about three seconds to react to any of
            // them.
            for (int i = 0; i < 6; i++) {
                udp.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), 52012));
                Thread.sleep(500);
            }
        }
        assertNull(await(500, s -> s.what == 8001 && s.obj != null));
    }
}
