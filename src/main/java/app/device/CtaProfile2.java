/*
 * Configures a switchable profile whose parameters, calibration tables and display settings come
 * in two fixed sets, full and restricted, chosen by the restricted flag. The constructor loads the
 * full set only for labels with one of three prefixes, then calls reset and loadColorSettings.
 * applyMode later records the flag and rewrites every value for either set. isRestricted,
 * getDefaultSource, getPresetParams, createSettings and createFilter each branch on that flag, so
 * applyMode must run before those calls for them to reflect the intended mode; copy rebuilds a
 * profile from the name and replays the current mode.
 */
package app.device;

public class CtaProfile2 extends BaseSwitchProfile {
	@Override
	public boolean hasModeSwitch() {
		return true;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}
	
	@Override
	public Overlay createState() {
		// No overlay state is created for this profile, so callers receive null.
		return null;
	}
	
	public CtaProfile2(String label) {
		super(label);
		// Labels without one of these three prefixes stop here, leaving only what super(label)
		// set: no code, no parameter values, no reset and no color settings.
		if(!label.startsWith("SX-8CTA ") && !label.startsWith("KX-1CTA ") && !label.startsWith("UX-1CA ")) return;

		this.setCode("WAP");
		
		this.params.scale = 45f;
		this.params.offset = 0.8709193f;
		this.params.enabled = false;
		this.params.size = 160;
		this.params.period = 512;
		// Each window copies period, so period must be assigned first; all four become 512.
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
		// The tables fill only column 0, in line with channelCount and highCount of 1; the three
		// steering angles are centred and seven either way.
		this.calibration.steerCount = 3;
		this.calibration.steerAngles[0] = 0;
		this.calibration.steerAngles[1] = -7;
		this.calibration.steerAngles[2] = 7;
		this.calibration.rangeLow = 3.5f;
		this.calibration.rangeHigh = 5f;

		this.displayParams.mode = 1;
		this.displayParams.bcFocusCount = 4;
		this.displayParams.bcFocusDepths[0] = 40;
		this.displayParams.bcFocusDepths[1] = 60;
		this.displayParams.bcFocusDepths[2] = 80;
		this.displayParams.bcFocusDepths[3] = 100;
		this.displayParams.tileCount = 20;
		this.displayParams.blockCount = 16;
		// Integer arithmetic: 512 * 2 / 5 = 1024 / 5 = 204 with the fraction dropped, and it
		// depends on period being set above.
		this.displayParams.blockHeight = this.params.period * 2 / 5;
		this.displayParams.blockWidth = 16;
		this.displayParams.sliceCount = 64;
		this.displayParams.tileTotal = 4;
		this.displayParams.tileOffsets[0] = 1250;
		this.displayParams.tileOffsets[1] = 1600;
		this.displayParams.tileOffsets[2] = 2000;
		this.displayParams.tileOffsets[3] = 2500;
		this.displayParams.ratio = 2.5f;
		this.displayParams.depth = 16;
		this.displayParams.pointCount = 1;
		this.displayParams.offsets[0] = 0;
		this.displayParams.pointsEnabled = false;
		this.displayParams.bdFocusCount = 4;
		 
		this.displayParams.bdFocusDepths[0] = 40;
		this.displayParams.bdFocusDepths[1] = 60;
		this.displayParams.bdFocusDepths[2] = 80;
		this.displayParams.bdFocusDepths[3] = 100;
		this.displayParams.rowCount = 4;
		this.displayParams.heights[0] = 1250;
		this.displayParams.heights[1] = 1600;
		this.displayParams.heights[2] = 2000;
		this.displayParams.heights[3] = 2500;
		this.displayParams.stepCount = 8;
		this.displayParams.stepRatio = 2.5f;
		this.displayParams.bdSteerCount = 1;
		this.displayParams.bdSteerAngles[0] = 0;
		this.displayParams.modeCount = 3;
		this.displayParams.weights[0] = 255;
		this.displayParams.weights[1] = 128;
		this.displayParams.weights[2] = 64;
		this.displayParams.weightsEnabled = false;
		
		// reset runs after every field is assigned, then loadColorSettings applies the color
		// values; the constructor never touches restricted, so the restricted set needs a later
		// applyMode(true).
		this.reset();
		this.loadColorSettings();
	}
	
	

	@Override
	public int getDefaultSource() {
		// Source 0 in restricted mode, 1 otherwise, following the flag last stored by applyMode.
		if(this.restricted)
			return 0;
		else
			return 1;
	}




	/**
	 * The no-argument form leaves every field as the superclass's no-argument constructor sets it.
	 */
	public CtaProfile2() {}

	@Override
	public ScanSettings copy() {
		// The new profile starts from the full set built by the label constructor, then applyMode
		// rewrites everything for the copied flag, so a restricted source yields a restricted
		// copy.
		CtaProfile2 prof2 = new CtaProfile2(this.name);
		prof2.applyMode(this.restricted);
		return prof2;
	}


