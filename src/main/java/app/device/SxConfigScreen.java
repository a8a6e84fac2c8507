/*
 * Configures scan settings for device strings starting with "SX-4CSA ". The constructor writes
 * fixed values into the inherited ms, thresholds and params objects, then runs update() and
 * loadColorSettings() on the finished values. The factory overrides build the settings buffer, the
 * filter and the reorder state. The filter and the state read ms.size and ms.period, so they
 * depend on the constructor having matched the prefix. loadColorSettings also reads three line
 * positions from stored preferences, with defaults around the centre of ms.size.
 */
package app.device;

public class SxConfigScreen extends ScanSettings {
    @Override
    public FrameBuffer createSettings() {
        FrameBuffer result = new FrameBuffer();
        // Only rowSize is set; every other FrameBuffer field keeps whatever value a new
        // FrameBuffer starts with.
        result.rowSize = 2;
        return result;
    }

    @Override
    public FrameProcessor createFilter() {
        float[] filterValues = new float[4];
        for (int i = 0; i < 4; i++) {
            filterValues[i] = getFilterValue(i);
        }
        FrameProcessor frameProcessor = new FrameProcessor();
        // Uses ms.size 160 and ms.period 512 from the constructor and the four getFilterValue
        // results; the three double constants are the same on every call.
        frameProcessor.configureAdvanced(ms.size, ms.period, 60.0d, 1.0471975511965976d, 0.12217304763960307d, filterValues);
        return frameProcessor;
    }

    @Override
    public BufferReorder createState() {
        BufferReorder result = new BufferReorder();
        // chunkSize follows ms.period (512 here) and stride is half of it, 256; stride must be set
        // after chunkSize to read the new value.
        result.chunkSize = ms.period;
        result.stride = result.chunkSize / 2;
        result.reverseEnabled = true;
        result.sliceEnabled = true;
        result.halved = false;
        return result;
    }

    public SxConfigScreen(String str) {
        super(str);
        // Only the matching model string gets this configuration
        if (!str.startsWith("SX-4CSA ")) {
            // A non-matching string keeps the inherited defaults and skips update() and
            // loadColorSettings().
            return;
        }
        setCode("WAP");
        ms.scale = 60.0f;
        ms.offset = 60.0f * 0.017453292f;
        ms.enabled = false;
        ms.size = 160;
        ms.period = 512;
        ms.windows[0] = 512;
        ms.windows[1] = 512;
        ms.windows[2] = 512;
        ms.windows[3] = 512;
        ms.limits[0] = 90;
        ms.limits[1] = 160;
        ms.limits[2] = 220;
        ms.limits[3] = 305;
        ms.table = ArrayFactory.getInstance().create(4);
        ms.sampleRate = 4.0E7f;
        ms.divisors[0] = 9;
        ms.divisors[1] = 16;
        ms.divisors[2] = 22;
        ms.divisors[3] = 31;
        thresholds.channelCount = 1;
        // One channel and one point, so only column 0 of each of the four lowLevels and highLevels
        // rows is filled.
        thresholds.pointCount = 1;
        thresholds.lowLevels[0][0] = 40.0f;
        thresholds.lowLevels[1][0] = 60.0f;
        thresholds.lowLevels[2][0] = 80.0f;
        thresholds.lowLevels[3][0] = 100.0f;
        thresholds.highCount = 1;
        thresholds.highLevels[0][0] = 40.0f;
        thresholds.highLevels[1][0] = 60.0f;
        thresholds.highLevels[2][0] = 80.0f;
        thresholds.highLevels[3][0] = 100.0f;
        thresholds.steps = 3;
        thresholds.stepOffsets[0] = 0;
        thresholds.stepOffsets[1] = -7;
        thresholds.stepOffsets[2] = 7;
        thresholds.scaleLow = 3.5f;
        thresholds.scaleHigh = 5.0f;
        params.mode = 1;
        params.bcFocusCount = 4;
        params.bcFocusDepths[0] = 40.0f;
        params.bcFocusDepths[1] = 60.0f;
        params.bcFocusDepths[2] = 80.0f;
        params.bcFocusDepths[3] = 100.0f;
        params.tileCount = 20;
        params.blockCount = 16;
        // The two steps give period * 2 / 5, here 1024 / 5.
        params.blockHeight = ms.period * 2;
        params.blockHeight /= 5;
        params.cellWidth = 16;
        params.cellHeight = 80;
        params.tileTotal = 4;
        params.tileOffsets[0] = 1000;
        params.tileOffsets[1] = 1250;
        params.tileOffsets[2] = 1600;
        params.tileOffsets[3] = 2000;
        params.ratio = 60.0f / 24.0f;
        params.cellLimit = 16;
        params.pointCount = 1;
        params.offsets[0] = 0;
        params.inverted = false;
        params.bdFocusCount = 4;
        params.levels[0] = 40;
        params.levels[1] = 60;
        params.levels[2] = 80;
        params.levels[3] = 100;
        params.rowCount = 4;
        params.heights[0] = 1250;
        params.heights[1] = 1600;
        params.heights[2] = 2000;
        params.heights[3] = 2500;
        params.stepCount = 8;
        params.scale = 60.0f / 24.0f;
        params.bdSteerCount = 1;
        params.bdSteerAngles[0] = 0;
        params.modeCount = 3;
        params.weights[0] = 255;
        params.weights[1] = 128;
        params.weights[2] = 64;
        params.enabled = false;
        // Called last so that both see every value set above.
        update();
        loadColorSettings();
    }

    @Override
    public void loadColorSettings() {
        super.loadColorSettings();
        // Set after the base method so it replaces that method's value.
        bdDynamicRange = 40;
        setEnabledFlag(true);
        PreferenceStore store = PreferenceStore.getInstance(null);
        String lineStartKey = getLineStartKey();
        // A stored value wins; otherwise ms.size 160 gives defaults of 50 for the start, 110 for
        // the end and 80 for the position.
        this.bcLineStart = store.preferences.getInt(lineStartKey, (ms.size / 2) - 30);
        String lineEndKey = getLineEndKey();
        bcLineEnd = store.preferences.getInt(lineEndKey, (ms.size / 2) + 30);
        String linePosKey = getLinePosKey();
        bdLinePos = store.preferences.getInt(linePosKey, ms.size / 2);
    }

    @Override
    public int getDefaultSource() {
        return 2;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
