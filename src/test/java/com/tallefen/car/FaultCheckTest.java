package com.tallefen.car;

import static com.tallefen.car.support.Screens.next;
import static com.tallefen.car.support.Support.toast;
import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbetia.car.R;
import com.tallefen.car.activity.FaultActivity;
import com.tallefen.car.activity.FaultAdvancedActivity;
import com.tallefen.car.activity.FaultListActivity;
import com.tallefen.car.activity.FaultNewActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.UserLoginActivity;
import com.tallefen.car.activity.WebContentActivity;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.support.Support;
import com.tallefen.car.support.VehicleBluetooth;
import com.tallefen.car.util.AppConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.VendorServer;
import standin.vehicle.Vehicle;

/**
 * J54 self-check with score, fault list, report and explanation page; J55 fault history; J56 the
 * legacy self-check; J57 the advanced test pager. The rider is logged in and on the main screen of
 * a classic controller, as the check screens are opened from there.
 */
@RunWith(RobolectricTestRunner.class)
public class FaultCheckTest {
	private static final String PHONE = "13800000003";
	private static final String SN = "RK1000000003";
	private static final String MAC = "00:11:22:33:44:57";
	/** Fault bytes: motor Hall sensor (byte 2, bit 0). */
	private static final byte[] HALL = {0, 0, 0x01, 0, 0, 0};

