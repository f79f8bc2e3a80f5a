package app.akexorcist.bluetoothspp;

/**
 * Reads signed values out of the device's big-endian byte arrays.
 */
public class ByteProcess {

	public static short byteArrayToShort(byte[] bytes, int offset) {
		return (short) (((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF));
	}
}
