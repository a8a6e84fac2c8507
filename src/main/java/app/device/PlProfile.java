/*
 * Device profile for names starting with "PL-1C ". The constructor fills params, calibration and
 * scanParams with fixed values, then calls reset and loadColorSettings, which reads saved line
 * positions with defaults centred on params.size. The other overrides size the frame buffer and
 * recorder with 40 secondary blocks, build a linear-path FrameProcessor with the repeat check on,
 * pick poll intervals, and decode a steering index from bits 4 to 6 of a byte. For any other name
 * the constructor stops after super and leaves the inherited values in place.
 */
package app.device;

public class PlProfile extends UsbScanSettings {

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void loadColorSettings() {
        super.loadColorSettings();
        // Set after super, so these values replace whatever the inherited load assigned.
        this.bdDynamicRange = 40;
        this.setEnabled(true);
        PreferenceStore prefs = PreferenceStore.getInstance(null);
        // Saved positions take precedence. The defaults lie 30 lines either side of the centre:
        // params.size 192 gives start 66, end 126 and position 96.
        this.bcLineStart = prefs.prefs.getInt(this.getLineStartKey(), (this.params.size/2) - 30);
        this.bcLineEnd = prefs.prefs.getInt(this.getLineEndKey(), (this.params.size/2) + 30);
        this.bdLinePos = prefs.prefs.getInt(this.getLinePosKey(), this.params.size/2);
    }


    @Override
    public SonarFrameBuffer createLayout() {
        // The value 40 matches secondaryBlocks in createProfile.
        return new SonarFrameBuffer(this.params.size, 40, 1);
    }

    @Override
    public boolean canExtend() {
        return true;
    }

    @Override
    public FilterSettings createSettings() {
        FilterSettings settings = new FilterSettings();
        settings.smoothingFactor = 2;
        return settings;
    }

    @Override
    public FrameProcessor createFilter() {
        float[] levels = new float[4];
        for (int i=0; i<4; ++i)
            levels[i] = this.getRange(i);
        int width = this.params.size;
        int height = this.params.period;
        FrameProcessor filter = new FrameProcessor();
        // levels[i] becomes level i's sample step, with pitch 0.2 and a fixed steer angle shared
        // by all four levels.
        filter.configureBasic(width, height, 0.2f, 0.122173056f, levels);
        // Turns on the repeat check in FrameProcessor.process.
        filter.smoothing = true;
        // With hasLastFrame true and lastFrame null, a repeated first frame makes process hit a
        // null lastFrame and return null, so the caller drops that frame.
        filter.hasLastFrame = true;
        filter.lastFrame = null;
        return filter;
    }

    @Override
    public int getPollInterval(int index, boolean dual) {
        // Indices 0 and 1 poll at 77 when dual and at 59 otherwise; every other index uses 111.
        if (index == 0 || index == 1) {
            if (dual) {
                return 77;
            }
            else {
                return 59;
            }
        }
        else {
            return 111;
        }
    }

    @Override
    public int decodeSteerIndex(byte b) {
        // Keeps bits 4 to 6, so the result is always 0 to 7, even for negative bytes. For example,
        // 0x35 gives 3 and 0xF5 gives 7.
        int decoded = b & 0x70;
        return decoded >> 4;
    }

    @Override
    public ProfileBase createProfile() {
        // Relies on the inherited createProfile returning a SensorRecorder; any other type throws
        // ClassCastException here.
        SensorRecorder task = (SensorRecorder)super.createProfile();
        // One primary block per line of params.size.
        task.primaryBlocks = this.params.size;
        task.secondaryBlocks = 40;
        return task;
    }

