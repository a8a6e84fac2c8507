package app.device;

import java.io.Serializable;

public class ProfileBase implements Serializable {
  public SonarFrameBuffer scanner;
  public DeviceManager deviceManager;
  public SonarParams config;

  public int lineIndex = 64;
  public int index = 0;

  /**
   * Merges two byte arrays into one linear array.
   * @param first
   * The block of bytes appearing before second one.
   * @param second
   * The block of bytes appearing after the first one.
   * @return
   * A linear array, built from the two input blocks, or null when both are empty.
   */
  public static byte[] concat(byte[] first, byte[] second) {
    // Either array may be null; a null input adds no bytes and is skipped when copying.
    int totalLength = 0;
    if (first != null) totalLength += first.length;
    if (second != null) totalLength += second.length;
    // Two null or empty inputs yield null, not an empty array, so callers must check for null.
    if (totalLength <= 0) return null;

    byte[] result = new byte[totalLength];
    int start = 0;

    if (first != null) {
      // The first block fills positions 0 to first.length - 1, and start moves past it so the
      // second block follows directly.
      System.arraycopy(first, 0, result, start, first.length);
      start += first.length;
    }

    if (second != null)
      System.arraycopy(second, 0, result, start, second.length);
    return result;
  }

  public void toggleLive() { }
  public void onStatus(byte[] data) { throw null; }
  public boolean isActive() { return false; }

  public byte[] nextCommandBytes(int index) { return null; }
  public boolean isLive() { throw null; }

  /**
   * Sets the line that Frame.fromSource takes from each record, clamped to the range of the current size.
   * @param index
   * The requested value.
   */
  public void setLineIndex(int index) {
    /* Clamp the requested value to [0, size - 1]. */
    if (index < 0) {
      // Negative requests clamp to 0; with size 160, a request of 200 gives 159 and 50 stays 50.
      lineIndex = 0;
    } else if (index >= config.params.size) {
      // Needs config set beforehand, or this comparison fails on a null config.
      lineIndex = config.params.size - 1;
    } else {
      lineIndex = index;
    }
  }

  public void stop() { throw null; }
  public void increaseLevel() { throw null; }
  public void increaseZoom() { throw null; }

  public void start() { throw null; }
  public void seek(int position) { throw null; }
  public void onImageData(byte[] data) { throw null; }

  public void setEnabled(boolean available) { throw null; }
  public void decreaseLevel() { throw null; }
  public void decreaseZoom() { throw null; }
}
