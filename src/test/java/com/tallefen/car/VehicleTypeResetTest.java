/*
 * Drives the device settings screens against the attached Vehicle and checks the bytes each
 * parameter block ends up holding. A connected device is set up first. The screens are then opened
 * from the settings hub or started by intent, and driven by taps, dialog input and spinner
 * selection. Success or failure is read from the last toast and from the choose screen finishing.
 * The vehicle's parameter blocks are compared byte by byte. The server's record shows whether the
 * device's vehicle type was updated.
 */
package com.tallefen.car;

import static com.tallefen.car.support.ConnectedVehicle.connect;
import static com.tallefen.car.support.ConnectedVehicle.input;
import static com.tallefen.car.support.ConnectedVehicle.next;
import static com.tallefen.car.support.ConnectedVehicle.open;
import static com.tallefen.car.support.ConnectedVehicle.tap;
import static com.tallefen.car.support.Support.toast;
import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbetia.car.R;
import com.tallefen.car.activity.ControlSetActivity;
import com.tallefen.car.activity.MoreSetGroupActivity;
import com.tallefen.car.activity.UESettingActivity;
import com.tallefen.car.activity.VehicleTypeChooseActivity;
import com.tallefen.car.activity.VehicleTypeChooseActivity410;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.support.ConnectedVehicle;
import com.tallefen.car.support.OnVehicle;
import com.tallefen.car.support.VehicleBluetooth;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.vehicle.Vehicle;

/** J50: the device settings hub, and resetting the controller to a vehicle type (classic and RK410). */
@RunWith(RobolectricTestRunner.class)
public class VehicleTypeResetTest extends OnVehicle {

	@Test
	public void hubLeadsToControllerSettings() {
		// Type 4 is the RK410 controller; no vehicle type id is bound yet.
		CGDevice device = connect(server, 4, null);
		Vehicle vehicle = VehicleBluetooth.vehicle();
		// The screen shows the second byte as the phase sequence, so it is expected to read "2".
		vehicle.setParam(Vehicle.ELEC_CONTROL, new byte[]{1, 2});
		ActivityController<UESettingActivity> hub = open(UESettingActivity.class, device);

		tap(hub.get(), "更多设置");
		ActivityController<MoreSetGroupActivity> group = next(MoreSetGroupActivity.class, hub);
		tap(group.get(), "控制器设置");
		ControlSetActivity control = next(ControlSetActivity.class, group).get();
		TextView phase = (TextView) control.findViewById(R.id.xianxu_value);
		// The value arrives over Bluetooth after the screen opens, so the test polls the view
		// instead of reading it once.
		waitFor(() -> "2".equals(phase.getText().toString()));

		tap(control, "相序");
		input("3");

		waitFor(() -> "设置成功".equals(toast()));
		// Only the second byte changes from 2 to 3; the first byte of the block is kept.
		assertArrayEquals(new byte[]{1, 3}, vehicle.getParam(Vehicle.ELEC_CONTROL));
	}

