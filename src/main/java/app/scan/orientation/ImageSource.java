package app.scan.orientation;

import app.device.StoredRecord;
import app.scan.viewer.Measurement;

/**
 * Holds the stored record, plus a measurement, that the orientation fragments redisplay after a rebuild.
 */
public class ImageSource {
    public ImageSource() {}

    public ImageSource(StoredRecord record) {
        this.record = record;
    }

    public StoredRecord record;
    public Measurement measurement;
}
