package app.device;

/**
 * PW gate settings sent in the 0x59 0x95 command: byte values in wire order, the beam counted from
 * the far end when mirrored (out of beamCount), and the threshold kept on this side.
 */
public class LongSettings {
    public boolean dirty;
    public boolean mirrored;
    public int beamCount;
    public byte beam;
    public byte profile;
    public byte base;
    public byte presetValue;
    public byte contrast;
    public byte frequency;
    public byte level;
    public byte scaleIndex;
    public int threshold;
}
