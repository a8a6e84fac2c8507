/*
 * Configures one device type, but only for model names starting with "UX-8CB "; for any other name
 * the constructor leaves every inherited field at its superclass value and skips reset and
 * loadColorSettings. Within that branch it fills params, calibration and imageParams, including
 * five steer offsets and eight heights. The overrides restore preference-backed line positions
 * centred on params.size, build a filter from size, period and four band values, and return a
 * settings record in mode 2.
 */
package app.device;

public class Ux8cbDevice extends ScanSettings {
   public Ux8cbDevice(String model) {
      super(model);
      if (model.startsWith("UX-8CB ")) {
         this.setCode("WLP");
         this.params.scale = 100000.0F;
         // The offset is derived from the same 25.6 stored as threshold two lines below, so the
         // two values must change together.
         this.params.offset = ModeSettings.toAngle(25.6F);
         this.params.enabled = true;
         this.params.threshold = 25.6F;
         this.params.size = 128;
         this.params.period = 512;
         this.params.windows[0] = 502;
         this.params.windows[1] = 502;
         this.params.windows[2] = 502;
         this.params.windows[3] = 502;
         this.params.limits[0] = 20;
         this.params.limits[1] = 40;
         this.params.limits[2] = 60;
         this.params.limits[3] = 100;
         this.params.table = ArrayFactory.getInstance().createArray(4);
         this.params.sampleRate = 40000000.0F;
         this.params.divisors[0] = 2;
         this.params.divisors[1] = 4;
         this.params.divisors[2] = 6;
         this.params.divisors[3] = 10;
         // Only the first fundamentalCount entries of each range row are taken as active, even though
         // all four rows are filled.
         this.calibration.fundamentalCount = 2;
         this.calibration.fundamentalTicks[0][0] = 6.0F;
         this.calibration.fundamentalTicks[0][1] = 15.0F;
         this.calibration.fundamentalTicks[1][0] = 10.0F;
         this.calibration.fundamentalTicks[1][1] = 20.0F;
         this.calibration.fundamentalTicks[2][0] = 15.0F;
         this.calibration.fundamentalTicks[2][1] = 30.0F;
         this.calibration.fundamentalTicks[3][0] = 20.0F;
         this.calibration.fundamentalTicks[3][1] = 40.0F;
         this.calibration.harmonicCount = 2;
         this.calibration.harmonicTicks[0][0] = 6.0F;
         this.calibration.harmonicTicks[0][1] = 10.0F;
         this.calibration.harmonicTicks[1][0] = 10.0F;
         this.calibration.harmonicTicks[1][1] = 20.0F;
         this.calibration.harmonicTicks[2][0] = 15.0F;
         this.calibration.harmonicTicks[2][1] = 25.0F;
         this.calibration.harmonicTicks[3][0] = 15.0F;
         this.calibration.harmonicTicks[3][1] = 30.0F;
         this.calibration.primaryGain = 7.5F;
         this.calibration.secondaryGain = 10.0F;
         this.imageParams.bcFocusCount = 4;
         this.imageParams.bcFocusDepths[0] = 10.0F;
         this.imageParams.bcFocusDepths[1] = 15.0F;
         this.imageParams.bcFocusDepths[2] = 25.0F;
         this.imageParams.bcFocusDepths[3] = 35.0F;
         this.imageParams.tileCount = 10;
         this.imageParams.blockCount = 16;
         // Integer division of the period set above: 512 / 2 gives 256.
         this.imageParams.blockHeight = this.params.period / 2;
         this.imageParams.tileTotal = 4;
         this.imageParams.tileOffsets[0] = 1250;
         this.imageParams.tileOffsets[1] = 2000;
         this.imageParams.tileOffsets[2] = 3200;
         this.imageParams.tileOffsets[3] = 4000;
         this.imageParams.ratio = 5.0F;
         this.imageParams.levelLimit = 16;
         // pointCount matches the five offsets filled below: 0, 7, 12, -7 and -12.
         this.imageParams.pointCount = 5;
         this.imageParams.offsets[0] = 0;
         this.imageParams.offsets[1] = 7;
         this.imageParams.offsets[2] = 12;
         this.imageParams.offsets[3] = -7;
         this.imageParams.offsets[4] = -12;
         this.imageParams.offsetsEnabled = true;
         this.imageParams.bdFocusCount = 4;
         this.imageParams.bdFocusDepths[0] = 10;
         this.imageParams.bdFocusDepths[1] = 15;
         this.imageParams.bdFocusDepths[2] = 25;
         this.imageParams.bdFocusDepths[3] = 35;
         // rowCount 8 covers heights 0 to 7; the first four equal the tileOffsets values and the
         // last four are double them.
         this.imageParams.rowCount = 8;
         this.imageParams.heights[0] = 1250;
         this.imageParams.heights[1] = 2000;
         this.imageParams.heights[2] = 3200;
         this.imageParams.heights[3] = 4000;
         this.imageParams.heights[4] = 2500;
         this.imageParams.heights[5] = 4000;
         this.imageParams.heights[6] = 6400;
         this.imageParams.heights[7] = 8000;
         this.imageParams.stepCount = 8;
         this.imageParams.scale = 5.0F;
         // Five steer angles, the same values as offsets above.
         this.imageParams.bdSteerCount = 5;
         this.imageParams.bdSteerAngles[0] = 0;
         this.imageParams.bdSteerAngles[1] = 7;
         this.imageParams.bdSteerAngles[2] = 12;
         this.imageParams.bdSteerAngles[3] = -7;
         this.imageParams.bdSteerAngles[4] = -12;
         this.imageParams.modeCount = 3;
         this.imageParams.weights[0] = 255;
         this.imageParams.weights[1] = 128;
         this.imageParams.weights[2] = 64;
         this.imageParams.enabled = true;
         this.reset();
         this.loadColorSettings();
      }
   }

   @Override
   public boolean isSupported() {
      return true;
   }

   @Override
   public void loadColorSettings() {
      super.loadColorSettings();
      this.bdDynamicRange = 40;
      // Runs after super.loadColorSettings, so the dynamic range of 40 and the enabled state set
      // here win over any values it assigned.
      this.setEnabled(true);
      PreferenceStore store = PreferenceStore.getInstance(null);
      String key = this.getLineStartKey();
      // With size 128 the fallbacks are 34 for the line start, 94 for the line end and 64 for the
      // position; stored preferences under each key take precedence.
      int center = this.params.size / 2;
      this.bcLineStart = store.prefs.getInt(key, center - 30);
      key = this.getLineEndKey();
      center = this.params.size / 2;
      this.bcLineEnd = store.prefs.getInt(key, center + 30);
      key = this.getLinePosKey();
      center = this.params.size / 2;
      this.bdLinePos = store.prefs.getInt(key, center);
   }

   @Override
   public FrameProcessor createFilter() {
      float[] bands = new float[4];

      for(int index = 0; index < bands.length; ++index) {
         bands[index] = this.getBandValue(index);
      }

      FrameProcessor processor = new FrameProcessor();
      int size = this.params.size;
      int period = this.params.period;
      // Only size, period, two float literals and the bands are passed; params.scale,
      // params.offset and params.threshold do not reach the filter.
      processor.configureBasic(size, period, 0.2F, 0.122173056F, bands);
      return processor;
   }

   @Override
   public FrameBuffer createSettings() {
      FrameBuffer settings = new FrameBuffer();
      // compressed is not assigned here, so it keeps whatever FrameBuffer starts with.
      settings.mode = 2;
      return settings;
   }
}
