package app.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MedianSmoothingModeTest {

    /** The unsigned median of samples 200, 150, 250, 10 and 20 is 150, once the sample has shown in three frames. */
    @Test
    public void unsignedMedianOrdersSamplesFrom0To255() {
        MedianSmoothingMode mode = new MedianSmoothingMode();
        mode.config = new SonarParams();
        mode.config.params.period = 512;
        byte[] frame = new byte[32 * 512];
        frame[5 * 512 + 100] = (byte) 200;
        frame[4 * 512 + 100] = (byte) 150;
        frame[6 * 512 + 100] = (byte) 250;
        frame[6 * 512 + 98] = 10;
        frame[6 * 512 + 102] = 20;

        byte[] filtered = null;
        // The same frame is filtered three times and only the third result is checked.
        for (int i = 0; i < 3; i++) {
            filtered = mode.medianFilterUnsigned(frame, 0, 0, 510);
        }

        assertEquals(150, filtered[5 * 512 + 100] & 255);
    }
}
