/*
 * Configures a 160-row device profile with fixed parameter, calibration and scan tables, and
 * builds display helpers from those values. The constructor fills params, calibration and
 * scanParams before calling reset() and loadColorSettings(). That order matters because
 * loadColorSettings() reads params.size for the defaults it uses when no preference is stored.
 * createState() builds a new Overlay from params.period on each call, and createSettings() returns
 * new filter settings with interpolation turned on.
 */
package app.device;

public class KcbDevice extends ScanSettings {
   @Override
   public void loadColorSettings() {
      super.loadColorSettings();
      this.bdDynamicRange = 40;
      this.setEnabled(false);
      PreferenceStore store = PreferenceStore.getInstance(null);
      // Defaults used when no preference is stored centre on the middle row: with size 160 the
      // line range is 50..110 and the position is 80.
      this.bcLineStart = store.prefs.getInt(this.getLineStartKey(), this.params.size / 2 - 30);
      this.bcLineEnd = store.prefs.getInt(this.getLineEndKey(), this.params.size / 2 + 30);
      this.bdLinePos = store.prefs.getInt(this.getLinePosKey(), this.params.size / 2);
   }

   @Override
   public FilterSettings createSettings() {
      FilterSettings s = new FilterSettings();
      s.interpolate = true;
      return s;
   }

   @Override
   public Overlay createState() {
      Overlay m = new Overlay();
      // With period 512 this gives chunkSize 512 and rows 256, since rows is half the chunk by
      // integer division.
      m.chunkSize = this.params.period;
      m.rows = m.chunkSize / 2;
      m.reverseEnabled = true;
      m.sliceEnabled = true;
      m.halved = true;
      return m;
   }

   public KcbDevice(String nameArg) {
      super(nameArg);
      this.setCode("KCB");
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
      this.params.table = ArrayFactory.getInstance().create(4);
      this.params.sampleRate = 4.0E7F;
      this.params.divisors[0] = 9;
      this.params.divisors[1] = 16;
      this.params.divisors[2] = 22;
      this.params.divisors[3] = 31;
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
      this.calibration.fundamentalFrequency = 3.5F;
      this.calibration.harmonicFrequency = 5.0F;
      // Four focus depths to match bcFocusCount; bdFocusDepths below repeats the same depths as
      // integers for bdFocusCount 4.
      this.scanParams.bcFocusCount = 4;
      this.scanParams.bcFocusDepths[0] = 40.0F;
      this.scanParams.bcFocusDepths[1] = 60.0F;
      this.scanParams.bcFocusDepths[2] = 80.0F;
      this.scanParams.bcFocusDepths[3] = 100.0F;
      this.scanParams.tileCount = 10;
      this.scanParams.blockCount = 16;
      // Integer division: 512 / 3 gives 170.
      this.scanParams.blockHeight = this.params.period / 3;
      this.scanParams.tileTotal = 4;
      // Four tile offsets to match tileTotal 4.
      this.scanParams.tileOffsets[0] = 1000;
      this.scanParams.tileOffsets[1] = 1250;
      this.scanParams.tileOffsets[2] = 1600;
      this.scanParams.tileOffsets[3] = 2000;
      this.scanParams.ratio = 2.5F;
      this.scanParams.pointCount = 1;
      this.scanParams.offsets[0] = 0;
      this.scanParams.offsetFlag = false;
      this.scanParams.bdFocusCount = 4;
      this.scanParams.bdFocusDepths[0] = 40;
      this.scanParams.bdFocusDepths[1] = 60;
      this.scanParams.bdFocusDepths[2] = 80;
      this.scanParams.bdFocusDepths[3] = 100;
      this.scanParams.heights[0] = 1250;
      this.scanParams.heights[1] = 1600;
      this.scanParams.heights[2] = 2000;
      this.scanParams.heights[3] = 2500;
      this.scanParams.stepCount = 8;
      this.scanParams.scale = 2.5F;
      this.scanParams.bdSteerCount = 1;
      this.scanParams.bdSteerAngles[0] = 0;
      this.scanParams.modeCount = 3;
      this.scanParams.weights[0] = 255;
      this.scanParams.weights[1] = 128;
      this.scanParams.weights[2] = 64;
      this.scanParams.enabled = false;
      // reset() and loadColorSettings() run only after every table is filled, because
      // loadColorSettings() derives its line defaults from params.size.
      this.reset();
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
