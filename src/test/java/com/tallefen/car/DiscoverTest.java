/*
 * Checks the discover tab (tab 2) against three dealers in two cities, seeded in setUp. The list
 * first shows the two dealers of the located city. After a city is picked through
 * CityListActivity's result, it shows only the one dealer of that city, fetched by a second
 * get_dealer_area request. With the server off, picking an uncached city shows the network error
 * layout.
 */
package com.tallefen.car;

import static com.tallefen.car.support.Screens.logIn;
import static com.tallefen.car.support.Screens.row;
import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbetia.car.R;
import com.tallefen.car.activity.CityListActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.support.Screens;
import com.tallefen.car.support.Support;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.server.VendorServer;

/** J20 dealers and service sites by city. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
	private static final String PHONE = "13800000006";
	private VendorServer server;

	@Before
	public void setUp() {
		server = Support.server();
		// Two dealers in 北京, one in 上海.
		server.addDealer("北京", "东城服务站", "北京市东城区1号", "010-1111", 39.915, 116.414, "车精灵");
		server.addDealer("北京", "海淀经销商", "北京市海淀区2号", "010-2222", 39.96, 116.30, "车精灵");
		server.addDealer("上海", "浦东经销商", "上海市浦东新区3号", "021-3333", 31.22, 121.54, "车精灵");
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	@Test
	public void discoverListsTheDealersOfTheLocatedCityThenOfAChosenOne() {
		MainActivity main = discover();
		assertEquals("北京", ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.cityText)).getText().toString());
		ListView list = (ListView) main.findViewById(R.id.listView);
		// The adapter is filled from the server, so the test waits for the two 北京 dealers.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View first = row(list, 0);
		assertEquals("东城服务站", ((TextView) first.findViewById(R.id.name)).getText().toString());
		// 0.85 km from the reported position
		assertEquals("852m", ((TextView) first.findViewById(R.id.distance)).getText().toString());

		main.getSupportActionBar().getCustomView().findViewById(R.id.locCityLayout).performClick();
		// The picker is only recorded as started for result, so the test opens it itself from that
		// intent.
		ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
		CityListActivity cities = Screens.open(CityListActivity.class, forResult.intent);
		ListView cityList = (ListView) cities.findViewById(R.id.cityListView);
		// Row 1 is 上海, as the request checked below shows.
		cityList.performItemClick(row(cityList, 1), 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		// The picker's result is handed back to the main screen by hand.
		shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());

		waitFor(() -> list.getAdapter().getCount() == 1
				&& "浦东经销商".equals(((TextView) row(list, 0).findViewById(R.id.name)).getText().toString()));
		// Request 0 was for the located city; request 1 carries the chosen one.
		assertEquals("上海", server.requests("get_dealer_area").get(1).get("city"));
	}

	@Test
	public void withoutTheServerAnUncachedCityShowsTheNetworkError() {
		MainActivity main = discover();
		ListView list = (ListView) main.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The server is switched off only after the located city has loaded, so just the new
		// request fails.
		server.setAvailable(false);
		main.getSupportActionBar().getCustomView().findViewById(R.id.locCityLayout).performClick();
		ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
		// The picker is skipped: a result with the city extra is built as the picker would return
		// it.
		Intent chosen = new Intent();
		chosen.putExtra("city", "上海");
		shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_OK, chosen);
		waitFor(() -> main.findViewById(R.id.net_error_ptr_layout).getVisibility() == View.VISIBLE);
	}

	private MainActivity discover() {
		MainActivity main = logIn(server, PHONE);
		Screens.tab(main, 2);
		return main;
	}
}
