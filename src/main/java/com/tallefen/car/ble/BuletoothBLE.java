/*
 * Wraps the platform Bluetooth LE adapter to find and connect to a device automatically.
 * autoConnect starts a timed scan, and the scan callback picks the first advertiser whose name
 * matches. Connecting, reading and writing are delegated to a DeviceControl instance. Scan
 * progress (started, not found) goes to the AutoConnectionListener, which
 * setAutoConnectionListener also hands to DeviceControl. The mScanning flag is shared by the scan
 * callback, connect and the timeout runnable, and lets the timeout tell whether nothing was found.
 */
package com.tallefen.car.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.akexorcist.bluetoothspp.BluetoothSPP;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BuletoothBLE {

	/**
	 * Address given to autoConnect; it is only passed back to listener callbacks, and the scan
	 * does not filter on it.
	 */
	public String currentAddress = null;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * True from startLeScan until the first stop; the timeout reads it to tell a fruitless scan
	 * from one that ended by connecting.
	 */
	private boolean mScanning;
	private Handler mHandler;

	private static final int REQUEST_ENABLE_BT = 1;
	// Stops scanning after 35 seconds.
	private static final long SCAN_PERIOD = 35 * 1000;
	BluetoothSPP.AutoConnectionListener bluetoothProxy;
	BluetoothSPP.OnDataReceivedListener dataReceived;

	DeviceControl mDeviceControl;

	public Context context;

	/**
	 * Must run on a thread with a Looper, because onCreate builds a Handler there; the adapter is
	 * fetched before DeviceControl is created.
	 */
	public BuletoothBLE(Context context){
		this.context = context;
		onCreate(null);
		mDeviceControl = new DeviceControl(this.context);
	}
	public void onCreate(Bundle savedInstanceState) {

		mHandler = new Handler();
		final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
	}


	public boolean isBluetoothAvailable() {
		boolean bluetoothAvailable = false;

		try {
			if (mBluetoothAdapter != null && !mBluetoothAdapter.getAddress().equals(null))
				bluetoothAvailable = true;
		} catch (NullPointerException ignored) {
		}

		return bluetoothAvailable;
	}

	public boolean isBluetoothEnabled() {
		return mBluetoothAdapter.isEnabled();
	}



	protected void onPause() {
		scanLeDevice(false);
	}

	/**
	 * Stops an active scan, then hands name and address under DEVICE_NAME and DEVICE_ADDRESS to
	 * DeviceControl.onCreate; clearing mScanning also keeps the pending timeout from reporting
	 * notFind.
	 */
	protected void connect(BluetoothDevice device) {
		if(null != device){
			Bundle mBundle = new Bundle();
			mBundle.putString("DEVICE_NAME", device.getName());
			mBundle.putString("DEVICE_ADDRESS", device.getAddress());
			
			if (mScanning) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				mScanning = false;
			}
			
			mDeviceControl.onCreate(mBundle);
		}
	}

	protected void connect(String name,String address) {
		Bundle mBundle = new Bundle();
		mBundle.putString("DEVICE_NAME", name);
		mBundle.putString("DEVICE_ADDRESS", address);
		
		if (mScanning) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mScanning = false;
		}
		
		mDeviceControl.onCreate(mBundle);
	}

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			// The name test ignores the case of the first letter and needs at least 10 characters:
			// "k012345678" matches, while "K01" and nameless devices do not.
			if(!TextUtils.isEmpty(device.getName())&& device.getName().toUpperCase().startsWith("K") && device.getName().length() >= 10 ){
                connect(device);		
                scanLeDevice(false);
                Log.d("cyy","scan name:"+device.getName());
			}
			
		}
	};

	/**
	 * Enabling requires setAutoConnectionListener to have been called first, since bluetoothProxy
	 * is used with no null check.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// Stops scanning after a pre-defined scan period.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Only a scan still running at 35 s counts as not found; an earlier connect or
					// stop has already cleared the flag.
					if(mScanning){
						bluetoothProxy.notFind(currentAddress);
					}
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			}, SCAN_PERIOD);

			// Notify the listener that scanning has started.
			bluetoothProxy.startScan(currentAddress);

			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			// The pending timeout stays posted; when it fires it sees mScanning false and only
			// stops the scan again.
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	public void autoConnect(String macAddress) {
		currentAddress = macAddress;
		scanLeDevice(true);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public BluetoothAdapter getBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	public void setBluetoothAdapter(BluetoothAdapter mBluetoothAdapter) {
		this.mBluetoothAdapter = mBluetoothAdapter;
	}

	public void setAutoConnectionListener(BluetoothSPP.AutoConnectionListener bluetoothProxy) {
		this.bluetoothProxy = bluetoothProxy;
		mDeviceControl.setAutoConnectionListener(bluetoothProxy);
		
	}

	public void setOnDataReceivedListener(BluetoothSPP.OnDataReceivedListener bluetoothProxy) {
		this.dataReceived = bluetoothProxy;
		mDeviceControl.setOnDataReceivedListener(bluetoothProxy);
	}

	public boolean isConnected() {
		return mDeviceControl.isConnected();
	}

	public boolean isConnecting() {
		return mDeviceControl.isConnecting();
	}

	/**
	 * Exceptions from stopping the scan or tearing down DeviceControl are printed and swallowed,
	 * so callers get no failure signal.
	 */
	public void stopAutoConnect() {
		try {
			onPause();
			mDeviceControl.onDestroy();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public boolean read(String uuid) {
		return mDeviceControl.read(uuid);
	}

	/**
	 * Returns whatever DeviceControl.write reports for the given characteristic UUID string.
	 */
	public boolean write(String uuid, byte[] Values) {
		return mDeviceControl.write(uuid,Values);
	}
}
