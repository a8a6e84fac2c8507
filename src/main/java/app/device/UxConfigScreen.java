/*
 * Wraps three probe configurations behind one proxy. The constructor builds all three from the
 * same device string, and setState makes one active by storing it in base and pointing params,
 * calibration and scanParams at that probe's objects. getCode, getPollInterval and createProfile
 * then answer from base, so setState must have selected a probe before they are called. Each probe
 * fills its own tables in its constructor and reads line positions from preferences in
 * loadColorSettings, with defaults centred on its ms.size. duplicate rebuilds a fresh proxy from
 * the description and replays the level and flag.
 */
package app.device;

/**
 * The UX-1C USB probe: a switch between its PA-off, PA-on and linear probes.
 */
public class UxConfigScreen extends ProxyDevice {
    /**
     * Each of the three fields stays null when the device string lacks the "UX-1C " prefix;
     * otherwise it is set once in the constructor and chosen from by setState.
     */
    public PaOffProbe paOffProbe = null;
    public LinearProbe linearProbe = null;
    public PaOnProbe paOnProbe = null;

    /**
     * Configuration used at level 0 with the flag true; it sets ms.size to 128 and shares the 512
     * period of the other probes.
     */
    public static class PaOnProbe extends UsbScanSettings {
        @Override
        public FilterSettings createSettings() {
            FilterSettings result = new FilterSettings();
            result.medianMode = 2;
            result.averageMode = 3;
            result.smoothingFactor = 1;
            // Merging is switched on only in this probe's filter settings; the other two probes
            // leave it as a new FilterSettings has it.
            result.mergeEnabled = true; result.mergeParameter = 48;
            return result;
        }

        @Override
        public FrameProcessor createFilter() {
            // This probe supplies no frame processor, unlike the other two, which build one from
            // getRange values.
            return null;
        }

        public PaOnProbe(String str) {
            super(str);
            // A string matching neither prefix leaves the base settings untouched and skips
            // loadColorSettings().
            if (!str.startsWith("UX-1C  ") && !str.startsWith("UX-1C ")) {
                return;
            }
            setCode("UXC");
            Parameters ms = this.params;
            CalibrationTable.Calibration thresholds = this.calibration;
            Params params = this.scanParams;
            // The scale is 0 here, where the other two probes use 45.
            ms.scale = 0.0f;
            ms.offset = 1.1868238f;
            ms.enabled = false;
            ms.size = 128;
            ms.period = 512;
            ms.windows[0] = 512;
            ms.windows[1] = 512;
            ms.windows[2] = 512;
            ms.windows[3] = 512;
            ms.limits[0] = 90;
            ms.limits[1] = 120;
            ms.limits[2] = 140;
            ms.limits[3] = 160;
            ms.table = ArrayFactory.getInstance().create(4);
            ms.sampleRate = 4.0E7f;
            ms.divisors[0] = 9;
            ms.divisors[1] = 12;
            ms.divisors[2] = 14;
            ms.divisors[3] = 16;
            thresholds.mode = 1;
            // One column per row: fundamentalCount and harmonicCount are 1, so only index 0 of
            // each of the four rows is filled.
            thresholds.fundamentalCount = 1;
            thresholds.fundamentalTicks[0][0] = 50.0f;
            thresholds.fundamentalTicks[1][0] = 50.0f;
            thresholds.fundamentalTicks[2][0] = 80.0f;
            thresholds.fundamentalTicks[3][0] = 80.0f;
            thresholds.harmonicCount = 1;
            thresholds.harmonicTicks[0][0] = 50.0f;
            thresholds.harmonicTicks[1][0] = 50.0f;
            thresholds.harmonicTicks[2][0] = 80.0f;
            thresholds.harmonicTicks[3][0] = 80.0f;
            thresholds.steerCount = 3;
            thresholds.steerAngles[0] = 0;
            thresholds.steerAngles[1] = -7;
            thresholds.steerAngles[2] = 7;
            thresholds.fundamentalFrequency = 2.5f;
            thresholds.harmonicFrequency = 5.0f;
            params.mode = 1;
            params.bcFocusCount = 4;
            params.bcFocusDepths[0] = 50.0f;
            params.bcFocusDepths[1] = 50.0f;
            params.bcFocusDepths[2] = 80.0f;
            params.bcFocusDepths[3] = 80.0f;
            params.tileCount = 20;
            params.blockCount = 16;
            // The two steps give period * 2 / 5, here 1024 / 5.
            params.blockHeight = ms.period * 2;
            params.blockHeight /= 5;
            params.tileTotal = 4;
            params.tileOffsets[0] = 2500;
            params.tileOffsets[1] = 3200;
            params.tileOffsets[2] = 4000;
            params.tileOffsets[3] = 5000;
            params.ratio = 2.5f;
            params.pointCount = 1;
            params.offsets[0] = 0;
            params.offsetFlag = false;
            params.bdFocusCount = 4;
            params.bdFocusDepths[0] = 50;
            params.bdFocusDepths[1] = 50;
            params.bdFocusDepths[2] = 80;
            params.bdFocusDepths[3] = 80;
            params.heights[0] = 2000;
            params.heights[1] = 2500;
            params.heights[2] = 3200;
            params.heights[3] = 4000;
            params.stepCount = 8;
            params.scale = 2.5f;
            params.bdSteerCount = 1;
            params.bdSteerAngles[0] = 0;
            params.modeCount = 3;
            params.weights[0] = 255;
            params.weights[1] = 128;
            params.weights[2] = 64;
            params.enabled = false;
            // Called last so it reads the final ms.size.
            loadColorSettings();
        }

