/*
 * Robolectric tests of a vehicle's Bluetooth keys, run against a VendorServer device and a Vehicle
 * attached through VehicleBluetooth. In the first test the vehicle refuses the phone; the test
 * follows the app into ActivatesBluetoothDevice and checks that it re-authorises the phone and
 * rewrites the vehicle's key list from the server's. The second pairs a remote key through
 * BTKeyConfigActivity and checks both the server record and the bytes written to the key. The
 * third deletes a key from KeyManagerActivity and checks that it is gone on both sides. Each test
 * binds the device on the server with Rider.bound before logging in.
 */
package com.tallefen.car;

import static com.tallefen.car.support.Support.toast;
import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbetia.car.R;
import com.tallefen.car.activity.ActivatesBluetoothDevice;
import com.tallefen.car.activity.BTKeyConfigActivity;
import com.tallefen.car.activity.KeyManagerActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.model.WhiteListBean;
import com.tallefen.car.support.OnVehicle;
import com.tallefen.car.support.Rider;
import com.tallefen.car.support.Screens;
import com.tallefen.car.support.VehicleBluetooth;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.VendorServer;
import standin.vehicle.Vehicle;

/** J40 re-authorise this phone and sync the key white-list, J41 pair a remote key, J42 manage keys. */
@RunWith(RobolectricTestRunner.class)
public class KeysTest extends OnVehicle {
	private static final String PHONE = "13800000004";
	private static final String SN = "RK1000000003";
	/**
	 * The MAC address the vehicle is attached under and bound with on the server.
	 */
	private static final String MAC = "00:11:22:33:44:58";
	/**
	 * Written without colons, the form in which the vehicle's key list reports addresses, so it
	 * compares directly with getKeys values.
	 */
	private static final String OTHER_PHONE_MAC = "A1B2C3D4E5F6";
	private static final String REMOTE_MAC = "C0FFEE000001";

