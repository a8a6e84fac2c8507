/*
 * Defines a fixed scan profile coded WAP: the constructor fills parameters, calibration ticks and
 * scan settings, then calls reset and loadColorSettings. Color loading sets the dynamic range and
 * enabled state and reads line positions from stored preferences, with defaults centred on
 * params.size, so size must be set before it runs. The factory methods derive a filter, a frame
 * buffer layout, filter settings and an overlay from params.size and params.period, while the
 * filter's angle arguments are literals. isEnabled, getDefaultSource and isSupported return
 * constants.
 */
package app.device;

public class WapProfile2 extends ScanSettings {
	
	@Override
    public boolean isEnabled() {
		return false;
    }

	
	@Override
	public FilterSettings createSettings() {
		FilterSettings config = new FilterSettings();
		config.smoothingFactor = 2;
		return config;
	}

	@Override
	public void loadColorSettings() {
		// super runs first, so the values set below override the base class's.
		super.loadColorSettings();
		
		int offset = 20;
		this.bdDynamicRange = 40;
		this.setEnabled(true);
		
		PreferenceStore prefs = PreferenceStore.getInstance(null);
		// Defaults span 30 either side of centre: with size 160, start is 80 - 30 = 50, end is 80
		// + 30 = 110 and the line position is 80.
		bcLineStart = prefs.prefs.getInt(getLineStartKey(), params.size / 2 - (offset + 10));
		bcLineEnd = prefs.prefs.getInt(getLineEndKey(), params.size / 2 + (offset + 10));
		bdLinePos= prefs.prefs.getInt(getLinePosKey(), params.size / 2);
	}

	@Override
	public FrameProcessor createFilter() {
		// One range per band, read through getRange for indices 0 to 3; the other
		// configureAdvanced arguments are fixed here.
		float[] ranges = new float[4];

		for (int i = 0; i < ranges.length; i++) {
			ranges[i] = this.getRange(i);
		}

		FrameProcessor filter = new FrameProcessor();
		// 60 and Math.PI / 3 match the constructor's scale and offset but are literals, so editing
		// params.scale or params.offset does not change the filter.
		filter.configureAdvanced(this.params.size, this.params.period, 60, Math.PI / 3, 0.12217304763960307, ranges);

		return filter;
	}

	@Override
	public SonarFrameBuffer createLayout() {
		// The second argument is 40 here, where the WSP profile passes 0.
		return new SonarFrameBuffer(this.params.size, 40);
	}

	@Override
	public Overlay createState() {
		Overlay state = new Overlay();
		state.chunkSize = this.params.period;
		// rows is half the chunk: 512 / 2 = 256.
		state.rows = state.chunkSize / 2;
		state.reverseEnabled = true;
		state.sliceEnabled = true;
		state.halved = false;
		return state;
	}

	public WapProfile2(String label) {
        super(label);

        // There is no label check here, so every label gets the WAP values.
        this.setCode("WAP");
        
        this.params.scale = 60f;
        this.params.offset = (float) Math.PI / 3f;
        this.params.enabled = false;
        this.params.size = 160;
        this.params.period = 512;
        this.params.windows[0] = this.params.period;
        this.params.windows[1] = this.params.period;
        this.params.windows[2] = this.params.period;
        this.params.windows[3] = this.params.period;
        this.params.limits[0] = 90;
        this.params.limits[1] = 160;
        this.params.limits[2] = 220;
        this.params.limits[3] = 305;
        this.params.table = ArrayFactory.getInstance().create(4);
        this.params.sampleRate = 40000000;
        this.params.divisors[0] = 9; 
        this.params.divisors[1] = 16;
        this.params.divisors[2] = 22;
        this.params.divisors[3] = 31;

        this.calibration.mode = 1;
       	this.calibration.fundamentalCount = 1;
        
        this.calibration.fundamentalTicks[0][0] = 40;
      	this.calibration.fundamentalTicks[1][0] = 60;
      	this.calibration.fundamentalTicks[2][0] = 80;
      	this.calibration.fundamentalTicks[3][0] = 100;
      	this.calibration.harmonicCount = 1;
      	this.calibration.harmonicTicks[0][0] = 40;
      	this.calibration.harmonicTicks[1][0] = 60;
      	this.calibration.harmonicTicks[2][0] = 80;
      	this.calibration.harmonicTicks[3][0] = 100;
        this.calibration.steerCount = 3;
        this.calibration.steerAngles[0] = 0;
        // Steering order is 0, +7, -7, matched by the three scanParams offsets below.
        this.calibration.steerAngles[1] = 7;
        this.calibration.steerAngles[2] = -7;
      	this.calibration.fundamentalFrequency = 3.5f;
      	this.calibration.harmonicFrequency = 5f;
      	
      	this.scanParams.mode = 1;
      	this.scanParams.bcFocusCount = 4;
      	this.scanParams.bcFocusDepths[0] = 40;
      	this.scanParams.bcFocusDepths[1] = 60;
      	this.scanParams.bcFocusDepths[2] = 80;
      	this.scanParams.bcFocusDepths[3] = 100;
      	this.scanParams.tileCount = 20;
      	this.scanParams.blockCount = 16;
      	// 512 * 2 / 5 truncates to 204.
      	this.scanParams.blockHeight = this.params.period * 2 / 5;
      	this.scanParams.tileTotal = 4;
      	// Tile offsets run 1000 to 2000, one step below the heights of 1250 to 2500.
      	this.scanParams.tileOffsets[0] = 1000;
      	this.scanParams.tileOffsets[1] = 1250;
      	this.scanParams.tileOffsets[2] = 1600;
      	this.scanParams.tileOffsets[3] = 2000;
      	this.scanParams.ratio = 2.5f;
      	this.scanParams.pointCount = 3;
      	this.scanParams.offsets[0] = 0;
      	this.scanParams.offsets[1] = 7;
      	this.scanParams.offsets[2] = -7;
      	this.scanParams.offsetFlag = false;
      	this.scanParams.bdFocusCount = 4;
      	this.scanParams.bdFocusDepths[0] = 40;
      	this.scanParams.bdFocusDepths[1] = 60;
      	this.scanParams.bdFocusDepths[2] = 80;
      	this.scanParams.bdFocusDepths[3] = 100;
      	this.scanParams.heights[0] = 1250;
      	this.scanParams.heights[1] = 1600;
     	this.scanParams.heights[2] = 2000;
      	this.scanParams.heights[3] = 2500;
        this.scanParams.stepCount = 8;
        this.scanParams.scale = 2.5f;
      	this.scanParams.bdSteerCount = 1;
      	this.scanParams.bdSteerAngles[0] = 0;
      	this.scanParams.modeCount = 3;
      	this.scanParams.weights[0] = 255;
      	this.scanParams.weights[1] = 128;
      	this.scanParams.weights[2] = 64;
      	this.scanParams.enabled = false;
      	
      	// reset comes before loadColorSettings, and the latter reads params.size, set above to
      	// 160.
      	this.reset();
      	this.loadColorSettings();
    }


	@Override
    public int getDefaultSource() {
		return 2;
	}


	@Override
	public boolean isSupported() {
		return true;
	}
}
