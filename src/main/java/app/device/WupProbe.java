/*
 * Configures a calibration table tagged "WUP" with 256-wide acquisition parameters, two
 * fundamental ticks and one harmonic tick per range; createProfile returns an AudioDevice bound to
 * this table.
 */
package app.device;

public class WupProbe extends CalibrationTable {
	public WupProbe(String s) {
		super(s);
		SonarParams.Parameters parameters = this.params;
		setCode("WUP");
		parameters.scale = 1.0e5f;
		// The offset and the threshold both use 180, so they should be changed together.
		parameters.offset = SonarParams.toAngle(180f);
		parameters.enabled = true;
		parameters.threshold = 180f;
	
		parameters.size = 256;
		parameters.period = 256;
		parameters.windows[0] = 256;
		parameters.windows[1] = 256;
		parameters.windows[2] = 256;
		parameters.windows[3] = 256;
		parameters.limits[0] = 80;
		parameters.limits[1] = 120;
		parameters.limits[2] = 160;
		parameters.limits[3] = 200;
		parameters.table = ArrayFactory.getInstance().create(1.0f);
		parameters.sampleRate = 40.0e6f;
		parameters.divisors[0] = 16;
		parameters.divisors[1] = 24;
		parameters.divisors[2] = 32;
		parameters.divisors[3] = 40;
		
		// The fundamental ticks use both columns per range, while the harmonic ticks, with a count
		// of 1, use only the first.
		calibration.fundamentalCount = 2;
		calibration.fundamentalTicks[0][0] = 30f;
		calibration.fundamentalTicks[0][1] = 40f;
		calibration.fundamentalTicks[1][0] = 40f;
		calibration.fundamentalTicks[1][1] = 60f;
		calibration.fundamentalTicks[2][0] = 40f;
		calibration.fundamentalTicks[2][1] = 70f;
		calibration.fundamentalTicks[3][0] = 40f;
		calibration.fundamentalTicks[3][1] = 100f;
		calibration.harmonicCount = 1;
		calibration.harmonicTicks[0][0] = 40;
		calibration.harmonicTicks[1][0] = 60;
		calibration.harmonicTicks[2][0] = 80;
		calibration.harmonicTicks[3][0] = 100;
		calibration.fundamentalFrequency = 3.5f;
		calibration.harmonicFrequency = 5f;
	}
	
	@Override
	public ProfileBase createProfile() {
		ProfileBase m = new AudioDevice();
		// The frame buffer here is 128 wide, and no renderer or line index is set on the device.
		m.scanner = new SonarFrameBuffer(128, 0);
		m.config = this;
		return m;
	}
}
