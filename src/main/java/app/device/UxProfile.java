/*
 * Configures the UX-8CA probe for two operating states and switches between them. The constructor
 * writes the initial tables for descriptions with that prefix. applyMode stores the recording flag
 * and rewrites params, calibration and scanParams for the chosen state. createFilter,
 * createSettings, getMode and getSettings read the flag to return state-specific objects or
 * values, and copy rebuilds a profile from the description and reapplies the current state.
 */
package app.device;

public class UxProfile extends BaseSwitchProfile {

    // Handles mode transitions for UX devices
    @Override
    public void applyMode(boolean isRecording) {
        // Both branches write the same fields and differ only in values. Recording uses a scale of
        // 0, limits 90 to 160, divisors 9, 12, 14, 16, larger tile offsets and row heights, and a
        // minimum of 2.5. Unlike the constructor, applyMode never calls resetToDefaults and sets
        // offsetIndex 0 with one steer angle. loadColorSettings runs last in both branches.
        this.recording = isRecording;

        if (!isRecording) {
            // Configuration for non-recording mode
            ModeSettings.Parameters params = this.params;
            params.scale = 45.0f;
            params.offset = 0.8709193f;
            params.enabled = false;
            params.size = 128;
            params.period = 512;
            
            int[] windows = params.windows;
            windows[0] = 512;
            windows[1] = 512;
            windows[2] = 512;
            windows[3] = 512;
            
            int[] limits = params.limits;
            limits[0] = 90;
            limits[1] = 160;
            limits[2] = 220;
            limits[3] = 305;
            
            // Each call allocates a new four-element table, replacing the previous one.
            params.table = ArrayFactory.instance.createArray(4);
            params.sampleRate = 40_000_000f;
            
            int[] divisors = params.divisors;
            divisors[0] = 9;
            divisors[1] = 16;
            divisors[2] = 22;
            divisors[3] = 31;

            CalibrationTable.Calibration cal = this.calibration;
            cal.mode = 1;
            cal.level = 1;
            cal.primaryTable[0][0] = 30.0f;
            cal.primaryTable[1][0] = 50.0f;
            cal.primaryTable[2][0] = 70.0f;
            cal.primaryTable[3][0] = 100.0f;
            
            cal.secondLevel = 1;
            cal.secondaryTable[0][0] = 40.0f;
            cal.secondaryTable[1][0] = 60.0f;
            cal.secondaryTable[2][0] = 80.0f;
            cal.secondaryTable[3][0] = 100.0f;
            
            cal.offsetIndex = 0;
            cal.steerAngles[0] = 0;
            cal.minValue = 3.5f;
            cal.maxValue = 5.0f;

            Params p = this.scanParams;
            p.mode = 1;
            p.bcFocusCount = 4;
            p.bcFocusDepths[0] = 30.0f;
            p.bcFocusDepths[1] = 50.0f;
            p.bcFocusDepths[2] = 70.0f;
            p.bcFocusDepths[3] = 100.0f;
            p.tileCount = 20;
            p.blockCount = 16;
            
            // Integer division: 2 × 512 / 5 = 1024 / 5 = 204, so period must be set first.
            p.blockHeight = 2 * params.period / 5;
            p.blockWidth = 16;
            p.sliceCount = 64;
            p.tileTotal = 4;
            p.tileOffsets[0] = 1250;
            p.tileOffsets[1] = 1600;
            p.tileOffsets[2] = 2500;
            p.tileOffsets[3] = 3200;
            p.ratio = 2.5f;
            p.pixelDepth = 16;
            // pointCount and bdSteerCount are 1, so only the first entry of offsets and bdSteerAngles is
            // written; later entries keep whatever they held before.
            p.pointCount = 1;
            p.offsets[0] = 0;
            p.flagO = false;
            p.bdFocusCount = 4;
            
            p.bdFocusDepths[0] = 30;
            p.bdFocusDepths[1] = 50;
            p.bdFocusDepths[2] = 80;
            p.bdFocusDepths[3] = 100;
            p.rowCount = 4;
            p.heights[0] = 1250;
            p.heights[1] = 1600;
            p.heights[2] = 2000;
            p.heights[3] = 2500;
            
            p.stepCount = 8;
            p.scale = 2.5f;
            p.bdSteerCount = 1;
            p.bdSteerAngles[0] = 0;
            p.modeCount = 3;
            p.weights[0] = 255;
            p.weights[1] = 128;
            p.weights[2] = 64;
            p.enabled = false;

            loadColorSettings();
        } else {
            // Configuration for Recording mode
            ModeSettings.Parameters params = this.params;
            params.scale = 0.0f;
            params.offset = 0.83775806f;
            params.enabled = false;
            params.size = 128;
            params.period = 512;
            
            int[] windows = params.windows;
            windows[0] = 512;
            windows[1] = 512;
            windows[2] = 512;
            windows[3] = 512;
            
            int[] limits = params.limits;
            limits[0] = 90;
            limits[1] = 120;
            limits[2] = 140;
            limits[3] = 160;
            
            params.table = ArrayFactory.instance.createArray(4);
            params.sampleRate = 40_000_000f;
            
            int[] divisors = params.divisors;
            divisors[0] = 9;
            divisors[1] = 12;
            divisors[2] = 14;
            divisors[3] = 16;

            CalibrationTable.Calibration cal = this.calibration;
            cal.mode = 1;
            cal.level = 1;
            cal.primaryTable[0][0] = 50.0f;
            cal.primaryTable[1][0] = 50.0f;
            cal.primaryTable[2][0] = 80.0f;
            cal.primaryTable[3][0] = 80.0f;
            
            cal.secondLevel = 1;
            cal.secondaryTable[0][0] = 50.0f;
            cal.secondaryTable[1][0] = 50.0f;
            cal.secondaryTable[2][0] = 80.0f;
            cal.secondaryTable[3][0] = 80.0f;
            
            cal.offsetIndex = 0;
            cal.steerAngles[0] = 0;
            cal.minValue = 2.5f;
            cal.maxValue = 5.0f;

            Params p = this.scanParams;
            p.mode = 1;
            p.bcFocusCount = 4;
            p.bcFocusDepths[0] = 50.0f;
            p.bcFocusDepths[1] = 50.0f;
            p.bcFocusDepths[2] = 80.0f;
            p.bcFocusDepths[3] = 80.0f;
            p.tileCount = 20;
            p.blockCount = 16;
            
            p.blockHeight = 2 * params.period / 5;
            p.blockWidth = 16;
            p.sliceCount = 64;
            p.tileTotal = 4;
            p.tileOffsets[0] = 2500;
            p.tileOffsets[1] = 3200;
            p.tileOffsets[2] = 4000;
            p.tileOffsets[3] = 5000;
            p.ratio = 2.5f;
            p.pixelDepth = 16;
            p.pointCount = 1;
            p.offsets[0] = 0;
            p.flagO = false;
            p.bdFocusCount = 4;
            
            p.bdFocusDepths[0] = 50;
            p.bdFocusDepths[1] = 50;
            p.bdFocusDepths[2] = 80;
            p.bdFocusDepths[3] = 80;
            p.rowCount = 4;
            p.heights[0] = 2000;
            p.heights[1] = 2500;
            p.heights[2] = 3200;
            p.heights[3] = 4000;
            
            p.stepCount = 8;
            p.scale = 2.5f;
            p.bdSteerCount = 1;
            p.bdSteerAngles[0] = 0;
            p.modeCount = 3;
            p.weights[0] = 255;
            p.weights[1] = 128;
            p.weights[2] = 64;
            p.enabled = false;

            loadColorSettings();
        }
    }

