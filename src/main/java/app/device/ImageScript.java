package app.device;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Scan conversion of a frame (lines x samples, data[line * samples + sample]) into the display bitmap. Globals: 0
 * output width, 1 output height, 2 lines, 3 samples per line, 4 frame data (U8), 5 gray table (256 16-bit levels).
 * A sample at (line l, sample s) lies at radius r = (R + s * scaleY) / scaleX pixels (negative R: -(R + s * scaleY)
 * / scaleX, drawn upward) and angle theta / (L - 1) * (l - (L - 1) / 2) about the origin (ox, oy).
 */
public class ImageScript extends ScriptC {
    /**
     * Globals 0..3 only; globals 4 and 5 are bound as allocations in slots.
     */
    public int[] vars = new int[4];
    public Allocation[] slots = new Allocation[6];
    public int shift;
    public long lines, samples;
    public float radius, angle, scaleX, scaleY, originX, originY;

    public ImageScript(RenderScript rs) {
        super(rs);
    }

    @Override
    public void setVar(int index, int v) {
        vars[index] = v;
    }

    @Override
    public void bindAllocation(Allocation va, int slot) {
        slots[slot] = va;
    }

    public void setShift(int degrees) {
        shift = degrees;
    }

    /** Moves each position of the table to the beam steered by shift degrees. */
    public void runShift(Allocation in, Allocation out) {
        // Two floats per element: line, then sample.
        float[] table = new float[in.getType().getCount() * 2];
        in.copyTo(table);
        // Degrees become lines. With 128 lines spread over a fan of 1 radian, a 5 degree shift
        // moves about 11.1 lines.
        double lineShift = Math.toRadians(shift) * (lines - 1) / angle;
        for (int i = 0; i < table.length; i += 2) {
            double line = table[i] - lineShift;
            // Positions already marked -1 and positions pushed off the fan both become {-1, -1}.
            if (table[i] < 0 || line < 0 || line > lines - 1) {
                table[i] = table[i + 1] = -1;
            } else {
                table[i] = (float) line;
            }
        }
        out.copyFrom(table);
    }

    public void setTransform(long lines, long samples, float radius, float angle, float scaleX, float scaleY,
                             float originX, float originY) {
        this.lines = lines;
        this.samples = samples;
        this.radius = radius;
        this.angle = angle;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.originX = originX;
        this.originY = originY;
    }

    /** For every output pixel, the frame position it shows ({-1, -1} outside the scanned area). */
    public void transform(Allocation in, Allocation out) {
        int w = out.getType().getX(), h = out.getType().getY();
        float[] table = new float[w * h * 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = x - originX;
                // A negative radius flips y, so the fan opens upward.
                double dy = radius >= 0 ? y - originY : originY - y;
                double r = Math.hypot(dx, dy);
                // The angle is measured from the vertical axis, so the centre line runs straight
                // down, or straight up when flipped.
                double phi = Math.atan2(dx, dy);
                double sample = (radius >= 0 ? r * scaleX - radius : -radius - r * scaleX) / scaleY;
                double line = phi * (lines - 1) / angle + (lines - 1) / 2.0;
                int k = (y * w + x) * 2;
                // Bounds are inclusive, so the last line and the last sample still map.
                if (line >= 0 && line <= lines - 1 && sample >= 0 && sample <= samples - 1) {
                    table[k] = (float) line;
                    table[k + 1] = (float) sample;
                } else {
                    table[k] = table[k + 1] = -1;
                }
            }
        }
        out.copyFrom(table);
    }

    /** Each pixel: the frame value at its position (bilinear) through the gray table; black outside; opaque. */
    public void render(Allocation in, Allocation out) {
        int lineCount = vars[2], sampleCount = vars[3];
        // Globals 2 and 3 must match the size of slot 4, or copyTo fails.
        byte[] data = new byte[lineCount * sampleCount];
        slots[4].copyTo(data);
        int[] gray = new int[256];
        slots[5].copyTo(gray);
        float[] table = new float[in.getType().getCount() * 2];
        in.copyTo(table);
        // Four RGBA bytes per pixel, and the table holds two floats per pixel.
        byte[] rgba = new byte[table.length * 2];
        for (int i = 0; i < table.length / 2; i++) {
            int level = 0;
            float line = table[2 * i], sample = table[2 * i + 1];
            if (line >= 0 && line <= lineCount - 1 && sample >= 0 && sample <= sampleCount - 1) {
                int l0 = (int) line, s0 = (int) sample;
                // Neighbours are clamped, so the last line or sample never reads past the frame.
                int l1 = Math.min(l0 + 1, lineCount - 1), s1 = Math.min(s0 + 1, sampleCount - 1);
                float fl = line - l0, fs = sample - s0;
                float v = (1 - fl) * ((1 - fs) * (data[l0 * sampleCount + s0] & 255) + fs * (data[l0 * sampleCount + s1] & 255))
                        + fl * ((1 - fs) * (data[l1 * sampleCount + s0] & 255) + fs * (data[l1 * sampleCount + s1] & 255));
                // v is at most 255, so rounding stays inside the table. The 16-bit level shifted
                // right by 8 gives 0..255, and 65535 becomes 255.
                level = Math.max(0, Math.min(255, gray[(int) (v + 0.5f)] >> 8));
            }
            rgba[4 * i] = rgba[4 * i + 1] = rgba[4 * i + 2] = (byte) level;
            rgba[4 * i + 3] = (byte) 255;
        }
        out.copyFrom(rgba);
    }
}
