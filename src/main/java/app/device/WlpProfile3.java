/*
 * Configures a channel with fixed acquisition, calibration and scan tables and, unlike the
 * prefix-checked profiles, applies them to every channel name. loadColorSettings calls
 * setEnabled(true) and restores stored line positions over defaults derived from params.size.
 * createSettings and createFilter build new objects on each call, the filter taking its ranges
 * from getRange.
 */
package app.device;

public class WlpProfile3 extends ScanSettings {
    @Override
    public void loadColorSettings() {
        super.loadColorSettings();
        bdDynamicRange = 40;
        setEnabled(true);
        PreferenceStore prefs = PreferenceStore.getInstance(null);
        String key = getLineStartKey();
        // With size 128 the fallback values are 34, 94 and 64.
        int defStart = params.size / 2 - 30;
        // params.size must already be set before this runs, because the defaults are derived from
        // it; the constructor therefore calls loadColorSettings last.
        bcLineStart = prefs.prefs.getInt(key, defStart);
        key = getLineEndKey();
        int defEnd = params.size / 2 + 30;
        bcLineEnd = prefs.prefs.getInt(key, defEnd);
        key = getLinePosKey();
        int defDist = params.size / 2;
        bdLinePos = prefs.prefs.getInt(key, defDist);
    }

    @Override
    public FilterSettings createSettings() {
        FilterSettings ls = new FilterSettings();
        // Interpolation off and smoothing 2 on a new object per call; remaining fields keep
        // FilterSettings defaults.
        ls.interpolate = false;
        ls.smoothingFactor = 2;
        return ls;
    }

    /**
     * Populates its tables, then reset() and loadColorSettings(), so both see the
     * finished values rather than base-class defaults.
     */
    public WlpProfile3(String channelName) {
        super(channelName);

        // No name check comes before this, so every channel name gets code WLP and the tables
        // below.
        setCode("WLP");

        SonarParams.Parameters p = params;
        p.scale = 100000.f;
        p.offset = SonarParams.toAngle(38.4f);
        params.enabled = true;
        params.threshold = 38.4f;
        params.size = 128;
        params.period = 512;
        params.windows[0] = 502;
        params.windows[1] = 502;
        params.windows[2] = 502;
        params.windows[3] = 502;
        params.limits[0] = 20;
        params.limits[1] = 40;
        params.limits[2] = 60;
        params.limits[3] = 100;
        params.table = ArrayFactory.getInstance().create(4);
        // The sample rate is 5.0E7, above the 4.0E7 used by the other profiles, paired with
        // divisors 3, 5, 8 and 13.
        params.sampleRate = 5.0E7f;
        params.divisors[0] = 3;
        params.divisors[1] = 5;
        params.divisors[2] = 8;
        params.divisors[3] = 13;
        CalibrationTable.Calibration tv = calibration;
        tv.fundamentalCount = 2;

        // The fundamental and harmonic ticks are identical row for row, two per row across four
        // rows.
        tv.fundamentalTicks[0][0] = 4;
        tv.fundamentalTicks[0][1] = 12;
        tv.fundamentalTicks[1][0] = 6;
        tv.fundamentalTicks[1][1] = 15;
        tv.fundamentalTicks[2][0] = 12;
        tv.fundamentalTicks[2][1] = 25;
        tv.fundamentalTicks[3][0] = 15;
        tv.fundamentalTicks[3][1] = 30;

        tv.harmonicCount = 2;

        tv.harmonicTicks[0][0] = 4;
        tv.harmonicTicks[0][1] = 12;
        tv.harmonicTicks[1][0] = 6;
        tv.harmonicTicks[1][1] = 15;
        tv.harmonicTicks[2][0] = 12;
        tv.harmonicTicks[2][1] = 25;
        tv.harmonicTicks[3][0] = 15;
        tv.harmonicTicks[3][1] = 30;
        tv.fundamentalFrequency = 7.5f;
        tv.harmonicFrequency = 10.0f;

        ScanSettings.Params fv = scanParams;

        fv.bcFocusCount = 4;
        fv.bcFocusDepths[0] = 6;
        fv.bcFocusDepths[1] = 12;
        fv.bcFocusDepths[2] = 20;
        fv.bcFocusDepths[3] = 30;

        fv.tileCount = 10;
        fv.blockCount = 0x10;

        // Integer division: 512 / 2 = 256.
        fv.blockHeight = params.period / 2;
        fv.tileTotal = 4;
        // Tile offsets double at each step, 1000 to 8000, and the four heights below repeat them
        // exactly.
        fv.tileOffsets[0] = 1000;
        fv.tileOffsets[1] = 2000;
        fv.tileOffsets[2] = 4000;
        fv.tileOffsets[3] = 8000;
        // ratio and fv.scale are both 6.25, so changing one alone makes them disagree.
        fv.ratio = 6.25f;

        // Five points at 0, 7, 12, -7 and -12, paired in order with the five bdSteerAngles below.
        fv.pointCount = 5;
        fv.offsets[0] = 0;
        fv.offsets[1] = 7;
        fv.offsets[2] = 12;
        fv.offsets[3] = -7;
        fv.offsets[4] = -12;
        fv.offsetFlag = true;

        fv.bdFocusCount = 4;
        fv.bdFocusDepths[0] = 6;
        fv.bdFocusDepths[1] = 12;
        fv.bdFocusDepths[2] = 20;
        fv.bdFocusDepths[3] = 30;

        fv.heights[0] = 1000;
        fv.heights[1] = 2000;
        fv.heights[2] = 4000;
        fv.heights[3] = 8000;
        fv.stepCount = 8;
        fv.scale = 6.25f;
        fv.bdSteerCount = 5;
        fv.bdSteerAngles[0] = 0;
        fv.bdSteerAngles[1] = 7;
        fv.bdSteerAngles[2] = 12;
        fv.bdSteerAngles[3] = -7;
        fv.bdSteerAngles[4] = -12;
        fv.modeCount = 3;
        fv.weights[0] = 255;
        fv.weights[1] = 128;
        fv.weights[2] = 64;
        fv.enabled = true;

        // reset() runs before loadColorSettings() so stored preferences are applied on top of the
        // freshly reset state instead of being cleared by it.
        reset();
        loadColorSettings();
    }

    @Override
    public FrameProcessor createFilter() {
        float[] ranges = new float[4];
        // The four ranges are copied into a new array when the filter is built. The other
        // arguments, 0.3f and 7 degrees in radians (about 0.122), are fixed.
        for (int i = 0; i < 4; ++i) ranges[i] = getRange(i);
        FrameProcessor renderer = new FrameProcessor();
        renderer.configureBasic(params.size, params.period,
                0.3f, (float)(7 * Math.PI / 180.0), ranges);
        return renderer;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
