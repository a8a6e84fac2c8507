/*
 * Sets up one device's settings. The constructor fills the sonar, calibration and scan parameters,
 * calls reset(), then loads colour and line settings. The create methods build the filter
 * settings, frame processor and layout, sized from those parameters.
 */
package app.device;

public class UscPreset extends ScanSettings
{
    public FilterSettings createSettings()
    {
    	// Interpolation is off and the smoothing factor is 2; WhpPreset builds the same settings.
    	FilterSettings settings = new FilterSettings();
    	settings.interpolate = false;
    	settings.smoothingFactor = 2;
    	return settings;
    }

    public FrameProcessor createFilter()
    {
        // Holds getRange(0) to getRange(3), one value per window entry.
        float[] arr = new float[4];
        
        for (int i = 0; i < 4; i++)
            arr[i] = this.getRange(i);
        FrameProcessor filter = new FrameProcessor();
        // 60.0 and 1.0471975511965976 are the same values the constructor puts in sonar.scale and
        // sonar.offset, but here they are passed as literals rather than read from params.
        filter.configureAdvanced(this.params.size, this.params.period, 60.0,
        		1.0471975511965976, 0.12217304763960307, arr);
        return filter;
    }

    public int getDefaultSource()
    {
        return 2;
    }

    public boolean isWide()
    {
        return true;
    }

    public SonarFrameBuffer createLayout()
    {
        return new SonarFrameBuffer(this.params.size, 32);
    }

    /**
     * The saved line positions fall back to a window 30 lines either side of the centre: with size
     * 160, start 50, end 110 and position 80.
     */
    public void loadColorSettings()
    {
        super.loadColorSettings();
        bdDynamicRange = 40;
        this.setEnabled(true);
        PreferenceStore ds = PreferenceStore.getInstance(null);
        bcLineStart = ds.prefs.getInt(getLineStartKey(), this.params.size / 2 - 30);
        bcLineEnd = ds.prefs.getInt(this.getLineEndKey(), this.params.size / 2 + 30);
        bdLinePos = ds.prefs.getInt(this.getLinePosKey(), this.params.size / 2);
    }

    public UscPreset(String devicePath)
    {
        super(devicePath);
        ScanSettings.Params params = this.scanParams;
        SonarParams.Parameters sonar = this.params;
        CalibrationTable.Calibration calibration = this.calibration;
        setCode("USC");
        sonar.scale = 60.0F;
        sonar.offset = 1.0471976F;
        sonar.enabled = false;
        sonar.size = 160;
        sonar.period = 512;
        sonar.windows[0] = 512;
        sonar.windows[1] = 512;
        sonar.windows[2] = 512;
        sonar.windows[3] = 512;
        sonar.limits[0] = 90;
        sonar.limits[1] = 160;
        sonar.limits[2] = 220;
        sonar.limits[3] = 305;
        sonar.table = ArrayFactory.getInstance().create(4);
        sonar.sampleRate = 40000000.0F;
        sonar.divisors[0] = 9;
        sonar.divisors[1] = 16;
        sonar.divisors[2] = 22;
        sonar.divisors[3] = 31;
        calibration.mode = 1;
        // A count of 1 means only column 0 of each ticks row is filled, one value per channel;
        // harmonicCount below works the same way.
        calibration.fundamentalCount = 1;
        calibration.fundamentalTicks[0][0] = 40.0F;
        calibration.fundamentalTicks[1][0] = 60.0F;
        calibration.fundamentalTicks[2][0] = 80.0F;
        calibration.fundamentalTicks[3][0] = 100.0F;
        calibration.harmonicCount = 1;
        calibration.harmonicTicks[0][0] = 40.0F;
        calibration.harmonicTicks[1][0] = 60.0F;
        calibration.harmonicTicks[2][0] = 80.0F;
        calibration.harmonicTicks[3][0] = 100.0F;
        // steerCount 3 matches the three steerAngles 0, 7 and -7.
        calibration.steerCount = 3;
        calibration.steerAngles[0] = 0;
        calibration.steerAngles[1] = 7;
        calibration.steerAngles[2] = -7;
        calibration.fundamentalFrequency = 3.5F;
        calibration.harmonicFrequency = 5.0F;
        params.mode = 1;
        params.bcFocusCount = 4;
        params.bcFocusDepths[0] = 40.0F;
        params.bcFocusDepths[1] = 60.0F;
        params.bcFocusDepths[2] = 80.0F;
        params.bcFocusDepths[3] = 100.0F;
        params.tileCount = 10;
        params.blockCount = 16;
        // Integer division: 512 / 3 gives 170.
        params.blockHeight = sonar.period / 3;
        params.tileTotal = 4;
        params.tileOffsets[0] = 1000;
        params.tileOffsets[1] = 1250;
        params.tileOffsets[2] = 1600;
        params.tileOffsets[3] = 2000;
        params.ratio = 2.5F;
        params.pointCount = 1;
        // One offset entry is set, as pointCount is 1.
        params.offsets[0] = 0;
        params.offsetFlag = false;
        params.bdFocusCount = 4;
        params.bdFocusDepths[0] = 40;
        params.bdFocusDepths[1] = 60;
        params.bdFocusDepths[2] = 80;
        params.bdFocusDepths[3] = 100;
        // Four heights are set here, matching bdFocusCount 4.
        params.heights[0] = 1250;
        params.heights[1] = 1600;
        params.heights[2] = 2000;
        params.heights[3] = 2500;
        params.stepCount = 8;
        params.scale = 2.5F;
        params.bdSteerCount = 1;
        // A single steer angle of 0 is set, as bdSteerCount is 1.
        params.bdSteerAngles[0] = 0;
        params.modeCount = 3;
        // Each weight is about half the one before: 255, 128, 64.
        params.weights[0] = 255;
        params.weights[1] = 128;
        params.weights[2] = 64;
        params.enabled = false;
        // reset() has to come after every assignment above so it works from the final values.
        reset();
        // Runs after reset() because the line defaults depend on sonar.size.
        this.loadColorSettings();
    }
}
