/*
 * Presents one "UX-8C " device as three alternative configurations and swaps among them at run
 * time. The constructor builds a PA-off, a PA-on and a linear configuration from the same name.
 * setState then picks one as base and points this object's modeParams, calibration and params at
 * base's objects, so code reading these fields sees the selected set. Poll intervals, the name and
 * the imaging task are delegated to base. createTask wraps base's pipeline in an
 * AutoRangeController whose config is this switch.
 */
package app.device;

import android.content.Context;
import android.util.Log;

public class UxProbeSwitch extends ProxyDevice {
   
   /**
    * Configuration selected when the level is 0 and the flag is false; the switch uses its
    * parameter objects by reference once it is chosen.
    */
   public static class PaOffProbe extends UsbScanSettings {
      
      public PaOffProbe(String name) {
         super(name);
         
         // Only names beginning "UX-8C " get these settings, since any name with the two-space
         // prefix also has the one-space one; every other name keeps the inherited values.
         if (!name.startsWith("UX-8C  ") &&
             !name.startsWith("UX-8C ")) 
            return;
         
         this.setCode("UXC");
         modeParams.scale= 45f;
         modeParams.offset= 0.85346603f;
         modeParams.enabled= false;
         modeParams.size= 128;
         modeParams.period= 512;
         modeParams.windows[0]= 512;
         modeParams.windows[1]= 512;
         modeParams.windows[2]= 512;
         modeParams.windows[3]= 512;
         modeParams.limits[0]= 90;
         modeParams.limits[1]= 160;
         modeParams.limits[2]= 220;
         modeParams.limits[3]= 305;
         modeParams.table= ArrayFactory.getInstance().create(4); 
         
         modeParams.sampleRate= 40000f*1000f;
         modeParams.divisors[0]= 9; 
         modeParams.divisors[1]= 16;
         modeParams.divisors[2]= 22;
         modeParams.divisors[3]= 31; 
         
         // count and altCount are 1, so only the first column of each ranges and altRanges row is
         // filled; direction is 3 and three steerAngles entries are set.
         calibration.mode= 1;
         calibration.count= 1;
         calibration.ranges[0][0]= 30;
         calibration.ranges[1][0]= 50;
         calibration.ranges[2][0]= 70;
         calibration.ranges[3][0]= 100;
         calibration.altCount= 1;
         calibration.altRanges[0][0]= 40;
         calibration.altRanges[1][0]= 60;
         calibration.altRanges[2][0]= 80;
         calibration.altRanges[3][0]= 100;
         calibration.direction= 3;
         calibration.steerAngles[0]= 0;
         calibration.steerAngles[1]= -7;
         calibration.steerAngles[2]= 7;
         
         calibration.fundamentalFrequency= 3.5f;
         calibration.harmonicFrequency= 5.0f;
         
         params.mode= 1;
         params.bcFocusCount= 4;
         
         params.bcFocusDepths[0]= 40;
         params.bcFocusDepths[1]= 60;
         params.bcFocusDepths[2]= 80;
         params.bcFocusDepths[3]= 100;
         params.tileCount= 20;
         params.blockCount= 16;
         // Multiplication comes first: 2*512 = 1024, then /5 gives 204 with the remainder dropped.
         params.blockHeight= 2*modeParams.period/5;
         params.tileTotal= 4;
         
         params.tileOffsets[0]= 1250;
         params.tileOffsets[1]= 1600;
         params.tileOffsets[2]= 2500;
         params.tileOffsets[3]= 3200;
         params.ratio= 2.5f;
      
         params.pointCount= 1;
         params.offsets[0]= 0;
         params.flagO= false;
         
         params.bdFocusCount= 4;
         params.bdFocusDepths[0]= 30;
         params.bdFocusDepths[1]= 50;
         params.bdFocusDepths[2]= 80;
         params.bdFocusDepths[3]= 100;
         
         // Four heights are set here; the linear configuration fills eight.
         params.heights[0]= 1250;
         params.heights[1]= 1600;
         params.heights[2]= 2000;
         params.heights[3]= 2500;
         
         params.stepCount= 8;
         params.scale= 2.5f;
         params.bdSteerCount= 1;
         params.bdSteerAngles[0]= 0;
         
         params.modeCount= 3;
         params.weights[0]= 255;
         params.weights[1]= 128;
         params.weights[2]= 64;
         
         params.enabled= false;
         // buildCalibration runs after all tables are filled and before loadColorSettings, which
         // ends by disabling the configuration, consistent with the false enabled flags set above.
         buildCalibration();
         this.loadColorSettings();
      }
   
