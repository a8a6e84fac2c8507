/*
 * Configures one device type by filling the inherited params, calibration and imageParams records
 * in the constructor, then calling reset and loadColorSettings once every field is in place. The
 * overrides build what the rest of the pipeline asks for: a frame buffer sized by params.size, a
 * filter configured from params.size, params.period and four band values, and a settings record
 * with compression off. loadColorSettings restores the line positions from stored preferences,
 * falling back to values centred on params.size.
 */
package app.device;

public class EqcDevice extends ScanSettings {
   public EqcDevice(String model) {
      super(model);
      this.setCode("EQC");
      // createFilter passes 60.0 and the double form of this offset as literals, so changing scale
      // or offset here does not reach the filter; both places must be edited together.
      this.params.scale = 60.0F;
      this.params.offset = 1.0471976F;
      this.params.enabled = false;
      this.params.size = 160;
      this.params.period = 512;
      this.params.windows[0] = 512;
      this.params.windows[1] = 512;
      this.params.windows[2] = 512;
      this.params.windows[3] = 512;
      this.params.limits[0] = 90;
      this.params.limits[1] = 160;
      this.params.limits[2] = 220;
      this.params.limits[3] = 305;
      this.params.table = ArrayFactory.getInstance().createArray(4);
      this.params.sampleRate = 4.0E7F;
      this.params.divisors[0] = 9;
      this.params.divisors[1] = 16;
      this.params.divisors[2] = 22;
      this.params.divisors[3] = 31;
      this.calibration.mode = 1;
      this.calibration.fundamentalCount = 1;
      this.calibration.fundamentalTicks[0][0] = 40.0F;
      this.calibration.fundamentalTicks[1][0] = 60.0F;
      this.calibration.fundamentalTicks[2][0] = 80.0F;
      this.calibration.fundamentalTicks[3][0] = 100.0F;
      this.calibration.harmonicCount = 1;
      this.calibration.harmonicTicks[0][0] = 40.0F;
      this.calibration.harmonicTicks[1][0] = 60.0F;
      this.calibration.harmonicTicks[2][0] = 80.0F;
      this.calibration.harmonicTicks[3][0] = 100.0F;
      this.calibration.steerCount = 3;
      this.calibration.steerAngles[0] = 0;
      this.calibration.steerAngles[1] = 7;
      this.calibration.steerAngles[2] = -7;
      this.calibration.primaryGain = 3.5F;
      this.calibration.secondaryGain = 5.0F;
      this.imageParams.mode = 1;
      this.imageParams.bcFocusCount = 4;
      this.imageParams.bcFocusDepths[0] = 40.0F;
      this.imageParams.bcFocusDepths[1] = 60.0F;
      this.imageParams.bcFocusDepths[2] = 80.0F;
      this.imageParams.bcFocusDepths[3] = 100.0F;
      this.imageParams.tileCount = 10;
      this.imageParams.blockCount = 16;
      // Integer division of the period set above: 512 / 3 gives 170, so period must be assigned
      // before this line.
      this.imageParams.blockHeight = this.params.period / 3;
      this.imageParams.tileTotal = 4;
      this.imageParams.tileOffsets[0] = 1000;
      this.imageParams.tileOffsets[1] = 1250;
      this.imageParams.tileOffsets[2] = 1600;
      this.imageParams.tileOffsets[3] = 2000;
      this.imageParams.ratio = 2.5F;
      this.imageParams.pointCount = 1;
      this.imageParams.offsets[0] = 0;
      this.imageParams.offsetsEnabled = false;
      this.imageParams.bdFocusCount = 4;
      this.imageParams.bdFocusDepths[0] = 40;
      this.imageParams.bdFocusDepths[1] = 60;
      this.imageParams.bdFocusDepths[2] = 80;
      this.imageParams.bdFocusDepths[3] = 100;
      this.imageParams.heights[0] = 1250;
      this.imageParams.heights[1] = 1600;
      this.imageParams.heights[2] = 2000;
      this.imageParams.heights[3] = 2500;
      this.imageParams.stepCount = 8;
      this.imageParams.scale = 2.5F;
      this.imageParams.bdSteerCount = 1;
      this.imageParams.bdSteerAngles[0] = 0;
      this.imageParams.modeCount = 3;
      this.imageParams.weights[0] = 255;
      this.imageParams.weights[1] = 128;
      this.imageParams.weights[2] = 64;
      this.imageParams.enabled = false;
      // Both calls come after every field is assigned; loadColorSettings is overridden below and
      // reads params.size.
      this.reset();
      this.loadColorSettings();
   }

   @Override
   public SonarFrameBuffer createFrameBuffer() {
      return new SonarFrameBuffer(this.params.size, 32);
   }

   @Override
   public FrameProcessor createFilter() {
      float[] bands = new float[4];

      // Collects getBandValue for indices 0 to 3; the array length fixes the count at four.
      for(int index = 0; index < bands.length; ++index) {
         bands[index] = this.getBandValue(index);
      }

      FrameProcessor processor = new FrameProcessor();
      int size = this.params.size;
      int period = this.params.period;
      processor.configureAdvanced(size, period, 60.0D, 1.0471975511965976D, 0.12217304763960307D, bands);
      return processor;
   }

   @Override
   public FrameBuffer createSettings() {
      FrameBuffer settings = new FrameBuffer();
      settings.compressed = false;
      settings.mode = 2;
      return settings;
   }

   @Override
   public int getDefaultSource() {
      return 2;
   }

   @Override
   public boolean isSupported() {
      return true;
   }

   @Override
   public void loadColorSettings() {
      super.loadColorSettings();
      this.bdDynamicRange = 40;
      // super.loadColorSettings runs first, so the dynamic range of 40 and the enabled state set
      // here override whatever it assigned.
      this.setEnabled(true);
      PreferenceStore store = PreferenceStore.getInstance(null);
      String key = this.getLineStartKey();
      // Each default is centred on params.size / 2: with size 160 the fallbacks are 50 for the
      // line start, 110 for the line end and 80 for the position; a stored preference under the
      // same key takes precedence.
      int center = this.params.size / 2;
      this.bcLineStart = store.prefs.getInt(key, center - 30);
      key = this.getLineEndKey();
      center = this.params.size / 2;
      this.bcLineEnd = store.prefs.getInt(key, center + 30);
      key = this.getLinePosKey();
      center = this.params.size / 2;
      this.bdLinePos = store.prefs.getInt(key, center);
   }
}
