/*
 * Checks screens outside the vehicle flows against the server that OnScreens provides. These are
 * the help page, the notice opened after failed calls, the error screen after an uncaught
 * exception, and the older device list with its menu, delete mode and logout. Screens are opened
 * with the Screens helpers. What they start is read back as the next started Intent from
 * Robolectric's shadows, because started activities are recorded rather than run. Some checks read
 * the app's own database directly to see what a screen stored.
 */
package com.tallefen.car;

import static com.tallefen.car.support.Screens.logIn;
import static com.tallefen.car.support.Screens.next;
import static com.tallefen.car.support.Screens.pullDown;
import static com.tallefen.car.support.Screens.row;
import static com.tallefen.car.support.Screens.withText;
import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbetia.car.R;
import com.tallefen.car.activity.AboutActivity;
import com.tallefen.car.activity.ChangePwdActivity;
import com.tallefen.car.activity.CustomErrorActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.SplashActivity;
import com.tallefen.car.activity.UeListActivity;
import com.tallefen.car.activity.UserDetailActivity;
import com.tallefen.car.activity.UserLoginActivity;
import com.tallefen.car.activity.WebContentActivity;
import com.tallefen.car.custom.JsonHttpResponseHandler;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.support.OnScreens;
import com.tallefen.car.support.Rider;
import com.tallefen.car.support.Screens;
import com.tallefen.car.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** J24 web pages and the outage notice, J25 the crash screen, J26 the old device list. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest extends OnScreens {
	/**
	 * Account number used to log in and as the owner of every device added to the server here.
	 */
	private static final String PHONE = "13800000008";

	@Test
	public void helpOpensItsPageInTheWebScreen() {
		MainActivity main = ProfileTest.myTab(server);
		main.findViewById(R.id.help).performClick();
		WebContentActivity web = next(WebContentActivity.class, main);
		assertEquals("帮助", web.getTitle().toString());
		WebView page = (WebView) web.findViewById(R.id.webView);
		// The URL is the configured web root plus helpMain.html, read back through the WebView's
		// shadow.
		assertEquals(AppConfig.WEB_PAGE_URL + "helpMain.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void twoFailedCallsInAMinuteOpenTheServersNotice() {
		MainActivity main = ProfileTest.myTab(server);
		// Failures must come only after the profile request has been made and the standby server
		// address is in the database; the notice path reads that address.
		waitFor(() -> !server.requests("user/get_userdetail").isEmpty() && standbyServerStored());
		// a new process: no failure yet
		ReflectionHelpers.setStaticField(JsonHttpResponseHandler.class, "lastNoResponseTime", 0L);
		// With the server refusing calls and a notice URL set, each pull-down below produces one
		// failed request.
		server.setAvailable(false);
		server.setNotice(AppConfig.WEB_PAGE_URL + "notice.html");
		// the profile pulled down twice: both calls fail
		pullDown(main.findViewById(R.id.ptr_layout));
		pullDown(main.findViewById(R.id.ptr_layout));
		// After the second failure a WebContentActivity intent has been started, carrying the
		// title 通告 and the notice URL as extras.
		Intent notice = Screens.started(WebContentActivity.class, main);
		assertEquals("通告", notice.getStringExtra(WebContentActivity.TAG_TITLE));
		assertEquals(AppConfig.WEB_PAGE_URL + "notice.html", notice.getStringExtra(WebContentActivity.TAG_URL));
	}

	/** The main screen has stored the standby server (ha/get_failserver_address) that a failure asks. */
	private static boolean standbyServerStored() {
		// Opens its own helper on CGApp-db and closes it in finally, so each poll from waitFor
		// opens and releases one connection.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "CGApp-db", null);
		try {
			// Null until the main screen's request has stored an address.
			return new DaoMaster(helper.getWritableDatabase()).newSession().getFailServerDao().getFailServerAddress() != null;
		} finally {
			helper.close();
		}
	}

	@Test
	public void aCrashShowsTheErrorScreenWhichRestartsTheApp() throws InterruptedException {
		AboutActivity open = Screens.open(AboutActivity.class, null);
		// The exception thrown on a plain thread goes to the default uncaught-exception handler;
		// join ensures the handler has finished before the next started intent is read.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("crash");
		});
		crash.start();
		crash.join();
		Intent error = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CustomErrorActivity.class.getName(), error.getComponent().getClassName());

		// The captured intent is reused to open the error screen with the same extras.
		CustomErrorActivity screen = Screens.open(CustomErrorActivity.class, error);
		screen.findViewById(R.id.restart_button).performClick();
		assertEquals(SplashActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Restart starts SplashActivity and finishes the error screen itself.
		assertTrue(screen.isFinishing());
		// the screens left from before the crash close
		waitFor(open::isFinishing);
	}

	@Test
	public void oldDeviceListLoadsTheServersDevicesAndOpensTheMenuEntries() {
		// GPS0008 is owned before logIn, while GPS0009 gets its owner only after it; seeing both
		// rows shows KEY_REFRESH loads the list from the server.
		server.addStockDevice("GPS0008", 0).owner = PHONE;
		logIn(server, PHONE);
		// bound elsewhere after this phone logged in
		server.addStockDevice("GPS0009", 3).owner = PHONE;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UeListActivity.class).putExtra(UeListActivity.KEY_REFRESH, true);
		UeListActivity list = Screens.open(UeListActivity.class, intent);
		ListView devices = (ListView) list.findViewById(R.id.listView);
		// Waited on because the device list arrives through an asynchronous request.
		waitFor(() -> devices.getAdapter().getCount() == 2);
		assertEquals("[连接中断]", ((TextView) row(devices, 1).findViewById(R.id.status_text)).getText().toString());

		withText(list, "修改密码").performClick();
		Intent change = shadowOf(list).getNextStartedActivity();
		assertEquals(ChangePwdActivity.class.getName(), change.getComponent().getClassName());
		// The password screen receives the stored user's key under the extra userKey.
		assertEquals(CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserKey(), change.getStringExtra("userKey"));
		withText(list, "关于").performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	/** J26: the old device list deletes the trackers chosen in its action mode, opens the profile and logs out. */
	@Test
	public void oldDeviceListDeletesTheChosenTrackerThenLogsOut() {
		server.addStockDevice("GPS0007", 0).owner = PHONE;
		server.addStockDevice("GPS0008", 0).owner = PHONE;
		server.addStockDevice("GPS0009", 0).owner = PHONE;
		Rider.signedIn(server, PHONE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UeListActivity.class).putExtra(UeListActivity.KEY_REFRESH, true);
		UeListActivity list = Screens.open(UeListActivity.class, intent);
		ListView devices = (ListView) list.findViewById(R.id.listView);
		waitFor(() -> devices.getAdapter().getCount() == 3);
		// Serials are captured by position, so the checks below hold whatever order the server
		// returns.
		String first = ((CGDevice) devices.getAdapter().getItem(0)).getSpiritSn();
		String kept = ((CGDevice) devices.getAdapter().getItem(1)).getSpiritSn();
		String third = ((CGDevice) devices.getAdapter().getItem(2)).getSpiritSn();

		// Enters the action mode, in which item clicks mark rows 0 and 2 for deletion.
		withText(list, "删除车辆").performClick();
		devices.performItemClick(row(devices, 0), 0, 0);
		devices.performItemClick(row(devices, 2), 2, 2);
		ArrayList<View> delete = new ArrayList<View>();
		// The action-mode delete button is matched by its content description 删除, and the first
		// match is clicked.
		list.getWindow().getDecorView().findViewsWithText(delete, "删除", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		delete.get(0).performClick();
		Screens.confirm();
		// Only the kept device remains: on the list, as the only owned device on the server and as
		// the only row in the local table.
		waitFor(() -> devices.getAdapter().getCount() == 1);
		assertNull(server.device(first).owner);
		assertNull(server.device(third).owner);
		assertEquals(PHONE, server.device(kept).owner);
		assertEquals(1, Rider.localDevices().size());
		assertEquals(kept, Rider.localDevices().get(0).getSpiritSn());

		withText(list, "个人中心").performClick();
		assertEquals(UserDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// Logout asks for confirmation, then finishes the list, starts UserLoginActivity and
		// removes the stored user.
		withText(list, "退出登录").performClick();
		Screens.confirm();
		waitFor(list::isFinishing);
		assertEquals(UserLoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertNull(CarWizardDBHelper.getInstance().getCarWizardUserFromTable());
	}
}
