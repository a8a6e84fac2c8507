package app.device;

/**
 * Probe preset whose constructor fills the inherited mode and calibration tables, then builds the
 * calibration from them.
 */
public class WcpProbe extends CalibrationTable {
   
   public WcpProbe(String name) {
      super(name);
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
      // Table size 5 here, while the 4-window presets use 4.
      modeParams.table= ArrayFactory.getInstance().create(5); 
      
      
      // Written as a product so the factor of 1000 stays visible; the value is 50,000,000.
      modeParams.sampleRate= 50000f*1000f;
      modeParams.divisors[0]= 11; 
      modeParams.divisors[1]= 16;
      modeParams.divisors[2]= 20;
      modeParams.divisors[3]= 25; 
      
      // Only the first count columns of each range row are used; the rest of the table keeps its
      // defaults.
      calibration.primaryCount= 2;
      calibration.primaryRanges[0][0]= 20;
      calibration.primaryRanges[0][1]= 50;
      calibration.primaryRanges[1][0]= 30;
      calibration.primaryRanges[1][1]= 70;
      calibration.primaryRanges[2][0]= 30;
      calibration.primaryRanges[2][1]= 80;
      calibration.primaryRanges[3][0]= 30;
      calibration.primaryRanges[3][1]= 100;
      calibration.secondaryCount= 2;
      calibration.secondaryRanges[0][0]= 20;
      calibration.secondaryRanges[0][1]= 50;
      calibration.secondaryRanges[1][0]= 30;
      calibration.secondaryRanges[1][1]= 70;
      calibration.secondaryRanges[2][0]= 30;
      calibration.secondaryRanges[2][1]= 80;
      calibration.secondaryRanges[3][0]= 30;
      calibration.secondaryRanges[3][1]= 100;
      calibration.fundamentalFrequency= 3.5f;
      calibration.harmonicFrequency= 5.0f;
      // Must run last, after every range and threshold above is set.
      reset(); 
  }
   
   @Override
   public ProfileBase createProfile() {
      // Same task as the base, with the scanner always switched on.
      ProfileBase q= super.createProfile();
      q.scanner.enabled= true;
      return q;
   }
}
