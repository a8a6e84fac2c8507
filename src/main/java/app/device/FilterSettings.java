package app.device;

import java.util.ArrayList;

/**
 * Filter settings of the colour pipeline (ImagePipeline.processSigned/processUnsigned): median and
 * average passes, row interpolation, merging with the grey image, and the history each mode keeps
 * between frames.
 */
public class FilterSettings {
    public boolean interpolate;
    public int medianMode;
    public int averageMode;
    public boolean mergeEnabled;
    public int mergeParameter;
    public int smoothingFactor = 2;
    public ArrayList<byte[]> signedMasks = new ArrayList<byte[]>();
    public ArrayList<byte[]> unsignedMasks = new ArrayList<byte[]>();
    public byte[] signedHistory;
    public byte[] unsignedHistory;

    /**
     * Turns merging with the grey image on or off; threshold is the grey level above which colour
     * cells are cleared.
     */
    public void setCompression(boolean enabled, int threshold) {
        this.mergeEnabled = enabled;
        this.mergeParameter = threshold;
    }

    /**
     * Clears the colour cells (256 per row, rows firstRow..lastRow) where the grey image (512
     * columns per row) is brighter than threshold, so tissue echoes are not painted over.
     */
    public byte[] mergeSecondary(byte[] samples, byte[] image, int firstRow, int lastRow, int threshold) {
        byte[] merged = new byte[samples.length];
        // The caller's samples stay untouched; only the copy is cleared.
        System.arraycopy(samples, 0, merged, 0, samples.length);
        // Stops at the last full 256-cell row, so a short buffer is never overrun.
        for (int row = 0; row <= lastRow - firstRow && (row + 1) * 256 <= merged.length; ++row) {
            for (int cell = 0; cell < 256; ++cell) {
                // Grey rows are twice as wide, so each cell reads every second grey column: cell
                // 10 of row 3 reads index 1556.
                int index = (firstRow + row) * 512 + cell * 2;
                // The mask compares the grey level as 0..255.
                if (index < image.length && (image[index] & 255) > threshold) {
                    merged[row * 256 + cell] = 0;
                }
            }
        }
        return merged;
    }
}
