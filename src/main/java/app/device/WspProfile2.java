/*
 * Defines the WSP scan profile: for labels starting with one prefix the constructor sets code,
 * parameters and calibration ticks, then calls reset. The overrides return fixed answers or build
 * filter settings, a frame buffer layout and an overlay from params.size and params.period. They
 * therefore reflect whatever the constructor assigned, including the superclass values for labels
 * it skips.
 */
package app.device;

public class WspProfile2 extends ScanSettings {
	@Override
	public FilterSettings createSettings() {
		FilterSettings settings = new FilterSettings();
		// Frames for this model are marked as packed.
		settings.interpolate = true;
		return settings;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}


	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public SonarFrameBuffer createLayout() {
		// The second argument is 0, where the WAP profile passes 40.
		return new SonarFrameBuffer(this.params.size, 0);
	}
	
	@Override
	public Overlay createState() {
		Overlay overlay = new Overlay();
		overlay.chunkSize = this.params.period;
		// 512 / 2 = 256 rows for the period set in the constructor.
		overlay.rows = overlay.chunkSize / 2;
		overlay.reverseEnabled = true;
		overlay.sliceEnabled = true;
		// Differs from the WAP model only in halved being true.
		overlay.halved = true;
		return overlay;
	}
	
	public WspProfile2(String label) {
		super(label);
		// Other labels return right after super(label), with no code, parameters or reset from
		// this class.
		if(!label.startsWith("SX-1TA ")) return;
		
		this.setCode("WSP");

		this.params.scale = 60f;
		// Scale 60 and offset PI / 3 are the same as in the WAP profile.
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
		// The third limit and divisor (230, 24) differ from the WAP overlay's 220 and 22.
		this.params.limits[2] = 230; 
		this.params.limits[3] = 305; 
		this.params.table = ArrayFactory.getInstance().create(4);
		this.params.sampleRate = 40000000; 
		this.params.divisors[0] = 9; 
		this.params.divisors[1] = 16;
		this.params.divisors[2] = 24;
		this.params.divisors[3] = 31;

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
		
		this.calibration.fundamentalFrequency = 3.5f;
		this.calibration.harmonicFrequency = 5f;
		
		// reset() must follow the assignments; unlike the WAP overlay, loadColorSettings is not
		// called here.
		this.reset();
	}
}