    public PlProfile(String name) {
        super(name);
        // Without the prefix, no device values are set, and this constructor calls neither reset
        // nor loadColorSettings.
        if (!name.startsWith("PL-1C ")) {
            return;
        }

        this.setCode("PLC");
        this.params.scale = 100000.0f;
        this.params.offset = SonarParams.toAngle(38.4f);
        this.params.enabled = true;
        this.params.threshold = 38.4f;
        this.params.size = 192;
        this.params.period = 512;
        this.params.windows[0] = 502;
        this.params.windows[1] = 502;
        this.params.windows[2] = 502;
        this.params.windows[3] = 502;
        this.params.limits[0] = 20;
        this.params.limits[1] = 30;
        this.params.limits[2] = 40;
        this.params.limits[3] = 60;
        this.params.table = ArrayFactory.getInstance().create(4);
        this.params.sampleRate = 40000000.0f;
        this.params.divisors[0] = 2;
        this.params.divisors[1] = 3;
        this.params.divisors[2] = 4;
        this.params.divisors[3] = 6;
        this.calibration.mode = 1;
        this.calibration.fundamentalCount = 2;
        this.calibration.fundamentalTicks[0][0] = 6.0f;
        this.calibration.fundamentalTicks[0][1] = 9.0f;
        this.calibration.fundamentalTicks[1][0] = 6.0f;
        this.calibration.fundamentalTicks[1][1] = 12.0f;
        this.calibration.fundamentalTicks[2][0] = 9.0f;
        this.calibration.fundamentalTicks[2][1] = 15.0f;
        this.calibration.fundamentalTicks[3][0] = 12.0f;
        this.calibration.fundamentalTicks[3][1] = 20.0f;
        this.calibration.harmonicCount = 2;
        this.calibration.harmonicTicks[0][0] = 6.0f;
        this.calibration.harmonicTicks[0][1] = 9.0f;
        this.calibration.harmonicTicks[1][0] = 6.0f;
        this.calibration.harmonicTicks[1][1] = 12.0f;
        this.calibration.harmonicTicks[2][0] = 9.0f;
        this.calibration.harmonicTicks[2][1] = 15.0f;
        this.calibration.harmonicTicks[3][0] = 12.0f;
        this.calibration.harmonicTicks[3][1] = 20.0f;
        this.calibration.steerCount = 3;
        this.calibration.steerAngles[0] = 0;
        this.calibration.steerAngles[1] = 7;
        this.calibration.steerAngles[2] = -7;
        this.calibration.fundamentalFrequency = 10.0f;
        this.calibration.harmonicFrequency = 14.0f;
        this.scanParams.mode = 1;
        this.scanParams.bcFocusCount = 4;
        this.scanParams.bcFocusDepths[0] = 6.0f;
        this.scanParams.bcFocusDepths[1] = 12.0f;
        this.scanParams.bcFocusDepths[2] = 20.0f;
        this.scanParams.bcFocusDepths[3] = 25.0f;
        this.scanParams.tileCount = 20;
        this.scanParams.blockCount = 16;
        // Integer arithmetic: 2 * 512 / 5 = 1024 / 5 = 204.
        this.scanParams.blockHeight = 2 * this.params.period / 5;
        this.scanParams.blockWidth = 16;
        this.scanParams.sliceCount = 64;
        this.scanParams.tileTotal = 4;
        this.scanParams.tileOffsets[0] = 2500;
        this.scanParams.tileOffsets[1] = 4000;
        this.scanParams.tileOffsets[2] = 6400;
        this.scanParams.tileOffsets[3] = 8000;
        this.scanParams.ratio = 6.666667f;
        this.scanParams.sampleCount = 16;
        this.scanParams.pointCount = 5;
        this.scanParams.offsets[0] = 0;
        this.scanParams.offsets[1] = 7;
        this.scanParams.offsets[2] = 12;
        this.scanParams.offsets[3] = -7;
        this.scanParams.offsets[4] = -12;
        this.scanParams.offsetFlag = true;
        this.scanParams.bdFocusCount = 4;
        this.scanParams.bdFocusDepths[0] = 6;
        this.scanParams.bdFocusDepths[1] = 12;
        this.scanParams.bdFocusDepths[2] = 20;
        this.scanParams.bdFocusDepths[3] = 25;
        // rowCount 8 matches the eight heights entries filled below.
        this.scanParams.rowCount = 8;
        this.scanParams.heights[0] = 1250;
        this.scanParams.heights[1] = 2000;
        this.scanParams.heights[2] = 3200;
        this.scanParams.heights[3] = 4000;
        this.scanParams.heights[4] = 2500;
        this.scanParams.heights[5] = 4000;
        this.scanParams.heights[6] = 6400;
        this.scanParams.heights[7] = 8000;
        this.scanParams.stepCount = 8;
        this.scanParams.scale = 6.66667f;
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
        this.scanParams.enabled = true;
        this.reset();
        // Runs after every assignment, so its line-position defaults use the final params.size of
        // 192.
        this.loadColorSettings();
    }
}
