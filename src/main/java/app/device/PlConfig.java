/*
 * Configures a scanner for model names starting with "PL-1C ". The constructor overwrites the
 * inherited params, calibration and scanParams with fixed values, then calls reset() and
 * loadColorSettings(). The other methods build the filter, frame buffer and settings objects from
 * those params, so they read the size and period set here. loadColorSettings takes its line
 * defaults from params.size, which is why it runs last in the constructor.
 */
package app.device;

public class PlConfig extends ScanSettings {

	/**
	 * The model string is passed up first; the prefix check below only decides whether the PL-1C
	 * values overwrite what the parent set.
	 */
	public PlConfig(String model) {
	        super(model);
	        // Local aliases of the inherited scanParams and calibration objects; writes through
	        // them change those same objects.
	        ScanSettings.Params displayParams = this.scanParams;
	        CalibrationTable.Calibration calibration = this.calibration;
	        // Any other model name returns here with the parent's values untouched, and this
	        // constructor then runs neither reset() nor loadColorSettings().
	        if(!model.startsWith("PL-1C ")) {
	                return;
	        }

	        setCode("PLC");
	        params.scale = 100000.0F;
	        params.offset = SonarParams.toAngle(38.4F);
	        params.enabled = true;
	        params.threshold = 38.4F;
	        params.size = 192;
	        params.period = 512;
	        
	        params.windows[0] = 502;
	        params.windows[1] = 502;
	        params.windows[2] = 502;
	        params.windows[3] = 502;
	        
	        params.limits[0] = 20;
	        params.limits[1] = 30;
	        params.limits[2] = 40;
	        params.limits[3] = 60;

	        params.table = ArrayFactory.getInstance().create(4);

	        params.sampleRate = 40000000.0F;
	        params.divisors[0] = 2;
	        params.divisors[1] = 3;
	        params.divisors[2] = 4;
	        params.divisors[3] = 6;

	        calibration.mode = 1;
	        calibration.fundamentalCount = 2;

	        calibration.fundamentalTicks[0][0] = 6F;
	        calibration.fundamentalTicks[0][1] = 9F;
	        calibration.fundamentalTicks[1][0] = 6F;
	        calibration.fundamentalTicks[1][1] = 12F;
	        calibration.fundamentalTicks[2][0] = 9F;
	        calibration.fundamentalTicks[2][1] = 15F;
	        calibration.fundamentalTicks[3][0] = 12F;
	        calibration.fundamentalTicks[3][1] = 20F;

	        calibration.harmonicCount = 2;

	        calibration.harmonicTicks[0][0] = 6F;
	        calibration.harmonicTicks[0][1] = 9F;
	        calibration.harmonicTicks[1][0] = 6F;
	        calibration.harmonicTicks[1][1] = 12F;
	        calibration.harmonicTicks[2][0] = 9F;
	        calibration.harmonicTicks[2][1] = 15F;
	        calibration.harmonicTicks[3][0] = 12F;
	        calibration.harmonicTicks[3][1] = 20F;

	        calibration.steerCount = 3;
	        
	        calibration.steerAngles[0] = 0;
	        calibration.steerAngles[1] = 7;
	        calibration.steerAngles[2] = -7;

	        calibration.fundamentalFrequency = 10F;
	        calibration.harmonicFrequency = 14F;

	        displayParams.mode = 1;
	        displayParams.bcFocusCount = 4;

	        displayParams.bcFocusDepths[0] = 6F;
	        displayParams.bcFocusDepths[1] = 12F;
	        displayParams.bcFocusDepths[2] = 20F;
	        displayParams.bcFocusDepths[3] = 25F;

	        displayParams.tileCount = 20;

	        displayParams.blockCount = 16;
	        // Integer division: (512 * 2) / 5 = 1024 / 5 = 204, so this line depends on period
	        // being assigned above it.
	        displayParams.blockHeight = (params.period * 2) / 5;
	        displayParams.tileTotal = 4;
	        displayParams.tileOffsets[0] = 2500;
	        displayParams.tileOffsets[1] = 4000;
	        displayParams.tileOffsets[2] = 6400;
	        displayParams.tileOffsets[3] = 8000;
	        displayParams.ratio = 6.666667F;
	        displayParams.pointCount = 5;
	        displayParams.offsets[0] = 0;
	        displayParams.offsets[1] = 7;
	        displayParams.offsets[2] = 12;
	        displayParams.offsets[3] = -7;
	        displayParams.offsets[4] = -12;
	        displayParams.offsetFlag = true;
	        displayParams.bdFocusCount = 4;
	        displayParams.bdFocusDepths[0] = 6;
	        displayParams.bdFocusDepths[1] = 12;
	        displayParams.bdFocusDepths[2] = 20;
	        displayParams.bdFocusDepths[3] = 25;
	        displayParams.heights[0] = 1250;
	        displayParams.heights[1] = 2000;
	        displayParams.heights[2] = 3200;
	        displayParams.heights[3] = 4000;
	        displayParams.heights[4] = 2500;
	        displayParams.heights[5] = 4000;
	        displayParams.heights[6] = 6400;
	        displayParams.heights[7] = 8000;
	        displayParams.stepCount = 8;
	        displayParams.scale = 6.66667F;
	        displayParams.bdSteerCount = 5;
	        displayParams.bdSteerAngles[0] = 0;
	        displayParams.bdSteerAngles[1] = 7;
	        displayParams.bdSteerAngles[2] = 12;
	        displayParams.bdSteerAngles[3] = -7;
	        displayParams.bdSteerAngles[4] = -12;
	        displayParams.modeCount = 3;
	        displayParams.weights[0] = 255;
	        displayParams.weights[1] = 128;
	        displayParams.weights[2] = 64;
	        displayParams.enabled = true;
	        
	        // Called only after every field above is assigned.
	        reset();

	        loadColorSettings();
	 }