	@Test
	public void resetToAVehicleTypeFromTheHub() {
		Map<String, Object> type = new HashMap<String, Object>();
		type.put("vehicleType", "K2");
		type.put("brandName", "车精灵");
		type.put("polepairs", "28");
		type.put("wheelSize", "14");
		type.put("batteryVoltage", "48");
		type.put("batteryNum", "4");
		type.put("batteryCapacity", "20");
		type.put("dischargeCoefficient", "150");
		type.put("batteryAttenuationCoefficient", "100");
		type.put("temperatureCoefficient", "100");
		type.put("defaultCrusingDis", "60");
		type.put("crusiseDisCpsParameter", "150");
		type.put("emptyUpperlimitVoltage", "6500");
		type.put("emptyLowerlimitVoltage", "5750");
		type.put("emptyWarnVoltage", "6050");
		type.put("percentageSpeed", "80");
		// The server assigns the id that the device record must carry once the reset succeeds.
		long typeId = server.addVehicleType(type);
		// Type 1 takes the classic reset path through VehicleTypeChooseActivity.
		CGDevice device = connect(server, 1, null);
		Vehicle vehicle = VehicleBluetooth.vehicle();
		ActivityController<UESettingActivity> hub = open(UESettingActivity.class, device);

		tap(hub.get(), "恢复出厂设置");
		VehicleTypeChooseActivity choose = next(VehicleTypeChooseActivity.class, hub).get();
		waitFor(() -> "车精灵".equals(((TextView) choose.findViewById(R.id.brandTxt)).getText().toString()));
		((Spinner) choose.findViewById(R.id.vtspinner)).setSelection(1);
		choose.findViewById(R.id.next_step).performClick();

		waitFor(() -> "参数重置成功".equals(toast()) && choose.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		byte[] motor = vehicle.getParam(Vehicle.MOTOR);
		// Bytes 3 and 4 of the motor block take polepairs 28 and wheelSize 14.
		assertArrayEquals(new byte[]{28, 14}, new byte[]{motor[3], motor[4]});
		// 150 is cast because it exceeds the byte range. The last six bytes are three 16-bit
		// big-endian voltages: 6500 = 0x1964, 5750 = 0x1676 and 6050 = 0x17A2.
		assertArrayEquals(new byte[]{48, 4, 20, (byte) 150, 100, 100, 60, (byte) 150, 0x19, 0x64, 0x16, 0x76, 0x17, (byte) 0xA2},
				vehicle.getParam(Vehicle.BATTERY));
		// The first byte is percentageSpeed 80.
		assertArrayEquals(new byte[]{80, 0, 5}, vehicle.getParam(Vehicle.ELECTRICITY));
		// The server update follows the toast asynchronously, so it is polled.
		waitFor(() -> String.valueOf(typeId).equals(server.device(ConnectedVehicle.SN).vehicleTypeId));
	}

	@Test
	public void resetToAnRK410VehicleTypeWritesEveryBlock() {
		Map<String, Object> rk410 = new HashMap<String, Object>();
		rk410.put("motorHallAngle", "1");
		rk410.put("motorPhaseSequence", "2");
		rk410.put("motorMaxElectric", "30");
		rk410.put("polepairs", "10");
		rk410.put("wheelSize", "12");
		rk410.put("batteryNominalVoltage", "48");
		rk410.put("batteryNum", "13");
		rk410.put("batteryRatedCapacity", "20");
		rk410.put("emptyUpperlimitVoltage", "6500");
		rk410.put("highestSpeed", "45");
		rk410.put("pushSpeed", "3:5:8");
		rk410.put("backSpeed", "2:4:6");
		rk410.put("repairSpeed", "10");
		rk410.put("gearsNum", "2");
		rk410.put("gearsParameter", "40|60|10|60:70|80|10|60");
		rk410.put("pwmSwitchTime", "16");
		rk410.put("pwmDeadzoneTime", "3");
		rk410.put("turbo", "20:40");
		rk410.put("shakeLevel", "1");
		rk410.put("shakeAlarmType", "0");
		rk410.put("lcdDisplayType", "2");
		rk410.put("autoHold", "1");
		rk410.put("autoFortify", "1");
		rk410.put("lockSwitch", "0");
		rk410.put("speedLimitSwitch", "1");
		rk410.put("defaultPwmSpeedLimit", "25");
		rk410.put("hornVolume", "2");
		Map<String, Object> current = new HashMap<String, Object>();
		current.put("vehicleType", "K1");
		Map<String, Object> sporty = new HashMap<String, Object>();
		sporty.put("vehicleType", "K3");
		sporty.put("rk410", rk410);
		// The device starts bound to the "K1" type, which the spinner marks as current.
		String currentId = String.valueOf(server.addVehicleType(current));
		long sportyId = server.addVehicleType(sporty);
		CGDevice device = connect(server, 4, currentId);
		Vehicle vehicle = VehicleBluetooth.vehicle();
		// as BTDeviceFragment410.restoreFactorySetting starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleTypeChooseActivity410.class)
				.putExtra("CFF", "MSA").putExtra("CarWizardMessageObj", device);
		VehicleTypeChooseActivity410 choose = Robolectric.buildActivity(VehicleTypeChooseActivity410.class, intent).setup().get();
		Spinner types = (Spinner) choose.findViewById(R.id.vtspinner);
		// Two types on the server give three spinner entries; index 2 picks the "K3" type.
		waitFor(() -> types.getCount() == 3);
		assertEquals("K1(当前车型)", types.getSelectedItem());
		types.setSelection(2);
		choose.findViewById(R.id.next_step).performClick();

		waitFor(() -> "参数重置成功".equals(toast()) && choose.isFinishing());
		// Hall angle, phase sequence, max current, polepairs and wheel size fill bytes 0 to 4; the
		// rest stays zero.
		assertArrayEquals(new byte[]{1, 2, 30, 10, 12, 0, 0, 0, 0}, vehicle.getParam(Vehicle.MOTOR));
		// Only voltage, count and capacity are written at the front, with 6500 as 0x19, 0x64 at
		// bytes 8 and 9.
		assertArrayEquals(new byte[]{48, 13, 20, 0, 0, 0, 0, 0, 0x19, 0x64, 0, 0, 0, 0}, vehicle.getParam(Vehicle.BATTERY));
		// From "3:5:8" and "2:4:6", only the middle values 5 and 4 are stored, between
		// highestSpeed 45 and repairSpeed 10.
		assertArrayEquals(new byte[]{45, 5, 4, 10}, vehicle.getParam(Vehicle.SPEED));
		// gearsNum 2 comes first, then the eight numbers from splitting "40|60|10|60:70|80|10|60"
		// on ':' and '|'; the block is zero-padded to 13 bytes.
		assertArrayEquals(new byte[]{2, 40, 60, 10, 60, 70, 80, 10, 60, 0, 0, 0, 0}, vehicle.getParam(Vehicle.GEARS));
		assertArrayEquals(new byte[]{16, 3}, vehicle.getParam(Vehicle.ELEC_CONTROL));
		// "20:40" gives the first two bytes, and the third stays zero.
		assertArrayEquals(new byte[]{20, 40, 0}, vehicle.getParam(Vehicle.CLOUD_POWER));
		// The nine switches and levels in insertion order: shakeLevel, shakeAlarmType,
		// lcdDisplayType, autoHold, autoFortify, lockSwitch, speedLimitSwitch,
		// defaultPwmSpeedLimit and hornVolume.
		assertArrayEquals(new byte[]{1, 0, 2, 1, 1, 0, 1, 25, 2}, vehicle.getParam(Vehicle.CENTER_CONTROL));
		waitFor(() -> String.valueOf(sportyId).equals(server.device(ConnectedVehicle.SN).vehicleTypeId));
	}

	@Test
	public void typeWithoutRK410ParametersFailsTheReset() {
		Map<String, Object> bare = new HashMap<String, Object>();
		bare.put("vehicleType", "K0");
		server.addVehicleType(bare);
		CGDevice device = connect(server, 4, null);
		Vehicle vehicle = VehicleBluetooth.vehicle();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleTypeChooseActivity410.class)
				.putExtra("CFF", "MSA").putExtra("CarWizardMessageObj", device);
		VehicleTypeChooseActivity410 choose = Robolectric.buildActivity(VehicleTypeChooseActivity410.class, intent).setup().get();
		Spinner types = (Spinner) choose.findViewById(R.id.vtspinner);
		// One server type gives two spinner entries, and index 1 picks the bare "K0".
		waitFor(() -> types.getCount() == 2);
		types.setSelection(1);
		choose.findViewById(R.id.next_step).performClick();

		waitFor(() -> "参数重置失败".equals(toast()) && choose.isFinishing());
		// A type without an rk410 map must write nothing: the motor block stays all zeros, the
		// server binding stays null, and no update request is sent.
		assertArrayEquals(new byte[9], vehicle.getParam(Vehicle.MOTOR));
		assertEquals(null, server.device(ConnectedVehicle.SN).vehicleTypeId);
		assertEquals(0, server.requests("ue/update_uevehicletype").size());
	}
}
