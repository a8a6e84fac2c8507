/*
 * Holds three byte values and a size; each setter stores its value and sets modified to true.
 */
package app.device;

public class ParamBlock {
    public boolean modified;
    public byte primary;
    public byte secondary;
    public int size;
    public byte tertiary;

    public ParamBlock() {
    }

    public void setPrimary(byte b) {
        this.primary = b;
        this.modified = true;
    }

    public void setSecondary(byte b) {
        this.secondary = b;
        this.modified = true;
    }

    public void setSize(byte b) {
        // Masking with 255 reads the byte as unsigned, so (byte) -1 gives a size of 255, not -1.
        this.size = b & 255;
        this.modified = true;
    }

    public void setTertiary(byte b) {
        this.tertiary = b;
        this.modified = true;
    }
}
