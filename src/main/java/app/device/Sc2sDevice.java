/*
 * Builds a calibration-table device with fixed parameters. The constructor has no name check: it
 * sets the code, params and both tick tables, then calls reset().
 */
package app.device;

public class Sc2sDevice extends CalibrationTable
{
	public Sc2sDevice(String name)
	  {
	    super(name);
	    setCode("WCP");
	    this.params.scale = 10.000000F;
	    this.params.offset = 2.5399776F;
	    this.params.enabled = false;
	    this.params.threshold = 0.000000F;
	    this.params.size = 128;
	    this.params.period = 512;
	    int[] values = this.params.windows;
	    // All four windows are 512, the same as period.
	    values[0] = 512;
	    values[1] = 512;
	    values[2] = 512;
	    values[3] = 512;
	    values = this.params.limits;
	    values[0] = 40;
	    values[1] = 60;
	    values[2] = 80;
	    values[3] = 100;
	    this.params.table = ArrayFactory.getInstance().create(5);
	    this.params.sampleRate = 50000000.000000F;
	    int[] divisors = this.params.divisors;
	    divisors[0] = 5;
	    divisors[1] = 8;
	    divisors[2] = 10;
	    divisors[3] = 13;
	    // fundamentalCount and harmonicCount are 3 because each of the four rows is filled in
	    // columns 0 to 2; every row of both tables holds the same 10, 20, 40 ticks.
	    this.calibration.fundamentalCount = 3;
	    float[][] groups = this.calibration.fundamentalTicks;
	    groups[0][0] = 10.000000F;
	    groups[0][1] = 20.000000F;
	    groups[0][2] = 40.000000F;
	    groups[1][0] = 10.000000F;
	    groups[1][1] = 20.000000F;
	    groups[1][2] = 40.000000F;
	    groups[2][0] = 10.000000F;
	    groups[2][1] = 20.000000F;
	    groups[2][2] = 40.000000F;
	    groups[3][0] = 10.000000F;
	    groups[3][1] = 20.000000F;
	    groups[3][2] = 40.000000F;
	    this.calibration.harmonicCount = 3;
	    groups = this.calibration.harmonicTicks;
	    groups[0][0] = 10.000000F;
	    groups[0][1] = 20.000000F;
	    groups[0][2] = 40.000000F;
	    groups[1][0] = 10.000000F;
	    groups[1][1] = 20.000000F;
	    groups[1][2] = 40.000000F;
	    groups[2][0] = 10.000000F;
	    groups[2][1] = 20.000000F;
	    groups[2][2] = 40.000000F;
	    groups[3][0] = 10.000000F;
	    groups[3][1] = 20.000000F;
	    groups[3][2] = 40.000000F;
	    this.calibration.fundamentalFrequency = 6.500000F;
	    this.calibration.harmonicFrequency = 8.000000F;
	    // reset() runs only after all fields are assigned.
	    reset();
	  }
}
