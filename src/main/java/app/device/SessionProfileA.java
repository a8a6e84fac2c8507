/*
 * Configures the scan profile for names starting with "SX-5CA ". The constructor fills mode
 * parameters, calibration and scan parameters, then calls update() and loadColorSettings().
 * createState sizes its Overlay from the same period, and loadColorSettings takes its preference
 * defaults from size, so both rely on the constructor having run its full path. Names that don't
 * match return after the superclass constructor.
 */
package app.device;

public class SessionProfileA extends ScanSettings
{
	public SessionProfileA(String name)
	  {
	    super(name);
	    // Any other name skips all assignments, update() and loadColorSettings().
	    if (!name.startsWith("SX-5CA ")) {
	      return;
	    }
	    setCode("WCP");
	    this.modeParams.scale = 20.000000F;
	    // The offset is 100 degrees converted to radians; threshold is not assigned here and keeps
	    // whatever the superclass gave it.
	    this.modeParams.offset = ((float)Math.toRadians(100.000000D));
	    this.modeParams.enabled = false;
	    this.modeParams.size = 160;
	    this.modeParams.period = 512;
	    int[] values = this.modeParams.windows;
	    values[0] = 512;
	    values[1] = 512;
	    values[2] = 512;
	    values[3] = 512;
	    values = this.modeParams.limits;
	    values[0] = 60;
	    values[1] = 90;
	    values[2] = 120;
	    values[3] = 160;
	    this.modeParams.table = ArrayFactory.getInstance().allocate(4);
	    this.modeParams.sampleRate = 40000000.000000F;
	    int[] divisors = this.modeParams.divisors;
	    divisors[0] = 6;
	    divisors[1] = 9;
	    divisors[2] = 12;
	    divisors[3] = 16;
	    // groupCount and stepCount are 2 to match the two filled columns per row; groupsA and
	    // groupsB hold the same values.
	    this.calibration.groupCount = 2;
	    float[][] groups = this.calibration.groupsA;
	    groups[0][0] = 20.000000F;
	    groups[0][1] = 40.000000F;
	    groups[1][0] = 30.000000F;
	    groups[1][1] = 60.000000F;
	    groups[2][0] = 40.000000F;
	    groups[2][1] = 80.000000F;
	    groups[3][0] = 50.000000F;
	    groups[3][1] = 100.000000F;
	    this.calibration.stepCount = 2;
	    groups = this.calibration.groupsB;
	    groups[0][0] = 20.000000F;
	    groups[0][1] = 40.000000F;
	    groups[1][0] = 30.000000F;
	    groups[1][1] = 60.000000F;
	    groups[2][0] = 40.000000F;
	    groups[2][1] = 80.000000F;
	    groups[3][0] = 50.000000F;
	    groups[3][1] = 100.000000F;
	    this.calibration.minValue = 5.000000F;
	    this.calibration.maxValue = 7.000000F;
	    
	    // Integer division: 512 / 3 gives blockHeight 170.
	    ScanSettings.Params scanParams = this.params; scanParams.bcFocusCount = 4; float[] bcFocusDepths = scanParams.bcFocusDepths; bcFocusDepths[0] = 20.000000F; bcFocusDepths[1] = 40.000000F; bcFocusDepths[2] = 60.000000F; bcFocusDepths[3] = 80.000000F; scanParams.tileCount = 10; scanParams.blockCount = 16; scanParams.blockHeight = (this.modeParams.period / 3); scanParams.tileTotal = 4;
	    int[] tileOffsets = scanParams.tileOffsets; tileOffsets[0] = 1000; tileOffsets[1] = 1250; tileOffsets[2] = 1600; tileOffsets[3] = 2000; scanParams.ratio = 5.000000F; scanParams.cellCount = 16; 
	    // One point and one steer angle, both 0, match pointCount 1 and bdSteerCount 1; raising a
	    // count needs the array entries set too.
	    scanParams.pointCount = 1;
	    scanParams.offsets[0] = 0;
	    scanParams.primaryEnabled = false;
	    scanParams.bdFocusCount = 4;
	    int[] bdFocusDepths = scanParams.bdFocusDepths; bdFocusDepths[0] = 20; bdFocusDepths[1] = 40; bdFocusDepths[2] = 60; bdFocusDepths[3] = 80; scanParams.rowCount = 4;
	    int[] heights = scanParams.heights; heights[0] = 1250; heights[1] = 1600; heights[2] = 2000; heights[3] = 2500; scanParams.stepCount = 8; scanParams.scale = 5.000000F; scanParams.bdSteerCount = 1;
	    scanParams.bdSteerAngles[0] = 0;
	    scanParams.modeCount = 3;
	    int[] weights = scanParams.weights; weights[0] = 255; weights[1] = 128; weights[2] = 64; scanParams.enabled = false;
	    
	    update();
	    loadColorSettings();
	  }
	
	 @Override
	 public boolean isSupported()
	  {
	    return true;
	  }

	  @Override
	  public FrameBuffer createSettings()
	  {
	    FrameBuffer settings = new FrameBuffer();
	    settings.enabled = true;
	    return settings;
	  }

	  @Override
	  public Overlay createState()
	  {
	    Overlay overlay = new Overlay();
	    // With the period set in the constructor the overlay is 512 wide and 256 high; each call
	    // builds a new Overlay.
	    overlay.width = this.modeParams.period;
	    overlay.height = (overlay.width / 2);
	    overlay.showGrid = true;
	    overlay.showScale = true;
	    overlay.showLabels = true;
	    return overlay;
	  }

	  @Override
	  public void loadColorSettings()
	  {
	    super.loadColorSettings();
	    bdDynamicRange = 40;
	    setEnabled(false);
	    PreferenceStore store = PreferenceStore.getInstance(null);
	    // Defaults follow size 160, giving start 50, end 110 and position 80, and apply only when
	    // no saved value exists.
	    bcLineStart = store.prefs.getInt(getLineStartKey(), this.modeParams.size / 2 - 30);
	    bcLineEnd = store.prefs.getInt(getLineEndKey(), this.modeParams.size / 2 + 30);
	    bdLinePos = store.prefs.getInt(getLinePosKey(), this.modeParams.size / 2);
	  }

}
