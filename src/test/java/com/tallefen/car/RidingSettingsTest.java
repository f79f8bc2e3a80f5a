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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalbetia.car.R;
import com.tallefen.car.activity.CustConfigActivity;
import com.tallefen.car.activity.DeviceSetDetail;
import com.tallefen.car.activity.DeviceSetDetail2;
import com.tallefen.car.activity.DeviceSetDetail410;
import com.tallefen.car.activity.SmartConfigConditionActivity;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.support.OnVehicle;
import com.tallefen.car.support.VehicleBluetooth;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.vehicle.Vehicle;

/** J45 riding settings (classic screen, smart set-up, custom sliders), J46 on an RK410 (gears, personalisation). */
@RunWith(RobolectricTestRunner.class)
public class RidingSettingsTest extends OnVehicle {

	@Test
	public void speedPercentConfirmedOnRidingSettingsIsHeldByTheVehicle() {
		CGDevice device = connect(server, 1, null);
		Vehicle vehicle = VehicleBluetooth.vehicle();
		// speed 60 %, gear 2 with cruise on: what the switch-status query reads back
		vehicle.setParam(Vehicle.ELECTRICITY, new byte[]{60, 0, 5});
		// Blank queries get this block back, so every switch-status query the screen sends reads
		// the seeded values.
		vehicle.answerBlankQueriesWith(Vehicle.ELECTRICITY);

		ActivityController<DeviceSetDetail> shown = open(DeviceSetDetail.class, device);
		DeviceSetDetail screen = shown.get();
		SeekBar speed = (SeekBar) screen.findViewById(R.id.radioGroup1);
		// each of the three queries on connecting reads the block back, and the screen uploads it
		waitFor(() -> server.requests("rkb_upData").size() == 3);
		assertEquals(60, speed.getProgress());
		assertTrue(((SwitchCompat) screen.findViewById(R.id.switch3)).isChecked());

		slide(speed, 80);
		// The confirm button is polled for rather than looked up once, since it may be created
		// after the slider change.
		waitFor(() -> screen.findViewById(R.id.confirmBtn) != null);
		screen.findViewById(R.id.confirmBtn).performClick();

		waitFor(() -> "设置成功".equals(toast()));
		// Only the first byte, the speed percent, moves from 60 to 80; the gear and cruise bytes
		// go back as read.
		assertArrayEquals(new byte[]{80, 0, 5}, vehicle.getParam(Vehicle.ELECTRICITY));
		assertEquals(80, speed.getProgress());

		tap(screen, "智能设置");
		// next takes the activity started from the settings screen's controller and builds it, so
		// the smart set-up screen runs as a real activity.
		SmartConfigConditionActivity smart = next(SmartConfigConditionActivity.class, shown).get();
		smart.findViewById(R.id.tintradio3).performClick();
		tap(smart, "确定");
		assertTrue(smart.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(smart).getResultCode());
		// Choosing the third radio is expected to hand back mode 2 in the MOSHI extra, with
		// RESULT_OK, as the screen finishes.
		assertEquals(2, shadowOf(smart).getResultIntent().getIntExtra("MOSHI", -1));
	}

	@Test
	public void customConfigSendsItsFourSliders() {
		CGDevice device = connect(server, 4, null);
		Vehicle vehicle = VehicleBluetooth.vehicle();
		// Four speed bytes: 25 is the limit shown in xiansu, and the fourth, 10, is where the
		// repair slider starts.
		vehicle.setParam(Vehicle.SPEED, new byte[]{25, 5, 4, 10});
		ActivityController<DeviceSetDetail410> personalShown = open(DeviceSetDetail410.class, device);
		DeviceSetDetail410 personal = personalShown.get();
		waitFor(() -> "25".equals(((TextView) personal.findViewById(R.id.xiansu)).getText().toString()));

		tap(personal, "自定义配置");
		CustConfigActivity custom = next(CustConfigActivity.class, personalShown).get();
		SeekBar repair = (SeekBar) custom.findViewById(R.id.xiufuSeekBar);
		// The slider must also be enabled, so the slide is not applied before the loaded values
		// reach it.
		waitFor(() -> repair.getProgress() == 10 && repair.isEnabled());
		slide(repair, 12);
		waitFor(() -> custom.findViewById(R.id.confirmBtn) != null);
		custom.findViewById(R.id.confirmBtn).performClick();

		waitFor(() -> "设置成功".equals(toast()));
		// Only the fourth byte moves from 10 to 12; the other three go back unchanged.
		assertArrayEquals(new byte[]{25, 5, 4, 12}, vehicle.getParam(Vehicle.SPEED));
		assertEquals("12", ((TextView) custom.findViewById(R.id.xiufuTextView)).getText().toString());
	}

