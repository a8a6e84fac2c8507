/*
 * Builds the settings for the "USC" USB device from any model string, with no prefix check. It
 * sets the parameters, the calibration tables and three point offsets, then resets and loads color
 * settings. The color step disables the device and restores the line positions from preferences.
 * The overrides build an advanced frame processor, pick a poll interval by index and flag, decode
 * steer bits, and size both the layout and the profile as size by 32.
 */
package app.device;

public class UscDevice extends UsbScanSettings
{
    public UscDevice(final String s) {
        super(s);
        this.setCode("USC");
        this.params.scale = 10.0f;
        this.params.offset = 2.6354473f;
        this.params.enabled = false;
        this.params.size = 256;
        this.params.period = 512;
        final int[] windows = this.params.windows;
        windows[0] = 512;
        windows[1] = 512;
        windows[2] = 512;
        windows[3] = 512;
        final int[] limits = this.params.limits;
        limits[0] = 30;
        limits[1] = 60;
        limits[2] = 90;
        limits[3] = 120;
        this.params.table = ArrayFactory.getInstance().create(4);
        this.params.sampleRate = 4.0E7f;
        final int[] divisors = this.params.divisors;
        divisors[0] = 3;
        divisors[1] = 6;
        divisors[2] = 9;
        divisors[3] = 12;
        this.calibration.mode = 1;
        this.calibration.fundamentalCount = 2;
        final float[][] lowTable = this.calibration.fundamentalTicks;
        lowTable[0][0] = 10.0f;
        lowTable[0][1] = 20.0f;
        lowTable[1][0] = 10.0f;
        lowTable[1][1] = 30.0f;
        lowTable[2][0] = 15.0f;
        lowTable[2][1] = 40.0f;
        lowTable[3][0] = 15.0f;
        lowTable[3][1] = 60.0f;
        this.calibration.harmonicCount = 2;
        final float[][] highTable = this.calibration.harmonicTicks;
        highTable[0][0] = 10.0f;
        highTable[0][1] = 20.0f;
        highTable[1][0] = 10.0f;
        highTable[1][1] = 25.0f;
        highTable[2][0] = 15.0f;
        highTable[2][1] = 30.0f;
        highTable[3][0] = 15.0f;
        highTable[3][1] = 40.0f;
        this.calibration.steerCount = 3;
        final int[] offsets = this.calibration.steerAngles;
        offsets[0] = 0;
        offsets[1] = 7;
        offsets[2] = -7;
        this.calibration.fundamentalFrequency = 6.0f;
        this.calibration.harmonicFrequency = 8.0f;
        this.scanParams.mode = 0;
        this.scanParams.bcFocusCount = 4;
        final float[] bcFocusDepths = this.scanParams.bcFocusDepths;
        bcFocusDepths[0] = 10.0f;
        bcFocusDepths[1] = 20.0f;
        bcFocusDepths[2] = 30.0f;
        bcFocusDepths[3] = 40.0f;
        this.scanParams.tileCount = 10;
        this.scanParams.blockCount = 16;
        // 512 / 3 truncates to 170.
        this.scanParams.blockHeight = this.params.period / 3;
        this.scanParams.blockWidth = 16;
        this.scanParams.sliceCount = 64;
        this.scanParams.tileTotal = 4;
        final int[] tileOffsets = this.scanParams.tileOffsets;
        tileOffsets[0] = 1250;
        tileOffsets[1] = 2000;
        tileOffsets[2] = 3200;
        tileOffsets[3] = 4000;
        this.scanParams.ratio = 6.6666665f;
        this.scanParams.sampleCount = 16;
        // pointCount 3 matches the offsets 0, 7 and -7, the same values as the calibration steer
        // angles above.
        this.scanParams.pointCount = 3;
        final int[] pointOffsets = this.scanParams.offsets;
        pointOffsets[0] = 0;
        pointOffsets[1] = 7;
        pointOffsets[2] = -7;
        this.scanParams.offsetFlag = false;
        this.scanParams.bdFocusCount = 4;
        final int[] bdFocusDepths = this.scanParams.bdFocusDepths;
        bdFocusDepths[0] = 10;
        bdFocusDepths[1] = 20;
        bdFocusDepths[2] = 30;
        bdFocusDepths[3] = 40;
        this.scanParams.rowCount = 4;
        final int[] heights = this.scanParams.heights;
        heights[0] = 1250;
        heights[1] = 2000;
        heights[2] = 3200;
        heights[3] = 4000;
        this.scanParams.stepCount = 8;
        this.scanParams.scale = 6.6666665f;
        this.scanParams.bdSteerCount = 1;
        this.scanParams.bdSteerAngles[0] = 0;
        this.scanParams.modeCount = 3;
        final int[] weights = this.scanParams.weights;
        weights[0] = 255;
        weights[1] = 128;
        weights[2] = 64;
        this.scanParams.enabled = false;
        // reset() runs after every parameter is set, and color settings load last, so they see the
        // final values.
        this.reset();
        this.loadColorSettings();
    }

