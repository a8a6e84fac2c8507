/*
 * Configures a WSP scanner profile. Unlike the prefix-checked profiles, the constructor sets the
 * code and all params values for every name, then calls reset.
 */
package app.device;

public class WspProfile extends BasicScanner {

    public WspProfile(String name) {
        super(name);
        this.setCode("WSP");
        this.params.scale = 41.0f;
        this.params.offset = 1.3613569f;
        this.params.enabled = false;
        this.params.threshold = 0.0f;
        this.params.size = 128;
        this.params.period = 512;
        this.params.windows[0] = 512;
        this.params.windows[1] = 512;
        this.params.windows[2] = 512;
        this.params.windows[3] = 512;
        this.params.limits[0] = 90;
        this.params.limits[1] = 120;
        this.params.limits[2] = 160;
        this.params.limits[3] = 200;
        // A scaled table is used here instead of create(4).
        this.params.table = ArrayFactory.getInstance().create(1.3f);
        this.params.sampleRate = 50000000.0f;
        this.params.divisors[0] = 11;
        this.params.divisors[1] = 16;
        this.params.divisors[2] = 20;
        this.params.divisors[3] = 25;
        // reset runs last, after every params field has its final value.
        this.reset();
    }
}
