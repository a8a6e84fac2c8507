/*
 * Configures a calibration table tagged "WLP". The constructor sets 128-wide acquisition
 * parameters and two focus ticks per range, then enables the table and resets it. createProfile
 * builds an AudioDevice wired to a frame processor and a frame buffer derived from this table. The
 * tilt, ratio and scale overrides return constants that the base class can read.
 */
package app.device;

public class WlpProbe extends CalibrationTable {
	public WlpProbe(String s) {
		super(s);
		SonarParams.Parameters parameters = this.params;
		setCode("WLP");
		parameters.scale = 1.0e5f;
		// The offset and the threshold both derive from 38.4, so they should be changed together.
		parameters.offset = SonarParams.toAngle(38.4f);
		parameters.enabled = true;
		parameters.threshold = 38.4f;
	
		parameters.size = 128;
		parameters.period = 512;
		parameters.windows[0] = 502;
		parameters.windows[1] = 502;
		parameters.windows[2] = 502;
		parameters.windows[3] = 502;
		parameters.limits[0] = 20;
		parameters.limits[1] = 30;
		parameters.limits[2] = 40;
		parameters.limits[3] = 55;
		parameters.table = ArrayFactory.getInstance().create(5);
		parameters.sampleRate = 50.0e6f;
		parameters.divisors[0] = 3;
		parameters.divisors[1] = 4;
		parameters.divisors[2] = 5;
		parameters.divisors[3] = 7;
		
		// With two ticks per range, both columns of each row are filled.
		calibration.fundamentalCount = 2;
		calibration.fundamentalTicks[0][0] = 8f;
		calibration.fundamentalTicks[0][1] = 15f;
		calibration.fundamentalTicks[1][0] = 10f;
		calibration.fundamentalTicks[1][1] = 20f;
		calibration.fundamentalTicks[2][0] = 10f;
		calibration.fundamentalTicks[2][1] = 25f;
		calibration.fundamentalTicks[3][0] = 10f;
		calibration.fundamentalTicks[3][1] = 30f;
		calibration.harmonicCount = 2;
		calibration.harmonicTicks[0][0] = 4f;
		calibration.harmonicTicks[0][1] = 10f;
		calibration.harmonicTicks[1][0] = 8f;
		calibration.harmonicTicks[1][1] = 15f;
		calibration.harmonicTicks[2][0] = 10f;
		calibration.harmonicTicks[2][1] = 20f;
		calibration.harmonicTicks[3][0] = 10f;
		calibration.harmonicTicks[3][1] = 25f;
		calibration.fundamentalFrequency = 7.5f;
		calibration.harmonicFrequency = 10f;
		
		setEnabled(true);
		reset();
	}
	
	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public float getRatio() {
		return 0.3f;
	}

	@Override
	public float getTiltAt(int level) {
		// The table is indexed by level 0..7; levels out of range, negative ones included, give 0,
		// and level 3, for example, gives 20.
		int[] offsets = { 0, 8, 16, 20, 24, 28, 32, 36 };
		if (level >= 0 && level < offsets.length) {
			return offsets[level];
		} else {
			return 0;
		}
	}

	@Override
	public float getScale() {
		return 0.122173056f;
	}

	@Override
	public ProfileBase createProfile() {
		SonarParams.Parameters parameters = this.params;
		AudioDevice m = new AudioDevice();
		FrameProcessor processor = new FrameProcessor();
		// The processor is configured from this table, whose fields the constructor has already
		// set.
		processor.configure(this);
		m.renderer = processor;
		m.scanner = new SonarFrameBuffer(parameters.size, 0);
		m.config = this;
		// The line index starts at the centre, 128 / 2 = 64.
		m.setLineIndex(parameters.size / 2);
		return m;
	}
}
