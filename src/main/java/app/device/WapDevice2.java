/*
 * Builds the WAP threshold profile: acquisition parameters, an ArrayFactory table, and primary and
 * secondary threshold rows, then applies them. The decoder it creates has its scanner enabled.
 */
package app.device;

public class WapDevice2 extends Thresholds {

    public WapDevice2(String name) {
        super(name);
        this.setCode("WAP");
        this.params.scale = 60.0F;
        this.params.offset = 1.0471976F;
        // enabled is false and threshold is 0 here, whereas the calibration-based profiles in this
        // package set both.
        this.params.enabled = false;
        this.params.threshold = 0.0F;
        this.params.size = 160;
        this.params.period = 512;
        this.params.windows[0] = 512;
        this.params.windows[1] = 512;
        this.params.windows[2] = 512;
        this.params.windows[3] = 512;
        this.params.limits[0] = 90;
        this.params.limits[1] = 160;
        this.params.limits[2] = 200;
        this.params.limits[3] = 280;
        this.params.table = ArrayFactory.getInstance().createTable(5);
        this.params.sampleRate = 5.0E7F;
        ParamValues params = this.params;
        params.divisors[0] = 11;
        params.divisors[1] = 20;
        params.divisors[2] = 25;
        params.divisors[3] = 36;
        // Both threshold tables get identical rows, with two columns in each of the four rows.
        ThresholdValues vals = this.values;
        vals.primaryColumns = 2;
        vals.primary[0][0] = 20.0F;
        vals.primary[0][1] = 60.0F;
        vals.primary[1][0] = 30.0F;
        vals.primary[1][1] = 70.0F;
        vals.primary[2][0] = 40.0F;
        vals.primary[2][1] = 80.0F;
        vals.primary[3][0] = 50.0F;
        vals.primary[3][1] = 100.0F;
        vals.secondaryColumns = 2;
        vals.secondary[0][0] = 20.0F;
        vals.secondary[0][1] = 60.0F;
        vals.secondary[1][0] = 30.0F;
        vals.secondary[1][1] = 70.0F;
        vals.secondary[2][0] = 40.0F;
        vals.secondary[2][1] = 80.0F;
        vals.secondary[3][0] = 50.0F;
        vals.secondary[3][1] = 100.0F;
        vals.minGain = 3.5F;
        vals.maxGain = 5.0F;
        // apply runs last, so it sees every value set above.
        this.apply();
    }

    @Override
    public ProfileBase createDecoder() {
        // The decoder from super is reused; only its scanner flag changes.
        ProfileBase controller = super.createDecoder();
        controller.scanner.enabled = true;
        return controller;
    }
}
