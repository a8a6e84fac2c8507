/*
 * Stand-in for the Wi-Fi ultrasound probe (hardware, not rebuilt). It announces a model on UDP 52012
 * and serves that model's transport on 127.0.0.1 as app.device reads it:
 *   L: TCP 5002 data + 5003 control (LinkManager), M: TCP 5001-5003 (ConnectionMonitor /
 *   ThreeLinkProfile), S: TCP 52001 (StreamReceiver / StreamFrameBuffer).
 * Frames are computed from a layered phantom (skin, fat, muscle at fixed depths in mm) so back fat
 * can be measured. It answers the app's 5A A5 status (run bit = freeze/unfreeze, zoom bits, gain)
 * by echoing it.
 * Loopback only, no dependencies beyond the JDK.
 * Run: java probe.ProbeStandIn "SS-3S" [L|M|S] [lines]   (Ctrl-C to stop)
 */
package probe;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProbeStandIn {
    static final List<String> S_MODELS = Arrays.asList("SV-1S", "HD-1A", "SV-1E", "HD-2", "SS-1", "SF-1A", "SU-2");
    static final List<String> M_MODELS = Arrays.asList("SV-1", "SV-3", "SF-1", "SL-1", "SL-2");
    static final List<String> LINES_160 = Arrays.asList("SS-2", "SS-2S", "SS-3S", "SS-3SA", "SS-3T", "SS-3H", "SS-3HS",
            "SS-5H", "SS-3C", "SS-5C", "SS-1A", "SC-1S", "SC-2C", "SL-2T", "SL-2H", "SX-1", "KC-1", "KC-1C", "KC-2C", "KC-3C", "KC-3CS",
            "KL-1", "KL-2", "KL-3C", "KL-4C", "EQ-1", "EQ-2", "EQ-3", "US-3C", "US-2T");
    static final List<String> LINES_256 = Arrays.asList("KW-1C", "SW-1C", "US-1C", "US-2C", "SA-1C");
    static final byte[] SYNC = {0x5A, (byte) 0xA5, (byte) 0xFF, 0x00, 0x5A, (byte) 0xA5, (byte) 0xFF, 0x00};
    /**
     * Sampling of the class DeviceManager builds for each model: the sample clock in MHz, the divisors of zoom steps
     * 0..3, then the models ("U:" for the class DeviceManager.findUsbDevice builds). One sample of a line stands for
     * 780000 / (clock / divisor) mm, as SonarParams.getRange and the renderer compute it, so the screen's Depth label
     * shows the depth of a line's shown samples. A model not listed is sampled as the first row.
     */
    static final String[] SAMPLING = {
            "50 11 20 25 36 SS-2 SS-2S SS-3S SS-3T SS-5H SS-3H SS-3HS SX-8CT KX-1C KX-1CT UX-1C SS-3SA SS-5HS UX-8C",
            "50 11 16 20 25 SS-1 SS-1A SS-1S SC-1S SC-2C SS-1B",
            "50 5 8 10 13 SL-1 SL-2 SC-2S SL-2T SL-2H",
            "50 3 4 5 7 SL-3 SL-1S SL-2S SL-3S SL-3V SL-3T KL-1 KL-2 KL-3C KL-4C SL-3C",
            "50 3 4 5 8 SX-1 SX-5C SX-1CS SX-4CS",
            "50 3 5 8 13 SL-5C",
            "50 6 8 13 15 SF-1 SF-1A SF-1B",
            "50 6 10 13 15 SF-2",
            "50 18 26 32 40 SU-1",
            "40 2 4 6 10 SL-2C KW-1C SA-1C SW-1C SL-5V DM-1L UL-1C UL-3C SL-5H UL-1H U:UL-1C U:UL-3C U:UL-1H U:UW-1C",
            "40 2 4 6 8 SX-7C SX-7L",
            "40 2 3 4 6 PL-1C U:PL-1C",
            "40 3 6 9 12 US-1C US-2C U:US-1C U:US-2C U:US-3C U:US-2T",
            "40 4 6 8 10 SR-1C UX-2C EQ-1 EQ-2 EQ-3",
            "40 6 9 12 16 SX-5H",
            "40 8 12 14 16 SU-2",
            "40 9 16 22 31 SS-3C KC-1 SX-1C SS-5C KC-3C KC-1C KC-2C SX-2C SX-3C SX-4C KC-3CS SX-2CS SX-1CT PA-1C SX-2CT "
                    + "US-3C US-2T U:UX-1C U:UX-8C",
            "40 9 16 24 31 SX-1T",
            "40 16 24 32 40 SU-3 SU-3A",
            "2.222222 1 1 1 1 SV-1 SV-1S SV-1A SV-1SA SV-2 HD-1A SV-3 HD-2 SV-1E"};
    /** The phantom's skin and fat thickness (mm); the fat/muscle boundary lies at their sum below the probe. */
    static final double SKIN_MM = 2;
    static final double FAT_MM = 15;

    public final String model;
    public final String name;
    public final char transport;
    public final int lines;
    /** mm one sample of a line stands for at each zoom step. */
    final double[] mmPerSample = new double[4];
    /** Announce layout: 0x00 (name at 64) or 0x80 (name at 32). */
    public int layout = 0;
    public volatile boolean announcing = true;
    /** Probe state the app reads and sets: running (live), zoom 0..3, gain 0..127. */
    public volatile boolean live = false;
    public volatile int zoom = 2;
    public volatile int gain = 80;
    public volatile int framesSent = 0;

    volatile boolean stopped = false;
    final List<AutoCloseable> resources = new ArrayList<>();
    final List<Thread> threads = new ArrayList<>();

    public ProbeStandIn(String model) {
        this(model, S_MODELS.contains(model) ? 'S' : M_MODELS.contains(model) ? 'M' : 'L',
                S_MODELS.contains(model) ? 128 : LINES_160.contains(model) ? 160 : LINES_256.contains(model) ? 256 : 128);
    }

    public ProbeStandIn(String model, char transport, int lines) {
        this.model = model;
        this.name = model + " 1A000001";
        this.transport = transport;
        this.lines = lines;
        String[] row = SAMPLING[0].split(" ");
        for (String r : SAMPLING) {
            if (Arrays.asList(r.split(" ")).contains(transport == 'U' ? "U:" + model : model)) {
                row = r.split(" ");
                break;
            }
        }
        for (int z = 0; z < 4; z++) {
            mmPerSample[z] = 0.78 * Integer.parseInt(row[1 + z]) / Double.parseDouble(row[0]);
        }
    }

    public synchronized void start() throws IOException {
        final DatagramSocket udp = new DatagramSocket();
        resources.add(udp);
        spawn(() -> {
            byte[] msg = announce();
            while (!stopped) {
                if (announcing) {
                    try {
                        udp.send(new DatagramPacket(msg, msg.length, InetAddress.getLoopbackAddress(), 52012));
                    } catch (IOException e) {
                        // the app is not listening yet
                    }
                }
                pause(500);
            }
        });
        if (transport == 'S') {
            serve(52001, 'S');
        } else {
            if (transport == 'M') {
                serve(5001, 'R');
            }
            serve(5002, 'D');
            serve(5003, 'C');
        }
    }

    /** Stops announcing, closes every socket; the threads end within about half a second. */
    public void stop() {
        List<Thread> all;
        synchronized (this) {
            stopped = true;
            for (AutoCloseable c : resources) {
                try {
                    c.close();
                } catch (Exception e) {
                    // already closed
                }
            }
            all = new ArrayList<>(threads);
        }
        for (Thread t : all) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    byte[] announce() {
        byte[] b = new byte[layout == 0x80 ? 56 : 96];
        b[0] = 0x55;
        b[1] = (byte) 0xAA;
        b[2] = (byte) 0xFF;
        b[3] = 0x00;
        b[7] = (byte) layout;
        byte[] sn = "000001".getBytes();
        System.arraycopy(sn, 0, b, 16, sn.length);
        byte[] n = name.getBytes();
        System.arraycopy(n, 0, b, layout == 0x80 ? 32 : 64, Math.min(n.length, layout == 0x80 ? 24 : 32));
        return b;
    }

    /** kind: 'D' = L/M data link (line packets), 'C' = control/status link, 'R' = status sink, 'S' = S stream. */
    void serve(int port, final char kind) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        server.setSoTimeout(200);
        resources.add(server);
        spawn(() -> {
            while (!stopped) {
                final Socket s;
                try {
                    s = server.accept();
                } catch (SocketTimeoutException e) {
                    continue;
                } catch (IOException e) {
                    break;
                }
                synchronized (this) {
                    if (stopped) {
                        close(s);
                        break;
                    }
                    resources.add(s);
                    spawn(() -> read(s));
                    if (kind != 'R') {
                        spawn(() -> write(s, kind));
                    }
                }
            }
        });
    }

    void read(Socket s) {
        byte[] buf = new byte[4096];
        byte[] pending = new byte[0];
        try {
            s.setSoTimeout(200);
            InputStream in = s.getInputStream();
            while (!stopped) {
                int n;
                try {
                    n = in.read(buf);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (n < 0) {
                    break;
                }
                byte[] all = Arrays.copyOf(pending, pending.length + n);
                System.arraycopy(buf, 0, all, pending.length, n);
                pending = parse(all);
            }
        } catch (IOException e) {
            // connection closed
        }
        close(s);
    }

    /** Takes the app's statuses out of the stream; returns the bytes of an incomplete block. */
    byte[] parse(byte[] b) {
        int i = 0;
        while (i < b.length) {
            int h = (b[i] & 0xFF) << 8 | (i + 1 < b.length ? b[i + 1] & 0xFF : 0);
            int len = h == 0x5AA5 || h == 0x5CC5 || h == 0x5775 ? 4
                    : h == 0x5885 || h == 0x5995 || h == 0x5EE5 || h == 0x5FF5 || h == 0x55AA ? 16 : 1;
            if (i + 1 >= b.length || i + len > b.length) {
                return Arrays.copyOfRange(b, i, b.length);
            }
            if (h == 0x5AA5) {
                // 5A A5 b2 b3: b2 bit7 = run (unfrozen), b2 bits0-1 = zoom, b3 bits0-6 = gain
                live = (b[i + 2] & 0x80) != 0;
                zoom = b[i + 2] & 3;
                gain = b[i + 3] & 0x7F;
            }
            i += len;
        }
        return new byte[0];
    }

    void write(Socket s, char kind) {
        try {
            OutputStream out = s.getOutputStream();
            int frame = 0;
            while (!stopped && !s.isClosed()) {
                if (kind == 'C') {
                    out.write(new byte[]{0x5A, (byte) 0xA5, (byte) ((live ? 0x80 : 0) | zoom), (byte) gain});
                } else if (kind == 'S') {
                    out.write(streamFrame(frame));
                } else if (live) {
                    out.write(lineFrame(frame));
                }
                if (live && kind != 'C') {
                    frame++;
                    framesSent++;
                }
                out.flush();
                pause(100);
            }
        } catch (IOException e) {
            // connection closed
        }
        close(s);
    }

    /** L/M: lines x 525-byte packets: sync, header 0, line number, 512 samples, 3 spare bytes. */
    byte[] lineFrame(int frame) {
        byte[] f = new byte[lines * 525];
        for (int l = 0; l < lines; l++) {
            int o = l * 525;
            System.arraycopy(SYNC, 0, f, o, 8);
            f[o + 9] = (byte) l;
            phantomLine(l, frame, f, o + 10);
        }
        return f;
    }

    /** S: one status packet (0xFF at 8; payload[10] power, [11] zoom, [12] gain), then 128 image packets when live. */
    byte[] streamFrame(int frame) {
        byte[] f = new byte[(live ? 129 : 1) * 525];
        System.arraycopy(SYNC, 0, f, 0, 8);
        f[8] = (byte) 0xFF;
        f[12 + 10] = (byte) (live ? 1 : 0);
        f[12 + 11] = (byte) zoom;
        f[12 + 12] = (byte) gain;
        for (int l = 0; live && l < 128; l++) {
            int o = (l + 1) * 525;
            System.arraycopy(SYNC, 0, f, o, 8);
            phantomLine(l, frame, f, o + 12);
        }
        return f;
    }

    /**
     * One scan line of 512 samples: skin (bright), fat (dark), a thin bright fascia centred on the
     * fat/muscle boundary, then speckled muscle, dimmer than 128 at the usual gain (Measurement takes
     * the deepest echo brighter than the line count). The layers lie at the same mm below the probe
     * at every zoom step, which only changes the mm a sample stands for; gain scales the echo. The
     * boundary undulates slowly across the lines, by up to 1 mm; at the centre lines, which measuring
     * reads, the fat is FAT_MM thick. Samples stay below 0xFF so they never form a sync marker.
     */
    void phantomLine(int line, int frame, byte[] dst, int off) {
        double mm = mmPerSample[zoom & 3];
        double boundary = SKIN_MM + FAT_MM + Math.sin((line - lines / 2) * 0.05);
        int skin = (int) (SKIN_MM / mm);
        int fat = (int) ((boundary - 0.25) / mm);
        int edge = Math.max(fat + 2, (int) ((boundary + 0.25) / mm));
        double g = 0.4 + gain / 100.0;
        long seed = line * 7919L + frame * 104729L;
        for (int i = 0; i < 512; i++) {
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            int noise = (int) ((seed >>> 58) & 31);
            int v = i < skin ? 200 : i < fat ? 25 + noise / 2 : i < edge ? 220 : 60 + noise * 3 / 2 - i / 16;
            dst[off + i] = (byte) Math.max(0, Math.min(254, (int) (v * g)));
        }
    }

    void spawn(Runnable r) {
        Thread t = new Thread(r, "probe-stand-in");
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        final ProbeStandIn p = args.length >= 3 ? new ProbeStandIn(args[0], args[1].charAt(0), Integer.parseInt(args[2]))
                : new ProbeStandIn(args.length > 0 ? args[0] : "SS-3S");
        p.start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::stop));
        System.out.println("announcing \"" + p.name + "\" (transport " + p.transport + ", " + p.lines + " lines) on 127.0.0.1");
        while (!p.stopped) {
            pause(1000);
        }
    }
}
