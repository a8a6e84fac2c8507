package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSIllegalArgumentException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessorTest {

    /**
     * Population mean and variance of unsigned levels, with variance as mean of squares minus
     * squared mean.
     */
    static double[] meanAndVariance(byte[] image) {
        double sum = 0, squares = 0;
        for (byte b : image) {
            sum += b & 255;
            // A product is at most 255 × 255 = 65025, so it fits in int before it is added to the
            // double.
            squares += (b & 255) * (b & 255);
        }
        double mean = sum / image.length;
        return new double[] { mean, squares / image.length - mean * mean };
    }

    @Test
    public void enhancementKeepsSizeAndLevelAndReducesSpeckle() {
        RenderScript rs = RenderScript.create(RuntimeEnvironment.getApplication());
        ImageProcessor processor = ImageProcessor.getInstance();
        // Both fields are set directly so processFrame runs on this test's RenderScript context.
        processor.renderScript = rs;
        processor.script = new EnhancementScript(rs);
        // 64 lines of 128 samples: a flat 120 with speckle
        Random random = new Random(7);
        byte[] frame = new byte[64 * 128];
        for (int i = 0; i < frame.length; i++) {
            // The clamp to 0..255 keeps the byte cast from wrapping; seed 7 gives the same speckle
            // on every run.
            frame[i] = (byte) Math.max(0, Math.min(255, 120 + random.nextGaussian() * 40));
        }
        processor.setStage(1);
        processor.selectPreset(0);

        byte[] enhanced = processor.processFrame(frame, 64, 128);

        double[] before = meanAndVariance(frame), after = meanAndVariance(enhanced);
        assertEquals(frame.length, enhanced.length);
        // The mean level may move by at most 10, while the variance must fall below half.
        assertEquals(before[0], after[0], 10);
        assertTrue(after[1] < before[1] / 2);
    }

    @Test(expected = RSIllegalArgumentException.class)
    public void blurRejectsAnOutOfRangeRadius() {
        RenderScript rs = RenderScript.create(RuntimeEnvironment.getApplication());
        // The blur intrinsic accepts radii up to 25, so 26 throws.
        ScriptIntrinsicBlur.create(rs, Element.U8(rs)).setRadius(26f);
    }
}
