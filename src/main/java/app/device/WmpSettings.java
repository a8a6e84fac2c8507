/*
 * Fills fixed parameters for the WMP code on every construction, with no model check. Windows rise
 * from 280 to 512, limits from 100 to 180, and all divisors are 1. reset() is called last, after
 * every field is set.
 */
package app.device;

public class WmpSettings extends BasicDevice {
	public WmpSettings(String model) {
		super(model);
		setCode("WMP");
		params.scale = 16.0F;
		params.offset = 1.3962634F;
		params.enabled = false;
		params.threshold = 0.0F;
		params.size = 128;
		params.period = 512;
		params.windows[0] = 280;
		params.windows[1] = 392;
		params.windows[2] = 450;
		params.windows[3] = 512;
		params.limits[0] = 100;
		params.limits[1] = 140;
		params.limits[2] = 160;
		params.limits[3] = 180;
		params.table = ArrayFactory.getInstance().create(1.0F);
		params.sampleRate = 2222222.0F;
		params.divisors[0] = 1;
		params.divisors[1] = 1;
		params.divisors[2] = 1;
		params.divisors[3] = 1;
		reset();
	}
}
