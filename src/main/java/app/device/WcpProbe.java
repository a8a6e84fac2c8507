/*
 * Sets fixed mode and calibration values for every device name, with no name check, and calls
 * reset() once the tables are filled. createProfile takes whatever profile the superclass builds
 * and enables its scanner.
 */
package app.device;

public class WcpProbe extends CalibrationTable {
   
   public WcpProbe(String name) {
      super(name);
      // modeParams is a local alias for this.params, so each assignment below writes into that
      // field's object.
      SonarParams.Parameters modeParams = this.params;
      
      this.setCode("WCP");
      modeParams.scale= 20f;
      modeParams.offset= 1.7435839f; 
      modeParams.enabled= false;
      modeParams.threshold= 0.0f;
      modeParams.size= 160;
      modeParams.period= 512;
      modeParams.windows[0]= 512;
      modeParams.windows[1]= 512;
      modeParams.windows[2]= 512;
      modeParams.windows[3]= 512;
      modeParams.limits[0]= 90;
      modeParams.limits[1]= 130;
      modeParams.limits[2]= 160;
      modeParams.limits[3]= 200;
      modeParams.table= ArrayFactory.getInstance().create(5); 
      
      
      // The product is 50,000,000, above the 40,000,000 used by the SX and UX configurations.
      modeParams.sampleRate= 50000f*1000f;
      modeParams.divisors[0]= 11; 
      modeParams.divisors[1]= 16;
      modeParams.divisors[2]= 20;
      modeParams.divisors[3]= 25; 
      
      // With both counts at 2, each of the four rows gets two entries; the harmonic table repeats
      // the fundamental one value for value.
      calibration.fundamentalCount= 2;
      calibration.fundamentalTicks[0][0]= 20;
      calibration.fundamentalTicks[0][1]= 50;
      calibration.fundamentalTicks[1][0]= 30;
      calibration.fundamentalTicks[1][1]= 70;
      calibration.fundamentalTicks[2][0]= 30;
      calibration.fundamentalTicks[2][1]= 80;
      calibration.fundamentalTicks[3][0]= 30;
      calibration.fundamentalTicks[3][1]= 100;
      calibration.harmonicCount= 2;
      calibration.harmonicTicks[0][0]= 20;
      calibration.harmonicTicks[0][1]= 50;
      calibration.harmonicTicks[1][0]= 30;
      calibration.harmonicTicks[1][1]= 70;
      calibration.harmonicTicks[2][0]= 30;
      calibration.harmonicTicks[2][1]= 80;
      calibration.harmonicTicks[3][0]= 30;
      calibration.harmonicTicks[3][1]= 100;
      calibration.fundamentalFrequency= 3.5f;
      calibration.harmonicFrequency= 5.0f;
      // Runs after every assignment above.
      reset(); 
  }
   
   @Override
   public ProfileBase createProfile() {
      // The superclass builds the profile; only scanner.enabled is changed afterwards.
      ProfileBase q= super.createProfile();
      q.scanner.enabled= true;
      return q;
   }
}
