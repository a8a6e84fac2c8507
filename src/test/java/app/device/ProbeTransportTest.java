package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each transport family against a peer this test runs on 127.0.0.1: frames become StoredRecords
 * delivered as 8006, the probe's live bit becomes 8003, a silent link drops with 8002 arg1 0.
 */
@RunWith(RobolectricTestRunner.class)
public class ProbeTransportTest {
    /**
     * The callback copies the fields because the looper recycles the Message after it is handled.
     */
    static class Seen {
        int what;
        Object obj;
        int arg1;
    }

    private DeviceManager dm;
    private final List<Seen> seen = new ArrayList<>();
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Socket> peers = new ArrayList<>();
    private ProfileBase profile;

    @Before
    public void setUp() {
        // Both singletons are cleared so the manager is bound to this test's application and holds
        // no handler from an earlier test.
        DeviceManager.instance = null;
        PreferenceStore.instance = null;
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        dm = DeviceManager.getInstance(RuntimeEnvironment.getApplication());
        // This handler runs on the main looper, so messages reach seen only when waitFor idles it.
        dm.handlers.add(new Handler(Looper.getMainLooper(), msg -> {
            Seen s = new Seen();
            s.what = msg.what;
            s.obj = msg.obj;
            s.arg1 = msg.arg1;
            seen.add(s);
            return true;
        }));
    }

    @After
    public void tearDown() throws Exception {
        if (profile != null) {
            profile.stop();
        }
        for (Socket s : peers) {
            s.close();
        }
        for (ServerSocket s : servers) {
            s.close();
        }
    }

    private ServerSocket listen(int port) throws Exception {
        ServerSocket server = new ServerSocket();
        // Address reuse lets the next test bind the same fixed port while the previous socket
        // lingers in TIME_WAIT.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        // accept waits at most 5 s, then throws if the profile never connects.
        server.setSoTimeout(5000);
        servers.add(server);
        return server;
    }

    private Socket accept(ServerSocket server) throws Exception {
        Socket s = server.accept();
        peers.add(s);
        return s;
    }

