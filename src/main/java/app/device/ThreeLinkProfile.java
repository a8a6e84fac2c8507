package app.device;

public class ThreeLinkProfile extends ProfileBase
{
    public boolean powered;
    public int mode;
    public int fanSpeed;
    public int fanLevel;
    public int temperature;
    public boolean autoMode;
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
        return this.port.isConnected();
    }
    
    @Override
    public void setEnabled(final boolean on) {
        // Listeners hear of the change before the gain is clamped or any packet is sent.
        if (this.deviceManager != null) {
            this.deviceManager.notifyDeviceChanged(on);
        }
        if (on) {
            final int gain = this.config.gain;
            final int zoom = this.config.zoom;
            int n;
            // The stored gain is clamped to 30..105 before becoming the temperature. For example,
            // 120 becomes 105 and 10 becomes 30.
            if ((n = gain) > 105) {
                n = 105;
            }
            else if (n < 30) {
                n = 30;
            }
            this.temperature = n;
            this.sendStatus(this.powered);
            this.config.setGain(this.temperature);
            // setFan clamps the stored zoom to 0..3 and sends another status packet.
            this.setFan(zoom);
            this.autoMode = false;
            // The last packet always goes out with the flag bit clear, whatever powered holds.
            this.sendStatus(false);
        }
    }
    
    // Status packet: header 0x5A 0xA5, flag and level bits, then the value 30..105 scaled to 0..127
    public void sendStatus(final boolean b) {
        final byte[] array = {90, -91, 0, 0};
        if (b) {
            // The flag goes in the top bit of byte 2, and the fan level in its low two bits.
            array[2] |= 0x80;
        }
        array[2] |= (byte)(this.fanLevel & 0x3);
        final double offset = (float)(this.temperature - 30);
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
            if (this.port.keepAliveThread != null) {
                this.port.keepAliveThread.running = false;
            }
            this.port.keepAliveThread = null;
            this.port.closeLinks();
        }
    }
    
    @Override
    public void toggleLive() {
        // autoMode becomes the opposite of the last reported powered state, and that value is sent
        // as the flag.
        this.autoMode = !this.powered;
        this.sendStatus(this.autoMode);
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
            sourceFrame.level = this.fanSpeed;
            // Only when index is 1 is the record converted, using the decoder's buffer size.
            if (this.index == 1) {
                sourceFrame = Frame.fromSource(sourceFrame, this.bufferSize);
            }
            if (this.deviceManager != null) {
                this.deviceManager.notifyUpdate(sourceFrame);
            }
        }
    }
    
    @Override
    public void decreaseLevel() {
        // The temperature steps down by 1 and never goes below 30.
        if (this.temperature > 30) {
            --this.temperature;
        }
        this.sendStatus(this.powered);
        this.config.setGain(this.temperature);
    }
    
    @Override
    public void onStatus(final byte[] array) {
        // Input shorter than 4 bytes, or without the 0x5A 0xA5 header, is ignored.
        if (array.length >= 4 && array[0] == 90 && array[1] == -91) {
            final boolean powered = this.powered;
            if ((array[2] & 0x80) != 0x0) {
                this.powered = true;
            }
            else {
                this.powered = false;
            }
            this.mode = (array[2] & 0x3);
            final double n = (float)(array[3] & 0x7F);
            Double.isNaN(n);
            // This inverts the sendStatus scaling. For example, 63 maps to 63/127*75+30, about
            // 67.2, which rounds to 67. The value 0 maps to 30 and 127 maps to 105.
            this.fanSpeed = (int)(n / 127.0 * 75.0 + 30.0 + 0.5);
            // Listeners are told only when the power bit actually changes.
            if (powered != this.powered && this.deviceManager != null) {
                this.deviceManager.notifyStateChanged(this.powered);
            }
        }
    }
    
    @Override
    public boolean isLive() {
        return this.powered;
    }
    
    @Override
    public void decreaseZoom() {
        // This steps the fan down from the last received mode. setFan clamps -1 up to 0.
        this.setFan(this.mode - 1);
    }
    
    public void setFan(int fanLevel) {
        // The fan level is clamped to 0..3, so it fits the two status bits.
        if (fanLevel < 0) {
            fanLevel = 0;
        }
        else if (fanLevel > 3) {
            fanLevel = 3;
        }
        this.fanLevel = fanLevel;
        this.sendStatus(this.powered);
        this.config.setZoom(this.fanLevel);
    }
    
    @Override
    public void increaseLevel() {
        // The temperature steps up by 1 and never exceeds 105.
        if (this.temperature < 105) {
            ++this.temperature;
        }
        this.sendStatus(this.powered);
        this.config.setGain(this.temperature);
    }
    
    @Override
    public void increaseZoom() {
        // This steps the fan up from the last received mode. setFan clamps 4 down to 3.
        this.setFan(this.mode + 1);
    }
}
