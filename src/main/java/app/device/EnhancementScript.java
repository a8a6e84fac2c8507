package app.device;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * The speckle-reducing enhancement ImageProcessor.CurveTask drives.
 * Images are X = samples by Y = lines; "half" maps are X/2 by Y/2 and "quarter" maps X/4 by Y/2. The steps, in the
 * order the task runs them: bands of the input and its blurs (slots 8-13), the local structure tensor (14-19, 23-25),
 * per pixel an orientation, a kernel scale and a blend weight from the tensor's coherence through the curve tables
 * (26-29, 32, 33), an oriented smoothing with the kernel bank (slot 3, family in slot 5) (34, 35), a sharpening about
 * its blur by gamma (7, 37, 38), then the blend with the input and a mid-scale contrast lift (39, 40) into slot 41.
 */
public class EnhancementScript extends ScriptC {
    /**
     * Indexed by the global numbers in the class comment; ints and floats are widened to double.
     */
    public double[] vars = new double[43];
    public Allocation[] slots = new Allocation[43];
    public int factor, tensorPart, stage;
    public double weight, weightBase;

    public EnhancementScript(RenderScript rs) {
        super(rs);
    }

    @Override
    public void setVar(int index, int v) {
        vars[index] = v;
    }

    @Override
    public void setVar(int index, float v) {
        vars[index] = v;
    }

    @Override
    public void setVar(int index, double v) {
        vars[index] = v;
    }

    @Override
    public void bindAllocation(Allocation va, int slot) {
        slots[slot] = va;
    }

    static int[] read(Allocation a) {
        // Expects one 32-bit int per element; the array length is the element count.
        int[] d = new int[a.getType().getCount()];
        a.copyTo(d);
        return d;
    }

    /** Mean of each fx by fy block. */
    static int[] shrink(int[] src, int sx, int fx, int fy, int dx, int dy) {
        int[] out = new int[dx * dy];
        for (int y = 0; y < dy; y++) {
            for (int x = 0; x < dx; x++) {
                int sum = 0;
                for (int j = 0; j < fy; j++) {
                    for (int i = 0; i < fx; i++) {
                        // The source must span at least dx * fx by dy * fy; leftover edge columns
                        // and rows are skipped.
                        sum += src[(y * fy + j) * sx + x * fx + i];
                    }
                }
                // Integer division truncates: a block sum of 10 over 4 cells gives 2.
                out[y * dx + x] = sum / (fx * fy);
            }
        }
        return out;
    }

    /** Bilinear enlargement of a sx by sy map to the size of the allocation out. */
    static void grow(int[] src, int sx, int sy, Allocation out) {
        int dx = out.getType().getX(), dy = out.getType().getY();
        int[] d = new int[dx * dy];
        for (int y = 0; y < dy; y++) {
            // Pixel centres map back with half-pixel offsets. From half to full size, y = 0 maps
            // to -0.25, clamped to 0, and y = 1 maps to 0.25.
            double py = Math.max(0, Math.min(sy - 1, (y + 0.5) * sy / dy - 0.5));
            int y0 = (int) py, y1 = Math.min(y0 + 1, sy - 1);
            for (int x = 0; x < dx; x++) {
                double px = Math.max(0, Math.min(sx - 1, (x + 0.5) * sx / dx - 0.5));
                int x0 = (int) px, x1 = Math.min(x0 + 1, sx - 1);
                double top = src[y0 * sx + x0] + (px - x0) * (src[y0 * sx + x1] - src[y0 * sx + x0]);
                double bottom = src[y1 * sx + x0] + (px - x0) * (src[y1 * sx + x1] - src[y1 * sx + x0]);
                d[y * dx + x] = (int) Math.round(top + (py - y0) * (bottom - top));
            }
        }
        out.copyFrom(d);
    }

    static int at(int[] src, int sx, int sy, int x, int y) {
        // Coordinates outside the map repeat the nearest edge pixel.
        return src[Math.max(0, Math.min(sy - 1, y)) * sx + Math.max(0, Math.min(sx - 1, x))];
    }

    static void box3(Allocation in, Allocation out) {
        int sx = in.getType().getX(), sy = in.getType().getY();
        int[] s = read(in), d = new int[s.length];
        for (int y = 0; y < sy; y++) {
            for (int x = 0; x < sx; x++) {
                int sum = 0;
                for (int j = -1; j <= 1; j++) {
                    for (int i = -1; i <= 1; i++) {
                        sum += at(s, sx, sy, x + i, y + j);
                    }
                }
                // Edges repeat, and the mean truncates.
                d[y * sx + x] = sum / 9;
            }
        }
        out.copyFrom(d);
    }

