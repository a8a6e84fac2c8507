package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseSwitchProfileTest {
    @Before
    public void setUp() {
        // Clears the singleton so each test builds a store on the Robolectric application.
        PreferenceStore.instance = null;
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void highRangeSwitchesBothWaysAndSurvivesDuplicate() {
        // SX-1CT's convex head: normal range first, high range after applyMode(true).
        CtaProfile head = new CtaProfile("SX-1CTA 1A2B3C");
        assertEquals("WAP", head.getCode());
        assertEquals(305, head.params.limits[3]);
        assertNotNull(head.createFilter());
        assertEquals(2, head.createSettings().medianMode);

        // High range: limits[3] goes from 305 to 160, the filter is dropped and medianMode goes
        // from 2 to 3.
        head.applyMode(true);
        assertEquals(160, head.params.limits[3]);
        assertNull(head.createFilter());
        assertEquals(3, head.createSettings().medianMode);

        // A duplicate keeps the high range it was made in.
        ScanSettings copy = head.duplicate();
        assertEquals(160, copy.params.limits[3]);
        assertNull(copy.createFilter());

        head.applyMode(false);
        assertEquals(305, head.params.limits[3]);
        assertNotNull(head.createFilter());
    }
}
