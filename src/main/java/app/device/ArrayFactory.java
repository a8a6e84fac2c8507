package app.device;

/**
 * Builds the 256-entry gray maps of Parameters.table: entry i is the 16-bit display level
 * (0..65535) of the 8-bit echo level i.
 */
public class ArrayFactory {
    public static ArrayFactory instance = new ArrayFactory();

    public static ArrayFactory getInstance() {
        return instance;
    }

    /**
     * Logarithmic compression of strength n: log(1 + n x) / log(1 + n).
     */
    public int[] create(int n) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            // n must be positive: at n = 0 the ratio is 0/0, and the NaN rounds to level 0 in
            // every entry.
            table[i] = toLevel(Math.log(1.0d + n * (i / 255.0d)) / Math.log(1.0d + n));
        }
        return table;
    }

    /**
     * Power curve x^gamma.
     */
    public int[] create(float gamma) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = toLevel(Math.pow(i / 255.0d, gamma));
        }
        return table;
    }

    /**
     * offset + gain x^gamma from the knee up, and a straight line from black to that curve below
     * the knee.
     */
    public int[] create(double offset, double gain, double knee, double gamma) {
        int[] table = new int[256];
        double atKnee = offset + gain * Math.pow(knee, gamma);
        for (int i = 0; i < 256; i++) {
            double x = i / 255.0d;
            // When knee is 0, x < knee never holds, so there is no division by zero and the curve
            // applies everywhere.
            table[i] = toLevel(x < knee ? atKnee * x / knee : offset + gain * Math.pow(x, gamma));
        }
        return table;
    }

    private static int toLevel(double y) {
        // Clamping to 0..1 comes first, so a curve that overshoots saturates instead of wrapping;
        // y = 0.5 gives 32768.
        return (int) Math.round(Math.min(1.0d, Math.max(0.0d, y)) * 65535.0d);
    }
}
