package app.akexorcist.bluetoothspp;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.Set;

/**
 * 
 * Class for providing access to Bluetooth.
 *
 */
@SuppressLint("NewApi")
public class BluetoothSPP {
	
    public static final long TIME_OUT = 15000;// 15s

	// Member fields
	private BluetoothConnectionListener bcl;
	private Context mContext = null;
	private BluetoothStateListener mBluetoothStateListener = null;
	private OnDataReceivedListener mDataReceivedListener = null; 
	private BluetoothConnectionListener mBluetoothConnectionListener = null;
	private AutoConnectionListener mAutoConnectionListener = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothService mChatService = null;
	private String mDeviceName = null;
	private String mDeviceAddress = null;
    public String currentAddress = null;
    String mMacAddress;
    long startConnectTime;
    int lostCount;
    private volatile boolean isAutoConnectionEnabled = false;
    long firstLostTime;
	
	/**
	 * Listener for Bluetooth Status & Connection
	 */
	public interface BluetoothStateListener {
	    void onServiceStateChanged(int state);
	}
	
	public interface BluetoothConnectionListener {
	    void onDeviceConnected(String name, String address);
	    void onDeviceDisconnected();
	    void onDeviceConnectionFailed();
	    void onDeviceCreateFailed();
	    void onStopConnect();
	}

    public interface AutoConnectionListener extends BluetoothConnectionListener {
        void onNewConnection(String name, String address);
        // update ui for start auto connection
        void onAutoConnectionStarted();

        void notFind(String mac);

        void startScan(String mac);
    }
	
	/**
	 * Listener for Receive BluetoothSPP Event
	 */
	public interface OnDataReceivedListener {
	    void onDataReceived(byte[] dataBuf, Bundle msg);
	}
	
