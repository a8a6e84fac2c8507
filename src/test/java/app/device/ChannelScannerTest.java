package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelScannerTest {
    @Before
    public void setUp() {
        // Clears the singleton so each test builds a store on the Robolectric application.
        PreferenceStore.instance = null;
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void switchingHeadsReportsTheActiveHeadsParameters() {
        // SX-1CT: head A is the convex CtaProfile, head B the linear WlpProfile.
        Sx1ctDevice probe = new Sx1ctDevice("SX-1CT 1A2B3C");
        ModeAwareProcessor profile = (ModeAwareProcessor) probe.createProfile();
        assertSame(probe, profile.config);
        assertEquals(305, probe.params.limits[3]);
        assertEquals(64, profile.lineIndex);

        // The probe reports the other head: the session switches the wrapper and rebuilds its parts.
        profile.applyMode(1);
        // After switching to head B, the probe's params, scanParams and range are the secondary
        // head's; limits[3] is 100.
        assertEquals(100, probe.params.limits[3]);
        assertSame(probe.secondary.params, probe.params);
        assertSame(probe.secondary.scanParams, probe.scanParams);
        assertEquals(probe.secondary.getRange(0), probe.getRange(0), 0f);

        // Back on head A, limits[3] is again 305 and the calibration is the primary head's.
        profile.applyMode(0);
        assertEquals(305, probe.params.limits[3]);
        assertSame(probe.primary.calibration, probe.calibration);
    }
}
