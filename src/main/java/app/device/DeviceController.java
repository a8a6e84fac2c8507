package app.device;

/**
 * Profile of the probes served over the two links of a LinkManager (data 5002, control 5003).
 * The probe reports status as 0x5A 0xA5 b2 b3 (b2 bit 7 live, bits 0-1 zoom; b3 bits 0-6 the gain
 * 30..105) and sends image lines on the data link; every keep-alive tick this side answers with
 * nextCommandBytes, its commands followed by a status of the same layout (b2 bit 7 asks for live).
 */
public class DeviceController extends ProfileBase {
    public LinkManager link;
    public boolean live;
    public boolean sending;
    public int reportedMode;
    public int reportedLevel = 80;
    public int level = 80;
    public int mode;

    @Override
    public void start() {
        if (this.link == null) {
            this.link = new LinkManager(this);
        }
        this.link.startKeepAlive();
    }

    @Override
    public void stop() {
        if (this.link != null) {
            this.link.stopKeepAlive();
        }
    }

    @Override
    public boolean isActive() {
        return this.link != null && this.link.isConnected();
    }

    @Override
    public void setEnabled(boolean on) {
        if (this.deviceManager != null) {
            this.deviceManager.notifyConnected(on);
        }
        // On link-up the stored gain and zoom are sent again.
        if (on) {
            // Gain goes first, then zoom; both pass through the same clamps as user changes.
            this.setLevel(this.config.gain);
            this.setMode(this.config.zoom);
        }
    }

    @Override
    public void onStatus(byte[] data) {
        // Only status frames are read: at least 4 bytes starting 0x5A 0xA5 (90 and -91 as signed
        // bytes). Anything else is ignored.
        if (data.length >= 4 && data[0] == 90 && data[1] == -91) {
            boolean wasLive = this.live;
            this.live = (data[2] & 0x80) != 0;
            this.reportedMode = data[2] & 3;
            // The gain is the low 7 bits, so bit 7 of b3 is dropped.
            this.reportedLevel = data[3] & 0x7F;
            // Listeners hear only changes of the live state, not every status frame.
            if (wasLive != this.live && this.deviceManager != null) {
                this.deviceManager.notifyLive(this.live);
            }
        }
    }

    @Override
    public void onImageData(byte[] data) {
        // Nothing is published while holding, or while feed returns less than 2.
        if (this.isHolding() || this.scanner.feed(data) < 2) {
            return;
        }
        StoredRecord record = new StoredRecord();
        record.timestamp = this.scanner.lastUpdate;
        record.state = this.config;
        record.data = this.scanner.getImage();
        record.mode = this.getMode();
        record.level = this.getBrightness();
        // For index 1 the record is converted, and the null check below drops a null result.
        if (this.index == 1) {
            record = Frame.fromSource(record, this.lineIndex);
        }
        if (record != null && this.deviceManager != null) {
            this.deviceManager.notifyUpdate(record);
        }
    }

    @Override
    public byte[] nextCommandBytes(int tick) {
        // Commands come first, then the 4-byte status; this class adds no commands of its own.
        return ProfileBase.concat(this.buildCommandBytes(tick), this.buildStatusBytes(tick));
    }

    public byte[] buildCommandBytes(int tick) {
        return null;
    }

    public byte[] buildStatusBytes(int tick) {
        byte[] status = {90, -91, 0, 0};
        if (this.sending) {
            status[2] |= 0x80;
        }
        status[2] |= (byte) (this.mode & 3);
        // The clamp in setLevel keeps the gain within 7 bits (105 is 0x69), so nothing is lost to
        // the mask.
        status[3] = (byte) (this.level & 0x7F);
        return status;
    }

    public boolean isHolding() {
        return false;
    }

    public int getMode() {
        return this.reportedMode;
    }

    public int getBrightness() {
        return this.reportedLevel;
    }

    public void setLevel(int level) {
        // 20 becomes 30 and 120 becomes 105; config stores the clamped value.
        this.level = level < 30 ? 30 : (level > 105 ? 105 : level);
        this.config.setGain(this.level);
    }

    public void setMode(int mode) {
        // Clamped to 0..3 so the zoom fits the two status bits.
        this.mode = mode < 0 ? 0 : (mode > 3 ? 3 : mode);
        this.config.setZoom(this.mode);
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    @Override
    public void toggleLive() {
        // Requests the opposite of the probe's reported state, not of the last request.
        this.setSending(!this.live);
    }

    @Override
    public boolean isLive() {
        return this.live;
    }

    @Override
    public void decreaseLevel() {
        this.setLevel(this.level - 1);
    }

    @Override
    public void increaseLevel() {
        this.setLevel(this.level + 1);
    }

    @Override
    public void decreaseZoom() {
        // Steps from the reported zoom, not from the last requested one.
        this.setMode(this.getMode() - 1);
    }

    @Override
    public void increaseZoom() {
        this.setMode(this.getMode() + 1);
    }
}
