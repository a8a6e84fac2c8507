/*
 * Configures a fixed calibration-table device. The constructor sets the code, params and tick
 * tables for any name, then calls reset(). createProfile turns on the scanner of each profile it
 * gets from the superclass.
 */
package app.device;

public class Ss1aDevice extends CalibrationTable
{
	@Override
	public ProfileBase createProfile()
	  {
	    // The superclass builds the profile, and only scanner.enabled is changed afterwards, so
	    // every other setting is whatever the superclass produced.
	    ProfileBase task = super.createProfile();
	    task.scanner.enabled = true;
	    return task;
	  }
	
	public Ss1aDevice(String name)
	  {
	    super(name);
	    setCode("WSP");
	    this.params.scale = 60.000000F;
	    // The offset is 60 degrees in radians.
	    this.params.offset = ((float)Math.toRadians(60.000000D));
	    this.params.enabled = false;
	    this.params.threshold = 0.000000F;
	    this.params.size = 160;
	    this.params.period = 512;
	    int[] values = this.params.windows;
	    values[0] = 512;
	    values[1] = 512;
	    values[2] = 512;
	    values[3] = 512;
	    values = this.params.limits;
	    values[0] = 90;
	    values[1] = 130;
	    values[2] = 160;
	    values[3] = 200;
	    this.params.table = ArrayFactory.getInstance().create(5);
	    this.params.sampleRate = 50000000.000000F;
	    int[] divisors = this.params.divisors;
	    divisors[0] = 11;
	    divisors[1] = 16;
	    divisors[2] = 20;
	    divisors[3] = 25;
	    // fundamentalCount 3 matches columns 0 to 2 filled in each row, while harmonicCount 2
	    // below matches only columns 0 and 1 of harmonicTicks.
	    this.calibration.fundamentalCount = 3;
	    float[][] groups = this.calibration.fundamentalTicks;
	    groups[0][0] = 20.000000F;
	    groups[0][1] = 40.000000F;
	    groups[0][2] = 60.000000F;
	    groups[1][0] = 30.000000F;
	    groups[1][1] = 50.000000F;
	    groups[1][2] = 70.000000F;
	    groups[2][0] = 30.000000F;
	    groups[2][1] = 50.000000F;
	    groups[2][2] = 80.000000F;
	    groups[3][0] = 30.000000F;
	    groups[3][1] = 60.000000F;
	    groups[3][2] = 100.000000F;
	    this.calibration.harmonicCount = 2;
	    groups = this.calibration.harmonicTicks;
	    groups[0][0] = 30.000000F;
	    groups[0][1] = 50.000000F;
	    groups[1][0] = 30.000000F;
	    groups[1][1] = 70.000000F;
	    groups[2][0] = 40.000000F;
	    groups[2][1] = 80.000000F;
	    groups[3][0] = 50.000000F;
	    groups[3][1] = 100.000000F;
	    this.calibration.fundamentalFrequency = 3.500000F;
	    this.calibration.harmonicFrequency = 5.000000F;
	    reset();
	  }
}
