package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FrameProcessorTest {

    /** Unsteered frames of one pattern compound to that pattern through the convex tables, both steered halves. */
    @Test
    public void convexCompoundOfUnsteeredFramesIsTheFrame() {
        byte[] frame = new byte[16 * 64];
        for (int line = 0; line < 16; line++) {
            for (int sample = 0; sample < 64; sample++) {
                frame[line * 64 + sample] = (byte) (line * 13 + sample * 3);
            }
        }
        FrameProcessor processor = new FrameProcessor();
        processor.configureAdvanced(16, 64, 60, Math.PI / 3, 0, new float[] { 0.2f, 0.2f, 0.2f, 0.2f });

        // Frames 2 and 1 return null; only the frame with index 0 returns the compound here.
        assertNull(processor.process(frame, 2, 0));
        assertNull(processor.process(frame, 1, 0));
        byte[] compound = processor.process(frame, 0, 0);
        for (int i = 0; i < frame.length; i++) {
            // Both sides are masked to 0..255 so levels above 127 compare unsigned; one level of
            // slack allows for rounding in the compound.
            assertEquals(frame[i] & 255, compound[i] & 255, 1);
        }
    }

    /** With smoothing on, a buffer that repeats the one before it gives the stored compound again. */
    @Test
    public void smoothingRepeatsTheStoredCompoundForARepeatedBuffer() {
        byte[] first = new byte[40 * 64];
        byte[] second = new byte[40 * 64];
        for (int i = 0; i < first.length; i++) {
            first[i] = (byte) (i % 100 + 1);
            second[i] = (byte) (i % 90 + 1);
        }
        FrameProcessor processor = new FrameProcessor();
        processor.configureAdvanced(40, 64, 60, Math.PI / 3, 0, new float[] { 0.2f, 0.2f, 0.2f, 0.2f });
        processor.smoothing = true;

        assertNull(processor.process(first, 2, 0));
        assertNull(processor.process(first, 1, 0));
        byte[] compound = processor.process(second, 0, 0);
        // The repeated buffer, now with index 2, must give the same contents as the compound just
        // before it.
        assertArrayEquals(compound, processor.process(second, 2, 0));
    }
}
