package com.tallefen.car.support;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import standin.vehicle.Vehicle;

/**
 * Puts the vehicle stand-in (standin.vehicle.Vehicle) within the app's reach under Robolectric:
 * a bonded BluetoothDevice with the vehicle's MAC in the shadow adapter, whose RFCOMM socket's
 * streams are served by the vehicle on a thread of its own. The app connects to it through its
 * own Bluetooth layer (BluetoothProxy.autoConnect with that MAC).
 *
 *   Vehicle v = VehicleBluetooth.attach("RK4100000001", "00:11:22:33:44:55");
 *   ... BluetoothProxy.getInstance().autoConnect(ctx, delegate, mac, mac2) ...
 *   VehicleBluetooth.detach();
 *
 * With a second (BLE) MAC the vehicle also advertises over LE under its name ("K" + serial
 * number, as BuletoothBLE looks for) and serves the GATT characteristics of CGGattAttributes:
 * writes reach the vehicle, its answers come back as notifications, reads give its status and
 * faults (BluetoothProxy.autoConnect(ctx, delegate, mac, mac2, true)).
 *
 * Robolectric's shadow device hands out one RFCOMM socket for all devices, so one vehicle is
 * attached at a time; once the app closes it (a disconnect), the next connection gets a new one. The app's replies arrive on the main looper, which Robolectric keeps paused:
 * wait for them with Support.waitFor(...).
 */
public final class VehicleBluetooth {

	/** The phone's own Bluetooth address, as the adapter reports it when none is set. */
	public static final String PHONE_MAC = "02:00:00:00:A0:01";

	private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final String TAG = "VehicleBluetooth";

	private static Vehicle vehicle;
	private static final Object LINK = new Object();
	private static BluetoothDevice classicDevice;
	private static BluetoothSocket socket;
	private static volatile PipedOutputStream toApp;
	private static volatile PipedInputStream fromApp;
	private static volatile InputStream appSide;
	private static Thread reader;
	private static volatile boolean running;
	private static Runnable advertiser;
	private static BluetoothDevice bleDevice;
	private static BluetoothGatt gatt;
	private static final Map<String, VehicleCharacteristic> characteristics = new HashMap<String, VehicleCharacteristic>();

	private VehicleBluetooth() {
	}

	/** Attaches a new vehicle with this serial number at this classic Bluetooth MAC. */
	public static Vehicle attach(String sn, String mac) {
		return attach(new Vehicle(sn), mac);
	}

	public static Vehicle attach(Vehicle v, String mac) {
		return attach(v, mac, null);
	}

