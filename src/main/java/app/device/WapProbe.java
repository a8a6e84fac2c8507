/*
 * Configures a probe tagged "WAP" for model names that carry one fixed prefix. The constructor
 * fills the acquisition parameters, calibration table and scan parameters, then calls reset() and
 * loadColorSettings(). For any other model name it returns right after the base constructor, so no
 * code is set and the base defaults stay in place. The overrides create the frame buffer, filter
 * settings, frame processor and overlay from the same fields, so they depend on the constructor
 * having filled them.
 */
package app.device;

public class WapProbe extends ScanSettings {
	public WapProbe(String modelName) {
		super(modelName);
		ScanSettings.Params scan = this.scanParams;
		SonarParams.Parameters parameters = this.params;
		// The prefix ends with a space, so a name that has the model text without the following
		// space does not match.
		if (!modelName.startsWith("SX-2CSA ")) {
			return;
		}
		setCode("WAP");
		
		parameters.enabled = false;
		parameters.size = 160;
		parameters.period = 512;
		parameters.windows[0] = 512;
		parameters.windows[1] = 512;
		parameters.windows[2] = 512;
		parameters.windows[3] = 512;
		parameters.limits[0] = 90;
		parameters.limits[1] = 160;
		parameters.limits[2] = 220;
		parameters.limits[3] = 305; 
		parameters.table = ArrayFactory.getInstance().create(4);
		parameters.sampleRate = 40.0e6f;
		// The divisors and limits share the range index 0..3 with the windows above.
		parameters.divisors[0] = 9;
		parameters.divisors[1] = 16;
		parameters.divisors[2] = 22;
		parameters.divisors[3] = 31;
		parameters.scale = 60f;
		parameters.offset = 1.0471976f;
		
		calibration.mode = 1;
		calibration.fundamentalCount = 1;
		calibration.fundamentalTicks[0][0] = 40;
		calibration.fundamentalTicks[1][0] = 60;
		calibration.fundamentalTicks[2][0] = 80;
		calibration.fundamentalTicks[3][0] = 100;
		calibration.harmonicCount = 1;
		calibration.harmonicTicks[0][0] = 40;
		calibration.harmonicTicks[1][0] = 60;
		calibration.harmonicTicks[2][0] = 80;
		calibration.harmonicTicks[3][0] = 100;
		calibration.steerCount = 3;
		// The steer order here is straight, then -7, then +7.
		calibration.steerAngles[0] = 0;
		calibration.steerAngles[1] = -7;
		calibration.steerAngles[2] = +7;
		calibration.fundamentalFrequency = 3.5f;
		calibration.harmonicFrequency = 5f;
		
		scan.mode = 1;
		scan.bcFocusCount = 4;
		scan.bcFocusDepths[0] = 40;
		scan.bcFocusDepths[1] = 60;
		scan.bcFocusDepths[2] = 80;
		scan.bcFocusDepths[3] = 100;
		scan.tileCount = 20;
		scan.blockCount = 16;
		// In integer arithmetic 512 * 2 / 5 gives 204; period must be set before this line.
		scan.blockHeight = parameters.period * 2 / 5;
		scan.tileTotal = 4;
		scan.tileOffsets[0] = 1000;
		scan.tileOffsets[1] = 1250;
		scan.tileOffsets[2] = 1600;
		scan.tileOffsets[3] = 2000;
		scan.ratio = 2.5f;
		
		scan.sampleCount = 16;
		// There is one scan point, so only offsets[0] is set.
		scan.pointCount = 1;
		scan.offsets[0] = 0;
		scan.offsetFlag = false;
		scan.bdFocusCount = 4;
		scan.bdFocusDepths[0] = 40;
		scan.bdFocusDepths[1] = 60;
		scan.bdFocusDepths[2] = 80;
		scan.bdFocusDepths[3] = 100;
		// There are four rows, one per height entry below.
		scan.rowCount = 4;
		scan.heights[0] = 1250;
		scan.heights[1] = 1600;
		scan.heights[2] = 2000;
		scan.heights[3] = 2500;
		scan.stepCount = 8;
		scan.scale = 2.5f;
		scan.bdSteerCount = 1;
		scan.bdSteerAngles[0] = 0;
		scan.modeCount = 3;
		scan.weights[0] = 0xff;
		scan.weights[1] = 0x80;
		scan.weights[2] = 0x40;
		scan.enabled = false;
		
		// These run after all fields are filled, so reset works from the final values and
		// loadColorSettings then applies the stored line positions.
		reset();
		loadColorSettings();
	}

	@Override
	public boolean isSupported() {
		return true;
	}
	
	@Override
	public int getDefaultSource() {
		return 2;
	}

	@Override
	public SonarFrameBuffer createLayout() {
		SonarParams.Parameters parameters = this.params;
		return new SonarFrameBuffer(parameters.size, 40);
	}

	@Override
	public FilterSettings createSettings() {
		FilterSettings settings = new FilterSettings();
		settings.smoothingFactor = 2;
		return settings;
	}

	@Override
	public FrameProcessor createFilter() {
		SonarParams.Parameters parameters = this.params;
		float[] ranges = new float[4];
		for (int i = 0; i < 4; i++) {
			// Four ranges, one per index, are passed to the processor together with size 160 and
			// period 512.
			ranges[i] = getRange(i);
		}
		FrameProcessor processor = new FrameProcessor();
		processor.configureAdvanced(parameters.size, parameters.period, 60d, 1.0471975511965976, 0.12217304763960307, ranges);
		return processor;
	}

	@Override
	public Overlay createState() {
		SonarParams.Parameters parameters = this.params;
		Overlay overlay = new Overlay();
		overlay.chunkSize = parameters.period;
		// This gives 512 / 2 = 256 rows.
		overlay.rows = overlay.chunkSize / 2;
		overlay.reverseEnabled = true;
		overlay.sliceEnabled = true;
		overlay.halved = false;
		return overlay;
	}

	@Override
	public void loadColorSettings() {
		SonarParams.Parameters parameters = this.params;
		super.loadColorSettings();
		bdDynamicRange = 40;
		setEnabled(true);
		
		PreferenceStore ps = PreferenceStore.getInstance(null);
		// The defaults centre on 160 / 2 = 80, so the bc line spans 50 to 110 and bdLinePos is 80;
		// they are used only when no preference is stored.
		bcLineStart = ps.prefs.getInt(getLineStartKey(), parameters.size / 2 - 30);
		bcLineEnd = ps.prefs.getInt(getLineEndKey(), parameters.size / 2 + 30);
		bdLinePos = ps.prefs.getInt(getLinePosKey(), parameters.size / 2);
	}
}
