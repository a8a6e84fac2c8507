package app.device;

/**
 * Profile of the probes that stream over one socket (StreamReceiver, port 52001). The receiver
 * parses the probe's status and frames into the fields here and sends, every tick, the pending
 * one-shot commands flagged here followed by nextCommandBytes's commands and status.
 */
public class CommandSender extends DeviceController implements SettingsHolder.Listener {
    public StreamReceiver session;
    public int lastCommand = -1;
    public boolean ready;
    public boolean active;
    public boolean pendingFlag;
    public boolean powerOn;
    public int levelValue;
    public int rateValue;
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
        return this.powerOn;
    }

    @Override
    public void toggleLive() {
        this.setSending(!this.powerOn);
    }

    // A gain change also sends the gain command (0x82) once.
    @Override
    public void setLevel(int level) {
        super.setLevel(level);
        this.pendingFlag = true;
    }

    // A zoom change also sends the zoom command (0xF2) once.
    @Override
    public void setMode(int mode) {
        super.setMode(mode);
        this.active = true;
    }

    @Override
    public int getMode() {
        return this.rateValue;
    }

    @Override
    public int getBrightness() {
        return this.levelValue;
    }
}
