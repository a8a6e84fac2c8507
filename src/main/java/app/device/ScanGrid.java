package app.device;

/**
 * Scan conversion grid - maps scanline samples to pixel cells.
 */
public class ScanGrid {
    /** Scan grid width */
    public int width;
    /** Scan grid height */
    public int height;
    /** Array of cells */
    public Cell[] cells;
    /** Level values */
    public byte[] levels;
    /** Pixel buffer */
    public byte[] pixels;
    /** Scan angle */
    public float angle;
    /** Scale factor */
    public float scale;
    /** Step size */
    public float step;
    /** Weight values */
    public byte[] weights;
    public byte[] masks;
    
    /**
     * Cell of the conversion grid.
     */
    public class Cell {
        public int baseSample;
        public int previousLine;
        public int previousSample;
        public int baseLine;
        public int baseBlend;
        public int previousBlend;
        public int kind;
        public int fallbackTaps;
        public int baseTaps;
        public int previousTaps;
    }
    
    
    /**
     * Constructor
     */
    public ScanGrid(int w, int h, float pitch, float steerAngle, float sampleStep) {
        width = w;
        height = h;
        scale = pitch;
        angle = steerAngle;
        step = sampleStep;
        pixels = new byte[w*h];
        cells = new Cell[w*h];
        // buildCells only fills cells. weights, levels and masks are allocated afterwards, at the
        // same w*h size.
        buildCells();
        int n = width * height;
        weights = new byte[n];
        levels = new byte[n];
        masks = new byte[n];
    }

    
    /**
     * Builds the cell table; columns near the edges get fewer taps,
     * out-of-range sources are marked with -1.
     */
    public void buildCells() {
        int k = 0;
        for (int i=0; i<width; i++) {
            for (int j=0; j<height; j++) {
                float y = (j)*step;
                // This is the horizontal offset for row j at the scan angle, measured in units of
                // scale.
                float xt = (float)Math.tan(angle)*y/scale;
                // The fractional part of xt is mapped into 32 steps, and then s = 32 - frac, so s
                // lies in 1..32. previousBlend is 32 - s.
                int s = (int)((xt-(int)xt)*32);
                s = 32 - s;
                // This rounds the slant distance to the nearest row, using y/cos(angle)/step +
                // 0.5.
                int y2 = (int)((y/(float)Math.cos(angle)/step)+0.5f);
                int x0 = (int)(i + xt);
                int x1 = (int)(i - xt);
                int source = -1;
                int x2 = 0;
                int x3 = 0;
                int kind = 3;
                // When the row is out of range the kind is 1 and x1 is -1, but x0 keeps its value
                // and source stays -1.
                if ((y2 < 0) || (y2 >= height)) {
                    x1 = -1;
                    kind = 1;
                } else {
                    // kind starts at 3 and loses a point for each side that falls out of range, so
                    // it ends as 3, 2 or 1.
                    if ((x0 < 0) || (x0 >= width-1)) {
                        x0 = -1;
                        kind = 2;
                    } else if ((x0 < 16)) {
                        // The tap count is clamped to the distance from the nearest edge, with a
                        // maximum of 16.
                        x2 = x0;
                    } else if ((x0 >= width-16)) {
                        x2 = width - 1 - x0;
                    } else {
                        x2 = 16;
                    }
                    source = x0;
                    if ((x1 < 0) || (x1 >= width-1)) {
                        x1 = -1;
                        kind -= 1;
                    } else if ((x1 < 16)) {
                        x3 = x1;
                    } else if (x1 >= width-16) {
                        x3 = width-1-x1;
                    } else {
                        x3 = 16;
                    }
                }
                cells[k] = new Cell();
                cells[k].baseLine = source;
                // baseSample and previousSample both hold y2, while previousLine holds the mirrored column x1.
                cells[k].baseSample = y2;
                cells[k].baseBlend = s;
                cells[k].previousLine = x1;
                cells[k].previousSample = y2;
                cells[k].previousBlend = 32 - s;
                cells[k].kind = kind;
                cells[k].fallbackTaps = 16;
                cells[k].baseTaps = x2;
                cells[k].previousTaps = x3;
                k++;
            }
        }
    }

}
