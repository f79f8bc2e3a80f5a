/*
 * Feeds fixed bytes to the helpers the Bluetooth code rests on and asserts exact results: the
 * frame built by BTProtocol.createUploadValue and its CRC, the big-endian conversions of
 * ByteConvert, the status and fault parsers of ElectricCar and the slot mapping of WhiteListBean.
 */
package com.tallefen.car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.akexorcist.bluetoothspp.ByteConvert;
import app.akexorcist.bluetoothspp.CodecUtil;

import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.model.FaultState;
import com.tallefen.car.model.WhiteListBean;
import com.tallefen.car.util.CHexConver;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Frame building and CRC, byte conversions, status/fault parsing and key slot numbering the Bluetooth jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothRulesTest {

	@Test
	public void commandFrameCarriesLengthSnCommandValueAndCrc() {
		// The frame comes back as a hex string, and hexStr2Bytes turns it into bytes so each field
		// can be sliced out and checked.
		byte[] frame = CHexConver.hexStr2Bytes(
				BTProtocol.createUploadValue("SN123", new byte[]{(byte) 0x82, 0x00}, new byte[]{1, 2, 3}));

		// 25 = 2 length + 11 zero + 5 SN + 2 command + 3 value + 2 CRC.
		assertEquals(25, frame.length);
		// The big-endian length counts the whole frame, its own two bytes and the CRC included.
		assertArrayEquals(new byte[]{0x00, 25}, Arrays.copyOfRange(frame, 0, 2));
		assertArrayEquals(new byte[11], Arrays.copyOfRange(frame, 2, 13));
		assertArrayEquals("SN123".getBytes(), Arrays.copyOfRange(frame, 13, 18));
		assertArrayEquals(new byte[]{(byte) 0x82, 0x00, 1, 2, 3}, Arrays.copyOfRange(frame, 18, 23));
		// The CRC covers bytes 0 to 22, the length field included.
		assertArrayEquals(CodecUtil.crc16Bytes(Arrays.copyOfRange(frame, 0, 23)), Arrays.copyOfRange(frame, 23, 25));
		// CRC-16 with polynomial 0x1021 from 0, high byte first: the standard check value
		assertArrayEquals(new byte[]{0x31, (byte) 0xC3}, CodecUtil.crc16Bytes("123456789".getBytes()));
	}

	@Test
	public void byteConversionsRoundTripBigEndian() {
		assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, ByteConvert.intToBytes(0x12345678));
		assertEquals(-5, ByteConvert.bytesToInt(ByteConvert.intToBytes(-5)));
		assertEquals((short) -2, ByteConvert.bytesToShort(ByteConvert.shortToBytes((short) -2)));
		// Read as unsigned from offset 0: 0xFFEE gives 65518, not -18.
		assertEquals(0xFFEE, ByteConvert.bytesToUshort(ByteConvert.ushortToBytes((short) 0xFFEE), 0));
		// UeUpdateManager reads a two-byte package number and sends the low three bytes of a length
		assertEquals(0x0102, ByteConvert.bytesToInt(new byte[]{0x01, 0x02}));
		// longToBytes gives eight bytes, so the low three bytes of 0x010203 sit at indices 5 to 7.
		assertArrayEquals(new byte[]{0x01, 0x02, 0x03}, Arrays.copyOfRange(ByteConvert.longToBytes(0x010203L), 5, 8));
		assertEquals(1, ByteConvert.get(0x8000, 15));
		assertEquals(0, ByteConvert.get(0x8000, 14));
	}

	@Test
	public void statusBlockParses() throws Exception {
		// Bytes 0-1 = 5230 read as 52.30 V, 2-3 = 350 as 3.50 A, 4-5 = 31, 6-7 = 25, 8-11 = 0x10E1
		// = 4321 odometer, 12-13 hold the fault, lock and light flags, and 14 = 0x43 = 67 percent.
		byte[] status = {0x14, 0x6E, 0x01, 0x5E, 0x00, 0x1F, 0x00, 0x19, 0x00, 0x00, 0x10, (byte) 0xE1,
				(byte) 0x80, (byte) 0xC4, 0x43, 0x00};

		ElectricCar car = ElectricCar.createElectricCar410(null, status);
		assertEquals(52.30f, car.getVoltage(), 0.001f);
		assertEquals(3.50f, car.getElectricCurrent(), 0.001f);
		assertEquals(31f, car.getTemperature(), 0f);
		assertEquals(25f, car.getSpeed(), 0f);
		assertEquals(4321f, car.getTotalODO(), 0f);
		assertEquals(67, car.getElectricPercent());
		assertTrue(car.isFault());
		assertEquals(0, car.getLockStatus());
		assertTrue(car.isLeftSignal() && !car.isRightSignal() && car.isHighBeam() && car.isLowBean());

		// the classic parser reads bit 0 alone; 14 bytes carry no battery percent
		status[13] = 0x02;
		ElectricCar classic = ElectricCar.createElectricCar(null, Arrays.copyOf(status, 14));
		// 0x02 leaves bit 0 clear, so the classic lock status is 0.
		assertEquals(0, classic.getLockStatus());
		assertEquals(0, classic.getElectricPercent());
		// The same 0x02 in byte 13 reads as locked to the 410 parser.
		assertEquals(1, ElectricCar.createElectricCar410(null, status).getLockStatus());
	}

	@Test
	public void faultBytesParse() throws Exception {
		// Byte i lands under key i+1: 0x09 under 2, 0x04 under 3, 0x02 under 4 and 0x00 under 5;
		// key 6 has no byte, yet it still has an entry that reports no fault.
		Map<Integer, FaultState> faults = ElectricCar.setFaultState410(new byte[]{0x00, 0x09, 0x04, 0x02, 0x00});
		assertTrue(faults.get(2).isHaveFault());
		// 0x09 sets bits 0 and 3, which gives two items, bit 0's item first.
		assertEquals(2, faults.get(2).getFaultItemList().size());
		assertEquals("MOSFET", faults.get(2).getFaultItemList().get(0).getItemState());
		assertEquals("EDR", faults.get(3).getFaultItemList().get(0).getItemState());
		assertFalse(faults.get(5).isHaveFault());
		assertTrue(faults.get(4).isHaveFault());
		assertFalse(faults.get(6).isHaveFault());

		// Bytes 1 and 5 are the non-zero ones and give the two failures in byte order; a part
		// without a fault shows in the ok list as its name plus 正常.
		ElectricCar car = ElectricCar.setElectricCarFaultState(null, new byte[]{0x00, 0x02, 0x00, 0x00, 0x00, 0x04});
		assertEquals(2, car.getFailureList().size());
		assertEquals("电池", car.getFailureList().get(0).getCategory());
		assertEquals("转把", car.getFailureList().get(1).getCategory());
		assertTrue(car.getOkList().contains("刹把正常"));
	}

	@Test
	public void whiteListIndexesMapBetweenServerAndVehicle() {
		// phones: server 0-12 are the vehicle's slots 1-13; remote keys 241-245 are 14-18; 255 is 19
		int[][] pairs = {{0, 1}, {12, 13}, {241, 14}, {245, 18}, {255, 19}};
		for (int[] pair : pairs) {
			assertEquals(pair[1], WhiteListBean.server2ue(pair[0]));
			assertEquals(pair[0], WhiteListBean.ue2server(pair[1]));
		}
		// 250, past the last remote key 245, also lands in slot 18, so this mapping has no single
		// inverse.
		assertEquals(18, WhiteListBean.server2ue(250));

		WhiteListBean remote = new WhiteListBean();
		remote.setIndex(242);
		remote.setMacAddress("c0ffee000001");
		// All 19 slots come back; server index 242 lands in slot 15, as 241 maps to 14.
		Map<Integer, WhiteListBean> slots = WhiteListBean.list2Map(Arrays.asList(remote));
		assertEquals(19, slots.size());
		// The lower-case MAC comes back upper case, and a slot with no bean gets the all-F MAC.
		assertEquals("C0FFEE000001", slots.get(15).getMacAddress());
		assertEquals("FFFFFFFFFFFF", slots.get(14).getMacAddress());
	}
}
