/*
 * Sets up the WLP scanner by assigning code, parameters, band limits and divisors for a 128-line
 * frame at 50,000,000 samples, then calls reset last so it sees the finished values.
 */
package app.device;

public class WlpProfile2 extends BasicScanner {
	public WlpProfile2(String label) {
        super(label);

        this.setCode("WLP");

        this.params.scale = 100000f;
        // offset is derived from the same 38.4 stored as threshold, so the two change together.
        this.params.offset = SonarParams.toAngle(38.4f);
        this.params.enabled = true;
        this.params.threshold = 38.4f;
        this.params.size = 128;
        this.params.period = 512;
        this.params.windows[0] = this.params.period;
        this.params.windows[1] = this.params.period;
        this.params.windows[2] = this.params.period;
        this.params.windows[3] = this.params.period;
        this.params.limits[0] = 40;
        this.params.limits[1] = 60;
        this.params.limits[2] = 80;
        this.params.limits[3] = 100;
        this.params.table = ArrayFactory.getInstance().create(1.3f);
        this.params.sampleRate = 50000000;
        this.params.divisors[0] = 5;
        this.params.divisors[1] = 8;
        this.params.divisors[2] = 10;
        this.params.divisors[3] = 13;

        this.reset();
    }
}
