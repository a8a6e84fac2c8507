package app.device;

/**
 * Probe preset with the same layout as WcpProbe but different scale, offset, size and ranges.
 */
public class WspProbe extends CalibrationTable {
   
   public WspProbe(String name) {
      super(name);
      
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
      
      calibration.count= 2;
      calibration.ranges[0][0]= 20;
      calibration.ranges[0][1]= 60;
      calibration.ranges[1][0]= 30;
      calibration.ranges[1][1]= 70;
      calibration.ranges[2][0]= 40;
      calibration.ranges[2][1]= 80;
      calibration.ranges[3][0]= 50;
      calibration.ranges[3][1]= 100;
      calibration.altCount= 2;
      calibration.altRanges[0][0]= 20;
      calibration.altRanges[0][1]= 60;
      calibration.altRanges[1][0]= 30;
      calibration.altRanges[1][1]= 70;
      calibration.altRanges[2][0]= 40;
      calibration.altRanges[2][1]= 80;
      calibration.altRanges[3][0]= 50;
      calibration.altRanges[3][1]= 100;
      calibration.lowThreshold= 3.5f;
      calibration.highThreshold= 5.0f;
      // Must follow all the assignments above.
      buildCalibration(); 
  }
   
}
