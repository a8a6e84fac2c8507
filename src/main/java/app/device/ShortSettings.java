package app.device;

/**
 * Colour box settings sent in the 0x58 0x85 command: byte values in wire order, the row window,
 * and whether rows are counted from the far end (mirrored, out of totalRows).
 */
public class ShortSettings {
    public boolean dirty;
    public byte offset;
    public byte span;
    public byte frequency;
    public byte profile;
    public byte reserved;
    public byte level;
    public byte pulseMode;
    public byte filterMode;
    public byte firstRow;
    public byte lastRow;
    public boolean mirrored;
    public int totalRows;
}