      @Override
      public void loadColorSettings() {
         super.loadColorSettings();
         bdDynamicRange= 40;
         this.setEnabled(false);
      }
      
      @Override
      public FrameBuffer createSettings() {
         FrameBuffer settings= new FrameBuffer();
         settings.bitDepth= 2;
         settings.channelCount= 2;
         return settings;
      }
      
      /**
       * The four band levels are read from getLevelAt(0..3) when the filter is created, then
       * combined with the mode size and period (128 and 512 here) in a sector setup.
       */
      @Override
      public FrameProcessor createFilter() {
         float[] bandLevels= new float[4];
         for (int i=0;i<bandLevels.length;i++)
            bandLevels[i]= this.getLevelAt(i);
         FrameProcessor frameProcessor= new FrameProcessor();
         frameProcessor.configureSector(modeParams.size, modeParams.period, 45.0, 
               0.8709192967451703, 0.12217304763960307, bandLevels);
         return frameProcessor;
      }
      
      @Override
      public int getProbeIndex() {
         return 1;
      }
      
      /**
       * Modes 0 and 1 return 110 with the flag and 109 without; every other mode returns 141.
       */
      @Override
      public int getPollInterval(int mode, boolean flag) {
         if (mode == 0 || mode == 1)
            return flag ? 110 : 109;
         
         return 141;  
      }
      
      @Override
      public boolean isLegacy() {
         return false;
      }
      
      @Override
      public boolean isVirtual() {
         return true;
      }
      
      @Override
      public SonarFrameBuffer createLayout() {
         return super.createLayout();
      }
      
      /**
       * Returns null, so callers of createState get no object for this configuration.
       */
      @Override
      public BufferReorder createState() {
         return null;
      }
      
      /**
       * The switch's getName returns this string while this configuration is selected.
       */
      @Override
      public String getName() {
         return "UX-8CA_PAOFF";
      }
   }
   
   /**
    * Configuration selected at level 0 with the flag set; it has the same mode size and period as
    * the PA-off set but different ranges, focus depths, frame settings and polling, and no filter.
    */
   public static class PaOnProbe extends UsbScanSettings {
      
      public PaOnProbe(String name) {
         super(name);
         
         if (!name.startsWith("UX-8C  ") &&
             !name.startsWith("UX-8C ")) 
            return;
         
         this.setCode("UXC");
         modeParams.scale= 0f;
         modeParams.offset= 0.83775806f;
         modeParams.enabled= false;
         modeParams.size= 128;
         modeParams.period= 512;
         modeParams.windows[0]= 512;
         modeParams.windows[1]= 512;
         modeParams.windows[2]= 512;
         modeParams.windows[3]= 512;
         modeParams.limits[0]= 90;
         modeParams.limits[1]= 120;
         modeParams.limits[2]= 140;
         modeParams.limits[3]= 160;
         modeParams.table= ArrayFactory.getInstance().create(4); 
         
         modeParams.sampleRate= 40000f*1000f;
         modeParams.divisors[0]= 9; 
         modeParams.divisors[1]= 12;
         modeParams.divisors[2]= 14;
         modeParams.divisors[3]= 16; 
         
         calibration.mode= 1;
         calibration.count= 1;
         // Rows 0–1 and rows 2–3 repeat the same first-column values (50, 50, 80, 80); the focus
         // depths below use the same pairing.
         calibration.ranges[0][0]= 50;
         calibration.ranges[1][0]= 50;
         calibration.ranges[2][0]= 80;
         calibration.ranges[3][0]= 80;
         calibration.altCount= 1;
         calibration.altRanges[0][0]= 50;
         calibration.altRanges[1][0]= 50;
         calibration.altRanges[2][0]= 80;
         calibration.altRanges[3][0]= 80;
         // direction is 0 with a single steer angle, where the other two configurations use 3 with
         // three angles.
         calibration.direction= 0;
         calibration.steerAngles[0]= 0;
         
         calibration.fundamentalFrequency= 2.5f;
         calibration.harmonicFrequency= 5.0f;
         
         params.mode= 1;
         params.bcFocusCount= 4;
         
         params.bcFocusDepths[0]= 50;
         params.bcFocusDepths[1]= 50;
         params.bcFocusDepths[2]= 80;
         params.bcFocusDepths[3]= 80;
         params.tileCount= 20;
         params.blockCount= 16;
         params.blockHeight= 2*modeParams.period/5;
         params.tileTotal= 4;
         
         params.tileOffsets[0]= 2500;
         params.tileOffsets[1]= 3200;
         params.tileOffsets[2]= 4000;
         params.tileOffsets[3]= 5000;
         params.ratio= 2.5f;
       
         params.pointCount= 1;
         params.offsets[0]= 0;
         params.flagO= false;
         
         params.bdFocusCount= 4;
         params.bdFocusDepths[0]= 50;
         params.bdFocusDepths[1]= 50;
         params.bdFocusDepths[2]= 80;
         params.bdFocusDepths[3]= 80;
         
         params.heights[0]= 2000;
         params.heights[1]= 2500;
         params.heights[2]= 3200;
         params.heights[3]= 4000;
         
         params.stepCount= 8;
         params.scale= 2.5f;
         params.bdSteerCount= 1;
         params.bdSteerAngles[0]= 0;
         
         params.modeCount= 3;
         params.weights[0]= 255;
         params.weights[1]= 128;
         params.weights[2]= 64;
         
         params.enabled= false;
         buildCalibration();
         this.loadColorSettings();
      }
   
