/*
 * Configures one device type's params in the constructor and, in createProfile, wires a receiver,
 * its frame buffer and a command sender into a loop of references, returning the sender as the
 * profile.
 */
package app.device;

public class WfpDevice extends BasicDevice {
   public WfpDevice(String model) {
      super(model);
      this.setCode("WFP");
      this.params.scale = 100000.0F;
      // Derived from the same 38.4 stored as threshold, so both must change together.
      this.params.offset = SonarParams.toAngle(38.4F);
      this.params.enabled = true;
      this.params.threshold = 38.4F;
      this.params.size = 128;
      this.params.period = 512;
      this.params.windows[0] = 512;
      this.params.windows[1] = 512;
      this.params.windows[2] = 395;
      this.params.windows[3] = 512;
      this.params.limits[0] = 45;
      this.params.limits[1] = 60;
      this.params.limits[2] = 80;
      this.params.limits[3] = 120;
      this.params.table = ArrayFactory.getInstance().create(1.1F);
      this.params.sampleRate = 5.0E7F;
      this.params.divisors[0] = 6;
      this.params.divisors[1] = 8;
      this.params.divisors[2] = 13;
      this.params.divisors[3] = 15;
   }

   @Override
   public ProfileBase createProfile() {
      StreamReceiver receiver = new StreamReceiver();
      StreamFrameBuffer buffer = new StreamFrameBuffer();
      receiver.frameParser = buffer;
      // The buffer and receiver point at each other, and so do receiver and sender through
      // callback and session.
      receiver.frameParser.source = receiver;
      receiver.host = "203.0.113.1";
      CommandSender sender = new CommandSender();
      sender.config = this;
      sender.session = receiver;
      receiver.callback = sender;
      // Starts at the middle line: 128 / 2 gives 64.
      sender.setLineIndex(this.params.size / 2);
      return sender;
   }

   @Override
   public boolean isSupported() {
      return true;
   }
}
