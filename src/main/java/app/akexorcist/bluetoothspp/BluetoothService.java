package app.akexorcist.bluetoothspp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Classic Bluetooth (RFCOMM, Serial Port Profile) client. One thread makes the outgoing
 * connection, another reads the stream once connected. Everything is reported to the given
 * Handler: what 1 with arg1 = new state, what 2 with obj = the bytes read.
 */
public class BluetoothService {

	private static final String TAG = "BluetoothService";

	// Serial Port Profile
	private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// Handler message types
	private static final int MESSAGE_STATE_CHANGE = 1;
	private static final int MESSAGE_READ = 2;

	// States, as BluetoothSPP reads them
	private static final int STATE_NONE = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;
	private static final int STATE_FAILED = -1;
	private static final int STATE_LOST = -2;

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState;

	public BluetoothService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
		mState = STATE_NONE;
	}

	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Drops any connection in progress or established and starts connecting to the device.
	 */
	public synchronized void connect(BluetoothDevice device) {
		cancelThreads();

		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket) {
		mConnectThread = null;

		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		cancelThreads();
		setState(STATE_NONE);
	}

	private void cancelThreads() {
		// The fields are cleared before the sockets are closed, so the threads see that they
		// were cancelled and do not report a failure or a loss.
		if (mConnectThread != null) {
			ConnectThread thread = mConnectThread;
			mConnectThread = null;
			thread.cancel();
		}
		if (mConnectedThread != null) {
			ConnectedThread thread = mConnectedThread;
			mConnectedThread = null;
			thread.cancel();
		}
	}

	/**
	 * Writes to the connected device; nothing is written unless connected.
	 */
	public void write(byte[] out) {
		ConnectedThread thread;
		synchronized (this) {
			if (mState != STATE_CONNECTED)
				return;
			thread = mConnectedThread;
		}
		if (thread != null)
			thread.write(out);
	}

	private synchronized void connectionFailed(ConnectThread thread) {
		if (mConnectThread != thread)
			return;
		mConnectThread = null;
		setState(STATE_FAILED);
	}

	private synchronized void connectionLost(ConnectedThread thread) {
		if (mConnectedThread != thread)
			return;
		mConnectedThread = null;
		setState(STATE_LOST);
	}

	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device) {
			BluetoothSocket socket = null;
			try {
				socket = device.createRfcommSocketToServiceRecord(UUID_SPP);
			} catch (IOException e) {
				Log.e(TAG, "create socket failed", e);
			}
			mmSocket = socket;
		}

		@Override
		public void run() {
			setName("ConnectThread");

			if (mmSocket == null) {
				connectionFailed(this);
				return;
			}

			// Discovery slows the connection down
			mAdapter.cancelDiscovery();

			try {
				mmSocket.connect();
			} catch (IOException e) {
				try {
					mmSocket.close();
				} catch (IOException e2) {
					Log.e(TAG, "close socket failed", e2);
				}
				connectionFailed(this);
				return;
			}

			synchronized (BluetoothService.this) {
				if (mConnectThread != this) {
					// cancelled while connecting
					cancel();
					return;
				}
				connected(mmSocket);
			}
		}

		void cancel() {
			try {
				if (mmSocket != null)
					mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close socket failed", e);
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;

		ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			InputStream in = null;
			OutputStream out = null;
			try {
				in = socket.getInputStream();
				out = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "socket streams not available", e);
			}
			mmInStream = in;
			mmOutStream = out;
		}

		@Override
		public void run() {
			setName("ConnectedThread");
			byte[] buffer = new byte[1024];
			int bytes;

			while (true) {
				try {
					bytes = mmInStream.read(buffer);
					if (bytes < 0) {
						connectionLost(this);
						break;
					}
					if (bytes > 0) {
						mHandler.obtainMessage(MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
					}
				} catch (Exception e) {
					connectionLost(this);
					break;
				}
			}
		}

		void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
			} catch (Exception e) {
				Log.e(TAG, "write failed", e);
			}
		}

		void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close socket failed", e);
			}
		}
	}
}