	@Test
	public void gearEditedOnRidingSettings410IsHeldByTheVehicle() {
		CGDevice device = connect(server, 4, null);
		Vehicle vehicle = VehicleBluetooth.vehicle();
		vehicle.setParam(Vehicle.GEARS, new byte[]{3, 40, 60, 10, 60, 70, 80, 10, 60, 100, 100, 10, 60});
		vehicle.setParam(Vehicle.CLOUD_POWER, new byte[]{20, 40, 60});
		vehicle.answerBlankQueriesWith(Vehicle.GEARS);

		DeviceSetDetail2 screen = open(DeviceSetDetail2.class, device).get();
		// Both a gear value and a turbo value are awaited, so both seeded blocks have been read
		// before any edit.
		waitFor(() -> "40".equals(((TextView) screen.findViewById(R.id.dangwei1_xiansu_value)).getText().toString())
				&& "60".equals(((TextView) screen.findViewById(R.id.turbo3_value)).getText().toString()));

		tap(screen, "档位1最高限速百分比");
		input("200");
		waitFor(() -> "输入值超出范围".equals(toast()));
		// The out-of-range entry must leave the gear block byte for byte as seeded: nothing was
		// written to the vehicle.
		assertArrayEquals(new byte[]{3, 40, 60, 10, 60, 70, 80, 10, 60, 100, 100, 10, 60}, vehicle.getParam(Vehicle.GEARS));

		tap(screen, "档位1最高限速百分比");
		input("50");

		waitFor(() -> "设置成功".equals(toast()));
		// Only the byte after the gear count, gear 1's speed limit, changes from 40 to 50.
		assertArrayEquals(new byte[]{3, 50, 60, 10, 60, 70, 80, 10, 60, 100, 100, 10, 60}, vehicle.getParam(Vehicle.GEARS));
	}

	@Test
	public void speedLimitPickedOnPersonalisationIsHeldByTheVehicle() {
		Map<String, Object> rk410 = new HashMap<String, Object>();
		rk410.put("pushSpeed", "3:5:8");
		rk410.put("backSpeed", "2:4:6");
		Map<String, Object> type = new HashMap<String, Object>();
		type.put("vehicleType", "K1");
		type.put("rk410", rk410);
		long typeId = server.addVehicleType(type);
		CGDevice device = connect(server, 4, String.valueOf(typeId));
		Vehicle vehicle = VehicleBluetooth.vehicle();
		vehicle.setParam(Vehicle.SPEED, new byte[]{25, 5, 4, 10});

		DeviceSetDetail410 screen = open(DeviceSetDetail410.class, device).get();
		TextView limit = (TextView) screen.findViewById(R.id.xiansu);
		waitFor(() -> "25".equals(limit.getText().toString()));
		// Both labels are awaited, so the speed block and the server's vehicle type have both
		// loaded before the picker opens.
		waitFor(() -> "中".equals(((TextView) screen.findViewById(R.id.tuiche)).getText().toString()));

		screen.findViewById(R.id.xiansu_layout).performClick();
		// Item 29 is expected to set a limit of 30. The shown label and the vehicle's first speed
		// byte both become 30, and the other three bytes stay as they were.
		pick(29);

		waitFor(() -> "设置成功".equals(toast()));
		assertEquals("30", limit.getText().toString());
		assertArrayEquals(new byte[]{30, 5, 4, 10}, vehicle.getParam(Vehicle.SPEED));
	}
}
