package app.akexorcist.bluetoothspp;

/**
 * Conversions between numbers and the device's byte order, which is big-endian (most significant
 * byte first).
 */
public class ByteConvert {

	public static byte[] intToBytes(int value) {
		return new byte[]{
				(byte) (value >> 24),
				(byte) (value >> 16),
				(byte) (value >> 8),
				(byte) value};
	}

	public static byte[] longToBytes(long value) {
		byte[] bytes = new byte[8];
		for (int i = 0; i < 8; i++) {
			bytes[i] = (byte) (value >> (8 * (7 - i)));
		}
		return bytes;
	}

	public static byte[] shortToBytes(short value) {
		return new byte[]{(byte) (value >> 8), (byte) value};
	}

	public static byte[] ushortToBytes(short value) {
		return new byte[]{(byte) ((value & 0xFFFF) >> 8), (byte) (value & 0xFF)};
	}

	/**
	 * Big-endian value of all the bytes given: four bytes give an int, two bytes an unsigned
	 * 16-bit value.
	 */
	public static int bytesToInt(byte[] bytes) {
		int value = 0;
		for (int i = 0; i < bytes.length; i++) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	public static short bytesToShort(byte[] bytes) {
		return (short) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
	}

	public static int bytesToUshort(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
	}

	/**
	 * Bit of value, 0 or 1; bit 0 is the least significant.
	 */
	public static int get(int value, int bit) {
		return (value >> bit) & 1;
	}
}
