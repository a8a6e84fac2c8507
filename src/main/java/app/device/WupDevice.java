/*
 * Configures a square 256 by 256 device on top of BasicDevice's controller setup.
 */
package app.device;

public class WupDevice extends BasicDevice {
   public WupDevice(String nameArg) {
      super(nameArg);
      this.setCode("WUP");
      this.params.scale = 100000.0F;
      this.params.offset = SonarParams.toAngle(180.0F);
      this.params.enabled = true;
      this.params.threshold = 180.0F;
      this.params.size = 256;
      this.params.period = 256;
      this.params.windows[0] = 256;
      this.params.windows[1] = 256;
      this.params.windows[2] = 256;
      this.params.windows[3] = 256;
      this.params.limits[0] = 70;
      this.params.limits[1] = 100;
      this.params.limits[2] = 120;
      this.params.limits[3] = 160;
      this.params.table = ArrayFactory.getInstance().create(1.0F);
      this.params.sampleRate = 5.0E7F;
      this.params.divisors[0] = 18;
      this.params.divisors[1] = 26;
      this.params.divisors[2] = 32;
      this.params.divisors[3] = 40;
   }

   @Override
   public ProfileBase createProfile() {
      DeviceController decoder = new DeviceController();
      // Unlike BasicDevice, the buffer is fixed at 128 rows instead of params.size (256 here), and
      // setLineIndex() is not called.
      decoder.scanner = new SonarFrameBuffer(128, 0);
      decoder.config = this;
      return decoder;
   }
}