        @Override
        public void loadColorSettings() {
            Parameters ms = this.params;
            super.loadColorSettings();
            bdDynamicRange = 40;
            setEnabled(false);
            PreferenceStore store = PreferenceStore.getInstance(null);
            String lineStartKey = getLineStartKey();
            // A stored value wins; otherwise ms.size 128 gives defaults of 34 for the start, 94
            // for the end and 64 for the position.
            this.bcLineStart = store.prefs.getInt(lineStartKey, (ms.size / 2) - 30);
            String lineEndKey = getLineEndKey();
            bcLineEnd = store.prefs.getInt(lineEndKey, (ms.size / 2) + 30);
            String linePosKey = getLinePosKey();
            bdLinePos = store.prefs.getInt(linePosKey, ms.size / 2);
        }

        @Override
        public int getDefaultSource() {
            return 0;
        }

        @Override
        public boolean isLegacy() {
            return false;
        }

        @Override
        public SonarFrameBuffer createLayout() {
            return super.createLayout();
        }

        @Override
        public String getCode() {
            return "UX-1CA_PAON";
        }

        /**
         * Modes 0 and 1 give 66 when enabled and 51 when not; every other mode gives 95 and
         * ignores the flag, so mode 2 with enabled true returns 95.
         */
        @Override
        public int getPollInterval(int mode, boolean enabled) {
            if (mode == 0 || mode == 1) {
                if (enabled) {
                    return 66;
                }
                return 51;
            }
            return 95;
        }

        @Override
        public Overlay createState() {
            return null;
        }
    }

    /**
     * Configuration used at level 0 with the flag false; the proxy constructor selects it first.
     * Its ms.size is 160.
     */
    public static class PaOffProbe extends UsbScanSettings {
        @Override
        public FilterSettings createSettings() {
            FilterSettings result = new FilterSettings();
            result.medianMode = 2;
            result.averageMode = 2;
            return result;
        }

        @Override
        public FrameProcessor createFilter() {
            Parameters ms = this.params;
            float[] ranges = new float[4];
            for (int i = 0; i < 4; i++) {
                ranges[i] = getRange(i);
            }
            FrameProcessor frameProcessor = new FrameProcessor();
            // Uses ms.size 160 and period 512 from the constructor plus the four getRange values;
            // the double constants are the same ones LinearProbe passes.
            frameProcessor.configureAdvanced(ms.size, ms.period, 45.0d, 0.8709192967451703d, 0.12217304763960307d, ranges);
            return frameProcessor;
        }

