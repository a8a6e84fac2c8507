/*
 * Device profile for names starting with "UW-1C ". The constructor fills params, calibration and
 * scanParams with fixed values, then calls reset and loadColorSettings. The overrides size the
 * frame buffer and recorder with 32 secondary blocks, build a linear-path FrameProcessor with
 * pitch 0.3 and the repeat check left off, report source 2 as the default, choose poll intervals,
 * and decode a steering index from bits 4 to 6 of a byte.
 */
package app.device;

public class UwProfile extends UsbScanSettings {

    @Override
    public void loadColorSettings() {
        // Runs the inherited load first, so only the dynamic range and the enabled flag are
        // replaced; no saved line positions are read here.
        super.loadColorSettings();
        this.bdDynamicRange = 40;
        this.setEnabled(true);
    }

    @Override
    public FilterSettings createSettings() {
        FilterSettings settings = new FilterSettings();
        settings.smoothingFactor = 2;
        return settings;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int getDefaultSource() {
        return 2;
    }

    @Override
    public int decodeSteerIndex(byte b) {
        // Masks bits 4 to 6, so results range from 0 to 7. For example, 0x25 gives 2.
        int decoded = b & 0x70;
        return decoded >> 4;
    }



    @Override
    public SonarFrameBuffer createLayout() {
        // The second argument, 32, matches secondaryBlocks in createProfile; change both together.
        return new SonarFrameBuffer(this.params.size, 32, 1);
    }

    @Override
    public FrameProcessor createFilter() {
        float[] ranges = new float[4];
        // Reads one range for each of the four zoom levels that configureBasic requires.
        for (int i=0; i<4; ++i)
            ranges[i] = this.getRange(i);
        int width = this.params.size;
        int height = this.params.period;
        FrameProcessor filter = new FrameProcessor();
        // smoothing stays false, so process never runs the repeat check for this profile.
        filter.configureBasic(width, height, 0.3f, 0.122173056f, ranges);
        return filter;
    }


    @Override
    public int getPollInterval(int mode, boolean enabled) {
        // Modes 0 and 1 share one poll interval. The enabled flag makes no difference for this profile.
        if (mode == 0 || mode == 1)
            return 83;
        else
            return 111;
    }

    @Override
    public ProfileBase createProfile() {
        // Needs the inherited createProfile to return a SensorRecorder, or the cast throws
        // ClassCastException.
        SensorRecorder task = (SensorRecorder)super.createProfile();
        // params.size is 256 for UW-1C names, giving 256 primary blocks.
        task.primaryBlocks = this.params.size;
        task.secondaryBlocks = 32;
        return task;
    }

    public UwProfile(String name) {
        super(name);
        // Returning early leaves params, calibration and scanParams at their inherited values, and
        // reset and loadColorSettings are then not called here.
        if (!name.startsWith("UW-1C ")) {
            return;
        }

        this.setCode("UWP");
        this.params.scale = 100000.0f;
        this.params.offset = SonarParams.toAngle(76.8f);
        // threshold is not assigned in this constructor, so it keeps its inherited value.
        this.params.enabled = true;
        this.params.size = 256;
        this.params.period = 512;
        this.params.windows[0] = 512;
        this.params.windows[1] = 512;
        this.params.windows[2] = 512;
        this.params.windows[3] = 512;
        this.params.limits[0] = 20;
        this.params.limits[1] = 40;
        this.params.limits[2] = 60;
        this.params.limits[3] = 100;
        this.params.table = ArrayFactory.getInstance().create(4);
        this.params.sampleRate = 40000000.0f;
        this.params.divisors[0] = 2;
        this.params.divisors[1] = 4;
        this.params.divisors[2] = 6;
        this.params.divisors[3] = 10;
        this.calibration.mode = 1;
        this.calibration.fundamentalCount = 2;
        this.calibration.fundamentalTicks[0][0] = 10.0f;
        this.calibration.fundamentalTicks[0][1] = 20.0f;
        this.calibration.fundamentalTicks[1][0] = 10.0f;
        this.calibration.fundamentalTicks[1][1] = 25.0f;
        this.calibration.fundamentalTicks[2][0] = 15.0f;
        this.calibration.fundamentalTicks[2][1] = 30.0f;
        this.calibration.fundamentalTicks[3][0] = 15.0f;
        this.calibration.fundamentalTicks[3][1] = 40.0f;
        this.calibration.harmonicCount = 2;
        this.calibration.harmonicTicks[0][0] = 10.0f;
        this.calibration.harmonicTicks[0][1] = 20.0f;
        this.calibration.harmonicTicks[1][0] = 10.0f;
        this.calibration.harmonicTicks[1][1] = 25.0f;
        this.calibration.harmonicTicks[2][0] = 15.0f;
        this.calibration.harmonicTicks[2][1] = 30.0f;
        this.calibration.harmonicTicks[3][0] = 15.0f;
        this.calibration.harmonicTicks[3][1] = 35.0f;
        this.calibration.steerCount = 3;
        this.calibration.steerAngles[0] = 0;
        this.calibration.steerAngles[1] = 7;
        this.calibration.steerAngles[2] = -7;
        this.calibration.fundamentalFrequency = 7.5f;
        this.calibration.harmonicFrequency = 10.0f;
        this.scanParams.mode = 1;
        this.scanParams.bcFocusCount = 4;
        this.scanParams.bcFocusDepths[0] = 10.0f;
        this.scanParams.bcFocusDepths[1] = 20.0f;
        this.scanParams.bcFocusDepths[2] = 30.0f;
        this.scanParams.bcFocusDepths[3] = 40.0f;
        this.scanParams.tileCount = 20;
        this.scanParams.blockCount = 16;
        // Integer arithmetic: 2 * 512 / 5 = 204.
        this.scanParams.blockHeight = 2 * this.params.period / 5;
        this.scanParams.blockWidth = 16;
        this.scanParams.sliceCount = 64;
        this.scanParams.tileTotal = 4;
        this.scanParams.tileOffsets[0] = 1250;
        this.scanParams.tileOffsets[1] = 2000;
        this.scanParams.tileOffsets[2] = 3200;
        this.scanParams.tileOffsets[3] = 4000;
        this.scanParams.ratio = 6.666667f;
        this.scanParams.sampleCount = 16;
        this.scanParams.pointCount = 5;
        this.scanParams.offsets[0] = 0;
        this.scanParams.offsets[1] = 7;
        this.scanParams.offsets[2] = 12;
        this.scanParams.offsets[3] = -7;
        this.scanParams.offsets[4] = -12;
        this.scanParams.offsetFlag = false;
        this.scanParams.bdFocusCount = 4;
        this.scanParams.bdFocusDepths[0] = 10;
        this.scanParams.bdFocusDepths[1] = 20;
        this.scanParams.bdFocusDepths[2] = 30;
        this.scanParams.bdFocusDepths[3] = 40;
        // rowCount 4 covers only heights[0] to heights[3], the entries set below.
        this.scanParams.rowCount = 4;
        this.scanParams.heights[0] = 1250;
        this.scanParams.heights[1] = 2000;
        this.scanParams.heights[2] = 3200;
        this.scanParams.heights[3] = 4000;
        this.scanParams.stepCount = 8;
        this.scanParams.scale = 6.666667f;
        this.scanParams.bdSteerCount = 5;
        this.scanParams.bdSteerAngles[0] = 0;
        this.scanParams.bdSteerAngles[1] = 7;
        this.scanParams.bdSteerAngles[2] = 12;
        this.scanParams.bdSteerAngles[3] = -7;
        this.scanParams.bdSteerAngles[4] = -12;
        this.scanParams.modeCount = 3;
        this.scanParams.weights[0] = 255;
        this.scanParams.weights[1] = 128;
        this.scanParams.weights[2] = 64;
        this.scanParams.enabled = false;
        this.reset();
        // Runs after reset and every assignment, so the settings it loads see the final params.
        this.loadColorSettings();
    }
}
