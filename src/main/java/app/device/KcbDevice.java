package app.device;

import android.content.Context;

public class KcbDevice extends ScanSettings {
   @Override
   public void loadColorSettings() {
      super.loadColorSettings();
      this.bdDynamicRange = 40;
      this.setEnabled(false);
      PreferenceStore store = PreferenceStore.getInstance((Context)null);
      // The default line window is 30 on each side of the centre: with size 160 it is 50..110 and
      // position 80.
      this.bcLineStart = store.prefs.getInt(this.getLineStartKey(), this.params.size / 2 - 30);
      this.bcLineEnd = store.prefs.getInt(this.getLineEndKey(), this.params.size / 2 + 30);
      this.bdLinePos = store.prefs.getInt(this.getLinePosKey(), this.params.size / 2);
   }

   @Override
   public TimingConfig createSettings() {
      TimingConfig s = new TimingConfig();
      s.enabled = true;
      return s;
   }

   @Override
   public Overlay createState() {
      Overlay m = new Overlay();
      m.fullSize = this.params.period;
      m.halfSize = m.fullSize / 2;
      m.showRuler = true;
      m.showGrid = true;
      m.showLabels = true;
      return m;
   }

   public KcbDevice(String nameArg) {
      super(nameArg);
      this.trimLabel("KCB");
      this.params.scale = 60.0F;
      // 60 degrees in radians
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
      this.params.table = ArrayFactory.getInstance().createTable(4);
      this.params.sampleRate = 4.0E7F;
      this.params.divisors[0] = 9;
      this.params.divisors[1] = 16;
      this.params.divisors[2] = 22;
      this.params.divisors[3] = 31;
      this.thresholds.rowCount = 1;
      this.thresholds.primaryLimits[0][0] = 40.0F;
      this.thresholds.primaryLimits[1][0] = 60.0F;
      this.thresholds.primaryLimits[2][0] = 80.0F;
      this.thresholds.primaryLimits[3][0] = 100.0F;
      this.thresholds.secondaryCount = 1;
      this.thresholds.secondaryLimits[0][0] = 40.0F;
      this.thresholds.secondaryLimits[1][0] = 60.0F;
      this.thresholds.secondaryLimits[2][0] = 80.0F;
      this.thresholds.secondaryLimits[3][0] = 100.0F;
      this.thresholds.lowThreshold = 3.5F;
      this.thresholds.highThreshold = 5.0F;
      this.profile.channels = 4;
      this.profile.coefficients[0] = 40.0F;
      this.profile.coefficients[1] = 60.0F;
      this.profile.coefficients[2] = 80.0F;
      this.profile.coefficients[3] = 100.0F;
      this.profile.tileCount = 10;
      this.profile.blockCount = 16;
      // 512 / 3 = 170, using integer division.
      this.profile.blockHeight = this.params.period / 3;
      this.profile.tileTotal = 4;
      this.profile.tileOffsets[0] = 1000;
      this.profile.tileOffsets[1] = 1250;
      this.profile.tileOffsets[2] = 1600;
      this.profile.tileOffsets[3] = 2000;
      this.profile.ratio = 2.5F;
      this.profile.pointCount = 1;
      this.profile.offsets[0] = 0;
      this.profile.extended = false;
      this.profile.levelCount = 4;
      this.profile.levelValues[0] = 40;
      this.profile.levelValues[1] = 60;
      this.profile.levelValues[2] = 80;
      this.profile.levelValues[3] = 100;
      this.profile.heights[0] = 1250;
      this.profile.heights[1] = 1600;
      this.profile.heights[2] = 2000;
      this.profile.heights[3] = 2500;
      this.profile.stepCount = 8;
      this.profile.scale = 2.5F;
      this.profile.stepTotal = 1;
      this.profile.shifts[0] = 0;
      this.profile.modeCount = 3;
      this.profile.weights[0] = 255;
      this.profile.weights[1] = 128;
      this.profile.weights[2] = 64;
      this.profile.enabled = false;
      // update() runs before loadColorSettings() because loadColorSettings() uses params.size,
      // which is set above.
      this.update();
      this.loadColorSettings();
   }

   @Override
   public int getDefaultSource() {
      return 1;
   }

   @Override
   public boolean isSupported() {
      return true;
   }
}