	private VendorServer server;
	private Vehicle vehicle;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		server = Support.server();
		VendorServer.User user = server.addUser(PHONE, "abc123");
		user.lockpass = "31323335";
		user.locktype = "0";
		VendorServer.Device device = server.addStockDevice(SN, 1);
		device.owner = PHONE;
		device.mac1 = MAC;
		// the rider's phone holds a key of the vehicle (authStatus 1)
		Map<String, Object> key = new LinkedHashMap<String, Object>();
		key.put("index", 1);
		key.put("macAddress", VehicleBluetooth.PHONE_MAC.replace(":", ""));
		key.put("userPhoneNum", PHONE);
		device.keys.put(1, key);
		vehicle = VehicleBluetooth.attach(SN, MAC);
		vehicle.authorisePhone(VehicleBluetooth.PHONE_MAC);

		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phoneNum)).setText(PHONE);
		((EditText) login.findViewById(R.id.password)).setText("abc123");
		login.findViewById(R.id.next_step).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		shadowOf(login).getNextStartedActivity();
	}

	@After
	public void tearDown() {
		VehicleBluetooth.detach();
	}

	@Test
	public void selfCheckShowsTheFaultInItsCategoryReportsItAndExplainsIt() {
		vehicle.setFaults(HALL);
		FaultNewActivity check = openSelfCheck();

		waitFor(() -> "发现故障".equals(text(check, R.id.checkResultText)), 100);
		assertEquals("83", text(check, R.id.scoreText));
		assertEquals(R.drawable.have_fault, marker(check, R.id.dianjiLayout));
		assertEquals(R.drawable.no_fault, marker(check, R.id.dianchiLayout));
		List<Map<String, String>> reports = server.requests("daq/failure_report");
		assertEquals(SN, reports.get(0).get("ueSn"));
		assertTrue(reports.get(0).get("failureBody").contains("{\"f_ok\":false,\"f_name\":\"霍尔\"}"));

		tap(check.findViewById(R.id.dianjiLayout));
		WebContentActivity page = next(WebContentActivity.class, check);
		assertEquals(AppConfig.WEB_PAGE_URL + "ueFault.html?category=2&items=1",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void selfCheckOfAVehicleWithoutFaultsScoresFull() {
		FaultNewActivity check = openSelfCheck();

		waitFor(() -> "恭喜！车况非常好".equals(text(check, R.id.checkResultText)), 100);
		assertEquals("100", text(check, R.id.scoreText));
		assertEquals(R.drawable.no_fault, marker(check, R.id.tongxunLayout));
		assertNull(shadowOf(check).getNextStartedActivity());

		check.findViewById(R.id.showFaultText).performClick();
		waitFor(() -> "该车无故障".equals(toast()));
		assertNull(shadowOf(check).getNextStartedActivity());
	}

	@Test
	public void historyListsTheLastCheck() {
		// controller MOSFET (byte 0, bit 0) and motor Hall sensor
		vehicle.setFaults(new byte[]{0x01, 0, 0x01, 0, 0, 0});
		FaultNewActivity check = openSelfCheck();
		waitFor(() -> "发现故障".equals(text(check, R.id.checkResultText)), 100);
		// the check with faults opens the history itself; the rider goes back and asks for it
		assertEquals(FaultListActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());

		check.findViewById(R.id.showFaultText).performClick();
		FaultListActivity history = next(FaultListActivity.class, check);
		String indent = "\t\t\t\t\t\t\t";
		assertEquals("电机:\n" + indent + "霍尔故障\n\n控制器:\n" + indent + "MOSFET故障\n\n", text(history, R.id.guzhang));
	}

	@Test
	public void legacySelfCheckListsTheFaultAndScores() {
		vehicle.setLocked(false);
		vehicle.setFaults(HALL);
		FaultActivity check = openFromMainScreen(FaultActivity.class);
		// the answer to the screen's first status query carries the fault read: its list of the six
		// parts is shown in full before the rider taps the dial
		ViewGroup rows = (ViewGroup) check.findViewById(R.id.layout_fault_item_parent);
		waitFor(() -> check.getLockStatus && check.findViewById(R.id.btn_done).isShown() && rows.getChildCount() == 6, 100);
		View before = rows.getChildAt(0);

		check.findViewById(R.id.check_score_wheel).performClick();
		// the check's own list, built anew row by row
		waitFor(() -> rows.getChildCount() == 6 && rows.getChildAt(0) != before, 100);
		assertEquals("电机故障[霍尔]", ((TextView) rows.getChildAt(0)).getText().toString());
		assertEquals("83", text(check, R.id.check_score));
		// the tapped dial went up and shrank for the check
		assertEquals(0.5f, check.findViewById(R.id.check_frame_layout).getScaleX(), 0f);
		assertTrue(server.requests("daq/failure_report").get(0).get("failureBody").contains("{\"f_ok\":false,\"f_name\":\"霍尔\"}"));
	}

	@Test
	public void advancedTestPagesThroughItsFiveTests() {
		FaultAdvancedActivity test = openFromMainScreen(FaultAdvancedActivity.class);
		assertEquals("车灯测试", test.getTitle().toString());

		ViewPager pager = (ViewPager) test.findViewById(R.id.viewpager);
		String[] titles = {"车灯测试", "转向灯测试", "开关测试", "车灯位置", "综合测试"};
		for (int page = 1; page < titles.length; page++) {
			pager.setCurrentItem(page);
			String title = titles[page];
			waitFor(() -> title.equals(test.getTitle().toString()));
		}
		View last = test.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":4").getView();
		last.findViewById(R.id.rb_11).performClick();
		assertEquals(View.VISIBLE, last.findViewById(R.id.ind_left).getVisibility());
	}

	/** On the main screen: the first tap on 故障自检 connects, the second opens the check. */
	private FaultNewActivity openSelfCheck() {
		MainActivity screen = connectedMainScreen();
		screen.findViewById(R.id.autoRepairBtn).performClick();
		main.pause().stop();
		return next(FaultNewActivity.class, screen);
	}

	/** A screen nothing in the app opens, started for the vehicle chosen on the main screen. */
	private <T extends Activity> T openFromMainScreen(Class<T> type) {
		MainActivity screen = connectedMainScreen();
		Intent intent = new Intent(screen, type);
		intent.putExtra("CarWizardMessageObj", screen.getIntent().getSerializableExtra("CarWizardMessageObj"));
		main.pause().stop();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private MainActivity connectedMainScreen() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity screen = main.get();
		waitFor(() -> screen.findViewById(R.id.autoRepairBtn) != null);
		screen.findViewById(R.id.autoRepairBtn).performClick();
		// connected, and the vehicle's answer to the screen's status query is in
		waitFor(() -> BluetoothProxy.getInstance().isConnected() && !"未知".equals(text(screen, R.id.lockStatusTxt)));
		return screen;
	}

	/** A finger's tap (down, up), which only a clickable view takes. */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		waitFor(() -> true);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The fault marker of a category of the check screen. */
	private static int marker(Activity activity, int category) {
		ImageView img = (ImageView) activity.findViewById(category).findViewById(R.id.isFaultImg);
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}
}
