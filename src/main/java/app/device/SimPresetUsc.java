package app.device;

/**
 * Preset for the "USC" model. It uses the advanced sector renderer and data source 2.
 */
public class SimPresetUsc extends ScanSettings
{
    public TimingConfig createSettings()
    {
    	TimingConfig settings = new TimingConfig();
    	settings.enabled = false;
    	settings.mode = 2;
    	return settings;
    }

    public SectorRenderer createFilter()
    {
        float[] arr = new float[4];
        
        for (int i = 0; i < 4; i++)
            arr[i] = this.getChannelGain(i);
        SectorRenderer filter = new SectorRenderer();
        // The numeric arguments are 60 (matching sonar.scale), π/3 (matching sonar.offset) and 7°,
        // given in radians.
        filter.configureAdvanced(this.sonar.size, this.sonar.period, 60.0,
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
        // Layout width follows sonar.size. The meaning of the second argument, 32, is fixed by
        // SonarFrameBuffer.
        return new SonarFrameBuffer(this.sonar.size, 32);
    }

    public void loadColorSettings()
    {
        super.loadColorSettings();
        bdDynamicRange = 40;
        this.setCustomColors(true);
        SettingsStore ds = SettingsStore.getInstance(null);
        // With size 160 the defaults are 50, 110 and 80.
        bcLineStart = ds.prefs.getInt(getLineStartKey(), this.sonar.size / 2 - 30);
        bcLineEnd = ds.prefs.getInt(this.getLineEndKey(), this.sonar.size / 2 + 30);
        bdLinePos = ds.prefs.getInt(this.getLinePosKey(), this.sonar.size / 2);
    }

    public SimPresetUsc(String devicePath)
    {
        super(devicePath);
        setModel("USC");
        sonar.scale = 60.0F;
        // π/3 radians, set directly rather than through SonarParams.toAngle as the other presets
        // do.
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
        sonar.table = ArrayFactory.getInstance().createTable(4);
        sonar.sampleRate = 40000000.0F;
        sonar.divisors[0] = 9;
        sonar.divisors[1] = 16;
        sonar.divisors[2] = 22;
        sonar.divisors[3] = 31;
        filterParams.mode = 1;
        // Counts of 1 mean only column 0 of each values row is used.
        filterParams.primaryCount = 1;
        filterParams.primaryValues[0][0] = 40.0F;
        filterParams.primaryValues[1][0] = 60.0F;
        filterParams.primaryValues[2][0] = 80.0F;
        filterParams.primaryValues[3][0] = 100.0F;
        filterParams.secondaryCount = 1;
        filterParams.secondaryValues[0][0] = 40.0F;
        filterParams.secondaryValues[1][0] = 60.0F;
        filterParams.secondaryValues[2][0] = 80.0F;
        filterParams.secondaryValues[3][0] = 100.0F;
        // offsetCount 3 matches the three offsets 0, 7 and -7.
        filterParams.offsetCount = 3;
        filterParams.offsets[0] = 0;
        filterParams.offsets[1] = 7;
        filterParams.offsets[2] = -7;
        filterParams.lowValue = 3.5F;
        filterParams.highValue = 5.0F;
        params.mode = 1;
        params.channels = 4;
        params.coefficients[0] = 40.0F;
        params.coefficients[1] = 60.0F;
        params.coefficients[2] = 80.0F;
        params.coefficients[3] = 100.0F;
        params.tileCount = 10;
        params.blockCount = 16;
        // Integer division: 512/3 gives 170.
        params.blockHeight = sonar.period / 3;
        params.tileTotal = 4;
        params.tileOffsets[0] = 1000;
        params.tileOffsets[1] = 1250;
        params.tileOffsets[2] = 1600;
        params.tileOffsets[3] = 2000;
        params.ratio = 2.5F;
        params.pointCount = 1;
        params.offsets[0] = 0;
        params.useOffsets = false;
        params.levelCount = 4;
        params.levelValues[0] = 40;
        params.levelValues[1] = 60;
        params.levelValues[2] = 80;
        params.levelValues[3] = 100;
        // Four heights are set here, matching levelCount 4.
        params.heights[0] = 1250;
        params.heights[1] = 1600;
        params.heights[2] = 2000;
        params.heights[3] = 2500;
        params.stepCount = 8;
        params.scale = 2.5F;
        params.stepTotal = 1;
        params.shifts[0] = 0;
        params.modeCount = 3;
        params.weights[0] = 255;
        params.weights[1] = 128;
        params.weights[2] = 64;
        params.enabled = false;
        initialize();
        // Runs after initialize() because the line defaults depend on sonar.size.
        this.loadColorSettings();
    }
}
