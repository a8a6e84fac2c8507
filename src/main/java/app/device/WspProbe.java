package app.device;

/**
 * Probe preset with the same layout as WcpProbe but different scale, offset, size and ranges.
 */
public class WspProbe extends CalibrationTable {
   
   public WspProbe(String name) {
      super(name);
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
      modeParams.table= ArrayFactory.getInstance().create(5); 
      
      
      // 50000 times 1000, so 50,000,000.
      modeParams.sampleRate= 50000f*1000f;
      modeParams.divisors[0]= 11; 
      modeParams.divisors[1]= 16;
      modeParams.divisors[2]= 20;
      modeParams.divisors[3]= 25; 
      
      calibration.primaryCount= 2;
      calibration.primaryRanges[0][0]= 20;
      calibration.primaryRanges[0][1]= 60;
      calibration.primaryRanges[1][0]= 30;
      calibration.primaryRanges[1][1]= 70;
      calibration.primaryRanges[2][0]= 40;
      calibration.primaryRanges[2][1]= 80;
      calibration.primaryRanges[3][0]= 50;
      calibration.primaryRanges[3][1]= 100;
      calibration.secondaryCount= 2;
      calibration.secondaryRanges[0][0]= 20;
      calibration.secondaryRanges[0][1]= 60;
      calibration.secondaryRanges[1][0]= 30;
      calibration.secondaryRanges[1][1]= 70;
      calibration.secondaryRanges[2][0]= 40;
      calibration.secondaryRanges[2][1]= 80;
      calibration.secondaryRanges[3][0]= 50;
      calibration.secondaryRanges[3][1]= 100;
      calibration.fundamentalFrequency= 3.5f;
      calibration.harmonicFrequency= 5.0f;
      // Must follow all the assignments above.
      reset(); 
  }
   
}