	@Override
	public ModeSettings.Parameters getPresetParams(int channel) {
		// params refers to the same object as this.params, so in restricted mode the restricted
		// values are written into the profile's own parameters and seen by every holder of that
		// reference; the channel argument is not read.
		ModeSettings.Parameters params = this.params;

		// Outside restricted mode the current parameters are returned unchanged.
		if(this.restricted) {
			params.scale = 0f;
			params.offset = 1.186824f;
			params.enabled = false;
			params.size = 128;
			params.period = 512;
			params.windows[0] = this.params.period;
			params.windows[1] = this.params.period; 
			params.windows[2] = this.params.period; 
			params.windows[3] = this.params.period; 
			params.limits[0] = 90;
			params.limits[1] = 120; 
			params.limits[2] = 140; 
			params.limits[3] = 160; 
			params.sampleRate = 40000000; 
			params.divisors[0] = 9; 
			params.divisors[1] = 12;
			params.divisors[2] = 14;
			params.divisors[3] = 16;
		}

		return params;
	}

	// switches between the full and the restricted parameter set
	@Override
	public void applyMode(boolean isRestricted) {
		// The flag is stored before either branch runs, so isRestricted and the other readers
		// agree with the values written below.
		this.restricted = isRestricted;
		
		// The full branch repeats the constructor's assignments, restoring the full set after a
		// restricted period; unlike the constructor, neither branch calls reset.
		if(!isRestricted) {
			this.params.scale = 45f;
			this.params.offset = 0.8709193f;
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
			this.params.table = ArrayFactory.instance.create(4);
			this.params.sampleRate = 40000000; 
			this.params.divisors[0] = 9; 
			this.params.divisors[1] = 16;
			this.params.divisors[2] = 22;
			this.params.divisors[3] = 31;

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
			
			this.calibration.steerCount = 3;
			this.calibration.steerAngles[0] = 0;
			this.calibration.steerAngles[1] = -7;
			this.calibration.steerAngles[2] = 7;
			this.calibration.rangeLow = 3.5f;
			this.calibration.rangeHigh = 5f;

			this.displayParams.mode = 1;
			this.displayParams.bcFocusCount = 4;
			this.displayParams.bcFocusDepths[0] = 40;
			this.displayParams.bcFocusDepths[1] = 60;
			this.displayParams.bcFocusDepths[2] = 80;
			this.displayParams.bcFocusDepths[3] = 100;
			this.displayParams.tileCount = 20;
			this.displayParams.blockCount = 16;
			this.displayParams.blockHeight = this.params.period * 2 / 5;
			this.displayParams.blockWidth = 16;
			this.displayParams.sliceCount = 64;
			this.displayParams.tileTotal = 4;
			this.displayParams.tileOffsets[0] = 1250;
			this.displayParams.tileOffsets[1] = 1600;
			this.displayParams.tileOffsets[2] = 2000;
			this.displayParams.tileOffsets[3] = 2500;
			this.displayParams.ratio = 2.5f;
			this.displayParams.depth = 16;
			this.displayParams.pointCount = 1;
			this.displayParams.offsets[0] = 0;
			this.displayParams.pointsEnabled = false;
			this.displayParams.bdFocusCount = 4;
			 
			this.displayParams.bdFocusDepths[0] = 40;
			this.displayParams.bdFocusDepths[1] = 60;
			this.displayParams.bdFocusDepths[2] = 80;
			this.displayParams.bdFocusDepths[3] = 100;
			this.displayParams.rowCount = 4;
			this.displayParams.heights[0] = 1250;
			this.displayParams.heights[1] = 1600;
			this.displayParams.heights[2] = 2000;
			this.displayParams.heights[3] = 2500;
			this.displayParams.stepCount = 8;
			this.displayParams.stepRatio = 2.5f;
			this.displayParams.bdSteerCount = 1;
			this.displayParams.bdSteerAngles[0] = 0;
			this.displayParams.modeCount = 3;
			this.displayParams.weights[0] = 255;
			this.displayParams.weights[1] = 128;
			this.displayParams.weights[2] = 64;
			this.displayParams.weightsEnabled = false;
			
			this.loadColorSettings();
			
			
		} else {
			// The restricted set narrows size to 128, limits to 90, 120, 140, 160 and divisors to
			// 9, 12, 14, 16, sets scale to 0, uses focus depths of 50, 50, 80, 80 with rangeLow
			// 2.5, and doubles the tile offsets to 2500 through 5000.
			this.params.scale = 0f;
			this.params.offset = 1.1868238f;
			this.params.enabled = false;
			this.params.size = 128;
			this.params.period = 512;
			this.params.windows[0] = this.params.period;
			this.params.windows[1] = this.params.period; 
			this.params.windows[2] = this.params.period; 
			this.params.windows[3] = this.params.period; 
			this.params.limits[0] = 90;
			this.params.limits[1] = 120; 
			this.params.limits[2] = 140; 
			this.params.limits[3] = 160; 
			this.params.table = ArrayFactory.instance.create(4);
			this.params.sampleRate = 40000000; 
			this.params.divisors[0] = 9; 
			this.params.divisors[1] = 12;
			this.params.divisors[2] = 14;
			this.params.divisors[3] = 16;

			this.calibration.zoneCount = 1;
			this.calibration.channelCount = 1;
		
			this.calibration.lowTable[0][0] = 50;
			this.calibration.lowTable[1][0] = 50;
			this.calibration.lowTable[2][0] = 80;
			this.calibration.lowTable[3][0] = 80;
			this.calibration.highCount = 1;
			this.calibration.highTable[0][0] = 50;
			this.calibration.highTable[1][0] = 50;
			this.calibration.highTable[2][0] = 80;
			this.calibration.highTable[3][0] = 80;
			this.calibration.steerCount = 3;
			this.calibration.steerAngles[0] = 0;
			this.calibration.steerAngles[1] = -7;
			this.calibration.steerAngles[2] = 7;
			this.calibration.rangeLow = 2.5f;
			this.calibration.rangeHigh = 5f;

			this.displayParams.mode = 1;
			this.displayParams.bcFocusCount = 4;
			this.displayParams.bcFocusDepths[0] = 50;
			this.displayParams.bcFocusDepths[1] = 50;
			this.displayParams.bcFocusDepths[2] = 80;
			this.displayParams.bcFocusDepths[3] = 80;
			this.displayParams.tileCount = 20;
			this.displayParams.blockCount = 16;
			// Still 204, since period stays 512 in both sets.
			this.displayParams.blockHeight = this.params.period * 2 / 5;
			this.displayParams.blockWidth = 16;
			this.displayParams.sliceCount = 64;
			this.displayParams.tileTotal = 4;
			this.displayParams.tileOffsets[0] = 2500;
			this.displayParams.tileOffsets[1] = 3200;
			this.displayParams.tileOffsets[2] = 4000;
			this.displayParams.tileOffsets[3] = 5000;
			this.displayParams.ratio = 2.5f;
			this.displayParams.depth = 16;
			this.displayParams.pointCount = 1;
			this.displayParams.offsets[0] = 0;
			this.displayParams.pointsEnabled = false;
			this.displayParams.bdFocusCount = 4;
			 
			this.displayParams.bdFocusDepths[0] = 50;
			this.displayParams.bdFocusDepths[1] = 50;
			this.displayParams.bdFocusDepths[2] = 80;
			this.displayParams.bdFocusDepths[3] = 80;
			this.displayParams.rowCount = 4;
			this.displayParams.heights[0] = 2000;
			this.displayParams.heights[1] = 2500;
			this.displayParams.heights[2] = 3200;
			this.displayParams.heights[3] = 4000;
			this.displayParams.stepCount = 8;
			this.displayParams.stepRatio = 2.5f;
			this.displayParams.bdSteerCount = 1;
			this.displayParams.bdSteerAngles[0] = 0;
			this.displayParams.modeCount = 3;
			this.displayParams.weights[0] = 255;
			this.displayParams.weights[1] = 128;
			this.displayParams.weights[2] = 64;
			this.displayParams.weightsEnabled = false;

			// Each branch ends with loadColorSettings so the color values are reapplied after the
			// parameters change.
			this.loadColorSettings();
			
			
		}
	}