	/**
	 * Constructor
	 * @param context Context
	 */
	public BluetoothSPP(Context context) {
		mContext = context;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	/**
	 * Does the device have Bluetooth?
	 * @return true if device have Bluetooth
	 */
	public boolean isBluetoothAvailable() {
		try {
			if (mBluetoothAdapter == null || mBluetoothAdapter.getAddress().equals(null))
				return false;
		} catch (NullPointerException e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Does the software Bluetooth is Enable?
	 * @return true when software Bluetooth is Enable
	 */
	public boolean isBluetoothEnabled() {
		return mBluetoothAdapter.isEnabled();
	}
	
	/**
	 * Has the Bluetooth service been set up?
	 * @return true if the service has been set up
	 */
	public boolean isServiceAvailable() {
		return mChatService != null;
	}
	
	/**
	 * Setup BluetoothService for service
	 */
	public void setupService() {
		mChatService = new BluetoothService(mContext, mHandler);
	}
	
	/**
	 * get current Bluetooth adapter instance
	 * @return
	 */
	public BluetoothAdapter getBluetoothAdapter() {
	    return mBluetoothAdapter;
	}
	
	/**
	 * Get the current state of the Bluetooth Service
	 * @return
	 */
	public int getConnectState() {
		return mChatService != null ?  mChatService.getState() : 0;
	}
	
	/**
	 * Enable automatic reconnection
	 */
	public void startAutoConnect() {
	    isAutoConnectionEnabled=true;
	}

    public void stopAutoConnect() {
        isAutoConnectionEnabled=false;
        if (mChatService != null)
            mChatService.stop();
    }
	
	/**
	 * Connect to a Bluetooth device
	 * @param data The Intent passed back from the DeviceList Activity
	 */
	public void connect(Intent data) {
		// Get the device address
		String address = data.getExtras().getString(BluetoothState.EXTRA_DEVICE_ADDRESS);
		// Get the BluetoothDevice object
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Attempt to connect to the device
		mChatService.connect(device);
	}
	
	/**
	 * Connect to a Bluetooth device
	 * @param address MAC address of the device
	 */
	private void connect(String address) {
        try {
            // Get the BluetoothDevice object
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            // Attempt to connect to the device
            mChatService.connect(device);
            currentAddress = address;
        } catch (Exception e) {
            e.printStackTrace();
            if (mBluetoothConnectionListener != null)
                mBluetoothConnectionListener.onDeviceCreateFailed();
        }
	}
	
	public void setBluetoothStateListener(BluetoothStateListener listener) {
		this.mBluetoothStateListener = listener;
	}
	
	public void setOnDataReceivedListener(OnDataReceivedListener listener) {
		this.mDataReceivedListener = listener;
	}
	
	public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
		this.mBluetoothConnectionListener = listener;
	}

    public void setAutoConnectionListener(AutoConnectionListener listener) {
        this.mAutoConnectionListener = listener;
    }
	
	/**
	 * Turn on the Bluetooth adapter
	 */
	public void enable() {
		mBluetoothAdapter.enable();
	}
	
	/**
	 * Send data to connected device in bytes.
	 * @param data byte array of data.
	 * @param CRLF Add new line?
	 * @return send success/failed
	 */
	public boolean send(byte[] data, boolean CRLF) {
		if (mChatService.getState() == 2) {
			if (CRLF) {
				byte[] temp = new byte[data.length+2];
				for (int i=0 ; i<data.length ; i++) {
					temp[i] = data[i];
				}
				
				temp[temp.length-2] = 0x0A;
				temp[temp.length-1] = 0x0D;
				
				mChatService.write(temp);
			} else {
				mChatService.write(data);
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Send data to connected device string
	 * @param data string data.
	 * @param CRLF Add new line?
	 * @return send success/failed
	 */
	public boolean send(String data, boolean CRLF) {
		if (mChatService.getState() == 2) {
			if (CRLF)
				data += "\r\n";
			
			mChatService.write(data.getBytes());
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Send data to connected device in bytes.
	 * @param data byte array of data.
	 * @return send success/failed
	 */
	public boolean send(byte[] data) {
		return send(data, false);
	}
	
	/**
	 * Get name of paired device
	 * @return array of name
	 */
	public String[] getPairedDeviceName() {
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		String[] name_list = new String[pairedDevices.size()];
		int c=0;
		for (BluetoothDevice device : pairedDevices) {
			name_list[c] = device.getName();
			c++;
		}
		
		return name_list;
	}

	/**
	 * Get address of paired device
	 * @return array of address
	 */
	public String[] getPairedDeviceAddress() {
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		String[] address_list = new String[pairedDevices.size()];
		int c=0;
		for (BluetoothDevice device : pairedDevices) {
			address_list[c] = device.getAddress();
			c++;
		}
		
		return address_list;
	}

    public void removePairedDevices() {
        try {
            Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : devices) {
                BluetoothCtrl.removeBond(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
	 * To receive messages from the worker streams
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case 1: // connection state changed
	        	if (mBluetoothStateListener != null) {
	        		mBluetoothStateListener.onServiceStateChanged(msg.arg1);
	        	}

                switch (msg.arg1) {
                    case 2: // connected
                        if (mAutoConnectionListener != null) {
                            mAutoConnectionListener.onDeviceConnected(mMacAddress, mMacAddress);
                        }
                        if (mBluetoothConnectionListener != null) {
                            mBluetoothConnectionListener.onDeviceConnected(currentAddress, currentAddress);
                        }
                        break;
                    case -1: // connection attempt failed
                        if (isAutoConnectionEnabled
                                && System.currentTimeMillis() - startConnectTime <= TIME_OUT) {
                            connect(mMacAddress);
                            if (mAutoConnectionListener != null) {
                                mAutoConnectionListener.onNewConnection(mMacAddress, mMacAddress);
                            }
                            break;
                        }
                        if (mAutoConnectionListener != null) {
                            mAutoConnectionListener.onDeviceConnectionFailed();
                        }
                        if (mBluetoothConnectionListener != null) {
                            mBluetoothConnectionListener.onDeviceConnectionFailed();
                        }
                        break;
                    case -2: // connection lost
                        if (isAutoConnectionEnabled) {
                            lostCount++;
                            if (lostCount == 1) {
                                firstLostTime = System.currentTimeMillis();
                            } else if (lostCount == 5) {
                                if (System.currentTimeMillis() - firstLostTime <= 2 * 1000) {
                                    if(mAutoConnectionListener != null){
                                        mAutoConnectionListener.onDeviceConnectionFailed();
                                    }
                                    break;
                                }
                            }
                            connect(mMacAddress);
                            if (mAutoConnectionListener != null) {
                                mAutoConnectionListener.onNewConnection(mMacAddress, mMacAddress);
                            }
                        } else {
                            if(mAutoConnectionListener != null)
                                mAutoConnectionListener.onDeviceDisconnected();
                            if (mBluetoothConnectionListener != null)
                                mBluetoothConnectionListener.onDeviceDisconnected();
                        }
                        break;
                    case 0: // stopped
                        if (mAutoConnectionListener != null) {
                            mAutoConnectionListener.onStopConnect();
                        }
                        break;
                }
	            break;
	        case 5: // toast request
	        	Toast.makeText(mContext, msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
	            break;
	        case 2: // incoming data
	        	byte[] readBuf = (byte[]) msg.obj;
	        	
	        	if (readBuf != null && readBuf.length > 0) {
	        	    if (mDataReceivedListener != null)
	        		    mDataReceivedListener.onDataReceived(readBuf, null);
	        	}
	            break;
	        }
	    }
	};

    public void autoConnect(String macAddress) {
        mMacAddress = macAddress;
        startConnectTime = System.currentTimeMillis();
        lostCount = 0;
        connect(mMacAddress);
        if(mAutoConnectionListener!=null)
            mAutoConnectionListener.onAutoConnectionStarted();
    }
	
}
