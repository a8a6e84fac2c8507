package app.device;

/**
 * Controller for a link that exchanges 4-byte packets: status packets headed 0x5A 0xA5 and seek
 * packets headed 0x5C 0xC5.
 */
public class ThreeLinkProfile extends ProfileBase
{
    /**
     * live, mode and reportedGain hold the last values read in onStatus. zoomLevel and gainLevel
     * hold the values this side sends.
     */
    public boolean live;
    public int mode;
    public int reportedGain;
    public int zoomLevel;
    public int gainLevel;
    public boolean sending;
    public ConnectionMonitor port;
    
    public ThreeLinkProfile() {
        // The monitor receives this controller before start runs. Status sends are skipped
        // while its socket is null.
        this.port = new ConnectionMonitor(this);
    }

    @Override
    public void start() {
        this.port.startKeepAlive();
    }

    @Override
    public boolean isActive() {
        // This reports the monitor's connection, not the live flag.
        return this.port.isConnected();
    }
    
    @Override
    public void setEnabled(final boolean on) {
        // Listeners hear of the change before the gain is clamped or any packet is sent.
        if (this.deviceManager != null) {
            this.deviceManager.notifyConnected(on);
        }
        if (on) {
            // Both values are read before the setters below write back to config.
            final int gain = this.config.gain;
            final int zoom = this.config.zoom;
            int n;
            // The stored gain is clamped to 30..105 before becoming the gainLevel. For example,
            // 120 becomes 105 and 10 becomes 30.
            if ((n = gain) > 105) {
                n = 105;
            }
            else if (n < 30) {
                n = 30;
            }
            this.gainLevel = n;
            // This first packet carries the new gainLevel with the current zoomLevel. config is
            // updated only afterwards.
            this.sendStatus(this.live);
            this.config.setGain(this.gainLevel);
            // setZoomLevel clamps the stored zoom to 0..3 and sends another status packet.
            this.setZoomLevel(zoom);
            this.sending = false;
            // The last packet always goes out with the flag bit clear, whatever live holds.
            this.sendStatus(false);
        }
    }
    
    // Status packet: header 0x5A 0xA5, flag and level bits, then the value 30..105 scaled to 0..127
    public void sendStatus(final boolean b) {
        final byte[] array = {90, -91, 0, 0};
        if (b) {
            // The flag goes in the top bit of byte 2, and the zoom level in its low two bits.
            array[2] |= 0x80;
        }
        array[2] |= (byte)(this.zoomLevel & 0x3);
        final double offset = (float)(this.gainLevel - 30);
        Double.isNaN(offset);
        // The value is rounded to 0..127. For example, 67 gives offset 37, 37/75*127 is about
        // 62.65, plus 0.5 gives 63. The value 105 gives 127. The mask keeps the byte within 7
        // bits.
        array[3] |= (byte)(0x7F & (int)(offset / 75.0 * 127.0 + 0.5));
        // With no socket the packet is silently dropped.
        SocketConnection socket = this.port.socket;
        if (socket != null) {
            socket.sendData(array, 0);
        }
    }
    
    @Override
    public void seek(final int value) {
        // Only values 1..13 are sent, each in both of the last two bytes. Other values do nothing.
        if (value > 0 && value <= 13) {
            final byte[] array = new byte[4];
            // The seek header 0x5C 0xC5 differs from the status header, so the two packet kinds
            // are told apart by their first two bytes.
            array[0] = 92;
            array[1] = -59;
            array[2] = (array[3] = (byte)value);
            if (this.port.socket != null) {
                this.port.socket.sendData(array, 0);
            }
        }
    }
    
    @Override
    public void stop() {
        // The lock is held on the monitor so the keep-alive thread and links are torn down
        // together. The running flag is cleared before the reference is dropped.
        synchronized (this.port) {
            // The null check lets stop run when no keep-alive thread is set, for example on a
            // second call.
            if (this.port.keepAliveThread != null) {
                this.port.keepAliveThread.running = false;
            }
            this.port.keepAliveThread = null;
            this.port.closeLinks();
        }
    }
    
