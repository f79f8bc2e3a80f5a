/*
 * Runs unit checks of the track parsing and map helpers. CarWizardGPSManager.parseFromJson turns
 * an rkb_ueTrack reply into location points and fills the shared ShowMap singleton with bounds, a
 * track flag and dates. On session-out it posts an event on the default EventBus. The file also
 * checks great-circle distances from Distance, and MapUtil's jitter filter and replay
 * interpolation. ShowMap is read only after a parse, so parse first, then read.
 */
package com.tallefen.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.model.LatLng;
import com.tallefen.car.db.CarWizardGPSManager;
import com.tallefen.car.db.ShowMap;
import com.tallefen.car.model.LocationInfo;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.util.Distance;
import com.tallefen.car.util.MapUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

/** The rules the track and replay (J30) rest on: rkb_ueTrack parsing, the track's bounds, distances and filtering. */
@RunWith(RobolectricTestRunner.class)
public class TrackRulesTest {

	@Test
	public void trackRecordsParseIntoPointsAndBounds() {
		// Records are split on pipes and fields on dashes; the fifth field comes back as the Baidu
		// longitude. "bad-record" is skipped, leaving three points.
		Vector<Object> points = CarWizardGPSManager.parseFromJson("{\"state\":\"1\",\"data\":{"
				+ "\"locations\":\"1-31.2-121.4-0-121.41|2-31.3-121.6-0-121.61|bad-record|3-31.1-121.5-0-121.51\","
				+ "\"hasTrack\":\"1\",\"startTime\":\"2016-05-04 08:00:00\",\"endTime\":\"2016-05-04 09:30:00\"}}");

		assertEquals(3, points.size());
		LocationInfo second = (LocationInfo) points.get(1);
		assertEquals(2, second.getId());
		assertEquals(31.3, second.getLat(), 0);
		assertEquals(121.61, second.getBaiduLon(), 0);
		ShowMap map = ShowMap.getShowMap();
		// Bounds cover the three valid points and use the plain longitudes, so the maximum is
		// 121.6, not the Baidu 121.61.
		assertEquals(31.1, map.getMinLat(), 0);
		assertEquals(31.3, map.getMaxLat(), 0);
		assertEquals(121.4, map.getMinLon(), 0);
		assertEquals(121.6, map.getMaxLon(), 0);
		assertEquals("1", map.getHasTrack());
		assertEquals("2016-05-04 08:00:00", map.getStartTime());
		assertEquals("2016-05-04 09:30:00", map.getEndTime());
	}

	@Test
	public void noTrackTodayPointsToTheLastDayWithOne() {
		Vector<Object> points = CarWizardGPSManager.parseFromJson(
				"{\"state\":\"1\",\"data\":{\"locations\":\"\",\"hasTrack\":\"2\",\"lastTrackDate\":\"2016-05-03\"}}");
		// An empty location list yields an empty vector, not null. hasTrack "2" comes with the
		// lastTrackDate to jump to.
		assertTrue(points.isEmpty());
		assertEquals("2", ShowMap.getShowMap().getHasTrack());
		assertEquals("2016-05-03", ShowMap.getShowMap().getLastTrackDate());
	}

	@Test
	public void expiredSessionGivesNoTrackAndAsksForLogin() {
		Events subscriber = new Events();
		EventBus.getDefault().register(subscriber);
		try {
			// Both a session-out reply and unparsable text give null. Only the session-out posts
			// an event, so exactly one MSG_SESSION_OUT is recorded.
			assertNull(CarWizardGPSManager.parseFromJson("{\"state\":\"0\",\"message\":\"sessionout\"}"));
			assertNull(CarWizardGPSManager.parseFromJson("not json"));
		} finally {
			// Unregistering in finally keeps a failed assertion from leaving the subscriber on the
			// shared default bus for later tests.
			EventBus.getDefault().unregister(subscriber);
		}
		assertEquals(Arrays.asList(MyEvent.MSG_SESSION_OUT), subscriber.types);
	}

	/**
	 * Public and static, with a public onEvent(MyEvent), because this EventBus finds subscriber
	 * methods by that name through reflection.
	 */
	public static class Events {
		final List<Integer> types = new ArrayList<Integer>();

		public void onEvent(MyEvent event) {
			types.add(event.getType());
		}
	}

	@Test
	public void distancesAreGreatCircleMetres() {
		// One degree of latitude is about 6371 km × π / 180 ≈ 111195 m, allowed to be off by 1 m.
		assertEquals(111195, Distance.GetLongDistance(121.4, 31.0, 121.4, 32.0), 1);
		assertEquals(0, Distance.GetLongDistance(121.4, 31.0, 121.4, 31.0), 0);
		// a degree of longitude shrinks with the latitude
		assertEquals(111195 * Math.cos(Math.toRadians(60)), Distance.GetLongDistance(10, 60, 11, 60), 200);
	}

	@Test
	public void jitterIsFilteredAndTheReplayStepsAMetreAtATime() {
		LatLng start = new LatLng(31.2, 121.4);
		LatLng jitter = new LatLng(31.20005, 121.4); // about 5.6 m from the start
		LatLng away = new LatLng(31.201, 121.4); // about 111 m
		LatLng last = new LatLng(31.20101, 121.4); // 1 m further, but the last point
		// Points closer than 20 m to the last kept one are dropped, so the 5.6 m jitter goes. The
		// 111 m point is kept, and the last point stays even though it is only 1 m further on.
		assertEquals(Arrays.asList(start, away, last),
				MapUtil.filtrationInvalidPoint(new ArrayList<LatLng>(Arrays.asList(start, jitter, away, last)), 20));

		// Replaying from start to the jitter point, about 5.6 m apart, is expected to give six
		// points in metre steps, the sixth being the end point itself.
		ArrayList<LatLng> replay = MapUtil.generateMovePoints(1, new ArrayList<LatLng>(Arrays.asList(start, jitter)), 1);
		assertEquals(6, replay.size());
		assertEquals(jitter, replay.get(5));
	}
}
