/*
 * Drives the controller-binding screens under Robolectric, from serial entry through vehicle-type
 * choice and activation to the final confirmation, against the `server` inherited from OnVehicle
 * and a Vehicle from VehicleBluetooth.attach. Each test seeds the server with a stock device and a
 * vehicle type and gives the vehicle an auth code. It then walks the activities in order with
 * Screens.next, each taking the screen the previous one started. The assertions check both sides:
 * what the server recorded (owner, type, parameters, links) and what the vehicle holds (keys,
 * authorisation, parameter bytes).
 */
package com.tallefen.car;

import static com.tallefen.car.support.Support.find;
import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbetia.car.R;
import com.google.zxing.client.android.CaptureActivity;
import com.tallefen.car.activity.AddBtDeviceActivity;
import com.tallefen.car.activity.AddDeviceBTActivates;
import com.tallefen.car.activity.AddDeviceBTActivates410;
import com.tallefen.car.activity.FinalConfirmActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.SelectDeviceActivity;
import com.tallefen.car.activity.VehicleTypeChooseActivity;
import com.tallefen.car.activity.VehicleTypeChooseActivity410;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.support.OnVehicle;
import com.tallefen.car.support.Screens;
import com.tallefen.car.support.Support;
import com.tallefen.car.support.VehicleBluetooth;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.VendorServer;
import standin.vehicle.Vehicle;

/** J36 bind a classic controller, J37 bind a 410 controller, and a vehicle that refuses the authorisation. */
@RunWith(RobolectricTestRunner.class)
public class BindControllerTest extends OnVehicle {
	/**
	 * The logged-in account, which a successful bind must write as the stock device's owner.
	 */
	private static final String PHONE = "13800000002";
	/**
	 * Registered in upper case; the classic test enters it lower-cased through the scanner and
	 * still expects the bind to succeed.
	 */
	private static final String SN = "RK1000000001";
	private static final String MAC = "00:11:22:33:44:55";

	/**
	 * Runs before each test, so every screen opens with PHONE already logged in.
	 */
	@Before
	public void logIn() {
		Screens.loggedIn(server, PHONE);
	}

	@Test
	public void bindClassicController() {
		VendorServer.Device stock = classicInStock();
		Vehicle vehicle = VehicleBluetooth.attach(SN, MAC);
		// The vehicle is given the same code the server holds for the stock device, so
		// authorisation succeeds; the refusal test breaks exactly this match.
		vehicle.setAuthCode(stock.authCode);

		SelectDeviceActivity select = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
		ListView list = (ListView) select.findViewById(R.id.listView);
		// Clicking row 0 of the device list is the step that must open AddBtDeviceActivity.
		shadowOf(list).performItemClick(0);
		AddBtDeviceActivity add = Screens.next(AddBtDeviceActivity.class, select);
		// the serial field holds the focus, as on a phone (Robolectric reports the activity's focus from its shadow)
		shadowOf(add).setCurrentFocus(add.findViewById(R.id.terminalSerialNumber));
		add.findViewById(R.id.scaner).performClick();
		CaptureActivity scan = Screens.next(CaptureActivity.class, add);
		find(scan.getWindow().getDecorView(), EditText.class).setText(SN.toLowerCase());
		find(scan.getWindow().getDecorView(), Button.class).performClick();
		// Comes back from the scanner to the add screen so the scanned serial is in place before
		// next_step is pressed.
		Screens.returnTo(add, scan);
		add.findViewById(R.id.next_step).performClick();

		VehicleTypeChooseActivity choose = chooseType(VehicleTypeChooseActivity.class, add);

		// Kept as an ActivityController rather than the activity, so its lifecycle can be driven
		// again after the final page opens.
		ActivityController<AddDeviceBTActivates> activate = Screens.screen(AddDeviceBTActivates.class, Screens.started(AddDeviceBTActivates.class, choose));
		FinalConfirmActivity confirm = Screens.next(FinalConfirmActivity.class, activate.get());
		// back on the activation screen from the final page: the link stays, no second activation
		activate.pause().stop().restart().resume();
		// The resumed screen must reconnect. The two counts of 1 below then prove that resuming
		// sent no second authorize_code or add_device request.
		waitFor(() -> BluetoothProxy.getInstance().isConnected());
		assertEquals(1, server.requests("authorize_code").size());
		assertEquals(1, server.requests("add_device").size());
		confirm.findViewById(R.id.next_step).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());