        public PaOffProbe(String str) {
            super(str);
            if (!str.startsWith("UX-1C  ") && !str.startsWith("UX-1C ")) {
                return;
            }
            setCode("UXC");
            Parameters ms = this.params;
            CalibrationTable.Calibration thresholds = this.calibration;
            Params params = this.scanParams;
            // 9 * 5 = 45, the same scale LinearProbe uses.
            ms.scale = 9.0f * 5.0f;
            ms.offset = 0.8709193f;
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
            thresholds.mode = 1;
            // As in PaOnProbe there is one column per row, but here the four rows step through 40,
            // 60, 80 and 100.
            thresholds.fundamentalCount = 1;
            thresholds.fundamentalTicks[0][0] = 40.0f;
            thresholds.fundamentalTicks[1][0] = 60.0f;
            thresholds.fundamentalTicks[2][0] = 80.0f;
            thresholds.fundamentalTicks[3][0] = 100.0f;
            thresholds.harmonicCount = 1;
            thresholds.harmonicTicks[0][0] = 40.0f;
            thresholds.harmonicTicks[1][0] = 60.0f;
            thresholds.harmonicTicks[2][0] = 80.0f;
            thresholds.harmonicTicks[3][0] = 100.0f;
            thresholds.steerCount = 3;
            thresholds.steerAngles[0] = 0;
            thresholds.steerAngles[1] = -7;
            thresholds.steerAngles[2] = 7;
            thresholds.fundamentalFrequency = 3.5f;
            thresholds.harmonicFrequency = 5.0f;
            params.mode = 1;
            params.bcFocusCount = 4;
            params.bcFocusDepths[0] = 40.0f;
            params.bcFocusDepths[1] = 60.0f;
            params.bcFocusDepths[2] = 80.0f;
            params.bcFocusDepths[3] = 100.0f;
            params.tileCount = 20;
            params.blockCount = 16;
            params.blockHeight = ms.period * 2;
            params.blockHeight /= 5;
            params.tileTotal = 4;
            params.tileOffsets[0] = 1250;
            params.tileOffsets[1] = 1600;
            params.tileOffsets[2] = 2000;
            params.tileOffsets[3] = 2500;
            params.ratio = 40.0f / 16.0f;
            params.pointCount = 1;
            params.offsets[0] = 0;
            params.offsetFlag = false;
            params.bdFocusCount = 4;
            params.bdFocusDepths[0] = 40;
            params.bdFocusDepths[1] = 60;
            params.bdFocusDepths[2] = 80;
            params.bdFocusDepths[3] = 100;
            params.heights[0] = 1250;
            params.heights[1] = 1600;
            params.heights[2] = 2000;
            params.heights[3] = 2500;
            params.stepCount = 8;
            params.scale = 40.0f / 16.0f;
            params.bdSteerCount = 1;
            params.bdSteerAngles[0] = 0;
            params.modeCount = 3;
            params.weights[0] = 255;
            params.weights[1] = 128;
            params.weights[2] = 64;
            params.enabled = false;
            loadColorSettings();
        }

        @Override
        public void loadColorSettings() {
            Parameters ms = this.params;
            super.loadColorSettings();
            bdDynamicRange = 40;
            setEnabled(false);
            PreferenceStore store = PreferenceStore.getInstance(null);
            String lineStartKey = getLineStartKey();
            // Stored values win; otherwise ms.size 160 gives 50, 110 and 80.
            this.bcLineStart = store.prefs.getInt(lineStartKey, (ms.size / 2) - 30);
            String lineEndKey = getLineEndKey();
            bcLineEnd = store.prefs.getInt(lineEndKey, (ms.size / 2) + 30);
            String linePosKey = getLinePosKey();
            bdLinePos = store.prefs.getInt(linePosKey, ms.size / 2);
        }

        @Override
        public int getDefaultSource() {
            return 1;
        }

        @Override
        public SonarFrameBuffer createLayout() {
            return super.createLayout();
        }

        @Override
        public String getCode() {
            return "UX-1CA_PAOFF";
        }

        @Override
        public Overlay createState() {
            return null;
        }

        @Override
        public int getPollInterval(int mode, boolean enabled) {
            // The flag is not read: modes 0 and 1 return 111, and any other mode returns 150.
            if (mode == 0 || mode == 1) {
                return 111;
            }
            return 150;
        }
    }

    /**
     * Configuration used for every level other than 0, whatever the flag. It steers five ways and
     * sets ms.size to 128.
     */
    public static class LinearProbe extends UsbScanSettings {
        @Override
        public FilterSettings createSettings() {
            FilterSettings result = new FilterSettings();
            result.medianMode = 2;
            return result;
        }

        @Override
        public FrameProcessor createFilter() {
            Parameters ms = this.params;
            float[] ranges = new float[4];
            for (int i = 0; i < 4; i++) {
                ranges[i] = getRange(i);
            }
            FrameProcessor frameProcessor = new FrameProcessor();
            frameProcessor.configureAdvanced(ms.size, ms.period, 45.0d, 0.8709192967451703d, 0.12217304763960307d, ranges);
            return frameProcessor;
        }

        @Override
        public Overlay createState() {
            // chunkSize follows ms.period, 512, and rows is half of it, 256; rows must be set
            // after chunkSize to read the new value.
            Parameters ms = this.params;
            Overlay result = new Overlay();
            result.chunkSize = ms.period;
            result.rows = result.chunkSize / 2;
            result.reverseEnabled = true;
            result.sliceEnabled = true;
            result.halved = false;
            return result;
        }