    /**
     * Returns null while recording, so callers must handle a missing filter. Otherwise it reads
     * four levels through readLevel and passes a scale of 45.0 and an offset equal to the float
     * applyMode(false) writes, as literals rather than from params. Editing those fields therefore
     * does not change the filter, and the constructor's offset of 0.85346603 is not used here.
     */
    @Override
    public FrameFilter createFilter() {
        if (recording) {
            return null;
        }

        float[] levels = new float[4];
        for (int i = 0; i < 4; i++) {
            levels[i] = readLevel(i);
        }
        
        ModeSettings.Parameters p = this.params;
        FrameFilter filter = new FrameFilter();
        filter.configureAdvanced(p.size, p.period, 45.0, 0.8709192967451703, 0.12217304763960307, levels);
        return filter;
    }

    // Constructor for default state (No-Arg)
    public UxProfile() {
    }

    // Constructor with device ID
    public UxProfile(String deviceId) {
        // Descriptions without the "UX-8CA " prefix, trailing space included, stop after the
        // superclass constructor, so no code, tables or colour settings are written here.
        super(deviceId);

        // Filter logic: Only proceed if the device ID starts with "UX-8CA"
        if (!deviceId.startsWith("UX-8CA ")) {
            return;
        }

        // Configure standard settings for UX-8CA
        setCode("WAP");

        // Mode parameters
        ModeSettings.Parameters params = this.params;
        params.scale = 45.0f;
        params.offset = 0.85346603f;
        params.enabled = false;
        params.size = 128;
        params.period = 512;

        int[] windows = params.windows;
        windows[0] = 512;
        windows[1] = 512;
        windows[2] = 512;
        windows[3] = 512;

        int[] limits = params.limits;
        limits[0] = 90;
        limits[1] = 160;
        limits[2] = 220;
        limits[3] = 305;

        params.table = ArrayFactory.getInstance().createArray(4);
        params.sampleRate = 40_000_000f;

        int[] divisors = params.divisors;
        divisors[0] = 9;
        divisors[1] = 16;
        divisors[2] = 22;
        divisors[3] = 31;

        // Calibration Settings
        CalibrationTable.Calibration cal = this.calibration;
        cal.mode = 1;
        cal.level = 1;
        cal.primaryTable[0][0] = 30.0f;
        cal.primaryTable[1][0] = 50.0f;
        cal.primaryTable[2][0] = 70.0f;
        cal.primaryTable[3][0] = 100.0f;

        cal.secondLevel = 1;
        cal.secondaryTable[0][0] = 40.0f;
        cal.secondaryTable[1][0] = 60.0f;
        cal.secondaryTable[2][0] = 80.0f;
        cal.secondaryTable[3][0] = 100.0f;

        // Here offsetIndex is 3 with the three steer angles 0, -7 and 7, whereas applyMode sets
        // offsetIndex 0 and only the first angle.
        cal.offsetIndex = 3;
        int[] calOffsets = cal.steerAngles;
        calOffsets[0] = 0;
        calOffsets[1] = -7;
        calOffsets[2] = 7;

        cal.minValue = 3.5f;
        cal.maxValue = 5.0f;

        // Scan parameters
        Params p = this.scanParams;
        p.mode = 1;
        p.bcFocusCount = 4;
        // These bcFocusDepths match the secondary calibration table, while applyMode writes the
        // primary values 30, 50, 70, 100 here, so a copy differs from a freshly constructed
        // profile.
        p.bcFocusDepths[0] = 40.0f;
        p.bcFocusDepths[1] = 60.0f;
        p.bcFocusDepths[2] = 80.0f;
        p.bcFocusDepths[3] = 100.0f;
        p.tileCount = 20;
        p.blockCount = 16;
        
        // Gives 204, as in applyMode.
        p.blockHeight = 2 * params.period / 5;
        p.blockWidth = 16;
        p.sliceCount = 64;
        p.tileTotal = 4;

        p.tileOffsets[0] = 1250;
        p.tileOffsets[1] = 1600;
        p.tileOffsets[2] = 2500;
        p.tileOffsets[3] = 3200;
        
        p.ratio = 2.5f;
        p.pixelDepth = 16;
        p.pointCount = 1;
        p.offsets[0] = 0;
        p.flagO = false;
        p.bdFocusCount = 4;
        
        p.bdFocusDepths[0] = 30;
        p.bdFocusDepths[1] = 50;
        p.bdFocusDepths[2] = 80;
        p.bdFocusDepths[3] = 100;
        p.rowCount = 4;
        
        p.heights[0] = 1250;
        p.heights[1] = 1600;
        p.heights[2] = 2000;
        p.heights[3] = 2500;
        
        p.stepCount = 8;
        p.scale = 2.5f;
        p.bdSteerCount = 1;
        p.bdSteerAngles[0] = 0;
        p.modeCount = 3;
        p.weights[0] = 255;
        p.weights[1] = 128;
        p.weights[2] = 64;
        p.enabled = false;

        // Final setup calls
        resetToDefaults();
        loadColorSettings();
    }

