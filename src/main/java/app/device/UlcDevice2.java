/*
 * Configures a 128-row USB device and the parts built from it: parameter, threshold and profile
 * tables, color settings with the device enabled, a four-band filter, and a SensorRecorder sized
 * to match. The constructor fills every table and then calls update() and loadColorSettings(),
 * which reads params.size for its preference defaults. createDecoder() sets the recorder's
 * primaryBlocks to params.size, so a received image of size * period bytes (128 * 512) passes the
 * length check in SensorRecorder.onImageData(). getPollInterval() supplies the interval for each
 * mode that SensorRecorder.nextCommandBytes() passes to the link.
 */
package app.device;

import android.content.Context;

public class UlcDevice2 extends UsbScanSettings {
   @Override
   public void loadColorSettings() {
      super.loadColorSettings();
      this.bdDynamicRange = 40;
      this.setEnabled(true);
      PreferenceStore store = PreferenceStore.getInstance((Context)null);
      // Defaults with size 128: line range 34..94 and position 64.
      this.bcLineStart = store.prefs.getInt(this.getLineStartKey(), this.params.size / 2 - 30);
      this.bcLineEnd = store.prefs.getInt(this.getLineEndKey(), this.params.size / 2 + 30);
      this.bdLinePos = store.prefs.getInt(this.getLinePosKey(), this.params.size / 2);
   }

   @Override
   public FilterSettings createSettings() {
      FilterSettings s = new FilterSettings();
      s.enabled = false;
      s.divisor = 2;
      return s;
   }

   @Override
   public FrameProcessor createFilter() {
      float[] values = new float[4];

      for(int i = 0; i < 4; ++i) {
         // Reads the current band values so the filter is built from the present band settings.
         values[i] = this.getBandValue(i);
      }

      FrameProcessor filter = new FrameProcessor();
      // Filter dimensions follow params, 128 by 512 here.
      filter.configureBasic(this.params.size, this.params.period, 0.2F, 0.122173056F, values);
      return filter;
   }

   @Override
   public ProfileBase createDecoder() {
      // The cast holds only if the superclass decoder is a SensorRecorder, and throws
      // ClassCastException otherwise; its block counts are then overridden.
      SensorRecorder recorder = (SensorRecorder)super.createDecoder();
      recorder.primaryBlocks = this.params.size;
      recorder.secondaryBlocks = 32;
      return recorder;
   }

   public UlcDevice2(String nameArg) {
      super(nameArg);
      this.setCode("ULC");
      this.params.scale = 100000.0F;
      // offset is derived from the same 25.6 that is stored as threshold.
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
      this.params.table = ArrayFactory.getInstance().createTable(4);
      this.params.sampleRate = 4.0E7F;
      this.params.divisors[0] = 2;
      this.params.divisors[1] = 4;
      this.params.divisors[2] = 6;
      this.params.divisors[3] = 10;
      this.thresholds.kind = 1;
      this.thresholds.rowCount = 2;
      // Two limit columns per row for both the primary and secondary tables, matching rowCount 2
      // and harmonicCount 2.
      this.thresholds.primaryLimits[0][0] = 6.0F;
      this.thresholds.primaryLimits[0][1] = 15.0F;
      this.thresholds.primaryLimits[1][0] = 9.0F;
      this.thresholds.primaryLimits[1][1] = 20.0F;
      this.thresholds.primaryLimits[2][0] = 12.0F;
      this.thresholds.primaryLimits[2][1] = 25.0F;
      this.thresholds.primaryLimits[3][0] = 15.0F;
      this.thresholds.primaryLimits[3][1] = 30.0F;
      this.thresholds.harmonicCount = 2;
      this.thresholds.secondaryLimits[0][0] = 4.0F;
      this.thresholds.secondaryLimits[0][1] = 9.0F;
      this.thresholds.secondaryLimits[1][0] = 9.0F;
      this.thresholds.secondaryLimits[1][1] = 15.0F;
      this.thresholds.secondaryLimits[2][0] = 9.0F;
      this.thresholds.secondaryLimits[2][1] = 20.0F;
      this.thresholds.secondaryLimits[3][0] = 12.0F;
      this.thresholds.secondaryLimits[3][1] = 25.0F;
      this.thresholds.steerCount = 3;
      this.thresholds.steerAngles[0] = 0;
      this.thresholds.steerAngles[1] = 7;
      this.thresholds.steerAngles[2] = -7;
      this.thresholds.fundamentalFrequency = 10.0F;
      this.thresholds.harmonicFrequency = 14.0F;
      this.profile.mode = 0;
      this.profile.bcFocusCount = 4;
      this.profile.bcFocusDepths[0] = 6.0F;
      this.profile.bcFocusDepths[1] = 12.0F;
      this.profile.bcFocusDepths[2] = 20.0F;
      this.profile.bcFocusDepths[3] = 25.0F;
      this.profile.tileCount = 10;
      this.profile.blockCount = 16;
      // 512 / 2 gives 256.
      this.profile.blockHeight = this.params.period / 2;
      this.profile.tileTotal = 4;
      this.profile.tileOffsets[0] = 1250;
      this.profile.tileOffsets[1] = 2000;
      this.profile.tileOffsets[2] = 3200;
      this.profile.tileOffsets[3] = 4000;
      this.profile.ratio = 6.6666665F;
      this.profile.stepLimit = 16;
      // Five offsets to match pointCount; bdSteerAngles below repeats the same five values for
      // bdSteerCount 5.
      this.profile.pointCount = 5;
      this.profile.offsets[0] = 0;
      this.profile.offsets[1] = 7;
      this.profile.offsets[2] = 12;
      this.profile.offsets[3] = -7;
      this.profile.offsets[4] = -12;
      this.profile.extended = true;
      this.profile.bdFocusCount = 4;
      this.profile.bdFocusDepths[0] = 6;
      this.profile.bdFocusDepths[1] = 12;
      this.profile.bdFocusDepths[2] = 20;
      this.profile.bdFocusDepths[3] = 25;
      this.profile.rowCount = 4;
      this.profile.heights[0] = 1250;
      this.profile.heights[1] = 2000;
      this.profile.heights[2] = 3200;
      this.profile.heights[3] = 4000;
      this.profile.stepCount = 8;
      this.profile.scale = 6.6666665F;
      this.profile.bdSteerCount = 5;
      this.profile.bdSteerAngles[0] = 0;
      this.profile.bdSteerAngles[1] = 7;
      this.profile.bdSteerAngles[2] = 12;
      this.profile.bdSteerAngles[3] = -7;
      this.profile.bdSteerAngles[4] = -12;
      this.profile.modeCount = 3;
      this.profile.weights[0] = 255;
      this.profile.weights[1] = 128;
      this.profile.weights[2] = 64;
      this.profile.enabled = true;
      // Runs after every table is filled, since loadColorSettings() depends on params.size.
      this.update();
      this.loadColorSettings();
   }

   @Override
   public int getPollInterval(int mode, boolean active) {
      // Modes 0 and 1 poll at 77 when enabled and 57 otherwise; every other mode uses 120.
      if(mode == 0 || mode == 1) {
         return active?77:57;
      } else {
         return 120;
      }
   }

   @Override
   public boolean isSupported() {
      return true;
   }
}
