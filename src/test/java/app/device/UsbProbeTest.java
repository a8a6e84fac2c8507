package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import probe.ProbeStandIn;
import probe.UsbProbeStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbProbeStandIn.Connection.class)
public class UsbProbeTest {
    private DeviceManager dm;
    private final List<android.os.Message> seen = new ArrayList<>();
    /** Messages before this index were looked at by an earlier await. */
    private int from = 0;
    private UsbProbeStandIn usb;
    private ProbeStandIn wifi;

    @Before
    public void setUp() {
        DeviceManager.instance = null;
        PreferenceStore.instance = null;
        // All three singletons are cleared so nothing carries over from an earlier test.
        UsbDeviceManager.instance = null;
        dm = DeviceManager.getInstance(RuntimeEnvironment.getApplication());
        dm.handlers.add(new Handler(Looper.getMainLooper(), msg -> {
            // The copy is needed because the looper recycles the original after dispatch.
            seen.add(android.os.Message.obtain(msg));
            return true;
        }));
    }

    @After
    public void tearDown() throws InterruptedException {
        // The thread is read before discovery is disabled, then joined for up to 3 s, so it ends
        // before the next test resets the singletons.
        Thread discovery = dm.discoveryThread;
        dm.setDiscoveryEnabled(false);
        if (discovery != null) {
            discovery.join(3000);
        }
        if (dm.connection != null) {
            dm.connection.stop();
        }
        if (usb != null) {
            usb.detach();
        }
        if (wifi != null) {
            wifi.stop();
        }
    }

    private android.os.Message await(long timeoutMs, Predicate<android.os.Message> wanted) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // from persists across calls, so each message matches at most once and a later await
            // skips earlier ones.
            for (; from < seen.size(); from++) {
                if (wanted.test(seen.get(from))) {
                    return seen.get(from++);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Press and release: UsbLink reads the edges on 0xC3, SensorRecorder toggles streaming. */
    private void pressButton() throws InterruptedException {
        usb.button = true;
        // Each level is held 300 ms so that both the press and the release are read.
        Thread.sleep(300);
        usb.button = false;
        Thread.sleep(300);
    }

    /** Plug in, discovery names the model (8001), the button unfreezes, a frame arrives (8006). */
    private StoredRecord plugInAndStream(Class<?> type, String description) throws Exception {
        usb.attach();
        dm.setDiscoveryEnabled(true);
        // 8001 with a model names the probe; 8001 with a null obj reports it gone.
        android.os.Message found = await(8000, m -> m.what == 8001 && m.obj != null);
        assertNotNull(found);
        assertTrue(type.isInstance(found.obj));
        assertEquals(description, ((SonarParams) found.obj).description);

        pressButton();
        android.os.Message frame = await(8000, m -> m.what == 8006);
        assertNotNull(frame);
        assertTrue(usb.live);
        StoredRecord record = (StoredRecord) frame.obj;
        // The record's state must be the same instance discovery reported.
        assertTrue(record.state == found.obj);
        return record;
    }

    @Test
    public void fixedPidProbeStreamsAndUnpluggingResumesWifiDiscovery() throws Exception {
        dm.supportedModels = new String[]{"UL-1C", "SV-1S"};
        // PID 0xBC01 reports an empty name; serial ULC1A000001 must become the description UL-1C
        // 1A000001.
        usb = new UsbProbeStandIn(0xBC01, "", "ULC1A000001", 128);
        StoredRecord record = plugInAndStream(UlcDevice.class, "UL-1C 1A000001");
        assertEquals(128 * 512, record.data.length);

        // A second press freezes.
        pressButton();
        assertNotNull(await(2000, m -> m.what == 8003 && m.arg1 == 0));
        // After the second press the connection is no longer live.
        assertFalse(dm.connection.isLive());

        usb.detach();
        // Unplugging reports the model gone with a null obj.
        assertNotNull(await(8000, m -> m.what == 8001 && m.obj == null));

        wifi = new ProbeStandIn("SV-1S");
        wifi.start();
        // With USB gone, discovery must go on to find the Wi-Fi SV-1S.
        android.os.Message found = await(8000, m -> m.what == 8001 && m.obj != null);
        assertNotNull(found);
        assertTrue(found.obj instanceof WmpDevice);
    }

    @Test
    public void probeOnPidBcffIsNamedByWhatItReports() throws Exception {
        dm.supportedModels = new String[]{"UL-1C", "US-2C"};
        // On PID 0xBCFF the model comes from the reported "US-2C", here with 256 lines.
        usb = new UsbProbeStandIn(0xBCFF, "US-2C", "USC1A000002", 256);
        StoredRecord record = plugInAndStream(UscDevice.class, "US-2C 1A000002");
        assertEquals(256 * 512, record.data.length);
    }

    @Test
    public void profileStartedBeforeDiscoveryOpensTheProbeItself() throws Exception {
        usb = new UsbProbeStandIn(0xBC01, "", "ULC1A000004", 128);
        usb.attach();
        // Set on the manager so that tearDown stops this profile too.
        dm.connection = new UlcDevice("UL-1C 1A000004").createProfile();
        dm.connection.deviceManager = dm;
        dm.connection.start();
        pressButton();
        assertNotNull(await(8000, m -> m.what == 8006));
    }

    @Test
    public void probeWithoutPermissionOpensOnceTheUserGrantsIt() throws Exception {
        dm.supportedModels = new String[]{"UL-1C"};
        usb = new UsbProbeStandIn(0xBC01, "", "ULC1A000003", 128);
        usb.attach(false);
        dm.setDiscoveryEnabled(true);
        // Without permission no 8001 arrives within 2.5 s, and the device name is kept pending.
        assertNull(await(2500, m -> m.what == 8001));
        assertNotNull(UsbDeviceManager.instance.pendingDeviceName);

        usb.grantPermission();
        android.os.Message found = await(8000, m -> m.what == 8001 && m.obj != null);
        assertNotNull(found);
        assertEquals("UL-1C 1A000003", ((SonarParams) found.obj).description);
    }
}
