package app.akexorcist.bluetoothspp;

/**
 * Keys shared by the Bluetooth classes of this package.
 */
public class BluetoothState {

	// Intent extra holding the MAC address of the device to connect to
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
}
