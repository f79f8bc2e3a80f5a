/*
 * Manages one Bluetooth LE GATT connection. It reports the connection's life through a
 * BluetoothSPP.AutoConnectionListener and reports received values through an
 * OnDataReceivedListener. When the link comes up, services are discovered and one
 * notification-enable step is queued per notifying characteristic of the listed services. A final
 * ready step then marks the state connected. Setup steps, reads and writes share one FIFO queue,
 * and mOperationRunning allows only one outstanding request, which its completion callback
 * releases. The state is guarded by this object's lock because GATT callbacks arrive off the main
 * thread, and every listener call is posted to the main looper.
 */
package com.tallefen.car.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.akexorcist.bluetoothspp.BluetoothSPP;

import java.util.LinkedList;
import java.util.UUID;

/**
 * GATT client for one car device. It connects, discovers the services, switches on the
 * notifications of the car's characteristics and then reports the device as connected. Reads and
 * writes are queued because GATT runs one request at a time. Received values are delivered on
 * the main thread with a Bundle holding "uuid" (the characteristic) and "dataFrom" ("READ" for a
 * read result, "NOTIFY" for a notification).
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceControl {

	private static final String TAG = "DeviceControl";

	// Client Characteristic Configuration descriptor, written to switch notifications on
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	// Services whose characteristics send their replies as notifications
	private static final String[] NOTIFY_SERVICES = {
			CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
			CGGattAttributes.SERVICE_BT_KEY_CONFIG};

	/**
	 * Connecting covers the whole setup until the ready step runs. During that time isConnected is
	 * false, and read and write refuse.
	 */
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	/**
	 * These are the kinds of queued steps. OP_READY starts no GATT request; it only ends the
	 * setup.
	 */
	private static final int OP_READ = 0;
	private static final int OP_WRITE = 1;
	private static final int OP_ENABLE_NOTIFY = 2;
	private static final int OP_READY = 3;

	private static class GattOperation {
		final int type;
		final BluetoothGattCharacteristic characteristic;
		final byte[] value;

		GattOperation(int type, BluetoothGattCharacteristic characteristic, byte[] value) {
			this.type = type;
			this.characteristic = characteristic;
			this.value = value;
		}
	}

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final LinkedList<GattOperation> mOperations = new LinkedList<GattOperation>();
	/**
	 * True while a request is out and its callback is awaited; only then may the next queued step
	 * not start.
	 */
	private boolean mOperationRunning;
	private BluetoothGatt mBluetoothGatt;
	private int mConnectionState = STATE_DISCONNECTED;
	private String mDeviceName;
	private String mDeviceAddress;

	private BluetoothSPP.AutoConnectionListener mAutoConnectionListener;
	private BluetoothSPP.OnDataReceivedListener mDataReceivedListener;

	public DeviceControl(Context context) {
		mContext = context;
	}

	public void setAutoConnectionListener(BluetoothSPP.AutoConnectionListener listener) {
		mAutoConnectionListener = listener;
	}

	public void setOnDataReceivedListener(BluetoothSPP.OnDataReceivedListener listener) {
		mDataReceivedListener = listener;
	}

	/**
	 * Connects to the device named in extras ("DEVICE_NAME", "DEVICE_ADDRESS"), dropping any
	 * earlier connection.
	 */
	public void onCreate(Bundle extras) {
		// extras must be non-null. Calling this again reconnects to the newly named device,
		// because connect closes the old connection first.
		mDeviceName = extras.getString("DEVICE_NAME");
		mDeviceAddress = extras.getString("DEVICE_ADDRESS");
		connect();
	}

	private synchronized void connect() {
		// Drops the old link and its pending queue first. This keeps at most one BluetoothGatt
		// open, and the identity checks ignore callbacks from the old one.
		closeGatt();

		BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothDevice device = bluetoothManager.getAdapter().getRemoteDevice(mDeviceAddress);
		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
		if (mBluetoothGatt == null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mAutoConnectionListener != null)
						mAutoConnectionListener.onDeviceCreateFailed();
				}
			});
			return;
		}

		mConnectionState = STATE_CONNECTING;
		// These are copied into finals so the posted runnable reports the device of this attempt,
		// even if onCreate changes the fields before the runnable runs.
		final String name = mDeviceName;
		final String address = mDeviceAddress;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mAutoConnectionListener != null)
					mAutoConnectionListener.onNewConnection(name, address);
			}
		});
	}

	public synchronized boolean isConnected() {
		return mConnectionState == STATE_CONNECTED;
	}

	public synchronized boolean isConnecting() {
		return mConnectionState == STATE_CONNECTING;
	}

	/**
	 * Disconnects and releases the connection; no callback follows.
	 */
	public synchronized void onDestroy() {
		closeGatt();
	}

	/**
	 * Every caller holds the lock. The queue, the running flag and the state are reset together so
	 * that a later connect starts clean.
	 */
	private void closeGatt() {
		mOperations.clear();
		mOperationRunning = false;
		mConnectionState = STATE_DISCONNECTED;
		if (mBluetoothGatt != null) {
			// cleared first: a disconnect callback that arrives at once is for an old connection
			BluetoothGatt gatt = mBluetoothGatt;
			mBluetoothGatt = null;
			gatt.disconnect();
			gatt.close();
		}
	}

	/**
	 * Queues a read of the characteristic; the value arrives through onDataReceived with
	 * dataFrom "READ". False when not connected or the device has no such characteristic.
	 */
	public synchronized boolean read(String uuid) {
		// The lookup returns null whenever the state is not connected, which is how read refuses
		// during setup or after a disconnect.
		BluetoothGattCharacteristic characteristic = findCharacteristic(uuid);
		if (characteristic == null)
			return false;
		enqueue(new GattOperation(OP_READ, characteristic, null));
		return true;
	}

	/**
	 * Queues a write of value to the characteristic. False when not connected or the device has
	 * no such characteristic.
	 */
	public synchronized boolean write(String uuid, byte[] value) {
		BluetoothGattCharacteristic characteristic = findCharacteristic(uuid);
		if (characteristic == null)
			return false;
		// The value array is held by reference until the step runs. It is set on the
		// characteristic only when the write starts, so the caller should not change it meanwhile.
		enqueue(new GattOperation(OP_WRITE, characteristic, value));
		return true;
	}

	private BluetoothGattCharacteristic findCharacteristic(String uuid) {
		if (mConnectionState != STATE_CONNECTED || mBluetoothGatt == null)
			return null;
		UUID characteristicUuid = UUID.fromString(uuid);
		// Takes the first characteristic with this UUID across the discovered services. A UUID
		// present in two services therefore resolves to whichever service comes first in
		// getServices.
		for (BluetoothGattService service : mBluetoothGatt.getServices()) {
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
			if (characteristic != null)
				return characteristic;
		}
		return null;
	}

	private void enqueue(GattOperation operation) {
		mOperations.add(operation);
		nextOperation();
	}

	private void nextOperation() {
		// This loops rather than starting one step, so steps that start no request (OP_READY, or a
		// step that fails to start) are passed over and the next is tried at once. For example,
		// with a queue of [notify A, READY], A starts and the flag stays true. A's descriptor
		// write completes and operationDone clears the flag. READY then runs and returns false,
		// and the loop ends on the empty queue.
		while (!mOperationRunning && !mOperations.isEmpty()) {
			// marked running before it starts: its callback may come before execute returns
			mOperationRunning = true;
			// A step that fails to start is dropped without retry or report. For a read, this
			// means no value arrives.
			if (!execute(mOperations.poll()))
				mOperationRunning = false;
		}
	}

	/**
	 * Starts one queued request; true when a GATT callback will follow.
	 */
	private boolean execute(GattOperation operation) {
		BluetoothGattCharacteristic characteristic = operation.characteristic;
		switch (operation.type) {
			case OP_READ:
				return mBluetoothGatt.readCharacteristic(characteristic);
			case OP_WRITE:
				characteristic.setValue(operation.value);
				return mBluetoothGatt.writeCharacteristic(characteristic);
			case OP_ENABLE_NOTIFY:
				mBluetoothGatt.setCharacteristicNotification(characteristic, true);
				BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
				if (descriptor == null)
					return false;
				// Notify is requested when the characteristic supports it. Otherwise the step was
				// queued for indicate only, so indications are requested.
				if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				} else {
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				}
				return mBluetoothGatt.writeDescriptor(descriptor);
			case OP_READY:
				// all notifications are on: the device can be used
				mConnectionState = STATE_CONNECTED;
				final String name = mDeviceName;
				final String address = mDeviceAddress;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mAutoConnectionListener != null)
							mAutoConnectionListener.onDeviceConnected(name, address);
					}
				});
				// Returns false because no callback follows. nextOperation then clears the running
				// flag, and later reads and writes can start.
				return false;
		}
		return false;
	}

	private synchronized void operationDone(BluetoothGatt gatt) {
		// Ignores completions from a closed connection, whose queue closeGatt has already cleared.
		if (gatt != mBluetoothGatt)
			return;
		mOperationRunning = false;
		nextOperation();
	}

	private void deliver(BluetoothGattCharacteristic characteristic, final String dataFrom) {
		byte[] value = characteristic.getValue();
		// The bytes are copied now, on the callback thread, so the posted runnable keeps them as
		// they were at this moment.
		final byte[] data = value != null ? value.clone() : null;
		final String uuid = characteristic.getUuid().toString();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDataReceivedListener != null) {
					Bundle bundle = new Bundle();
					bundle.putString("uuid", uuid);
					bundle.putString("dataFrom", dataFrom);
					mDataReceivedListener.onDataReceived(data, bundle);
				}
			}
		});
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			synchronized (DeviceControl.this) {
				if (gatt != mBluetoothGatt)
					return;
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					Log.i(TAG, "connected to " + mDeviceAddress + ", discovering services");
					gatt.discoverServices();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					Log.i(TAG, "disconnected from " + mDeviceAddress + ", status " + status);
					// This is read before closeGatt resets the state. A drop after the ready step
					// counts as a disconnect; a drop while connecting or during setup counts as a
					// failed connection.
					final boolean wasConnected = mConnectionState == STATE_CONNECTED;
					closeGatt();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mAutoConnectionListener == null)
								return;
							if (wasConnected) {
								mAutoConnectionListener.onDeviceDisconnected();
							} else {
								mAutoConnectionListener.onDeviceConnectionFailed();
							}
						}
					});
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			synchronized (DeviceControl.this) {
				if (gatt != mBluetoothGatt)
					return;
				if (status != BluetoothGatt.GATT_SUCCESS) {
					Log.w(TAG, "service discovery failed, status " + status);
					// The state is still connecting here, so the resulting disconnect is reported
					// as a failed connection.
					gatt.disconnect();
					return;
				}
				// Only characteristics of these services that support notify or indicate get a
				// setup step, and a missing service is skipped. A device with none of them still
				// reaches the ready step.
				for (String serviceUuid : NOTIFY_SERVICES) {
					BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
					if (service == null)
						continue;
					for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
						int properties = characteristic.getProperties();
						if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
								| BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
							enqueue(new GattOperation(OP_ENABLE_NOTIFY, characteristic, null));
						}
					}
				}
				// This is queued last, so it runs only after each earlier descriptor write has
				// completed or failed to start.
				enqueue(new GattOperation(OP_READY, null, null));
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// A failed read delivers nothing but still releases the queue.
			if (status == BluetoothGatt.GATT_SUCCESS)
				deliver(characteristic, "READ");
			operationDone(gatt);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// The write status is not checked or reported. The completion only lets the next step
			// run.
			operationDone(gatt);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			operationDone(gatt);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications are not queue steps. They are delivered whenever they arrive and do
			// not call operationDone.
			deliver(characteristic, "NOTIFY");
		}
	};
}
