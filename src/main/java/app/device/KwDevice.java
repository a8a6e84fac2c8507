/*
 * Builds the settings for a scanner whose model string starts with "KW-1C ". For that string the
 * constructor fills the acquisition parameters, the calibration tick tables and the scan
 * parameters, then calls reset and loadColorSettings so they see the finished values. For any
 * other string it keeps the inherited defaults. The overrides supply a frame processor built from
 * the four ranges, a frame buffer layout of size by 32, a default source of 2, and steer-index
 * decoding from bits 4 to 6 of a byte.
 */
package app.device;

public class KwDevice extends ScanSettings
{
    public KwDevice(final String s) {
        super(s);
        // Only the matching model string gets this configuration
        if (!s.startsWith("KW-1C ")) {
            // This early return also skips reset and loadColorSettings below, so a non-matching
            // device is never reset or given color settings by this constructor.
            return;
        }
        this.setCode("KWA");
        this.params.scale = 100000.0f;
        this.params.offset = SonarParams.toAngle(76.8f);
        this.params.enabled = true;
        this.params.size = 256;
        this.params.period = 512;
        // The windows, limits and divisors arrays come from params and are written at indexes 0 to
        // 3, so each must already hold at least four slots.
        final int[] windows = this.params.windows;
        windows[0] = 512;
        windows[1] = 512;
        windows[2] = 512;
        windows[3] = 512;
        final int[] limits = this.params.limits;
        limits[0] = 20;
        limits[1] = 40;
        limits[2] = 60;
        limits[3] = 100;
        this.params.table = ArrayFactory.getInstance().create(4);
        this.params.sampleRate = 4.0E7f;
        final int[] divisors = this.params.divisors;
        divisors[0] = 2;
        divisors[1] = 4;
        divisors[2] = 6;
        divisors[3] = 10;
        this.calibration.mode = 1;
        this.calibration.fundamentalCount = 2;
        // Each of the four rows gets exactly fundamentalCount (2) columns. Raising the count
        // without adding columns leaves the extra entries at their inherited values.
        final float[][] lowTable = this.calibration.fundamentalTicks;
        lowTable[0][0] = 10.0f;
        lowTable[0][1] = 20.0f;
        lowTable[1][0] = 10.0f;
        lowTable[1][1] = 25.0f;
        lowTable[2][0] = 15.0f;
        lowTable[2][1] = 30.0f;
        lowTable[3][0] = 15.0f;
        lowTable[3][1] = 40.0f;
        this.calibration.harmonicCount = 2;
        final float[][] highTable = this.calibration.harmonicTicks;
        highTable[0][0] = 10.0f;
        highTable[0][1] = 20.0f;
        highTable[1][0] = 10.0f;
        highTable[1][1] = 25.0f;
        highTable[2][0] = 15.0f;
        highTable[2][1] = 30.0f;
        highTable[3][0] = 15.0f;
        highTable[3][1] = 35.0f;
        this.calibration.steerCount = 3;
        // steerCount 3 matches the three angles written here: 0, 7 and -7.
        final int[] offsets = this.calibration.steerAngles;
        offsets[0] = 0;
        offsets[1] = 7;
        offsets[2] = -7;
        this.calibration.fundamentalFrequency = 7.5f;
        this.calibration.harmonicFrequency = 10.0f;
        this.scanParams.mode = 1;
        this.scanParams.bcFocusCount = 4;
        final float[] bcFocusDepths = this.scanParams.bcFocusDepths;
        bcFocusDepths[0] = 10.0f;
        bcFocusDepths[1] = 20.0f;
        bcFocusDepths[2] = 30.0f;
        bcFocusDepths[3] = 40.0f;
        this.scanParams.tileCount = 20;
        this.scanParams.blockCount = 16;
        // This reads period, so it must follow the assignment above. 512 * 2 = 1024, and 1024 / 5
        // truncates to 204.
        this.scanParams.blockHeight = this.params.period * 2 / 5;
        this.scanParams.tileTotal = 4;
        final int[] tileOffsets = this.scanParams.tileOffsets;
        tileOffsets[0] = 1250;
        tileOffsets[1] = 2000;
        tileOffsets[2] = 3200;
        tileOffsets[3] = 4000;
        this.scanParams.ratio = 6.666667f;
        this.scanParams.pointCount = 5;
        // pointCount 5 matches the five offsets written here. The bdSteerAngles table repeats the same
        // five values.
        final int[] pointOffsets = this.scanParams.offsets;
        pointOffsets[0] = 0;
        pointOffsets[1] = 7;
        pointOffsets[2] = 12;
        pointOffsets[3] = -7;
        pointOffsets[4] = -12;
        this.scanParams.offsetFlag = false;
        this.scanParams.bdFocusCount = 4;
        final int[] bdFocusDepths = this.scanParams.bdFocusDepths;
        bdFocusDepths[0] = 10;
        bdFocusDepths[1] = 20;
        bdFocusDepths[2] = 30;
        bdFocusDepths[3] = 40;
        final int[] heights = this.scanParams.heights;
        heights[0] = 1250;
        heights[1] = 2000;
        heights[2] = 3200;
        heights[3] = 4000;
        this.scanParams.stepCount = 8;
        this.scanParams.scale = 6.666667f;
        this.scanParams.bdSteerCount = 5;
        final int[] bdSteerAngles = this.scanParams.bdSteerAngles;
        bdSteerAngles[0] = 0;
        bdSteerAngles[1] = 7;
        bdSteerAngles[2] = 12;
        bdSteerAngles[3] = -7;
        bdSteerAngles[4] = -12;
        this.scanParams.modeCount = 3;
        final int[] weights = this.scanParams.weights;
        weights[0] = 255;
        weights[1] = 128;
        weights[2] = 64;
        this.scanParams.enabled = false;
        // reset runs before loadColorSettings. Through dynamic dispatch the override below is the
        // one that runs.
        this.reset();
        this.loadColorSettings();
    }

    @Override
    public void loadColorSettings() {
        // The superclass loads first, then bdDynamicRange is forced to 40 and the device enabled,
        // so these values win over anything the superclass set.
        super.loadColorSettings();
        this.bdDynamicRange = 40;
        this.setEnabled(true);
    }

    @Override
    public FilterSettings createSettings() {
        final FilterSettings frameBuffer = new FilterSettings();
        frameBuffer.smoothingFactor = 2;
        return frameBuffer;
    }

    @Override
    public FrameProcessor createFilter() {
        // Collects getRange(0) to getRange(3) into the four-entry array the processor takes,
        // together with size 256 and period 512.
        final float[] array = new float[4];
        for (int i = 0; i < 4; ++i) {
            array[i] = this.getRange(i);
        }
        final int size = this.params.size;
        final int period = this.params.period;
        final FrameProcessor frameProcessor = new FrameProcessor();
        frameProcessor.configureBasic(size, period, 0.3f, 0.122173056f, array);
        return frameProcessor;
    }

    @Override
    public int getDefaultSource() {
        return 2;
    }

    @Override
    public int decodeSteerIndex(final byte b) {
        // The 0x70 mask keeps bits 4 to 6 and drops the sign bits of the promoted byte, so the
        // result is always 0 to 7. For example, 0x35 gives 0x30 >> 4 = 3, and (byte)0xF5 gives
        // 0x70 >> 4 = 7.
        return (b & 0x70) >> 4;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public SonarFrameBuffer createLayout() {
        // The first dimension follows params.size (256 here), and the second is fixed at 32.
        return new SonarFrameBuffer(this.params.size, 32, 1);
    }
}
