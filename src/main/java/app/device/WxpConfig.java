/*
 * Holds two fixed parameter pages and switches between them. setPage writes params and calibration
 * thresholds either for page 0 or for any other page number, and the constructor starts on page 0.
 * createProfile takes the parent's profile and turns its scanner on before returning it.
 */
package app.device;

public class WxpConfig extends PagedChannel {

	public WxpConfig(String name) {
		super(name);
		
        setCode("WXP");
        // Page 0 is applied at construction, so params and thresholds hold page 0 values until
        // setPage is called again.
        setPage(0);
    }
	
	@Override
	 public ProfileBase createProfile() {
	       // Each call gets a profile from the parent and sets scanner.enabled on that returned
	       // object.
	       ProfileBase decoder = super.createProfile();
	       decoder. scanner.enabled = true;
	       return decoder;
	 	}

	@Override
	public void setPage(int m) {
	        CalibrationTable.Calibration thresholds = this.calibration;
	        // page is recorded before any field is written. Only 0 takes the first branch; any
	        // other value, negatives included, gets the second set.
	        page = m;
	        if(m==0) {
	                // Both pages share size 160, period 512, windows of 512, the sample rate and
	                // the table created with 5. They differ in scale, offset, enabled, threshold,
	                // limits, divisors and the calibration ticks.
	                params.scale = 100000F;
	                params.offset = SonarParams.toAngle(33.6F);
	                params.enabled = true;
	                params.threshold = 33.6F;
	                params.size = 160;
	                params.period = 512;
	                
	                params.windows[0] = 512;
	                params.windows[1] = 512;
	                params.windows[2] = 512;
	                params.windows[3] = 512;

	                params.limits[0] = 20;
	                params.limits[1] = 30;
	                params.limits[2] = 40;
	                params.limits[3] = 60;

	                params.table =ArrayFactory.instance.create(5);
	                
	                params.sampleRate = 50000000F;


	                params.divisors[0] = 3;
	                params.divisors[1] = 4;
	                params.divisors[2] = 5;
	                params.divisors[3] = 8;

	                // Three segments are used, but the secondary table only fills two columns here.
	                thresholds.fundamentalCount = 3;

	                // Each row holds three ticks, matching fundamentalCount 3, and rows 0 to 3 are
	                // filled.
	                thresholds.fundamentalTicks[0][0] = 6F;
	                thresholds.fundamentalTicks[0][1] = 15F;
	                thresholds.fundamentalTicks[0][2] = 25F;
	                thresholds.fundamentalTicks[1][0] = 10F;
	                thresholds.fundamentalTicks[1][1] = 20F;
	                thresholds.fundamentalTicks[1][2] = 30F;
	                thresholds.fundamentalTicks[2][0] = 10F;
	                thresholds.fundamentalTicks[2][1] = 25F;
	                thresholds.fundamentalTicks[2][2] = 35F;
	                thresholds.fundamentalTicks[3][0] = 10F;
	                thresholds.fundamentalTicks[3][1] = 25F;
	                thresholds.fundamentalTicks[3][2] = 40F;
	                thresholds.harmonicCount = 2;

	                thresholds.harmonicTicks[0][0] = 6F;
	                thresholds.harmonicTicks[0][1] = 15F;
	                thresholds.harmonicTicks[1][0] = 10F;
	                thresholds.harmonicTicks[1][1] = 20F;
	                thresholds.harmonicTicks[2][0] = 10F;
	                thresholds.harmonicTicks[2][1] = 25F;
	                thresholds.harmonicTicks[3][0] = 10F;
	                thresholds.harmonicTicks[3][1] = 35F;

	                thresholds.fundamentalFrequency = 7.5F;
	                thresholds.harmonicFrequency = 10F;
	        
	        }
	        else {
	                // On this page enabled is false and threshold is 0, in place of page 0's
	                // computed offset and 33.6 threshold.
	                params.scale = 60F;
	                params.offset = 1.0471976F;
	                params.enabled = false;
	                params.threshold = 0.0F;
	                params.size = 160;
	                params.period = 512;
	                
	                params.windows[0] = 512;
	                params.windows[1] = 512;
	                params.windows[2] = 512;
	                params.windows[3] = 512;

	                params.limits[0] = 90;
	                params.limits[1] = 160;
	                params.limits[2] = 200;
	                params.limits[3] = 240;

	                params.table =ArrayFactory.instance.create(5);
	                params.sampleRate = 50000000F;


	                params.divisors[0] = 11;
	                params.divisors[1] = 20;
	                params.divisors[2] = 25;
	                params.divisors[3] = 30;
	                
	                thresholds.fundamentalCount = 3;
	                // These ticks are larger than page 0's; for example, row 3 ends at 100 instead
	                // of 40.
	                thresholds.fundamentalTicks[0][0] = 20F;
	                thresholds.fundamentalTicks[0][1] = 40F;
	                thresholds.fundamentalTicks[0][2] = 60F;
	                thresholds.fundamentalTicks[1][0] = 30F;
	                thresholds.fundamentalTicks[1][1] = 50F;
	                thresholds.fundamentalTicks[1][2] = 70F;
	                thresholds.fundamentalTicks[2][0] = 30F;
	                thresholds.fundamentalTicks[2][1] = 60F;
	                thresholds.fundamentalTicks[2][2] = 80F;
	                thresholds.fundamentalTicks[3][0] = 30F;
	                thresholds.fundamentalTicks[3][1] = 60F;
	                thresholds.fundamentalTicks[3][2] = 100F;

	                // Only one secondary entry is used, matching the single secondary column filled
	                // below.
	                thresholds.harmonicCount = 1;

	                // Column 1 of harmonicTicks is not written here, so after a switch from page 0
	                // it keeps page 0's values.
	                thresholds.harmonicTicks[0][0] = 30F;
	                thresholds.harmonicTicks[1][0] = 50F;
	                thresholds.harmonicTicks[2][0] = 60F;
	                thresholds.harmonicTicks[3][0] = 80F;

	                // Both frequencies are lower than page 0's 7.5 and 10.
	                thresholds.fundamentalFrequency = 3.5F;
	                thresholds.harmonicFrequency = 5F;
	        }
	}
	
}
