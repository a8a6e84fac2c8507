/*
 * Fills a ScanSettings with fixed USC values for base sonar params, calibration and scan
 * parameters, then calls reset and loadColorSettings so stored preferences load on top. The
 * overrides change how a frame's flags byte yields the steer index and recompute the line defaults
 * from params.size. They also supply the frame buffer, filter settings and FrameProcessor that
 * ScanSettings.createProfile puts into its ImagePipeline.
 */
package app.device;

/**
 * USC profile.
 */
public class UscProfile extends ScanSettings {
    
    /**
     * Constructor.
     */
    public UscProfile(String description) {
        super(description);
        setCode("USC"); 
        
        // base params
        SonarParams.Parameters p = this.params;
        p.scale = 10.0f;
        p.offset = 2.6354473f;
        p.enabled = false;
        p.size = 256;
        p.period = 512;
        p.windows[0] = 512;
        p.windows[1] = 512;
        p.windows[2] = 512;
        p.windows[3] = 512;
        p.limits[0] = 30;
        p.limits[1] = 60;
        p.limits[2] = 90;
        p.limits[3] = 120;
        p.table = ArrayFactory.getInstance().create(4);
        p.sampleRate = 40e6f;
        p.divisors[0] = 3;
        p.divisors[1] = 6;
        p.divisors[2] = 9;
        p.divisors[3] = 12;
        
        // calibration
        CalibrationTable.Calibration c = this.calibration;
        // calibration.mode is 1, so getSteerAngle reads calibration.steerAngles rather than
        // scanParams.offsets.
        c.mode = 1;
        // Each count is 2, although rows 0 to 3 of both tick tables get values.
        c.fundamentalCount = 2;
        c.fundamentalTicks[0][0] = 10.0f;
        c.fundamentalTicks[0][1] = 20.0f;
        c.fundamentalTicks[1][0] = 10.0f;
        c.fundamentalTicks[1][1] = 30.0f;
        c.fundamentalTicks[2][0] = 15.0f;
        c.fundamentalTicks[2][1] = 40.0f;
        c.fundamentalTicks[3][0] = 15.0f;
        c.fundamentalTicks[3][1] = 60.0f;
        c.harmonicCount = 2;
        c.harmonicTicks[0][0] = 10.0f;
        c.harmonicTicks[0][1] = 20.0f;
        c.harmonicTicks[1][0] = 10.0f;
        c.harmonicTicks[1][1] = 25.0f;
        c.harmonicTicks[2][0] = 15.0f;
        c.harmonicTicks[2][1] = 30.0f;
        c.harmonicTicks[3][0] = 15.0f;
        c.harmonicTicks[3][1] = 40.0f;
        // The offset count, 3, matches the three offsets below. getSteerAngle returns 0 for any
        // index outside 0..2.
        c.steerCount = 3;
        c.steerAngles[0] = 0;
        c.steerAngles[1] = 7;
        c.steerAngles[2] = -7;
        c.fundamentalFrequency = 6.0f;
        c.harmonicFrequency = 8.0f;
        
        // scan parameters
        Params q = this.scanParams;
        // scanParams.mode is a separate field from calibration.mode; getSteerAngle tests only
        // calibration.mode.
        q.mode = 0;
        q.bcFocusCount = 4;
        q.bcFocusDepths[0] = 10.0f;
        q.bcFocusDepths[1] = 20.0f;
        q.bcFocusDepths[2] = 30.0f;
        q.bcFocusDepths[3] = 40.0f;
        q.tileCount = 10;
        q.blockCount = 16;
        // Integer division: 512 / 3 gives 170.
        q.blockHeight = p.period / 3;
        q.tileTotal = 4;
        q.tileOffsets[0] = 1250;
        q.tileOffsets[1] = 2000;
        q.tileOffsets[2] = 3200;
        q.tileOffsets[3] = 4000;
        q.ratio = 200.f / 30.f;
        // pointCount 3 bounds the getOffsetAt assertion to indices 0..2.
        q.pointCount = 3;
        q.offsets[0] = 0;
        q.offsets[1] = 7;
        q.offsets[2] = -7;
        q.offsetFlag = false;
        q.bdFocusCount = 4;
        q.bdFocusDepths[0] = 10;
        q.bdFocusDepths[1] = 20;
        q.bdFocusDepths[2] = 30;
        q.bdFocusDepths[3] = 40;
        q.heights[0] = 1250;
        q.heights[1] = 2000;
        q.heights[2] = 3200;
        q.heights[3] = 4000;
        q.stepCount = 8;
        q.scale = 200.f / 30.f;
        // With bdSteerCount = 1, only bdSteerAngles[0] is valid for getBdSteerAngle.
        q.bdSteerCount = 1;
        q.bdSteerAngles[0] = 0;
        // modeCount 3 limits getWeightAt to the three weights 255, 128 and 64.
        q.modeCount = 3;
        q.weights[0] = 255;
        q.weights[1] = 128;
        q.weights[2] = 64;
        q.enabled = false;
        
        // loadColorSettings runs after params.size is set, since its line defaults are derived
        // from it.
        reset();
        loadColorSettings();
    }
    
    
    /**
     * @return Returns parsed value.
     */
    @Override
    public int decodeSteerIndex(byte b) {
        // Takes bits 4 to 6, giving 0..7, where the base class takes the low four bits; flags 0x25
        // give 2, while 3..7 get angle 0 from getSteerAngle because steerCount is 3.
        return (b & 0x70) >> 4;
    }

    
    /**
     * @return True if supported.
     */
    @Override
    public boolean isSupported() {
        return true;
    }

    
    /**
     * Loads color settings.
     */
    @Override
    public void loadColorSettings() {
        super.loadColorSettings();
        // Set after super.loadColorSettings, so any stored BD dynamic range is replaced by 40 on
        // every load.
        bdDynamicRange = 40;
        setEnabled(false);
        PreferenceStore ps = PreferenceStore.getInstance(null);
        // With size 256 the defaults become 98, 158 and 128 in place of the base 34, 94 and 64;
        // stored preferences still take precedence.
        bcLineStart = ps.prefs.getInt(getLineStartKey(), params.size/2-30);
        bcLineEnd = ps.prefs.getInt(getLineEndKey(), params.size/2+30);
        bdLinePos = ps.prefs.getInt(getLinePosKey(), params.size/2);
    }


    /**
     * @see ScanSettings#createLayout()
     */
    @Override
    public SonarFrameBuffer createLayout() {
        int w = params.size;
        // Uses the three-argument SonarFrameBuffer constructor, where the base createLayout passes
        // only (size, 32).
        SonarFrameBuffer sfb = new SonarFrameBuffer(w, 32, 1);
        return sfb;
    }
    
    
    /**
     * @see ScanSettings#createSettings()
     */
    @Override
    public FilterSettings createSettings() {
        FilterSettings settings = new FilterSettings();
        return settings;        
    }

    
    /**
     * @see ScanSettings#createFilter()
     */
    @Override
    public FrameProcessor createFilter() {
        float[] ranges = new float[4];
        for (int i=0; i<4; i++) {
            ranges[i] = getRange(i);
        }
        int n = params.size;
        int step = params.period;
        FrameProcessor processor = new FrameProcessor();
        // The literals 10.0 and 2.6354471705114375 repeat p.scale and p.offset rather than reading
        // them, so a change to either needs the same change here.
        processor.configureAdvanced(n, step, 10.0, 2.6354471705114375, 
                0.12217304763960307, ranges);
        return processor;
    }
}
