/*
 * Exercises the app's Bluetooth layer end to end against the Vehicle that VehicleBluetooth
 * attaches. Each test first attaches the vehicle and connects BluetoothProxy to it, then sends
 * requests through BTProtocol. A Recorder collects every frame the app receives, and reply() or
 * takeBle() waits for the matching answer. Assertions check both the parsed payload and the
 * vehicle's own state. The vehicle is detached after each test, so the next attach starts fresh.
 */
package com.tallefen.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;

import app.akexorcist.bluetoothspp.BluetoothSPP;

import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.support.Support;
import com.tallefen.car.support.VehicleBluetooth;
import com.tallefen.car.util.CHexConver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.vehicle.Vehicle;

/** The app's own Bluetooth layer (BluetoothProxy, BluetoothSPP, BTProtocol) against the vehicle stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VehicleBluetoothTest {

	private static final String SN = "RK4100000001";
	private static final String MAC = "00:11:22:33:44:55";

	/**
	 * Shared by reply(), which consumes frames from it; frames a test never takes stay in its
	 * list.
	 */
	private final Recorder delegate = new Recorder();
	private Vehicle vehicle;

	@Before
	public void connect() {
		// The vehicle must be attached before autoConnect, or there is nothing at MAC to answer
		// the connection.
		vehicle = VehicleBluetooth.attach(SN, MAC);
		BluetoothProxy.getInstance().autoConnect(RuntimeEnvironment.getApplication(), delegate, MAC.toLowerCase(), null);
		// Waits for both the delegate's callback and the proxy's own state, so the first send
		// never races the link coming up.
		Support.waitFor(() -> {
				return delegate.connected && BluetoothProxy.getInstance().isConnected();
			});
	}

	@After
	public void disconnect() {
		VehicleBluetooth.detach();
	}

	private static BluetoothSPP bt() {
		return BluetoothProxy.getInstance().getBluetoothSPP();
	}

	/** Waits for the next reply with this code and returns its payload. */
	private byte[] reply(final int c0, final int c1) {
		// A one-element array, because the lambda cannot assign a local but can write into an
		// array slot.
		final byte[][] found = new byte[1][];
		Support.waitFor(() -> {
				found[0] = delegate.take(c0, c1);
				return found[0] != null;
			});
		return found[0];
	}

	@Test
	public void authorisationByCodeThenByPhone() {
		byte[] code = "AUTHCODE12345678".getBytes();
		vehicle.setAuthCode(code);

		// The phone is not yet authorised, so the vehicle answers 1; after the code is accepted,
		// the same request answers 0.
		assertTrue(BTProtocol.requestAuthorization(bt(), SN));
		assertEquals(1, reply(0x96, 0x00)[0]);

		assertTrue(BTProtocol.requestAuthByCode(bt(), SN, code));
		assertEquals(0, reply(0x96, 0x00)[0]);
		assertTrue(vehicle.isPhoneAuthorised(BluetoothAdapter.getDefaultAdapter().getAddress()));

		assertTrue(BTProtocol.requestAuthorization(bt(), SN));
		assertEquals(0, reply(0x96, 0x00)[0]);
	}

	@Test
	public void statusParsesToTheVehiclesReadings() throws Exception {
		vehicle.setReadings(52.3f, 3.5f, 31, 25, 4321, 67);
		vehicle.setLocked(false);

		assertTrue(BTProtocol.requestStatus(bt(), SN));
		// The first argument is null; only the payload, with the frame header and trailing two
		// bytes stripped by take(), is parsed.
		ElectricCar car = ElectricCar.createElectricCar410(null, reply(0x85, 0x00));

		assertEquals(52.3f, car.getVoltage(), 0.001f);
		assertEquals(3.5f, car.getElectricCurrent(), 0.001f);
		assertEquals(31f, car.getTemperature(), 0f);
		assertEquals(25f, car.getSpeed(), 0f);
		assertEquals(4321f, car.getTotalODO(), 0f);
		assertEquals(67, car.getElectricPercent());
		// An unlocked vehicle is expected to report lock status 1, not 0.
		assertEquals(1, car.getLockStatus());
		assertFalse(car.isFault());
	}

	@Test
	public void lockThenUnlock() {
		vehicle.setLocked(false);

		assertTrue(BTProtocol.requestLock(bt(), SN));
		assertEquals(0, reply(0x95, 0x00)[0]);
		assertTrue(vehicle.isLocked());

		assertTrue(BTProtocol.requestUnlock(bt(), SN));
		assertEquals(0, reply(0x95, 0x00)[0]);
		assertFalse(vehicle.isLocked());
	}

	@Test
	public void frameWithWrongCrcIsRefused() {
		byte[] frame = CHexConver.hexStr2Bytes(BTProtocol.createUploadValue(SN, new byte[0], new byte[0]));
		byte[] broken = frame.clone();
		// XOR with 0x01 flips the lowest bit of the last byte, so the frame differs from the valid
		// one only in its trailer.
		broken[broken.length - 1] ^= 0x01;

		assertTrue(bt().send(broken));
		// Waiting on the refusal count rather than on a reply, since a refused frame gets no
		// answer.
		Support.waitFor(() -> {
				return vehicle.getRefused() == 1;
			});
		// The intact frame must produce both replies, and getHandled() must list only "status",
		// proving the broken frame reached no handler; the empty frames list shows nothing else
		// arrived.
		assertTrue(bt().send(frame));
		reply(0x82, 0x01);
		reply(0x85, 0x00);
		assertEquals(Arrays.asList("status"), vehicle.getHandled());
		assertEquals(0, delegate.frames.size());
	}

	@Test
	public void bleAuthorisationAndStatusRead() throws Exception {
		final String bleMac = "00:11:22:33:44:66";
		// Replaces the vehicle from @Before with one reachable by both the classic MAC and a BLE
		// MAC.
		vehicle = VehicleBluetooth.attach(new Vehicle(SN), MAC, bleMac);
		byte[] code = "AUTHCODE12345678".getBytes();
		vehicle.setAuthCode(code);
		vehicle.setReadings(60.1f, 0f, 20, 0, 99, 50);
		final Recorder ble = new Recorder();
		assertTrue(BluetoothProxy.getInstance().autoConnect(RuntimeEnvironment.getApplication(), ble, MAC, bleMac, true));
		Support.waitFor(() -> {
				return ble.connected;
			});

		// The SPP argument is null because these requests go over the BLE link.
		assertTrue(BTProtocol.requestAuthByCode(null, SN, code));
		byte[] auth = ble.takeBle(CGGattAttributes.SPIRIT_AUTH_CODE, "NOTIFY");
		assertEquals(0, auth[0]);
		// Bytes 1 to 6 of the notify payload carry the phone's adapter address, compared as hex
		// without colons.
		assertEquals(BluetoothAdapter.getDefaultAdapter().getAddress().replace(":", ""),
				CHexConver.byte2HexStr(Arrays.copyOfRange(auth, 1, 7), 6));

		assertTrue(BTProtocol.requestStatus(null, SN));
		ElectricCar car = ElectricCar.createElectricCar410(null, ble.takeBle(CGGattAttributes.SPIRIT_SYNCDATA, "READ"));
		assertEquals(60.1f, car.getVoltage(), 0.001f);
		assertEquals(99f, car.getTotalODO(), 0f);
	}

	/** A screen's view of the link: connection callbacks and the frames received. */
	static class Recorder extends VehicleBluetooth.Listener {
		/**
		 * Written in a connection callback and read by waitFor polls, hence volatile.
		 */
		volatile boolean connected;
		/**
		 * Both lists are guarded by the Recorder's monitor, which onDataReceived, take and takeBle
		 * all lock.
		 */
		final List<byte[]> frames = new ArrayList<byte[]>();
		final List<Object[]> bleFrames = new ArrayList<Object[]>();

		byte[] takeBle(final String uuid, final String dataFrom) {
			// Removes and returns the first BLE payload whose uuid and source match, waiting until
			// one arrives.
			final byte[][] found = new byte[1][];
			Support.waitFor(() -> {
					synchronized (Recorder.this) {
						for (Object[] f : bleFrames) {
							if (f[0].equals(uuid) && f[1].equals(dataFrom)) {
								bleFrames.remove(f);
								found[0] = (byte[]) f[2];
								return true;
							}
						}
						return false;
					}
				});
			return found[0];
		}

		/**
		 * Frames shorter than 22 bytes are skipped. For a 30-byte frame with 0x85 at offset 18 and
		 * 0x00 at 19, the result is bytes 20 to 27 (8 bytes), leaving out the last two.
		 */
		synchronized byte[] take(int c0, int c1) {
			for (byte[] f : frames) {
				if (f.length >= 22 && (f[18] & 0xFF) == c0 && (f[19] & 0xFF) == c1) {
					frames.remove(f);
					return Arrays.copyOfRange(f, 20, f.length - 2);
				}
			}
			return null;
		}

		@Override
		public synchronized void onDataReceived(byte[] data, Bundle bundle) {
			// A null bundle marks a classic-link frame; BLE data arrives with a bundle naming its
			// uuid and source.
			if (bundle == null)
				frames.add(data);
			else
				bleFrames.add(new Object[]{bundle.getString("uuid"), bundle.getString("dataFrom"), data});
		}

		@Override
		public void onDeviceConnected(String name, String address) {
			connected = true;
		}

		@Override
		public void onDeviceDisconnected() {
			connected = false;
		}
	}
}