	@Override
	public void loadColorSettings() {
        super.loadColorSettings();
        // bdDynamicRange and enabled are set after the parent load, so they always override whatever it set.
        this.bdDynamicRange=40;
        this.setEnabled(true);
        // Stored line positions are read by key, and the fallback values centre on the middle of
        // params.size. With size 192, line start is 96 - 30 = 66, line end is 96 + 30 = 126, and
        // bdLinePos is 96.
        PreferenceStore preferences = PreferenceStore.getInstance(null);
        bcLineStart=preferences.prefs.getInt(getLineStartKey(),params.size / 2 - 30);
        bcLineEnd=preferences.prefs.getInt(getLineEndKey(), params.size / 2 + 30);
        bdLinePos=preferences.prefs.getInt(getLinePosKey(), params.size / 2 );
	}

	@Override
	public FilterSettings createSettings() {
		 // Each call returns new settings, with smoothingFactor as the only field set here.
		 FilterSettings buffer = new FilterSettings();                     
	        buffer.smoothingFactor = 2;                                                                   
	        return buffer;
	  }

	@Override
	public FrameProcessor createFilter() {
		 int size = params.size;
		 float weights[] = new float[4];
		 // Collects getRange(0) to getRange(3) into four floats, one per index, and passes them to
		 // configureBasic together with size and period.
		 for (int i = 0; i < 4; i++) {
			 weights[i] = getRange(i);
		 }
		 int period = params.period;
	      FrameProcessor filter = new FrameProcessor();
	      filter.configureBasic(size, period, 0.2F, 0.122173056F, weights);
	      return filter;
	}

	@Override
	public SonarFrameBuffer createLayout() {
		// The buffer width follows params.size, which is 192 once the PL-1C values are set.
		return new SonarFrameBuffer(this.params.size, 40, 1);
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public int decodeSteerIndex(byte chunk) {
		// Masks bits 4 to 6 and shifts them down, so the result is always 0 to 7. The mask also
		// drops the sign bits that widening the byte to an int adds. Example: chunk 0x35 gives
		// 0x30 >> 4 = 3.
		return (chunk & 0x70) >> 4;
	}

}
