package app.device;

public class SxDevice extends ScanSettings
{
    public SxDevice(final String s) {
        super(s);
        // Only the matching model string gets this configuration
        if (!s.startsWith("SX-3CB ")) {
            return;
        }
        this.setLabel("WAP");
        this.params.scale = 20.0f;
        this.params.offset = 1.7453293f;
        this.params.enabled = false;
        this.params.size = 160;
        this.params.period = 512;
        final int[] windows = this.params.windows;
        windows[0] = 512;
        windows[1] = 512;
        windows[2] = 512;
        windows[3] = 512;
        final int[] limits = this.params.limits;
        limits[0] = 60;
        limits[1] = 90;
        limits[2] = 120;
        limits[3] = 160;
        this.params.table = ArrayFactory.getInstance().createArray(4);
        this.params.sampleRate = 4.0E7f;
        final int[] divisors = this.params.divisors;
        divisors[0] = 6;
        divisors[1] = 9;
        divisors[2] = 12;
        divisors[3] = 16;
        this.calibration.endIndex = 2;
        final float[][] lowTable = this.calibration.lowTable;
        lowTable[0][0] = 20.0f;
        lowTable[0][1] = 40.0f;
        lowTable[1][0] = 30.0f;
        lowTable[1][1] = 60.0f;
        lowTable[2][0] = 40.0f;
        lowTable[2][1] = 80.0f;
        lowTable[3][0] = 50.0f;
        lowTable[3][1] = 100.0f;
        this.calibration.rowCount = 2;
        final float[][] highTable = this.calibration.highTable;
        highTable[0][0] = 20.0f;
        highTable[0][1] = 40.0f;
        highTable[1][0] = 30.0f;
        highTable[1][1] = 60.0f;
        highTable[2][0] = 40.0f;
        highTable[2][1] = 80.0f;
        highTable[3][0] = 50.0f;
        highTable[3][1] = 100.0f;
        this.calibration.lowScale = 5.0f;
        this.calibration.highScale = 7.0f;
        this.colorParams.channels = 4;
        final float[] coefficients = this.colorParams.coefficients;
        coefficients[0] = 20.0f;
        coefficients[1] = 40.0f;
        coefficients[2] = 60.0f;
        coefficients[3] = 80.0f;
        this.colorParams.tileCount = 10;
        this.colorParams.blockCount = 16;
        // 512 / 3 in integer math gives 170.
        this.colorParams.blockHeight = this.params.period / 3;
        this.colorParams.tileTotal = 4;
        final int[] tileOffsets = this.colorParams.tileOffsets;
        tileOffsets[0] = 1000;
        tileOffsets[1] = 1250;
        tileOffsets[2] = 1600;
        tileOffsets[3] = 2000;
        this.colorParams.ratio = 5.0f;
        this.colorParams.sampleCount = 16;
        // A single point and a single shift, each with offset 0.
        this.colorParams.pointCount = 1;
        this.colorParams.offsets[0] = 0;
        this.colorParams.inverted = false;
        this.colorParams.levelCount = 4;
        final int[] levelValues = this.colorParams.levelValues;
        levelValues[0] = 20;
        levelValues[1] = 40;
        levelValues[2] = 60;
        levelValues[3] = 80;
        this.colorParams.rowCount = 4;
        final int[] heights = this.colorParams.heights;
        heights[0] = 1250;
        heights[1] = 1600;
        heights[2] = 2000;
        heights[3] = 2500;
        this.colorParams.stepTotal = 8;
        this.colorParams.scale = 5.0f;
        this.colorParams.shiftCount = 1;
        this.colorParams.shifts[0] = 0;
        this.colorParams.weightCount = 3;
        final int[] weights = this.colorParams.weights;
        weights[0] = 255;
        weights[1] = 128;
        weights[2] = 64;
        this.colorParams.enabled = false;
        // update runs after every parameter is set, and color settings load last, so they see the
        // final values.
        this.update();
        this.loadColorSettings();
    }

    @Override
    public void loadColorSettings() {
        super.loadColorSettings();
        this.bdDynamicRange = 40;
        // The enabled flag is cleared here. The KW model sets it.
        this.setEnabledFlag(false);
        final PreferenceStore instance = PreferenceStore.getInstance(null);
        // Stored preferences win. The defaults center a 60-wide band on the middle sample. With
        // size 160 that gives 50..110 and a line at 80.
        this.bcLineStart = instance.prefs.getInt(this.getLineStartKey(), this.params.size / 2 - 30);
        this.bcLineEnd = instance.prefs.getInt(this.getLineEndKey(), this.params.size / 2 + 30);
        this.bdLinePos = instance.prefs.getInt(this.getLinePosKey(), this.params.size / 2);
    }

    @Override
    public FrameBuffer createSettings() {
        final FrameBuffer frameBuffer = new FrameBuffer();
        // This model's frames are marked compressed.
        frameBuffer.compressed = true;
        return frameBuffer;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
