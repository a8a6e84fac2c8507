/*
 * Configures a 128-row, 512-sample device and patches the edge rows of frame buffers. The
 * constructor fills params and thresholds and then calls update().
 */
package app.device;

public class WlpDevice2 extends Thresholds {
   @Override
   public byte[] mirrorRows(byte[] dest) {
      // Treats dest as size rows of period bytes and updates it in place: row 0 takes row 1, and
      // the last three rows take the fourth row from the end. With size 128 and period 512, bytes
      // 0..511 copy 512..1023, and rows 125..127 copy row 124. dest must hold at least size *
      // period bytes, and size must be at least 4.
      int size = this.params.size;
      int period = this.params.period;

      for(int v = 0; v < period; ++v) {
         dest[v] = dest[v + period];
         dest[v + (size - 1) * period] = dest[v + (size - 4) * period];
         dest[v + (size - 2) * period] = dest[v + (size - 4) * period];
         dest[v + (size - 3) * period] = dest[v + (size - 4) * period];
      }

      return dest;
   }

   public WlpDevice2(String nameArg) {
      super(nameArg);
      this.setCode("WLP");
      this.params.scale = 100000.0F;
      this.params.offset = ModeSettings.toAngle(38.4F);
      this.params.enabled = true;
      this.params.threshold = 38.4F;
      this.params.size = 128;
      this.params.period = 512;
      this.params.windows[0] = 512;
      this.params.windows[1] = 512;
      this.params.windows[2] = 512;
      this.params.windows[3] = 512;
      this.params.limits[0] = 20;
      this.params.limits[1] = 30;
      this.params.limits[2] = 40;
      this.params.limits[3] = 55;
      this.params.table = ArrayFactory.getInstance().createTable(5);
      this.params.sampleRate = 5.0E7F;
      this.params.divisors[0] = 3;
      this.params.divisors[1] = 4;
      this.params.divisors[2] = 5;
      this.params.divisors[3] = 7;
      this.thresholds.rowCount = 2;
      this.thresholds.primaryLimits[0][0] = 8.0F;
      this.thresholds.primaryLimits[0][1] = 15.0F;
      this.thresholds.primaryLimits[1][0] = 10.0F;
      this.thresholds.primaryLimits[1][1] = 20.0F;
      this.thresholds.primaryLimits[2][0] = 10.0F;
      this.thresholds.primaryLimits[2][1] = 25.0F;
      this.thresholds.primaryLimits[3][0] = 10.0F;
      this.thresholds.primaryLimits[3][1] = 30.0F;
      // Only column 0 of secondaryLimits is filled, matching harmonicCount 1.
      this.thresholds.harmonicCount = 1;
      this.thresholds.secondaryLimits[0][0] = 8.0F;
      this.thresholds.secondaryLimits[1][0] = 15.0F;
      this.thresholds.secondaryLimits[2][0] = 20.0F;
      this.thresholds.secondaryLimits[3][0] = 25.0F;
      this.thresholds.fundamentalFrequency = 7.5F;
      this.thresholds.harmonicFrequency = 10.0F;
      this.update();
   }
}