      @Override
      public void loadColorSettings() {
         super.loadColorSettings();
         bdDynamicRange= 40;
         this.setEnabled(false);
      }
      
      /**
       * Three channels and mode 1, then configure(true, 48); the PA-off set uses two channels and
       * no configure call.
       */
      @Override
      public FrameBuffer createSettings() {
         FrameBuffer settings= new FrameBuffer();
         settings.bitDepth= 2;
         settings.channelCount= 3;
         settings.mode= 1;
         settings.configure(true, 48);
         return settings;
      }
      
      @Override
      public int getProbeIndex() {
         return 0;
      }
      
      /**
       * Returns null, so a caller that builds a pipeline from this configuration gets no frame
       * processor.
       */
      @Override
      public FrameProcessor createFilter() {
         return null;
      }
      
      /**
       * Modes 0 and 1 give 68 with the flag and 47 without; all other modes give 137.
       */
      @Override
      public int getPollInterval(int mode, boolean flag) {
         if (mode == 0 || mode == 1)
            return flag ? 68 : 47;
         
         return 137;  
      }
      
      @Override
      public boolean isLegacy() {
         return true;
      }
      
      @Override
      public boolean isVirtual() {
         return true;
      }
      
      @Override
      public SonarFrameBuffer createLayout() {
         return super.createLayout();
      }
      
      @Override
      public BufferReorder createState() {
         return null;
      }
      
      @Override
      public String getName() {
         return "UX-8CA_PAON";
      }
   }
   
   /**
    * Configuration chosen for any non-zero level; unlike the two PA sets it is enabled, reports
    * dual, and fills both calibration columns and five steering positions.
    */
   public static class LinearProbe extends UsbScanSettings {
      
