/*
 * Sets up a wide scan preset under code "WAP" for any description, with no prefix check. The
 * constructor fills params, calibration and image values, then calls reset() and
 * loadColorSettings(). loadColorSettings keeps the parent's setup, fixes the dynamic range at 40,
 * calls setEnabled(false) and reads stored line settings centred on params.size. createSettings
 * returns an enabled FrameBuffer and createState an Overlay sized to params.period with the cursor
 * shown; each call builds a new object.
 */
package app.device;

public class WapBasicPreset extends ScanSettings {
    /**
     * Fixed at source 1; Sx1csaPreset returns 2.
     */
    @Override
    public int getDefaultSource() {
        return 1;
    }

    /**
     * With size 160 the defaults are start 80 - 30 = 50, end 80 + 30 = 110 and position 80. A
     * value stored under each key replaces its default.
     */
    @Override
    public void loadColorSettings() {
        super.loadColorSettings();
        this.bdDynamicRange = 40;
        setEnabled(false);
        PreferenceStore preferenceStore = PreferenceStore.getInstance(null);
        String lineStartKey = getLineStartKey();
        this.bcLineStart = preferenceStore.prefs.getInt(lineStartKey, this.params.size / 2 - 30);
        String lineEndKey = getLineEndKey();
        this.bcLineEnd = preferenceStore.prefs.getInt(lineEndKey, this.params.size / 2 + 30);
        String linePosKey = getLinePosKey();
        this.bdLinePos = preferenceStore.prefs.getInt(linePosKey, this.params.size / 2);
    }

    /**
     * Sets enabled rather than compression; EqcPreset and Sx1csaPreset set compression 2 instead.
     */
    @Override
    public FrameBuffer createSettings() {
        FrameBuffer frameBuffer = new FrameBuffer();
        frameBuffer.enabled = true;
        return frameBuffer;
    }

    /**
     * centerX is 512 / 2 = 256, and the cursor is shown here, unlike Sx1csaPreset.
     */
    @Override
    public Overlay createState() {
        Overlay overlay = new Overlay();
        overlay.width = this.params.period;
        overlay.centerX = overlay.width / 2;
        overlay.showGrid = true;
        overlay.showLabels = true;
        overlay.showCursor = true;
        return overlay;
    }

    @Override
    public boolean isWide() {
        return true;
    }

    /**
     * Order matters: period is set before blockHeight, and reset() and loadColorSettings() run
     * last since the line defaults read params.size.
     */
    public WapBasicPreset(String str) {
        super(str);
        setCode("WAP");
        this.params.scale = 60.0f;
        this.params.offset = 1.0471976f;
        this.params.enabled = false;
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
        this.params.table = ArrayFactory.getInstance().createTable(4);
        this.params.sampleRate = 4.0E7f;
        // Same divisors as Sx1csaPreset, so SonarParams.getRange's formula gives 0.1755 for slot 0
        // up to 0.6045 for slot 3.
        this.params.divisors[0] = 9;
        this.params.divisors[1] = 16;
        this.params.divisors[2] = 22;
        this.params.divisors[3] = 31;
        // Counts of 1 fill only column [i][0] of the four rows. channels and tapCount are not
        // assigned here, so they keep what super(str) set.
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
        this.calibration.lowGain = 3.5f;
        this.calibration.highGain = 5.0f;
        this.imageParams.bcFocusCount = 4;
        this.imageParams.bcFocusDepths[0] = 40.0f;
        this.imageParams.bcFocusDepths[1] = 60.0f;
        this.imageParams.bcFocusDepths[2] = 80.0f;
        this.imageParams.bcFocusDepths[3] = 100.0f;
        this.imageParams.tileCount = 10;
        this.imageParams.blockCount = 16;
        // Integer division: 512 / 3 = 170.
        this.imageParams.blockHeight = this.params.period / 3;
        this.imageParams.tileTotal = 4;
        this.imageParams.tileOffsets[0] = 1000;
        this.imageParams.tileOffsets[1] = 1250;
        this.imageParams.tileOffsets[2] = 1600;
        this.imageParams.tileOffsets[3] = 2000;
        this.imageParams.ratio = 2.5f;
        this.imageParams.pointCount = 1;
        this.imageParams.offsets[0] = 0;
        this.imageParams.useOffsets = false;
        this.imageParams.bdFocusCount = 4;
        this.imageParams.bdFocusDepths[0] = 40;
        this.imageParams.bdFocusDepths[1] = 60;
        this.imageParams.bdFocusDepths[2] = 80;
        this.imageParams.bdFocusDepths[3] = 100;
        this.imageParams.heights[0] = 1250;
        this.imageParams.heights[1] = 1600;
        this.imageParams.heights[2] = 2000;
        this.imageParams.heights[3] = 2500;
        this.imageParams.stepCount = 8;
        this.imageParams.scale = 2.5f;
        this.imageParams.bdSteerCount = 1;
        this.imageParams.bdSteerAngles[0] = 0;
        this.imageParams.modeCount = 3;
        // Three weights for modeCount 3, each about half of the one before.
        this.imageParams.weights[0] = 255;
        this.imageParams.weights[1] = 128;
        this.imageParams.weights[2] = 64;
        this.imageParams.enabled = false;
        reset();
        loadColorSettings();
    }
}
