/*
 * Drives the settings screens under the more-settings menus against the Vehicle behind the test
 * Bluetooth link, and checks what each write leaves in the vehicle's parameter blocks. Each test
 * connects a device and seeds a block with setParam. It then has answerBlankQueriesWith return
 * that block, so the screen's read comes back with known bytes. It waits for the screen to show
 * them, enters a value through the input dialog and compares the block byte for byte. Values out
 * of range must raise a toast naming the range and leave both the label and the block as they
 * were. The vehicle is reached through VehicleBluetooth's static calls and detached after each
 * test.
 */
package com.tallefen.car;

import static com.tallefen.car.support.ConnectedVehicle.connect;
import static com.tallefen.car.support.ConnectedVehicle.input;
import static com.tallefen.car.support.ConnectedVehicle.next;
import static com.tallefen.car.support.ConnectedVehicle.open;
import static com.tallefen.car.support.ConnectedVehicle.pick;
import static com.tallefen.car.support.ConnectedVehicle.slide;
import static com.tallefen.car.support.ConnectedVehicle.tap;
import static com.tallefen.car.support.Support.toast;
import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbetia.car.R;
import com.tallefen.car.activity.BatterySetActivity;
import com.tallefen.car.activity.BatterySetActivity410;
import com.tallefen.car.activity.CenterControlSetActivity410;
import com.tallefen.car.activity.DeviceSetDetail;
import com.tallefen.car.activity.ElectricSetActivity;
import com.tallefen.car.activity.ElectricSetActivity410;
import com.tallefen.car.activity.MoreSetActivity;
import com.tallefen.car.activity.MoreSetGroupActivity;
import com.tallefen.car.activity.MoreSetGroupActivity410;
import com.tallefen.car.activity.SensorSetActivity;
import com.tallefen.car.activity.TestActivity;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.support.Support;
import com.tallefen.car.support.VehicleBluetooth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.VendorServer;
import standin.vehicle.Vehicle;