    private boolean waitFor(Predicate<List<Seen>> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Queued main-looper messages run before the predicate is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.test(seen)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Writes the bytes every 100 ms, as a probe repeats its status, until done or the time is up. */
    private boolean repeatUntil(OutputStream out, byte[] bytes, Predicate<List<Seen>> done, long millis)
            throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            out.write(bytes);
            if (waitFor(done, 100)) {
                return true;
            }
        }
        return false;
    }

    private static long count(List<Seen> list, int what, int arg1) {
        // An arg1 below 0 matches any arg1, so count(l, 8006, -1) counts every delivered frame.
        return list.stream().filter(s -> s.what == what && (arg1 < 0 || s.arg1 == arg1)).count();
    }

    private List<StoredRecord> records() {
        List<StoredRecord> out = new ArrayList<>();
        for (Seen s : seen) {
            if (s.what == 8006) {
                out.add((StoredRecord) s.obj);
            }
        }
        return out;
    }

    /** Line packets first..first+count-1 of one frame: sync, header, line number, 512 samples. */
    static byte[] lines(int first, int count, int header) {
        // Each packet is 525 bytes: 8 sync, 1 header, 1 line number and 512 samples make 522, and
        // the last 3 stay 0.
        byte[] out = new byte[count * 525];
        for (int i = 0; i < count; i++) {
            int o = i * 525;
            byte[] sync = {90, -91, -1, 0, 90, -91, -1, 0};
            System.arraycopy(sync, 0, out, o, 8);
            out[o + 8] = (byte) header;
            // The line number is one byte, so first + i must stay below 256.
            out[o + 9] = (byte) (first + i);
            for (int j = 0; j < 512; j++) {
                // j / 4 gives levels 0..127 rising along the line.
                out[o + 10 + j] = (byte) (j / 4);
            }
        }
        return out;
    }

    /** One S-family frame: a status packet (payload 10 power, 11 zoom, 12 gain), then images. */
    static byte[] streamFrame(int power, int zoom, int gain, int images) {
        byte[] out = new byte[(images + 1) * 525];
        for (int i = 0; i <= images; i++) {
            int o = i * 525;
            byte[] sync = {90, -91, -1, 0, 90, -91, -1, 0};
            System.arraycopy(sync, 0, out, o, 8);
            // Packet 0, with header 255, carries the status; the image packets have header 1.
            out[o + 8] = (byte) (i == 0 ? 255 : 1);
        }
        out[22] = (byte) power;
        out[23] = (byte) zoom;
        out[24] = (byte) gain;
        return out;
    }

    @Test
    public void lineLinkDeliversFramesFreezeAndDropsWhenSilent() throws Exception {
        ServerSocket data = listen(5002);
        ServerSocket control = listen(5003);
        ScanSettings model = new KcbProbe("KC-1C 1A000001");
        // n is the model's lines per frame, so each frame is n line packets.
        int n = model.params.size;
        profile = model.createProfile();
        profile.deviceManager = dm;
        profile.start();
        OutputStream dataOut = accept(data).getOutputStream();
        OutputStream controlOut = accept(control).getOutputStream();
        // The connected report (8002, arg1 1) must come before any status is sent.
        assertTrue(waitFor(l -> count(l, 8002, 1) >= 1, 3000));

        // The last status byte, 70, is the level every record below must carry.
        assertTrue(repeatUntil(controlOut, new byte[] {90, -91, (byte) 0x82, 70}, l -> count(l, 8003, 1) == 1, 3000));
        for (int f = 0; f < 3; f++) {
            dataOut.write(lines(0, n, 0));
        }
        dataOut.write(lines(0, 1, 0));
        assertTrue(waitFor(l -> count(l, 8006, -1) == 3, 3000));
        for (StoredRecord r : records()) {
            assertEquals(n * 512, r.data.length);
            assertEquals(2, r.mode);
            assertEquals(70, r.level);
        }

        // 0x82 to 0x02 clears the top bit, which must turn into 8003 with arg1 0.
        assertTrue(repeatUntil(controlOut, new byte[] {90, -91, 0x02, 70}, l -> count(l, 8003, 0) == 1, 3000));
        // The control link times out after 5 s without a status.
        assertTrue(waitFor(l -> count(l, 8002, 0) == 1, 8000));
    }

    @Test
    public void monitorLinkDeliversFramesAndFreeze() throws Exception {
        ServerSocket sink = listen(5001);
        ServerSocket data = listen(5002);
        ServerSocket control = listen(5003);
        profile = new WmpProfile("SV-1 1A000001").createProfile();
        profile.deviceManager = dm;
        profile.start();
        accept(sink);
        OutputStream dataOut = accept(data).getOutputStream();
        OutputStream controlOut = accept(control).getOutputStream();
        assertTrue(waitFor(l -> count(l, 8002, 1) >= 1, 3000));

        // Gain 63 of 127 is 67 on the 30..105 scale.
        assertTrue(repeatUntil(controlOut, new byte[] {90, -91, (byte) 0x81, 63}, l -> count(l, 8003, 1) == 1, 3000));
        dataOut.write(lines(0, 128, 0));
        dataOut.write(lines(0, 128, 0));
        dataOut.write(lines(0, 1, 0));
        assertTrue(waitFor(l -> count(l, 8006, -1) == 2, 3000));
        for (StoredRecord r : records()) {
            assertEquals(128 * 512, r.data.length);
            assertEquals(1, r.mode);
            assertEquals(67, r.level);
        }

        assertTrue(repeatUntil(controlOut, new byte[] {90, -91, 0x01, 63}, l -> count(l, 8003, 0) == 1, 3000));
        // The probe closes its links: the monitor hears it at once.
        for (Socket s : peers) {
            s.close();
        }
        assertTrue(waitFor(l -> count(l, 8002, 0) == 1, 2000));
    }

    @Test
    public void monitorConnectsOnceEachLinkHasReportedEvenIfOneReportsTwice() {
        // Links get states 1, 2 and 3; a second update from links[0] must not count for the other
        // links.
        ThreeLinkProfile controller = (ThreeLinkProfile) new WmpProfile("SV-1 1A000001").createProfile();
        ConnectionMonitor monitor = controller.port;
        SocketConnection[] links = new SocketConnection[3];
        for (int i = 0; i < 3; i++) {
            links[i] = new SocketConnection(monitor);
            links[i].state = i + 1;
        }
        monitor.socket = links[0];
        monitor.dataLink = links[1];
        monitor.controlLink = links[2];
        monitor.updateConnection(links[0]);
        monitor.updateConnection(links[0]);
        monitor.updateConnection(links[1]);
        monitor.updateConnection(links[2]);
        assertTrue(monitor.isConnected());
        // Resetting any one link must drop the connected state.
        monitor.resetConnection(links[1]);
        assertFalse(monitor.isConnected());
    }

    @Test
    public void connectingALinkAgainKeepsTheNewConnection() throws Exception {
        ServerSocket server = listen(5002);
        SocketConnection link = new SocketConnection(new LinkManager());
        link.connect("127.0.0.1", 5002, 990);
        accept(server);
        // The first reader is left blocked in its read while the link connects again.
        link.setReadTimeout(0);
        Thread.sleep(100); // the first reader waits in its read
        link.connect("127.0.0.1", 5002, 990);
        accept(server);
        // After 300 ms, the first reader's end must not have closed the new connection.
        Thread.sleep(300);
        assertTrue(link.isConnected());
        link.disconnect();
    }

    @Test
    public void aProfileNamingItsProbesAddressLeavesOtherReceiversAlone() {
        new WfpDevice("SF-1A 1A000001").createProfile();
        new WmpDevice2("HD-1A 1A000001").createProfile();
        // Creating these profiles must leave the shared default host as it was.
        assertEquals("192.168.1.1", StreamReceiver.DEFAULT_HOST);
    }

    @Test
    public void streamLinkDeliversWholeFramesOnlyAndDropsWhenSilent() throws Exception {
        ServerSocket stream = listen(52001);
        profile = new WmpDevice("SV-1 1A000001").createProfile();
        profile.deviceManager = dm;
        profile.start();
        OutputStream out = accept(stream).getOutputStream();
        assertTrue(waitFor(l -> count(l, 8002, 1) >= 1, 3000));

        // Power-on statuses until the receiver reports it, then a whole, a short and a whole frame.
        assertTrue(repeatUntil(out, streamFrame(1, 2, 70, 1), l -> count(l, 8003, 1) == 1, 3000));
        out.write(streamFrame(1, 2, 70, 128));
        // The 100-image frame is short of 128 lines and must yield no record.
        out.write(streamFrame(1, 2, 70, 100));
        out.write(streamFrame(1, 2, 70, 128));
        out.write(streamFrame(1, 2, 70, 1));
        assertTrue(waitFor(l -> count(l, 8006, -1) == 2, 3000));
        // A second wait and idle so that a late third record would fail the size check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, records().size());
        for (StoredRecord r : records()) {
            assertEquals(128 * 512, r.data.length);
            assertEquals(2, r.mode);
            assertEquals(70, r.level);
        }

        assertTrue(repeatUntil(out, streamFrame(0, 2, 70, 1), l -> count(l, 8003, 0) == 1, 3000));
        // The stream times out after 5 s without data.
        assertTrue(waitFor(l -> count(l, 8002, 0) == 1, 8000));
    }

    @Test
    public void gainIsHeldThenTakenFromTheProbeOnlyOnceItReportsOne() {
        ImagePipeline pipeline = (ImagePipeline) new KcbProbe("KC-1C 1A000001").createProfile();
        pipeline.setLevel(70);
        for (int tick = 0; tick < 8; tick++) {
            // Ticks 0..7 send the set level with the top bit: 0x80 | 70 = 198, which is -58 as a
            // byte.
            assertEquals((byte) (0x80 | 70), pipeline.buildStatusBytes(tick)[3]);
        }
        // The probe has reported no level yet, so the set one stays.
        assertEquals(70, pipeline.buildStatusBytes(8)[3]);
        assertEquals(70, pipeline.buildStatusBytes(9)[3]);
        pipeline.onStatus(new byte[] {90, -91, (byte) 0x80, 75});
        // This status is built and not checked; the reported 75 is checked from tick 11.
        pipeline.buildStatusBytes(10);
        assertEquals(75, pipeline.buildStatusBytes(11)[3]);
    }

    /** Feeds the bytes and drains the buffer; returns how many frames were completed. */
    static int frames(SonarFrameBuffer buffer, byte[] bytes) {
        int done = 0;
        int event = buffer.feed(bytes);
        // Each non-zero event is drained with an empty feed until feed returns 0; event 2 marks a
        // completed frame.
        while (event != 0) {
            if (event == 2) {
                done++;
            }
            event = buffer.feed(new byte[0]);
        }
        return done;
    }

    @Test
    public void outOfOrderOrHeaderChangedLinesDropTheFrame() {
        SonarFrameBuffer whole = new SonarFrameBuffer(128, 0);
        assertEquals(1, frames(whole, ProfileBase.concat(lines(0, 128, 0), lines(0, 1, 0))));

        SonarFrameBuffer gap = new SonarFrameBuffer(128, 0);
        byte[] missing = ProfileBase.concat(lines(0, 64, 0), lines(65, 63, 0));
        assertEquals(0, frames(gap, ProfileBase.concat(missing, lines(0, 1, 0))));

        SonarFrameBuffer header = new SonarFrameBuffer(128, 0);
        byte[] changed = ProfileBase.concat(lines(0, 64, 0), ProfileBase.concat(lines(64, 1, 1), lines(65, 63, 0)));
        assertEquals(0, frames(header, ProfileBase.concat(changed, lines(0, 1, 0))));
    }
}
