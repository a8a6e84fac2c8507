/*
 * Sets one model's scanner parameters in the constructor right after setCode, with a 50e6 sample
 * rate and a table built from 1.10f. Its threshold 38.4 is also the input that toAngle turns into
 * the offset.
 */
package app.device;

public class WfpProfile extends BasicDevice {
  /* Creates a new object of the WfpProfile class. */
  public WfpProfile(String name) {
    super(name);
    setCode("WFP");
    Parameters values = this.params;

    /* Required scanner parameters. */
    values.enabled = true;
    values.threshold = 38.4f;
    values.size = 128;
    values.period = 64*8;
    values.windows[0] = 512; values.windows[1] = 512; values.windows[2] = 512; values.windows[3] = 512;
    values.limits[0] = 45; values.limits[1] = 80; values.limits[2] = 100; values.limits[3] = 120;
    values.table = ArrayFactory.getInstance().create(1.10f);
    values.scale = 100 * 1000;
    values.offset = SonarParams.toAngle(38.4f);
    values.sampleRate = 50e6f;
    values.divisors[0] = 6; values.divisors[1] = 10; values.divisors[2] = 13; values.divisors[3] = 15;
  }
}
