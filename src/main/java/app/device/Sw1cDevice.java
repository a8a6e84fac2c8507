/*
 * Configures the scan settings for device strings starting with "SW-1C ". The constructor fills
 * the inherited params, calibration and scanParams objects with fixed values, and the factory
 * overrides then build filter settings, a frame processor and a layout. createFilter and
 * createLayout read ms.size and ms.period, so they reflect the constructor's values only when the
 * prefix matched; otherwise they see whatever the base class set. reset() and loadColorSettings()
 * run last in the constructor, after every table is filled.
 */
package app.device;

public class Sw1cDevice extends ScanSettings {
    @Override
    public FilterSettings createSettings() {
        // Only smoothingFactor is set here; every other FilterSettings field keeps whatever value
        // a new FilterSettings starts with.
        FilterSettings result = new FilterSettings();
        result.smoothingFactor = 2;
        return result;
    }

    @Override
    public FrameProcessor createFilter() {
        SonarParams.Parameters ms = this.params;
        // Four entries, one per index 0-3 from getRange, the same count as the four-slot windows,
        // limits and divisors tables.
        float[] filterValues = new float[4];
        for (int i = 0; i < 4; i++) {
            filterValues[i] = getRange(i);
        }
        FrameProcessor frameProcessor = new FrameProcessor();
        // After the constructor has run, size is 256 and period 512; the three other numbers are
        // the same on every call.
        frameProcessor.configureBasic(ms.size, ms.period, 0.3f, 0.122173056f, filterValues);
        return frameProcessor;
    }

    public Sw1cDevice(String str) {
        super(str);
        // The locals alias the inherited objects, so every assignment below writes into the shared
        // settings, not into a copy.
        ScanSettings.Params params = this.scanParams;
        SonarParams.Parameters ms = this.params;
        CalibrationTable.Calibration calibration = this.calibration;
        // Only the matching model string gets this configuration
        if (!str.startsWith("SW-1C ")) {
            // A non-matching string leaves all inherited settings as the base constructor made
            // them and skips reset() and loadColorSettings().
            return;
        }
        setCode("WWP");
        ms.scale = 100000.0f;
        ms.offset = SonarParams.toAngle(76.8f);
        ms.enabled = true;
        ms.size = 256;
        ms.period = 512;
        ms.windows[0] = 512;
        ms.windows[1] = 512;
        ms.windows[2] = 512;
        ms.windows[3] = 512;
        ms.limits[0] = 20;
        ms.limits[1] = 40;
        ms.limits[2] = 60;
        ms.limits[3] = 100;
        ms.table = ArrayFactory.getInstance().create(4);
        ms.sampleRate = 4.0E7f;
        ms.divisors[0] = 2;
        ms.divisors[1] = 4;
        ms.divisors[2] = 6;
        ms.divisors[3] = 10;
        calibration.mode = 1;
        // fundamentalCount 2 matches the two columns filled in each of the four fundamentalTicks
        // rows; harmonicCount and harmonicTicks below have the same shape.
        calibration.fundamentalCount = 2;
        calibration.fundamentalTicks[0][0] = 10.0f;
        calibration.fundamentalTicks[0][1] = 20.0f;
        calibration.fundamentalTicks[1][0] = 10.0f;
        calibration.fundamentalTicks[1][1] = 25.0f;
        calibration.fundamentalTicks[2][0] = 15.0f;
        calibration.fundamentalTicks[2][1] = 30.0f;
        calibration.fundamentalTicks[3][0] = 15.0f;
        calibration.fundamentalTicks[3][1] = 40.0f;
        calibration.harmonicCount = 2;
        calibration.harmonicTicks[0][0] = 10.0f;
        calibration.harmonicTicks[0][1] = 20.0f;
        calibration.harmonicTicks[1][0] = 10.0f;
        calibration.harmonicTicks[1][1] = 25.0f;
        calibration.harmonicTicks[2][0] = 15.0f;
        calibration.harmonicTicks[2][1] = 30.0f;
        calibration.harmonicTicks[3][0] = 15.0f;
        calibration.harmonicTicks[3][1] = 35.0f;
        calibration.steerCount = 3;
        calibration.steerAngles[0] = 0;
        calibration.steerAngles[1] = 7;
        calibration.steerAngles[2] = -7;
        calibration.fundamentalFrequency = 7.5f;
        calibration.harmonicFrequency = 10.0f;
        params.mode = 1;
        params.bcFocusCount = 4;
        params.bcFocusDepths[0] = 10.0f;
        params.bcFocusDepths[1] = 20.0f;
        params.bcFocusDepths[2] = 30.0f;
        params.bcFocusDepths[3] = 40.0f;
        params.tileCount = 20;
        params.blockCount = 16;
        // The two steps give period * 2 / 5, here 1024 / 5; this must come after ms.period is
        // assigned above.
        params.blockHeight = ms.period * 2;
        params.blockHeight /= 5;
        params.tileTotal = 4;
        params.tileOffsets[0] = 1250;
        params.tileOffsets[1] = 2000;
        params.tileOffsets[2] = 3200;
        params.tileOffsets[3] = 4000;
        params.ratio = 6.666667f;
        // pointCount 5 matches the five offsets written next; bdSteerCount below matches its five
        // angles the same way.
        params.pointCount = 5;
        params.offsets[0] = 0;
        params.offsets[1] = 7;
        params.offsets[2] = 12;
        params.offsets[3] = -7;
        params.offsets[4] = -12;
        params.offsetFlag = false;
        params.bdFocusCount = 4;
        params.bdFocusDepths[0] = 10;
        params.bdFocusDepths[1] = 20;
        params.bdFocusDepths[2] = 30;
        params.bdFocusDepths[3] = 40;
        params.heights[0] = 1250;
        params.heights[1] = 2000;
        params.heights[2] = 3200;
        params.heights[3] = 4000;
        params.stepCount = 8;
        params.scale = 6.666667f;
        params.bdSteerCount = 5;
        params.bdSteerAngles[0] = 0;
        params.bdSteerAngles[1] = 7;
        params.bdSteerAngles[2] = 12;
        params.bdSteerAngles[3] = -7;
        params.bdSteerAngles[4] = -12;
        params.modeCount = 3;
        params.weights[0] = 255;
        params.weights[1] = 128;
        params.weights[2] = 64;
        params.enabled = false;
        // Runs after every field is set, so reset() and loadColorSettings() see the final values.
        reset();
        loadColorSettings();
    }

    @Override
    public void loadColorSettings() {
        super.loadColorSettings();
        // Set after super.loadColorSettings() so this value replaces whatever the base method
        // assigned.
        bdDynamicRange = 40;
        setEnabled(true);
    }

    @Override
    public int getDefaultSource() {
        return 2;
    }

    @Override
    public SonarFrameBuffer createLayout() {
        SonarParams.Parameters ms = this.params;
        // The width comes from ms.size, which is 256 for this device; 32 and 1 are fixed.
        return new SonarFrameBuffer(ms.size, 32, 1);
    }

    // Extracts bits 4-6 of the byte
    @Override
    public int decodeSteerIndex(byte b) {
        // Example: b = 0x3C gives 0x3C & 0x70 = 0x30, shifted to 3. A negative byte is
        // sign-extended, but the mask drops those high bits, so the result is always 0-7.
        return (b & 0x70) >> 4;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
