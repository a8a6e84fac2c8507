/*
 * Precomputes 7x7 integer kernels, each a rotated Gaussian, for 16 scales, 16 angles and three
 * variants, plus one normalising weight per kernel. prepareVariant must run before buildKernel,
 * since it fills the scale and angle tables buildKernel reads; the caller must allocate kernels
 * for 768 slots of 49 entries and slotWeights for 768 weights.
 */
package app.device;

public class KernelTable {
   public static KernelTable instance = null;
   public double[] scalesX = new double[16];
   public double[] scalesY = new double[16];
   public double[] angles = new double[16];
   public int weightScale;
   public int amplitude;
   public int[] kernels;
   public int[] slotWeights;

   /**
    * Fills values with count points on an S-shaped curve between from and to; count must be at
    * least 2 because the step divides by count - 1.
    */
   public final void fillSigmoid(double[] values, int count, double from, double to, double center, double slope) {
      double range = to - from;
      int last = count - 1;
      double step = range / (double)last;
      values[0] = from;
      values[last] = to;

      for(int index = 1; index < last; ++index) {
         values[index] = from + (double)index * step;
      }

      for(int index = 0; index < count; ++index) {
         // With from 0, to 1, center 1 and slope 0.5, the sample 0 becomes 1 / (e^2 + 1), about
         // 0.119, and the sample 1 becomes 0.5; the stretch below then maps these ends to 0 and 1.
         values[index] = from + range / (Math.exp(-slope * 4.0D * (values[index] - center)) + 1.0D);
      }

      // stretch the curve so that it runs exactly from "from" to "to"
      if (count > 0) {
         double first = values[0];
         double lastValue = values[last];

         for(int index = 0; index < count; ++index) {
            values[index] = from + (values[index] - first) * range / (lastValue - first);
         }
      }

   }

   public final void prepareVariant(int variant) {
      this.fillSigmoid(this.scalesX, 16, 0.0D, 1.0D, 1.0D, 0.5D);
      this.fillSigmoid(this.scalesY, 16, 0.0D, 1.0D, 1.0D, 0.5D);
      double base;
      if (variant == 1) {
         base = 4.0D;
      } else if (variant == 2) {
         base = 3.0D;
      } else {
         base = 5.0D;
      }

      // Horizontal scales run from base to 3×base, for example 4 to 12 when variant is 1, while
      // vertical scales fall from base to 1.
      double top = 3.0D * base;

      for(int index = 0; index < 16; ++index) {
         this.scalesX[index] = this.scalesX[index] * (top - base) + base;
         this.scalesY[index] = base - this.scalesY[index] * (base - 1.0D);
      }

      for(int index = 0; index < 16; ++index) {
         // Sixteen angles in steps of 11.25 degrees, 0 to 168.75, covering half a turn.
         this.angles[index] = (double)index * 11.25D;
      }

      this.amplitude = 127;
      // 2^22; divided by a kernel's sum in buildKernel to give its weight.
      this.weightScale = 4194304;
   }

   public final void buildKernel(int scaleIndex, int angleIndex, int variant) {
      // Slots 0 to 255 belong to variant 0 (or any other value), 256 to 511 to variant 1 and 512
      // to 767 to variant 2; each slot owns 49 consecutive entries of kernels.
      int slot = scaleIndex * 16 + angleIndex;
      if (variant == 1) {
         slot += 256;
      } else if (variant == 2) {
         slot += 512;
      }

      int base = slot * 7 * 7;
      double sigmaX = this.scalesX[scaleIndex] * this.scalesX[scaleIndex];
      double sigmaY = this.scalesY[scaleIndex] * this.scalesY[scaleIndex];
      double angle = this.angles[angleIndex] * -3.141592653589793D / 180.0D;
      double[] values = new double[49];
      int position = 0;

      // rotated Gaussian sampled on a 7x7 grid
      for(int row = 0; row < 7; ++row) {
         for(int column = 0; column < 7; ++column) {
            double dx = (double)(row - 3);
            double dy = (double)(column - 3);
            double rotatedX = Math.cos(angle) * dx + Math.sin(angle) * dy;
            double rotatedY = -Math.sin(angle) * dx + Math.cos(angle) * dy;
            values[position] = Math.exp((rotatedX * rotatedX / sigmaX + rotatedY * rotatedY / sigmaY) * -3.141592653589793D);
            ++position;
         }
      }

      double min = values[0];
      double max = values[0];

      for(int index = 1; index < 49; ++index) {
         if (values[index] < min) {
            min = values[index];
         } else if (values[index] > max) {
            max = values[index];
         }
      }

      double sum = 0.0D;
      if (min < 0.0D && -min > max) {
         max = -min;
      }

      for(int index = 0; index < 49; ++index) {
         // The centre cell has dx = dy = 0 and value 1, and no cell exceeds it, so max is 1 and
         // the centre becomes amplitude, 127.
         values[index] /= max;
         values[index] = values[index] * (double)this.amplitude;
      }

      for(int index = 0; index < 49; ++index) {
         this.kernels[base + index] = (int)values[index];
      }

      for(int index = 0; index < 49; ++index) {
         sum += values[index];
      }

      // Kernels are stored truncated, but the sum uses the unrounded doubles; a sum of 1000 gives
      // 4194.304 + 0.5, stored as 4194.
      this.slotWeights[slot] = (int)((double)this.weightScale / sum + 0.5D);
   }
}
