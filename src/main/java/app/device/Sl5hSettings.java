/*
 * Configures the scanner model whose name starts with "SL-5H ". The constructor fills params,
 * calibration and the display tables held in scanParams, then calls reset() and
 * loadColorSettings(). Any other model string returns right after super(model), so it keeps the
 * inherited values and skips both calls. createSettings and createFilter turn these fields into
 * filter settings without interpolation and a frame processor sized by params.size and
 * params.period.
 */
package app.device;

public class Sl5hSettings extends ScanSettings {
	@Override
	public FilterSettings createSettings() {
		FilterSettings settings = new FilterSettings();
		settings.interpolate = false;
		settings.smoothingFactor = 2;
		return settings;
	}
	@Override
	public FrameProcessor createFilter() {
		// One range (mm per sample) per zoom step, indices 0 to 3, like the four bcFocusDepths set
		// in the constructor.
		float[] ranges = new float[4];
		for (int i = 0; i <= 3; i++)
			ranges[i] = getRange(i);
		FrameProcessor processor = new FrameProcessor();
		// Takes size 128 and period 512 from params, plus two fixed constants and the four ranges
		// collected above in index order.
		processor.configureBasic(params.size, params.period, 0.3F, 0.122173056F, ranges);
		return processor;
	}
	@Override
	public boolean isSupported() {
		return true;
	}
	@Override
	public void loadColorSettings() {
		// super runs first so that the dynamic range, enabled flag and line positions set below
		// replace whatever it set.
		super.loadColorSettings();
		bdDynamicRange = 40;
		setEnabled(true);
		PreferenceStore preferenceStore = PreferenceStore.getInstance(null);
		// Stored preferences win. Without them the lines centre on params.size, which is 128 here,
		// giving start 34, end 94 and position 64.
		bcLineStart = preferenceStore.prefs.getInt(getLineStartKey(), params.size / 2 - 30);
		bcLineEnd = preferenceStore.prefs.getInt(getLineEndKey(), params.size / 2 + 30);
		bdLinePos = preferenceStore.prefs.getInt(getLinePosKey(), params.size / 2);
	}
	public Sl5hSettings(String model) {
		super(model);
		// display is another name for this.scanParams, so the display.* writes below change the
		// inherited fields.
		ScanSettings.Params display = this.scanParams;
		if (!model.startsWith("SL-5H "))
			return;
		setCode("WLP");
		params.scale = 100000.0F;
		// The offset is derived from the same 38.4 that is stored in threshold, so changing one
		// should be checked against the other.
		params.offset = SonarParams.toAngle(38.4F);
		params.enabled = true;
		params.threshold = 38.4F;
		params.size = 128;
		params.period = 512;
		params.windows[0] = 502;
		params.windows[1] = 502;
		params.windows[2] = 502;
		params.windows[3] = 502;
		params.limits[0] = 20;
		params.limits[1] = 40;
		params.limits[2] = 60;
		params.limits[3] = 100;
		params.table = ArrayFactory.getInstance().create(4);
		params.sampleRate = 40000000.0F;
		params.divisors[0] = 2;
		params.divisors[1] = 4;
		params.divisors[2] = 6;
		params.divisors[3] = 10;
		calibration.fundamentalCount = 2;
		calibration.fundamentalTicks[0][0] = 6.0F;
		calibration.fundamentalTicks[0][1] = 15.0F;
		calibration.fundamentalTicks[1][0] = 9.0F;
		calibration.fundamentalTicks[1][1] = 20.0F;
		calibration.fundamentalTicks[2][0] = 12.0F;
		calibration.fundamentalTicks[2][1] = 25.0F;
		calibration.fundamentalTicks[3][0] = 15.0F;
		calibration.fundamentalTicks[3][1] = 30.0F;
		calibration.harmonicCount = 2;
		calibration.harmonicTicks[0][0] = 4.0F;
		calibration.harmonicTicks[0][1] = 9.0F;
		calibration.harmonicTicks[1][0] = 9.0F;
		calibration.harmonicTicks[1][1] = 15.0F;
		calibration.harmonicTicks[2][0] = 9.0F;
		calibration.harmonicTicks[2][1] = 20.0F;
		calibration.harmonicTicks[3][0] = 12.0F;
		calibration.harmonicTicks[3][1] = 25.0F;
		calibration.fundamentalFrequency = 7.5F;
		calibration.harmonicFrequency = 10.0F;
		display.bcFocusCount = 4;
		display.bcFocusDepths[0] = 6.0F;
		display.bcFocusDepths[1] = 12.0F;
		display.bcFocusDepths[2] = 20.0F;
		display.bcFocusDepths[3] = 25.0F;
		display.tileCount = 10;
		display.blockCount = 16;
		// Integer half of the period: 512 / 2 gives 256.
		display.blockHeight = params.period / 2;
		display.tileTotal = 4;
		display.tileOffsets[0] = 1250;
		display.tileOffsets[1] = 2500;
		display.tileOffsets[2] = 4000;
		display.tileOffsets[3] = 6400;
		display.ratio = 6.6666665F;
		display.pointCount = 5;
		// Five entries to match pointCount; the same pattern is repeated in bdSteerAngles for bdSteerCount.
		display.offsets[0] = 0;
		display.offsets[1] = 7;
		display.offsets[2] = 12;
		display.offsets[3] = -7;
		display.offsets[4] = -12;
		display.offsetFlag = true;
		display.bdFocusCount = 4;
		display.bdFocusDepths[0] = 6;
		display.bdFocusDepths[1] = 12;
		display.bdFocusDepths[2] = 20;
		display.bdFocusDepths[3] = 25;
		// Eight heights are filled although bdFocusCount is four.
		display.heights[0] = 1250;
		display.heights[1] = 2000;
		display.heights[2] = 3200;
		display.heights[3] = 4000;
		display.heights[4] = 2500;
		display.heights[5] = 4000;
		display.heights[6] = 6400;
		display.heights[7] = 8000;
		display.stepCount = 8;
		display.scale = 6.6666665F;
		display.bdSteerCount = 5;
		display.bdSteerAngles[0] = 0;
		display.bdSteerAngles[1] = 7;
		display.bdSteerAngles[2] = 12;
		display.bdSteerAngles[3] = -7;
		display.bdSteerAngles[4] = -12;
		display.modeCount = 3;
		display.weights[0] = 255;
		display.weights[1] = 128;
		display.weights[2] = 64;
		display.enabled = true;
		// Both calls come last so they see the filled fields. loadColorSettings needs params.size
		// for its line defaults.
		reset();
		loadColorSettings();
	}
}