    /**
     * Returns a new FrameBuffer on each call. Recording uses depth 3, one step and compression
     * enabled with 48; the other state sets only mode and depth 2.
     */
    @Override
    public FrameBuffer createSettings() {
        if (!this.recording) {
            FrameBuffer buf = new FrameBuffer();
            buf.mode = 2;
            buf.depth = 2;
            return buf;
        } else {
            FrameBuffer buf = new FrameBuffer();
            buf.mode = 2;
            buf.depth = 3;
            buf.steps = 1;
            buf.setCompression(true, 48);
            return buf;
        }
    }

    /**
     * The inverse of the flag: 0 while recording, 1 otherwise.
     */
    @Override
    public int getMode() {
        return this.recording ? 0 : 1;
    }

    @Override
    public boolean isRecording() {
        return this.recording;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public Overlay createExtraInfo() {
        return null;
    }

    @Override
    public boolean isLive() {
        return true;
    }

    /**
     * Superclass settings load first, then the dynamic range is set to 40 and legacy mode is
     * turned off. applyMode calls this after each rewrite of the tables.
     */
    @Override
    public void loadColorSettings() {
        super.loadColorSettings();
        bdDynamicRange = 40;
        this.setLegacy(false);
    }

    /**
     * The new profile's constructor writes the initial tables, then applyMode overwrites them for
     * the current state. The copy therefore holds applyMode's values, for example an offset of
     * 0.8709193 rather than 0.85346603 when not recording.
     */
    @Override
    public ScanSettings copy() {
        UxProfile copiedProfile = new UxProfile(description);
        copiedProfile.applyMode(this.recording);
        return copiedProfile;
    }

    /**
     * The index is ignored. While recording, the recording values for scale, offset, size, period,
     * windows, limits, sample rate and divisors are written back into params before it is
     * returned; otherwise params is returned unchanged. Either way the caller gets the profile's
     * own object, so changes to it alter this profile.
     */
    @Override
    public ModeSettings.Parameters getSettings(int index) {
        ModeSettings.Parameters p = this.params;
        if (this.recording) {
            p.scale = 0.0f;
            p.offset = 0.83775806f;
            p.enabled = false;
            p.size = 128;
            p.period = 512;

            int[] windows = p.windows;
            windows[0] = 512;
            windows[1] = 512;
            windows[2] = 512;
            windows[3] = 512;

            int[] limits = p.limits;
            limits[0] = 90;
            limits[1] = 120;
            limits[2] = 140;
            limits[3] = 160;

            p.sampleRate = 40_000_000f;

            int[] divisors = p.divisors;
            divisors[0] = 9;
            divisors[1] = 12;
            divisors[2] = 14;
            divisors[3] = 16;
        }
        return p;
    }
}
