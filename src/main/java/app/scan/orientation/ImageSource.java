package app.scan.orientation;

import app.device.StoredRecord;
import app.scan.viewer.Measurement;

/**
 * Holds the stored record, plus a frame, that the orientation fragments redisplay after a rebuild.
 */
public class ImageSource {
    public ImageSource() {}

    public ImageSource(StoredRecord model) {
        this.model = model;
    }

    public StoredRecord model;
    public Measurement frame;
}
