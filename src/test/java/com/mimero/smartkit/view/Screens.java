package com.mimero.smartkit.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mimero.smartkit.externalinterface.SmartSetting;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.device.DeviceManager;
import app.device.SonarParams;
import app.device.SpectrogramRenderer;
import app.device.StoredRecord;

/**
 * Opens the screens as the host does and feeds them records as DeviceManager does.
 */
public final class Screens {
    /**
     * 64 lines across the 38.4 mm array give 0.6 mm per line; 512 samples at 0.2 mm give 102.4 mm
     * depth, shown as "Depth:102mm".
     */
    public static final int LINES = 64;
    public static final int SAMPLES = 512;
    /** Sample spacing of the records below: 780000 / 3.9 MHz. */
    public static final float MM_PER_SAMPLE = 0.2f;

    /** The last opened screen's controller, which applies configuration changes as the system does. */
    public static ActivityController<? extends Activity> controller;

    public static <T extends Activity> T open(Class<T> screen, String earNumber) {
        // The renderer list is static, so renderers from an earlier screen in the same JVM would
        // still be listed; each open starts from an empty list.
        SpectrogramRenderer.renderers.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("earNumber", earNumber);
        ActivityController<T> opened = Robolectric.buildActivity(screen, intent).setup();
        // Stored before settling so a test can drive configuration and lifecycle changes on this
        // screen afterwards.
        controller = opened;
        T activity = opened.get();
        settle();
        return activity;
    }

    public static void settle() {
        // Runs what the main looper has due within the next 100 ms of its clock, including delayed
        // posts; work scheduled later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Hands a record to the screen the way a probe connection does (message 8006). */
    public static void deliver(StoredRecord record) {
        DeviceManager.getInstance(null).notifyUpdate(record);
        settle();
    }

    /**
     * A linear-probe record (38.4 mm array, 0.2 mm per sample, 102.4 mm deep) with background 20 and
     * an echo of 250 at each given sample on every line.
     */
    public static StoredRecord record(int level, int mode, int... echoes) {
        SonarParams probe = new SonarParams();
        probe.code = "TEST";
        SonarParams.Parameters p = probe.params;
        p.scale = 1.0e5f;
        p.offset = SonarParams.toAngle(38.4f);
        p.sampleRate = 3.9e6f;
        p.size = LINES;
        p.period = SAMPLES;
        for (int i = 0; i < 4; i++) {
            p.divisors[i] = 1;
            p.windows[i] = SAMPLES;
            p.limits[i] = 102;
        }
        // Maps 0..255 onto 0..65535 (255 * 257 = 65535), so the top entry reaches the full 16-bit
        // range.
        for (int i = 0; i < 256; i++) {
            p.table[i] = i * 257;
        }
        StoredRecord record = new StoredRecord();
        record.state = probe;
        record.timestamp = new java.util.Date();
        record.level = level;
        record.mode = mode;
        // Laid out line after line: sample s of line l is at l * 512 + s.
        record.data = new byte[LINES * SAMPLES];
        int[] shape = {80, 160, 250, 160, 80};
        for (int line = 0; line < LINES; line++) {
            for (int sample = 0; sample < SAMPLES; sample++) {
                record.data[line * SAMPLES + sample] = 20;
            }
            for (int echo : echoes) {
                for (int k = 0; k < shape.length; k++) {
                    // The cast keeps the low 8 bits, so 160 and 250 are stored as negative byte
                    // values.
                    record.data[line * SAMPLES + echo - 2 + k] = (byte) shape[k];
                }
            }
        }
        return record;
    }

    /**
     * What a closed screen leaves behind for the next test; waits for the discovery thread to end
     * and frees its port (a thread stopped before it bound the port keeps it).
     */
    public static void reset() {
        DeviceManager dm = DeviceManager.getInstance(null);
        // Taken before discovery is disabled, because disabling it clears this field and the
        // thread could no longer be joined.
        DeviceManager.DiscoveryThread discovery = dm != null ? dm.discoveryThread : null;
        if (SmartSetting.toSmartInterface != null) {
            ((SmartFragment) SmartSetting.toSmartInterface).clear();
        }
        if (dm != null) {
            dm.setDiscoveryEnabled(false);
        }
        if (discovery != null) {
            try {
                // Bounded, so a thread that never ends delays the next test by at most 3 s instead
                // of hanging it.
                discovery.join(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (discovery.socket != null) {
                discovery.socket.close();
            }
        }
        // The next getInstance then builds a fresh manager with no handlers or discovery left
        // over.
        DeviceManager.instance = null;
    }

    private Screens() {
    }
}
