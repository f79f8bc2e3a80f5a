/*
 * Robolectric tests of the GPS tracker screens against VendorServer, using the server field
 * inherited from OnScreens. Each test puts devices and positions on the server and logs PHONE in
 * through the login screen with logIn. It then opens screens with open, or follows started intents
 * with next, and drives them by typing, clicks, scanner results and dialog buttons. Results are
 * checked in three places: the server's device and user records and the requests it logged, the
 * local device list from localDevices, and view or map state. The helpers at the end find views,
 * read dialogs and markers, and place trackers and positions.
 */
package com.tallefen.car;

import static com.tallefen.car.support.Rider.localDevices;
import static com.tallefen.car.support.Screens.next;
import static com.tallefen.car.support.Screens.open;
import static com.tallefen.car.support.Screens.returnTo;
import static com.tallefen.car.support.Screens.type;
import static com.tallefen.car.support.Support.toast;
import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.dalbetia.car.R;
import com.google.zxing.client.android.CaptureActivity;
import com.tallefen.car.activity.AddGpsDeviceActivity;
import com.tallefen.car.activity.AlarmDetailActivity;
import com.tallefen.car.activity.BorrowDeviceActivity;
import com.tallefen.car.activity.CloudServiceActivity;
import com.tallefen.car.activity.DriveRecordActivity;
import com.tallefen.car.activity.ICCIDModifyActivity;
import com.tallefen.car.activity.FortificationActivity;
import com.tallefen.car.activity.LocTrackActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.MyEquipmentActivity;
import com.tallefen.car.activity.RouteMapActivity;
import com.tallefen.car.activity.DatePickActivity;
import com.tallefen.car.activity.RealNameActivity;
import com.tallefen.car.activity.SNSearchActivity;
import com.tallefen.car.activity.SelectDeviceActivity;
import com.tallefen.car.activity.SimCardSubDetailActivity;
import com.tallefen.car.activity.SixNumInputActivity;
import com.tallefen.car.activity.UeSubDetailActivity;
import com.tallefen.car.activity.UeDetailActivity;
import com.tallefen.car.activity.UserLoginActivity;
import com.tallefen.car.activity.WebContentActivity;
import com.tallefen.car.activity.fragment.MainFragment;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.model.PushMessage;
import com.tallefen.car.support.OnScreens;
import com.tallefen.car.support.Screens;
import com.tallefen.car.support.Support;
import com.tallefen.car.util.AppConfig;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.VendorServer;

