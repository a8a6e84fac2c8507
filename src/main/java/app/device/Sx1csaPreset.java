/*
 * Sets up a wide scan preset under code "WAP" for descriptions starting with "SX-1CSA ". Any other
 * description stops the constructor right after super(str). For a matching description the
 * constructor fills params, calibration and image values, then calls reset() and
 * loadColorSettings(). loadColorSettings centres the stored-line defaults on params.size and calls
 * setEnabled(true). Each factory method returns a new object: a FrameBuffer with compression 2, a
 * FrameProcessor built from the four ranges, an Overlay sized to params.period, or a
 * SonarFrameBuffer over params.size lines.
 */
package app.device;

public class Sx1csaPreset extends ScanSettings {
    /**
     * Fixed at source 2; WapBasicPreset returns 1.
     */
    @Override
    public int getDefaultSource() {
        return 2;
    }

    /**
     * With size 160 the defaults are start 50, end 110 and position 80. Unlike EqcPreset, this
     * preset calls setEnabled(true).
     */
    @Override
    public void loadColorSettings() {
        super.loadColorSettings();
        this.bdDynamicRange = 40;
        setEnabled(true);
        PreferenceStore preferenceStore = PreferenceStore.getInstance(null);
        String lineStartKey = getLineStartKey();
        int i = this.params.size / 2;
        this.bcLineStart = preferenceStore.prefs.getInt(lineStartKey, i - 30);
        String lineEndKey = getLineEndKey();
        int i2 = this.params.size / 2;
        this.bcLineEnd = preferenceStore.prefs.getInt(lineEndKey, i2 + 30);
        String linePosKey = getLinePosKey();
        int i3 = this.params.size / 2;
        this.bdLinePos = preferenceStore.prefs.getInt(linePosKey, i3);
    }

    @Override
    public FrameBuffer createSettings() {
        FrameBuffer frameBuffer = new FrameBuffer();
        frameBuffer.compression = 2;
        return frameBuffer;
    }

    /**
     * The 60.0 and 1.0471975511965976 passed here match params.scale and params.offset (to float
     * precision). They are written as literals, so changing those fields does not change the
     * filter.
     */
    @Override
    public FrameProcessor createFilter() {
        float[] fArr = new float[4];
        for (int i = 0; i < 4; i++) {
            fArr[i] = getRange(i);
        }
        FrameProcessor frameProcessor = new FrameProcessor();
        frameProcessor.configure(this.params.size, this.params.period, 60.0d, 1.0471975511965976d, 0.12217304763960307d, fArr);
        return frameProcessor;
    }

    /**
     * centerX is width / 2, so 512 gives 256; grid and labels are shown and the cursor is hidden.
     */
    @Override
    public Overlay createState() {
        Overlay overlay = new Overlay();
        overlay.width = this.params.period;
        overlay.centerX = overlay.width / 2;
        overlay.showGrid = true;
        overlay.showLabels = true;
        overlay.showCursor = false;
        return overlay;
    }

    @Override
    public boolean isWide() {
        return true;
    }

