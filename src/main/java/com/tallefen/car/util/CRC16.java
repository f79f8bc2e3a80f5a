package com.tallefen.car.util;

import com.tallefen.car.content.BTProtocol;

/**
 * CRC-16 of a firmware update package, the same CRC the frames use (BTProtocol.crc_16_l_calc).
 */
public class CRC16 {

	public static short GetCrc16(byte[] data) {
		return (short) BTProtocol.crc_16_l_calc(data, data.length);
	}
}
