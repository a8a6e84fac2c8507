/*
 * Configures the scan profile for names starting with "SX-1CA ". The constructor fills params,
 * single-column calibration tables and scan parameters, then calls reset() and
 * loadColorSettings(). getDefaultSource always reports 1, createSettings returns interpolating
 * FilterSettings, and createState sizes its Overlay from the period. Names that don't match stop
 * after the superclass constructor.
 */
package app.device;

public class Sx1caProfile extends ScanSettings
{
	 @Override
	 public boolean isSupported()
	  {
	    return true;
	  }

	  @Override
	  public int getDefaultSource()
	  {
	    return 1;
	  }

	  public Sx1caProfile(String name)
	  {
	    super(name);
	    // The trailing space is part of the prefix; without a match nothing below runs, including
	    // reset() and loadColorSettings().
	    if (!name.startsWith("SX-1CA ")) {
	      return;
	    }
	    setCode("WAP");
	    this.params.scale = 60.000000F;
	    this.params.offset = ((float)Math.toRadians(60.000000D));
	    this.params.enabled = false;
	    this.params.size = 160;
	    this.params.period = 512;
	    int[] values = this.params.windows;
	    values[0] = 512;
	    values[1] = 512;
	    values[2] = 512;
	    values[3] = 512;
	    values = this.params.limits;
	    values[0] = 90;
	    values[1] = 160;
	    values[2] = 220;
	    values[3] = 305;
	    this.params.table = ArrayFactory.getInstance().create(4);
	    this.params.sampleRate = 40000000.000000F;
	    int[] divisors = this.params.divisors;
	    divisors[0] = 9;
	    divisors[1] = 16;
	    divisors[2] = 22;
	    divisors[3] = 31;
	    // fundamentalCount and harmonicCount are 1, so only column 0 of each of the four rows is
	    // set.
	    this.calibration.fundamentalCount = 1;
	    float[][] groups = this.calibration.fundamentalTicks;
	    groups[0][0] = 40.000000F;
	    groups[1][0] = 60.000000F;
	    groups[2][0] = 80.000000F;
	    groups[3][0] = 100.000000F;
	    this.calibration.harmonicCount = 1;
	    groups = this.calibration.harmonicTicks;
	    groups[0][0] = 40.000000F;
	    groups[1][0] = 60.000000F;
	    groups[2][0] = 80.000000F;
	    groups[3][0] = 100.000000F;
	    this.calibration.fundamentalFrequency = 3.500000F;
	    this.calibration.harmonicFrequency = 5.000000F;
	    
	    // blockHeight is 512 / 3 = 170 with integer division.
	    ScanSettings.Params scanParams = this.scanParams; scanParams.bcFocusCount = 4; float[] bcFocusDepths = scanParams.bcFocusDepths; bcFocusDepths[0] = 40.000000F; bcFocusDepths[1] = 60.000000F; bcFocusDepths[2] = 80.000000F; bcFocusDepths[3] = 100.000000F; scanParams.tileCount = 10; scanParams.blockCount = 16; scanParams.blockHeight = (this.params.period / 3); scanParams.tileTotal = 4;
	    // ratio and the scale set below are both 100 / 30, about 3.333.
	    int[] tileOffsets = scanParams.tileOffsets; tileOffsets[0] = 1000; tileOffsets[1] = 1250; tileOffsets[2] = 1600; tileOffsets[3] = 2000; scanParams.ratio = (100.000000F / 30.000000F); scanParams.sampleCount = 16; 
	    // A single point and steer angle sit at 0; these counts of 1 must grow together with their
	    // arrays.
	    scanParams.pointCount = 1;
	    scanParams.offsets[0] = 0;
	    scanParams.offsetFlag = false;
	    scanParams.bdFocusCount = 4;
	    int[] bdFocusDepths = scanParams.bdFocusDepths; bdFocusDepths[0] = 40; bdFocusDepths[1] = 60; bdFocusDepths[2] = 80; bdFocusDepths[3] = 100; scanParams.rowCount = 4;
	    int[] heights = scanParams.heights; heights[0] = 1250; heights[1] = 1600; heights[2] = 2000; heights[3] = 2500; scanParams.stepCount = 8; scanParams.scale = (100.000000F / 30.000000F); scanParams.bdSteerCount = 1;
	    scanParams.bdSteerAngles[0] = 0;
	    scanParams.modeCount = 3;
	    int[] weights = scanParams.weights; weights[0] = 255; weights[1] = 128; weights[2] = 64; scanParams.enabled = false;
	    
	    reset();
	    loadColorSettings();
	  }

	  @Override
	  public FilterSettings createSettings()
	  {
	    FilterSettings settings = new FilterSettings();
	    settings.interpolate = true;
	    return settings;
	  }

	  @Override
	  public Overlay createState()
	  {
	    Overlay overlay = new Overlay();
	    // chunkSize takes the period, 512, and rows is half of it, 256.
	    overlay.chunkSize = this.params.period;
	    overlay.rows = (overlay.chunkSize / 2);
	    overlay.reverseEnabled = true;
	    overlay.sliceEnabled = true;
	    overlay.halved = true;
	    return overlay;
	  }

	  @Override
	  public void loadColorSettings()
	  {
	    super.loadColorSettings();
	    bdDynamicRange = 40;
	    // setEnabled(false) runs after the superclass load, so this profile starts disabled
	    // whatever the superclass set.
	    setEnabled(false);
	    PreferenceStore store = PreferenceStore.getInstance(null);
	    // Stored values override defaults taken from size 160, which give start 50, end 110 and
	    // position 80.
	    bcLineStart = store.prefs.getInt(getLineStartKey(), this.params.size / 2 - 30);
	    bcLineEnd = store.prefs.getInt(getLineEndKey(), this.params.size / 2 + 30);
	    bdLinePos = store.prefs.getInt(getLinePosKey(), this.params.size / 2);
	  }
}
