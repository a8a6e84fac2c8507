package app.device;

/**
 * WUP is a 180 degree probe with size and period both 256; unlike WlpProbe, it calls neither reset
 * nor setEnabled.
 */
public class WupProbe extends CalibrationTable {
	public WupProbe(String s) {
		super(s);
		setName("WUP");
		parameters.scale = 1.0e5f;
		parameters.offset = ModeSettings.toAngle(180f);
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
		parameters.table = ArrayFactory.getInstance().createScaled(1.0f);
		parameters.sampleRate = 40.0e6f;
		parameters.divisors[0] = 16;
		parameters.divisors[1] = 24;
		parameters.divisors[2] = 32;
		parameters.divisors[3] = 40;
		
		calibration.secondaryCount = 2;
		calibration.primaryTable[0][0] = 30f;
		calibration.primaryTable[0][1] = 40f;
		calibration.primaryTable[1][0] = 40f;
		calibration.primaryTable[1][1] = 60f;
		calibration.primaryTable[2][0] = 40f;
		calibration.primaryTable[2][1] = 70f;
		calibration.primaryTable[3][0] = 40f;
		calibration.primaryTable[3][1] = 100f;
		calibration.tableCount = 1;
		calibration.secondaryTable[0][0] = 40;
		calibration.secondaryTable[1][0] = 60;
		calibration.secondaryTable[2][0] = 80;
		calibration.secondaryTable[3][0] = 100;
		calibration.offsetStep = 3.5f;
		calibration.offsetLimit = 5f;
	}
	
	@Override
	public ProfileBase createPipeline() {
		ProfileBase m = new AudioDevice();
		// Uses a fixed 128 lines rather than parameters.size, which is 256.
		m.scanner = new SonarFrameBuffer(128, 0);
		m.config = this;
		return m;
	}
}
