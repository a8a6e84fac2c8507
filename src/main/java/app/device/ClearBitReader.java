package app.device;

/**
 * Changes only the third status byte produced by the superclass.
 */
public class ClearBitReader extends ImagePipeline {

    @Override
    public byte[] buildStatusBytes(int statusCode) {
        byte[] statusBytes = super.buildStatusBytes(statusCode);
        // Clear bit 6 of the third status byte
        statusBytes[2] = (byte) (statusBytes[2] & ~0x40);
        return statusBytes;
    }
}
