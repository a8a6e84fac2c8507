package app.device;

/**
 * Profile of the probes that stream over one socket (StreamReceiver, port 52001). The receiver
 * parses the probe's status and frames into the fields here and sends, every tick, the pending
 * one-shot commands flagged here followed by nextCommandBytes's commands and status.
 */
public class CommandSender extends DeviceController implements CallbackLink.Listener {
    public StreamReceiver session;
    public int lastCommand = -1;
    public boolean ready;
    public boolean zoomPending;
    public boolean gainPending;
    public boolean probeLive;
    public int gainValue;
    public int zoomValue;
    public boolean holding;
    public int holdCount;

    @Override
    public void start() {
        this.session.startKeepAlive();
    }

    @Override
    public void stop() {
        this.session.stopKeepAlive();
    }

    @Override
    public boolean isActive() {
        return this.session.isConnected();
    }

    @Override
    public boolean isLive() {
        return this.probeLive;
    }

    @Override
    public void toggleLive() {
        // Toggles from probeLive, the state the stream receiver parsed, not from the inherited
        // live flag.
        this.setSending(!this.probeLive);
    }

    // A gain change also sends the gain command (0x82) once.
    @Override
    public void setLevel(int level) {
        super.setLevel(level);
        // The flag is set after the base clamps level to 30..105 and stores it in config.
        this.gainPending = true;
    }

    // A zoom change also sends the zoom command (0xF2) once.
    @Override
    public void setMode(int mode) {
        super.setMode(mode);
        // The base clamps the zoom to 0..3 before the flag is set.
        this.zoomPending = true;
    }

    @Override
    public int getMode() {
        // The zoom steps in DeviceController start from this parsed value, not from the last
        // request.
        return this.zoomValue;
    }

    @Override
    public int getBrightness() {
        return this.gainValue;
    }
}
