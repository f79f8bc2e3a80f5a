package com.tallefen.car.support;

import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbetia.car.R;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.UserLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.VendorServer;

/**
 * Going through the app's screens in tests.
 * user(server, phone): an account with a gesture lock (password PASSWORD) on the server stand-in.
 * logIn(server, phone): that account (made if missing) logged in through UserLoginActivity;
 * returns the main screen the login opens. loggedIn(server, phone): the same login, the main screen
 * built but not yet set up (its controller, to set up and pause it as a test needs; or left unbuilt).
 * type(activity, id, text): text typed into a field.
 * next(type, from): the screen `from` starts next (waiting for it), built with the app's intent;
 * started(type, from): just that intent, checked to be for `type`.
 * open(type, intent): a screen started with that intent; screen(type, intent): the same, its controller.
 * returnTo(parent, child): the finished child's result goes back to its parent.
 * closeAll(): call it in @After; the user
 * leaves every screen opened here (their timers and pollers stop, as on a phone).
 * confirm(): the positive button of the dialog on screen; choose(item): an item of its list.
 * tab(main, index): a tab of the main screen tapped; popupList(): the list of the pop-up menu on screen.
 * withText(activity, text): the view on screen showing that text (buttons with no id).
 * row(list, position): the list's row on screen (after a frame lays the list out).
 * pullDown(layout): a pull-to-refresh list pulled down; Robolectric runs no view animations, so
 * this is where SwipeRefreshLayout's spinner animation would end: its listener hears onRefresh.
 */
public final class Screens {
	public static final String PASSWORD = "abc123";
	private static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();

	private Screens() {
	}

	public static VendorServer.User user(VendorServer server, String phone) {
		VendorServer.User user = server.addUser(phone, PASSWORD);
		user.lockpass = "31323335";
		user.locktype = "0";
		return user;
	}

	public static MainActivity logIn(VendorServer server, String phone) {
		return opened(loggedIn(server, phone).setup()).get();
	}

	public static ActivityController<MainActivity> loggedIn(VendorServer server, String phone) {
		if (server.user(phone) == null) {
			user(server, phone);
		}
		UserLoginActivity login = open(UserLoginActivity.class, null);
		((EditText) login.findViewById(R.id.phoneNum)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
		login.findViewById(R.id.next_step).performClick();
		return Robolectric.buildActivity(MainActivity.class, started(MainActivity.class, login));
	}

	/** Types into the field as a user does: the screen draws after typing (PhoneNumEditText takes its text while drawing). */
	public static void type(Activity activity, int id, String text) {
		EditText edit = (EditText) activity.findViewById(id);
		edit.setText(text);
		edit.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
	}

	public static <T extends Activity> T next(Class<T> type, Activity from) {
		return open(type, started(type, from));
	}

	public static Intent started(Class<? extends Activity> type, Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return screen(type, intent).get();
	}

	public static <T extends Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
		return opened(Robolectric.buildActivity(type, intent).setup());
	}

	private static <T extends Activity> ActivityController<T> opened(ActivityController<T> controller) {
		OPENED.add(controller);
		return controller;
	}

	public static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Forgets the screens earlier tests left open without closeAll() (Support.server(): a new process). */
	static void forgetAll() {
		OPENED.clear();
	}

	public static void closeAll() {
		for (int i = OPENED.size() - 1; i >= 0; i--) {
			ActivityController<?> controller = OPENED.get(i);
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		OPENED.clear();
		ShadowLooper.idleMainLooper();
	}

	public static void tab(MainActivity main, int index) {
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
	}

	public static ListView popupList() {
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	public static View withText(Activity activity, String text) {
		View view = withText(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		return view;
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static View row(ListView list, int position) {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	public static void pullDown(View layout) {
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
	}

	public static void choose(int item) {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		shadowOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
	}

	public static void confirm() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
	}
}
