package app.akexorcist.bluetoothspp;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Pairing helpers. Removing a bond has no public API, so the hidden BluetoothDevice.removeBond()
 * is called through reflection.
 */
public class BluetoothCtrl {

	public static boolean createBond(BluetoothDevice device) throws Exception {
		return device.createBond();
	}

	public static boolean removeBond(BluetoothDevice device) throws Exception {
		Method removeBond = BluetoothDevice.class.getMethod("removeBond");
		return (Boolean) removeBond.invoke(device);
	}
}
