/*
 * Applies the same layout as the WCP configuration to every device name without a check: fixed
 * mode sizes, limits and divisors, and two-entry tick tables for all four rows, with reset() after
 * everything is set. Unlike WcpProbe it keeps the inherited createProfile.
 */
package app.device;

public class WspProbe extends CalibrationTable {
   
   public WspProbe(String name) {
      super(name);
      // modeParams is a local alias for this.params, so the assignments below write into that
      // field's object.
      SonarParams.Parameters modeParams = this.params;
      
      this.setCode("WSP");
      modeParams.scale= 60f;
      modeParams.offset= 1.0471976f;
      modeParams.enabled= false;
      modeParams.threshold= 0.0f;
      modeParams.size= 128;
      modeParams.period= 512;
      modeParams.windows[0]= 512;
      modeParams.windows[1]= 512;
      modeParams.windows[2]= 512;
      modeParams.windows[3]= 512;
      modeParams.limits[0]= 90;
      modeParams.limits[1]= 120;
      modeParams.limits[2]= 160;
      modeParams.limits[3]= 200;
      // create(5), as in WcpProbe, where the SX and UX configurations use create(4).
      modeParams.table= ArrayFactory.getInstance().create(5); 
      
      
      modeParams.sampleRate= 50000f*1000f;
      modeParams.divisors[0]= 11; 
      modeParams.divisors[1]= 16;
      modeParams.divisors[2]= 20;
      modeParams.divisors[3]= 25; 
      
      // The harmonic ticks match the fundamental ticks entry for entry, but they are separate
      // tables, so changing one does not change the other.
      calibration.fundamentalCount= 2;
      calibration.fundamentalTicks[0][0]= 20;
      calibration.fundamentalTicks[0][1]= 60;
      calibration.fundamentalTicks[1][0]= 30;
      calibration.fundamentalTicks[1][1]= 70;
      calibration.fundamentalTicks[2][0]= 40;
      calibration.fundamentalTicks[2][1]= 80;
      calibration.fundamentalTicks[3][0]= 50;
      calibration.fundamentalTicks[3][1]= 100;
      calibration.harmonicCount= 2;
      calibration.harmonicTicks[0][0]= 20;
      calibration.harmonicTicks[0][1]= 60;
      calibration.harmonicTicks[1][0]= 30;
      calibration.harmonicTicks[1][1]= 70;
      calibration.harmonicTicks[2][0]= 40;
      calibration.harmonicTicks[2][1]= 80;
      calibration.harmonicTicks[3][0]= 50;
      calibration.harmonicTicks[3][1]= 100;
      calibration.fundamentalFrequency= 3.5f;
      calibration.harmonicFrequency= 5.0f;
      reset(); 
  }
   
}
