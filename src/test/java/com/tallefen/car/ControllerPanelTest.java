/*
 * Drives the lock and unlock buttons of MainActivity for a classic (type 1) and a 410 (type 4)
 * vehicle. It checks the Vehicle's state, the lock text and the daq/userlock_report requests. The
 * 410 test also checks the status log kept in the app database and the fault acknowledgement.
 * boundVehicle binds the vehicle on the server and puts this phone in key slot 1 before logIn
 * opens the main screen.
 */
package com.tallefen.car;

import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dalbetia.car.R;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.model.UeStatus;
import com.tallefen.car.support.OnVehicle;
import com.tallefen.car.support.Rider;
import com.tallefen.car.support.Screens;
import com.tallefen.car.support.VehicleBluetooth;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.vehicle.Vehicle;

/** J38 the classic controller panel, J39 the 410 panel: from the main screen of a rider whose phone holds the vehicle's key. */
@RunWith(RobolectricTestRunner.class)
public class ControllerPanelTest extends OnVehicle {
	private static final String PHONE = "13800000003";
	private static final String SN = "RK1000000002";
	private static final String MAC = "00:11:22:33:44:57";

	@Test
	public void classicPanelLocksThenUnlocks() {
		Vehicle vehicle = boundVehicle(1);
		// Starting unlocked makes the lock tap a real change.
		vehicle.setLocked(false);
		MainActivity main = logIn();

		main.findViewById(R.id.btn_lock).performClick();
		TextView lockText = (TextView) main.findViewById(R.id.lockStatusTxt);
		// The classic panel shows 已锁 when locked and 未锁 when not.
		waitFor(() -> vehicle.isLocked() && "已锁".equals(lockText.getText().toString()));
		waitFor(() -> server.requests("daq/userlock_report").size() == 1);

		main.findViewById(R.id.btn_unlock).performClick();
		waitFor(() -> !vehicle.isLocked() && "未锁".equals(lockText.getText().toString()));
		waitFor(() -> server.requests("daq/userlock_report").size() == 2);
		List<Map<String, String>> reports = server.requests("daq/userlock_report");
		// Reports follow the taps: userLockType 0 for the lock, 1 for the unlock.
		assertEquals("0", reports.get(0).get("userLockType"));
		assertEquals("1", reports.get(1).get("userLockType"));
		assertEquals(SN, reports.get(1).get("ueSn"));
		assertEquals("已连接", ((TextView) main.findViewById(R.id.bt_tips)).getText().toString());
	}

	@Test
	public void panel410DisarmsArmsAndAnswersAFault() {
		Vehicle vehicle = boundVehicle(4);
		// The fifth reading, 4321, is what the status log stores as the total mileage.
		vehicle.setReadings(60.2f, 2.5f, 28, 0, 4321, 70);
		MainActivity main = logIn();

		main.findViewById(R.id.btn_unlock).performClick();
		TextView lockText = (TextView) main.findViewById(R.id.lockStatusTxt);
		// The 410 panel shows 撤防 when unlocked and 设防 when locked.
		waitFor(() -> !vehicle.isLocked() && "撤防".equals(lockText.getText().toString()));
		// the status the panel polls is kept as the vehicle's log
		waitFor(() -> {
			// Each poll opens a fresh helper on the app's CGApp-db database and closes it once the
			// rows are read.
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(main, "CGApp-db", null);
			List<UeStatus> log = new DaoMaster(helper.getWritableDatabase()).newSession().getUeStatusDao().loadAll();
			helper.close();
			return log.size() == 1 && "4321".equals(log.get(0).getTotalMile());
		});

		vehicle.setFaults(new byte[]{1, 0, 0, 0, 0, 0});
		// Fault byte 0 bit 0 is set, and the app must acknowledge it once.
		waitFor(() -> vehicle.getFaultAcks() == 1);

		main.findViewById(R.id.btn_lock).performClick();
		waitFor(() -> vehicle.isLocked() && "设防".equals(lockText.getText().toString()));
		waitFor(() -> server.requests("daq/userlock_report").size() == 2);
		// The second report is the lock, so its type is 0 as in the classic test.
		assertEquals("0", server.requests("daq/userlock_report").get(1).get("userLockType"));
	}

	/** A vehicle of this type bound to the rider on the server, its key slot 1 holding this phone. */
	private Vehicle boundVehicle(int ueType) {
		Rider.bound(server, SN, ueType, MAC, PHONE);
		Vehicle vehicle = VehicleBluetooth.attach(SN, MAC);
		vehicle.setKey(1, VehicleBluetooth.PHONE_MAC);
		return vehicle;
	}

	private MainActivity logIn() {
		return Screens.loggedIn(server, PHONE).setup().get();
	}
}
