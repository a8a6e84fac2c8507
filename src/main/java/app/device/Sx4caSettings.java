/*
 * Configures the scanner model whose name starts with "SX-4CA ", with one tick per calibration
 * entry and a single steering angle of 0. The constructor fills params, calibration and
 * scanParams, then calls reset() and loadColorSettings(). Any other model string returns after
 * super(model) and keeps the inherited values. The overrides supply filter settings with
 * interpolation on, an overlay state sized from params.period, a default source of 1, and color
 * settings that start disabled.
 */
package app.device;

public class Sx4caSettings extends ScanSettings {
    @Override
    public FilterSettings createSettings() {
        FilterSettings buffer = new FilterSettings();
        buffer.interpolate = true;
        return buffer;
    }
    @Override
    public Overlay createState() {
        Overlay state = new Overlay();
        int period = params.period;
        // With period 512, chunks are 512 long and rows is half that, 256. Integer division drops
        // an odd remainder.
        state.chunkSize = period;
        state.rows = period / 2;
        state.reverseEnabled = true;
        state.sliceEnabled = true;
        state.halved = true;
        return state;
    }
    @Override
    public int getDefaultSource() {
        return 1;
    }
    @Override
    public boolean isSupported() {
        return true;
    }
    @Override
    public void loadColorSettings() {
        // super runs first so the values set below take precedence.
        super.loadColorSettings();
        bdDynamicRange = 40;
        setEnabled(false);
        PreferenceStore preferenceStore = PreferenceStore.getInstance(null);
        // Preferences override defaults centred on params.size 160: start 50, end 110, position
        // 80.
        bcLineStart = preferenceStore.prefs.getInt(getLineStartKey(), params.size / 2 - 30);
        bcLineEnd = preferenceStore.prefs.getInt(getLineEndKey(), params.size / 2 + 30);
        bdLinePos = preferenceStore.prefs.getInt(getLinePosKey(), params.size / 2);
    }
    public Sx4caSettings(String model) {
        super(model);
        // display aliases this.scanParams, so its writes change the inherited fields.
        ScanSettings.Params display = this.scanParams;
        if (!model.startsWith("SX-4CA "))
            return;
        setCode("WAP");
        params.scale = 60.0F;
        params.offset = 1.0471976F;
        params.enabled = false;
        params.size = 160;
        params.period = 512;
        params.windows[0] = 512;
        params.windows[1] = 512;
        params.windows[2] = 512;
        params.windows[3] = 512;
        params.limits[0] = 90;
        params.limits[1] = 160;
        params.limits[2] = 220;
        params.limits[3] = 305;
        params.table = ArrayFactory.getInstance().create(4);
        params.sampleRate = 40000000.0F;
        params.divisors[0] = 9;
        params.divisors[1] = 16;
        params.divisors[2] = 22;
        params.divisors[3] = 31;
        // A count of 1 means only the first tick column, [i][0], is filled for each of the four
        // entries.
        calibration.fundamentalCount = 1;
        calibration.fundamentalTicks[0][0] = 40.0F;
        calibration.fundamentalTicks[1][0] = 60.0F;
        calibration.fundamentalTicks[2][0] = 80.0F;
        calibration.fundamentalTicks[3][0] = 100.0F;
        calibration.harmonicCount = 1;
        calibration.harmonicTicks[0][0] = 40.0F;
        calibration.harmonicTicks[1][0] = 60.0F;
        calibration.harmonicTicks[2][0] = 80.0F;
        calibration.harmonicTicks[3][0] = 100.0F;
        calibration.fundamentalFrequency = 3.5F;
        calibration.harmonicFrequency = 5.0F;
        display.bcFocusCount = 4;
        display.bcFocusDepths[0] = 40.0F;
        display.bcFocusDepths[1] = 60.0F;
        display.bcFocusDepths[2] = 80.0F;
        display.bcFocusDepths[3] = 100.0F;
        display.tileCount = 10;
        display.blockCount = 16;
        // Integer division: 512 / 3 gives 170.
        display.blockHeight = params.period / 3;
        display.tileTotal = 4;
        display.tileOffsets[0] = 1000;
        display.tileOffsets[1] = 1250;
        display.tileOffsets[2] = 1600;
        display.tileOffsets[3] = 2000;
        display.ratio = 3.3333333F;
        display.sampleCount = 16;
        display.pointCount = 1;
        display.offsets[0] = 0;
        display.offsetFlag = false;
        display.bdFocusCount = 4;
        display.bdFocusDepths[0] = 40;
        display.bdFocusDepths[1] = 60;
        display.bdFocusDepths[2] = 80;
        display.bdFocusDepths[3] = 100;
        display.rowCount = 4;
        display.heights[0] = 1250;
        display.heights[1] = 1600;
        display.heights[2] = 2000;
        display.heights[3] = 2500;
        display.stepCount = 8;
        display.scale = 3.3333333F;
        display.bdSteerCount = 1;
        display.bdSteerAngles[0] = 0;
        display.modeCount = 3;
        display.weights[0] = 255;
        display.weights[1] = 128;
        display.weights[2] = 64;
        display.enabled = false;
        // Called last so both see the filled fields. The line defaults in loadColorSettings depend
        // on params.size.
        reset();
        loadColorSettings();
    }
}
