/*
 * Gives the app one shared Bluetooth entry point that wraps a BLE helper and a classic SPP helper,
 * registers itself as their listener and forwards each of their callbacks to every registered
 * delegate. The autoConnect overloads choose BLE or SPP, check that Bluetooth exists and is on,
 * and then either report the current link to the delegates or start connecting to the target
 * address. startAutoDisconnect arms a 15 s timer that notifies delegates, disconnects and
 * broadcasts "finish". Pairing uses an AsyncTask that requests a bond and polls mbBonded, which a
 * bond-state receiver sets. targetDeviceAddress, delegates and mbBonded are shared by these paths.
 */
package com.tallefen.car.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.akexorcist.bluetoothspp.BluetoothCtrl;
import app.akexorcist.bluetoothspp.BluetoothSPP;

import com.tallefen.car.ble.BuletoothBLE;
import com.dalbetia.car.BuildConfig;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothProxy implements BluetoothSPP.AutoConnectionListener, BluetoothSPP.OnDataReceivedListener {

	/**
	 * Auto-disconnect delay in milliseconds, used by startAutoDisconnect.
	 */
	private static final int BT_TIMEOUT = 15000;
	public static String TAG = "BluetoothProxy";
	public BuletoothBLE mBLE;
	public BluetoothSPP mBluetoothSPP;
	/**
	 * Lazily created by getInstance.
	 */
	private static BluetoothProxy instance;
	private Timer closeTimer;
	private Context context;
	/**
	 * Address the current connection or pairing targets; null after disConnect or stopAutoConnect,
	 * and the pairing receiver unregisters itself while it is empty.
	 */
	private volatile String targetDeviceAddress;
	/**
	 * Listeners that every helper callback is copied to; created on the first addDelegate, and a
	 * HashSet so adding the same delegate twice keeps one entry.
	 */
	private volatile HashSet<BluetoothSPPDelegate> delegates;

	public enum PairStatus {
		BOND_START,
		BOND_OK,
		BOND_FAIL
	}

	public interface BluetoothSPPDelegate extends app.akexorcist.bluetoothspp.BluetoothSPP.OnDataReceivedListener, app.akexorcist.bluetoothspp.BluetoothSPP.AutoConnectionListener {
		void onDeviceClosed();

		void needDeletePairsBT();

		void needEnableBT();

		void bluetoothUnAvailable();

		void pairingResult(PairStatus state);

		void onDeviceDisconnectedForTimeOut();

	}

	public BuletoothBLE getBLE() {
		if (mBLE != null) {

		}
		return mBLE;
	}

	public void setBLE(BuletoothBLE ble) {
		this.mBLE = ble;
	}

	public BluetoothSPP getBluetoothSPP() {
		if (mBluetoothSPP != null) {

		}
		return mBluetoothSPP;
	}

	/**
	 * Stops a pending auto-disconnect so the link stays up; it does nothing if no timer is armed.
	 */
	public void cancelAutoDisconnect() {
		if (closeTimer != null) {
			closeTimer.cancel();
			closeTimer = null;
		}

	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Created with the default constructor, so it posts to the Looper of the thread that
	 * constructed the singleton, which is where the timeout work runs.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Any earlier timer is cancelled first, so repeated calls restart the 15 s countdown instead
	 * of stacking several disconnects.
	 */
	public void startAutoDisconnect() {
		if (closeTimer != null) {
			closeTimer.cancel();
			closeTimer = null;
		}

		closeTimer = new Timer();
		closeTimer.schedule(
				new TimerTask() {
					@Override
					public void run() {
						// The Timer thread only hands off; delegates, disConnect and the broadcast
						// all run on mHandler's thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (BluetoothProxy.this.delegates != null && BluetoothProxy.this.delegates.size() > 0) {
									for (BluetoothSPPDelegate delegate : delegates) {
										delegate.onDeviceDisconnectedForTimeOut();
									}
								}
								// Delegates are told about the timeout before the helpers stop, so
								// they still see the connection state at that moment.
								BluetoothProxy.this.disConnect();
								if (context != null) {
									Intent intent = new Intent("finish");
									context.sendBroadcast(intent);
								}
							}
						});
					}
				}, BT_TIMEOUT);
	}

	/**
	 * Each listener callback from here to onDataReceived is synchronized and passes its arguments
	 * unchanged to every delegate, doing nothing while the set is null or empty.
	 */
	@Override
	synchronized public void onAutoConnectionStarted() {

		if (BluetoothProxy.this.delegates != null && BluetoothProxy.this.delegates.size() > 0) {
			for (BluetoothSPPDelegate delegate : delegates) {
				delegate.onAutoConnectionStarted();
			}

		}
	}

	@Override
	synchronized public void onNewConnection(String name, String address) {

		if (BluetoothProxy.this.delegates != null && BluetoothProxy.this.delegates.size() > 0) {
			for (BluetoothSPPDelegate delegate : delegates) {
				delegate.onNewConnection(name, address);
			}

		}
	}

	@Override
	synchronized public void notFind(String bluetoothDeviceAddress) {
		if (BluetoothProxy.this.delegates != null && BluetoothProxy.this.delegates.size() > 0) {
			for (BluetoothSPPDelegate delegate : delegates) {
				delegate.notFind(bluetoothDeviceAddress);
			}

		}
	}

	@Override
	synchronized public void startScan(String deviceAddress) {

		if (BluetoothProxy.this.delegates != null && BluetoothProxy.this.delegates.size() > 0) {
			for (BluetoothSPPDelegate delegate : delegates) {
				delegate.startScan(deviceAddress);
			}

		}

	}

	@Override
	synchronized public void onDeviceConnected(String name, String address) {

		if (BluetoothProxy.this.delegates != null && BluetoothProxy.this.delegates.size() > 0) {
			for (BluetoothSPPDelegate delegate : delegates) {
				delegate.onDeviceConnected(name, address);
			}

		}
	}

	@Override
	synchronized public void onDeviceDisconnected() {

		if (BluetoothProxy.this.delegates != null && BluetoothProxy.this.delegates.size() > 0) {
			for (BluetoothSPPDelegate delegate : delegates) {
				delegate.onDeviceDisconnected();
			}

		}
	}

	@Override
	synchronized public void onDeviceConnectionFailed() {
		if (BluetoothProxy.this.delegates != null && BluetoothProxy.this.delegates.size() > 0) {
			for (BluetoothSPPDelegate delegate : delegates) {
				delegate.onDeviceConnectionFailed();
			}

		}
	}

	@Override
	synchronized public void onDeviceCreateFailed() {
		if (BluetoothProxy.this.delegates != null && BluetoothProxy.this.delegates.size() > 0) {
			for (BluetoothSPPDelegate delegate : delegates) {
				delegate.onDeviceCreateFailed();
			}

		}
	}

	@Override
	synchronized public void onStopConnect() {
		if (BluetoothProxy.this.delegates != null && BluetoothProxy.this.delegates.size() > 0) {
			for (BluetoothSPPDelegate delegate : delegates) {
				delegate.onStopConnect();
			}

		}
	}

	@Override
	synchronized public void onDataReceived(byte[] data, Bundle message) {

		if (BluetoothProxy.this.delegates != null && BluetoothProxy.this.delegates.size() > 0) {
			for (BluetoothSPPDelegate delegate : delegates) {
				delegate.onDataReceived(data, message);
			}

		}

	}

	/**
	 * Not synchronized; the first caller creates the instance and every later call returns it.
	 */
	public static BluetoothProxy getInstance() {
		if (instance == null) {
			instance = new BluetoothProxy();
		}
		return instance;
	}


	// bleModel: 1 = BLE, anything else = classic SPP
	private void autoConnect(Context context, BluetoothSPPDelegate _delegate, String macAddress, int bleModel) {
		// The delegate is registered before any check, so it also gets the bluetoothUnAvailable or
		// needEnableBT callbacks below.
		this.addDelegate(_delegate);

		// Only 1 selects BLE; every other value uses the classic SPP helper.
		if (bleModel == 1) {
			if (mBLE == null) {
				// Built on the application context, so the long-lived helper keeps no reference to
				// an Activity.
				mBLE = new BuletoothBLE(context.getApplicationContext());

				mBLE.setAutoConnectionListener(this);
				mBLE.setOnDataReceivedListener(this);

			}

			// The availability and enabled checks stop the connect before targetDeviceAddress
			// changes, so a failed call leaves the previous target in place.
			if (!mBLE.isBluetoothAvailable()) {
				if (this.delegates != null && this.delegates.size() > 0) {
					for (BluetoothSPPDelegate delegate : delegates) {
						delegate.bluetoothUnAvailable();
					}
				}
				return;
			}

			if (!mBLE.isBluetoothEnabled()) {
				if (this.delegates != null && this.delegates.size() > 0) {
					for (BluetoothSPPDelegate delegate : delegates) {
						delegate.needEnableBT();
					}
				}
				return;
			}

			this.targetDeviceAddress = macAddress;

			// If the helper already serves this address and is connected or connecting, delegates
			// get a synthetic onDeviceConnected or onNewConnection instead of a new connect.
			// Otherwise any running auto-connect is stopped and restarted for the new address.
			if (!TextUtils.isEmpty(mBLE.currentAddress) && this.targetDeviceAddress.equals(mBLE.currentAddress)) {
				if (this.isRunning()) {
					if (this.delegates != null && this.delegates.size() > 0) {
						for (BluetoothSPPDelegate delegate : delegates) {
							if (this.isConnected()) {
								delegate.onDeviceConnected("connected", this.targetDeviceAddress);
							} else if (this.isConnecting()) {
								delegate.onNewConnection(null, this.targetDeviceAddress);
							}
						}
					}
				} else {
					mBLE.stopAutoConnect();
					mBLE.autoConnect(this.targetDeviceAddress);
				}
			} else {
				mBLE.stopAutoConnect();
				mBLE.autoConnect(this.targetDeviceAddress);
			}

		} else {
			if (mBluetoothSPP == null) {
				mBluetoothSPP = new BluetoothSPP(context);

				mBluetoothSPP.setAutoConnectionListener(this);
				mBluetoothSPP.setOnDataReceivedListener(this);

			}
			if (!mBluetoothSPP.isBluetoothAvailable()) {
				if (this.delegates != null && this.delegates.size() > 0) {
					for (BluetoothSPPDelegate delegate : delegates) {
						delegate.bluetoothUnAvailable();
					}
				}
				return;
			}
			if (!mBluetoothSPP.isBluetoothEnabled()) {
				if (this.delegates != null && this.delegates.size() > 0) {
					for (BluetoothSPPDelegate delegate : delegates) {
						delegate.needEnableBT();
					}
				}
				return;
			}

			// The SPP service is set up only once, the first time it is missing.
			if (!mBluetoothSPP.isServiceAvailable()) {
				mBluetoothSPP.setupService();   //初始化命令
			}

			//  autoconnect
			mBluetoothSPP.startAutoConnect();


			// bonded is worked out by an exact, case-sensitive match against the paired addresses,
			// which is why the public overloads uppercase the MAC.
			boolean bonded = false;

			String[] _pairedAddressList = mBluetoothSPP.getPairedDeviceAddress();
			this.targetDeviceAddress = macAddress;

			if (_pairedAddressList != null) {
				for (int i = 0; i < _pairedAddressList.length; i++) {

					if (_pairedAddressList[i].equals(this.targetDeviceAddress)) {
						bonded = true;
						break;
					}
				}
			}


			//配对表已满
			if (_pairedAddressList.length > 20) {
				// More than 20 paired devices only warns the delegates; the connect below still
				// goes ahead.
				if (this.delegates != null && this.delegates.size() > 0) {
					for (BluetoothSPPDelegate delegate : delegates) {
						delegate.needDeletePairsBT();
					}
				}
			}

			// Same reuse rule as the BLE branch, except no stopAutoConnect is issued before
			// autoConnect.
			if (!TextUtils.isEmpty(mBluetoothSPP.currentAddress) && this.targetDeviceAddress.equals(mBluetoothSPP.currentAddress)) {

				//回调相的函数
				if (this.isRunning()) {
					if (this.delegates != null && this.delegates.size() > 0) {
						for (BluetoothSPPDelegate delegate : delegates) {

							if (this.isConnected()) {
								delegate.onDeviceConnected("connected", this.targetDeviceAddress);
							} else if (this.isConnecting()) {
								delegate.onNewConnection(null, this.targetDeviceAddress);
							}
						}
					}

				} else {
					mBluetoothSPP.autoConnect(macAddress);
				}
			} else {
				mBluetoothSPP.autoConnect(macAddress);
			}

		}

	}

	/**
	 * Starts a BLE connect with an empty address when the device has the BLE feature, and returns
	 * whether it does; without BLE nothing is started and false is returned.
	 */
	public boolean autoConnect(Context context, BluetoothSPPDelegate _delegate) {
		boolean bLeSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

		if (bLeSupported) {
			this.autoConnect(context, _delegate, "", 1);
		}

		return bLeSupported;
	}

	/**
	 * Only mac2 is used. It must be non-empty and the device must support BLE, and then it is
	 * uppercased and connected over BLE with true returned. macAddress and isBle are not read.
	 */
	public boolean autoConnect(Context context, BluetoothSPPDelegate _delegate, String macAddress, String mac2, boolean isBle) {
		boolean ret = false;
		if (!TextUtils.isEmpty(mac2) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			this.autoConnect(context, _delegate, mac2.toUpperCase(), 1);
			ret = true;
		}

		return ret;
	}

	/**
	 * Classic SPP path: macAddress must be non-null because it is uppercased, and mac2 is not
	 * read.
	 */
	public void autoConnect(Context context, BluetoothSPPDelegate _delegate, String macAddress, String mac2) {
		this.autoConnect(context, _delegate, macAddress.toUpperCase(), 0);
	}

	/**
	 * Either helper counts; for SPP the code reads state 2 here and state 1 in isConnecting.
	 */
	public boolean isConnected() {

		return ((mBLE != null && mBLE.isConnected()) || (mBluetoothSPP != null && mBluetoothSPP.getConnectState() == 2));

	}

	public boolean isConnecting() {
		return ((mBLE != null && mBLE.isConnecting()) || (mBluetoothSPP != null && mBluetoothSPP.getConnectState() == 1));

	}

	/**
	 * True while either helper is connected or still connecting; autoConnect uses it to decide
	 * whether to reuse the current link.
	 */
	public boolean isRunning() {

		return ((mBLE != null && (mBLE.isConnected() || mBLE.isConnecting())) ||
				(mBluetoothSPP != null && (mBluetoothSPP.getConnectState() == 1 || mBluetoothSPP.getConnectState() == 2)));
	}

	/**
	 * Stops both helpers but keeps them and the delegates, so a later autoConnect can reuse them.
	 */
	public void disConnect() {
		if (mBLE != null) {
			mBLE.stopAutoConnect();
			this.targetDeviceAddress = null;
		}
		if (mBluetoothSPP != null) {
			mBluetoothSPP.stopAutoConnect();
			this.targetDeviceAddress = null;
		}
	}

	/**
	 * Removes the caller and cancels any pairing. If either helper exists it also clears every
	 * other delegate, and it drops the BLE helper so the next BLE connect builds a new one.
	 */
	public void stopAutoConnect(BluetoothSPPDelegate delegate) {
		removeDelegate(delegate);

		if (mBLE != null) {
			mBLE.stopAutoConnect();
			mBLE = null;
			this.targetDeviceAddress = null;
			this.clearAllDelegate();
		}
		if (mBluetoothSPP != null) {
			mBluetoothSPP.stopAutoConnect();

			this.targetDeviceAddress = null;
			this.clearAllDelegate();
		}
	}


	synchronized public void addDelegate(BluetoothSPPDelegate delegate) {

		if (this.delegates == null) {
			this.delegates = new HashSet<>();
		}

		if (delegate != null) {
			this.delegates.add(delegate);
		}

		// Debug builds log the whole delegate set after each add.
		if (BuildConfig.DEBUG) {
			String temp = "";
			for (BluetoothSPPDelegate item : delegates
					) {
				temp = temp + item+",";
			}
			Log.i(TAG, "delegates:["+temp+"]");
		}
	}

	/**
	 * Removing any delegate also cancels a running pairing task, even if another delegate started
	 * it.
	 */
	synchronized public void removeDelegate(BluetoothSPPDelegate delegate) {
		if (this.delegates != null && delegate != null) {
			this.delegates.remove(delegate);
			//取消配对
			if (this.mPairTask != null)

			{
				this.mPairTask.cancel();
				this.mPairTask = null;
			}
		}
	}

	synchronized public void clearAllDelegate() {
		if (this.delegates != null) {
			this.delegates.clear();
		}
	}

	synchronized private void pairingNotify(PairStatus state) {

		if (BluetoothProxy.this.delegates != null && BluetoothProxy.this.delegates.size() > 0) {
			for (BluetoothSPPDelegate delegate : delegates) {
				delegate.pairingResult(state);
			}

		}
	}


	/**
	 * The bond is requested in doInBackground. onPreExecute and onPostExecute register and
	 * unregister the receiver on the constructor's context and report START, then OK or FAIL, to
	 * the delegates.
	 */
	private class PairTask extends AsyncTask<String, String, Integer> {

		private static final int RET_BOND_OK = 0;
		private static final int RET_BOND_FAIL = 1;
		BluetoothDevice mBDevice;
		Context context;

		/**
		 * Total polling budget in milliseconds.
		 */
		private static final int iTIMEOUT = 60000;

		PairTask(Context context) {
			this.context = context;
		}

		/**
		 * Unregisters the receiver, then cancels the task with interruption, so the sleep loop can
		 * end early.
		 */
		public void cancel() {

			try {
				context.unregisterReceiver(_mPairingRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
			cancel(true);
		}

		@Override
		public void onPreExecute() {

			pairingNotify(PairStatus.BOND_START);
			try {
				context.registerReceiver(_mPairingRequest, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Integer doInBackground(String... params) {

			int ret = RET_BOND_FAIL;
			int iWait = iTIMEOUT;  //TimeOut

			try {
				// The device is looked up through the SPP helper's adapter, so mBluetoothSPP must
				// exist. Any exception here returns FAIL at once.
				mBDevice = mBluetoothSPP.getBluetoothAdapter().getRemoteDevice(params[0]);
				BluetoothCtrl.createBond(mBDevice);
				mbBonded = false;

			} catch (Exception e1) {
				e1.printStackTrace();
				return RET_BOND_FAIL;
			}

			// Checks mbBonded every 150 ms: 60000 / 150 gives at most 400 checks. For example, if
			// the receiver sets the flag after 3 s, iWait is 57000 and the result is OK.
			while (!mbBonded) {
				SystemClock.sleep(150);

				iWait -= 150;
				if (iWait <= 0)
					break;
			}

			// Only a fully used budget counts as failure.
			ret = (iWait <= 0) ? RET_BOND_FAIL : RET_BOND_OK;

			return ret;
		}


		/**
		 * If unregistering throws, the method returns without telling delegates or removing the
		 * bond.
		 */
		@Override
		public void onPostExecute(Integer ret) {

			try {
				context.unregisterReceiver(_mPairingRequest);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// On failure the half-made bond is removed, so a later attempt starts clean.
			if (ret == RET_BOND_OK) {
				pairingNotify(PairStatus.BOND_OK);
			} else {
				pairingNotify(PairStatus.BOND_FAIL);

				try {
					BluetoothCtrl.removeBond(mBDevice);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Cancelled and cleared by removeDelegate.
	 */
	private volatile PairTask mPairTask;
	/**
	 * Written by the receiver on the main thread and read by the polling loop on a worker thread;
	 * volatile makes each write visible there.
	 */
	volatile boolean mbBonded;

	private BroadcastReceiver _mPairingRequest = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// With no target address the receiver has nothing to match, so it unregisters
				// itself through the application context and ignores the event.
				if (TextUtils.isEmpty(targetDeviceAddress)) {
					try {
						context.getApplicationContext().unregisterReceiver(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}

				// Events for other devices are ignored; only the target's bond state changes the
				// flag.
				if (targetDeviceAddress.equals(device.getAddress())) {

					// After BONDED the receiver unregisters itself, shows a toast and sets the
					// flag that ends PairTask's wait.
					if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
						try {
							context.getApplicationContext().unregisterReceiver(this);
						} catch (Exception e) {
							e.printStackTrace();
						}

						Toast.makeText(context, "配对成功", Toast.LENGTH_SHORT).show();

						BluetoothProxy.this.mbBonded = true;

					} else {
						// Every other bond state for the target resets the flag, so the loop keeps
						// waiting until BONDED arrives or the time runs out.
						BluetoothProxy.this.mbBonded = false;
					}

				}
			}
		}
	};


}