        public LinearProbe(String str) {
            super(str);
            if (!str.startsWith("UX-1C  ") && !str.startsWith("UX-1C ")) {
                return;
            }
            setCode("UXC");
            Parameters ms = this.params;
            CalibrationTable.Calibration thresholds = this.calibration;
            Params params = this.scanParams;
            ms.scale = 9.0f * 5.0f;
            ms.offset = 0.8709193f;
            ms.enabled = false;
            ms.size = 128;
            ms.period = 512;
            // Each window here is 502, against 512 in the other two probes, while the period stays
            // 512.
            ms.windows[0] = 502;
            ms.windows[1] = 502;
            ms.windows[2] = 502;
            ms.windows[3] = 502;
            ms.limits[0] = 20;
            ms.limits[1] = 40;
            ms.limits[2] = 60;
            ms.limits[3] = 80;
            ms.table = ArrayFactory.getInstance().create(4);
            ms.sampleRate = 4.0E7f;
            ms.divisors[0] = 2;
            ms.divisors[1] = 4;
            ms.divisors[2] = 6;
            ms.divisors[3] = 8;
            thresholds.mode = 1;
            // Two columns per row: each of the four fundamentalTicks and harmonicTicks rows gets
            // entries 0 and 1.
            thresholds.fundamentalCount = 2;
            thresholds.fundamentalTicks[0][0] = 6.0f;
            thresholds.fundamentalTicks[0][1] = 15.0f;
            thresholds.fundamentalTicks[1][0] = 9.0f;
            thresholds.fundamentalTicks[1][1] = 20.0f;
            thresholds.fundamentalTicks[2][0] = 12.0f;
            thresholds.fundamentalTicks[2][1] = 25.0f;
            thresholds.fundamentalTicks[3][0] = 15.0f;
            thresholds.fundamentalTicks[3][1] = 30.0f;
            thresholds.harmonicCount = 2;
            thresholds.harmonicTicks[0][0] = 4.0f;
            thresholds.harmonicTicks[0][1] = 9.0f;
            thresholds.harmonicTicks[1][0] = 9.0f;
            thresholds.harmonicTicks[1][1] = 15.0f;
            thresholds.harmonicTicks[2][0] = 9.0f;
            thresholds.harmonicTicks[2][1] = 20.0f;
            thresholds.harmonicTicks[3][0] = 12.0f;
            thresholds.harmonicTicks[3][1] = 25.0f;
            thresholds.fundamentalFrequency = 7.5f;
            thresholds.harmonicFrequency = 10.0f;
            thresholds.steerCount = 3;
            thresholds.steerAngles[0] = 0;
            thresholds.steerAngles[1] = -7;
            thresholds.steerAngles[2] = 7;
            params.mode = 0;
            params.bcFocusCount = 4;
            params.bcFocusDepths[0] = 6.0f;
            params.bcFocusDepths[1] = 12.0f;
            params.bcFocusDepths[2] = 20.0f;
            params.bcFocusDepths[3] = 25.0f;
            params.tileCount = 10;
            params.blockCount = 16;
            // The two steps give period / 2, here 256, instead of the period * 2 / 5 used by the
            // other probes.
            params.blockHeight = ms.period;
            params.blockHeight /= 2;
            params.tileTotal = 4;
            params.tileOffsets[0] = 1250;
            params.tileOffsets[1] = 2000;
            params.tileOffsets[2] = 3200;
            params.tileOffsets[3] = 4000;
            params.ratio = 40.0f / 6.0f;
            // pointCount 5 matches the five offsets below; bdSteerCount matches its five angles
            // the same way.
            params.pointCount = 5;
            params.offsets[0] = 0;
            params.offsets[1] = -7;
            params.offsets[2] = -12;
            params.offsets[3] = 7;
            params.offsets[4] = 12;
            params.offsetFlag = true;
            params.bdFocusCount = 4;
            params.bdFocusDepths[0] = 6;
            params.bdFocusDepths[1] = 12;
            params.bdFocusDepths[2] = 20;
            params.bdFocusDepths[3] = 25;
            params.heights[0] = 1250;
            params.heights[1] = 2000;
            params.heights[2] = 3200;
            params.heights[3] = 4000;
            params.stepCount = 8;
            params.scale = 40.0f / 6.0f;
            params.bdSteerCount = 5;
            params.bdSteerAngles[0] = 0;
            params.bdSteerAngles[1] = -7;
            params.bdSteerAngles[2] = -12;
            params.bdSteerAngles[3] = 7;
            params.bdSteerAngles[4] = 12;
            params.modeCount = 3;
            params.weights[0] = 255;
            params.weights[1] = 128;
            params.weights[2] = 64;
            params.enabled = true;
            loadColorSettings();
        }