    public void convertToInt(Allocation in, Allocation out) {
        byte[] s = new byte[in.getType().getCount()];
        in.copyTo(s);
        int[] d = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            // The mask reads bytes as 0..255 rather than -128..127.
            d[i] = s[i] & 255;
        }
        out.copyFrom(d);
    }

    public void convertToByte(Allocation in, Allocation out) {
        int[] s = read(in);
        byte[] d = new byte[s.length];
        for (int i = 0; i < s.length; i++) {
            // Clamped before narrowing, so 300 stays 255 instead of wrapping.
            d[i] = (byte) Math.max(0, Math.min(255, s[i]));
        }
        out.copyFrom(d);
    }

    public void invokeBandSetup() {
        // Global 42 must be set and this called before halveInput or halveBlur, or factor stays 0.
        factor = (int) vars[42];
    }

    void band(Allocation src, Allocation out) {
        out.copyFrom(shrink(read(src), src.getType().getX(), factor, factor, out.getType().getX(), out.getType().getY()));
    }

    /** Half-size band of the input. */
    public void halveInput(Allocation in, Allocation out) {
        // in is ignored; the band always comes from slot 8, so slot 8 must be bound.
        band(slots[8], out);
    }

    /** Half-size band of the input's first blur. */
    public void halveBlur(Allocation in, Allocation out) {
        // in is ignored; the band always comes from slot 9.
        band(slots[9], out);
    }

    /** Structure tensor of band Y at quarter size: gx * gx into out, gx * gy into slot 15, gy * gy into slot 16. */
    public void buildTensor(Allocation in, Allocation out) {
        int sx = slots[12].getType().getX(), sy = slots[12].getType().getY();
        int dx = out.getType().getX(), dy = out.getType().getY();
        int[] band = read(slots[12]);
        int[] xx = new int[band.length], xy = new int[band.length], yy = new int[band.length];
        for (int y = 0; y < sy; y++) {
            for (int x = 0; x < sx; x++) {
                // Central differences halved; edge pixels compare against themselves through at.
                int gx = (at(band, sx, sy, x + 1, y) - at(band, sx, sy, x - 1, y)) / 2;
                int gy = (at(band, sx, sy, x, y + 1) - at(band, sx, sy, x, y - 1)) / 2;
                xx[y * sx + x] = gx * gx;
                xy[y * sx + x] = gx * gy;
                yy[y * sx + x] = gy * gy;
            }
        }
        // The block size is sx/dx by sy/dy: from half to quarter size that is 2 by 1.
        out.copyFrom(shrink(xx, sx, sx / dx, sy / dy, dx, dy));
        slots[15].copyFrom(shrink(xy, sx, sx / dx, sy / dy, dx, dy));
        slots[16].copyFrom(shrink(yy, sx, sx / dx, sy / dy, dx, dy));
    }

    /** Smoothed tensor: slots 14, 15, 16 into out (17), 18, 19. */
    public void smoothTensor(Allocation in, Allocation out) {
        // in is ignored; slots 14 to 16 must be bound before this runs.
        box3(slots[14], out);
        box3(slots[15], slots[18]);
        box3(slots[16], slots[19]);
    }

    public void invokeXXSetup() {
        tensorPart = 0;
    }

    public void invokeXYSetup() {
        tensorPart = 1;
    }

    public void invokeYYSetup() {
        tensorPart = 2;
    }

    /** The tensor map chosen by the last setup, enlarged to half size into slot 23, 24 or 25. */
    public void enlargeTensor(Allocation in, Allocation out) {
        // Call one of the three setups first; the slot written follows tensorPart.
        grow(read(in), in.getType().getX(), in.getType().getY(), slots[23 + tensorPart]);
    }

    /**
     * From the tensor (in = slot 23, 24, 25) per half-size pixel: the orientation of the structure in 16 steps of
     * 11.25 degrees into out, the kernel scale (curve index of the coherence, at most global 6) into slot 32 and the
     * blend weight (curve value, 0..256) into slot 33.
     */
    public void buildBlendMap(Allocation in, Allocation out) {
        int[] g = read(in), h = read(slots[24]), i = read(slots[25]);
        int[] indices = read(slots[26]), values = read(slots[27]);
        int[] angles = new int[g.length], scales = new int[g.length], blends = new int[g.length];
        for (int k = 0; k < g.length; k++) {
            double diff = (double) g[k] - i[k], sum = (double) g[k] + i[k];
            // This is 0 for flat areas and 1 where a single edge direction dominates.
            double coherence = sum > 0 ? Math.min(1, Math.sqrt(diff * diff + 4.0 * h[k] * h[k]) / sum) : 0;
            // Halving atan2 gives -pi/2..pi/2, and the fold below moves it into 0..pi.
            double orientation = 0.5 * Math.atan2(2.0 * h[k], diff);
            if (orientation < 0) {
                orientation += Math.PI;
            }
            // Coherence 0..1 maps to curve index 0..135, so slots 26 and 27 need at least 136
            // entries.
            int m = (int) (coherence * 135 + 0.5);
            // % 16 folds 180 degrees back to step 0, since that direction equals 0 degrees.
            angles[k] = (int) Math.round(orientation / (Math.PI / 16)) % 16;
            // Global 6 caps the scale so it stays inside the kernel bank.
            scales[k] = Math.min(indices[m], (int) vars[6]);
            blends[k] = values[m];
        }
        out.copyFrom(angles);
        slots[32].copyFrom(scales);
        slots[33].copyFrom(blends);
    }

    public void invokeBlendSetup() {
        stage = 33;
    }

    public void invokeSmoothedSetup() {
        stage = 35;
    }

    /** Full-size enlargement of the half-size map the last setup chose (blend weight or smoothed image). */
    public void finishStage(Allocation in, Allocation out) {
        grow(read(slots[stage]), slots[stage].getType().getX(), slots[stage].getType().getY(), out);
    }

    /** Oriented smoothing of in with the kernel of each pixel's family (global 5), scale and angle. */
    public void smoothOriented(Allocation in, Allocation out) {
        int sx = in.getType().getX(), sy = in.getType().getY();
        int[] src = read(in), kernels = read(slots[3]), angles = read(slots[29]), scales = read(slots[32]);
        int[] d = new int[src.length];
        int family = (int) vars[5];
        for (int y = 0; y < sy; y++) {
            for (int x = 0; x < sx; x++) {
                // Each family holds 256 kernels (16 scales by 16 angles) of 49 taps forming a 7 by
                // 7 window.
                int base = (family * 256 + scales[y * sx + x] * 16 + angles[y * sx + x]) * 49;
                long sum = 0, taps = 0;
                for (int row = 0; row < 7; row++) {
                    for (int column = 0; column < 7; column++) {
                        int tap = kernels[base + row * 7 + column];
                        sum += (long) tap * at(src, sx, sy, x + column - 3, y + row - 3);
                        taps += tap;
                    }
                }
                // The taps of each kernel must not sum to 0; long division by 0 throws.
                d[y * sx + x] = (int) (sum / taps);
            }
        }
        out.copyFrom(d);
    }

    /** out = blur (slot 37) + gamma (global 7) * (in - blur). */
    public void sharpen(Allocation in, Allocation out) {
        int[] p = read(in), s = read(slots[37]);
        for (int k = 0; k < p.length; k++) {
            // With blur 100, pixel 110 and gamma 1.5, the result is 115. Gamma 1 returns the input
            // unchanged, and there is no clamp here.
            p[k] = (int) Math.round(s[k] + vars[7] * (p[k] - s[k]));
        }
        out.copyFrom(p);
    }

    public void invokeToneSetup() {
        // Read once per setup; later setVar calls reach applyTone only after the next setup.
        weight = vars[39];
        weightBase = vars[40];
    }

    /**
     * Blend of in with the input by the blend weight (slot 28), plus the band between the first and third blur of the
     * input (slots 9, 11) scaled by weight - weightBase; clamped to 0..255.
     */
    public void applyTone(Allocation in, Allocation out) {
        int[] t = read(in), u = read(slots[8]), blend = read(slots[28]), v = read(slots[9]), x = read(slots[11]);
        for (int k = 0; k < t.length; k++) {
            // A weight of 256 keeps in, and 0 keeps the input. Weight 192, in 200 and input 100
            // give 175.
            double mix = (blend[k] * t[k] + (256 - blend[k]) * u[k]) / 256.0;
            // The lift vanishes when weight equals weightBase, and the clamp catches the overshoot
            // from sharpening.
            t[k] = (int) Math.max(0, Math.min(255, Math.round(mix + (weight - weightBase) * (v[k] - x[k]))));
        }
        out.copyFrom(t);
    }
}
