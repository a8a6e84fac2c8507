// Stand-in for the support library's android.support.v8.renderscript.ScriptIntrinsicBlur on U8 allocations: a
// separable Gaussian blur as the library defines it (sigma = 0.4 * radius + 0.6, taps up to ceil(radius), edges
// clamped), first along X, then along Y. Radii outside (0, 25] are rejected.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur extends Script {
    float radius = 5.0f;
    Allocation input;

    ScriptIntrinsicBlur(RenderScript rs) {
        super(rs);
    }

    /**
     * e is ignored; the library throws for elements other than U8 and U8_4.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur(rs);
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new RSIllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation ain) {
        input = ain;
    }

    public void forEach(Allocation aout) {
        int w = input.type.x, h = input.type.y, r = (int) Math.ceil(radius);
        double sigma = 0.4 * radius + 0.6, sum = 0;
        double[] weights = new double[2 * r + 1];
        for (int i = -r; i <= r; i++) {
            weights[i + r] = Math.exp(-i * i / (2 * sigma * sigma));
            sum += weights[i + r];
        }
        double[] across = new double[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double v = 0;
                for (int i = -r; i <= r; i++) {
                    v += weights[i + r] * (input.bytes[y * w + Math.min(w - 1, Math.max(0, x + i))] & 255);
                }
                across[y * w + x] = v / sum;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double v = 0;
                for (int i = -r; i <= r; i++) {
                    v += weights[i + r] * across[Math.min(h - 1, Math.max(0, y + i)) * w + x];
                }
                aout.bytes[y * w + x] = (byte) (int) (v / sum + 0.5);
            }
        }
    }
}
