/*
 * Sets up a wide scan preset under code "EQC". The constructor fills fixed acquisition values,
 * calibration tick tables and image parameters, then calls reset() and loadColorSettings().
 * loadColorSettings computes its line defaults from params.size, so size must already be set.
 * createSettings and createFilter each build a new FrameBuffer or FrameProcessor from the values
 * the constructor left in params.
 */
package app.device;

public class EqcPreset extends ScanSettings {
    /**
     * Runs the parent's color setup first, then reads three stored line settings. Each default is
     * centred on params.size / 2: with size 160, start defaults to 80 - 30 = 50, end to 80 + 30 =
     * 110 and position to 80. A value stored under a key replaces its default as it stands.
     */
    @Override
    public void loadColorSettings() {
        super.loadColorSettings();
        // Assigned after super.loadColorSettings() so this value and the setEnabled(false) call
        // override whatever the parent set.
        this.bdDynamicRange = 40;
        setEnabled(false);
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
     * Fills one range for each slot 0..3, the same four slots as params.divisors. It passes them
     * with params.size (160) and params.period (512) to configure. A new FrameProcessor is built
     * on every call, so a later parameter change only reaches a processor created after it.
     */
    @Override
    public FrameProcessor createFilter() {
        float[] fArr = new float[4];
        for (int i = 0; i < 4; i++) {
            fArr[i] = getRange(i);
        }
        FrameProcessor frameProcessor = new FrameProcessor();
        frameProcessor.configure(this.params.size, this.params.period, 0.4f, 0.122173056f, fArr);
        return frameProcessor;
    }

    @Override
    public boolean isWide() {
        return true;
    }

    /**
     * Order matters: setCode and the params come first, and period is set before blockHeight is
     * derived from it. reset() and loadColorSettings() run last because the line defaults read
     * params.size.
     */
    public EqcPreset(String str) {
        super(str);
        setCode("EQC");
        this.params.scale = 100000.0f;
        // threshold below repeats the 64.0 passed to toAngle; change both together.
        this.params.offset = toAngle(64.0f);
        this.params.enabled = true;
        this.params.threshold = 64.0f;
        this.params.size = 160;
        this.params.period = 512;
        int[] iArr = this.params.windows;
        iArr[0] = 502;
        iArr[1] = 502;
        iArr[2] = 502;
        iArr[3] = 502;
        int[] iArr2 = this.params.limits;
        iArr2[0] = 40;
        iArr2[1] = 60;
        iArr2[2] = 80;
        iArr2[3] = 100;
        this.params.table = ArrayFactory.getInstance().createTable(4);
        this.params.sampleRate = 4.0E7f;
        // With sampleRate 4.0E7 these give quotients 1.0E7, about 6.67E6, 5.0E6 and 4.0E6.
        // SonarParams.getRange's formula turns them into 780000 × 4 / 4.0E7 = 0.078 for slot 0, up
        // to 0.195 for slot 3.
        int[] iArr3 = this.params.divisors;
        iArr3[0] = 4;
        iArr3[1] = 6;
        iArr3[2] = 8;
        iArr3[3] = 10;
        // Each count states how many columns are filled per row: fundamentalCount 2 and
        // harmonicCount 2 match columns [i][0] and [i][1] of all four rows.
        this.calibration.channels = 1;
        this.calibration.fundamentalCount = 2;
        this.calibration.fundamentalTicks[0][0] = 10.0f;
        this.calibration.fundamentalTicks[0][1] = 20.0f;
        this.calibration.fundamentalTicks[1][0] = 10.0f;
        this.calibration.fundamentalTicks[1][1] = 30.0f;
        this.calibration.fundamentalTicks[2][0] = 15.0f;
        this.calibration.fundamentalTicks[2][1] = 40.0f;
        this.calibration.fundamentalTicks[3][0] = 15.0f;
        this.calibration.fundamentalTicks[3][1] = 70.0f;
        this.calibration.harmonicCount = 2;
        this.calibration.harmonicTicks[0][0] = 10.0f;
        this.calibration.harmonicTicks[0][1] = 20.0f;
        this.calibration.harmonicTicks[1][0] = 10.0f;
        this.calibration.harmonicTicks[1][1] = 25.0f;
        this.calibration.harmonicTicks[2][0] = 15.0f;
        this.calibration.harmonicTicks[2][1] = 30.0f;
        this.calibration.harmonicTicks[3][0] = 15.0f;
        this.calibration.harmonicTicks[3][1] = 40.0f;
        // The offsets 0, 7 and -7 recur in imageParams.offsets and bdSteerAngles, each paired with
        // a count of 3.
        this.calibration.tapCount = 3;
        this.calibration.tapOffsets[0] = 0;
        this.calibration.tapOffsets[1] = 7;
        this.calibration.tapOffsets[2] = -7;
        this.calibration.lowGain = 6.5f;
        this.calibration.highGain = 8.0f;
        this.imageParams.bcFocusCount = 4;
        this.imageParams.bcFocusDepths[0] = 10.0f;
        this.imageParams.bcFocusDepths[1] = 20.0f;
        this.imageParams.bcFocusDepths[2] = 30.0f;
        this.imageParams.bcFocusDepths[3] = 50.0f;
        this.imageParams.tileCount = 10;
        this.imageParams.blockCount = 16;
        // Derived from period, so 512 / 2 = 256; assigning period after this line would leave the
        // old value here.
        this.imageParams.blockHeight = this.params.period / 2;
        this.imageParams.tileTotal = 4;
        this.imageParams.tileOffsets[0] = 1250;
        this.imageParams.tileOffsets[1] = 2000;
        this.imageParams.tileOffsets[2] = 3200;
        this.imageParams.tileOffsets[3] = 4000;
        this.imageParams.ratio = 5.0f;
        this.imageParams.pointCount = 3;
        this.imageParams.offsets[0] = 0;
        this.imageParams.offsets[1] = 7;
        this.imageParams.offsets[2] = -7;
        this.imageParams.useOffsets = true;
        this.imageParams.bdFocusCount = 4;
        this.imageParams.bdFocusDepths[0] = 10;
        this.imageParams.bdFocusDepths[1] = 20;
        this.imageParams.bdFocusDepths[2] = 30;
        this.imageParams.bdFocusDepths[3] = 50;
        this.imageParams.heights[0] = 1250;
        this.imageParams.heights[1] = 2000;
        this.imageParams.heights[2] = 3200;
        this.imageParams.heights[3] = 4000;
        this.imageParams.stepCount = 8;
        this.imageParams.scale = 5.0f;
        this.imageParams.bdSteerCount = 3;
        this.imageParams.bdSteerAngles[0] = 0;
        this.imageParams.bdSteerAngles[1] = 7;
        this.imageParams.bdSteerAngles[2] = -7;
        this.imageParams.modeCount = 3;
        // Three weights for modeCount 3, each about half of the one before.
        this.imageParams.weights[0] = 255;
        this.imageParams.weights[1] = 128;
        this.imageParams.weights[2] = 64;
        this.imageParams.enabled = true;
        reset();
        loadColorSettings();
    }
}