      public LinearProbe(String name) {
         super(name);
         
         if (!name.startsWith("UX-8C  ") &&
             !name.startsWith("UX-8C ")) 
            return;
         
         this.setCode("WLP");
         // offset is computed from the same 25.6 that is stored as threshold, so changing one
         // without the other leaves them out of step.
         modeParams.scale= 100000f;
         modeParams.offset= ModeSettings.toAngle(25.6f);
         modeParams.enabled= true;
         modeParams.threshold= 25.6f;
         modeParams.size= 128;
         modeParams.period= 512;
         modeParams.windows[0]= 502;
         modeParams.windows[1]= 502;
         modeParams.windows[2]= 502;
         modeParams.windows[3]= 502;
         modeParams.limits[0]= 20;
         modeParams.limits[1]= 40;
         modeParams.limits[2]= 60;
         modeParams.limits[3]= 100;
         modeParams.table= ArrayFactory.getInstance().create(4); 
         
         modeParams.sampleRate= 40000f*1000f;
         modeParams.divisors[0]= 2; 
         modeParams.divisors[1]= 4;
         modeParams.divisors[2]= 6;
         modeParams.divisors[3]= 10; 
         
         calibration.mode= 1;
         // count and altCount are 2, so both columns of every ranges and altRanges row are filled.
         calibration.count= 2;
         calibration.ranges[0][0]= 6;
         calibration.ranges[0][1]= 15;
         calibration.ranges[1][0]= 10;
         calibration.ranges[1][1]= 20;
         calibration.ranges[2][0]= 15;
         calibration.ranges[2][1]= 30;
         calibration.ranges[3][0]= 20;
         calibration.ranges[3][1]= 40;
         calibration.altCount= 2;
         calibration.altRanges[0][0]= 6;
         calibration.altRanges[0][1]= 10;
         calibration.altRanges[1][0]= 10;
         calibration.altRanges[1][1]= 20;
         calibration.altRanges[2][0]= 15;
         calibration.altRanges[2][1]= 25;
         calibration.altRanges[3][0]= 15;
         calibration.altRanges[3][1]= 30;
         calibration.fundamentalFrequency= 7.5f;
         calibration.harmonicFrequency= 10.0f;
         calibration.direction= 3;
         calibration.steerAngles[0]= 0;
         calibration.steerAngles[1]= 7;
         calibration.steerAngles[2]= -7;
         
         params.bcFocusCount= 4;
         
         params.bcFocusDepths[0]= 10;
         params.bcFocusDepths[1]= 15;
         params.bcFocusDepths[2]= 25;
         params.bcFocusDepths[3]= 35;
         params.tileCount= 10;
         params.blockCount= 16;
         params.blockHeight= modeParams.period/2;
         params.tileTotal= 4;
         
         params.tileOffsets[0]= 1250;
         params.tileOffsets[1]= 2000;
         params.tileOffsets[2]= 3200;
         params.tileOffsets[3]= 4000;
         params.ratio= 5.0f;
      
         // pointCount matches the five offsets set below, as bdSteerCount matches the five bdSteerAngles.
         params.pointCount= 5;
         params.offsets[0]= 0;
         params.offsets[1]= 7;
         params.offsets[2]= 12;
         params.offsets[3]= -7;
         params.offsets[4]= -12;
         params.flagO= true;
         
         params.bdFocusCount= 4;
         params.bdFocusDepths[0]= 10;
         params.bdFocusDepths[1]= 15;
         params.bdFocusDepths[2]= 25;
         params.bdFocusDepths[3]= 35;
         
         // Indices 4–7 extend the table past the four entries the PA configurations set.
         params.heights[0]= 1250;
         params.heights[1]= 2000;
         params.heights[2]= 3200;
         params.heights[3]= 4000;
         
         params.heights[4]= 2500;
         params.heights[5]= 4000;
         params.heights[6]= 6400;
         params.heights[7]= 8000;
         
         params.stepCount= 8;
         params.scale= 5.0f;
         params.bdSteerCount= 5;
         params.bdSteerAngles[0]= 0;
         params.bdSteerAngles[1]= 7;
         params.bdSteerAngles[2]= 12;
         params.bdSteerAngles[3]= -7;
         params.bdSteerAngles[4]= -12;
         
         params.modeCount= 3;
         params.weights[0]= 255;
         params.weights[1]= 128;
         params.weights[2]= 64;
         
         // Enabled here, and loadColorSettings re-enables after its superclass call, so both flags
         // end up true.
         params.enabled= true;
         buildCalibration();
         this.loadColorSettings();
      }
   
      @Override
      public void loadColorSettings() {
         super.loadColorSettings();
         bdDynamicRange= 40;
         this.setEnabled(true);
      }
      
      @Override
      public FrameBuffer createSettings() {
         FrameBuffer settings= new FrameBuffer();
         settings.bitDepth= 2;
         return settings;
      }
      
