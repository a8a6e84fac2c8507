package app.device;

/**
 * Pipeline whose colour box rows (first and last point, set as a segment), counter and two mode
 * values are set through the header and short settings; MedianSmoothingMode mirrors them.
 */
public class FrameEncoder extends ImagePipeline {

    public int getFirstPoint() {
        // The mask reads the stored byte back as 0..255.
        return this.shortSettings.firstRow & 255;
    }

    public int getLastPoint() {
        return this.shortSettings.lastRow & 255;
    }

    public int[] getPoints() {
        return new int[] {this.getFirstPoint(), this.getLastPoint()};
    }

    public void setSegment(int first, int last) {
        // Points are stored as bytes, so 300 reads back as 44.
        this.shortSettings.firstRow = (byte) first;
        this.shortSettings.lastRow = (byte) last;
        // Both rows change under a single dirty mark.
        this.shortSettings.dirty = true;
    }

    public void setCounter(int counter) {
        this.header.setSecondary((byte) counter);
    }

    public int getCounter() {
        // The counter is read back as 0..255, so 200 stays 200.
        return this.header.secondary & 255;
    }

    public void setModeFlag(int flag) {
        this.header.setPrimary((byte) flag);
    }

    public void setModeD(int mode) {
        this.header.setTertiary((byte) mode);
    }

    // The base pipeline leaves the samples unfiltered.
    public byte[] medianFilterSigned(byte[] src, int channel, int low, int high) {
        return src;
    }

    public byte[] medianFilterUnsigned(byte[] src, int channel, int low, int high) {
        return src;
    }
}
