package app.device;

/**
 * Profile labelled "WAP" with a 160-sample size; its constructor also sets calibration and display
 * tables and loads color settings.
 */
public class WapProfile2 extends ScanSettings {
	
	@Override
    public boolean isEnabled() {
		// Always reports disabled, whatever setEnabled(true) in loadColorSettings stores.
		return false;
    }

	
	@Override
	public FrameBuffer createSettings() {
		FrameBuffer config = new FrameBuffer();
		config.sampleSize = 2;
		return config;
	}

	@Override
	public void loadColorSettings() {
		super.loadColorSettings();
		
		// The line markers default to 30 samples either side of the centre: with size 160 the
		// defaults are start 50, end 110 and position 80.
		int offset = 20;
		this.bdDynamicRange = 40;
		this.setEnabled(true);
		
		// Stored preferences override these defaults; the computed values are used only when no
		// key is stored.
		PreferenceStore prefs = PreferenceStore.getInstance(null);
		// params.size must already be set when this runs, which is why the constructor calls
		// loadColorSettings after assigning params.
		bcLineStart = prefs.preferences.getInt(getLineStartKey(), params.size / 2 - (offset + 10));
		bcLineEnd = prefs.preferences.getInt(getLineEndKey(), params.size / 2 + (offset + 10));
		bdLinePos= prefs.preferences.getInt(getLinePosKey(), params.size / 2);
	}

	@Override
	public FrameProcessor createFilter() {
		// One gain per band, read through getBandLevel for indices 0 to 3; the other
		// configureAdvanced arguments are fixed here.
		float[] gains = new float[4];

		for (int i = 0; i < gains.length; i++) {
			gains[i] = this.getBandLevel(i);
		}

		FrameProcessor filter = new FrameProcessor();
		// The fixed 60 and PI/3 match params.scale and params.offset set in the constructor; if
		// one side changes, change the other to match.
		filter.configureAdvanced(this.params.size, this.params.period, 60, Math.PI / 3, 0.12217304763960307, gains);

		return filter;
	}

	@Override
	public SonarFrameBuffer createLayout() {
		return new SonarFrameBuffer(this.params.size, 40);
	}

	@Override
	public Overlay createState() {
		Overlay state = new Overlay();
		state.chunkSize = this.params.period;
		// midpoint is half of chunkSize: period 512 gives 256.
		state.midpoint = state.chunkSize / 2;
		state.reverseEnabled = true;
		state.sliceEnabled = true;
		state.halved = false;
		return state;
	}

	public WapProfile2(String label) {
        super(label);

        this.setLabel("WAP");
        
        this.params.scale = 60f;
        // PI is cast to float before the division, so the offset is computed in float precision
        // (about 1.047).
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

        // One zone and one channel, so only column 0 of the low and high tables is filled for each
        // of the four bands.
        this.calibration.zoneCount = 1;
       	this.calibration.channelCount = 1;
        
        this.calibration.lowTable[0][0] = 40;
      	this.calibration.lowTable[1][0] = 60;
      	this.calibration.lowTable[2][0] = 80;
      	this.calibration.lowTable[3][0] = 100;
      	this.calibration.highCount = 1;
      	this.calibration.highTable[0][0] = 40;
      	this.calibration.highTable[1][0] = 60;
      	this.calibration.highTable[2][0] = 80;
      	this.calibration.highTable[3][0] = 100;
        this.calibration.offsetCount = 3;
        this.calibration.offsets[0] = 0;
        this.calibration.offsets[1] = 7;
        this.calibration.offsets[2] = -7;
      	this.calibration.rangeLow = 3.5f;
      	this.calibration.rangeHigh = 5f;
      	
      	this.displayParams.mode = 1;
      	this.displayParams.channels = 4;
      	this.displayParams.coefficients[0] = 40;
      	this.displayParams.coefficients[1] = 60;
      	this.displayParams.coefficients[2] = 80;
      	this.displayParams.coefficients[3] = 100;
      	this.displayParams.tileCount = 20;
      	this.displayParams.blockCount = 16;
      	// Integer arithmetic: 512 * 2 / 5 gives 204, with the fraction dropped.
      	this.displayParams.blockHeight = this.params.period * 2 / 5;
      	this.displayParams.tileTotal = 4;
      	this.displayParams.tileOffsets[0] = 1000;
      	this.displayParams.tileOffsets[1] = 1250;
      	this.displayParams.tileOffsets[2] = 1600;
      	this.displayParams.tileOffsets[3] = 2000;
      	this.displayParams.ratio = 2.5f;
      	this.displayParams.pointCount = 3;
      	this.displayParams.offsets[0] = 0;
      	this.displayParams.offsets[1] = 7;
      	this.displayParams.offsets[2] = -7;
      	this.displayParams.pointsEnabled = false;
      	this.displayParams.levelCount = 4;
      	this.displayParams.levelValues[0] = 40;
      	this.displayParams.levelValues[1] = 60;
      	this.displayParams.levelValues[2] = 80;
      	this.displayParams.levelValues[3] = 100;
      	this.displayParams.heights[0] = 1250;
      	this.displayParams.heights[1] = 1600;
     	this.displayParams.heights[2] = 2000;
      	this.displayParams.heights[3] = 2500;
        this.displayParams.stepCount = 8;
        this.displayParams.stepRatio = 2.5f;
      	this.displayParams.stepTotal = 1;
      	this.displayParams.shifts[0] = 0;
      	this.displayParams.modeCount = 3;
      	this.displayParams.weights[0] = 255;
      	this.displayParams.weights[1] = 128;
      	this.displayParams.weights[2] = 64;
      	this.displayParams.weightsEnabled = false;
      	
      	// reset() comes before loadColorSettings, and both come after all fields are assigned, so
      	// neither sees partly set values.
      	this.reset();
      	this.loadColorSettings();
    }


	@Override
    public int getDefaultSource() {
		// The default source for this profile is fixed at 2.
		return 2;
	}


	@Override
	public boolean isAvailable() {
		return true;
	}
}