    @Override
    public void toggleLive() {
        // sending becomes the opposite of the last reported live state, and that value is sent
        // as the flag.
        this.sending = !this.live;
        // sending records the requested state. live changes only when onStatus reports it.
        this.sendStatus(this.sending);
    }
    
    @Override
    public void onImageData(final byte[] array) {
        // A record is built only when the scanner reports at least 2 from feeding this data.
        if (this.scanner.feed(array) >= 2) {
            StoredRecord sourceFrame = new StoredRecord();
            sourceFrame.timestamp = this.scanner.lastUpdate;
            sourceFrame.state = this.config;
            sourceFrame.data = this.scanner.getImage();
            sourceFrame.mode = this.mode;
            sourceFrame.level = this.reportedGain;
            // Only when index is 1 is the record converted, using the decoder's buffer size.
            if (this.index == 1) {
                sourceFrame = Frame.fromSource(sourceFrame, this.lineIndex);
            }
            if (this.deviceManager != null) {
                this.deviceManager.notifyUpdate(sourceFrame);
            }
        }
    }
    
    @Override
    public void decreaseLevel() {
        // The gainLevel steps down by 1 and never goes below 30.
        if (this.gainLevel > 30) {
            // One step moves the packet value by about 1.7. For example, 30 sends 0 and 31 sends
            // 2.
            --this.gainLevel;
        }
        this.sendStatus(this.live);
        this.config.setGain(this.gainLevel);
    }
    
    @Override
    public void onStatus(final byte[] array) {
        // Input shorter than 4 bytes, or without the 0x5A 0xA5 header, is ignored.
        if (array.length >= 4 && array[0] == 90 && array[1] == -91) {
            // The old flag is kept so that a change can be detected after the field is rewritten.
            final boolean live = this.live;
            if ((array[2] & 0x80) != 0x0) {
                this.live = true;
            }
            else {
                this.live = false;
            }
            // mode holds the zoom bits the device reports. increaseZoom and decreaseZoom step from
            // it, not from zoomLevel.
            this.mode = (array[2] & 0x3);
            // The mask drops the top bit, so any byte from -128 to 127 gives 0..127.
            final double n = (float)(array[3] & 0x7F);
            Double.isNaN(n);
            // This inverts the sendStatus scaling. For example, 63 maps to 63/127*75+30, about
            // 67.2, which rounds to 67. The value 0 maps to 30 and 127 maps to 105.
            this.reportedGain = (int)(n / 127.0 * 75.0 + 30.0 + 0.5);
            // Listeners are told only when the power bit actually changes.
            if (live != this.live && this.deviceManager != null) {
                this.deviceManager.notifyLive(this.live);
            }
        }
    }
    
    @Override
    public boolean isLive() {
        return this.live;
    }
    
    @Override
    public void decreaseZoom() {
        // This steps the zoom down from the last reported one. setZoomLevel clamps -1 up to 0.
        this.setZoomLevel(this.mode - 1);
    }
    
    public void setZoomLevel(int zoomLevel) {
        // The zoom level is clamped to 0..3, so it fits the two status bits.
        if (zoomLevel < 0) {
            zoomLevel = 0;
        }
        else if (zoomLevel > 3) {
            zoomLevel = 3;
        }
        this.zoomLevel = zoomLevel;
        // The packet goes out before config stores the clamped zoom.
        this.sendStatus(this.live);
        this.config.setZoom(this.zoomLevel);
    }
    
    @Override
    public void increaseLevel() {
        // The gainLevel steps up by 1 and never exceeds 105.
        if (this.gainLevel < 105) {
            ++this.gainLevel;
        }
        this.sendStatus(this.live);
        this.config.setGain(this.gainLevel);
    }
    
    @Override
    public void increaseZoom() {
        // This steps the zoom up from the last reported one. setZoomLevel clamps 4 down to 3.
        this.setZoomLevel(this.mode + 1);
    }
}
