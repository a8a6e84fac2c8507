/*
 * Sets up a "WAP" preset on UsbScanSettings. The constructor fills params and calibration values,
 * stores four thresholds with frequencies in lineParams, reads stored line start, end and position
 * centred on params.size, sets the dynamic range to 60 and calls reset(). createProfile returns a
 * new MedianSmoothingMode over a flipped SonarFrameBuffer of params.size lines, starting at the
 * middle line.
 */
package app.device;

public class WapPreset extends UsbScanSettings {
    @Override
    public ProfileBase createProfile() {
        ProfileBase medianSmoothingMode = new MedianSmoothingMode();
        SonarFrameBuffer sonarFrameBuffer = new SonarFrameBuffer(this.params.size, 32);
        // flipped is set before the buffer is handed to the mode, so the mode only ever sees the
        // flipped buffer.
        sonarFrameBuffer.flipped = true;
        medianSmoothingMode.scanner = sonarFrameBuffer;
        medianSmoothingMode.config = this;
        medianSmoothingMode.setLineIndex(this.params.size / 2);
        return medianSmoothingMode;
    }

    public WapPreset(String str) {
        super(str);
        setCode("WAP");
        this.params.scale = 60.0f;
        this.params.offset = 1.0471976f;
        this.params.enabled = false;
        this.params.threshold = 0.0f;
        this.params.size = 160;
        this.params.period = 512;
        this.params.windows[0] = 512;
        this.params.windows[1] = 512;
        this.params.windows[2] = 512;
        this.params.windows[3] = 512;
        this.params.limits[0] = 90;
        this.params.limits[1] = 160;
        this.params.limits[2] = 220;
        this.params.limits[3] = 305;
        this.params.table = ArrayFactory.getInstance().create(5);
        this.params.sampleRate = 4.0E7f;
        this.params.divisors[0] = 9;
        this.params.divisors[1] = 16;
        this.params.divisors[2] = 22;
        this.params.divisors[3] = 31;
        // fundamentalCount 2 fills [i][0] and [i][1] for all four rows, while harmonicCount 1
        // fills only [i][0].
        this.calibration.fundamentalCount = 2;
        this.calibration.fundamentalTicks[0][0] = 30.0f;
        this.calibration.fundamentalTicks[0][1] = 60.0f;
        this.calibration.fundamentalTicks[1][0] = 40.0f;
        this.calibration.fundamentalTicks[1][1] = 80.0f;
        this.calibration.fundamentalTicks[2][0] = 40.0f;
        this.calibration.fundamentalTicks[2][1] = 100.0f;
        this.calibration.fundamentalTicks[3][0] = 40.0f;
        this.calibration.fundamentalTicks[3][1] = 120.0f;
        this.calibration.harmonicCount = 1;
        this.calibration.harmonicTicks[0][0] = 40.0f;
        this.calibration.harmonicTicks[1][0] = 60.0f;
        this.calibration.harmonicTicks[2][0] = 80.0f;
        this.calibration.harmonicTicks[3][0] = 120.0f;
        this.calibration.fundamentalFrequency = 3.5f;
        this.calibration.harmonicFrequency = 5.0f;
        // lineParams is already set here even though it is declared below. Field initializers run
        // after super(str) returns and before this body; only code run from inside the superclass
        // constructor would see null.
        LineParams lineParams = this.lineParams;
        lineParams.count = 4;
        lineParams.thresholds[0] = 40.0f;
        lineParams.thresholds[1] = 60.0f;
        lineParams.thresholds[2] = 80.0f;
        lineParams.thresholds[3] = 120.0f;
        lineParams.frequencies[0] = 2000;
        lineParams.frequencies[1] = 2000;
        lineParams.frequencies[2] = 1600;
        lineParams.frequencies[3] = 1600;
        PreferenceStore preferenceStore = PreferenceStore.getInstance(null);
        // With size 160 the defaults are 80 - 16 = 64, 80 + 16 = 96 and 80. They are read here
        // through readInt, after the size assignment, instead of in a loadColorSettings override.
        this.bcLineStart = preferenceStore.readInt(getLineStartKey(), (this.params.size / 2) - 16);
        this.bcLineEnd = preferenceStore.readInt(getLineEndKey(), (this.params.size / 2) + 16);
        this.bdLinePos = preferenceStore.readInt(getLinePosKey(), this.params.size / 2);
        setBdDynamicRange(60);
        reset();
    }

    public LineParams lineParams = new LineParams();

    /**
     * count 4 matches the four slots of each array, and the constructor fills every slot.
     */
    public static class LineParams implements java.io.Serializable {
        public int count;
        public float[] thresholds = new float[4];
        public int[] frequencies = new int[4];
    }
}
