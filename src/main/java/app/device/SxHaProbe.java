/*
 * Configures a probe whose name starts with "SX-5HA ". The constructor fills the inherited mode,
 * calibration and scan parameter tables, then calls reset() and loadColorSettings(); the latter
 * derives its marker-line defaults from the mode size set just before. createState and
 * createSettings build the overlay and filter objects, and the overlay is sized from the same mode
 * period. For any other name the constructor returns early and every inherited value stays.
 */
package app.device;

public class SxHaProbe extends ScanSettings {

   @Override
   public boolean isSupported() {
      return true;
   }
   
   /**
    * Runs the inherited setup first, then forces a dynamic range of 40 and the disabled state, so
    * whatever the superclass put there is overridden.
    */
   @Override
   public void loadColorSettings() {
      SonarParams.Parameters modeParams = this.params;
      super.loadColorSettings();
      bdDynamicRange= 40;
      this.setEnabled(false);
      PreferenceStore prefs= PreferenceStore.getInstance(null);
      // Stored line positions win; without them the defaults sit around the middle of
      // modeParams.size, e.g. size 160 gives start 50, end 110 and position 80.
      bcLineStart= prefs.prefs.getInt(getLineStartKey(), 
            modeParams.size/2-30);
      bcLineEnd= prefs.prefs.getInt(getLineEndKey(), 
            modeParams.size/2+30);
      bdLinePos= prefs.prefs.getInt(getLinePosKey(), 
            modeParams.size/2);
   }
   
   @Override
   public FilterSettings createSettings() {
      FilterSettings l= new FilterSettings();
      l.smoothingFactor= 2;
      l.medianMode= 2;
      return l;
   }
   
   @Override
   public Overlay createState() {
      SonarParams.Parameters modeParams = this.params;
      Overlay q= new Overlay();
      // chunkSize takes the period and rows takes half of it, so a period of 512 gives chunks of
      // 512 and 256 rows.
      q.rows= (q.chunkSize= modeParams.period)/2;
      q.reverseEnabled= true;
      q.sliceEnabled= true;
      return q;
   }
   
   public SxHaProbe(String name) {
      super(name);
      // In this constructor the local params is the scan parameter set and modeParams is
      // this.params; later lines that write params do not touch the field of that name.
      ScanSettings.Params params = this.scanParams;
      SonarParams.Parameters modeParams = this.params;
      
      // The name test comes after super(name), so a non-matching device is still built, only with
      // inherited values.
      if (!name.startsWith("SX-5HA "))
         return;
      
      this.setCode("WCP");
      modeParams.scale= 20f;
      modeParams.offset= 1.7453293f;
      modeParams.enabled= false;
      modeParams.size= 160;
      modeParams.period= 512;
      modeParams.windows[0]= 512;
      modeParams.windows[1]= 512;
      modeParams.windows[2]= 512;
      modeParams.windows[3]= 512;
      modeParams.limits[0]= 60;
      modeParams.limits[1]= 90;
      modeParams.limits[2]= 120;
      modeParams.limits[3]= 160;
      modeParams.table= ArrayFactory.getInstance().create(4); 
      
      
      modeParams.sampleRate= 40000f*1000f;
      modeParams.divisors[0]= 6; 
      modeParams.divisors[1]= 9;
      modeParams.divisors[2]= 12;
      modeParams.divisors[3]= 16; 
      
      // Each of the four rows of both tick tables gets a pair, in line with both counts being 2.
      calibration.fundamentalCount= 2;
      calibration.fundamentalTicks[0][0]= 20;
      calibration.fundamentalTicks[0][1]= 40;
      calibration.fundamentalTicks[1][0]= 30;
      calibration.fundamentalTicks[1][1]= 60;
      calibration.fundamentalTicks[2][0]= 40;
      calibration.fundamentalTicks[2][1]= 80;
      calibration.fundamentalTicks[3][0]= 50;
      calibration.fundamentalTicks[3][1]= 100;
      calibration.harmonicCount= 2;
      calibration.harmonicTicks[0][0]= 20;
      calibration.harmonicTicks[0][1]= 40;
      calibration.harmonicTicks[1][0]= 30;
      calibration.harmonicTicks[1][1]= 60;
      calibration.harmonicTicks[2][0]= 40;
      calibration.harmonicTicks[2][1]= 80;
      calibration.harmonicTicks[3][0]= 50;
      calibration.harmonicTicks[3][1]= 100;
      calibration.fundamentalFrequency= 5.0f;
      calibration.harmonicFrequency= 7.0f;
      
      params.bcFocusCount= 4;
      
      params.bcFocusDepths[0]= 20;
      params.bcFocusDepths[1]= 40;
      params.bcFocusDepths[2]= 60;
      params.bcFocusDepths[3]= 80;
      params.tileCount= 10;
      params.blockCount= 16;
      // Integer division: 512/3 gives 170.
      params.blockHeight= modeParams.period/3;
      params.tileTotal= 4;

      params.tileOffsets[0]= 1000;
      params.tileOffsets[1]= 1250;
      params.tileOffsets[2]= 1600;
      params.tileOffsets[3]= 2000;
      params.ratio= 4.0f;
      params.sampleCount= 16;
   
      params.pointCount= 1;
      params.offsets[0]= 0;
      params.offsetFlag= false;
      
      params.bdFocusCount= 4;
      params.bdFocusDepths[0]= 20;
      params.bdFocusDepths[1]= 40;
      params.bdFocusDepths[2]= 60;
      params.bdFocusDepths[3]= 80;
      
      params.rowCount= 4;
      params.heights[0]= 1250;
      params.heights[1]= 1600;
      params.heights[2]= 2000;
      params.heights[3]= 2500;
      
      params.stepCount= 8;
      params.scale= 4.0f;
      params.bdSteerCount= 1;
      params.bdSteerAngles[0]= 0;
      
      params.modeCount= 3;
      params.weights[0]= 255;
      params.weights[1]= 128;
      params.weights[2]= 64;
      
      params.enabled= false;
      // Both calls follow all assignments; loadColorSettings must come after modeParams.size is
      // set because its line defaults are computed from it.
      reset();
      this.loadColorSettings();
   }
   
}
