/*
 * Runs the controller management screens against the server and Vehicle that OnVehicle provides.
 * The 410 device manager lists parts and keys, starts the tracker service and deletes the tracker,
 * and when opened with no link it still connects and loads. DeleteBTDeviceActivity unlocks the
 * vehicle, clears its phone keys and unbinds it, and UnLockByKeysActivity opens with its title.
 * Each Bluetooth test first binds the vehicle on the server with Rider, then gives the attached
 * Vehicle the key slots the phone and remote hold.
 */
package com.tallefen.car;

import static com.tallefen.car.support.Support.toast;
import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbetia.car.R;
import com.tallefen.car.activity.DeleteBTDeviceActivity;
import com.tallefen.car.activity.DeviceManagerActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.UnLockByKeysActivity;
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

/** J42 the 410 device manager, J43 delete a Bluetooth vehicle, J44 the unlock-by-key-combination screen. */
@RunWith(RobolectricTestRunner.class)
public class ControllerManagementTest extends OnVehicle {
	private static final String PHONE = "13800000005";
	private static final String SN = "RK1000000004";
	private static final String TRACKER = "RK6000000002";
	/**
	 * Colon-separated, the form VehicleBluetooth.attach and Rider.bound take; the key MACs below
	 * use the bare upper-case form the whitelist stores.
	 */
	private static final String MAC = "00:11:22:33:44:5A";
	private static final String OTHER_PHONE_MAC = "A1B2C3D4E5F7";
	private static final String REMOTE_MAC = "C0FFEE000002";

