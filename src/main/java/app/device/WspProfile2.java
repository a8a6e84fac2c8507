package app.device;

/**
 * Profile labelled "WSP"; it sets up parameters only for labels starting with "SX-1TA ".
 */
public class WspProfile2 extends ScanSettings {
	@Override
	public FrameBuffer createSettings() {
		FrameBuffer fb = new FrameBuffer();
		// Frames for this profile are marked as packed.
		fb.packed = true;
		return fb;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}


	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public SonarFrameBuffer createLayout() {
		return new SonarFrameBuffer(this.params.size, 0);
	}
	
	@Override
	public Overlay createState() {
		Overlay profile = new Overlay();
		profile.chunkSize = this.params.period;
		profile.midpoint = profile.chunkSize / 2;
		profile.reverseEnabled = true;
		profile.sliceEnabled = true;
		// Differs from the WAP profile only in halved being true.
		profile.halved = true;
		return profile;
	}
	
	public WspProfile2(String label) {
		super(label);
		// Any other label leaves the object as the superclass constructor left it, with no WSP
		// parameters and no reset().
		if(!label.startsWith("SX-1TA ")) return;
		
		this.setLabel("WSP");

		this.params.scale = 60f;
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
		// The third limit and divisor (230, 24) differ from the WAP profile's 220 and 22.
		this.params.limits[2] = 230; 
		this.params.limits[3] = 305; 
		this.params.table = ArrayFactory.getInstance().create(4);
		this.params.sampleRate = 40000000; 
		this.params.divisors[0] = 9; 
		this.params.divisors[1] = 16;
		this.params.divisors[2] = 24;
		this.params.divisors[3] = 31;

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
		
		this.calibration.rangeLow = 3.5f;
		this.calibration.rangeHigh = 5f;
		
		// reset() must follow the assignments; unlike the WAP profile, loadColorSettings is not
		// called here.
		this.reset();
	}
}