        @Override
        public void loadColorSettings() {
            Parameters ms = this.params;
            super.loadColorSettings();
            bdDynamicRange = 40;
            setEnabled(true);
            PreferenceStore store = PreferenceStore.getInstance(null);
            String lineStartKey = getLineStartKey();
            // Stored values win; otherwise ms.size 128 gives 34, 94 and 64.
            this.bcLineStart = store.prefs.getInt(lineStartKey, (ms.size / 2) - 30);
            String lineEndKey = getLineEndKey();
            bcLineEnd = store.prefs.getInt(lineEndKey, (ms.size / 2) + 30);
            String linePosKey = getLinePosKey();
            bdLinePos = store.prefs.getInt(linePosKey, ms.size / 2);
        }

        @Override
        public int getDefaultSource() {
            return 0;
        }

        @Override
        public boolean isLegacy() {
            return true;
        }

        @Override
        public ProfileBase createProfile() {
            return super.createProfile();
        }

        @Override
        public SonarFrameBuffer createLayout() {
            return super.createLayout();
        }

        @Override
        public String getCode() {
            return "UX-1CB";
        }

        @Override
        public int getPollInterval(int mode, boolean enabled) {
            // Modes 0 and 1 return 81 and other modes return 142; the flag is not read.
            if (mode == 0 || mode == 1) {
                return 81;
            }
            return 142;
        }
    }

    // Picks the active probe: level 0 uses the PA-off or PA-on probe by the flag, other levels the
    // linear probe
    @Override
    public void setState(int level, boolean enabled) {
        UsbScanSettings selected;
        // The level and the flag are stored before the choice is made, so duplicate() can replay
        // them on a new instance.
        this.level = level;
        this.enabled = enabled;
        if (level == 0) {
            // Example: setState(0, true) picks paOnProbe, setState(0, false) picks paOffProbe, and
            // setState(2, true) picks linearProbe without reading the flag.
            selected = !enabled ? this.paOffProbe : this.paOnProbe;
        } else {
            selected = this.linearProbe;
        }
        this.base = selected;
        // base is null when the probes were never built; in that case the three fields keep their
        // previous references.
        if (this.base != null) {
            // These lines assign references, so later changes made through params, calibration or
            // scanParams alter the selected probe's own objects.
            this.params = this.base.params;
            this.calibration = this.base.calibration;
            this.scanParams = this.base.scanParams;
        }
    }

    @Override
    public ProfileBase createProfile() {
        SensorRecorder result = new SensorRecorder();
        ImagePipeline pipeline = (ImagePipeline) this.base.createProfile();
        result.scanner = pipeline.scanner;
        result.filter = pipeline.filter;
        result.renderer = pipeline.renderer;
        result.historyState = pipeline.historyState;
        result.source = pipeline.source;
        result.config = this;
        // This sets the active probe's centre line: 80 for the PA-off probe, whose ms.size is 160,
        // and 64 for the other two, whose ms.size is 128.
        result.setLineIndex(this.base.params.size / 2);
        return result;
    }

    public UxConfigScreen(String str) {
        super(str);
        // Only strings with the "UX-1C " prefix build the probes; otherwise the three fields stay
        // null and no probe is selected.
        if (!str.startsWith("UX-1C ")) {
            return;
        }
        setCode("UXC");
        // Each probe gets the same string and makes its own prefix check before filling its
        // tables.
        this.paOffProbe = new PaOffProbe(str);
        this.paOnProbe = new PaOnProbe(str);
        this.linearProbe = new LinearProbe(str);
        // Starts on the PA-off probe, so getCode() first returns "UX-1CA_PAOFF" and
        // getPollInterval returns 111 or 150.
        setState(0, false);
    }

    @Override
    public ScanSettings duplicate() {
        // Builds fresh probes from the description, so only the level and the flag carry over;
        // values changed in this instance's probes are not copied.
        UxConfigScreen result = new UxConfigScreen(this.description);
        result.setState(this.level, this.enabled);
        return result;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int getPollInterval(int mode, boolean enabled) {
        // Delegates to the active probe; for example, right after construction mode 0 gives 111
        // whatever the flag.
        return this.base.getPollInterval(mode, enabled);
    }

    @Override
    public String getCode() {
        // Returns the active probe's fixed string, such as "UX-1CB" while the linear probe is
        // selected.
        return this.base.getCode();
    }
}
