package com.tallefen.car;

import static com.tallefen.car.support.ConnectedVehicle.connect;
import static com.tallefen.car.support.ConnectedVehicle.open;
import static com.tallefen.car.support.Support.toast;
import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.dalbetia.car.R;
import com.github.mikephil.charting.charts.RadarChart;
import com.tallefen.car.activity.DangWeiConfigActivity;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.support.Support;
import com.tallefen.car.support.VehicleBluetooth;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.VendorServer;
import standin.vehicle.Vehicle;

/** J47: riding modes per gear, from the gear tabs the vehicle type names. */
@RunWith(RobolectricTestRunner.class)
public class RidingModesTest {

	@After
	public void tearDown() {
		VehicleBluetooth.detach();
	}

	@Test
	public void sportyModePickedForGearOneIsHeldByTheVehicle() {
		VendorServer server = Support.server();
		Map<String, Object> rk410 = new HashMap<String, Object>();
		rk410.put("gearsName", "经济:标准:运动");
		rk410.put("gearsParameter", "40|60|10|60:70|80|10|60:100|100|10|60");
		Map<String, Object> type = new HashMap<String, Object>();
		type.put("vehicleType", "K1");
		type.put("rk410", rk410);
		CGDevice device = connect(server, 4, String.valueOf(server.addVehicleType(type)));
		Vehicle vehicle = VehicleBluetooth.vehicle();
		// A gear count of 3, then four bytes per gear, matching gearsParameter above field for
		// field: 40,60,10,60 is the first group.
		vehicle.setParam(Vehicle.GEARS, new byte[]{3, 40, 60, 10, 60, 70, 80, 10, 60, 100, 100, 10, 60});
		// Blank queries get the gear block back, so the screen reads these seeded values when it
		// asks.
		vehicle.answerBlankQueriesWith(Vehicle.GEARS);

		DangWeiConfigActivity screen = open(DangWeiConfigActivity.class, device).get();
		ViewPager tabs = (ViewPager) screen.findViewById(R.id.msg_vp);
		// The pager adapter and the mode grid are built only after replies arrive; the test waits
		// until all three grid children exist before indexing into them.
		waitFor(() -> tabs.getAdapter() != null && screen.findViewById(R.id.gridview) != null
				&& ((GridView) screen.findViewById(R.id.gridview)).getChildCount() == 3);
		// Tab titles come from the server's gearsName split on colons, so page 2 is the third
		// name.
		assertEquals("运动", tabs.getAdapter().getPageTitle(2));
		GridView modes = (GridView) screen.findViewById(R.id.gridview);
		assertEquals("偏动力", ((TextView) modes.getChildAt(2).findViewById(R.id.model_name)).getText().toString());

		// Position 2 clicks the third mode, the one whose name was just checked.
		modes.performItemClick(modes.getChildAt(2), 2, 2);

		waitFor(() -> "设置成功".equals(toast()));
		// gear 1 takes the sporty mode: acceleration factor 10 - 5, deceleration 60 + 10
		assertArrayEquals(new byte[]{3, 40, 60, 5, 70, 70, 80, 10, 60, 100, 100, 10, 60}, vehicle.getParam(Vehicle.GEARS));
		RadarChart chart = (RadarChart) screen.findViewById(R.id.chart);
		// The expected first chart value works out to (70 - 50) / 60 * 5 = 20 / 60 * 5 ≈ 1.667,
		// compared within 0.001.
		assertEquals((70 - 50) / 60f * 5f, chart.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0.001f);
	}
}
