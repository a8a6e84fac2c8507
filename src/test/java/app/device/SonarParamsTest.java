package app.device;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SonarParamsTest {
    @Before
    public void setUp() {
        // A new store on this test's application, so values written here are read from this test's
        // store.
        PreferenceStore.instance = null;
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void modelIsBuiltFromItsDescription() {
        WlpProbe probe = new WlpProbe("SL-1 1C4567");
        assertEquals("WLP", probe.code);
        assertEquals('1', probe.sideband);
        assertEquals(3, probe.wifiChannel);
        assertEquals("WLP4567", probe.wifiName);
    }

    @Test
    public void storedGainAndZoomAreReadBackUnderTheProbeCode() {
        new WlpProbe("SL-1 1C4567").setGain(50);
        // Gain is kept under the probe code, so another WLP model reads back the 50.
        assertEquals(50, new WlpProbe("SL-2 1A0001").gain);

        PreferenceStore.getInstance(null).writeInt("WLP_GAIN", 200);
        PreferenceStore.getInstance(null).writeInt("WLP_ZOOM", -1);
        WlpProbe probe = new WlpProbe("SL-1 1C4567");
        // Stored values are clamped: gain 200 reads as 105 and zoom -1 reads as 0.
        assertEquals(105, probe.gain);
        assertEquals(0, probe.zoom);
    }

    @Test
    public void depthRangePerZoomOfLinearAndConvexModels() {
        // WLP: 38.4 mm linear, 50 MHz over divisors 3/4/5/7.
        WlpProbe linear = new WlpProbe("SL-1 1C4567");
        // Range is divisor × 0.0156 for both models: 3 gives 0.0468, 7 gives 0.1092, 11 gives
        // 0.1716, 36 gives 0.5616.
        assertEquals(0.0468f, linear.getRange(0), 1e-6f);
        assertEquals(0.1092f, linear.getRange(3), 1e-6f);
        // WAP: 60 degree convex, 50 MHz over divisors 11/20/25/36.
        WapDevice convex = new WapDevice("SS-3S 1A4567");
        assertEquals(0.1716f, convex.getRange(0), 1e-6f);
        assertEquals(0.5616f, convex.getRange(3), 1e-6f);
    }
}
