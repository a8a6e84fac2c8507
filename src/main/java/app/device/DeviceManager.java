/*
 * Tracks which device the app is attached to and keeps one profile connection open for it. A
 * background DiscoveryThread polls about once a second. A selected USB session takes precedence;
 * otherwise it listens for UDP datagrams on port 52012 and, when no packet supplied a name, uses
 * the Wi-Fi SSID as the identity. Each identity change goes to findDevice or findUsbDevice, which
 * map a model prefix listed in supportedModels to a SonarParams subclass. updateDevice then stops
 * the old profile, starts the new one and broadcasts the change, and dispatchMessage copies every
 * notification to each registered Handler.
 */
package app.device;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.support.v8.renderscript.RenderScript;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Created through getInstance. The constructor leaves supportedModels and blockedIds null, so both
 * lookups return null until a caller fills in supportedModels.
 */
public class DeviceManager {
    /**
     * getInstance fills this on its first call that has a non-null Context.
     */
    public static DeviceManager instance; // Singleton instance

    public Context context;
    /**
     * Every message built by updateDevice and the notify methods is copied to each Handler in this
     * list, in list order.
     */
    public ArrayList<Handler> handlers;

    /**
     * Device chosen by the last updateDevice call that changed it; null when nothing is attached.
     */
    public SonarParams currentDevice;
    /**
     * Profile created from currentDevice and replaced whenever updateDevice switches devices; its
     * isActive() state lets updateDevice keep currentDevice when discovery loses sight of the
     * device.
     */
    public ProfileBase connection;

    /**
     * Model names the app accepts. Both lookups walk this array in order, so an entry's position
     * decides which match wins; null disables both lookups.
     */
    public String[] supportedModels;
    /**
     * Compared against the string form of a found device's sideband value; a match makes
     * findDevice return null.
     */
    public String[] blockedIds;

    /**
     * True after a USB session drove a lookup; the next poll without a session uses it to run the
     * clearing lookup exactly once.
     */
    public boolean searching;
    /**
     * Replaced by each flags-0 UDP packet and set to null by updateDevice when the device is
     * dropped.
     */
    public SonarParams.Offset deviceInfo;

    /**
     * Non-null while discovery is enabled; setDiscoveryEnabled creates it and detaches it.
     */
    public DiscoveryThread discoveryThread = null;

    /**
     * Polling loop that works out a device identity on each pass and hands every change to a
     * lookup and then to updateDevice. Its fields persist across passes, so an identity that
     * repeats causes no reconnect.
     */
    public class DiscoveryThread extends Thread {
        /**
         * Bound to UDP port 52012 in run. setDiscoveryEnabled(false) may close it from another
         * thread, which makes a pending receive throw and end the wait.
         */
        public DatagramSocket socket;

        /**
         * volatile so that the false written by setDiscoveryEnabled is seen by this thread at the
         * top of its next pass.
         */
        public volatile boolean running = true;
        /**
         * Identity last applied. It changes only when updateDevice returns true, so a lookup that
         * changed nothing is retried on the next pass.
         */
        public String lastDeviceId = "";
        /**
         * Time of the last received datagram, whatever its contents; more than 3000 ms without one
         * clears deviceName.
         */
        public Date lastSeen = new Date();
        /**
         * Name from the most recent recognised packet; empty means the SSID is used instead.
         */
        public String deviceName = "";

        /**
         * Drops every zero byte rather than stopping at the first one, and casts each remaining
         * byte straight to char. Bytes above 0x7F are sign-extended by that cast into the
         * U+FF80..U+FFFF range. Example: {'A', 0, 'B'} gives "AB".
         */
        public final String readString(byte[] buffer) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < buffer.length; i++) {
                if (buffer[i] != 0) {
                    sb.append((char) buffer[i]);
                }
            }

