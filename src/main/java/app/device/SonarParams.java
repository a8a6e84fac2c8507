package app.device;

import java.io.Serializable;

/**
 * Per-device sonar configuration built from a description string; gain and zoom are persisted per
 * device code.
 */
public class SonarParams implements Serializable {
    public String code;
    public String description;
    public String wifiName;
    public int gain;
    public int wifiChannel;
    public Parameters params = new Parameters();
    public char sideband;
    public int zoom;

    public int getLineCount() {
        return this.params.size;
    }

    /**
     * Index selects one of four ranges, so it must be 0..3. With sampleRate 4.0E7 and divisor 9
     * the rate is about 4.44e6 and the range is 780000 / 4.44e6, about 0.1755.
     */
    public float getRange(int i) {
        assert i >= 0 && i < 4;
        // A divisor of zero gives an infinite rate and a range of zero rather than an exception,
        // since this is float arithmetic.
        return (float) (780000.0d / (this.params.sampleRate / this.params.divisors[i]));
    }

    /**
     * The new value is written straight to the preferences under the code-based key and is not
     * clamped here; the clamp is applied only when the constructor reads the value back.
     */
    public void setGain(int i) {
        this.gain = i;
        PreferenceStore.getInstance(null).writeInt(this.code + "_GAIN", this.gain);
    }

    public void setZoom(int i) {
        this.zoom = i;
        PreferenceStore.getInstance(null).writeInt(this.code + "_ZOOM", this.zoom);
    }

    public SonarParams() {
    }

    /**
     * Expects "CODE XY..." with X the sideband and Y a Wi-Fi channel letter. Without a space, indexOf
     * returns -1 and substring throws, and a string that ends before two more characters throws
     * from charAt.
     */
    public SonarParams(String str) {
        this.description = str;
        int indexOf = str.indexOf(" ");
        this.code = str.substring(0, indexOf);
        this.sideband = str.charAt(indexOf + 1);
        this.wifiChannel = toWifiChannel(str.charAt(indexOf + 2));
        readStored();
    }

    /**
     * Reads the gain and zoom stored under the current code.
     */
    public void readStored() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(null);
        // Stored zoom is clamped to 0..3
        this.zoom = preferenceStore.readInt(getZoomKey(), 2);
        if (this.zoom < 0) {
            this.zoom = 0;
        } else if (this.zoom > 3) {
            this.zoom = 3;
        }
        // Stored gain is clamped to 30..105
        this.gain = preferenceStore.readInt(getGainKey(), 80);
        if (this.gain < 30) {
            this.gain = 30;
        } else if (this.gain > 105) {
            this.gain = 105;
        }
    }

    /**
     * Sets the probe code; the Wi-Fi name is the code followed by the description from three
     * characters after the first space (the serial), as the Wi-Fi password is built. Gain and zoom
     * are read again under the new code.
     */
    public void setCode(String str) {
        this.code = str;
        int indexOf = this.description.indexOf(" ");
        this.wifiName = str + this.description.substring(indexOf + 3);
        readStored();
    }

    public String getGainKey() {
        return this.code + "_GAIN";
    }

    public String getZoomKey() {
        return this.code + "_ZOOM";
    }

    public synchronized void reset() {
    }

    public ProfileBase createProfile() {
        return null;
    }

    /**
     * Maps 'A' onward to the Wi-Fi channels 1 to 13, 36 to 48 and 149 to 165, so only 'A' through
     * 'V' are valid; any other letter is out of bounds and throws.
     */
    public int toWifiChannel(char c) {
        return new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 36, 40, 44, 48, 149, 153, 157, 161, 165}[c - 'A'];
    }

    /**
     * The index is ignored; every index gets the same shared Parameters instance.
     */
    public Parameters getParams(int i) {
        return this.params;
    }

    public String getCode() {
        return this.code;
    }

    public boolean isBroadcast() {
        return false;
    }

    public boolean isSupported() {
        return false;
    }

    public boolean isLowRate() {
        return false;
    }

    public boolean isWide() {
        return false;
    }

    public byte[] passThrough(byte[] bArr) {
        return bArr;
    }

    /**
     * Result is 2*asin(f/200000) in radians. For 38.4 that is about 3.84e-4. Inputs with |f| over
     * 200000 give NaN.
     */
    public static float toAngle(float f) {
        return (float) (Math.asin((f / 2.0d) / 100000.0d) * 2.0d);
    }

    public static class Offset {
        public int value;
    }

    public class Parameters implements Serializable {
        public boolean enabled;
        public int[] limits = new int[4];
        public float offset;
        public int period;
        public float sampleRate;
        public int size;
        public float threshold;
        public int[] windows = new int[4];
        public int[] table = new int[256];
        public int[] divisors = new int[4];
        public float scale;

        /**
         * Same quotient that getRange divides into 780000.
         */
        public float rateAt(int i) {
            return this.sampleRate / this.divisors[i];
        }
    }
}
