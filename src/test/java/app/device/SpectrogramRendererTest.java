package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v8.renderscript.RenderScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpectrogramRendererTest {

    /** A frame of gray 64 with a bright band at samples 255..257 on every line, through an identity gray table. */
    static StoredRecord record(String code, float radius, float angle, float rate, int divisor, int window) {
        SonarParams probe = new SonarParams();
        probe.code = code;
        SonarParams.Parameters p = probe.params;
        p.scale = radius;
        p.offset = angle;
        p.sampleRate = rate;
        p.divisors[0] = divisor;
        p.windows[0] = window;
        p.size = 128;
        p.period = 512;
        for (int i = 0; i < 256; i++) {
            // i × 257 spreads 0..255 over 0..65535, since 255 × 257 = 65535.
            p.table[i] = i * 257;
        }
        StoredRecord record = new StoredRecord();
        record.state = probe;
        record.data = new byte[128 * 512];
        for (int line = 0; line < 128; line++) {
            for (int sample = 0; sample < 512; sample++) {
                // The band is three samples wide, so a lookup at sample 256 still lands inside it
                // after rounding.
                record.data[line * 512 + sample] = (byte) (sample >= 255 && sample <= 257 ? 255 : 64);
            }
        }
        return record;
    }

    /** Gray level of the view pixel where the renderer's geometry puts (line, sample). */
    static int grayAt(Bitmap bitmap, ScriptPipeline state, double line, double sample) {
        // probeRadius plus sample × scaleY, divided by scaleX, gives the distance from the view
        // origin.
        double r = (state.probeRadius + sample * state.scaleY) / state.scaleX;
        double phi = state.fanAngle / (state.lineCount - 1) * (line - (state.lineCount - 1) / 2.0);
        int x = (int) Math.round(state.origin.offsetX + r * Math.sin(phi));
        // y takes the cosine, so depth grows downward from the origin.
        int y = (int) Math.round(state.origin.offsetY + r * Math.cos(phi));
        return bitmap.getPixel(x, y) & 255;
    }

    static SpectrogramRenderer renderer(String key) {
        SpectrogramRenderer.renderScript = RenderScript.create(RuntimeEnvironment.getApplication());
        SpectrogramRenderer.sharedScript = new ImageScript(SpectrogramRenderer.renderScript);
        // The RenderScript context and script are static and are set before getInstance hands out
        // the renderer for this key.
        SpectrogramRenderer renderer = SpectrogramRenderer.getInstance(key);
        renderer.setSourceSize(640, 480);
        return renderer;
    }

    @Test
    public void linearProbeDrawsTheBandAtItsDepthAcrossTheWholeWidth() {
        SpectrogramRenderer renderer = renderer("linear");
        // the WLP probe's geometry: a 38.4 mm linear array, 50 MHz / 3
        Bitmap bitmap = renderer.render(record("WLP", 1.0e5f, SonarParams.toAngle(38.4f), 50.0e6f, 3, 502));
        ScriptPipeline state = renderer.currentState;

        assertTrue(grayAt(bitmap, state, 63.5, 256) > 200);
        assertTrue(grayAt(bitmap, state, 1, 256) > 200);
        assertTrue(grayAt(bitmap, state, 126, 256) > 200);
        // Sample 100 is off the band and must keep gray 64 exactly.
        assertEquals(64, grayAt(bitmap, state, 63.5, 100));
        // below the last sample
        assertEquals(0xFF000000, bitmap.getPixel(320, 470));
    }

    @Test
    public void convexProbeDrawsTheBandOnAnArcAndLeavesTheCornersBlack() {
        SpectrogramRenderer renderer = renderer("convex");
        // 60 mm radius, 60 degree fan, 40 MHz / 9
        Bitmap bitmap = renderer.render(record("CVX", 60f, (float) (Math.PI / 3), 40.0e6f, 9, 512));
        ScriptPipeline state = renderer.currentState;

        assertTrue(grayAt(bitmap, state, 2, 256) > 200);
        assertTrue(grayAt(bitmap, state, 63.5, 256) > 200);
        assertTrue(grayAt(bitmap, state, 125, 256) > 200);
        assertEquals(64, grayAt(bitmap, state, 2, 400));
        // Opaque black at the top corners, which lie outside the fan.
        assertEquals(0xFF000000, bitmap.getPixel(0, 0));
        assertEquals(0xFF000000, bitmap.getPixel(639, 0));
    }

    /** A pipeline whose build failed on a short gray table is built again for the next record of that code and mode. */
    @Test
    public void failedBuildIsNotKeptForLaterRecords() {
        SpectrogramRenderer renderer = renderer("retry");
        StoredRecord record = record("CVX2", 60f, (float) (Math.PI / 3), 40.0e6f, 9, 512);
        int[] table = record.state.params.table;
        // 128 entries are fewer than the 256 levels, so this build fails and its result is not
        // checked.
        record.state.params.table = new int[128];
        renderer.render(record);

        record.state.params.table = table;
        // Same code and mode with the table restored; the band must now be drawn.
        Bitmap bitmap = renderer.render(record);

        assertTrue(grayAt(bitmap, renderer.currentState, 63.5, 256) > 200);
    }
}
