/*
 * Configures one device type by filling the inherited params and calibration records and then
 * calling reset, and enables the scanner on each profile it creates. Each of the four calibration
 * rows holds two tick values for the fundamental and two for the harmonic.
 */
package app.device;

public class WapDevice extends CalibrationTable {
   public WapDevice(String model) {
      super(model);
      this.setCode("WAP");
      this.params.scale = 60.0F;
      this.params.offset = 1.0471976F;
      this.params.enabled = false;
      this.params.threshold = 0.0F;
      this.params.size = 160;
      this.params.period = 512;
      this.params.windows[0] = 512;
      this.params.windows[1] = 512;
      this.params.windows[2] = 512;
      this.params.windows[3] = 512;
      this.params.limits[0] = 90;
      this.params.limits[1] = 160;
      this.params.limits[2] = 200;
      this.params.limits[3] = 280;
      this.params.table = ArrayFactory.getInstance().create(5);
      this.params.sampleRate = 5.0E7F;
      this.params.divisors[0] = 11;
      this.params.divisors[1] = 20;
      this.params.divisors[2] = 25;
      this.params.divisors[3] = 36;
      this.calibration.fundamentalCount = 2;
      this.calibration.fundamentalTicks[0][0] = 20.0F;
      this.calibration.fundamentalTicks[0][1] = 60.0F;
      this.calibration.fundamentalTicks[1][0] = 30.0F;
      this.calibration.fundamentalTicks[1][1] = 70.0F;
      this.calibration.fundamentalTicks[2][0] = 40.0F;
      this.calibration.fundamentalTicks[2][1] = 80.0F;
      this.calibration.fundamentalTicks[3][0] = 50.0F;
      this.calibration.fundamentalTicks[3][1] = 100.0F;
      this.calibration.harmonicCount = 2;
      this.calibration.harmonicTicks[0][0] = 20.0F;
      this.calibration.harmonicTicks[0][1] = 60.0F;
      this.calibration.harmonicTicks[1][0] = 30.0F;
      this.calibration.harmonicTicks[1][1] = 70.0F;
      this.calibration.harmonicTicks[2][0] = 40.0F;
      this.calibration.harmonicTicks[2][1] = 80.0F;
      this.calibration.harmonicTicks[3][0] = 50.0F;
      this.calibration.harmonicTicks[3][1] = 100.0F;
      // Frequencies are set here rather than the primaryGain and secondaryGain fields the other
      // device types fill.
      this.calibration.fundamentalFrequency = 3.5F;
      this.calibration.harmonicFrequency = 5.0F;
      // Called last, with every field above already assigned.
      this.reset();
   }

   @Override
   public ProfileBase createProfile() {
      ProfileBase task = super.createProfile();
      // Set on the profile after the superclass has built it, so this value wins over whatever
      // createProfile assigned.
      task.scanner.enabled = true;
      return task;
   }
}
