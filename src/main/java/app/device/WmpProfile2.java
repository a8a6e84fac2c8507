/*
 * Configures the WMP device and builds its profile object: the constructor sets parameters with
 * per-band windows and a four-value table, then resets. createProfile returns a FlaggedDevice that
 * points back to this configuration, with its frame buffer and line index sized from params.size.
 */
package app.device;

public class WmpProfile2 extends BasicDevice {
	@Override
	public ProfileBase createProfile() {
		FlaggedDevice dev = new FlaggedDevice();
		dev.flagEnabled = false;
		dev.scanner = new SonarFrameBuffer(this.params.size, 0);
		dev.config = this;
		// Centre line: 128 / 2 = 64.
		dev.setLineIndex(this.params.size / 2);
		return dev;
	}

	public WmpProfile2(String label) {
        super(label);

        this.setCode("WMP");
        
        this.params.scale = 16f;
        this.params.offset = (float) Math.toRadians(80);
        this.params.enabled = false;
        this.params.threshold = 0f;
        this.params.size = 128;
        this.params.period = 512;
        // Windows grow 280, 392, 450 and end at period, 512.
        this.params.windows[0] = 280;
        this.params.windows[1] = 392;
        this.params.windows[2] = 450;
        this.params.windows[3] = this.params.period;
        this.params.limits[0] = 100;
        this.params.limits[1] = 140;
        this.params.limits[2] = 160;
        this.params.limits[3] = 180;
        this.params.table = ArrayFactory.getInstance().create(-26d/1000, 1, 70d/255, 1.05d);
        this.params.sampleRate = 2222222f;
        this.params.divisors[0] = 1;
        this.params.divisors[1] = 1;
        this.params.divisors[2] = 1;
        this.params.divisors[3] = 1;
        
        this.reset();
    }
}
