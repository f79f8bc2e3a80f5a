/*
 * Robolectric tests that log a phone user in against the server from OnScreens and check the home
 * screen: the tab set and background sync, the device drop-down and switching, the intro pager
 * when no device is bound, and the device menu's delete and add. Each test gives devices to the
 * user on the server before logging in, because the main screen reads the server's devices after
 * login. The Screens and Support helpers then poll the server's request log or the view state
 * instead of asserting at once.
 */
package com.tallefen.car;

import static com.tallefen.car.support.Screens.confirm;
import static com.tallefen.car.support.Screens.logIn;
import static com.tallefen.car.support.Screens.next;
import static com.tallefen.car.support.Screens.pullDown;
import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalbetia.car.R;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.SelectDeviceActivity;
import com.tallefen.car.activity.fragment.CarFriendFragment;
import com.tallefen.car.activity.fragment.DiscoverFragment;
import com.tallefen.car.activity.fragment.EmptyFragment;
import com.tallefen.car.activity.fragment.GPSDeviceFragment;
import com.tallefen.car.activity.fragment.MainFragment;
import com.tallefen.car.activity.fragment.UserProfileFragment;
import com.tallefen.car.model.MenuGroup;
import com.tallefen.car.support.OnScreens;
import com.tallefen.car.support.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14 home screen, J15 current vehicle, J16 device menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends OnScreens {
	/**
	 * Account phone number; tests set it as a stock device's owner so the device counts as this
	 * user's.
	 */
	private static final String PHONE = "13800000002";

	@Test
	public void homeAfterLoginHasFourTabsAndSyncsInTheBackground() {
		server.addStockDevice("GPS0001", 0).owner = PHONE;
		MainActivity main = logIn(server, PHONE);
		// The three requests run in the background after login, so the test polls the request log
		// before counting logins.
		waitFor(() -> !server.requests("get_appmessage").isEmpty() && !server.requests("user/get_userdetail").isEmpty()
				&& !server.requests("ha/get_failserver_address").isEmpty());
		// the silent login of the main screen after the user's own
		assertEquals(2, server.requests("app_login").size());

		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(4, tabs.getTabWidget().getTabCount());
		// Expected fragment class for each tab index; the loop selects each tab and finds its
		// fragment by the current tab tag.
		Class<?>[] types = {MainFragment.class, CarFriendFragment.class, DiscoverFragment.class, UserProfileFragment.class};
		for (int i = 0; i < 4; i++) {
			Screens.tab(main, i);
			assertEquals(types[i], fragment(main, tabs.getCurrentTabTag()).getClass());
		}
	}

	@Test
	public void dropDownListsTheServersDevicesAndSwitchesTheCurrentOne() {
		server.addStockDevice("GPS0001", 0).owner = PHONE;
		server.addStockDevice("GPS0002", 3).owner = PHONE;
		MainActivity main = logIn(server, PHONE);
		// "Genius" is the tag the home tab's fragment is registered under.
		MainFragment home = (MainFragment) fragment(main, "Genius");
		// The selected device arrives asynchronously; the first of the two seeded devices,
		// GPS0001, is expected.
		waitFor(() -> home.getSelectedDevice() != null);
		assertEquals("GPS0001", home.getSelectedDevice().getSpiritSn());

		View bar = main.getSupportActionBar().getCustomView();
		// The drop-down list is in the view tree only while it is open, so its absence later means
		// it has closed.
		bar.findViewById(R.id.ueListView).performClick();
		waitFor(() -> main.findViewById(R.id.listView) != null);
		ListView list = (ListView) main.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		// the main screen's own device list (its sync after the silent login) is stored: its reply
		// asks for the messages once it has saved the list, so no older list lands after the pulled one
		waitFor(() -> !server.requests("get_appmessage").isEmpty());
		// a device bound meanwhile shows after pulling the list down
		server.addStockDevice("GPS0003", 0).owner = PHONE;
		pullDown(main.findViewById(R.id.ptr_layout));
		// Three entries, the two seeded before login plus GPS0003, show that pulling down fetched
		// the list again rather than reusing the stored one.
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Position 1 is GPS0002; the asserts below check that picking it updates the selected
		// device, the bar's label and the child fragment.
		shadowOf(list).performItemClick(1);
		waitFor(() -> main.findViewById(R.id.listView) == null);

		assertEquals("GPS0002", home.getSelectedDevice().getSpiritSn());
		assertEquals("车精灵[GPS0002]", ((TextView) bar.findViewById(R.id.left_menu_text)).getText().toString());
		assertTrue(home.getChildFragmentManager().findFragmentById(R.id.parent) instanceof GPSDeviceFragment);
	}

	@Test
	public void noDeviceShowsTheIntroPager() {
		MainActivity main = logIn(server, PHONE);
		MainFragment home = (MainFragment) fragment(main, "Genius");
		// Runs queued fragment transactions at once, so the lookup below finds the fragment placed
		// for a user with no devices without polling.
		main.getSupportFragmentManager().executePendingTransactions();
		Fragment child = home.getChildFragmentManager().findFragmentById(R.id.parent);
		assertTrue(child instanceof EmptyFragment);
		// The intro pager has four pages.
		assertEquals(4, ((ViewPager) child.getView().findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void menuDeletesTheGpsDeviceOnTheServerThenAddsOne() {
		server.addStockDevice("GPS0001", 0).owner = PHONE;
		MainActivity main = logIn(server, PHONE);
		MainFragment home = (MainFragment) fragment(main, "Genius");
		waitFor(() -> home.getSelectedDevice() != null);

		// DELETE_UE and ADD_UE are positions in the popup list; the title check confirms that
		// DELETE_UE still points at the delete entry.
		main.getSupportActionBar().getCustomView().findViewById(R.id.popupMenuView).performClick();
		ListView menu = Screens.popupList();
		assertEquals("删除", ((MenuGroup) menu.getAdapter().getItem(MainFragment.DELETE_UE)).getTitle());
		shadowOf(menu).performItemClick(MainFragment.DELETE_UE);
		confirm();
		// The server clearing the owner shows the unbind reached it; after that the home screen
		// falls back to EmptyFragment with no device selected.
		waitFor(() -> server.device("GPS0001").owner == null);
		waitFor(() -> home.getChildFragmentManager().findFragmentById(R.id.parent) instanceof EmptyFragment);
		assertNull(home.getSelectedDevice());

		main.getSupportActionBar().getCustomView().findViewById(R.id.popupMenuView).performClick();
		// Reuses the list found when the popup first opened; choosing ADD_UE must start
		// SelectDeviceActivity.
		shadowOf(menu).performItemClick(MainFragment.ADD_UE);
		next(SelectDeviceActivity.class, main);
	}

	/**
	 * Returns the fragment attached under this tag in the activity's support fragment manager, or
	 * null if there is none.
	 */
	private static Fragment fragment(MainActivity main, String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}
}
