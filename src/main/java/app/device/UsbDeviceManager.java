/*
 * Finds and opens a USB probe through Android's UsbManager and keeps one open session.
 * selectSession refreshes the map of attached devices, then opens either a previously requested
 * device or, with autoSelect, the first device whose vendor and product ids match a filter; it
 * drops the session when its device is gone. openDevice asks for permission when needed and
 * returns false in that case, and a later selectSession retries by the remembered name.
 * getInstance keeps one shared manager created with the first context given.
 */
package app.device;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UsbDeviceManager {
	public static class DeviceFilter {
		public int vendorId, productId;
	}
	
	public static UsbDeviceManager instance;

	public static class DeviceSession {
		public String name;
		public UsbDevice device;
		public UsbDeviceConnection connection = null;
	}
	
	public DeviceSession activeSession;
	
	public UsbManager usbManager;
	public Map<String,UsbDevice> devices;
	public List<DeviceFilter> filters = new ArrayList<DeviceFilter>();
	/**
	 * When this is false, selectSession opens only the device named in pendingDeviceName.
	 */
	public boolean autoSelect = true;
	
	public int refreshDeviceList() {
		usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		devices = usbManager.getDeviceList();
		return devices.size();
	}
	
	public PendingIntent permissionIntent = null;
	public String pendingDeviceName;

	public DeviceSession selectSession() {
		usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		devices = usbManager.getDeviceList();
		if (devices.size() >= 1) {
			if (activeSession == null) {
				if (devices.containsKey(pendingDeviceName)) {
					//open the one the user tried to open before
					openDevice(pendingDeviceName);
				} else if (autoSelect) {
					 //if there is no previous open request, then we will select one if autoSelect is available
					 //Only the first supported device will be automatically selected!
					outer_1: for (String deviceName: devices.keySet()) {
						// "First" means first in the map's iteration order; the label lets a match
						// leave both loops once a device has been opened.
						UsbDevice d = devices.get(deviceName);
						for (DeviceFilter f: filters) {
							if (f.vendorId == d.getVendorId() && f.productId == d.getProductId()) {
								openDevice(deviceName);
								break outer_1;
							}
						}
					}
					
				}
				// After an open attempt the session may still be null, for example while
				// permission is being requested.
				return activeSession;
			} else if (!devices.containsKey(activeSession.name)) {
				// The unplugged device's connection is released with its session.
				if (activeSession.connection != null)
					activeSession.connection.close();
				activeSession = null;
			}
		} else { //no device
			// With no devices attached, any session is closed and cleared.
			if (activeSession != null && activeSession.connection != null)
				activeSession.connection.close();
			activeSession = null;
		}
		return activeSession;
	}
	
	private static final String ACTION_USB_PERMISSION = "com.mimero.USB_PERMISSION";
	public Context context;
	
	public UsbDeviceManager(Context context) {
		this.context = context;
		refreshDeviceList();
		// Auto-select picks the probes DeviceManager.findUsbDevice knows (Cypress vendor 0x04B4).
		for (int productId : new int[] {0xBC01, 0xBC0C, 0xBC1C, 0xBC08, 0xBCFF}) {
			DeviceFilter filter = new DeviceFilter();
			filter.vendorId = 0x04B4;
			filter.productId = productId;
			filters.add(filter);
		}
	}
	
	public boolean openDevice(String deviceName) {
		if (deviceName == null)
			return false;
		
		// The intent is created lazily as a one-shot broadcast limited to this app's package; it
		// is cancelled and cleared after a successful open, so the next request gets a fresh one.
		if (permissionIntent == null)
			permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
		
		for (String name: devices.keySet()) {
			if (deviceName.equals(name)) {
				// The name is remembered before the permission check so that selectSession can
				// reopen this device once permission is granted.
				pendingDeviceName = deviceName;
				UsbDevice device = devices.get(name);
				if (!usbManager.hasPermission(device)) {
					usbManager.requestPermission(device, permissionIntent);
				} else {
					// UsbManager.openDevice returns null on failure, so the session's connection
					// may be null; selectSession checks for that before closing.
					UsbDeviceConnection conn = usbManager.openDevice(device);
					activeSession = new DeviceSession();
					activeSession.name = name;
					activeSession.device = device;
					activeSession.connection = conn;
					permissionIntent.cancel();
					permissionIntent = null;
					return true;
				}
			}
		}
		// Returns false both when the name is not attached and when permission was only requested.
		return false;
	}

	public static UsbDeviceManager getInstance(Context context) {
		if (instance == null)
			instance = new UsbDeviceManager(context);
		return instance;
	}
}