            return sb.toString();
        }

        public void run() {
            // If this thread already holds a socket, it closes it and waits one second before
            // binding the port again.
            if (socket != null) {
                socket.close();
                socket = null;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            try {
                // The 500 ms timeout keeps receive from blocking indefinitely, so the running flag
                // is rechecked regularly. If binding fails, socket stays null and only the USB and
                // SSID paths work.
                socket = new DatagramSocket(52012);
                socket.setSoTimeout(500);
            } catch (SocketException e) {
                e.printStackTrace();
            }

            while (running) {

                try {
                    // Paces the loop. With the 500 ms receive timeout, a pass takes roughly 1 to
                    // 1.5 s when no packets arrive.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A non-null session ends the pass through continue, so UDP and SSID discovery run
                // only when no USB session is selected.
                UsbDeviceManager.DeviceSession session = UsbDeviceManager.getInstance(null).selectSession();
                if (session != null) {
                    // USB device switching performed the same way as WiFi
                    if (!lastDeviceId.equals(session.name)) {
                        // The vendor and product IDs pick the model. lastDeviceId takes the
                        // session name only if updateDevice reported a change, so a lookup that
                        // changed nothing is retried the next second.
                        SonarParams device = findUsbDevice(session.device.getVendorId(), session.device.getProductId());
                        if (updateDevice(device)) {
                            lastDeviceId = session.name;
                        }
                        // Set even when the lookup failed, so losing the session still triggers
                        // the one-time clearing branch below.
                        searching = true;
                    }
                    continue;
                } else {
                    if (searching) {
                        // With IDs 0 and 0, no branch of findUsbDevice matches, so it returns
                        // null. updateDevice(null) then drops the device unless its connection is
                        // still active.
                        SonarParams device = findUsbDevice(0, 0);
                        if (updateDevice(device)) {
                            lastDeviceId = "";
                        }
                        searching = false;
                    }
                }

                // A fresh 1024-byte buffer on each pass; receive truncates longer datagrams to
                // this length.
                byte[] udpData = new byte[1024];
                DatagramPacket packet = new DatagramPacket(udpData, udpData.length);
                boolean received = false;
                try {
                    if (socket != null) {
                        // Waits up to 500 ms. A timeout, or a socket closed by
                        // setDiscoveryEnabled, raises an IOException and leaves received false.
                        socket.receive(packet);
                        received = true;
                    }
                } catch (IOException e) {
                }

                // With no context the id stays empty. findDevice("") matches no prefix and returns
                // null.
                String deviceId = "";

                if (received) {
                    // Trims the buffer to the bytes actually received, so the length checks below
                    // see the real packet size.
                    udpData = Arrays.copyOf(udpData, packet.getLength());
                    // All four header bytes (55 AA FF 00) must match for the packet
                    // to go on. The length check of 8 covers the flags byte read at index 7.
                    if (udpData.length >= 8 && (udpData[0] == (byte) 0x55 && udpData[1] == (byte) 0xaa && udpData[2] == (byte) 0xff && udpData[3] == (byte) 0x00)) {
                        for (int i = 0; i < udpData.length - 1; i++) {
                            i++;
                            i--;
                        }

                        // Byte 7 selects the layout: 0 needs at least 96 bytes and 128 needs at
                        // least 56. Any other value, or a shorter packet, leaves deviceName
                        // unchanged.
                        int flags = udpData[7] & 0xff;
                        if (flags == 0 && udpData.length >= 96) {
                            int code = udpData[8] & 0xff;
                            int day = udpData[11] & 0xff;
                            int month = udpData[12] & 0xff;
                            byte[] chBuffer = new byte[16];
                            // Layout for flags 0: three 16-byte text fields at offsets 16, 32 and
                            // 48, then a 32-byte name at 64..95, which is why 96 bytes are
                            // required.
                            System.arraycopy(udpData, 16, chBuffer, 0, 16);
                            final String SN = readString(chBuffer);
                            System.arraycopy(udpData, 32, chBuffer, 0, 16);
                            final String SKU = readString(chBuffer);
                            System.arraycopy(udpData, 48, chBuffer, 0, 16);
                            final String BuildDate = readString(chBuffer);
                            // A new 32-byte buffer is needed because the name field is twice the
                            // size of the earlier fields.
                            chBuffer = new byte[32];
                            System.arraycopy(udpData, 64, chBuffer, 0, 32);
                            deviceName = readString(chBuffer);

                            // Replaced on each such packet; value is always 0 here because this
                            // branch requires flags == 0.
                            deviceInfo = new SonarParams.Offset();
                            deviceInfo.value = flags;
                        } else if (flags == 128 && udpData.length >= 56) {
                            // Layout for flags 128: a 16-byte field at offset 16 and a 24-byte
                            // name at 32..55, which matches the 56-byte minimum.
                            byte[] chBuffer = new byte[16];
                            System.arraycopy(udpData, 16, chBuffer, 0, 16);
                            final String SN = readString(chBuffer);
                            byte[] chBufferEx = new byte[24];
                            System.arraycopy(udpData, 32, chBufferEx, 0, 24);
                            deviceName = readString(chBufferEx);
                        }
                    }
                    // Any received datagram, even one with a wrong header, refreshes lastSeen.
                    lastSeen = new Date();
                } else {
                    // Example: with the last packet at t and now t+3001 ms, the gap exceeds 3000,
                    // so the name is cleared and the SSID path takes over below.
                    if (System.currentTimeMillis() - lastSeen.getTime() > 3000) {
                        deviceName = "";
                    }
                }

                if (context != null) { // if we actually have a context
                    // A packet-supplied name wins; the SSID is read only when no recent packet
                    // supplied a name.
                    deviceId = deviceName;
                    if (deviceId.isEmpty()) {
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE);
                        assert wifiManager != null;
                        // getSSID returns the network name wrapped in double quotes. Stripping
                        // them lets it match model prefixes such as "SV-1 ".
                        deviceId = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
                    }
                }

                // Only a change of identity triggers a lookup, so a device that keeps sending the
                // same name is not reconnected every second.
                if (!lastDeviceId.equals(deviceId)) {
                    SonarParams device = findDevice(deviceId);
                    if (updateDevice(device)) {
                        lastDeviceId = deviceId;
                    }
                }
            }

            // Discovery may have been disabled before the socket was bound, when there was
            // nothing yet to close; the thread releases the port itself as it ends.
            DatagramSocket bound = socket;
            if (bound != null) {
                bound.close();
            }
        }
    }

    /**
     * Enabling again while a thread exists does nothing. Disabling clears the flag and closes the
     * socket so that a waiting receive returns at once. The thread finishes its current pass and
     * exits, and this method does not wait for it.
     */
    public void setDiscoveryEnabled(boolean state) {
        if (state) {
            if (discoveryThread == null) {
                discoveryThread = new DiscoveryThread();
                discoveryThread.start();
            }
        } else {
            if (discoveryThread != null) {
                discoveryThread.running = false;

                if (discoveryThread.socket != null) {
                    discoveryThread.socket.close();
                    discoveryThread.socket = null;
                }

                // Cleared at once, so a later enable creates a new thread rather than reusing this
                // one.
                discoveryThread = null;
            }
        }
    }

    /**
     * Walks supportedModels in order. For the first entry whose name, followed by a space, starts
     * deviceId, it builds the matching SonarParams subclass. Entries that match nothing are
     * skipped through continue, and the break after a match stops the walk. The trailing space
     * keeps similar prefixes apart: "SV-1S 123" does not start with "SV-1 ", so only an "SV-1S"
     * entry can match it. Several models share a class; SS-2, SS-2S and SS-3S all give WapDevice.
     */
    public SonarParams findDevice(final String deviceId) {
        // A null model list means nothing is supported, so every lookup returns null.
        if (supportedModels == null) {
            return null;
        }

        SonarParams device = null;
        for (int i = 0; i < supportedModels.length; i++) {
            // Each branch needs both the entry name and the id prefix to match. An id whose model
            // is absent from supportedModels falls through to continue even though a class exists
            // for it.
            if (supportedModels[i].equals("SV-1") && deviceId.startsWith("SV-1 ")) {
                device = new WmpProfile(deviceId);
            } else if (supportedModels[i].equals("SV-1S") && deviceId.startsWith("SV-1S ")) {
                device = new WmpDevice(deviceId);
            } else if (supportedModels[i].equals("SV-1A") && deviceId.startsWith("SV-1A ")) {
                device = new WmpProfile2(deviceId);
            } else if (supportedModels[i].equals("SV-1SA") && deviceId.startsWith("SV-1SA ")) {
                device = new Sv1saDevice(deviceId);
            } else if (supportedModels[i].equals("SV-2") && deviceId.startsWith("SV-2 ")) {
                device = new WmpSettings(deviceId);
            } else if (supportedModels[i].equals("HD-1A") && deviceId.startsWith("HD-1A ")) {
                device = new WmpDevice2(deviceId);
            } else if (supportedModels[i].equals("SS-1") && deviceId.startsWith("SS-1 ")) {
                device = new WspDevice(deviceId);
            } else if (supportedModels[i].equals("SS-2") && deviceId.startsWith("SS-2 ")) {
                device = new WapDevice(deviceId);
            } else if (supportedModels[i].equals("SS-1A") && deviceId.startsWith("SS-1A ")) {
                device = new Ss1aDevice(deviceId);
            } else if (supportedModels[i].equals("SS-1S") && deviceId.startsWith("SS-1S ")) {
                device = new WspProbe(deviceId);
            } else if (supportedModels[i].equals("SS-2S") && deviceId.startsWith("SS-2S ")) {
                device = new WapDevice(deviceId);
            } else if (supportedModels[i].equals("SS-3S") && deviceId.startsWith("SS-3S ")) {
                device = new WapDevice(deviceId);
            } else if (supportedModels[i].equals("SL-1") && deviceId.startsWith("SL-1 ")) {
                device = new WlpProfile2(deviceId);
            } else if (supportedModels[i].equals("SL-2") && deviceId.startsWith("SL-2 ")) {
                device = new WlpProfile2(deviceId);
            } else if (supportedModels[i].equals("SL-3") && deviceId.startsWith("SL-3 ")) {
                device = new WhpDevice(deviceId);
            } else if (supportedModels[i].equals("SL-1S") && deviceId.startsWith("SL-1S ")) {
                device = new WlpProbe(deviceId);
            } else if (supportedModels[i].equals("SL-2S") && deviceId.startsWith("SL-2S ")) {
                device = new WlpProbe(deviceId);
            } else if (supportedModels[i].equals("SL-3S") && deviceId.startsWith("SL-3S ")) {
                device = new WhpDevice(deviceId);
            } else if (supportedModels[i].equals("SL-2C") && deviceId.startsWith("SL-2C ")) {
                device = new WlpProfile(deviceId);
            } else if (supportedModels[i].equals("SS-3C") && deviceId.startsWith("SS-3C ")) {
                device = new WapProfile(deviceId);
            } else if (supportedModels[i].equals("SL-3V") && deviceId.startsWith("SL-3V ")) {
                device = new WhpDevice(deviceId);
            } else if (supportedModels[i].equals("SC-1S") && deviceId.startsWith("SC-1S ")) {
                device = new WcpProbe(deviceId);
            } else if (supportedModels[i].equals("SC-2S") && deviceId.startsWith("SC-2S ")) {
                device = new Sc2sDevice(deviceId);
            } else if (supportedModels[i].equals("SF-1") && deviceId.startsWith("SF-1 ")) {
                device = new Sf1Device(deviceId);
            } else if (supportedModels[i].equals("SF-1A") && deviceId.startsWith("SF-1A ")) {
                device = new WfpDevice(deviceId);
            } else if (supportedModels[i].equals("SF-1B") && deviceId.startsWith("SF-1B ")) {
                device = new Sf1bDevice(deviceId);
            } else if (supportedModels[i].equals("SU-1") && deviceId.startsWith("SU-1 ")) {
                device = new WupDevice(deviceId);
            } else if (supportedModels[i].equals("SU-2") && deviceId.startsWith("SU-2 ")) {
                device = new WupPreset(deviceId);
            } else if (supportedModels[i].equals("SX-1") && deviceId.startsWith("SX-1 ")) {
                device = new WxpConfig(deviceId);
            } else if (supportedModels[i].equals("SL-2T") && deviceId.startsWith("SL-2T ")) {
                device = new WlpDevice(deviceId);
            } else if (supportedModels[i].equals("SL-3T") && deviceId.startsWith("SL-3T ")) {
                device = new WhpDevice(deviceId);
            } else if (supportedModels[i].equals("KL-1") && deviceId.startsWith("KL-1 ")) {
                device = new KhaPreset(deviceId);
            } else if (supportedModels[i].equals("KL-2") && deviceId.startsWith("KL-2 ")) {
                device = new KhaPreset(deviceId);
            } else if (supportedModels[i].equals("KC-1") && deviceId.startsWith("KC-1 ")) {
                device = new KcbProbe(deviceId);
            } else if (supportedModels[i].equals("SS-3T") && deviceId.startsWith("SS-3T ")) {
                device = new WapDevice(deviceId);
            } else if (supportedModels[i].equals("SL-2H") && deviceId.startsWith("SL-2H ")) {
                device = new WlpDevice(deviceId);
            } else if (supportedModels[i].equals("SL-5C") && deviceId.startsWith("SL-5C ")) {
                device = new WlpProfile3(deviceId);
            } else if (supportedModels[i].equals("SX-1C") && deviceId.startsWith("SX-1C ")) {
                device = new Sx1cDevice(deviceId);
            } else if (supportedModels[i].equals("SS-5C") && deviceId.startsWith("SS-5C ")) {
                device = new WapProfile2(deviceId);
            } else if (supportedModels[i].equals("SS-5H") && deviceId.startsWith("SS-5H ")) {
                device = new WapDevice(deviceId);
            } else if (supportedModels[i].equals("KL-3C") && deviceId.startsWith("KL-3C ")) {
                device = new KhaPreset(deviceId);
            } else if (supportedModels[i].equals("KL-4C") && deviceId.startsWith("KL-4C ")) {
                device = new KhaPreset(deviceId);
            } else if (supportedModels[i].equals("KC-3C") && deviceId.startsWith("KC-3C ")) {
                device = new KcbDevice(deviceId);
            } else if (supportedModels[i].equals("KC-1C") && deviceId.startsWith("KC-1C ")) {
                device = new KcbProbe(deviceId);
            } else if (supportedModels[i].equals("KC-2C") && deviceId.startsWith("KC-2C ")) {
                device = new KcbProbe(deviceId);
            } else if (supportedModels[i].equals("SL-3C") && deviceId.startsWith("SL-3C ")) {
                device = new WhpPreset(deviceId);
            } else if (supportedModels[i].equals("SS-3H") && deviceId.startsWith("SS-3H ")) {
                device = new WapDevice(deviceId);
            } else if (supportedModels[i].equals("SX-2C") && deviceId.startsWith("SX-2C ")) {
                device = new Sx2cDevice(deviceId);
            } else if (supportedModels[i].equals("SX-3C") && deviceId.startsWith("SX-3C ")) {
                device = new Sx3cDevice(deviceId);
            } else if (supportedModels[i].equals("SX-4C") && deviceId.startsWith("SX-4C ")) {
                device = new Sx4cDevice(deviceId);
            } else if (supportedModels[i].equals("SX-5C") && deviceId.startsWith("SX-5C ")) {
                device = new WxpConfig(deviceId);
            } else if (supportedModels[i].equals("SX-1T") && deviceId.startsWith("SX-1T ")) {
                device = new Sx1tDevice(deviceId);
            } else if (supportedModels[i].equals("SC-2C") && deviceId.startsWith("SC-2C ")) {
                device = new WcpProbe(deviceId);
            } else if (supportedModels[i].equals("SS-3HS") && deviceId.startsWith("SS-3HS ")) {
                device = new WapDevice(deviceId);
            } else if (supportedModels[i].equals("KC-3CS") && deviceId.startsWith("KC-3CS ")) {
                device = new KcbDevice(deviceId);
            } else if (supportedModels[i].equals("SX-1CS") && deviceId.startsWith("SX-1CS ")) {
                device = new WxpConfig(deviceId);
            } else if (supportedModels[i].equals("SX-2CS") && deviceId.startsWith("SX-2CS ")) {
                device = new Sx2csDevice(deviceId);
            } else if (supportedModels[i].equals("SX-1CT") && deviceId.startsWith("SX-1CT ")) {
                device = new Sx1ctDevice(deviceId);
            } else if (supportedModels[i].equals("KW-1C") && deviceId.startsWith("KW-1C ")) {
                device = new KwDevice(deviceId);
            } else if (supportedModels[i].equals("PA-1C") && deviceId.startsWith("PA-1C ")) {
                device = new WapProfile2(deviceId);
            } else if (supportedModels[i].equals("SA-1C") && deviceId.startsWith("SA-1C ")) {
                device = new Sa1cDevice(deviceId);
            } else if (supportedModels[i].equals("SW-1C") && deviceId.startsWith("SW-1C ")) {
                device = new Sw1cDevice(deviceId);
            } else if (supportedModels[i].equals("SX-8CT") && deviceId.startsWith("SX-8CT ")) {
                device = new WapDevice(deviceId);
            } else if (supportedModels[i].equals("SL-5V") && deviceId.startsWith("SL-5V ")) {
                device = new WlpProfile(deviceId);
            } else if (supportedModels[i].equals("DM-1L") && deviceId.startsWith("DM-1L ")) {
                device = new WlpProfile(deviceId);
            } else if (supportedModels[i].equals("KX-1C") && deviceId.startsWith("KX-1C ")) {
                device = new WapDevice(deviceId);
            } else if (supportedModels[i].equals("KX-1CT") && deviceId.startsWith("KX-1CT ")) {
                device = new WapDevice(deviceId);
            } else if (supportedModels[i].equals("US-1C") && deviceId.startsWith("US-1C ")) {
                device = new UscProfile(deviceId);
            } else if (supportedModels[i].equals("UL-1C") && deviceId.startsWith("UL-1C ")) {
                device = new WlpProfile(deviceId);
            } else if (supportedModels[i].equals("UX-1C") && deviceId.startsWith("UX-1C ")) {
                device = new WapDevice(deviceId);
            } else if (supportedModels[i].equals("SS-3SA") && deviceId.startsWith("SS-3SA ")) {
                device = new WapDevice(deviceId);
            } else if (supportedModels[i].equals("SR-1C") && deviceId.startsWith("SR-1C ")) {
                device = new WrpProfile(deviceId);
            } else if (supportedModels[i].equals("SX-4CS") && deviceId.startsWith("SX-4CS ")) {
                device = new WxpConfig(deviceId);
            } else if (supportedModels[i].equals("SX-2CT") && deviceId.startsWith("SX-2CT ")) {
                device = new Sx2ctDevice(deviceId);
            } else if (supportedModels[i].equals("SS-1B") && deviceId.startsWith("SS-1B ")) {
                device = new Ss1bDevice(deviceId);
            } else if (supportedModels[i].equals("SX-7C") && deviceId.startsWith("SX-7C ")) {
                device = new Sx7cDevice(deviceId);
            } else if (supportedModels[i].equals("SX-7L") && deviceId.startsWith("SX-7L ")) {
                device = new Sx7lDevice(deviceId);
            } else if (supportedModels[i].equals("UL-3C") && deviceId.startsWith("UL-3C ")) {
                device = new WlpProfile(deviceId);
            } else if (supportedModels[i].equals("US-3C") && deviceId.startsWith("US-3C ")) {
                device = new UscPreset(deviceId);
            } else if (supportedModels[i].equals("US-2C") && deviceId.startsWith("US-2C ")) {
                device = new UscProfile(deviceId);
            } else if (supportedModels[i].equals("SS-5HS") && deviceId.startsWith("SS-5HS ")) {
                device = new WapDevice(deviceId);
            } else if (supportedModels[i].equals("SL-5H") && deviceId.startsWith("SL-5H ")) {
                device = new Sl5hSettings(deviceId);
            } else if (supportedModels[i].equals("UX-2C") && deviceId.startsWith("UX-2C ")) {
                device = new Ux2cDevice(deviceId);
            } else if (supportedModels[i].equals("SX-5H") && deviceId.startsWith("SX-5H ")) {
                device = new Sx5hDevice(deviceId);
            } else if (supportedModels[i].equals("UX-8C") && deviceId.startsWith("UX-8C ")) {
                device = new WapDevice(deviceId);
            } else if (supportedModels[i].equals("US-2T") && deviceId.startsWith("US-2T ")) {
                device = new UscPreset(deviceId);
            } else if (supportedModels[i].equals("EQ-1") && deviceId.startsWith("EQ-1 ")) {
                device = new EqcProfile(deviceId);
            } else if (supportedModels[i].equals("SU-3") && deviceId.startsWith("SU-3 ")) {
                device = new WupProbe(deviceId);
            } else if (supportedModels[i].equals("SV-3") && deviceId.startsWith("SV-3 ")) {
                device = new WmpProfile(deviceId);
            } else if (supportedModels[i].equals("HD-2") && deviceId.startsWith("HD-2 ")) {
                device = new WmpDevice2(deviceId);
            } else if (supportedModels[i].equals("SV-1E") && deviceId.startsWith("SV-1E ")) {
                device = new WmpDevice(deviceId);
            } else if (supportedModels[i].equals("SU-3A") && deviceId.startsWith("SU-3A ")) {
                device = new WupProbe(deviceId);
            } else if (supportedModels[i].equals("PL-1C") && deviceId.startsWith("PL-1C ")) {
                device = new PlConfig(deviceId);
            } else if (supportedModels[i].equals("UL-1H") && deviceId.startsWith("UL-1H ")) {
                device = new UlProfile(deviceId);
            } else if (supportedModels[i].equals("EQ-2") && deviceId.startsWith("EQ-2 ")) {
                device = new EqcProfile(deviceId);
            } else if (supportedModels[i].equals("EQ-3") && deviceId.startsWith("EQ-3 ")) {
                device = new EqcProfile(deviceId);
            } else if (supportedModels[i].equals("SF-2") && deviceId.startsWith("SF-2 ")) {
                device = new WfpProfile(deviceId);
            } else {
                // Reached when this entry matches nothing; the break below runs only after a
                // branch has assigned device.
                continue;
            }
            break;
        }

        // Blocking goes by sideband value, not by name. The device is built first and its sideband
        // turned into a string with "" + for comparison. Example: if sideband prints as 3, an
        // entry "3" blocks it.
        if (blockedIds != null && device != null) {
            for (String blocked : blockedIds) {
                if (blocked.equals("" + device.sideband)) {
                    device = null;
                    break;
                }
            }
        }

        return device;
    }

    /**
     * Stores the Context used later for the Wi-Fi lookup and starts with no device, no connection
     * and an empty handler list.
     */
    public DeviceManager(Context ctx) {
        this.context = ctx;
        this.currentDevice = null;
        this.deviceInfo = null;
        this.connection = null;
        this.supportedModels = null;
        this.blockedIds = null;
        this.searching = false;
        handlers = new ArrayList<>();
    }

    /**
     * Synchronized, so concurrent first calls create a single instance. A null Context never
     * creates one: it returns null before the first non-null call and the existing instance after
     * it. The first creation builds one RenderScript context and hands it, with the scripts made
     * from it, to the renderer, binder and image-processor statics. It then calls the preference
     * store and USB manager getInstance with the same Context, ignoring their results.
     */
    public static synchronized DeviceManager getInstance(Context ctx) {
        if (instance == null && ctx != null) {
            instance = new DeviceManager(ctx);

            RenderScript sharedScript = RenderScript.create(ctx);
            ImageScript filters = new ImageScript(sharedScript);
            SpectrogramRenderer.renderScript = sharedScript;
            SpectrogramRenderer.sharedScript = filters;
            ScriptBinder.attachScript(sharedScript, new ImageEnhanceScript(sharedScript));
            EnhancementScript imageScript = new EnhancementScript(sharedScript);
            ImageProcessor processor = ImageProcessor.getInstance();
            processor.renderScript = sharedScript;
            processor.script = imageScript;

            PreferenceStore.getInstance(ctx);

            UsbDeviceManager.getInstance(ctx);
        }

        return instance;
    }

    /**
     * Switches the tracked device and returns whether anything changed. A non-null device always
     * replaces the current one, even one describing the same device, and forces a reconnect. A
     * null device clears the current one only when there is no connection or the connection
     * reports inactive; otherwise nothing changes and false is returned. On a change, the old
     * profile is stopped before the new one is created. Message 8001, carrying the new device or
     * null, then goes to every handler.
     */
    public boolean updateDevice(final SonarParams device) {
        boolean needsUiUpdate = false;
        if (device != null) {
            this.currentDevice = device;
            needsUiUpdate = true;
        } else if (currentDevice != null && (connection == null || !connection.isActive())) {
            // Device no longer disoverable and persistent connection either not active or doesn't exist
            this.currentDevice = null;
            this.deviceInfo = null;
            needsUiUpdate = true;
        }

        if (needsUiUpdate) {
            if (connection != null) {
                connection.stop();
            }

            if (currentDevice != null) {
                connection = currentDevice.createProfile();
                // Set before start(), so the reference is already in place when the profile begins
                // running.
                connection.deviceManager = this;
                connection.start();
            } else {
                // With no device there is no profile. On the next null update, the connection ==
                // null test then clears nothing further because currentDevice is already null.
                connection = null;
            }
        }

        if (needsUiUpdate) {
            // Sent after the connection swap, so by the time handlers process 8001, connection
            // already refers to the new profile.
            Message msg = new Message();
            msg.obj = currentDevice;
            msg.what = 8001;
            dispatchMessage(msg);
        }

        return needsUiUpdate;
    }

    /**
     * Reads the model name and serial from the selected USB session through control transfers,
     * then matches vid and pid against supportedModels. Four models are fixed by product ID alone;
     * for product ID 0xBCFF, the name read from the device picks the model. Returns null when the
     * list is null, when no entry matches, or for any other vendor and product pair.
     */
    public SonarParams findUsbDevice(int vid, int pid) {
        if (supportedModels == null) {
            return null;
        }

        String deviceName = "";
        String deviceSerial = "";
        UsbDeviceManager.DeviceSession session = UsbDeviceManager.getInstance(null).selectSession();
        if (session != null) {
            UsbDeviceConnection connection = session.connection;

            // Model name reported by the device, zero bytes skipped
            byte[] buffer = new byte[16];
            // Request 0xC0 fills up to 16 bytes within a 100 ms timeout. If nothing is written,
            // the buffer stays zero and the name stays empty.
            connection.controlTransfer(0x80, 0xC0, 0, 0, buffer, 16, 100);
            for (int i = 0; i < 16; i++) {
                if (buffer[i] != 0) {
                    deviceName += (char)buffer[i];
                }
            }
        }

        // Serial number: leading digits and capital letters only
        UsbDeviceManager.DeviceSession serialSession = UsbDeviceManager.getInstance(null).selectSession();
        byte[] buffer = new byte[16];
        if (serialSession != null) {
            // Request 0xC4 reads the serial the same way. Copying stops at the first byte outside
            // 0-9 and A-Z, including a zero terminator.
            serialSession.connection.controlTransfer(0x80, 0xC4, 0, 0, buffer, 16, 100);
            for (int i = 0; i < 16; i++) {
                if (((buffer[i] >= '0') && (buffer[i] <= '9')) || ((buffer[i] >= 'A') && (buffer[i] <= 'Z'))) {
                    deviceSerial += (char) buffer[i];
                } else {
                    break;
                }
            }
        }

        // Serials of 3 characters or fewer are replaced by a fixed default; longer ones lose their
        // first three characters. Example: "ABC12345" becomes "12345".
        if (deviceSerial.isEmpty() || deviceSerial.length() <= 3) {
            deviceSerial = "GVBGCA001";
        } else {
            deviceSerial = deviceSerial.substring(3);
        }

        // Returns on the first hit. Every id is built as a model name, a space and the serial, the
        // same shape findDevice expects.
        for (int i = 0; i < supportedModels.length; i++) {
            if (supportedModels[i].equals("UL-1C")) {
                // These four models are identified by vendor and product ID alone; the name the
                // device reports is ignored for them.
                if (vid == 0x04B4 && pid == 0xBC01) {
                    return new UlcDevice("UL-1C " + deviceSerial);
                }
                continue;
            } else if (supportedModels[i].equals("US-1C")) {
                if (vid == 0x04B4 && pid == 0xBC0C) {
                    return new UscDevice("US-1C " + deviceSerial);
                }
                continue;
            } else if (supportedModels[i].equals("UX-1C")) {
                if (vid == 0x04B4 && pid == 0xBC1C) {
                    return new UxConfigScreen("UX-1C " + deviceSerial);
                }
                continue;
            } else if (supportedModels[i].equals("UW-1C")) {
                if (vid == 0x04B4 && pid == 0xBC08) {
                    return new UwProfile("UW-1C " + deviceSerial);
                }
                continue;
            } else if (vid == 0x04B4 && pid == 0xBCFF) {
                if (deviceName.isEmpty()) {
                    continue;
                }
            } else {
                continue;
            }

            // Here the reported name, not the ID, chooses the class, and the id is the full
            // reported name plus the serial. Example: name "US-2C" and serial "12345" give
            // UscDevice("US-2C 12345"). An entry with no branch below ends its pass and the loop
            // continues.
            if (supportedModels[i].equals("UL-3C") && deviceName.startsWith("UL-3C")) {
                return new UlcDevice(deviceName + " " + deviceSerial);
            } else if (supportedModels[i].equals("US-3C") && deviceName.startsWith("US-3C")) {
                return new UscDevice(deviceName + " " + deviceSerial);
            } else if (supportedModels[i].equals("US-2C") && deviceName.startsWith("US-2C")) {
                return new UscDevice(deviceName + " " + deviceSerial);
            } else if (supportedModels[i].equals("UX-8C") && deviceName.startsWith("UX-8C")) {
                return new UxConfigScreen(deviceName + " " + deviceSerial);
            } else if (supportedModels[i].equals("US-2T") && deviceName.startsWith("US-2T")) {
                return new UscDevice(deviceName + " " + deviceSerial);
            } else if (supportedModels[i].equals("PL-1C") && deviceName.startsWith("PL-1C")) {
                return new PlProfile(deviceName + " " + deviceSerial);
            } else if (supportedModels[i].equals("UL-1H") && deviceName.startsWith("UL-1H")) {
                return new UlcDevice(deviceName + " " + deviceSerial);
            }
        }

        // Also reached with IDs 0 and 0 from the discovery thread, which match no branch.
        return null;
    }

    /**
     * Broadcasts a text status as message 8008 with the string in obj; arg1 stays 0.
     */
    public void notifyStatus(String message) {
        Message msg = new Message();
        msg.obj = message;
        msg.what = 8008;
        dispatchMessage(msg);
    }

    /**
     * Broadcasts a record as message 8006. The same object reference goes to every handler.
     */
    public void notifyUpdate(StoredRecord record) {
        Message msg = new Message();
        msg.obj = record;
        msg.what = 8006;
        dispatchMessage(msg);
    }

    /**
     * Builds a separate Message for each handler with obtainMessage, because one Message cannot be
     * queued more than once. Only what, obj and arg1 are copied, so arg2 and any data Bundle are
     * not passed on. The source message itself is never sent.
     */
    public final void dispatchMessage(Message msg) {
        for (int i = 0; i < handlers.size(); i++) {
            Handler handler = handlers.get(i);
            Message copy = handler.obtainMessage();
            copy.what = msg.what;
            copy.obj = msg.obj;
            copy.arg1 = msg.arg1;
            handler.sendMessage(copy);
        }
    }

    /**
     * arg1 is 1 while the probe's links are up and 0 otherwise. The message carries the current device
     * under code 8002.
     */
    public synchronized void notifyConnected(boolean connected) {
        Message msg = new Message();
        // A new Message starts with arg1 at 0, so the disconnected case needs no assignment.
        if (connected) {
            msg.arg1 = 1;
        }
        msg.obj = currentDevice;
        msg.what = 8002;
        dispatchMessage(msg);
    }

    /**
     * Broadcasts message 8003 with arg1 set to 1 for live and 0 otherwise. obj is left null,
     * unlike 8001 and 8002, which carry the current device.
     */
    public void notifyLive(boolean live) {
        Message msg = new Message();
        msg.arg1 = 0;
        if (live) {
            msg.arg1 = 1;
        }
        msg.what = 8003;
        dispatchMessage(msg);
    }
}
