/*
 * Robolectric tests of push notifications and the message centre, run against a VendorServer built
 * in setUp where the phone user owns GPS0001. Notifications are simulated by broadcasting JPush
 * intents to the app's package, and tests then poll the local message database, the server's
 * request log and the views. The message centre is reached through messageCentre, which logs in,
 * opens the message tab and waits until the list matches the server's message count, so tests add
 * messages on the server before calling it. The main controller it creates is kept in a field for
 * tests that pause and resume the main screen, and tearDown closes every screen after each test.
 */
package com.tallefen.car;

import static com.tallefen.car.support.Screens.choose;
import static com.tallefen.car.support.Screens.confirm;
import static com.tallefen.car.support.Screens.logIn;
import static com.tallefen.car.support.Screens.next;
import static com.tallefen.car.support.Screens.row;
import static com.tallefen.car.support.Support.toast;
import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbetia.car.R;
import com.tallefen.car.activity.AlarmDetailActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.MsgCenterActivity;
import com.tallefen.car.activity.SplashActivity;
import com.tallefen.car.activity.fragment.LocationMapFragment;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.model.PushMessage;
import com.tallefen.car.support.Rider;
import com.tallefen.car.support.Screens;
import com.tallefen.car.support.Support;
import com.tallefen.car.util.Common;
import com.tallefen.car.view.BadgeView;
import com.tallefen.car.view.ItemView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;
import standin.server.VendorServer;

