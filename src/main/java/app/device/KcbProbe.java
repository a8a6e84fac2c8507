/*
 * Defines a probe configuration tagged "KCB". The constructor fills the base class's acquisition
 * parameters, calibration table and scan parameters with fixed values, then calls reset() and
 * loadColorSettings() so that derived state is built from them. The factory overrides build the
 * frame buffer, filter settings, frame processor and overlay from those same fields, so they must
 * be called only after construction. WapProbe is close to this class but differs in its model-name
 * check, its steer order and several scan fields.
 */
package app.device;

public class KcbProbe extends ScanSettings {
	public KcbProbe(String s) {
		super(s);
		// Despite its name, this local holds scanParams, while this.params is read through
		// parameters; the two names must not be swapped when editing.
		ScanSettings.Params params = this.scanParams;
		SonarParams.Parameters parameters = this.params;
		setCode("KCB");
		
		parameters.enabled = false;
		parameters.size = 160;
		parameters.period = 512;
		// There is one window entry per range index 0..3, and the limits and divisors below use
		// the same four indices.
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
		parameters.divisors[0] = 9;
		parameters.divisors[1] = 16;
		parameters.divisors[2] = 22;
		parameters.divisors[3] = 31;
		parameters.scale = 60f;
		parameters.offset = 1.0471976f;
		
		calibration.mode = 1;
		calibration.fundamentalCount = 1;
		// With a count of 1 there is a single focus tick per range, so only column 0 of each row
		// is used.
		calibration.fundamentalTicks[0][0] = 40;
		calibration.fundamentalTicks[1][0] = 60;
		calibration.fundamentalTicks[2][0] = 80;
		calibration.fundamentalTicks[3][0] = 100;
		calibration.harmonicCount = 1;
		calibration.harmonicTicks[0][0] = 40;
		calibration.harmonicTicks[1][0] = 60;
		calibration.harmonicTicks[2][0] = 80;
		calibration.harmonicTicks[3][0] = 100;
		// The three steer angles are straight, then +7, then -7, and the scan offsets below repeat
		// the same order.
		calibration.steerCount = 3;
		calibration.steerAngles[0] = 0;
		calibration.steerAngles[1] = +7;
		calibration.steerAngles[2] = -7;
		calibration.fundamentalFrequency = 3.5f;
		calibration.harmonicFrequency = 5f;
		
		params.mode = 1;
		params.bcFocusCount = 4;
		params.bcFocusDepths[0] = 40;
		params.bcFocusDepths[1] = 60;
		params.bcFocusDepths[2] = 80;
		params.bcFocusDepths[3] = 100;
		params.tileCount = 20;
		params.blockCount = 16;
		// This uses integer arithmetic, so 512 * 2 / 5 = 1024 / 5 = 204 with the fraction dropped;
		// it reads period, so period must be set first.
		params.blockHeight = parameters.period * 2 / 5;
		params.tileTotal = 4;
		params.tileOffsets[0] = 1000;
		params.tileOffsets[1] = 1250;
		params.tileOffsets[2] = 1600;
		params.tileOffsets[3] = 2000;
		params.ratio = 2.5f;
		
		params.pointCount = 3;
		params.offsets[0] = 0;
		params.offsets[1] = +7;
		params.offsets[2] = -7;
		params.offsetFlag = false;
		params.bdFocusCount = 4;
		params.bdFocusDepths[0] = 40;
		params.bdFocusDepths[1] = 60;
		params.bdFocusDepths[2] = 80;
		params.bdFocusDepths[3] = 100;
		params.heights[0] = 1250;
		params.heights[1] = 1600;
		params.heights[2] = 2000;
		params.heights[3] = 2500;
		params.stepCount = 8;
		params.scale = 2.5f;
		params.bdSteerCount = 1;
		params.bdSteerAngles[0] = 0;
		params.modeCount = 3;
		// There is one weight per mode, matching modeCount 3.
		params.weights[0] = 0xff;
		params.weights[1] = 0x80;
		params.weights[2] = 0x40;
		params.enabled = false;
		
		// reset() runs only after every field above is filled, and loadColorSettings() runs after
		// it so that stored line positions are applied last.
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
		float[] levels = new float[4];
		for (int i = 0; i < 4; i++) {
			// Collects the range for each of the four indices; the processor then receives them
			// together with size 160 and period 512.
			levels[i] = getRange(i);
		}
		FrameProcessor pp = new FrameProcessor();
		pp.configureAdvanced(parameters.size, parameters.period, 60d, 1.0471975511965976, 0.12217304763960307, levels);
		return pp;
	}

	@Override
	public Overlay createState() {
		SonarParams.Parameters parameters = this.params;
		Overlay aileron = new Overlay();
		aileron.chunkSize = parameters.period;
		// Rows are half the chunk, so 512 / 2 = 256.
		aileron.rows = aileron.chunkSize / 2;
		aileron.reverseEnabled = true;
		aileron.sliceEnabled = true;
		aileron.halved = false;
		return aileron;
	}

	@Override
	public void loadColorSettings() {
		SonarParams.Parameters parameters = this.params;
		// The base settings load first, and the lines below then override the dynamic range and
		// the enable state.
		super.loadColorSettings();
		bdDynamicRange = 40;
		setEnabled(true);
		
		PreferenceStore ps = PreferenceStore.getInstance(null);
		// When no preference is stored, the defaults centre on 160 / 2 = 80, so the bc line spans
		// 50 to 110 and bdLinePos is 80.
		bcLineStart = ps.prefs.getInt(getLineStartKey(), parameters.size / 2 - 30);
		bcLineEnd = ps.prefs.getInt(getLineEndKey(), parameters.size / 2 + 30);
		bdLinePos = ps.prefs.getInt(getLinePosKey(), parameters.size / 2);
	}
}
