/*
 * Configures the ULC profile: acquisition parameters, calibration ticks and steering angles, and a
 * scan table of focus depths, tiles, offsets and weights. It then resets and loads line positions
 * from preferences. The remaining overrides set poll intervals and filter settings, build a filter
 * from the four ranges, and build a profile whose block counts come from the frame size.
 */
package app.device;

/**
 * ULC profile: threshold tables, extra offsets and the extended scan table.
 */
public class UlcDevice extends UsbScanSettings {
    public UlcDevice(String label) {
        super(label);
        this.setCode("ULC");
        this.params.scale = 100000.0F;
        this.params.offset = SonarParams.toAngle(38.4F);
        this.params.enabled = true;
        this.params.threshold = 38.4F;
        this.params.size = 128;
        // Period 512 also sets blockHeight below, and size 128 sets the line defaults in
        // loadColorSettings.
        this.params.period = 512;
        this.params.windows[0] = 502;
        this.params.windows[1] = 502;
        this.params.windows[2] = 502;
        this.params.windows[3] = 502;
        this.params.limits[0] = 20;
        this.params.limits[1] = 40;
        this.params.limits[2] = 60;
        this.params.limits[3] = 100;
        this.params.table = ArrayFactory.getInstance().create(4);
        this.params.sampleRate = 4.0E7F;
        params.divisors[0] = 2;
        params.divisors[1] = 4;
        params.divisors[2] = 6;
        params.divisors[3] = 10;
        CalibrationTable.Calibration vals = this.calibration;
        vals.mode = 1;
        vals.fundamentalCount = 2;
        vals.fundamentalTicks[0][0] = 6.0F;
        vals.fundamentalTicks[0][1] = 15.0F;
        vals.fundamentalTicks[1][0] = 9.0F;
        vals.fundamentalTicks[1][1] = 20.0F;
        vals.fundamentalTicks[2][0] = 12.0F;
        vals.fundamentalTicks[2][1] = 25.0F;
        vals.fundamentalTicks[3][0] = 15.0F;
        vals.fundamentalTicks[3][1] = 30.0F;
        vals.harmonicCount = 2;
        vals.harmonicTicks[0][0] = 4.0F;
        vals.harmonicTicks[0][1] = 9.0F;
        vals.harmonicTicks[1][0] = 9.0F;
        vals.harmonicTicks[1][1] = 15.0F;
        vals.harmonicTicks[2][0] = 9.0F;
        vals.harmonicTicks[2][1] = 20.0F;
        vals.harmonicTicks[3][0] = 12.0F;
        vals.harmonicTicks[3][1] = 25.0F;
        vals.fundamentalFrequency = 7.5F;
        vals.harmonicFrequency = 10.0F;
        // These three steering angles are separate from the five scan offsets and five bd steering
        // angles set below.
        vals.steerCount = 3;
        vals.steerAngles[0] = 0;
        vals.steerAngles[1] = 7;
        vals.steerAngles[2] = -7;
        ScanSettings.Params scan = this.scanParams;
        scan.bcFocusCount = 4;
        scan.bcFocusDepths[0] = 6.0F;
        scan.bcFocusDepths[1] = 12.0F;
        scan.bcFocusDepths[2] = 20.0F;
        scan.bcFocusDepths[3] = 25.0F;
        scan.tileCount = 10;
        scan.blockCount = 16;
        // Half the period: 512 / 2 = 256.
        scan.blockHeight = this.params.period / 2;
        scan.tileTotal = 4;
        scan.tileOffsets[0] = 1250;
        scan.tileOffsets[1] = 2000;
        scan.tileOffsets[2] = 3200;
        scan.tileOffsets[3] = 4000;
        scan.ratio = 6.6666665F;
        scan.sampleCount = 16;
        scan.pointCount = 5;
        scan.offsets[0] = 0;
        scan.offsets[1] = 7;
        scan.offsets[2] = 12;
        scan.offsets[3] = -7;
        scan.offsets[4] = -12;
        scan.offsetFlag = true;
        scan.bdFocusCount = 4;
        scan.bdFocusDepths[0] = 6;
        scan.bdFocusDepths[1] = 12;
        scan.bdFocusDepths[2] = 20;
        scan.bdFocusDepths[3] = 25;
        scan.rowCount = 4;
        scan.heights[0] = 1250;
        scan.heights[1] = 2000;
        scan.heights[2] = 3200;
        scan.heights[3] = 4000;
        scan.stepCount = 8;
        scan.scale = 6.6666665F;
        scan.bdSteerCount = 5;
        scan.bdSteerAngles[0] = 0;
        scan.bdSteerAngles[1] = 7;
        scan.bdSteerAngles[2] = 12;
        scan.bdSteerAngles[3] = -7;
        scan.bdSteerAngles[4] = -12;
        scan.modeCount = 3;
        scan.weights[0] = 255;
        scan.weights[1] = 128;
        scan.weights[2] = 64;
        scan.enabled = true;
        // reset() runs before loadColorSettings(), so stored preferences override the line defaults
        // computed there.
        this.reset();
        this.loadColorSettings();
    }

    /**
     * These values are assigned after super, so they replace any the base class set. Without
     * stored preferences, size 128 gives line start 34, line end 94 and line position 64.
     */
    @Override
    public void loadColorSettings() {
        super.loadColorSettings();
        this.bdDynamicRange = 40;
        this.setEnabled(true);
        PreferenceStore store = PreferenceStore.getInstance(null);
        String key1 = this.getLineStartKey();
        int default1 = this.params.size / 2 - 30;
        this.bcLineStart = store.prefs.getInt(key1, default1);
        key1 = this.getLineEndKey();
        default1 = this.params.size / 2 + 30;
        this.bcLineEnd = store.prefs.getInt(key1, default1);
        key1 = this.getLinePosKey();
        default1 = this.params.size / 2;
        this.bdLinePos = store.prefs.getInt(key1, default1);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int getPollInterval(int mode, boolean enabled) {
        // Modes 0 and 1 return 77 or 59 depending on enabled; any other mode returns 111.
        if (mode != 0 && mode != 1) {
            return 111;
        }
        return enabled ? 77 : 59;
    }

    @Override
    public FilterSettings createSettings() {
        FilterSettings cfg = new FilterSettings();
        cfg.interpolate = false;
        cfg.smoothingFactor = 2;
        return cfg;
    }

    @Override
    public FrameProcessor createFilter() {
        float[] ranges = new float[4];
        for (int i = 0; i < 4; ++i) {
            ranges[i] = this.getRange(i);
        }
        FrameProcessor processor = new FrameProcessor();
        // Same setup as Sx1tbDevice.createFilter, but with this profile's own ranges.
        processor.configureBasic(this.params.size, this.params.period, 0.3F, 0.122173056F, ranges);
        return processor;
    }

    @Override
    public ProfileBase createProfile() {
        // The cast requires the base profile to be a SensorRecorder, otherwise a
        // ClassCastException is thrown; primaryBlocks follows size (128), and secondaryBlocks is
        // fixed at 32.
        SensorRecorder task = (SensorRecorder) super.createProfile();
        task.primaryBlocks = this.params.size;
        task.secondaryBlocks = 32;
        return task;
    }
}
