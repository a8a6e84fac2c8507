/*
 * Defines the WMP profile with its own parameter values, and creates a profile from a stream
 * receiver and a command sender wired to each other.
 */
package app.device;

public class WmpDevice2 extends BasicDevice {

    public WmpDevice2(String id) {
        super(id);
        this.setCode("WMP");
        Parameters pv = this.params;
        pv.scale = 16.0F;
        pv.offset = 1.3962634F;
        pv.enabled = false;
        pv.threshold = 0.0F;
        pv.size = 128;
        pv.period = 512;
        pv.windows[0] = 280;
        pv.windows[1] = 392;
        pv.windows[2] = 450;
        pv.windows[3] = 512;
        pv.limits[0] = 100;
        pv.limits[1] = 140;
        pv.limits[2] = 160;
        pv.limits[3] = 180;
        pv.table = ArrayFactory.getInstance().create(-0.026, 1.0, 0.27450980392156865, 1.05);
        pv.sampleRate = 2.222222E06F;
        // All four divisors are 1.
        pv.divisors[0] = 1;
        pv.divisors[1] = 1;
        pv.divisors[2] = 1;
        pv.divisors[3] = 1;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public ProfileBase createProfile() {
        // The receiver and sender reference each other: the receiver calls back into the sender,
        // the sender holds the receiver as its session, and the frame buffer points back at the
        // receiver.
        StreamReceiver receiver = new StreamReceiver();
        receiver.frameParser = new StreamFrameBuffer();
        receiver.frameParser.source = receiver;
        receiver.host = "203.0.113.1";
        CommandSender controller = new CommandSender();
        controller.config = this;
        controller.session = receiver;
        receiver.callback = controller;
        // The line index is the middle of the frame: 128 / 2 = 64.
        controller.setLineIndex(this.params.size / 2);
        return controller;
    }
}