/**
 * The GPS tracker's jobs J27-J35, each from where a user starts it, against the server and map stand-ins,
 * and the add screen's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsTrackerTest extends OnScreens {
	/**
	 * Every test logs in as this account, and boundTracker makes it the owner.
	 */
	static final String PHONE = "13800000002";

	/** J27: from the home screen's 添加, a scanned tracker that asks for the owner's identity is bound and shown. */
	@Test
	public void addTrackerByScanWithRealNameCheck() {
		// The stock device asks for the owner's identity, so binding passes through
		// RealNameActivity.
		server.addStockDevice("GPS1001", 0).needsRealName = true;
		// logIn returns the intent of the main screen it started; the main screen is built from
		// that intent.
		MainActivity main = open(MainActivity.class, logIn(server));
		main.findViewById(R.id.popupMenuView).performClick();
		// The add menu opens as a popup window, so its ListView is searched for in the popup's
		// content.
		ListView menu = Support.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
		// MainFragment.ADD_UE is used as the item position of the add entry.
		menu.performItemClick(null, MainFragment.ADD_UE, 0);

		SelectDeviceActivity select = next(SelectDeviceActivity.class, main);
		ListView kinds = (ListView) select.findViewById(R.id.listView);
		// Row 2 of the device kinds leads to AddGpsDeviceActivity, as the next line requires.
		kinds.performItemClick(kinds.getChildAt(2), 2, 2);
		AddGpsDeviceActivity add = next(AddGpsDeviceActivity.class, select);

		// the user is in the SN field when tapping the scan button
		shadowOf(add).setCurrentFocus(add.findViewById(R.id.terminalSerialNumber));
		// With the SN field focused, the scan button opens the scanner, and its result goes into
		// that field.
		add.findViewById(R.id.scaner).performClick();
		CaptureActivity scanner = next(CaptureActivity.class, add);
		((EditText) find(scanner, EditText.class)).setText("gps1001");
		// The scanner's code is typed in lower case; the binding below is expected under GPS1001.
		find(scanner, Button.class).performClick();
		// returnTo hands the scanner's result back to the add screen.
		returnTo(add, scanner);
		add.findViewById(R.id.next_step).performClick();

		RealNameActivity realName = next(RealNameActivity.class, add);
		// type enters text into the field with this id.
		type(realName, R.id.name, "张三");
		type(realName, R.id.identity_id, "11010119900307123x");
		type(realName, R.id.address, "北京市东城区东长安街一号院");
		realName.findViewById(R.id.real_name_confirm).performClick();
		// After the identity is confirmed, a confirm dialog must show before the screen can
		// finish.
		waitFor(() -> dialogShowing());
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		waitFor(realName::isFinishing);
		returnTo(add, realName);

		waitFor(add::isFinishing);
		// The identity number was typed ending in a lower-case x and is stored with an upper-case
		// X.
		assertEquals("11010119900307123X", server.user(PHONE).identityNo);
		assertEquals(PHONE, server.device("GPS1001").owner);
		// back on the home screen the new tracker is the one shown
		select.finish();
		returnTo(main, select);
		// The left menu shows the tab name followed by the shown device's SN in brackets.
		waitFor(() -> (main.getString(R.string.tab_genius) + "[GPS1001]").equals(text(main, R.id.left_menu_text)));
		assertEquals("GPS1001", localDevices().get(0).getSpiritSn());
	}

	/** J27: with no field focused, the scan button opens the scanner. */
	@Test
	public void scanWithNothingFocusedOpensTheScanner() {
		// Opened without logging in, since only the scan button's behaviour is under test.
		AddGpsDeviceActivity add = open(AddGpsDeviceActivity.class, null);
		// No view holds focus when the screen opens, which is the case this test needs.
		assertNull(add.getCurrentFocus());
		add.findViewById(R.id.scaner).performClick();
		Screens.started(CaptureActivity.class, add);
	}

	@Test
	public void sixDigitCheckRefusesWrongDigitsThenBinds() {
		// Device type 3 asks for the last six digits of the owner's identity number, here 071234.
		server.addStockDevice("GPS1002", 3).ownerIdNumber = "110101199003071234";
		logIn(server);
		AddGpsDeviceActivity add = open(AddGpsDeviceActivity.class, null);
		type(add, R.id.terminalSerialNumber, "GPS1002");
		add.findViewById(R.id.next_step).performClick();

		SixNumInputActivity six = next(SixNumInputActivity.class, add);
		// Six digits that do not match are refused with a toast, and the screen stays open.
		type(six, R.id.six_input, "000000");
		six.findViewById(R.id.num_input_confirm).performClick();
		waitFor(() -> "身份证后六位不正确".equals(toast()));
		// The correct last six digits close the screen and bind the device.
		type(six, R.id.six_input, "071234");
		six.findViewById(R.id.num_input_confirm).performClick();
		waitFor(six::isFinishing);
		returnTo(add, six);

		// The add screen finishes as well once the six-digit check returns a success.
		assertTrue(add.isFinishing());
		assertEquals(PHONE, server.device("GPS1002").owner);
		assertEquals("GPS1002", localDevices().get(0).getSpiritSn());
	}

	@Test
	public void unknownSnShowsTheServersErrorAndBindsNothing() {
		logIn(server);
		AddGpsDeviceActivity add = open(AddGpsDeviceActivity.class, null);
		type(add, R.id.terminalSerialNumber, "GPS9999");
		add.findViewById(R.id.next_step).performClick();
		// The server's error text for an unknown SN is shown in a dialog.
		waitFor(() -> "设备不存在".equals(dialogText()));
		assertFalse(add.isFinishing());
		// No add_device request was ever sent, so the lookup failed before any binding was tried.
		assertTrue(server.requests("add_device").isEmpty());
	}

	/** J28: the panel shows the tracker's state and address; arm on the arming screen, disarm from the panel; its details. */
	@Test
	public void panelArmsThenDisarms() {
		// A tracker owned by PHONE, on line and disarmed, with a position reported now.
		VendorServer.Device tracker = boundTracker("GPS2001", 0);
		fixNow("GPS2001");
		MainActivity main = open(MainActivity.class, logIn(server));
		TextView protect = (TextView) main.findViewById(R.id.ueProtectState);
		// The location line shows the latest position as latitude,longitude.
		waitFor(() -> "31.230416,121.473701".equals(text(main, R.id.ueLocationInfo)));
		assertEquals(main.getString(R.string.work_onLine), text(main, R.id.ueOnlineState));
		// boundTracker disarmed the tracker, so the panel starts in the unarmed state.
		assertEquals(main.getString(R.string.fortification_close), protect.getText().toString());

		protect.performClick();
		FortificationActivity forti = next(FortificationActivity.class, main);
		ToggleButton toggle = (ToggleButton) forti.findViewById(R.id.forti_switch_btn);
		assertFalse(toggle.isChecked());
		// Switching the toggle sends the arm command and shows a result dialog that starts with
		// 成功.
		toggle.performClick();
		confirm("成功");
		waitFor(() -> forti.getString(R.string.forti_open_note).equals(text(forti, R.id.forti_note_txt)));
		assertTrue(toggle.isChecked());
		// The server records status 1 after arming.
		assertEquals(1, tracker.status);
		// the panel picks the change up on its next status poll
		waitFor(() -> main.getString(R.string.fortification_open).equals(protect.getText().toString()));

		// The unlock button on the panel disarms the tracker directly, without the arming screen.
		main.findViewById(R.id.btn_unlock).performClick();
		confirm("成功");
		waitFor(() -> main.getString(R.string.fortification_close).equals(protect.getText().toString()));
		// After disarming, the server records status 2.
		assertEquals(2, tracker.status);
		// Both commands reached the server, in the order they were sent.
		assertEquals(java.util.Arrays.asList("KQ", "GB"), tracker.commands);

		// The tracker's picture opens its detail screen with the IMEI set in boundTracker.
		main.findViewById(R.id.ue_image_view).performClick();
		assertEquals("865000000002001", text(next(UeSubDetailActivity.class, main), R.id.imeiTxt));
		// The online state opens the SIM detail with the SIM number set in boundTracker.
		main.findViewById(R.id.ueOnlineState).performClick();
		assertEquals("14500002001", text(next(SimCardSubDetailActivity.class, main), R.id.simTxt));
	}

	/** J29: live location from the panel's menu; the car button fetches the tracker's new position. */
	@Test
	public void liveLocationFollowsTheTracker() {
		boundTracker("GPS3001", 0);
		fixNow("GPS3001");
		MainActivity main = open(MainActivity.class, logIn(server));
		waitFor(() -> "31.230416,121.473701".equals(text(main, R.id.ueLocationInfo)));
		main.findViewById(R.id.ac_more).performClick();
		// The menu's views exist only after the menu is shown, so the test waits for
		// locationLayout.
		waitFor(() -> main.findViewById(R.id.locationLayout) != null);
		main.findViewById(R.id.locationLayout).performClick();
		// started only reads the started intent; the screen is built later, after the tracker has
		// moved.
		Intent intent = Screens.started(LocTrackActivity.class, main);

		// the screen draws the panel's fix at once and asks for its own: the tracker has moved on
		// since, so the map shows the new fix once that first request is answered and handled
		server.reportPosition("GPS3001", 31.230466, 121.473751, now());
		// The screen is built here with the panel's intent, after the new position is on the
		// server.
		LocTrackActivity loc = open(LocTrackActivity.class, intent);
		BaiduMap map = ((MapView) loc.findViewById(R.id.bmapView)).getMap();
		// The info window's text starts with the coordinates of the newest position.
		waitFor(() -> map.getInfoWindow() != null
				&& ((TextView) map.getInfoWindow().getView()).getText().toString().startsWith("31.230466,121.473751"));
		assertEquals(31.230466, marker(map).getPosition().latitude, 1e-6);

		// with no speed reported the marker is redrawn at the car button's fix
		server.reportPosition("GPS3001", 31.230516, 121.473801, now());
		// The car button asks the server for the current position and redraws the marker there.
		loc.findViewById(R.id.carLocView).performClick();
		waitFor(() -> marker(map) != null && marker(map).getPosition().latitude == 31.230516);
		assertEquals(121.473801, marker(map).getPosition().longitude, 1e-6);
	}

	/** J29: an alarm's detail screen shows where the tracker is. */
	@Test
	public void alarmShowsWhereTheTrackerIs() {
		boundTracker("GPS3002", 0);
		fixNow("GPS3002");
		logIn(server);
		PushMessage alarm = new PushMessage();
		// An alarm message of type 5 for this tracker, created now; the detail screen reads it
		// from KEY_MESSAGE.
		alarm.setType(5);
		alarm.setUeSn("GPS3002");
		alarm.setCreateTime(new java.util.Date());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmDetailActivity.class);
		intent.putExtra(AlarmDetailActivity.KEY_MESSAGE, alarm);
		AlarmDetailActivity detail = open(AlarmDetailActivity.class, intent);

		BaiduMap map = ((MapView) detail.findViewById(R.id.bmapView)).getMap();
		// The info window shows once the tracker's position has been loaded.
		waitFor(() -> map.getInfoWindow() != null);
		// The marker stands at the longitude used by fixNow.
		assertEquals(121.473701, marker(map).getPosition().longitude, 1e-6);
		assertEquals("GPS3002", text(detail, R.id.alarm_ue));
	}

	/** J30: today's track opens from the panel, a past day is picked on the calendar and replayed to its end. */
	@Test
	public void pastDayTrackReplaysToItsEnd() {
		boundTracker("GPS4001", 0);
		// The date of 24 hours ago (86400000 ms), as yyyy-MM-dd.
		String yesterday = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
		for (int i = 0; i < 5; i++) {
			// Five points from 08:00 to 08:04. The longitude rises by 0.002 each time, so the last
			// point is at 121.40 + 4 × 0.002 = 121.408.
			server.reportPosition("GPS4001", 31.20, 121.40 + i * 0.002, yesterday + " 08:0" + i + ":00");
		}
		// A position today gives the panel a location, so its menu can open the track.
		fixNow("GPS4001");
		MainActivity main = open(MainActivity.class, logIn(server));
		waitFor(() -> "31.230416,121.473701".equals(text(main, R.id.ueLocationInfo)));
		main.findViewById(R.id.ac_more).performClick();
		waitFor(() -> main.findViewById(R.id.trackLayout) != null);
		main.findViewById(R.id.trackLayout).performClick();

		RouteMapActivity route = next(RouteMapActivity.class, main);
		BaiduMap map = ((MapView) route.findViewById(R.id.bmapView)).getMap();
		// A marker appears once today's track has loaded.
		waitFor(() -> marker(map) != null);
		shadowOf(route).clickMenuItem(R.id.menu_date_pick);
		DatePickActivity pick = next(DatePickActivity.class, route);
		waitFor(() -> find(pick, GridView.class) != null);
		// yesterday is the calendar's last day but one (under Robolectric the flipper keeps the grid hidden,
		// so the cell is taken from the grid's adapter)
		GridView days = (GridView) find(pick, GridView.class);
		// Builds the cell from the adapter, because the grid itself is not laid out. The
		// second-to-last cell is yesterday.
		View cell = days.getAdapter().getView(days.getCount() - 2, null, days).findViewById(R.id.tvtext);
		// The cell reacts to touch events, so a down and an up are sent to it instead of
		// performClick.
		tap(cell);
		find(pick, Button.class).performClick();
		returnTo(route, pick);

		// The title changes to map_title4 once the past day's track is shown.
		waitFor(() -> route.getString(R.string.map_title4).equals(route.getTitle().toString()));
		Button play = (Button) route.findViewById(R.id.buttonPlay);
		// The marker taken before playback is the car whose position is checked at the end.
		Marker car = marker(map);
		play.performClick();
		// After 600 ms the replay is running, and the button offers 暂停.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals("暂停", play.getText().toString());
		play.performClick();
		// A tap during the replay pauses it; the button then offers 继续.
		assertEquals("继续", play.getText().toString());
		play.performClick();
		// One second of main-looper time lets the resumed replay reach the last point.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("重播", play.getText().toString());
		// At the end of the replay the car marker is hidden.
		assertFalse(car.isVisible());

		play.performClick();
		ShadowLooper.idleMainLooper(550, TimeUnit.MILLISECONDS);
		// button2 is tapped mid-replay. The end step jumps straight to the last point, checked
		// below.
		route.findViewById(R.id.button2).performClick();
		ShadowLooper.idleMainLooper();
		// the end step puts the car and the camera on the last point
		assertEquals("重播", play.getText().toString());
		// Both the car and the map centre stand on the last point, 121.408.
		assertEquals(121.408, car.getPosition().longitude, 1e-6);
		assertEquals(121.408, map.getMapStatus().target.longitude, 1e-6);
	}

	/** J30: with no track today the map offers the last day that has one. */
	@Test
	public void noTrackTodayOffersTheLastDayWithOne() {
		// Owned by PHONE but with no position today, so the track screen finds nothing for the
		// current day.
		server.addStockDevice("GPS4002", 0).owner = PHONE;
		String yesterday = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
		for (int i = 0; i < 3; i++) {
			server.reportPosition("GPS4002", 31.20, 121.40 + i * 0.002, yesterday + " 09:0" + i + ":00");
		}
		logIn(server);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteMapActivity.class);
		// The track screen reads the device from the local list that login filled.
		intent.putExtra("CarWizardMessageObj", localDevices().get(0));
		RouteMapActivity route = open(RouteMapActivity.class, intent);

		// The offer is a platform AlertDialog, not a MaterialDialog, so ShadowAlertDialog is used.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(route.getString(R.string.look_history_track), shadowOf(offer).getMessage().toString());
		offer.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> route.getString(R.string.map_title4).equals(route.getTitle().toString()));
		// Request 0 asked for today. Request 1 covers the whole of yesterday, in the form
		// sn|0|start|end.
		assertEquals("GPS4002|0|" + yesterday + " 00:00:00|" + yesterday + " 23:59:59",
				server.requests("rkb_ueTrack").get(1).get("i"));
		BaiduMap map = ((MapView) route.findViewById(R.id.bmapView)).getMap();
		// The three points of yesterday are drawn as a single polyline.
		assertEquals(3, ((com.baidu.mapapi.map.Polyline) map.getOverlays().get(0)).getPoints().size());
	}

	/** J31: a scanned SN opens the device's detail page for this session. */
	@Test
	public void lookUpScannedSnOpensItsDetailPage() {
		server.addStockDevice("GPS5001", 0);
		logIn(server);
		SNSearchActivity search = open(SNSearchActivity.class, null);
		// The field must have focus so the scanned code is written into it.
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.terminalSerialNumber));
		search.findViewById(R.id.scaner).performClick();
		CaptureActivity scanner = next(CaptureActivity.class, search);
		((EditText) find(scanner, EditText.class)).setText("gps5001 ");
		find(scanner, Button.class).performClick();
		returnTo(search, scanner);
		search.findViewById(R.id.next_step).performClick();

		WebContentActivity page = next(WebContentActivity.class, search);
		// The detail page gets the stored session key and the SN as query parameters.
		assertEquals(AppConfig.WEB_PAGE_URL + "ueInfoDetail.html?sessionId=" + sessionKey() + "&sn=GPS5001",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** J32: rename the tracker, give it a photo, then delete it (native graphics: the screen decodes the picture). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void editRenamePhotoThenDelete() throws Exception {
		// GraphicsMode NATIVE lets the JPEG below be encoded and the screen decode it.
		boundTracker("GPS6001", 0);
		logIn(server);
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), UeDetailActivity.class);
		edit.putExtra("CarWizardMessageObj", localDevices().get(0));
		UeDetailActivity detail = open(UeDetailActivity.class, edit);

		detail.findViewById(R.id.nick_name_layout).performClick();
		MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
		// The new nickname is entered in the dialog's input field and confirmed.
		name.getInputEditText().setText("小蓝车");
		name.getActionButton(DialogAction.POSITIVE).performClick();
		waitFor(() -> "小蓝车".equals(text(detail, R.id.nick_name_text)));
		assertEquals("小蓝车", server.device("GPS6001").nickname);
		// The local device copy picks up the new nickname after the server does.
		waitFor(() -> "小蓝车".equals(localDevices().get(0).getNickName()));

		detail.findViewById(R.id.head_icon_layout).performClick();
		MaterialDialog source = (MaterialDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the source dialog starts the image picker, whose intent is read next.
		source.getListView().performItemClick(null, 1, 1);
		Intent pick = shadowOf(detail).getNextStartedActivity();
		// Handing back a picked image makes the screen start the crop screen.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		// the crop screen writes the square picture where it was asked to
		Intent crop = shadowOf(detail).getNextStartedActivity();
		// The crop intent names the file to write through EXTRA_OUTPUT; the test writes the result
		// there.
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(cropped.getPath())) {
			// A 125×125 JPEG is written as the cropped picture.
			Bitmap.createBitmap(125, 125, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
		// The photo is uploaded after the crop result; the server's photoUrl is set, then copied
		// into the local device.
		waitFor(() -> server.device("GPS6001").photoUrl != null);
		waitFor(() -> server.device("GPS6001").photoUrl.equals(localDevices().get(0).getPhotoUrl()));

		detail.findViewById(R.id.delete_layout).performClick();
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		// Confirming the delete finishes the screen with RESULT_OK, clears the server's owner and
		// empties the local list.
		waitFor(detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertNull(server.device("GPS6001").owner);
		assertTrue(localDevices().isEmpty());
	}

	/** J33: asking to borrow someone else's car sends its owner a request; the records page opens. */
	@Test
	public void borrowRequestReachesTheOwner() {
		// A second user owns the car that PHONE asks to borrow.
		server.addUser("13900000009", "abc123");
		server.addStockDevice("GPS7001", 0).owner = "13900000009";
		// PHONE's own tracker is the device passed to the borrow screen.
		boundTracker("GPS7002", 0);
		logIn(server);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BorrowDeviceActivity.class);
		intent.putExtra(MainFragment.IS_FROM_CAR_BORROWER, true);
		intent.putExtra("CarWizardMessageObj", localDevices().get(0));
		BorrowDeviceActivity borrow = open(BorrowDeviceActivity.class, intent);

		type(borrow, R.id.terminalSerialNumber, "GPS7001");
		borrow.findViewById(R.id.next_step).performClick();
		// Entering another user's SN asks whether to send a borrow request.
		waitFor(() -> "是否向该设备拥有者发送借车请求？".equals(dialogText()));
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		// After confirming, a note naming the SN is shown, and the request is in the owner's
		// messages.
		waitFor(() -> borrow.getString(R.string.attention_note, "GPS7001").equals(dialogText()));
		VendorServer.Message request = server.user("13900000009").messages.get(0);
		assertEquals(PHONE, request.messageProducer);
		assertEquals("GPS7001", request.ueSn);
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		// Closing the note finishes the borrow screen.
		assertTrue(borrow.isFinishing());

		find(borrow, Button.class, "借车授权记录").performClick();
		// The records page is opened for PHONE's own tracker from the intent, not for the borrowed
		// one.
		assertEquals(AppConfig.WEB_PAGE_URL + "authorRecord.html?sessionId=" + sessionKey() + "&sn=GPS7002",
				shadowOf(borrow).getNextStartedActivity().getStringExtra("TAG_URL"));
	}

	/** J34: the SIM card's ICCID is edited (twenty characters, locked with 完成) and the tracker bound. */
	@Test
	public void iccidEditedToTwentyCharactersThenBinds() {
		server.addStockDevice("GPS8001", 0);
		logIn(server);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ICCIDModifyActivity.class);
		intent.putExtra("sn", "GPS8001");
		intent.putExtra("originalICCID", "89860012345678901234");
		ICCIDModifyActivity iccid = open(ICCIDModifyActivity.class, intent);
		Button modify = (Button) iccid.findViewById(R.id.modify);
		// The ICCID field stays disabled until 修改 is tapped.
		assertFalse(iccid.findViewById(R.id.iccid).isEnabled());

		modify.performClick();
		// While the field is being edited, the button reads 完成.
		assertEquals("完成", modify.getText().toString());
		// 19 characters, one short, so the value is refused.
		type(iccid, R.id.iccid, "8986009876543210987");
		modify.performClick();
		waitFor(() -> "请输入20位数字及字母组成ICCID".equals(toast()));
		// A refused value keeps the field enabled for another try.
		assertTrue(iccid.findViewById(R.id.iccid).isEnabled());
		// Twenty characters are accepted; the field is locked again and the button returns to 修改.
		type(iccid, R.id.iccid, "89860098765432109876");
		modify.performClick();
		assertEquals("修改", modify.getText().toString());

		// The next step binds the tracker with the edited ICCID and finishes with RESULT_OK.
		iccid.findViewById(R.id.next_step).performClick();
		waitFor(iccid::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(iccid).getResultCode());
		assertEquals(PHONE, server.device("GPS8001").owner);
		assertEquals("89860098765432109876", server.device("GPS8001").iccid);
		assertEquals("GPS8001", localDevices().get(0).getSpiritSn());
	}

	/** J35: the 410 controller's cloud service shows its tracker's address and today's km, its equipment and drive record. */
	@Test
	public void cloudServiceShowsTrackerAddressMilesEquipmentAndRecord() {
		// A controller of type 4 owned by PHONE; its tracker of type 5 is linked to it.
		VendorServer.Device controller = server.addStockDevice("RK4101", 4);
		controller.owner = PHONE;
		boundTracker("RK6001", 5).linkedTo = "RK4101";
		// about 1.9 km east of the fix, earlier today
		server.reportPosition("RK6001", 31.230416, 121.493701, now().substring(0, 10) + " 00:00:01");
		// Reported after the earlier point, so this position is the latest one.
		fixNow("RK6001");
		logIn(server);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudServiceActivity.class);
		intent.putExtra("CarWizardMessageObj", localDevices().get(0));
		CloudServiceActivity cloud = open(CloudServiceActivity.class, intent);

		waitFor(() -> text(cloud, R.id.locAddressText).endsWith("31.230416,121.473701"));
		// The two points lie about 1.9 km apart (0.02° of longitude at latitude 31.23°). Today's
		// distance is expected to show as 1.
		waitFor(() -> "1".equals(text(cloud, R.id.oneDayMilesText)));
		assertEquals(cloud.getString(R.string.today_mileage_label), text(cloud, R.id.milesTitle));

		find(cloud, TextView.class, "我的设备").performClick();
		MyEquipmentActivity equipment = next(MyEquipmentActivity.class, cloud);
		ListView list = (ListView) equipment.findViewById(R.id.equipMentListView);
		// Waits for all four rows to load and for row 3, the tracker, to show as on line.
		waitFor(() -> list.getCount() == 4 && "[在线]".equals(rowText(list, 3, R.id.subText)));
		assertEquals("GPS追踪器", rowText(list, 3, R.id.ueName));
		list.performItemClick(null, 3, 3);
		// Tapping the tracker row opens its web page with the SN, session and SIM number;
		// startsWith lets more parameters follow.
		assertTrue(shadowOf(equipment).getNextStartedActivity().getStringExtra("TAG_URL")
				.startsWith(AppConfig.WEB_PAGE_URL + "ueInfo.html?sn=RK6001&sessionId=" + sessionKey() + "&outFlag=0&simnum=14500002001"));

		find(cloud, TextView.class, cloud.getString(R.string.drive_record_label)).performClick();
		DriveRecordActivity record = next(DriveRecordActivity.class, cloud);
		BaiduMap map = ((MapView) record.findViewById(R.id.bmapView)).getMap();
		waitFor(() -> marker(map) != null);
		assertEquals(cloud.getString(R.string.drive_record_label), record.getTitle().toString());
		// The drive record draws two points: the earlier one from today and the latest position.
		assertEquals(2, ((com.baidu.mapapi.map.Polyline) map.getOverlays().get(0)).getPoints().size());
	}

	// ---- helpers ----

	static String rowText(ListView list, int position, int id) {
		// Builds the row view from the adapter, so it works whether or not the list has laid out
		// its children.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	static String sessionKey() {
		// The session key the app stored for the logged-in user, which the web page URLs must
		// carry.
		return CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserKey();
	}

	/** The view of this type that shows this text. */
	static View find(Activity activity, Class<? extends View> type, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (type.isInstance(view)) {
				return view;
			}
		}
		return null;
	}

	static void tap(View view) {
		// Sends a down and an up at the same moment, at (1,1), so views that react to touch events
		// rather than clicks are triggered.
		long now = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The last marker on the map. */
	static Marker marker(BaiduMap map) {
		// Keeps the last Marker in overlay order, which is the one added most recently; null if
		// the map has none.
		Marker last = null;
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof Marker) {
				last = (Marker) overlay;
			}
		}
		return last;
	}

	/** A tracker of this type owned by PHONE, on line and disarmed. */
	VendorServer.Device boundTracker(String sn, int ueType) {
		// The tracker's IMEI and SIM number are the ones the detail screens are expected to show.
		VendorServer.Device tracker = server.addStockDevice(sn, ueType);
		tracker.owner = PHONE;
		tracker.imei = "865000000002001";
		tracker.simPhone = "14500002001";
		server.setOnline(sn, true);
		server.setArmed(sn, false);
		return tracker;
	}

	/** The tracker reports its position now, at 31.230416,121.473701. */
	void fixNow(String sn) {
		// Always reports the same coordinates, which the tests expect to see on screen.
		server.reportPosition(sn, 31.230416, 121.473701, now());
	}

	static String now() {
		// The server's time format, in the JVM's local time zone.
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	/** Waits for the confirm dialog whose text starts with `start` and confirms it. */
	static void confirm(String start) {
		// Taps the NEGATIVE button of that dialog.
		waitFor(() -> dialogText() != null && dialogText().startsWith(start));
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String dialogText() {
		// Returns null when no MaterialDialog is showing, so callers can poll safely until the
		// dialog appears.
		if (!dialogShowing() || !(ShadowDialog.getLatestDialog() instanceof MaterialDialog)) {
			return null;
		}
		TextView content = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView();
		// A dialog without a content view also yields null.
		return content == null ? null : content.getText().toString();
	}

	/** Logs PHONE in through the login screen (a gesture lock is set, so it goes on to the main screen). */
	static Intent logIn(VendorServer server) {
		// Screens.user prepares PHONE on the server before the login screen sends its request.
		Screens.user(server, PHONE);
		UserLoginActivity login = open(UserLoginActivity.class, null);
		type(login, R.id.phoneNum, PHONE);
		type(login, R.id.password, Screens.PASSWORD);
		login.findViewById(R.id.next_step).performClick();
		// Returns the intent of the main screen that the login started; the main screen is not
		// built here.
		return Screens.started(MainActivity.class, login);
	}

	static View find(Activity activity, Class<? extends View> type) {
		// Searches the whole window, including views without an id.
		return Support.find(activity.getWindow().getDecorView(), type);
	}

	static boolean dialogShowing() {
		// Only the most recent dialog counts, and only while it is showing.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}
}