	@Test
	public void refusedPhoneIsAuthorisedAgainAndTheKeyListSynced() {
		VendorServer.Device device = Rider.bound(server, SN, 1, MAC, PHONE);
		// Server key slots: slot 1 holds another user's phone key, and slot 241 holds a remote key
		// with no phone number. The vehicle's own list holds neither.
		Rider.key(device, 1, OTHER_PHONE_MAC, 22, "13900000009");
		Rider.key(device, 241, REMOTE_MAC, 23, null);
		// the vehicle's key list was cleared: it no longer knows this phone
		Vehicle vehicle = VehicleBluetooth.attach(SN, MAC);
		// The vehicle shares the server's authorisation code, so re-authorising can succeed once
		// the app asks.
		vehicle.setAuthCode(device.authCode);
		ActivityController<MainActivity> main = Screens.loggedIn(server, PHONE).setup();

		// A lock command from the unauthorised phone fails with a toast. The main activity is then
		// paused before the next screen, ActivatesBluetoothDevice, is taken, as it would be when a
		// user leaves it.
		main.get().findViewById(R.id.btn_lock).performClick();
		waitFor(() -> "蓝牙授权失败".equals(toast()));
		main.pause();
		ActivatesBluetoothDevice activate = Screens.next(ActivatesBluetoothDevice.class, main.get());

		waitFor(activate::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activate).getResultCode());
		assertTrue(vehicle.isPhoneAuthorised(VehicleBluetooth.PHONE_MAC));
		// Expected vehicle slots after the sync: this phone in slot 1, the other phone's key
		// (server slot 1) in slot 2, and the remote key (server slot 241) in slot 14. A TreeMap
		// equals the vehicle's map when their contents match.
		Map<Integer, String> expected = new TreeMap<Integer, String>();
		expected.put(1, VehicleBluetooth.PHONE_MAC.replace(":", ""));
		expected.put(2, OTHER_PHONE_MAC);
		expected.put(14, REMOTE_MAC);
		// The poll also requires exactly 19 handled keyWrite commands, so the test pins the number
		// of writes the sync makes.
		waitFor(() -> vehicle.getKeys().equals(expected) && vehicle.getHandled().stream().filter("keyWrite"::equals).count() == 19);
		// Server slot 0 now records this phone's number, and the stored local device's auth status
		// reads 1.
		assertEquals(PHONE, device.keys.get(0).get("userPhoneNum"));
		assertEquals(1, Rider.localDevice(SN).getAuthStatus());
	}

	@Test
	public void remoteKeyIsPairedWithTheVehicle() {
		VendorServer.Device device = Rider.bound(server, SN, 1, MAC, PHONE);
		// mac2 is the vehicle's address that is expected in the config bytes written to the key.
		device.mac2 = "00:11:22:33:44:59";
		// The key's stock record on the server; its mac1 matches the second address the remote is
		// attached with, and its serial is checked on the stored key later.
		server.addStockDevice("KBK0000001", 2).mac1 = "00:11:22:33:44:91";
		// the remote key in reach: a BLE device named by its serial number
		Vehicle remote = VehicleBluetooth.attach(new Vehicle("BK0000001"), "00:11:22:33:44:90", "00:11:22:33:44:91");
		Screens.loggedIn(server, PHONE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BTKeyConfigActivity.class);
		// BTKeyConfigActivity reads the local device from this extra; logging in first stores it,
		// so Rider.localDevice can return it.
		intent.putExtra("CarWizardMessageObj", Rider.localDevice(SN));

		Robolectric.buildActivity(BTKeyConfigActivity.class, intent).setup();

		String success = RuntimeEnvironment.getApplication().getString(R.string.bind_bt_key_success);
		// Success means the dialog shows the bind-success string; the type and visibility checks
		// run first, so the cast happens only on a MaterialDialog that is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
				&& success.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
		Map<String, Object> key = device.keys.get(241);
		assertEquals(23, key.get("deviceType"));
		assertEquals("00:11:22:33:44:91", key.get("macAddress"));
		assertEquals("KBK0000001", key.get("ueSn"));
		// slot 14 (the server's 241) and the vehicle's BLE address, then the authorisation code
		assertArrayEquals(new byte[]{14, 0x00, 0x11, 0x22, 0x33, 0x44, 0x59}, remote.getKeyConfig(1));
		// The second config write is the server's authorisation code, byte for byte.
		assertArrayEquals(device.authCode, remote.getKeyConfig(2));
	}

	@Test
	public void keyDeletedFromTheKeyManagerIsGoneFromVehicleAndServer() {
		VendorServer.Device device = Rider.bound(server, SN, 1, MAC, PHONE);
		Rider.key(device, 1, OTHER_PHONE_MAC, 22, "13900000009");
		Vehicle vehicle = VehicleBluetooth.attach(SN, MAC);
		// Gives the vehicle the same two keys the server holds before the app starts.
		vehicle.setModel410(false);
		vehicle.setKey(1, VehicleBluetooth.PHONE_MAC);
		vehicle.setKey(2, OTHER_PHONE_MAC);
		ActivityController<MainActivity> main = Screens.loggedIn(server, PHONE).setup();
		// unlocked, the panel's middle button opens the more-menu
		main.get().findViewById(R.id.btn_unlock).performClick();
		// The more-menu is opened only after the status text shows the vehicle unlocked.
		waitFor(() -> !vehicle.isLocked() && "未锁".equals(((TextView) main.get().findViewById(R.id.lockStatusTxt)).getText().toString()));
		main.get().findViewById(R.id.ac_more).performClick();
		waitFor(() -> main.get().findViewById(R.id.key_manager) != null);
		main.get().findViewById(R.id.key_manager).performClick();
		main.pause();
		KeyManagerActivity keys = Screens.next(KeyManagerActivity.class, main.get());

		ListView list = (ListView) keys.findViewById(R.id.keyListView);
		// Row labels come from getUserPhoneNum, which holds display text rather than a bare
		// number; this phone's row is position 0 and the other phone's row is position 1.
		waitFor(() -> list.getCount() == 2 && "手机钥匙(13900000009用户)".equals(label(list, 1)));
		assertEquals("手机钥匙(自己)", label(list, 0));
		// populateItems builds the row views so getChildAt(1) exists for the long press; the
		// dialog's list is populated the same way before item 0 is clicked.
		shadowOf(list).populateItems();
		list.getChildAt(1).performLongClick();
		MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu.getListView()).populateItems();
		shadowOf(menu.getListView()).performItemClick(0);

		waitFor(() -> "删除成功".equals(toast()));
		// The deleted key was in vehicle slot 2 and server slot 1; this phone's own key stays in
		// vehicle slot 1 and server slot 0.
		waitFor(() -> !vehicle.getKeys().containsKey(2) && list.getCount() == 1);
		assertEquals(VehicleBluetooth.PHONE_MAC.replace(":", ""), vehicle.getKeys().get(1));
		assertFalse(device.keys.containsKey(1));
		assertTrue(device.keys.containsKey(0));
	}

	/**
	 * Reads the row's model from the adapter rather than its view, so it works before rows are
	 * laid out.
	 */
	private static String label(ListView list, int position) {
		return ((WhiteListBean) list.getAdapter().getItem(position)).getUserPhoneNum();
	}
}
