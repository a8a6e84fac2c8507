/*
 * Fills a ScanSettings with fixed WLP values for base sonar params, calibration and scan
 * parameters, then calls reset and loadColorSettings. Its loadColorSettings pins the BD dynamic
 * range, enables the profile and recomputes line defaults from params.size. createSettings and
 * createFilter supply the filter settings and a FrameProcessor set up through configureBasic for
 * ScanSettings.createProfile.
 */
package app.device;

/**
 * WLP profile.
 */
public class WlpProfile extends ScanSettings {
    
    /**
     * Constructor.
     */
    public WlpProfile(String description) {
        super(description);
        setCode("WLP"); 
        
        // base params
        SonarParams.Parameters p = params;
        // 100.0f * 1000f gives 100000.
        p.scale = 100.0f * 1000f;
        // offset and threshold both come from 38.4, so a change to one needs the same change to
        // the other.
        p.offset = SonarParams.toAngle(38.4f);
        p.enabled = true;
        p.threshold = 38.4f;
        p.size = 128;
        p.period = 512;
        p.windows[0] = 502;
        p.windows[1] = 502;
        p.windows[2] = 502;
        p.windows[3] = 502;
        p.limits[0] = 20;
        p.limits[1] = 40;
        p.limits[2] = 60;
        p.limits[3] = 100;
        p.table = ArrayFactory.getInstance().create(4);
        p.sampleRate = 40e6f;
        p.divisors[0] = 2;
        p.divisors[1] = 4;
        p.divisors[2] = 6;
        p.divisors[3] = 10;
        
        // calibration
        CalibrationTable.Calibration c = calibration;
        // The primary count is 2 although the primary table gets four rows of value pairs.
        c.fundamentalCount = 2;
        c.fundamentalTicks[0][0] = 6.0f;
        c.fundamentalTicks[0][1] = 15.0f;
        c.fundamentalTicks[1][0] = 9.0f;
        c.fundamentalTicks[1][1] = 20.0f;
        c.fundamentalTicks[2][0] = 12.0f;
        c.fundamentalTicks[2][1] = 25.0f;
        c.fundamentalTicks[3][0] = 15.0f;
        c.fundamentalTicks[3][1] = 30.0f;
        // Rows 1 and 2 of the secondary table share the same first value, 9.0.
        c.harmonicCount = 2;
        c.harmonicTicks[0][0] = 4.0f;
        c.harmonicTicks[0][1] = 9.0f;
        c.harmonicTicks[1][0] = 9.0f;
        c.harmonicTicks[1][1] = 15.0f;
        c.harmonicTicks[2][0] = 9.0f;
        c.harmonicTicks[2][1] = 20.0f;
        c.harmonicTicks[3][0] = 12.0f;
        c.harmonicTicks[3][1] = 25.0f;
        c.fundamentalFrequency = 7.5f;
        c.harmonicFrequency = 10.0f;
        
        // scan parameters
        Params q = this.scanParams;
        q.bcFocusCount = 4;
        // These bcFocusDepths are the same as the bdFocusDepths set further down (6, 12, 20, 25), so
        // a change to one set likely needs the matching change to the other.
        q.bcFocusDepths[0] = 6.0f;
        q.bcFocusDepths[1] = 12.0f;
        q.bcFocusDepths[2] = 20.0f;
        q.bcFocusDepths[3] = 25.0f;
        q.tileCount = 10;
        q.blockCount = 16;
        // 512 / 2 gives 256, where UscProfile uses a third of the period.
        q.blockHeight = p.period / 2;
        q.tileTotal = 4;
        q.tileOffsets[0] = 1250;
        q.tileOffsets[1] = 2000;
        q.tileOffsets[2] = 3200;
        q.tileOffsets[3] = 4000;
        q.ratio = 200.f / 30.f;
        // pointCount 5 lets getOffsetAt reach all five offsets, indices 0..4.
        q.pointCount = 5;
        q.offsets[0] = 0;
        q.offsets[1] = 7;
        q.offsets[2] = 12;
        q.offsets[3] = -7;
        q.offsets[4] = -12;
        // offsetFlag is true here and false in UscProfile.
        q.offsetFlag = true;
        q.bdFocusCount = 4;
        q.bdFocusDepths[0] = 6;
        q.bdFocusDepths[1] = 12;
        q.bdFocusDepths[2] = 20;
        q.bdFocusDepths[3] = 25;
        q.heights[0] = 1250;
        q.heights[1] = 2000;
        q.heights[2] = 3200;
        q.heights[3] = 4000;
        q.stepCount = 8;
        q.scale = 200.f / 30.f;
        // bdSteerCount is 5 and matches the five bdSteerAngles below, which repeat the offsets list.
        q.bdSteerCount = 5;
        q.bdSteerAngles[0] = 0;
        q.bdSteerAngles[1] = 7;
        q.bdSteerAngles[2] = 12;
        q.bdSteerAngles[3] = -7;
        q.bdSteerAngles[4] = -12;
        q.modeCount = 3;
        q.weights[0] = 255;
        q.weights[1] = 128;
        q.weights[2] = 64;
        // Both q.enabled and p.enabled are true here, and loadColorSettings also calls
        // setEnabled(true).
        q.enabled = true;
        
        // loadColorSettings must follow the params.size assignment, since its line defaults depend
        // on it.
        reset();
        loadColorSettings();
    }
    
    
    
    /**
     * @return True if supported.
     */
    @Override
    public boolean isSupported() {
        return true;
    }

    
    /**
     * @see ScanSettings#loadColorSettings()
     */
    @Override
    public void loadColorSettings() {
        super.loadColorSettings();
        // Any stored BD dynamic range is replaced by 40 on every load, because it is set after the
        // super call.
        bdDynamicRange = 40;
        setEnabled(true);
        PreferenceStore ps = PreferenceStore.getInstance(null);
        // With size 128 these defaults work out to 34, 94 and 64, the same as the base defaults;
        // stored values still win.
        bcLineStart = ps.prefs.getInt(getLineStartKey(), params.size/2-30);
        bcLineEnd = ps.prefs.getInt(getLineEndKey(), params.size/2+30);
        bdLinePos = ps.prefs.getInt(getLinePosKey(), params.size/2);
    }
    
    
    /**
     * @see ScanSettings#createSettings()
     */
    @Override
    public FilterSettings createSettings() {
        FilterSettings settings = new FilterSettings();
        // UscProfile's createSettings returns a plain FilterSettings; here interpolation is turned
        // off and smoothingFactor is 2.
        settings.interpolate = false;
        settings.smoothingFactor = 2;
        return settings;
    }

    
    /**
     * @see ScanSettings#createFilter()
     */
    @Override
    public FrameProcessor createFilter() {
        // Gathers getRange for indices 0..3 into the four-entry ranges array passed to the
        // processor.
        float[] ranges = new float[4];
        for (int i=0; i<4; i++) {
            ranges[i] = getRange(i);
        }
        int n = params.size;
        int step = params.period;
        FrameProcessor processor = new FrameProcessor();
        // UscProfile uses configureAdvanced with extra arguments; this calls configureBasic with
        // literal constants that are not read from params.
        processor.configureBasic(n, step, 0.3f, 0.122173056f, ranges);
        return processor;
    }

}
