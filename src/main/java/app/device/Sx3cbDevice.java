/*
 * Builds the settings for a scanner whose model string starts with "SX-3CB ". For that string it
 * fills parameters, calibration tables and scan parameters for a single steer angle, then calls
 * reset and loadColorSettings. The color step leaves the device disabled and restores the line
 * start, end and position from stored preferences, with defaults around the middle line.
 * createSettings returns filter settings with interpolation turned on.
 */
package app.device;

public class Sx3cbDevice extends ScanSettings
{
    public Sx3cbDevice(final String s) {
        super(s);
        // Only the matching model string gets this configuration
        if (!s.startsWith("SX-3CB ")) {
            // Other strings keep the inherited defaults, and this constructor then runs neither
            // reset nor loadColorSettings.
            return;
        }
        this.setCode("WAP");
        this.params.scale = 20.0f;
        this.params.offset = 1.7453293f;
        this.params.enabled = false;
        // size 160 also sets the default line positions in loadColorSettings: 50, 110 and 80.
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
        this.params.table = ArrayFactory.getInstance().create(4);
        this.params.sampleRate = 4.0E7f;
        final int[] divisors = this.params.divisors;
        divisors[0] = 6;
        divisors[1] = 9;
        divisors[2] = 12;
        divisors[3] = 16;
        this.calibration.fundamentalCount = 2;
        final float[][] lowTable = this.calibration.fundamentalTicks;
        lowTable[0][0] = 20.0f;
        lowTable[0][1] = 40.0f;
        lowTable[1][0] = 30.0f;
        lowTable[1][1] = 60.0f;
        lowTable[2][0] = 40.0f;
        lowTable[2][1] = 80.0f;
        lowTable[3][0] = 50.0f;
        lowTable[3][1] = 100.0f;
        this.calibration.harmonicCount = 2;
        final float[][] highTable = this.calibration.harmonicTicks;
        highTable[0][0] = 20.0f;
        highTable[0][1] = 40.0f;
        highTable[1][0] = 30.0f;
        highTable[1][1] = 60.0f;
        highTable[2][0] = 40.0f;
        highTable[2][1] = 80.0f;
        highTable[3][0] = 50.0f;
        highTable[3][1] = 100.0f;
        this.calibration.fundamentalFrequency = 5.0f;
        this.calibration.harmonicFrequency = 7.0f;
        this.scanParams.bcFocusCount = 4;
        final float[] bcFocusDepths = this.scanParams.bcFocusDepths;
        bcFocusDepths[0] = 20.0f;
        bcFocusDepths[1] = 40.0f;
        bcFocusDepths[2] = 60.0f;
        bcFocusDepths[3] = 80.0f;
        this.scanParams.tileCount = 10;
        this.scanParams.blockCount = 16;
        // Integer division: 512 / 3 truncates to 170.
        this.scanParams.blockHeight = this.params.period / 3;
        this.scanParams.tileTotal = 4;
        final int[] tileOffsets = this.scanParams.tileOffsets;
        tileOffsets[0] = 1000;
        tileOffsets[1] = 1250;
        tileOffsets[2] = 1600;
        tileOffsets[3] = 2000;
        this.scanParams.ratio = 5.0f;
        this.scanParams.sampleCount = 16;
        // pointCount 1 matches the single offset written. bdSteerCount 1 likewise pairs with the
        // single angle at index 0.
        this.scanParams.pointCount = 1;
        this.scanParams.offsets[0] = 0;
        this.scanParams.offsetFlag = false;
        this.scanParams.bdFocusCount = 4;
        final int[] bdFocusDepths = this.scanParams.bdFocusDepths;
        bdFocusDepths[0] = 20;
        bdFocusDepths[1] = 40;
        bdFocusDepths[2] = 60;
        bdFocusDepths[3] = 80;
        this.scanParams.rowCount = 4;
        final int[] heights = this.scanParams.heights;
        heights[0] = 1250;
        heights[1] = 1600;
        heights[2] = 2000;
        heights[3] = 2500;
        this.scanParams.stepCount = 8;
        this.scanParams.scale = 5.0f;
        this.scanParams.bdSteerCount = 1;
        this.scanParams.bdSteerAngles[0] = 0;
        this.scanParams.modeCount = 3;
        final int[] weights = this.scanParams.weights;
        weights[0] = 255;
        weights[1] = 128;
        weights[2] = 64;
        this.scanParams.enabled = false;
        this.reset();
        this.loadColorSettings();
    }

    @Override
    public void loadColorSettings() {
        super.loadColorSettings();
        this.bdDynamicRange = 40;
        // Runs after the superclass load, so the device ends up disabled whatever the superclass
        // chose.
        this.setEnabled(false);
        final PreferenceStore instance = PreferenceStore.getInstance(null);
        // A stored preference wins. Otherwise the band is centered on size / 2. With size 160 the
        // start is 80 - 30 = 50, the end is 80 + 30 = 110, and bdLinePos is 80. size must be set
        // before this runs, which the constructor ensures by calling it last.
        this.bcLineStart = instance.prefs.getInt(this.getLineStartKey(), this.params.size / 2 - 30);
        this.bcLineEnd = instance.prefs.getInt(this.getLineEndKey(), this.params.size / 2 + 30);
        this.bdLinePos = instance.prefs.getInt(this.getLinePosKey(), this.params.size / 2);
    }

    @Override
    public FilterSettings createSettings() {
        final FilterSettings frameBuffer = new FilterSettings();
        frameBuffer.interpolate = true;
        return frameBuffer;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