    public Sx1csaPreset(String str) {
        super(str);
        // The prefix must include the space. Without it, setCode, every parameter value, reset()
        // and loadColorSettings() are all skipped, and the object keeps only what super(str) set.
        if (!str.startsWith("SX-1CSA ")) {
            return;
        }
        setCode("WAP");
        this.params.scale = 60.0f;
        this.params.offset = 1.0471976f;
        this.params.enabled = false;
        this.params.size = 160;
        this.params.period = 512;
        int[] iArr = this.params.windows;
        iArr[0] = 512;
        iArr[1] = 512;
        iArr[2] = 512;
        iArr[3] = 512;
        int[] iArr2 = this.params.limits;
        iArr2[0] = 90;
        iArr2[1] = 160;
        iArr2[2] = 220;
        iArr2[3] = 305;
        this.params.table = ArrayFactory.getInstance().createTable(4);
        this.params.sampleRate = 4.0E7f;
        int[] iArr3 = this.params.divisors;
        // With sampleRate 4.0E7, SonarParams.getRange's formula gives 780000 × 9 / 4.0E7 = 0.1755
        // for slot 0 and 780000 × 31 / 4.0E7 = 0.6045 for slot 3.
        iArr3[0] = 9;
        iArr3[1] = 16;
        iArr3[2] = 22;
        iArr3[3] = 31;
        this.calibration.channels = 1;
        // A count of 1 means only column [i][0] of each of the four rows is filled.
        this.calibration.fundamentalCount = 1;
        this.calibration.fundamentalTicks[0][0] = 40.0f;
        this.calibration.fundamentalTicks[1][0] = 60.0f;
        this.calibration.fundamentalTicks[2][0] = 80.0f;
        this.calibration.fundamentalTicks[3][0] = 100.0f;
        this.calibration.harmonicCount = 1;
        this.calibration.harmonicTicks[0][0] = 40.0f;
        this.calibration.harmonicTicks[1][0] = 60.0f;
        this.calibration.harmonicTicks[2][0] = 80.0f;
        this.calibration.harmonicTicks[3][0] = 100.0f;
        this.calibration.tapCount = 3;
        this.calibration.tapOffsets[0] = 0;
        this.calibration.tapOffsets[1] = -7;
        this.calibration.tapOffsets[2] = 7;
        this.calibration.lowGain = 3.5f;
        this.calibration.highGain = 5.0f;
        this.imageParams.mode = 1;
        this.imageParams.bcFocusCount = 4;
        this.imageParams.bcFocusDepths[0] = 40.0f;
        this.imageParams.bcFocusDepths[1] = 60.0f;
        this.imageParams.bcFocusDepths[2] = 80.0f;
        this.imageParams.bcFocusDepths[3] = 100.0f;
        this.imageParams.tileCount = 20;
        this.imageParams.blockCount = 16;
        // Integer division: (512 × 2) / 5 = 1024 / 5 = 204.
        this.imageParams.blockHeight = (this.params.period * 2) / 5;
        this.imageParams.blockWidth = 16;
        this.imageParams.sliceCount = 80;
        this.imageParams.tileTotal = 4;
        this.imageParams.tileOffsets[0] = 1000;
        this.imageParams.tileOffsets[1] = 1250;
        this.imageParams.tileOffsets[2] = 1600;
        this.imageParams.tileOffsets[3] = 2000;
        this.imageParams.ratio = 2.5f;
        this.imageParams.windowLength = 16;
        // A single point at offset 0, with useOffsets off.
        this.imageParams.pointCount = 1;
        this.imageParams.offsets[0] = 0;
        this.imageParams.useOffsets = false;
        this.imageParams.bdFocusCount = 4;
        this.imageParams.bdFocusDepths[0] = 40;
        this.imageParams.bdFocusDepths[1] = 60;
        this.imageParams.bdFocusDepths[2] = 80;
        this.imageParams.bdFocusDepths[3] = 100;
        this.imageParams.rowCount = 4;
        this.imageParams.heights[0] = 1250;
        this.imageParams.heights[1] = 1600;
        this.imageParams.heights[2] = 2000;
        this.imageParams.heights[3] = 2500;
        this.imageParams.stepCount = 8;
        this.imageParams.scale = 2.5f;
        this.imageParams.bdSteerCount = 1;
        this.imageParams.bdSteerAngles[0] = 0;
        this.imageParams.modeCount = 3;
        this.imageParams.weights[0] = 255;
        this.imageParams.weights[1] = 128;
        this.imageParams.weights[2] = 64;
        this.imageParams.enabled = false;
        reset();
        loadColorSettings();
    }

    /**
     * Gives 160 lines once the constructor has run. For a non-matching description, params.size
     * holds whatever super(str) set.
     */
    @Override
    public SonarFrameBuffer createLayout() {
        return new SonarFrameBuffer(this.params.size, 40);
    }
}
