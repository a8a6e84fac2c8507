package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeProfileTest {
    @Before
    public void setUp() {
        // A new store is built on this test's application instead of one left by an earlier test.
        PreferenceStore.instance = null;
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void streamModelLinksSenderAndReceiver() {
        // SV-1S: a BasicDevice model on the single-socket transport.
        WmpDevice device = new WmpDevice("SV-1S 1A2B3C");
        CommandSender sender = (CommandSender) device.createProfile();
        // The sender keeps the device as its config, and the session calls back into the sender.
        assertSame(device, sender.config);
        assertSame(sender, sender.session.callback);
        assertSame(sender.session, sender.session.frameParser.source);
        assertEquals(64, sender.lineIndex);
    }

    @Test
    public void usbModelBuildsRecorderWithEveryPipelinePart() {
        UscDevice device = new UscDevice("US-1C 1A2B3C");
        SensorRecorder recorder = (SensorRecorder) device.createProfile();
        assertSame(device, recorder.config);
        assertEquals(256, recorder.primaryBlocks);
        assertEquals(32, recorder.secondaryBlocks);
        assertEquals(128, recorder.lineIndex);
        assertNotNull(recorder.scanner);
        // The USB profile's renderer is a FrameProcessor and its filter an Overlay.
        assertTrue(recorder.renderer instanceof FrameProcessor);
        assertTrue(recorder.filter instanceof Overlay);
        assertNotNull(recorder.historyState);
    }

    @Test
    public void linearColorModelHasAHeightForEachTileOffset() {
        // SL-5C: four bands, each height at its tile offset.
        WlpProfile3 profile = new WlpProfile3("SL-5C 1A2B3C");
        for (int i = 0; i < 4; i++) {
            assertEquals(profile.getTileOffset(i), profile.getHeightAt(i));
        }
    }
}
