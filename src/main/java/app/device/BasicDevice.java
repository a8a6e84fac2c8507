/*
 * Builds a DeviceController profile bound to this configuration, with a SonarFrameBuffer of
 * params.size rows and its line index set to the middle row.
 */
package app.device;

public class BasicDevice extends SonarParams {
   public BasicDevice() {
   }

   public BasicDevice(String nameArg) {
      super(nameArg);
   }

   @Override
   public ProfileBase createProfile() {
      DeviceController decoder = new DeviceController();
      decoder.scanner = new SonarFrameBuffer(this.params.size, 0);
      decoder.config = this;
      decoder.setLineIndex(this.params.size / 2);
      return decoder;
   }
}
