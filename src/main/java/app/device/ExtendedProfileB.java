/*
 * Configures one scan profile for names starting with "SX-5CB ". The constructor fills the
 * inherited mode parameters, calibration tables and scan parameters with fixed values, then calls
 * update() and loadColorSettings(). createFilter later builds a FrameProcessor from the size and
 * period set here. loadColorSettings takes its preference defaults from that same size, so both
 * follow whatever size the constructor sets. Any other name returns right after the superclass
 * constructor, and none of these values are applied.
 */
package app.device;

public class ExtendedProfileB extends ScanSettings
{
	  @Override
	  public boolean isSupported()
	  {
	    return true;
	  }

	  public ExtendedProfileB(String name)
	  {
	    super(name);
	    // A name without the exact prefix, trailing space included, skips every assignment below
	    // as well as update() and loadColorSettings().
	    if (!name.startsWith("SX-5CB ")) {
	      return;
	    }
	    setCode("WLP");
	    this.modeParams.scale = 100000.0F;
	    this.modeParams.offset = ModeSettings.toAngle(38.400002F);
	    this.modeParams.enabled = true;
	    this.modeParams.threshold = 38.400002F;
	    this.modeParams.size = 128;
	    this.modeParams.period = 512;
	    int[] values = this.modeParams.windows;
	    values[0] = 502;
	    values[1] = 502;
	    values[2] = 502;
	    values[3] = 502;
	    values = this.modeParams.limits;
	    values[0] = 20;
	    values[1] = 40;
	    values[2] = 60;
	    values[3] = 80;
	    this.modeParams.table = ArrayFactory.getInstance().allocate(4);
	    this.modeParams.sampleRate = 40000000.0F;
	    int[] divisors = this.modeParams.divisors;
	    divisors[0] = 2;
	    divisors[1] = 4;
	    divisors[2] = 6;
	    divisors[3] = 8;
	    // groupCount is 2 because each of the four rows of groupsA is filled in columns 0 and 1
	    // only; stepCount below plays the same role for groupsB.
	    this.calibration.groupCount = 2;
	    float[][] groups = this.calibration.groupsA;
	    groups[0][0] = 6.000000F;
	    groups[0][1] = 15.000000F;
	    groups[1][0] = 9.000000F;
	    groups[1][1] = 20.000000F;
	    groups[2][0] = 12.000000F;
	    groups[2][1] = 25.000000F;
	    groups[3][0] = 15.000000F;
	    groups[3][1] = 30.000000F;
	    this.calibration.stepCount = 2;
	    groups = this.calibration.groupsB;
	    groups[0][0] = 4.000000F;
	    groups[0][1] = 9.000000F;
	    groups[1][0] = 9.000000F;
	    groups[1][1] = 15.000000F;
	    groups[2][0] = 9.000000F;
	    groups[2][1] = 20.000000F;
	    groups[3][0] = 12.000000F;
	    groups[3][1] = 25.000000F;
	    this.calibration.minValue = 7.500000F;
	    this.calibration.maxValue = 10.000000F;
	    
	    // blockHeight comes from the period set above, 512 / 2 = 256, so changing period changes
	    // it too.
	    ScanSettings.Params scanParams = this.params; scanParams.bcFocusCount = 4; float[] bcFocusDepths = scanParams.bcFocusDepths; bcFocusDepths[0] = 6.000000F; bcFocusDepths[1] = 12.000000F; bcFocusDepths[2] = 20.000000F; bcFocusDepths[3] = 25.000000F; scanParams.tileCount = 10; scanParams.blockCount = 16; scanParams.blockHeight = (this.modeParams.period / 2); scanParams.tileTotal = 4;
	    // The five offsets match the five bdSteerAngles set below, with pointCount and bdSteerCount both 5.
	    // Change the counts and the arrays together.
	    int[] tileOffsets = scanParams.tileOffsets; tileOffsets[0] = 1250; tileOffsets[1] = 2000; tileOffsets[2] = 3200; tileOffsets[3] = 4000; scanParams.ratio = (50.000000F / 7.500000F); scanParams.cellCount = 16; scanParams.pointCount = 5;
	    scanParams.offsets[0] = 0;
	    scanParams.offsets[1] = 7;
	    scanParams.offsets[2] = 12;
	    scanParams.offsets[3] = -7;
	    scanParams.offsets[4] = -12;
	    scanParams.primaryEnabled = true;
	    scanParams.bdFocusCount = 4;
	    int[] bdFocusDepths = scanParams.bdFocusDepths; bdFocusDepths[0] = 6; bdFocusDepths[1] = 12; bdFocusDepths[2] = 20; bdFocusDepths[3] = 25; scanParams.rowCount = 4;
	    // scale repeats ratio: 50 / 7.5 is about 6.667.
	    int[] heights = scanParams.heights; heights[0] = 1250; heights[1] = 2000; heights[2] = 3200; heights[3] = 4000; scanParams.stepCount = 8; scanParams.scale = (50.000000F / 7.500000F); scanParams.bdSteerCount = 5;
	    int[] bdSteerAngles = scanParams.bdSteerAngles; bdSteerAngles[0] = 0; bdSteerAngles[1] = 7; bdSteerAngles[2] = 12; bdSteerAngles[3] = -7; bdSteerAngles[4] = -12; scanParams.modeCount = 3;
	    int[] weights = scanParams.weights; weights[0] = 255; weights[1] = 128; weights[2] = 64; scanParams.enabled = true;
	    
	    // update() runs only after every field is set, and loadColorSettings() runs after it,
	    // since the latter reads modeParams.size for its defaults.
	    update();
	    loadColorSettings();
	  }

	  @Override
	  public FrameBuffer createSettings()
	  {
	    FrameBuffer settings = new FrameBuffer();
	    settings.enabled = false;
	    settings.stride = 2;
	    return settings;
	  }

	  @Override
	  public FrameProcessor createFilter()
	  {
	    // Fills ranges from getRange(0) to getRange(3), then passes them to configureBasic with
	    // the size 128 and period 512 set in the constructor; each call builds a new processor.
	    float[] ranges = new float[4];
	    for (int i = 0; i < 4; i++) {
	      ranges[i] = getRange(i);
	    }
	    int i = modeParams.size;
	    int j = modeParams.period;
	    FrameProcessor processor = new FrameProcessor();
	    processor.configureBasic(i, j, 0.3F, 0.122173056F, ranges);
	    return processor;
	  }

	  @Override
	  public void loadColorSettings()
	  {
	    super.loadColorSettings();
	    // The superclass load runs first, and then bdDynamicRange and the enabled state are
	    // overwritten, so these fixed values win over anything the superclass set.
	    bdDynamicRange = 40;
	    setEnabled(true);
	    PreferenceStore store = PreferenceStore.getInstance(null);
	    // Saved line positions take priority; without them the defaults centre on size / 2, here
	    // 64, giving start 34, end 94 and position 64.
	    bcLineStart = store.prefs.getInt(getLineStartKey(), this.modeParams.size / 2 - 30);
	    bcLineEnd = store.prefs.getInt(getLineEndKey(), this.modeParams.size / 2 + 30);
	    bdLinePos = store.prefs.getInt(getLinePosKey(), this.modeParams.size / 2);
	  }
}
