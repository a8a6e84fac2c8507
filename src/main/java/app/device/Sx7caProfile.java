/*
 * Fills in mode, calibration and scan parameters for two probe models chosen by description
 * prefix, then loads colour and line settings. The constructor writes fixed values into the
 * inherited params, calibration and scanParams objects before calling reset and loadColorSettings.
 * createFilter and createSettings then build new processing objects from the profile on each call.
 */
package app.device;

public class Sx7caProfile extends ScanSettings {

    /**
     * The prefix test includes the trailing space, so a description that is just the model name
     * does not match.
     */
    public Sx7caProfile(String description) {
        super(description);

        // Only the SX-7CA and SX-7LA models are configured here
        if (!description.startsWith("SX-7CA ") && !description.startsWith("SX-7LA ")) {
            // Returning here skips setCode, resetToDefaults and loadColorSettings, so a
            // non-matching description keeps superclass defaults untouched.
            return;
        }

        setCode("WLP");

        // Mode parameters
        SonarParams.Parameters params = this.params;
        params.scale = 100_000f;
        params.offset = SonarParams.toAngle(38.4f);
        params.enabled = true;
        params.threshold = 38.4f;
        params.size = 128;
        params.period = 512;

        int[] windows = params.windows;
        windows[0] = 502;
        windows[1] = 502;
        windows[2] = 502;
        windows[3] = 502;

        int[] limits = params.limits;
        limits[0] = 20;
        limits[1] = 40;
        limits[2] = 60;
        limits[3] = 80;

        params.table = ArrayFactory.getInstance().create(4);
        
        params.sampleRate = 40_000_000f;

        int[] divisors = params.divisors;
        divisors[0] = 2;
        divisors[1] = 4;
        divisors[2] = 6;
        divisors[3] = 8;

        // Calibration tables
        CalibrationTable.Calibration calibration = this.calibration;
        
        calibration.mode = 0;
        
        // Primary table parameters
        calibration.fundamentalCount = 2;
        float[][] primaryTable = calibration.fundamentalTicks;
        primaryTable[0][0] = 6f;  primaryTable[0][1] = 15f;
        primaryTable[1][0] = 9f;  primaryTable[1][1] = 20f;
        primaryTable[2][0] = 12f; primaryTable[2][1] = 25f;
        primaryTable[3][0] = 15f; primaryTable[3][1] = 30f;

        // Secondary table parameters
        calibration.harmonicCount = 2;
        float[][] secondaryTable = calibration.harmonicTicks;
        secondaryTable[0][0] = 4f; secondaryTable[0][1] = 9f;
        secondaryTable[1][0] = 9f; secondaryTable[1][1] = 15f;
        secondaryTable[2][0] = 9f; secondaryTable[2][1] = 20f;
        secondaryTable[3][0] = 12f; secondaryTable[3][1] = 25f;

        calibration.fundamentalFrequency = 7.5f;
        calibration.harmonicFrequency = 10f;

        // Configure general Scan Parameters
        Params scanParams = this.scanParams;
        scanParams.mode = 0;
        scanParams.bcFocusCount = 4;

        float[] bcFocusDepths = scanParams.bcFocusDepths;
        bcFocusDepths[0] = 6f;
        bcFocusDepths[1] = 12f;
        bcFocusDepths[2] = 20f;
        bcFocusDepths[3] = 25f;

        scanParams.tileCount = 10;
        scanParams.blockCount = 16;
        // Must come after period is assigned; with period 512 this gives 256.
        scanParams.blockHeight = params.period / 2;
        
        scanParams.tileTotal = 4;

        // Configure Tile Offsets
        int[] tileOffsets = scanParams.tileOffsets;
        tileOffsets[0] = 1250;
        tileOffsets[1] = 2000;
        tileOffsets[2] = 3200;
        tileOffsets[3] = 4000;

        scanParams.ratio = 6.6666665f;
        scanParams.sampleCount = 16;
        scanParams.pointCount = 5;

        // Configure Offsets array
        int[] offsets = scanParams.offsets;
        // These five entries match pointCount = 5 above, and the bdSteerAngles array below holds the same
        // five values for bdSteerCount = 5.
        offsets[0] = 0;
        offsets[1] = 7;
        offsets[2] = 12;
        offsets[3] = -7;
        offsets[4] = -12;

        scanParams.offsetFlag = true;
        scanParams.bdFocusCount = 4;

        // Configure Level Values
        int[] bdFocusDepths = scanParams.bdFocusDepths;
        bdFocusDepths[0] = 6;
        bdFocusDepths[1] = 12;
        bdFocusDepths[2] = 20;
        bdFocusDepths[3] = 25;

        scanParams.rowCount = 4;

        // Configure Row Heights
        int[] heights = scanParams.heights;
        heights[0] = 1250;
        heights[1] = 2000;
        heights[2] = 3200;
        heights[3] = 4000;

        scanParams.stepCount = 8;
        scanParams.scale = 6.6666665f;
        scanParams.bdSteerCount = 5;

        // Configure Shifts array
        int[] bdSteerAngles = scanParams.bdSteerAngles;
        bdSteerAngles[0] = 0;
        bdSteerAngles[1] = 7;
        bdSteerAngles[2] = 12;
        bdSteerAngles[3] = -7;
        bdSteerAngles[4] = -12;

        scanParams.modeCount = 3;

        // Configure Weights
        int[] weights = scanParams.weights;
        weights[0] = 255;
        weights[1] = 128;
        weights[2] = 64;

        scanParams.enabled = true;

        // Finalize Setup
        reset();
        loadColorSettings();
    }

    /**
     * Collects getRange for indices 0 to 3 and passes them, with size and period from params and
     * two fixed constants, to configureBasic. Each call returns a new FrameProcessor.
     */
    @Override
    public FrameProcessor createFilter() {
        float[] levels = new float[4];
        for (int i = 0; i < 4; i++) {
            levels[i] = getRange(i);
        }
        SonarParams.Parameters params = this.params;
        int size = params.size;
        int period = params.period;
        FrameProcessor filter = new FrameProcessor();
        filter.configureBasic(size, period, 0.3f, 0.122173056f, levels);
        return filter;
    }

    @Override
    public FilterSettings createSettings() {
        FilterSettings buffer = new FilterSettings();
        buffer.interpolate = false;
        buffer.medianMode = 0;
        return buffer;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * The superclass loads first, so the dynamic range of 60 and the enabled state set here take
     * precedence. Stored line positions fall back to values centred on half of params.size: with
     * size 128 that is a start of 34, an end of 94 and a position of 64. This depends on
     * params.size being set before the call.
     */
    @Override
    public void loadColorSettings() {
        super.loadColorSettings();
        this.bdDynamicRange = 60;
        this.setEnabled(true);

        PreferenceStore store = PreferenceStore.getInstance(null);
        
        String lineStartKey = this.getLineStartKey();
        int halfSize = this.params.size / 2;
        this.bcLineStart = store.prefs.getInt(lineStartKey, halfSize - 30);

        String lineEndKey = this.getLineEndKey();
        this.bcLineEnd = store.prefs.getInt(lineEndKey, halfSize + 30);

        String linePosKey = this.getLinePosKey();
        this.bdLinePos = store.prefs.getInt(linePosKey, halfSize);
    }
}
