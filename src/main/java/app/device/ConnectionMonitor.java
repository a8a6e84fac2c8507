/*
 * Tracks three socket links, its own socket plus the inherited data and control links, in a
 * three-bit status mask and reports readiness to the handler. Connect callbacks set bits and mark
 * the monitor connected once all three are up. Reset callbacks clear bits and drop it. A periodic
 * keep-alive retries openLinks while disconnected, and received packets are routed by the link
 * they arrived on.
 */
package app.device;

public class ConnectionMonitor extends LinkManager {

    /**
     * Created lazily by openLinks and nulled by closeLinks, so a reopen after a close always
     * builds a fresh connection.
     */
    public SocketConnection socket = null;
    /**
     * Bit 0 is the own socket, bit 1 the data link and bit 2 the control link; 7 means all three
     * are up.
     */
    public int status = 0;

    public ConnectionMonitor(ProfileBase sink) {
        super(sink);
    }

    @Override
    public void sendKeepAlive() {
        tickCount++;

        boolean connected;
        synchronized (this) {
            connected = this.connected;
        }
        // While disconnected, reconnection is tried on ticks 10, 20, 30 and so on, not on every
        // keep-alive.
        if (!connected && tickCount % 10 == 0) {

            openLinks();
        }
    }

    @Override
    public void openLinks() {
        if (socket == null) {

            socket = new SocketConnection(this);
            // State 1 tags this socket so updateConnection and resetConnection can tell it apart
            // from the inherited links.
            socket.state = 1;
        }
        super.openLinks();
        if (!socket.isConnected()) {

            // The host comes from the probe.host system property, falling back to a built-in
            // default; the port is 5001.
            socket.connect(System.getProperty("probe.host", "192.168.1.1"), 5001, 990);
        }
    }

    @Override
    public void updateConnection(SocketConnection conn) {
        // The checks run in order, so if two links share a state value only the first match sets
        // its bit.
        if (conn.state == socket.state) {

            status |= 1;
        } else if (conn.state == dataLink.state) {

            status |= 2;
        } else if (conn.state == controlLink.state) {

            status |= 4;
        }

        boolean wasConnected = this.connected;
        // Example: status 3 (socket and data link up) becomes 7 when the control link reports,
        // which marks the monitor connected and clears both read timeouts; only resetConnection
        // sets connected back to false.
        if (status == 7) {
            this.connected = true;
            dataLink.setReadTimeout(0);
            controlLink.setReadTimeout(0);
        }

        boolean isConnected = this.connected;
        if (wasConnected != isConnected) {

            handler.setEnabled(isConnected);
        }
    }

    @Override
    public void onPacketReceived(SocketConnection conn, byte[] data, int size) {
        if (size > 0) {
            byte[] payload;
            // Copies only when the buffer is longer than size, so handlers get exactly size bytes;
            // a size of zero or less means no callback.
            if (data.length > size) {
                payload = new byte[size];
                System.arraycopy(data, 0, payload, 0, size);
            } else {
                payload = data;
            }

            data = payload;
        } else {
            data = null;
        }

        int state = conn.state;
        if (state == dataLink.state) {
            // Packet originates from the primary data link.
            if (data != null && handler != null) {

                handler.onImageData(data);
            }
        } else {
            // Packet originates from any other link.
            if (data != null && handler != null) {

                handler.onStatus(data);
            }
        }

        conn.setReadTimeout(0);
    }
    @Override
    public void closeLinks() {
        super.closeLinks();

        SocketConnection sc = socket;
        if (sc != null) {
            sc.disconnect();
            socket = null;
        }
    }

    @Override
    public void resetConnection(SocketConnection conn) {
        boolean wasConnected = this.connected;

        SocketConnection mainLink = socket;
        if (mainLink != null) {
            int id = conn.state;
            // With no own socket, bit 0 is cleared whatever link reset.
            if (id == mainLink.state) {

                status &= 0xFE;
            } else {
                SocketConnection prim = dataLink;
                // A missing or matching data link clears bit 1; otherwise a missing or matching
                // control link clears bit 2, and an unrecognised link clears nothing.
                if (prim != null && id != prim.state) {
                    SocketConnection sec = controlLink;
                    if (sec == null || id == sec.state) {

                        status &= 0xFB;
                    }
                } else {

                    status &= 0xFD;
                }
            }
        } else {

            status &= 0xFE;
        }

        // Any cleared bit drops status below 7, so losing one link marks the whole monitor
        // disconnected.
        if (status < 7) {

            this.connected = false;
        }

        boolean isConnected = this.connected;
        if (wasConnected != isConnected) {
            // Report the changed link state to the handler.
            handler.setEnabled(isConnected);
        }
    }
}
