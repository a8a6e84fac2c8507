/*
 * Keeps a socket link to a probe, polls it every 100 ms with command packets, and rebuilds the
 * incoming byte stream into image frames for a CommandSender callback. A Timer calls
 * sendKeepAlive, which retries the connection while disconnected and otherwise sends per-tick
 * bytes plus any one-shot packets the sender has flagged. updateConnection and resetConnection
 * track link state and start or stop a FrameThread, and onPacketReceived queues each received
 * chunk for that thread. The thread fills the shared frameParser buffer, splits it into 525-byte
 * packets, reads device status and publishes complete frames as StoredRecords.
 */
package app.device;

import app.core.protocol.PacketBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class StreamReceiver extends CallbackLink implements StreamFrameBuffer.FrameSource {
    /**
     * Set by updateConnection and cleared by resetConnection; isConnected reports this flag, not
     * the socket's own state.
     */
    public boolean connected;
    public Timer pollTimer;
    public boolean running;
    /**
     * Counts timer ticks while running and sets the reconnect interval; it is reset to 0 only when
     * startKeepAlive replaces an existing timer.
     */
    public int tickCount;
    public SocketConnection socketClient;
    /**
     * Shared reassembly buffer written only by FrameThread; onPacketReceived drops all input while
     * it is null.
     */
    public StreamFrameBuffer frameParser;
    /**
     * Guards creating and dropping frameThread, so connect and disconnect callbacks cannot leave
     * two parsing threads running.
     */
    public Object threadLock = new Object();
    public FrameThread frameThread = null;

    public static String DEFAULT_HOST = "192.168.1.1";
    // The probe's address for this receiver; a device profile may name its own.
    public String host = DEFAULT_HOST;

    /**
     * Acts only on the first call after a disconnect. It notifies the device manager, passes the
     * configured zoom and gain to setMode and setLevel, starts one FrameThread if none exists and
     * sets the socket's read timeout.
     */
    @Override
    public void updateConnection(SocketConnection connection) {
        if (!connected) {
            connected = true;
            if (callback != null) {
                CommandSender sender = (CommandSender) callback;
                if (sender.deviceManager != null) {
                    sender.deviceManager.notifyConnected(true);
                }
                SonarParams modeSettings = sender.config;
                int zoom = modeSettings.zoom;
                int gain = modeSettings.gain;
                sender.setMode(zoom);
                sender.setLevel(gain);
            }
            synchronized (threadLock) {
                if (frameThread == null) {
                    frameThread = new FrameThread();
                    frameThread.setPriority(5);
                    frameThread.start();
                }
            }
            socketClient.setReadTimeout(5000);
        }
    }

    /**
     * Acts only while connected. Queued chunks are cleared under the queue's own lock before
     * stopRequested is set, so the thread has nothing left to parse and leaves its loop. Dropping
     * the reference lets the next updateConnection start a fresh thread.
     */
    @Override
    public void resetConnection(SocketConnection connection) {
        if (connected) {
            connected = false;
            if (callback != null) {
                CommandSender sender = (CommandSender) callback;
                if (sender.deviceManager != null) {
                    sender.deviceManager.notifyConnected(false);
                }
            }
            synchronized (threadLock) {
                if (frameThread != null) {
                    FrameThread parsingThread = this.frameThread;
                    synchronized (parsingThread.pending) {
                        parsingThread.pending.clear();
                    }
                    parsingThread.stopRequested = true;
                    this.frameThread = null;
                }
            }
        }
    }

    /**
     * Called by pollTimer every 100 ms; it does nothing unless running is set.
     */
    @Override
    public void sendKeepAlive() {
        if (running) {
            tickCount++;
            if (!connected) {
                // Retry the connection every 20 ticks
                if (tickCount % 20 == 0) {
                    // With the 100 ms period this is one attempt about every 2 s; the ticks in
                    // between send nothing.
                    openLinks();
                    return;
                }
                return;
            } else if (callback != null) {
                int tick = tickCount;
                CommandSender sender = (CommandSender) callback;
                byte[] commandBytes = sender.buildCommandBytes(tick);
                byte[] statusBytes = sender.buildStatusBytes(tick);

                byte[] resetCommand = null;
                int cmdResetCode = sender.lastCommand;
                // A value of 0 or more means a command is waiting. It is reset to -1 once its
                // packet is built, so each request goes into one tick's output only.
                if (cmdResetCode >= 0) {
                    int[] validBytes = new int[16];
                    validBytes[0] = 85; validBytes[1] = 170; validBytes[2] = 255; validBytes[3] = 0;
                    validBytes[4] = 16; validBytes[5] = 0; validBytes[6] = 133; validBytes[8] = (byte) (cmdResetCode & 255);
                    int validSum = 0;
                    for (int i = 0; i < 16; i++) { validSum += validBytes[i]; }
                    // Byte 5 starts at 0 and is then set to the negated low byte of the sum, so
                    // all 16 values add up to a multiple of 256.
                    validBytes[5] = (0 - validSum) & 255;
                    resetCommand = PacketBuilder.buildPacket(validBytes);
                    sender.lastCommand = -1;
                }

                byte[] settbyte = null;
                // ready, zoomPending and gainPending are one-shot flags. Each is cleared as its
                // packet is built, so a flag set between ticks yields one packet on the next tick.
                // These three packets differ only in byte 6.
                if (sender.ready) {
                    sender.ready = false;
                    int[] validBytes = new int[16];
                    validBytes[0] = 85; validBytes[1] = 170; validBytes[2] = 255; validBytes[3] = 0;
                    validBytes[4] = 16; validBytes[5] = 0; validBytes[6] = 132; validBytes[8] = (byte) (0 & 255);
                    int validSum = 0;
                    for (int i = 0; i < 16; i++) { validSum += validBytes[i]; }
                    // Worked example: the other values sum to 85+170+255+16+132 = 658, and (0 -
                    // 658) & 255 = 110, so the total becomes 768 = 3 × 256.
                    validBytes[5] = (0 - validSum) & 255;
                    settbyte = PacketBuilder.buildPacket(validBytes);
                }

                byte[] zoomCommand = null;
                if (sender.zoomPending) {
                    sender.zoomPending = false;
                    int[] validBytes = new int[16];
                    validBytes[0] = 85; validBytes[1] = 170; validBytes[2] = 255; validBytes[3] = 0;
                    validBytes[4] = 16; validBytes[5] = 0; validBytes[6] = 242; validBytes[8] = (byte) (0 & 255);
                    int validSum = 0;
                    for (int i = 0; i < 16; i++) { validSum += validBytes[i]; }
                    validBytes[5] = (0 - validSum) & 255;
                    zoomCommand = PacketBuilder.buildPacket(validBytes);
                }

                byte[] gainCommand = null;
                if (sender.gainPending) {
                    sender.gainPending = false;
                    int[] validBytes = new int[16];
                    validBytes[0] = 85; validBytes[1] = 170; validBytes[2] = 255; validBytes[3] = 0;
                    validBytes[4] = 16; validBytes[5] = 0; validBytes[6] = 130; validBytes[8] = (byte) (0 & 255);
                    int validSum = 0;
                    for (int i = 0; i < 16; i++) { validSum += validBytes[i]; }
                    validBytes[5] = (0 - validSum) & 255;
                    gainCommand = PacketBuilder.buildPacket(validBytes);
                }

                // The one-shot packets and the per-tick bytes are joined by nested
                // ProfileBase.concat calls into one write; nothing is sent when the result is
                // null.
                byte[] output = ProfileBase.concat(gainCommand, ProfileBase.concat(zoomCommand, ProfileBase.concat(settbyte,
                        ProfileBase.concat(resetCommand, ProfileBase.concat(commandBytes, statusBytes)))));

                if (output != null) {
                    socketClient.sendData(output, 5000);
                }
            }
        } else {
            return;
        }
    }

    /**
     * Copies the first packetSize bytes into a new array and queues it, adding its length to
     * pendingBytes. When the backlog passes 84000 bytes, this receiving thread sleeps 10 ms after
     * releasing the lock, so the parser can catch up. Chunks that arrive while no FrameThread
     * exists are dropped. The read timeout is renewed on every call, even for empty chunks.
     */
    @Override
    public void onPacketReceived(SocketConnection connection, byte[] packet, int packetSize) {
        if (frameParser != null && packetSize > 0) {
            byte[] frame = new byte[packetSize];
            System.arraycopy(packet, 0, frame, 0, packetSize);

            // Read once into a local because resetConnection may null the field at the same time.
            FrameThread frameThread2 = frameThread;
            if (frameThread2 != null) {
                boolean overflow = false;
                synchronized (frameThread2.pending) {
                    frameThread2.pending.add(frame);
                    int backlogSize = frameThread2.pendingBytes + frame.length;
                    frameThread2.pendingBytes = backlogSize;
                    if (backlogSize > 84000) {
                        overflow = true;
                    }
                }
                if (overflow) {
                    try {
                        Thread.sleep(10L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        socketClient.setReadTimeout(5000);
    }

    /**
     * Creates the SocketConnection lazily and connects only if it is not already connected. The
     * probe.host system property overrides host, and the port is 52001.
     */
    @Override
    public void openLinks() {
        if (socketClient == null) {
            socketClient = new SocketConnection(this);
        }
        if (!socketClient.isConnected()) {
            socketClient.connect(System.getProperty("probe.host", host), 52001, 1000);
        }
    }

    /**
     * Nulling socketClient makes the next openLinks build a new connection object.
     */
    @Override
    public void closeLinks() {
        if (socketClient != null) {
            socketClient.disconnect();
            socketClient = null;
        }
    }

    @Override
    public boolean isConnected() {
        if (connected) {
            return true;
        }
        return false;
    }

    /**
     * Cancels any earlier timer, resetting tickCount, and closes the link, so the connection is
     * reopened only by sendKeepAlive's retry on a multiple of 20 ticks. The timer fires at once
     * and then every 100 ms. running is set after scheduling, so a tick that runs before that
     * returns without effect.
     */
    @Override
    public void startKeepAlive() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
            tickCount = 0;
        }
        closeLinks();
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                StreamReceiver.this.sendKeepAlive();
            }
        }, 0, 100);
        running = true;
    }

    /**
     * Must follow startKeepAlive, because pollTimer is cancelled without a null check. Clearing
     * running first makes any later tick return at once.
     */
    @Override
    public void stopKeepAlive() {
        running = false;
        pollTimer.cancel();
        pollTimer = null;
        closeLinks();
    }

    /**
     * Consumes the chunks queued by onPacketReceived. pending and pendingBytes change only while
     * pending's lock is held. stopRequested is volatile, so the flag set by resetConnection is
     * seen here.
     */
    public class FrameThread extends Thread {
        public ArrayList<byte[]> pending = new ArrayList<>();
        public int pendingBytes = 0;
        public volatile boolean stopRequested = false;

        @Override
        public void run() {
            super.run();
            // Empties the queue, then sleeps 5 ms before checking again; stopRequested is checked
            // only between these passes.
            while (!stopRequested) {
                // The size read outside the lock is only a hint; the test is repeated inside the
                // lock before the head is removed.
                while (pending.size() > 0) {
                    byte[] frame2 = null;
                    synchronized (pending) {
                        if (pending.size() > 0) {
                            frame2 = pending.get(0);
                            pending.remove(0);
                            pendingBytes -= frame2.length;
                        }
                    }
                    if (frame2 != null) {
                        StreamFrameBuffer parser = StreamReceiver.this.frameParser;
                        // If the chunk does not fit behind the buffered bytes, those bytes are
                        // discarded and the chunk starts at offset 0. A chunk longer than the
                        // whole buffer is cut to the buffer's length.
                        int room = parser.data.length - parser.dataLength;
                        if (frame2.length > room) {
                            parser.dataLength = 0;
                            room = parser.data.length;
                        }
                        int copyLength = Math.min(frame2.length, room);
                        System.arraycopy(frame2, 0, parser.data, parser.dataLength, copyLength);
                        parser.dataLength += copyLength;

                        parser.alignFrame();

                        // Each pass moves one 525-byte packet from the front of data to backData.
                        // A single complete packet with nothing after it waits for the next chunk.
                        while (parser.dataLength > 525) {
                            // A 525-byte packet with 0xFF at offset 8 starts a new frame; hand over the collected one
                            if ((parser.data[8] & 255) == 255) {
                                // backData holds the packets collected for the current frame. It
                                // is copied to temp before being handed on, because backLength is
                                // reset below.
                                int backLength = parser.backLength;
                                if (backLength > 0) {
                                    byte[] temp = new byte[backLength];
                                    System.arraycopy(parser.backData, 0, temp, 0, backLength);
                                    StreamFrameBuffer.FrameSource cb = parser.source;
                                    if (cb != null) {
                                        CallbackLink observer = (StreamReceiver) cb;
                                        if (backLength >= 525) {
                                            // The first packet carries the device status
                                            if ((temp[8] & 255) == 255) {
                                                byte[] data = new byte[512];
                                                System.arraycopy(temp, 12, data, 0, 512);
                                                if (observer.callback != null) {
                                                    CommandSender sender = (CommandSender) observer.callback;
                                                    // Fields come from the first packet's 512-byte
                                                    // payload, which starts at offset 12: mode is the
                                                    // low two bits of payload[10], zoom the low seven
                                                    // bits of payload[11], and gain payload[12]. Any
                                                    // nonzero mode counts as live, and notifyLive fires
                                                    // only when that changes.
                                                    int mode = data[10] & 255 & 3;
                                                    int reportedZoom = data[11] & 255 & 127;
                                                    int level = data[12] & 255;

                                                    boolean wasLive = sender.probeLive;
                                                    if (mode > 0) {
                                                        sender.probeLive = true;
                                                    } else {
                                                        sender.probeLive = false;
                                                    }
                                                    sender.gainValue = level;
                                                    sender.zoomValue = reportedZoom;

                                                    boolean nowLive = sender.probeLive;
                                                    if (wasLive != nowLive) {
                                                        if (sender.deviceManager != null) {
                                                            sender.deviceManager.notifyLive(nowLive);
                                                        }
                                                    }
                                                }
                                            }
                                            if (backLength >= 1050 && observer.callback != null) {
                                                CommandSender sender = (CommandSender) observer.callback;
                                                // A complete frame is 129 packets; packets 1..128 hold 512 image bytes each
                                                if (sender.probeLive && (sender.holding || sender.holdCount <= 0) && backLength == 67725) {
                                                    ArrayList<Byte> dataArray = new ArrayList<>();

                                                    // Packet 0 carries status, so packets 1 to 128 are
                                                    // copied, giving 128 × 512 = 65536 image bytes. For
                                                    // example, packet 2's payload starts at temp[2 × 525
                                                    // + 12] = temp[1062].
                                                    for (int i = 1; i <= 128; i++) {
                                                        byte[] sliceData = new byte[512];
                                                        for (int j = 0; j < 512; j++) {
                                                            sliceData[j] = (byte) (temp[i * 525 + 12 + j] & 255);
                                                        }

                                                        for (int j = 0; j < 512; j++) {
                                                            dataArray.add((byte) (sliceData[j] & 255));
                                                        }
                                                    }

                                                    StoredRecord record = new StoredRecord();
                                                    record.timestamp = new Date();
                                                    byte[] result = new byte[dataArray.size()];
                                                    for (int k = 0; k < dataArray.size(); k++) { result[k] = (byte) (dataArray.get(k) & 255); }
                                                    record.data = result;
                                                    // zoomValue is the zoom index and gainValue the gain.
                                                    record.mode = sender.zoomValue;
                                                    record.level = sender.gainValue;
                                                    record.state = sender.config;

                                                    // When sender.index is 1 the record is replaced by
                                                    // what Frame.fromSource returns for the sender's
                                                    // lineIndex.
                                                    if (sender.index == 1) {
                                                        record = Frame.fromSource(record, sender.lineIndex);
                                                    }
                                                    if (sender.deviceManager != null) {
                                                        sender.deviceManager.notifyUpdate(record);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Reset at each frame boundary, so the boundary packet becomes the
                                // first packet of the new collection.
                                parser.backLength = 0;
                            }
                            // Starts an empty collection instead of writing past backData when one
                            // more packet would not fit.
                            if (parser.backLength > parser.backData.length - 525) {
                                parser.backLength = 0;
                            }
                            System.arraycopy(parser.data, 0, parser.backData, parser.backLength, 525);
                            parser.backLength += 525;
                            parser.dataLength -= 525;

                            if (parser.dataLength > 0) {
                                // Shifts the remaining bytes down by 525, so the next packet
                                // starts at index 0 where data[8] is tested.
                                for (int shiftIndex = 0; shiftIndex < parser.dataLength; shiftIndex++) {
                                    parser.data[shiftIndex] = parser.data[shiftIndex + 525];
                                }
                            }
                            parser.alignFrame();
                        }
                    }
                }
                try {
                    Thread.sleep(5L);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
