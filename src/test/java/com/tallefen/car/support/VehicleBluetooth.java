package com.tallefen.car.support;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.tallefen.car.bluetooth.BluetoothProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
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
 * Robolectric's shadow device hands out one RFCOMM socket for all devices, so one vehicle is
 * attached at a time. The app's replies arrive on the main looper, which Robolectric keeps paused:
 * wait for them with until(...).
 */
public final class VehicleBluetooth {

	/** The phone's own Bluetooth address, as the adapter reports it when none is set. */
	public static final String PHONE_MAC = "02:00:00:00:A0:01";

	private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final String TAG = "VehicleBluetooth";

	private static Vehicle vehicle;
	private static BluetoothSocket socket;
	private static PipedOutputStream toApp;
	private static Thread reader;
	private static volatile boolean running;

	private VehicleBluetooth() {
	}

	/** Attaches a new vehicle with this serial number at this classic Bluetooth MAC. */
	public static Vehicle attach(String sn, String mac) {
		return attach(new Vehicle(sn), mac);
	}

	public static synchronized Vehicle attach(final Vehicle v, String mac) {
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

		try {
			ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
			socket = device.createRfcommSocketToServiceRecord(UUID_SPP);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ShadowBluetoothSocket shadowSocket = shadowOf(socket);
		final PipedInputStream fromApp = shadowSocket.getOutputStreamSink();
		toApp = shadowSocket.getInputStreamFeeder();
		final InputStream appSide;
		try {
			appSide = socket.getInputStream();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		final PipedOutputStream out = toApp;
		v.setLink(new Vehicle.Link() {
			@Override
			public void send(byte[] frame) {
				try {
					// One frame at a time: the app reads whatever is waiting in one go.
					long end = System.currentTimeMillis() + 2000;
					while (appSide.available() > 0 && System.currentTimeMillis() < end)
						Thread.sleep(5);
					out.write(frame);
					out.flush();
				} catch (Exception e) {
					Log.w(TAG, "frame not delivered", e);
				}
			}
		});

		vehicle = v;
		running = true;
		reader = new Thread("vehicle " + v.getSn()) {
			@Override
			public void run() {
				byte[] buf = new byte[4096];
				while (running) {
					try {
						int n = fromApp.read(buf);
						if (n < 0)
							break;
						v.receive(buf, n);
					} catch (IOException e) {
						// the app's writing thread ended; the link stays up for the next writer
						if (!running)
							break;
						try {
							Thread.sleep(10);
						} catch (InterruptedException ie) {
							break;
						}
					}
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		return v;
	}

	/** The attached vehicle, to read or seed its state; null when none is attached. */
	public static synchronized Vehicle vehicle() {
		return vehicle;
	}

	/** Takes the vehicle out of reach: the link drops and reconnecting fails. */
	public static synchronized void detach() {
		if (vehicle == null)
			return;
		running = false;
		vehicle.setLink(null);
		try {
			shadowOf(socket).setConnectException(new IOException("vehicle out of reach"));
			socket.close();
			toApp.close();
		} catch (IOException e) {
			Log.w(TAG, "detach", e);
		}
		reader.interrupt();
		try {
			reader.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		vehicle = null;
	}

	/** The name the vehicle shows: "K" and its serial number. */
	public static String deviceName(Vehicle v) {
		return "K" + v.getSn();
	}

	/**
	 * Runs the main looper (and its clock) until the condition holds; fails after 10 s.
	 */
	public static void until(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
				if (condition.call())
					return;
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting for " + what);
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