	/** bleMac: the vehicle's LE address (CGDevice.getMac2()), or null for classic only. */
	public static synchronized Vehicle attach(final Vehicle v, String mac, String bleMac) {
		detach();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
		shadowAdapter.setEnabled(true);
		if (adapter.getAddress() == null)
			shadowAdapter.setAddress(PHONE_MAC);
		// The app's Bluetooth hub is a process-wide singleton: each vehicle gets a fresh one.
		ReflectionHelpers.setStaticField(BluetoothProxy.class, "instance", null);

		BluetoothDevice device = adapter.getRemoteDevice(mac.toUpperCase());
		shadowOf(device).setName(deviceName(v));
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(device);
		shadowAdapter.setBondedDevices(bonded);

		vehicle = v;
		classicDevice = device;
		serveNewSocket();
		v.setLink(new Vehicle.Link() {
			@Override
			public void send(byte[] frame) {
				try {
					// One frame at a time: the app reads whatever is waiting in one go.
					long end = System.currentTimeMillis() + 2000;
					while (appSide.available() > 0 && System.currentTimeMillis() < end)
						Thread.sleep(5);
					toApp.write(frame);
					toApp.flush();
				} catch (Exception e) {
					Log.w(TAG, "frame not delivered", e);
				}
			}
		});

		running = true;
		reader = new Thread("vehicle " + v.getSn()) {
			@Override
			public void run() {
				byte[] buf = new byte[4096];
				while (running) {
					try {
						int n = 0;
						synchronized (LINK) {
							if (fromApp.available() > 0) {
								n = fromApp.read(buf);
							} else if (closedByApp()) {
								serveNewSocket();
							}
						}
						if (n > 0) {
							v.receive(buf, n);
						} else {
							Thread.sleep(5);
						}
					} catch (IOException e) {
						Log.w(TAG, "reading the app's frames", e);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		if (bleMac != null)
			attachBle(v, adapter, bleMac.toUpperCase());
		return v;
	}

	/**
	 * The RFCOMM socket the app gets next (the shadow device hands out one socket until it is
	 * cleared), with its streams served by the vehicle. The previous socket's stream to the app
	 * ends, so a reading thread still on it stops.
	 */
	private static void serveNewSocket() {
		synchronized (LINK) {
			renewSocket();
		}
	}

	private static void renewSocket() {
		PipedOutputStream previous = toApp;
		ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
		try {
			socket = classicDevice.createRfcommSocketToServiceRecord(UUID_SPP);
			appSide = socket.getInputStream();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		fromApp = shadowOf(socket).getOutputStreamSink();
		toApp = shadowOf(socket).getInputStreamFeeder();
		if (previous != null) {
			try {
				previous.close();
			} catch (IOException e) {
				Log.w(TAG, "closing the previous link", e);
			}
		}
	}

	/** The app closed the socket (BluetoothService.stop): the next connect needs a new one. */
	private static boolean closedByApp() {
		Object state = ReflectionHelpers.getField(shadowOf(socket), "state");
		return "CLOSED".equals(String.valueOf(state));
	}

	private static void attachBle(final Vehicle v, BluetoothAdapter defaultAdapter, String bleMac) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// BuletoothBLE and DeviceControl take the adapter from BluetoothManager
		final BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		if (adapter != defaultAdapter) {
			shadowOf(adapter).setEnabled(true);
			shadowOf(adapter).setAddress(defaultAdapter.getAddress());
		}
		bleDevice = adapter.getRemoteDevice(bleMac);
		shadowOf(bleDevice).setName(deviceName(v));
		final List<BluetoothGattService> services = services(v);
		shadowOf(bleDevice).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(final BluetoothGatt newGatt) {
				final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
				for (BluetoothGattService service : services) {
					shadowGatt.addDiscoverableService(service);
					for (BluetoothGattCharacteristic c : service.getCharacteristics())
						shadowGatt.allowCharacteristicNotification(c);
				}
				gatt = newGatt;
				// the app keeps the gatt only once connectGatt returns: connect afterwards
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (gatt == newGatt)
							shadowGatt.notifyConnection(bleDevice.getAddress());
					}
				});
			}
		});
		// advertising: every LE scan running sees the vehicle
		final Handler main = new Handler(Looper.getMainLooper());
		advertiser = new Runnable() {
			@Override
			public void run() {
				if (advertiser != this)
					return;
				for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks()))
					callback.onLeScan(bleDevice, -50, new byte[0]);
				main.postDelayed(this, 100);
			}
		};
		main.post(advertiser);
	}

	private static List<BluetoothGattService> services(Vehicle v) {
		characteristics.clear();
		int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
		int read = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
		BluetoothGattService sync = service(CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA);
		add(sync, v, CGGattAttributes.SPIRIT_AUTH_CODE, write);
		add(sync, v, CGGattAttributes.SPIRIT_SYNCDATA, read);
		add(sync, v, CGGattAttributes.SPIRIT_FAULTDATA, read);
		add(sync, v, CGGattAttributes.SPIRIT_WRT_PARAM, write);
		add(sync, v, CGGattAttributes.SPIRIT_PARAM_RST, read);
		add(sync, v, CGGattAttributes.SPIRIT_KEYFUNC, BluetoothGattCharacteristic.PROPERTY_WRITE);
		add(sync, v, CGGattAttributes.SPIRIT_KEYPRESS, read);
		BluetoothGattService keyConfig = service(CGGattAttributes.SERVICE_BT_KEY_CONFIG);
		add(keyConfig, v, CGGattAttributes.SPIRIT_SET_PARAM, write);
		List<BluetoothGattService> out = new ArrayList<BluetoothGattService>();
		out.add(sync);
		out.add(keyConfig);
		return out;
	}

	private static BluetoothGattService service(String uuid) {
		return new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
	}

	private static void add(BluetoothGattService service, Vehicle v, String uuid, int properties) {
		VehicleCharacteristic c = new VehicleCharacteristic(v, uuid, properties);
		if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
			c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
					BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		}
		service.addCharacteristic(c);
		characteristics.put(uuid, c);
	}

	/**
	 * A characteristic of the vehicle: what the app writes goes to the vehicle, whose
	 * notifications are delivered on the main looper; reads give the vehicle's current value.
	 */
	private static class VehicleCharacteristic extends BluetoothGattCharacteristic {
		private final Vehicle vehicle;
		private final String uuid;
		private byte[] value;
		private byte[] notifying;

		VehicleCharacteristic(Vehicle vehicle, String uuid, int properties) {
			super(UUID.fromString(uuid), properties,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			this.vehicle = vehicle;
			this.uuid = uuid;
		}

		@Override
		public boolean setValue(byte[] written) {
			value = written;
			byte[] phone = BluetoothAdapter.getDefaultAdapter().getAddress() != null
					? hexBytes(BluetoothAdapter.getDefaultAdapter().getAddress()) : new byte[6];
			for (final Vehicle.Notification n : vehicle.bleWrite(uuid, written, phone)) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						notifyApp(n.uuid, n.value);
					}
				});
			}
			return true;
		}

		@Override
		public byte[] getValue() {
			if (notifying != null)
				return notifying;
			if (uuid.equals(CGGattAttributes.SPIRIT_SYNCDATA) || uuid.equals(CGGattAttributes.SPIRIT_FAULTDATA))
				return vehicle.bleRead(uuid);
			return value;
		}
	}

	private static void notifyApp(String uuid, byte[] value) {
		VehicleCharacteristic c = characteristics.get(uuid);
		BluetoothGatt current = gatt;
		if (c == null || current == null)
			return;
		BluetoothGattCallback callback = shadowOf(current).getGattCallback();
		if (callback == null || !shadowOf(current).isConnected())
			return;
		c.notifying = value;
		try {
			callback.onCharacteristicChanged(current, c);
		} finally {
			c.notifying = null;
		}
	}

	private static byte[] hexBytes(String mac) {
		String hex = mac.replace(":", "");
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** The attached vehicle, to read or seed its state; null when none is attached. */
	public static synchronized Vehicle vehicle() {
		return vehicle;
	}

	/** Takes the vehicle out of reach: the link drops and reconnecting fails. */
	public static synchronized void detach() {
		if (vehicle == null)
			return;
		Vehicle gone = vehicle;
		vehicle = null;
		running = false;
		advertiser = null;
		gone.setLink(null);
		reader.interrupt();
		try {
			reader.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		try {
			shadowOf(socket).setConnectException(new IOException("vehicle out of reach"));
			socket.close();
			toApp.close();
		} catch (IOException e) {
			Log.w(TAG, "detach", e);
		}
		BluetoothGatt connected = gatt;
		gatt = null;
		if (connected != null)
			shadowOf(connected).notifyDisconnection(bleDevice.getAddress());
		bleDevice = null;
	}

	/** The name the vehicle shows: "K" and its serial number. */
	public static String deviceName(Vehicle v) {
		return "K" + v.getSn();
	}

	/** A screen's link listener that hears nothing; a test's listener overrides what it listens for. */
	public static class Listener implements BluetoothProxy.BluetoothSPPDelegate {
		@Override public void onDataReceived(byte[] data, Bundle bundle) {}
		@Override public void onDeviceConnected(String name, String address) {}
		@Override public void onDeviceDisconnected() {}
		@Override public void onDeviceClosed() {}
		@Override public void needDeletePairsBT() {}
		@Override public void needEnableBT() {}
		@Override public void bluetoothUnAvailable() {}
		@Override public void pairingResult(BluetoothProxy.PairStatus state) {}
		@Override public void onDeviceDisconnectedForTimeOut() {}
		@Override public void onNewConnection(String name, String address) {}
		@Override public void onAutoConnectionStarted() {}
		@Override public void notFind(String mac) {}
		@Override public void startScan(String mac) {}
		@Override public void onDeviceConnectionFailed() {}
		@Override public void onStopConnect() {}
		@Override public void onDeviceCreateFailed() {}
	}
}