		assertEquals(PHONE, stock.owner);
		// The server's id for the single type added in classicInStock.
		assertEquals("1", stock.vehicleTypeId);
		assertEquals("15", stock.carParams.get("polepairs"));
		assertTrue(vehicle.isPhoneAuthorised(VehicleBluetooth.PHONE_MAC));
		// Key slot 1 holds the phone MAC with the colons removed, e.g. "AA:BB" becomes "AABB".
		assertEquals(VehicleBluetooth.PHONE_MAC.replace(":", ""), vehicle.getKeys().get(1));
		// The type's polepairs "15" lands in MOTOR byte 3. Likewise batteryVoltage "60" goes to
		// BATTERY byte 0 and shakeSensitivity "6" to G_SENSOR byte 0.
		assertEquals(15, vehicle.getParam(Vehicle.MOTOR)[3]);
		assertEquals(60, vehicle.getParam(Vehicle.BATTERY)[0]);
		assertEquals(6, vehicle.getParam(Vehicle.G_SENSOR)[0]);
	}

	@Test
	public void bind410ControllerWithItsTracker() {
		// Type code 4 marks the 410 controller, against 1 for the classic one.
		VendorServer.Device stock = server.addStockDevice(SN, 4);
		stock.mac1 = MAC;
		stock.authCode = "AUTHCODE12345678".getBytes();
		// A type-5 device already owned by PHONE is the tracker the activation screen offers to
		// link.
		server.addStockDevice("RK6000000001", 5).owner = PHONE;
		Map<String, Object> rk410 = new LinkedHashMap<String, Object>();
		// Values are strings, some with a text label before a colon, e.g. pushSpeed "推车:6". Only
		// the number after the colon is expected on the vehicle.
		String[][] fields = {{"motorHallAngle", "1"}, {"motorPhaseSequence", "0"}, {"motorMaxElectric", "30"},
				{"polepairs", "15"}, {"wheelSize", "10"}, {"motorForward", "1"}, {"batteryNominalVoltage", "48"},
				{"batteryNum", "4"}, {"batteryRatedCapacity", "20"}, {"highestSpeed", "45"}, {"pushSpeed", "推车:6"},
				{"backSpeed", "倒车:8"}, {"repairSpeed", "15"}, {"gearsNum", "3"}, {"gearsParameter", "1|2|3|4:5|6|7|8:9|10|11|12"},
				{"pwmSwitchTime", "5"}, {"pwmDeadzoneTime", "2"}, {"turbo", "10:20"}, {"shakeLevel", "3"},
				{"shakeAlarmType", "1"}, {"lcdDisplayType", "0"}, {"autoHold", "1"}, {"autoFortify", "1"},
				{"lockSwitch", "1"}, {"speedLimitSwitch", "0"}, {"defaultPwmSpeedLimit", "80"}, {"hornVolume", "5"},
				{"mileageSwitch", "1"}};
		for (String[] field : fields) {
			rk410.put(field[0], field[1]);
		}
		Map<String, Object> type = new LinkedHashMap<String, Object>();
		type.put("brandName", "台铃");
		type.put("vehicleType", "TL-410");
		type.put("rk410", rk410);
		server.addVehicleType(type);
		Vehicle vehicle = VehicleBluetooth.attach(SN, MAC);
		vehicle.setAuthCode(stock.authCode);

		AddBtDeviceActivity add = Robolectric.buildActivity(AddBtDeviceActivity.class).setup().get();
		((EditText) add.findViewById(R.id.terminalSerialNumber)).setText(SN);
		add.findViewById(R.id.next_step).performClick();
		VehicleTypeChooseActivity410 choose = chooseType(VehicleTypeChooseActivity410.class, add);

		AddDeviceBTActivates410 activate = Screens.next(AddDeviceBTActivates410.class, choose);
		// the tracker the server offers to link: its row (below the header) and confirm
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
				&& ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		MaterialDialog trackers = (MaterialDialog) ShadowDialog.getLatestDialog();
		ListView rows = trackers.getListView();
		// Robolectric builds the dialog list's rows only on request, so the click below needs this
		// first.
		shadowOf(rows).populateItems();
		shadowOf(rows).performItemClick(1);
		trackers.getActionButton(DialogAction.POSITIVE).performClick();

		FinalConfirmActivity confirm = Screens.next(FinalConfirmActivity.class, activate);
		confirm.findViewById(R.id.next_step).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());

		assertEquals(PHONE, stock.owner);
		// Confirming the tracker row links that tracker to the controller's serial.
		assertEquals(SN, server.device("RK6000000001").linkedTo);
		assertEquals(VehicleBluetooth.PHONE_MAC.replace(":", ""), vehicle.getKeys().get(1));
		// The first five bytes follow motorHallAngle through wheelSize in map order: 1, 0, 30, 15,
		// 10.
		assertArrayEquals(new byte[]{1, 0, 30, 15, 10, 0, 0, 0, 1}, vehicle.getParam(Vehicle.MOTOR));
		// highestSpeed 45, pushSpeed 6 from "推车:6", backSpeed 8 from "倒车:8", repairSpeed 15.
		assertArrayEquals(new byte[]{45, 6, 8, 15}, vehicle.getParam(Vehicle.SPEED));
		// gearsNum 3 first, then the twelve numbers of gearsParameter with the | and : separators
		// dropped.
		assertArrayEquals(new byte[]{3, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, vehicle.getParam(Vehicle.GEARS));
		// turbo "10:20" gives 10 and 20, followed by a 0.
		assertArrayEquals(new byte[]{10, 20, 0}, vehicle.getParam(Vehicle.CLOUD_POWER));
		// shakeLevel, shakeAlarmType, lcdDisplayType, autoHold, autoFortify, lockSwitch,
		// speedLimitSwitch, defaultPwmSpeedLimit and hornVolume, in that order.
		assertArrayEquals(new byte[]{3, 1, 0, 1, 1, 1, 0, 80, 5}, vehicle.getParam(Vehicle.CENTER_CONTROL));
		assertArrayEquals(new byte[]{1}, vehicle.getParam(Vehicle.MILEAGE_SWITCH));
	}
	@Test
	public void bindingStopsWhenTheVehicleRefusesTheCode() {
		VendorServer.Device stock = classicInStock();
		Vehicle vehicle = VehicleBluetooth.attach(SN, MAC);
		// A code that differs from the stock device's, so the vehicle refuses the authorisation.
		vehicle.setAuthCode("ANOTHERCODE00000".getBytes());

		AddBtDeviceActivity add = Robolectric.buildActivity(AddBtDeviceActivity.class).setup().get();
		((EditText) add.findViewById(R.id.terminalSerialNumber)).setText(SN);
		add.findViewById(R.id.next_step).performClick();
		VehicleTypeChooseActivity choose = chooseType(VehicleTypeChooseActivity.class, add);
		AddDeviceBTActivates activate = Screens.next(AddDeviceBTActivates.class, choose);

		// The activation screen closes itself on refusal, and the toast text must match exactly.
		waitFor(activate::isFinishing);
		assertEquals("鉴权失败", Support.toast());
		// Nothing is persisted on either side: no owner on the server, no authorisation and no
		// keys on the vehicle.
		assertNull(stock.owner);
		assertFalse(vehicle.isPhoneAuthorised(VehicleBluetooth.PHONE_MAC));
		assertTrue(vehicle.getKeys().isEmpty());
	}

	/** The vehicle-type screen `from` opens next, with the server's type (below the prompt row) chosen and confirmed. */
	private static <T extends Activity> T chooseType(Class<T> chooser, Activity from) {
		T choose = Screens.next(chooser, from);
		Spinner types = (Spinner) choose.findViewById(R.id.vtspinner);
		// Two entries means the prompt row plus the one type the test added. The wait lasts until
		// the server's list has loaded into the spinner.
		waitFor(() -> types.getCount() == 2);
		types.setSelection(1);
		choose.findViewById(R.id.next_step).performClick();
		return choose;
	}

	/** A classic controller in stock and the vehicle type the server offers for it. */
	private VendorServer.Device classicInStock() {
		// Type code 1 is the classic controller, which leads to VehicleTypeChooseActivity and
		// AddDeviceBTActivates.
		VendorServer.Device stock = server.addStockDevice(SN, 1);
		stock.mac1 = MAC;
		stock.authCode = "AUTHCODE12345678".getBytes();
		Map<String, Object> type = new LinkedHashMap<String, Object>();
		type.put("brandName", "台铃");
		type.put("vehicleType", "TL-60");
		type.put("polepairs", "15");
		type.put("wheelSize", "10");
		type.put("batteryVoltage", "60");
		type.put("batteryNum", "5");
		type.put("batteryCapacity", "20");
		type.put("percentageSpeed", "45");
		type.put("shakeSensitivity", "6");
		// The only value put as an Integer; the rest are strings, which the Object-valued map
		// allows.
		type.put("alarmSwitch", 1);
		server.addVehicleType(type);
		return stock;
	}
}
