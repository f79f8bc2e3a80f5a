package app.akexorcist.bluetoothspp;

import com.tallefen.car.content.BTProtocol;

/**
 * CRC for the frames sent to the device, written big-endian like the rest of the frame.
 */
public class CodecUtil {

	/**
	 * CRC-16 of the whole array (the frame's one CRC, BTProtocol.crc_16_l_calc), as two bytes,
	 * high byte first.
	 */
	public static byte[] crc16Bytes(byte[] data) {
		return short2bytes((short) BTProtocol.crc_16_l_calc(data, data.length));
	}

	public static byte[] short2bytes(short value) {
		return new byte[]{(byte) (value >> 8), (byte) value};
	}
}