/** J19 pushed messages, J18 the message centre. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	private static final String PHONE = "13800000003";
	/**
	 * A second user; its number appears in borrow requests and owns a device in the authorisation
	 * test.
	 */
	private static final String BORROWER = "13800000004";
	private VendorServer server;
	/**
	 * Set only by messageCentre; tests that pause and resume the main screen read it after that
	 * call.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		// A fresh server for each test; the user and the device are added before any login, so
		// they exist when the app first syncs.
		server = Support.server();
		Screens.user(server, PHONE);
		server.addStockDevice("GPS0001", 0).owner = PHONE;
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	@Test
	public void pushedNotificationIsStoredBadgedAndOpensTheMessageCentre() {
		MainActivity main = logIn(server, PHONE);
		waitFor(() -> !server.requests("get_appmessage").isEmpty());
		// The message is placed on the server first; the broadcast below only tells the app to
		// fetch it, with the device serial and a type in its extras.
		server.pushMessage(PHONE, PushMessage.MSG_TYPE_T4, "GPS0001", "主电断开");

		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"sn\":\"GPS0001\",\"type\":\"5\"}");
		// One row in the local message database shows the fetched message was stored.
		waitFor(() -> storedMessages().size() == 1);
		ViewGroup messageTab = (ViewGroup) main.findViewById(R.id.msgTabItemLayout);
		// The badge is added as the last child of the tab layout, so the test checks that position
		// for a BadgeView.
		waitFor(() -> messageTab.getChildAt(messageTab.getChildCount() - 1) instanceof BadgeView);

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
		// Opening the notification starts an activity from the application context; peek waits for
		// it without consuming it, and get then takes it.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MsgCenterActivity.class.getName(), opened.getComponent().getClassName());
		// the newest message is an alarm: its group's page
		assertEquals(1, opened.getIntExtra("LASTEST_PAGE", -1));
		// Opens the captured intent, so the centre's list can be checked.
		MsgCenterActivity centre = Screens.open(MsgCenterActivity.class, opened);
		ListView list = (ListView) centre.findViewById(R.id.msgListView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("主电断开", ((TextView) row(list, 0).findViewById(R.id.normalTxt)).getText().toString());
		// opening the message centre clears the badge
		waitFor(() -> !(messageTab.getChildAt(messageTab.getChildCount() - 1) instanceof BadgeView));
	}

	@Test
	public void messageCentreApprovesABorrowRequest() {
		// The borrow request names the borrower as messageProducer, and approving it is expected
		// to add that borrower to GPS0001 on the server.
		server.pushMessage(PHONE, PushMessage.MSG_TYPE_REQUEST, "GPS0001", BORROWER + "请求借用您的车辆").messageProducer = BORROWER;
		ListView list = messageCentre();
		row(list, 0).findViewById(R.id.agreeBtn).performClick();
		confirm();

		waitFor(() -> server.device("GPS0001").borrowers.containsKey(BORROWER));
		// An approval sends permission "1" in the handle_appmessage request.
		assertEquals("1", server.requests("handle_appmessage").get(0).get("permission"));
		waitFor(() -> ((TextView) row(list, 0).findViewById(R.id.normalTxt)).getText().toString().startsWith("已同意"));
		// After approval the row's text changes and its authLayout is hidden.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.authLayout).getVisibility());
	}

	@Test
	public void anAuthorizationResultPushRefreshesTheStoredDevices() {
		server.addUser(BORROWER, "abc123");
		server.addStockDevice("GPS0002", 0).owner = BORROWER;
		logIn(server, PHONE);
		waitFor(() -> !server.requests("get_appmessage").isEmpty());
		// The borrow of the other user's GPS0002 is granted on the server after login, ending
		// three days ahead, so only the pushed notification can tell the app about it.
		server.device("GPS0002").borrowers.put(PHONE, Common.addDayOfTime(new Date(), 3) + ":00");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"sn\":\"GPS0002\",\"type\":\"2\"}");
		// Two stored devices, the owned GPS0001 and the borrowed GPS0002, show the push caused a
		// device refresh.
		waitFor(() -> Rider.localDevices().size() == 2);
	}

	@Test
	public void anEndTimeBeforeNowIsRefused() {
		server.pushMessage(PHONE, PushMessage.MSG_TYPE_REQUEST, "GPS0001", BORROWER + "请求借用您的车辆").messageProducer = BORROWER;
		ListView list = messageCentre();
		row(list, 0).findViewById(R.id.agreeBtn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.endTimeEditText)).setText(Common.addDayOfTime(new Date(), -1));
		// An end time one day in the past must be refused on the phone: a toast shows and no
		// handle_appmessage request is sent.
		confirm();
		waitFor(() -> "不能小于当前时间".equals(toast()));
		assertTrue(server.requests("handle_appmessage").isEmpty());
	}

	@Test
	public void alarmOpensItsDetailAndALongPressDeletesIt() {
		server.pushMessage(PHONE, PushMessage.MSG_TYPE_T4, "GPS0001", "主电断开");
		ListView list = messageCentre();
		MsgCenterActivity centre = (MsgCenterActivity) list.getContext();
		// Clicking the alarm row starts AlarmDetailActivity, which shows the alarm text with a
		// suffix, the device serial and a LocationMapFragment.
		list.performItemClick(row(list, 0), 0, 0);
		AlarmDetailActivity alarm = next(AlarmDetailActivity.class, centre);
		assertEquals("主电断开报警", ((TextView) alarm.findViewById(R.id.alarm_content)).getText().toString());
		assertEquals("GPS0001", ((TextView) alarm.findViewById(R.id.alarm_ue)).getText().toString());
		assertTrue(alarm.getSupportFragmentManager().findFragmentById(R.id.location_map) instanceof LocationMapFragment);

		// The long-click listener is called directly; choice 0 in the dialog that follows removes
		// the message on the server and then from the list.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		choose(0);
		waitFor(() -> server.user(PHONE).messages.isEmpty());
		waitFor(() -> list.getAdapter().getCount() == 0);
	}

	/** J18: select-all in a second edit mode selects every message again; deleting them, edit mode left at once, empties the centre. */
	@Test
	public void selectAllInASecondEditModeDeletesEveryMessage() {
		server.pushMessage(PHONE, PushMessage.MSG_TYPE_T4, "GPS0001", "主电断开");
		server.pushMessage(PHONE, PushMessage.MSG_TYPE_T4, "GPS0001", "主电断开");
		ListView list = messageCentre();
		MsgCenterActivity centre = (MsgCenterActivity) list.getContext();
		// The message tab's entry previews the latest message; the test pauses and resumes the
		// main screen to make it reload.
		ItemView entry = (ItemView) main.get().findViewById(R.id.msgCenterItem);
		main.pause().resume();
		waitFor(() -> "主电断开".equals(entry.getMsgInstruction()));
		// The first pass selects all and leaves edit mode without deleting, so the second pass
		// starts from a state left by an earlier selection.
		shadowOf(centre).clickMenuItem(R.id.menu_edit);
		action(centre, "全选");
		centre.findViewById(R.id.action_mode_close_button).performClick();
		shadowOf(centre).clickMenuItem(R.id.menu_edit);
		action(centre, "全选");
		action(centre, "删除");
		confirm();
		// edit mode is left before the server answers
		centre.findViewById(R.id.action_mode_close_button).performClick();
		waitFor(() -> server.user(PHONE).messages.isEmpty());
		waitFor(() -> list.getAdapter().getCount() == 0);
		// back on the message tab, the entry shows no deleted message
		main.pause().resume();
		// An empty preview, rather than the old text, shows the entry reloaded from the emptied
		// store.
		waitFor(() -> entry.getMsgInstruction().isEmpty());
	}

	@Test
	public void pushWithNobodyLoggedInFetchesNothingAndOpensTheSplash() {
		// Nobody is logged in here, so the received push must not fetch messages, and opening it
		// leads to SplashActivity.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"sn\":\"GPS0001\",\"type\":\"5\"}");
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(server.requests("get_appmessage").isEmpty());
	}

	private ListView messageCentre() {
		// Logs in, builds MainActivity from the logged-in intent and keeps its controller in the
		// main field.
		main = Screens.screen(MainActivity.class, Screens.loggedIn(server, PHONE).getIntent());
		Screens.tab(main.get(), 1);
		main.get().findViewById(R.id.msgCenterItem).performClick();
		MsgCenterActivity centre = next(MsgCenterActivity.class, main.get());
		ListView list = (ListView) centre.findViewById(R.id.msgListView);
		// The list is ready once its count equals the server's message count, so callers must add
		// messages first.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == server.user(PHONE).messages.size());
		return list;
	}

	/** Taps the edit mode's action with this label once it shows (an icon, the label its description). */
	private static void action(Activity activity, String label) {
		// Searching by content description finds icon-only action buttons. Views are only ever
		// added to the list, so the first one found stays at index 0.
		ArrayList<View> found = new ArrayList<View>();
		waitFor(() -> {
			activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			return !found.isEmpty();
		});
		found.get(0).performClick();
	}

	private static void push(String action, String extra) {
		// Targets the app's own package so its receivers get the broadcast. The id, alert and
		// message id extras are set on every push; the JSON extra only when one is given.
		Intent intent = new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 1);
		intent.putExtra(JPushInterface.EXTRA_ALERT, "车精灵消息");
		intent.putExtra(JPushInterface.EXTRA_MSG_ID, "1");
		if (extra != null) {
			intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		}
		// Callers then poll for the broadcast's effects with waitFor.
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	private static List<PushMessage> storedMessages() {
		// Opens messages-db through DaoMaster and loads every stored PushMessage; each call builds
		// a new helper and session.
		Context app = RuntimeEnvironment.getApplication();
		return new DaoMaster(new DaoMaster.DevOpenHelper(app, "messages-db", null).getWritableDatabase()).newSession()
				.getMessageDao().loadAll();
	}
}