/** J48 more settings on a classic controller, J49 on an RK410. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {
	private VendorServer server;

	@Before
	public void setUp() {
		// Set before each test from Support.server() and handed to connect, which registers the
		// device against it.
		server = Support.server();
	}

	@After
	public void tearDown() {
		// Drops the vehicle link held by VehicleBluetooth, so the next test works on the vehicle
		// it connects itself.
		VehicleBluetooth.detach();
	}

	private static String text(Activity screen, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if the
		// screen has no view with that id.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void upperVoltageSetOnBatterySettingsIsHeldByTheVehicle() {
		CGDevice device = connect(server, 1, null);
		Vehicle vehicle = VehicleBluetooth.vehicle();
		// 12 V, 4 cells, 20 Ah, coefficients, then 65.00 / 57.50 / 60.50 V in hundredths
		vehicle.setParam(Vehicle.BATTERY, new byte[]{12, 4, 20, (byte) 150, 100, 100, 60, (byte) 150, 0x19, 0x64, 0x16, 0x76, 0x17, (byte) 0xA2});
		// The screen's blank query is answered with the seeded battery block, so the label below
		// shows bytes 8 and 9, 0x1964 = 6500 hundredths, as 65.0.
		vehicle.answerBlankQueriesWith(Vehicle.BATTERY);
		ActivityController<MoreSetGroupActivity> group = open(MoreSetGroupActivity.class, device);

		tap(group.get(), "电池设置");
		BatterySetActivity battery = next(BatterySetActivity.class, group).get();
		// Waiting for the loaded label first means the write below starts from the seeded block
		// rather than from the screen's defaults.
		waitFor(() -> "65.0".equals(text(battery, R.id.shangxiandy_value)));
		tap(battery, battery.getString(R.string.shangxiandy_label));
		// 66.6 V is 6660 hundredths (0x1A04), not the 6659 that cutting 66.6 * 100 gives
		input("66.6");

		waitFor(() -> "设置成功".equals(toast()));
		// Only bytes 8 and 9 may change. The upper voltage goes out big-endian: 0x1A * 256 + 0x04
		// = 6656 + 4 = 6660. Every other byte must come back as seeded.
		assertArrayEquals(new byte[]{12, 4, 20, (byte) 150, 100, 100, 60, (byte) 150, 0x1A, 0x04, 0x16, 0x76, 0x17, (byte) 0xA2},
				vehicle.getParam(Vehicle.BATTERY));
	}

	@Test
	public void motorSettingsSetOnAClassicControllerShowWhenReopened() {
		CGDevice device = connect(server, 1, null);
		Vehicle vehicle = VehicleBluetooth.vehicle();
		// Marks the vehicle as not an RK410, the classic controller this test covers.
		vehicle.setModel410(false);
		// Byte 3 (24) backs jiduishu_value and byte 4 (14) backs lujing_value; the remaining bytes
		// stay zero.
		vehicle.setParam(Vehicle.MOTOR, new byte[]{0, 0, 0, 24, 14, 0, 0, 0, 0});
		vehicle.answerBlankQueriesWith(Vehicle.MOTOR);
		ActivityController<MoreSetGroupActivity> group = open(MoreSetGroupActivity.class, device);
		tap(group.get(), "电机设置");
		ActivityController<ElectricSetActivity> motor = next(ElectricSetActivity.class, group);
		waitFor(() -> "24".equals(text(motor.get(), R.id.jiduishu_value)) && "14".equals(text(motor.get(), R.id.lujing_value)));

		tap(motor.get(), motor.get().getString(R.string.jiduishu_label));
		input("31");
		// Each write is awaited on the vehicle before the next tap, so the two input dialogs never
		// overlap and each change is confirmed on its own.
		waitFor(() -> vehicle.getParam(Vehicle.MOTOR)[3] == 31);
		tap(motor.get(), motor.get().getString(R.string.lujing_label));
		input("16");
		waitFor(() -> vehicle.getParam(Vehicle.MOTOR)[4] == 16);
		// The motor screen is torn down and the group restarted, so the new ElectricSetActivity
		// instance can only show what it loads on opening, not fields of the first instance.
		motor.pause().stop().destroy();
		group.restart().resume();

		tap(group.get(), "电机设置");
		ElectricSetActivity again = next(ElectricSetActivity.class, group).get();
		waitFor(() -> "31".equals(text(again, R.id.jiduishu_value)) && "16".equals(text(again, R.id.lujing_value)));
	}

	@Test
	public void vibrationOutOfItsRangeIsRefused() {
		CGDevice device = connect(server, 1, null);
		Vehicle vehicle = VehicleBluetooth.vehicle();
		ActivityController<MoreSetGroupActivity> group = open(MoreSetGroupActivity.class, device);
		tap(group.get(), "传感器设置");
		SensorSetActivity sensor = next(SensorSetActivity.class, group).get();

		tap(sensor, "震动灵敏度");
		// 16 is one past the range 0 to 15 that the toast names, so nothing is written and
		// sensor_value stays empty.
		input("16");
		waitFor(() -> "请输入0～15之间的数值".equals(toast()));
		assertEquals("", text(sensor, R.id.sensor_value));

		tap(sensor, "震动灵敏度");
		input("7");
		waitFor(() -> "设置成功".equals(toast()));
		// 7 lies in range, and the G-sensor block holds just that one byte.
		assertArrayEquals(new byte[]{7}, vehicle.getParam(Vehicle.G_SENSOR));
	}

	@Test
	public void dischargeSliderOnRidingMoreSettingsIsHeldByTheVehicle() {
		CGDevice device = connect(server, 1, null);
		Vehicle vehicle = VehicleBluetooth.vehicle();
		ActivityController<DeviceSetDetail> riding = open(DeviceSetDetail.class, device);

		tap(riding.get(), "更多设置");
		MoreSetActivity more = next(MoreSetActivity.class, riding).get();
		SeekBar discharge = (SeekBar) more.findViewById(R.id.fangDianXiSuSeekBar);
		// The slider is moved to 120 before confirmBtn is looked up; the button is awaited until
		// it exists and is then clicked.
		slide(discharge, 120);
		waitFor(() -> more.findViewById(R.id.confirmBtn) != null);
		more.findViewById(R.id.confirmBtn).performClick();

		waitFor(() -> "设置成功".equals(toast()));
		// the other settings go out as the screen shows them, none having come from the vehicle
		assertArrayEquals(new byte[]{12, 4, 12, 120, 100, 100, 60, (byte) 150, 0, 100, 0, 90, 0, 90}, vehicle.getParam(Vehicle.BATTERY));
		// The slider's 120 lands in byte 3 of the battery block asserted above, and the label
		// beside the slider shows the same value.
		assertEquals("120", text(more, R.id.fangDianXiSu));
	}

	@Test
	public void batteryParametersSetOnRK410AreAcknowledgedByTheVehicle() {
		CGDevice device = connect(server, 4, null);
		Vehicle vehicle = VehicleBluetooth.vehicle();
		vehicle.setParam(Vehicle.BATTERY, new byte[]{48, 13, 20, (byte) 150, 100, 100, 60, (byte) 150, 0x19, 0x64, 0x16, 0x76, 0x17, (byte) 0xA2});
		vehicle.answerBlankQueriesWith(Vehicle.BATTERY);
		ActivityController<MoreSetGroupActivity410> group = open(MoreSetGroupActivity410.class, device);

		tap(group.get(), "电池设置");
		BatterySetActivity410 battery = next(BatterySetActivity410.class, group).get();
		// Bytes 10 and 11 of the seed are 0x1676 = 5750 hundredths, shown as 57.5.
		waitFor(() -> "57.5".equals(text(battery, R.id.xiaxiandy_value)));
		tap(battery, battery.getString(R.string.xiaxiandy_label));
		input("32.3");

		// After the success toast only bytes 10 and 11 differ from the seed; bytes 0 and 1 keep 48
		// and 13.
		waitFor(() -> "设置成功".equals(toast()));
		// 32.3 V goes out as 3230 hundredths (0x0C9E)
		assertArrayEquals(new byte[]{48, 13, 20, (byte) 150, 100, 100, 60, (byte) 150, 0x19, 0x64, 0x0C, (byte) 0x9E, 0x17, (byte) 0xA2},
				vehicle.getParam(Vehicle.BATTERY));
	}

	@Test
	public void wheelSizeOutOfItsRangeIsRefusedOnRK410() {
		CGDevice device = connect(server, 4, null);
		Vehicle vehicle = VehicleBluetooth.vehicle();
		// Byte 2 (30) backs max_xianliu_value and byte 4 (12) backs lujing_value.
		vehicle.setParam(Vehicle.MOTOR, new byte[]{1, 2, 30, 10, 12, 0, 0, 0, 0});
		vehicle.answerBlankQueriesWith(Vehicle.MOTOR);
		ActivityController<MoreSetGroupActivity410> group = open(MoreSetGroupActivity410.class, device);
		tap(group.get(), "电机设置");
		ElectricSetActivity410 motor = next(ElectricSetActivity410.class, group).get();
		waitFor(() -> "12".equals(text(motor, R.id.lujing_value)));

		tap(motor, motor.getString(R.string.lujing_label));
		input("70");
		waitFor(() -> "请输入10～60之间的数值".equals(toast()));
		// A refused entry leaves the label at its loaded 12, and no write reaches the block.
		assertEquals("12", text(motor, R.id.lujing_value));

		// the current limit is one signed byte
		tap(motor, "最大限流（安培）");
		// 200 would wrap to -56 as a Java byte; it is refused with the 0 to 127 toast instead, and
		// the label keeps 30.
		input("200");
		waitFor(() -> "请输入0～127之间的数值".equals(toast()));
		assertEquals("30", text(motor, R.id.max_xianliu_value));

		tap(motor, motor.getString(R.string.lujing_label));
		input("16");
		waitFor(() -> "设置成功".equals(toast()));
		// After both refusals only byte 4 has changed, from 12 to 16.
		assertArrayEquals(new byte[]{1, 2, 30, 10, 16, 0, 0, 0, 0}, vehicle.getParam(Vehicle.MOTOR));
	}

	@Test
	public void displayModePickedOnCenterControlIsHeldByTheVehicle() {
		CGDevice device = connect(server, 4, null);
		Vehicle vehicle = VehicleBluetooth.vehicle();
		// Byte 7 (25) backs gbXiansuPW_value, and byte 2 starts at 0.
		vehicle.setParam(Vehicle.CENTER_CONTROL, new byte[]{1, 0, 0, 1, 1, 0, 1, 25, 2});
		vehicle.answerBlankQueriesWith(Vehicle.CENTER_CONTROL);
		ActivityController<MoreSetGroupActivity410> group = open(MoreSetGroupActivity410.class, device);
		tap(group.get(), "中控设置");
		CenterControlSetActivity410 center = next(CenterControlSetActivity410.class, group).get();
		waitFor(() -> "25".equals(text(center, R.id.gbXiansuPW_value)));

		center.findViewById(R.id.yejingxianshifangsi_layout).performClick();
		// Picking entry 1 of the list dialog writes 1 into byte 2 and shows 电机扭矩; no other byte
		// moves.
		pick(1);

		waitFor(() -> "设置成功".equals(toast()));
		assertEquals("电机扭矩", text(center, R.id.yejingxianshifangsi_showtxt));
		assertArrayEquals(new byte[]{1, 0, 1, 1, 1, 0, 1, 25, 2}, vehicle.getParam(Vehicle.CENTER_CONTROL));
	}

	@Test
	public void phaseSequenceLearnedOnRK410WhenTheSecondSequenceTurnsForward() {
		CGDevice device = connect(server, 4, null);
		// the test's steps 00 and 01 read as lock and search unless the test names the phase test
		VehicleBluetooth.vehicle().answerBlankQueriesWith(Vehicle.PHASE_TEST);
		ActivityController<MoreSetGroupActivity410> group = open(MoreSetGroupActivity410.class, device);
		tap(group.get(), "电机相序测试");
		TestActivity test = next(TestActivity.class, group).get();

		tap(test, "电机相序测试");
		answer("是否开始电机相序测试？", DialogAction.POSITIVE);
		// the wheel turns backwards on the first sequence, forwards on the second
		answer("轮动是否处于正转状态？", DialogAction.NEGATIVE);
		// After the first no, the sequence label reads 2, meaning the second sequence is now being
		// tried.
		waitFor(() -> "2".equals(text(test, R.id.dianji_xiangxu_test_value)));
		answer("轮动是否处于正转状态？", DialogAction.POSITIVE);
		// The yes to the repeated question ends the test mode, which the toast confirms.
		waitFor(() -> "已退出测试模式".equals(toast()));
	}

	/** Waits for the dialog asking this and taps its button. */
	private static void answer(String message, DialogAction button) {
		// The dialog appears asynchronously, and the phase test asks the same question twice. The
		// wait therefore requires a showing MaterialDialog with exactly this text; otherwise a
		// dismissed or earlier dialog could be the one clicked.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
		View action = ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(button);
		// Clicking the action button runs the dialog's callback for POSITIVE or NEGATIVE just as a
		// finger tap would.
		action.performClick();
	}
}
