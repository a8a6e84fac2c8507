/*
 * Sets the "WMP" device's parameters: four rising windows, a table built from four coefficients,
 * and unit divisors. It overrides createProfile to connect a stream receiver, its frame parser and
 * a command sender into one profile, which the sender represents.
 */
package app.device;

public class WmpDevice extends BasicDevice {

    public WmpDevice(final String s) {
        super(s);
        this.setCode("WMP");
        this.params.scale = 16.0f;
        this.params.offset = 1.3962634f;
        this.params.enabled = false;
        this.params.threshold = 0.0f;
        this.params.size = 128;
        this.params.period = 512;
        final int[] windows = this.params.windows;
        windows[0] = 280;
        windows[1] = 392;
        windows[2] = 450;
        windows[3] = 512;
        final int[] limits = this.params.limits;
        limits[0] = 100;
        limits[1] = 140;
        limits[2] = 160;
        limits[3] = 180;
        // This table comes from explicit coefficients rather than a count.
        this.params.table = ArrayFactory.getInstance().create(-0.026, 1.0, 0.27450980392156865, 1.05);
        this.params.sampleRate = 2.222222E06f;
        final int[] divisors = this.params.divisors;
        divisors[0] = 1;
        divisors[1] = 1;
        divisors[2] = 1;
        // Every divisor is 1, so no range index divides anything down.
        divisors[3] = 1;
    }

    @Override
    public ProfileBase createProfile() {
        // The receiver and its parser reference each other; the sender is linked back to the receiver
        final StreamReceiver receiver = new StreamReceiver();
        final StreamFrameBuffer frameParser = new StreamFrameBuffer();
        receiver.frameParser = frameParser;
        frameParser.source = receiver;
        final CommandSender sender = new CommandSender();
        sender.config = this;
        sender.session = receiver;
        receiver.callback = sender;
        // 128 / 2 = 64, the middle line.
        sender.setLineIndex(this.params.size / 2);
        // The sender is what callers get. The receiver stays reachable through sender.session.
        return sender;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