	@Test
	public void deviceManagerStartsTheTrackerServiceAndDeletesTheTracker() {
		VendorServer.Device device = Rider.bound(server, SN, 4, MAC, PHONE);
		// Server index 241 is the first remote key, which is slot 14 on the vehicle, as set below.
		Rider.key(device, 241, REMOTE_MAC, 23, null);
		// Type 5, owned by the rider and linked to the vehicle, so it is listed among the parts.
		VendorServer.Device tracker = server.addStockDevice(TRACKER, 5);
		tracker.owner = PHONE;
		tracker.linkedTo = SN;
		Vehicle vehicle = VehicleBluetooth.attach(SN, MAC);
		vehicle.setKey(1, VehicleBluetooth.PHONE_MAC);
		vehicle.setKey(14, REMOTE_MAC);
		ActivityController<MainActivity> main = Screens.loggedIn(server, PHONE).setup();
		// The 410 panel shows 撤防 once an unlock has gone through the link, so the manager opens on
		// a connected vehicle.
		main.get().findViewById(R.id.btn_unlock).performClick();
		waitFor(() -> "撤防".equals(((TextView) main.get().findViewById(R.id.lockStatusTxt)).getText().toString()));
		main.get().findViewById(R.id.ac_more).performClick();
		waitFor(() -> main.get().findViewById(R.id.device_manager) != null);
		main.get().findViewById(R.id.device_manager).performClick();
		main.pause();
		DeviceManagerActivity manager = Screens.next(DeviceManagerActivity.class, main.get());

		// title, central control, parts title, the tracker, remotes title, this phone, the remote key
		ListView list = (ListView) manager.findViewById(R.id.keyListView);
		waitFor(() -> manager.findViewById(R.id.loadProgress).getVisibility() == View.GONE && list.getCount() == 7);
		assertEquals(TRACKER, row(list, 3).getUeSn());
		// The remote key row carries vehicle slot 14, not the server index 241.
		assertEquals(14, row(list, 6).getIndex());
		// populateItems builds the row views, so getChildAt can reach their buttons.
		shadowOf(list).populateItems();
		list.getChildAt(3).findViewById(R.id.openGpsBtn).performClick();
		positive();
		// Confirming sets the tracker's service flag to 0 on the server and writes 1 to the
		// vehicle's GPS link parameter.
		waitFor(() -> "0".equals(tracker.serviceFlag));
		assertEquals(1, vehicle.getParam(Vehicle.GPS_LINK)[0]);

		// The first item of the long-click menu deletes the tracker, and the list then shrinks
		// from seven rows to five.
		list.getChildAt(3).performLongClick();
		MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu.getListView()).populateItems();
		shadowOf(menu.getListView()).performItemClick(0);
		waitFor(() -> list.getCount() == 5);
		// The server drops both the tracker's owner and its link to the vehicle.
		assertNull(tracker.owner);
		assertNull(tracker.linkedTo);
	}

	/** J42: opened before the Bluetooth link is up, the manager connects, loads its list and stays open. */
	@Test
	public void deviceManagerOpenedWithoutALinkStaysOpen() {
		Rider.bound(server, SN, 4, MAC, PHONE);
		// an accessory of another kind than the tracker
		server.addStockDevice("RK7001", 6).linkedTo = SN;
		// Only the phone holds a key, so the remotes section has a single row.
		VehicleBluetooth.attach(SN, MAC).setKey(1, VehicleBluetooth.PHONE_MAC);
		Screens.loggedIn(server, PHONE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceManagerActivity.class);
		// The screen reads its vehicle from the CarWizardMessageObj extra, filled from the app's
		// local record of SN.
		intent.putExtra("CarWizardMessageObj", Rider.localDevice(SN));

		DeviceManagerActivity manager = Screens.open(DeviceManagerActivity.class, intent);

		waitFor(() -> manager.findViewById(R.id.loadProgress).getVisibility() == View.GONE);
		assertFalse(manager.isFinishing());
		// title, central control, parts title, the accessory, remotes title, this phone
		ListView list = (ListView) manager.findViewById(R.id.keyListView);
		waitFor(() -> list.getCount() == 6);
		assertEquals("RK7001", row(list, 3).getUeSn());
		shadowOf(list).populateItems();
		// The type 6 accessory gets no GPS button.
		assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.openGpsBtn).getVisibility());
	}

	@Test
	public void deletedVehicleIsUnlockedClearedOfPhoneKeysAndUnbound() {
		VendorServer.Device device = Rider.bound(server, SN, 1, MAC, PHONE);
		// Server index 1 is vehicle slot 2, where the other phone's key is set below.
		Rider.key(device, 1, OTHER_PHONE_MAC, 22, "13900000009");
		Vehicle vehicle = VehicleBluetooth.attach(SN, MAC);
		vehicle.setKey(1, VehicleBluetooth.PHONE_MAC);
		vehicle.setKey(2, OTHER_PHONE_MAC);
		vehicle.setKey(14, REMOTE_MAC);
		Screens.loggedIn(server, PHONE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeleteBTDeviceActivity.class);
		intent.putExtra("CarWizardMessageObj", Rider.localDevice(SN));

		// The delete runs on its own after setup; the test only waits for the activity to finish.
		DeleteBTDeviceActivity delete = Robolectric.buildActivity(DeleteBTDeviceActivity.class, intent).setup().get();

		waitFor(delete::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
		assertEquals(delete.getString(R.string.delect_seccess), toast());
		assertFalse(vehicle.isLocked());
		// the phone keys (slots 1-13) are cleared; the remote key stays with the vehicle
		Map<Integer, String> left = new TreeMap<Integer, String>();
		left.put(14, REMOTE_MAC);
		// TreeMap equality: slot 14 must be the only key left.
		assertEquals(left, vehicle.getKeys());
		assertNull(device.owner);
		assertNull(Rider.localDevice(SN));
	}

	@Test
	public void unlockByKeysScreenShowsItsTitle() {
		// Opened with no vehicle extra, the screen still shows its title and stays open.
		UnLockByKeysActivity screen = Robolectric.buildActivity(UnLockByKeysActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UnLockByKeysActivity.class)).setup().get();

		assertEquals("组合按键解锁", screen.getTitle().toString());
		assertFalse(screen.isFinishing());
	}

	private static WhiteListBean row(ListView list, int position) {
		// Reads the adapter's bean, not a row view, so it works before populateItems.
		return (WhiteListBean) list.getAdapter().getItem(position);
	}

	private static void positive() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
	}
}