	@Override
	public void loadColorSettings() {
		// super runs first so the two assignments after it take precedence over whatever the base
		// class sets.
		super.loadColorSettings();
		this.bdDynamicRange = 40;
		this.setEnabled(false);
	}


	@Override
	public FrameBuffer createSettings() {
		// Restricted frames use depth 3, step 1 and compression enabled with 48; the full mode
		// keeps sampleSize 2 with depth 2 and leaves every other field at its FrameBuffer default.
		if(this.restricted) {
			FrameBuffer config = new FrameBuffer();
			config.sampleSize = 2;
			config.depth = 3;
			config.step = 1;
			config.setCompression(true, 48);
			return config;
		}
		
		FrameBuffer config = new FrameBuffer();
		config.sampleSize = 2;
		config.depth = 2;
		return config;
	}

	@Override
	public FrameProcessor createFilter() {
		if(this.restricted) {
			// No filter is built in restricted mode, so callers must handle null.
			return null;
		}
		
		float[] gains = new float[4];
		for (int i = 0; i < gains.length; i++) {
			// One gain per band, indices 0 to 3, read from the band levels at call time, so later
			// level changes need a new filter.
			gains[i] = this.getBandLevel(i);
		}

		FrameProcessor filter = new FrameProcessor();
		// 45 and 0.8709192967451703 are literals matching the full set's scale and offset rather
		// than reads of params, so changing those fields does not reach the filter; size and
		// period are read live.
		filter.configureAdvanced(this.params.size, this.params.period, 45, 0.8709192967451703, 0.12217304763960307, gains);
		return filter;
	}

	@Override
	public boolean isRestricted() {
		// Reflects the argument of the last applyMode call.
		return this.restricted;
	}
}