      /**
       * Band levels are captured as in the PA-off filter, but configureBasic with fixed factors
       * replaces the sector setup.
       */
      @Override
      public FrameProcessor createFilter() {
         FrameProcessor frameProcessor= new FrameProcessor();
         float[] bandLevels= new float[4];
         for (int i=0;i<bandLevels.length;i++)
            bandLevels[i]= this.getLevelAt(i);
         frameProcessor.configureBasic(modeParams.size, modeParams.period, 0.2f, 
               0.122173056f, bandLevels);
         return frameProcessor;
      }
      
      @Override
      public boolean isDual() { 
         return true; 
      }
      
      /**
       * Modes 0 and 1 return 79 whatever the flag. For mode 7 the recorder rate is read, and only
       * then, because && stops early; a rate above 3 gives 80. Every other case, including mode 7
       * at rate 3 or below, gives 120.
       */
      @Override
      public int getPollInterval(int mode, boolean flag) {
         if (mode == 0 || mode == 1)
            return 79;
         
         if (mode == 7 && 
               ((SensorRecorder)DeviceManager.getInstance((Context) null).
                     reader).getRate() > 3)
            return 80;
         
         return 120;  
      }
      
      @Override
      public String getName() {
         return "UX-8CB";
      }
      
   }
   
   /**
    * All three stay null unless the constructor sees a matching name.
    */
   public PaOffProbe paOffProbe= null;
   public PaOnProbe paOnProbe= null;
   public LinearProbe linearProbe= null;

   public UxProbeSwitch(String name) {
      super(name);
      
      // For other names nothing is built and setState is not called, so this constructor does not
      // set base.
      if (!name.startsWith("UX-8C ")) 
         return;
      
      this.setCode("UXC");
      paOffProbe= new PaOffProbe(name);
      paOnProbe= new PaOnProbe(name);
      linearProbe= new LinearProbe(name);
      // Starts on the PA-off configuration (level 0, flag false).
      setState(0, false);
   }
   
   // level 0 picks the PA probe by the flag, any other level the linear probe
   @Override
   public void setState(int level, boolean enabled) {
      this.level= level;
      this.enabled= enabled;
      
      // Example: setState(0, true) selects paOnProbe and setState(2, false) selects linearProbe;
      // the flag matters only at level 0.
      if (level == 0) {
         if (!enabled)
            base= paOffProbe;
         else
            base= paOnProbe;
      } else {
         // Logs at error level on every switch to the linear configuration.
         Log.e("TTTT", "SwitchVirtualProbe: ");
         base= linearProbe;
      }
      
      // The three fields are pointed at base's own objects, not copied, so edits through either
      // reference reach the same data; when base is null they keep their earlier values.
      if (base != null) {
         modeParams= base.modeParams;
         calibration= base.calibration;
         params= base.params;
      }
   }
   
   @Override
   public int getPollInterval(int mode, boolean flag) {
      // The result depends on which configuration setState last selected.
      return base.getPollInterval(mode, flag);
   }
   
   @Override
   public boolean isDual() {
      return true;
   }
   
   @Override
   public ScanSettings getPrevious() {
      // Builds a fresh switch from the same name, which constructs new nested configurations, then
      // replays the level and flag so the copy selects the same kind of configuration.
      UxProbeSwitch copy= new UxProbeSwitch(this.deviceName);
      copy.setState(this.level, this.enabled);
      return copy;
   }
   
   @Override
   public ProfileBase createTask() {
      AutoRangeController autoRange= 
            new AutoRangeController();
      // base's task must be an ImagePipeline; its scanner, filter, gate and history state are
      // reused by the controller rather than recreated.
      ImagePipeline pipeline=
            (ImagePipeline)base.createTask();
      autoRange.scanner= pipeline.scanner;
      autoRange.filter= pipeline.filter;
      autoRange.gate= pipeline.gate;
      autoRange.historyState= pipeline.historyState;
      autoRange.active= pipeline.isOn();
      // config is this switch rather than base, so the controller reads settings through the
      // fields setState repoints.
      autoRange.config= this;
      // All three configurations have size 128, so the line index starts at 64.
      autoRange.setLineIndex(base.modeParams.size/2);
      return autoRange;
   }
   
   @Override
   public String getName() {
      // Gives UX-8CA_PAOFF, UX-8CA_PAON or UX-8CB depending on the current selection.
      return base.getName();
   }
}
