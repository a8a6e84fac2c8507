/*
 * Stand-in for a USB ultrasound probe (Cypress vendor 0x04B4; hardware, not rebuilt) under Robolectric.
 * attach() plugs a UsbDevice (interface 0: endpoint 0 bulk OUT, 1 unused, 2 bulk IN) in through
 * ShadowUsbManager with permission granted; detach() unplugs it. The shadow Connection stands in for
 * Robolectric's ShadowUsbDeviceConnection (whose controlTransfer fills nothing) and answers as the
 * probe does for DeviceManager.findUsbDevice and UsbLink:
 *   control IN 0xC0 model name (16 bytes), 0xC4 serial (16 bytes), 0xC3 button state (1 byte);
 *   control OUT 0xC1 reset, 0xC2 LED;
 *   bulk OUT the 512-byte command (55 AA run zoom ...); bulk IN 16384-byte reads of 512-byte blocks,
 *   one scan line of ProbeStandIn's layered phantom each (sampled as the model's USB class), with a
 *   filler block (AA 55 at 0/64/128/192) after every 7 lines; a command starts the next frame at line 0.
 * Use with @Config(shadows = UsbProbeStandIn.Connection.class). Unplugged, every transfer fails (-1).
 */
package probe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class UsbProbeStandIn {
    static final Map<String, UsbProbeStandIn> ATTACHED = new ConcurrentHashMap<>();

    /** Name reported on 0xC0 (empty for the fixed-pid models), serial on 0xC4. */
    public final String reportedName;
    public final String serial;
    public final int productId;
    public final UsbDevice device;
    /** Button held (0xC3 reads 1). */
    public volatile boolean button = false;
    /** Run bit of the last command (byte 2), and the commands seen. */
    public volatile boolean live = false;
    public volatile int commands = 0;
    final ProbeStandIn phantom;
    int line = 0;
    int frame = 0;

    public UsbProbeStandIn(int productId, String reportedName, String serial, int lines) {
        this.productId = productId;
        this.reportedName = reportedName;
        this.serial = serial;
        String model = productId == 0xBC01 ? "UL-1C" : productId == 0xBC0C ? "US-1C" : productId == 0xBC1C ? "UX-1C"
                : productId == 0xBC08 ? "UW-1C" : reportedName;
        this.phantom = new ProbeStandIn(model, 'U', lines);
        UsbInterface data = new UsbInterface(0, 0, "data", 0xFF, 0, 0);
        data.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x86, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "probe", 0x80, 100);
        config.setInterfaces(new Parcelable[]{data});
        String path = "/dev/bus/usb/001/0" + (10 + ATTACHED.size());
        this.device = ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, path), ClassParameter.from(int.class, 0x04B4),
                ClassParameter.from(int.class, productId), ClassParameter.from(int.class, 0xFF),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "Cypress"), ClassParameter.from(String.class, reportedName),
                ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[]{config}),
                ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Default()),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    public void attach() {
        attach(true);
    }

    /** Plugs the probe in, with or without the app's permission to open it. */
    public void attach(boolean permitted) {
        ATTACHED.put(device.getDeviceName(), this);
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, permitted);
    }

    /** The user grants the permission UsbDeviceManager asked for. */
    public void grantPermission() {
        usbManager().grantPermission(device);
    }

    public void detach() {
        ATTACHED.remove(device.getDeviceName());
        shadowOf(usbManager()).removeUsbDevice(device);
    }

    static int fill(byte[] buffer, int length, String text) {
        byte[] b = text.getBytes();
        int n = Math.min(length, b.length);
        System.arraycopy(b, 0, buffer, 0, n);
        return length;
    }

    synchronized int control(int requestType, int request, int value, byte[] buffer, int length) {
        if ((requestType & 0x80) == 0) {
            return 0; // 0xC1 reset, 0xC2 LED
        }
        if (request == 0xC0) {
            return fill(buffer, length, reportedName);
        } else if (request == 0xC4) {
            return fill(buffer, length, serial);
        } else if (request == 0xC3) {
            buffer[0] = (byte) (button ? 1 : 0);
            return 1;
        }
        return -1;
    }

    synchronized int bulk(UsbEndpoint endpoint, byte[] buffer, int length) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            live = length >= 3 && buffer[2] == 1;
            phantom.zoom = length >= 4 ? buffer[3] & 3 : phantom.zoom;
            commands++;
            line = 0;
            frame++;
            return length;
        }
        int k = 0;
        for (int block = 0; block < length / 512; block++) {
            int o = block * 512;
            if (k++ % 8 == 7) {
                for (int i = 0; i < 512; i += 2) {
                    buffer[o + i] = (byte) 0xAA;
                    buffer[o + i + 1] = 0x55;
                }
            } else {
                phantom.phantomLine(line++ % phantom.lines, frame, buffer, o);
            }
        }
        return length;
    }

    /** Answers the transfers of a connection opened on an attached stand-in. */
    @Implements(UsbDeviceConnection.class)
    public static class Connection {
        @RealObject
        UsbDeviceConnection real;

        UsbProbeStandIn probe() {
            UsbDevice device = ReflectionHelpers.getField(real, "mDevice");
            return device == null ? null : ATTACHED.get(device.getDeviceName());
        }

        /**
         * Android's UsbDeviceConnection sends index and value to the device and waits up to
         * timeout ms. Here index and timeout are ignored, value is passed on but never read, and
         * the call returns at once.
         */
        @Implementation
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            UsbProbeStandIn p = probe();
            return p == null ? -1 : p.control(requestType, request, value, buffer, length);
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            UsbProbeStandIn p = probe();
            return p == null ? -1 : p.bulk(endpoint, buffer, length);
        }
    }
}
