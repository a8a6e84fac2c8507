package app.device;

public class SpeedProfile extends CalibrationTable
{
	@Override
	public ProfileBase createTask()
	  {
	    // The task from the superclass has its scanner force-enabled for this profile.
	    ProfileBase task = super.createTask();
	    task.scanner.enabled = true;
	    return task;
	  }
	
	public SpeedProfile(String name)
	  {
	    super(name);
	    setLabel("WSP");
	    this.modeParams.scale = 60.000000F;
	    // The offset is stored in radians: 60 degrees is about 1.047.
	    this.modeParams.offset = ((float)Math.toRadians(60.000000D));
	    this.modeParams.enabled = false;
	    this.modeParams.threshold = 0.000000F;
	    this.modeParams.size = 160;
	    this.modeParams.period = 512;
	    int[] values = this.modeParams.windows;
	    values[0] = 512;
	    values[1] = 512;
	    values[2] = 512;
	    values[3] = 512;
	    values = this.modeParams.limits;
	    values[0] = 90;
	    values[1] = 130;
	    values[2] = 160;
	    values[3] = 200;
	    this.modeParams.table = ArrayFactory.getInstance().allocate(5);
	    this.modeParams.sampleRate = 50000000.000000F;
	    int[] divisors = this.modeParams.divisors;
	    divisors[0] = 11;
	    divisors[1] = 16;
	    divisors[2] = 20;
	    divisors[3] = 25;
	    // groupsA uses three columns but groupsB uses two, because stepCount differs from
	    // groupCount here.
	    this.calibration.groupCount = 3;
	    float[][] groups = this.calibration.groupsA;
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
	    this.calibration.stepCount = 2;
	    groups = this.calibration.groupsB;
	    groups[0][0] = 30.000000F;
	    groups[0][1] = 50.000000F;
	    groups[1][0] = 30.000000F;
	    groups[1][1] = 70.000000F;
	    groups[2][0] = 40.000000F;
	    groups[2][1] = 80.000000F;
	    groups[3][0] = 50.000000F;
	    groups[3][1] = 100.000000F;
	    this.calibration.minValue = 3.500000F;
	    this.calibration.maxValue = 5.000000F;
	    // update() runs after all the values are set. It applies for any name, since there is no
	    // prefix check.
	    update();
	  }
}
