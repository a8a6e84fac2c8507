/*
 * Configures a channel whose name begins with "UL-1H ". The constructor fills params, calibration
 * and scanParams with a five-point setup, then calls reset() and loadColorSettings().
 * loadColorSettings calls setEnabled(true) and reads stored line positions, using defaults derived
 * from params.size. createSettings and createFilter build a new object on each call, and the
 * filter takes its four ranges from getRange.
 */
package app.device;

public class UlProfile extends ScanSettings {
    @Override
    public void loadColorSettings() {
        super.loadColorSettings();
        bdDynamicRange = 40;
        setEnabled(true);
        PreferenceStore prefs = PreferenceStore.getInstance(null);
        String key = getLineStartKey();
        // Size 128 gives fallback values of 34, 94 and 64 for start, end and position.
        int defStart = params.size / 2 - 30;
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
        // A new object per call with interpolation off and smoothing factor 2; other fields keep
        // FilterSettings defaults.
        ls.interpolate = false;
        ls.smoothingFactor = 2;
        return ls;
    }

    @Override
    public FrameProcessor createFilter() {
        float[] ranges = new float[4];
        // The four range values are copied into a fresh float array when the filter is built.
        for (int i = 0; i < 4; ++i) ranges[i] = getRange(i);
        FrameProcessor renderer = new FrameProcessor();
        // 0.3f and 7 degrees converted to radians (about 0.122) are fixed arguments; only size,
        // period and ranges come from the profile.
        renderer.configureBasic(params.size, params.period,
                0.3f, (float)(7 * Math.PI / 180.0), ranges);
        return renderer;
    }

    public UlProfile(String channelName) {
        super(channelName);
        // The early return skips reset() and loadColorSettings(), so an unmatched name keeps the
        // base-class defaults.
        if (!channelName.startsWith("UL-1H ")) return;
        setCode("WLP");

        SonarParams.Parameters p = params;
        p.scale = 100000.f;
        // Offset and threshold both derive from the same 38.4, so changing one alone makes them
        // disagree.
        p.offset = SonarParams.toAngle(38.4f);
        params.enabled = true;
        params.threshold = 38.4f;
        params.size = 128;
        params.period = 512;
        // Windows are 502, ten below the 512 period.
        params.windows[0] = 502;
        params.windows[1] = 502;
        params.windows[2] = 502;
        params.windows[3] = 502;
        params.limits[0] = 20;
        params.limits[1] = 40;
        params.limits[2] = 60;
        params.limits[3] = 100;
        params.table = ArrayFactory.getInstance().create(4);
        params.sampleRate = 4.0E7f;
        params.divisors[0] = 2;
        params.divisors[1] = 4;
        params.divisors[2] = 6;
        params.divisors[3] = 10;
        CalibrationTable.Calibration tv = calibration;
        tv.fundamentalCount = 2;

        tv.fundamentalTicks[0][0] = 6;
        tv.fundamentalTicks[0][1] = 15;
        tv.fundamentalTicks[1][0] = 9;
        tv.fundamentalTicks[1][1] = 20;
        tv.fundamentalTicks[2][0] = 12;
        tv.fundamentalTicks[2][1] = 25;
        tv.fundamentalTicks[3][0] = 15;
        tv.fundamentalTicks[3][1] = 30;

        tv.harmonicCount = 2;

        tv.harmonicTicks[0][0] = 4;
        tv.harmonicTicks[0][1] = 9;
        tv.harmonicTicks[1][0] = 9;
        tv.harmonicTicks[1][1] = 15;
        tv.harmonicTicks[2][0] = 9;
        tv.harmonicTicks[2][1] = 20;
        tv.harmonicTicks[3][0] = 12;
        tv.harmonicTicks[3][1] = 25;
        tv.fundamentalFrequency = 7.5f;
        tv.harmonicFrequency = 10.0f;
        ScanSettings.Params fv = scanParams;

        fv.bcFocusCount = 4;
        fv.bcFocusDepths[0] = 6;
        fv.bcFocusDepths[1] = 12;
        fv.bcFocusDepths[2] = 20;
        fv.bcFocusDepths[3] = 25;

        fv.tileCount = 10;
        fv.blockCount = 0x10;

        // Integer division: 512 / 2 = 256.
        fv.blockHeight = params.period / 2;
        fv.tileTotal = 4;
        fv.tileOffsets[0] = 1250;
        fv.tileOffsets[1] = 2500;
        fv.tileOffsets[2] = 4000;
        fv.tileOffsets[3] = 6400;
        fv.ratio = 20/3.0f;

        // Five points at offsets 0, 7, 12, -7 and -12, with offsetFlag true, where the
        // single-point Sx2cbProfile setup leaves it false.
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
        fv.bdFocusDepths[3] = 25;

        // Eight heights are written: 1250 to 4000, then 2500 to 8000. rowCount is not assigned in
        // this constructor.
        fv.heights[0] = 1250;
        fv.heights[1] = 2000;
        fv.heights[2] = 3200;
        fv.heights[3] = 4000;
        fv.heights[4] = 2500;
        fv.heights[5] = 4000;
        fv.heights[6] = 6400;
        fv.heights[7] = 8000;
        fv.stepCount = 8;
        fv.scale = 20/3.0f;
        // Five bdSteerAngles match the five point offsets above, in the same order: 0, 7, 12, -7, -12.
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
        reset();
        loadColorSettings();
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
