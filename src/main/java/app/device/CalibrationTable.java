package app.device;

import java.io.Serializable;

/**
 * Sonar parameters with the calibration block (the tick tables and frequencies the enhanced view
 * shows) and the enhancement state the AudioDevice pushes to the probe. The band gains and the
 * enhancement mode are stored per device code and read back by reset().
 */
public class CalibrationTable extends SonarParams {
    public Calibration calibration = new Calibration();
    public int[] bandGains = new int[8];
    public int enhanceMode;
    public boolean flag;
    public int level;
    public int volume;
    public boolean auto;
    public boolean enabled;

    public CalibrationTable() {
    }

    public CalibrationTable(String str) {
        super(str);
    }

    /**
     * Reads back the band gains and the enhancement mode stored under this device's code.
     */
    @Override
    public synchronized void reset() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(null);
        for (int i = 0; i < 8; i++) {
            // Keys run from code + "_ENH_VGAIN_0" to "_7", with 0 passed as the fallback.
            this.bandGains[i] = preferenceStore.readInt(this.code + "_ENH_VGAIN_" + i, 0);
        }
        // Reads through getEnhanceModeKey, so this reader and any writer using that method share
        // the same key.
        this.enhanceMode = preferenceStore.readInt(getEnhanceModeKey(), 0);
    }

    @Override
    public ProfileBase createProfile() {
        AudioDevice audioDevice = new AudioDevice();
        // The buffer is sized by params.size, and the line index starts at the middle: size 128
        // gives 64.
        audioDevice.scanner = new SonarFrameBuffer(this.params.size, 0);
        audioDevice.config = this;
        audioDevice.setLineIndex(this.params.size / 2);
        return audioDevice;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    public boolean isFlagSet() {
        return this.flag;
    }

    public void setFlag(boolean z) {
        this.flag = z;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int i) {
        this.level = i;
    }

    public int getVolume() {
        return this.volume;
    }

    public void setVolume(int i) {
        this.volume = i;
    }

    public boolean isAuto() {
        return this.auto;
    }

    public boolean isReady() {
        return false;
    }

    public boolean isActive() {
        return false;
    }

    public int getBandGain(int i) {
        // i must be 0..7, since there are eight bands.
        return this.bandGains[i];
    }

    public String getEnhanceModeKey() {
        return this.code + "_ENH_MODE";
    }

    /**
     * Tilt in degrees for a 3-bit angle index; models without a tilt table have none.
     */
    public float getTiltAt(int i) {
        // This class has no tilt table, so every index gives 0.
        return 0.0f;
    }

    public float getRatio() {
        return 0.0f;
    }

    public float getScale() {
        return 0.0f;
    }

    /**
     * Rows are the four ranges (zoom 0..3); the tick tables hold the depths (mm) of the scale
     * ticks for the fundamental and harmonic images; the two frequencies are in MHz. Mode 1
     * makes ScanSettings.getSteerAngle read steerAngles.
     */
    public class Calibration implements Serializable {
        public int mode;
        public int fundamentalCount;
        /**
         * Four ranges of three ticks each; the count field sits beside it.
         */
        public float[][] fundamentalTicks = new float[4][3];
        public int harmonicCount;
        public float[][] harmonicTicks = new float[4][3];
        public int steerCount;
        /**
         * Room for nine steering angles.
         */
        public int[] steerAngles = new int[9];
        public float fundamentalFrequency;
        public float harmonicFrequency;
    }
}
