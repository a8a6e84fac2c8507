/*
 * Drives a USB device through one connection obtained from UsbDeviceManager, with two threads that
 * share a queue of byte arrays. PollThread repeatedly reads a one-byte state over a control
 * transfer and reports changes to the sink. It runs a one-time probe switch when probeRequested is
 * set. While streaming and the queue is not backlogged, it sends a command each poll interval and
 * gathers blockCount blocks of 512 bytes into one frame. DeliveryThread drains the queue in order
 * into the sink's onImageData; blockCount is guarded by lock and the queue by its own monitor.
 */
package app.device;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import java.util.ArrayList;

public class UsbLink {

    /**
     * Runs until stopRequested is set or 20 frames in a row come back incomplete; it enables the
     * sink at start and disables it on exit. pollInterval starts at 100 ms.
     */
    public class PollThread extends Thread {
        public volatile boolean stopRequested;

        public int pollInterval;
        public boolean switched;

        public PollThread() {
            this.stopRequested = false;
            this.pollInterval = 100;
            this.switched = false;
        }

        @Override
        public void run() {
            super.run();

            ProfileBase device = UsbLink.this.sink;
            if (device != null) {
                device.setEnabled(true);
            }

            switched = false;

            int frameCounter = 0;
            // Starting at 1 puts the first elapsed value far above any interval, so the first
            // eligible pass sends a command at once.
            long lastNonSleepTime = 1;
            int noDataCount = 0;

            while (!stopRequested) {

                boolean active = false;

                byte[] buffer = new byte[1];
                // Request type 0x80 is a device-to-host read; any nonzero reply byte counts as
                // active.
                connection.controlTransfer(0x80, 0xC3, 0, 0, buffer, 1, 100);
                if (buffer[0] != 0) {
                    active = true;
                }
                // A message goes out only on a change: byte 2 is 1 when active falls and 2 when it
                // rises, and the last byte stays zero.
                if (switched && !active) {

                    byte[] msg = new byte[4];
                    msg[0] = 0x5A;
                    msg[1] = (byte) 0xA5;
                    msg[2] = 1;
                    UsbLink.this.sink.onStatus(msg);
                } else if (!switched && active) {
                    byte[] msg = new byte[4];
                    msg[0] = 0x5A;
                    msg[1] = (byte) 0xA5;
                    msg[2] = 2;
                    UsbLink.this.sink.onStatus(msg);
                }
                switched = active;

                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The probe sequence blocks this loop for about 1.7 seconds of sleeps, with no
                // status polling or frame reads meanwhile; mode goes at offset 24 of a zeroed
                // 512-byte command.
                if (probeRequested) {
                    probeRequested = false;
                    byte frameFlag = mode;
                    byte[] cmd = new byte[512];
                    cmd[24] = frameFlag;
                    connection.bulkTransfer(outEndpoint, cmd, cmd.length, 10);

                    try {
                        Thread.sleep(800);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendReset();
                    try {
                        Thread.sleep(800);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setLed(true);
                    Log.e("TTTT", "run: switch probe success");
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (streaming && deliveryThread != null && !deliveryThread.isBacklogged()) {
                    long elapsed = System.currentTimeMillis() - lastNonSleepTime;
                    long actualInterval = pollInterval;
                    // Example: with a 100 ms interval and 130 ms elapsed, the 30 ms overshoot is
                    // subtracted, so the next command follows 70 ms later; at 250 ms elapsed the
                    // 150 ms overshoot exceeds the interval and timing restarts from now.
                    if (elapsed >= actualInterval) {
                        if (lastNonSleepTime != 0) {
                            long diff = 0;
                            if (elapsed - actualInterval <= actualInterval) {
                                diff = (elapsed - actualInterval);
                            }
                            lastNonSleepTime = System.currentTimeMillis() - diff;
                        } else {
                            lastNonSleepTime = System.currentTimeMillis();
                        }
                        // frameCounter advances even when the send below fails, so the numbers
                        // passed to the sink can skip values.
                        frameCounter++;
                        byte[] cmd = sink.nextCommandBytes(frameCounter);
                        if (connection.bulkTransfer(outEndpoint, cmd, cmd.length, 10) < 0) {
                            try {
                                Thread.sleep(5);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // One retry after 5 ms; a second failure skips the read and goes back
                            // to the top of the loop.
                            if (connection.bulkTransfer(outEndpoint, cmd, cmd.length, 10) < 0) {
                                continue;
                            }
                        }

                        byte[] data;
                        synchronized (lock) {
                            // blockCount is read once per frame under lock, so setBlockCount takes
                            // effect on the next frame; the default 128 gives 65536 bytes.
                            data = new byte[blockCount * 512];
                        }
                        int blocks = data.length / 512;
                        byte[] chunk = new byte[16384];
                        int filled = 0;
                        int attempts = 0;
                        // The limit is checked before incrementing, which allows up to 21 reads; a
                        // negative result uses up an attempt, and a short read ends the frame.
                        while (filled < blocks && attempts <= 20) {
                            attempts++;
                            int received = connection.bulkTransfer(inEndpoint, chunk, 16384, 100);
                            if (received < 0) {
                                continue;
                            }
                            if (received != 16384) {
                                break;
                            }
                            // Each 16384-byte chunk holds 32 blocks of 512 bytes, so the default
                            // 128 blocks need at least four full chunks.
                            for (int block = 0; block < 32; block++) {
                                // A block whose probed bytes are all 0xAA 0x55 carries no data.
                                boolean hasData = false;
                                // Only offsets 0, 64, 128 and 192 are checked, and a block is
                                // skipped only when all four hold the pattern.
                                for (int offset = 0; offset < 256; offset += 64) {
                                    int pos = block * 512 + offset;
                                    if (chunk[pos] != (byte) 0xAA || chunk[pos + 1] != 0x55) {
                                        hasData = true;
                                        break;
                                    }
                                }
                                if (hasData) {
                                    if (filled < blocks) {
                                        System.arraycopy(chunk, block * 512, data, filled * 512, 512);
                                    }
                                    if (++filled >= blocks) {
                                        // Once the frame is full, one more chunk is read and its
                                        // contents are ignored.
                                        connection.bulkTransfer(inEndpoint, chunk, 16384, 100);
                                        break;
                                    }
                                }
                            }
                        }
                        // A partial frame is dropped entirely rather than queued.
                        if (filled < blocks) {
                            data = null;
                        }

                        if (data != null) {
                            noDataCount = 0;
                            if (deliveryThread != null) {

                                synchronized (deliveryThread.queue) {
                                    deliveryThread.queue.add(data);
                                    deliveryThread.queuedBytes += data.length;
                                }
                            }
                        } else {
                            noDataCount++;
                            // Twenty failed frames in a row end the loop, which disables the sink;
                            // any complete frame resets the count.
                            if (noDataCount >= 20) {

                                break;
                            }
                        }
                    }
                } else {
                    // Resetting to 1 makes the first pass after streaming resumes, or after the
                    // backlog clears, send right away.
                    lastNonSleepTime = 1;
                }
            }
            ProfileBase device1 = sink;
            if (device1 != null) {
                device1.setEnabled(false);
            }
        }
    }

    public void setPollInterval(int intervalMs) {
        int pollInterval = intervalMs;
        // Example: 10 becomes 20 and 500 becomes 200; without a PollThread object the value is
        // discarded.
        if (pollInterval < 20) {
            pollInterval = 20;
        } else if (pollInterval > 200) {
            pollInterval = 200;
        }
        PollThread pollThread = this.pollThread;
        if (pollThread != null) {
            pollThread.pollInterval = pollInterval;
        }
    }

    /**
     * Set from outside and cleared by PollThread after one probe sequence.
     */
    public boolean probeRequested = false;

    public byte mode = 0;

    public PollThread pollThread = null;
    public DeliveryThread deliveryThread = null;

    public class DeliveryThread extends Thread {
        public volatile boolean stopped;

        public ArrayList<byte[]> queue;
        public int queuedBytes;

        public DeliveryThread() {
            this.stopped = false;
            this.queue = new ArrayList<byte[]>();
            this.queuedBytes = 0;
        }

        @Override
        public void run() {
            super.run();
            while (!stopped) {

                byte[] data = null;
                synchronized (queue) {
                    if (queue.size() > 0) {
                        data = queue.get(0);
                        // Oldest frame first.
                        queue.remove(0);

                        queuedBytes -= data.length;
                        if (queuedBytes < 0) queuedBytes = 0;
                    }
                }
                if (data == null) {
                    try {
                        Thread.sleep(5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // Frames dequeued while streaming is off are discarded, not kept for later.
                if (!streaming) continue;

                sink.onImageData(data);
            }
        }

        public boolean isBacklogged() {
            synchronized (queue) {
                // With 65536-byte frames, one queued frame is under the 102400-byte limit and two
                // (131072) exceed it, which pauses new frame requests in PollThread.
                return queuedBytes > 102400;
            }
        }
    }

    public Object lock = new Object();
    /**
     * Frame size is blockCount * 512 bytes; a value of 0 yields an empty frame that is queued as
     * complete, since zero blocks are filled at once.
     */
    public int blockCount = 128;
    public boolean streaming = false;
    public ProfileBase sink;

    public UsbDeviceConnection connection;
    public UsbEndpoint outEndpoint;
    public UsbEndpoint inEndpoint;

    public UsbLink(ProfileBase sink) {

        this.sink = sink;
        // No Context is passed; if no session is selected, connection and endpoints stay null and
        // sendReset does nothing.
        UsbDeviceManager manager = UsbDeviceManager.getInstance((Context) null);

        UsbDeviceManager.DeviceSession session = manager.selectSession();
        if (session != null) {
            this.connection = session.connection;

            UsbInterface dataInterface = session.device.getInterface(0);
            // Endpoint 0 of interface 0 is used for output and endpoint 2 for input.
            this.outEndpoint = dataInterface.getEndpoint(0);
            this.outEndpoint.getDirection();

            this.inEndpoint = dataInterface.getEndpoint(2);
            this.inEndpoint.getDirection();
        }
    }

    public void sendReset() {
        UsbDeviceConnection conn = connection;
        if (conn != null) {
            int reqType = 0;
            int request = 0xC1;
            int value = 0;
            int index = 0;
            byte[] buffer = null;
            int length = 0;
            int timeout = 100;
            // A host-to-device request 0xC1 with no data stage.
            conn.controlTransfer(reqType, request, value, index, buffer, length, timeout);
        }
    }

    public void setBlockCount(int blocks) {
        synchronized (lock) {

            blockCount = blocks;
        }
    }

    public void setLed(boolean on) {
        if (on) {
            // The same request 0xC2 carries value 1 to turn the LED on and 0 to turn it off.
            connection.controlTransfer(0, 0xC2, 1, 0, null, 0, 100);
        } else {
            connection.controlTransfer(0, 0xC2, 0, 0, null, 0, 100);
        }
    }

}