    @Override
    public void loadColorSettings() {
        super.loadColorSettings();
        this.bdDynamicRange = 40;
        this.setEnabled(false);
        final PreferenceStore instance = PreferenceStore.getInstance(null);
        // With size 256, and no stored values, the defaults are 98 for the start, 158 for the end
        // and 128 for the position.
        this.bcLineStart = instance.prefs.getInt(this.getLineStartKey(), this.params.size / 2 - 30);
        this.bcLineEnd = instance.prefs.getInt(this.getLineEndKey(), this.params.size / 2 + 30);
        this.bdLinePos = instance.prefs.getInt(this.getLinePosKey(), this.params.size / 2);
    }

    @Override
    public FilterSettings createSettings() {
        final FilterSettings settings = new FilterSettings();
        settings.interpolate = false;
        return settings;
    }

    @Override
    public FrameProcessor createFilter() {
        // One entry for each of getRange(0) to getRange(3). The processor receives them in index
        // order.
        final float[] ranges = new float[4];
        for (int i = 0; i < 4; ++i) {
            ranges[i] = this.getRange(i);
        }
        final int size = this.params.size;
        final int period = this.params.period;
        final FrameProcessor frameProcessor = new FrameProcessor();
        // The scale and offset here are literals, not read from params.scale and params.offset. A
        // change to either field has to be repeated here by hand.
        frameProcessor.configureAdvanced(size, period, 10.0, 2.6354471705114375, 0.12217304763960307, ranges);
        return frameProcessor;
    }

    @Override
    public int decodeSteerIndex(final byte b) {
        // Bits 4 to 6 only. For example, 0x2C gives 0x20 >> 4 = 2, and the result always falls in
        // 0 to 7.
        return (b & 0x70) >> 4;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public SonarFrameBuffer createLayout() {
        return new SonarFrameBuffer(this.params.size, 32, 1);
    }

    @Override
    public int getPollInterval(final int index, final boolean flag) {
        // Only indexes 0 and 1 depend on the flag. For example, index 1 with flag true gives 107,
        // index 0 with flag false gives 88, and index 2 gives 169 either way.
        if (index != 0 && index != 1) {
            return 169;
        }
        if (flag) {
            return 107;
        }
        return 88;
    }
    
    @Override
    public ProfileBase createProfile() {
        // The superclass's profile must be a SensorRecorder, or the cast throws
        // ClassCastException.
        final SensorRecorder sensorRecorder = (SensorRecorder)super.createProfile();
        // primaryBlocks follows size (256), and secondaryBlocks is 32, the same as the dimensions
        // createLayout uses.
        sensorRecorder.primaryBlocks = this.params.size;
        sensorRecorder.secondaryBlocks = 32;
        return sensorRecorder;
    }
}
