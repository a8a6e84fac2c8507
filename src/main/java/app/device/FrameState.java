package app.device;

/**
 * Per-frame snapshot that onImageData() passes to the gain table.
 */
public class FrameState extends StoredRecord {

    public boolean valid;
    public int frameWidth;
    public int frameHeight;
    public int frameCount;

    public FrameState() {
    }
}
