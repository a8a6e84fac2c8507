/*
 * Builds settings for a 128-line setup in the same way as UscPreset. The constructor fills the
 * sonar, calibration and scan parameters, calls reset(), then loads colour settings. createFilter
 * uses configureBasic rather than configureAdvanced.
 */
package app.device;

public class WhpPreset extends ScanSettings
{
    public FilterSettings createSettings()
    {
    	FilterSettings settings = new FilterSettings();
    	settings.interpolate = false;
    	settings.smoothingFactor = 2;
    	return settings;
    }

    public FrameProcessor createFilter()
    {
        // Holds getRange(0) to getRange(3), one value per window entry.
        float[] arr = new float[4];
        FrameProcessor filter;

        for (int i = 0; i < 4; i++)
            arr[i] = this.getRange(i);
        filter = new FrameProcessor();
        // 0.122173056F is the float form of the angle UscPreset passes as 0.12217304763960307.
        filter.configureBasic(this.params.size, this.params.period, 0.2F, 0.122173056F, arr);
        return filter;
    }

    /**
     * With size 128 the fallbacks are start 34, end 94 and position 64.
     */
    public void loadColorSettings()
    {
        super.loadColorSettings();
        bdDynamicRange = 40;
        this.setEnabled(true);
        PreferenceStore ds = PreferenceStore.getInstance(null);
        bcLineStart = ds.prefs.getInt(getLineStartKey(),
        		this.params.size / 2 - 30);
        bcLineEnd = ds.prefs.getInt(this.getLineEndKey(),
        		this.params.size / 2 + 30);
        bdLinePos = ds.prefs.getInt(this.getLinePosKey(),
        		this.params.size / 2);
    }

    public boolean isWide()
    {
        return true;
    }

    public WhpPreset(String devicePath)
    {
        super(devicePath);
        ScanSettings.Params params = this.scanParams;
        SonarParams.Parameters sonar = this.params;
        CalibrationTable.Calibration calibration = this.calibration;
        setCode("WHP");
        sonar.scale = 100000.0F;
        // offset and threshold both come from the same 25.6 value.
        sonar.offset = SonarParams.toAngle(25.6F);
        sonar.enabled = true;
        sonar.threshold = 25.6F;
        sonar.size = 128;
        sonar.period = 512;
        // The windows are 502, ten less than period 512.
        sonar.windows[0] = 502;
        sonar.windows[1] = 502;
        sonar.windows[2] = 502;
        sonar.windows[3] = 502;
        sonar.limits[0] = 20;
        sonar.limits[1] = 30;
        sonar.limits[2] = 40;
        sonar.limits[3] = 55;
        sonar.table = ArrayFactory.getInstance().create(1);
        sonar.sampleRate = 50000000.0F;
        sonar.divisors[0] = 3;
        sonar.divisors[1] = 4;
        sonar.divisors[2] = 5;
        sonar.divisors[3] = 7;
        // fundamentalCount 2 means two ticks per channel row, indices 0 and 1; harmonicCount below
        // works the same way.
        calibration.fundamentalCount = 2;
        calibration.fundamentalTicks[0][0] = 6.0F;
        calibration.fundamentalTicks[0][1] = 12.0F;
        calibration.fundamentalTicks[1][0] = 9.0F;
        calibration.fundamentalTicks[1][1] = 15.0F;
        calibration.fundamentalTicks[2][0] = 9.0F;
        calibration.fundamentalTicks[2][1] = 20.0F;
        calibration.fundamentalTicks[3][0] = 9.0F;
        calibration.fundamentalTicks[3][1] = 25.0F;
        calibration.harmonicCount = 2;
        calibration.harmonicTicks[0][0] = 4.0F;
        calibration.harmonicTicks[0][1] = 9.0F;
        calibration.harmonicTicks[1][0] = 6.0F;
        calibration.harmonicTicks[1][1] = 12.0F;
        calibration.harmonicTicks[2][0] = 9.0F;
        calibration.harmonicTicks[2][1] = 15.0F;
        calibration.harmonicTicks[3][0] = 9.0F;
        calibration.harmonicTicks[3][1] = 20.0F;
        calibration.fundamentalFrequency = 10.0F;
        calibration.harmonicFrequency = 14.0F;
        // Four bcFocusDepths (6, 12, 20, 30) match bcFocusCount 4; the bdFocusDepths below repeat
        // them as integers.
        params.bcFocusCount = 4;
        params.bcFocusDepths[0] = 6.0F;
        params.bcFocusDepths[1] = 12.0F;
        params.bcFocusDepths[2] = 20.0F;
        params.bcFocusDepths[3] = 30.0F;
        params.tileCount = 10;
        params.blockCount = 16;
        // 512 / 2 gives 256, where UscPreset divides by 3.
        params.blockHeight = sonar.period / 2;
        params.tileTotal = 4;
        // Each tile offset doubles the one before: 1000, 2000, 4000, 8000.
        params.tileOffsets[0] = 1000;
        params.tileOffsets[1] = 2000;
        params.tileOffsets[2] = 4000;
        params.tileOffsets[3] = 8000;
        // ratio and params.scale below hold the same value, 7.142857.
        params.ratio = 7.142857F;
        params.pointCount = 5;
        params.offsets[0] = 0;
        params.offsets[1] = 7;
        params.offsets[2] = 12;
        // The offsets and bdSteerAngles are symmetric around 0 (0, ±7, ±12), and pointCount and bdSteerCount
        // of 5 match these entries.
        params.offsets[3] = -7;
        params.offsets[4] = -12;
        // offsetFlag is true here and false in UscPreset, which sets only offset 0.
        params.offsetFlag = true;
        params.bdFocusCount = 4;
        params.bdFocusDepths[0] = 6;
        params.bdFocusDepths[1] = 12;
        params.bdFocusDepths[2] = 20;
        params.bdFocusDepths[3] = 30;
        // Only three heights are set, while bdFocusCount is 4.
        params.heights[0] = 1000;
        params.heights[1] = 2000;
        params.heights[2] = 4000;
        params.stepCount = 8;
        params.scale = 7.142857F;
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
        params.enabled = true;
        // reset() follows every field assignment so it works from the final values.
        reset();
        // Colour settings read sonar.size, so they load after reset(), once size is final.
        this.loadColorSettings();
    }
}
