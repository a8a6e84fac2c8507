/*
 * Sets one fixed SS-1B parameter set on the inherited params, with enabled false and threshold 0,
 * and calls reset() once they are all assigned.
 */
package app.device;

/**
 * The SS-1B model: these settings are applied for any name, with no model prefix check.
 */
public class Ss1bDevice extends BasicDevice {

	public Ss1bDevice(String name) {
		super(name);


        setCode("WSP");
        params.scale = 41F;
        params.offset = 1.3613569F;
        params.enabled = false;
        params.threshold = 0.0F;
        params.size = 128;
        params.period = 512;

        params.windows[0] = 512;
        params.windows[1] = 512;
        params.windows[2] = 512;
        params.windows[3] = 512;

        params.limits[0] = 90;
        params.limits[1] = 120;
        params.limits[2] = 160;
        params.limits[3] = 200;

        params.table =  ArrayFactory.getInstance().create(1.3F);
        
        params.sampleRate = 50000000F;


        params.divisors[0] = 11;
        params.divisors[1] = 16;
        params.divisors[2] = 20;
        params.divisors[3] = 25;

        // Called last, so every params field above is already in place.
        reset();
	}

}
