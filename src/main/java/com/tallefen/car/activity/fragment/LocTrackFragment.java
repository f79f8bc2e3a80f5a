/*
 * Extends LocationMapFragment to show the phone's own position on its map, next to a button that
 * shows the car's position. The location client reports every 5 s, but the listener applies a fix
 * only while isRefresh is set. That flag is set by a 15-second Timer and by the my-location
 * button, and cleared by the next fix, so each request shows at most one fix. When isAuto is
 * false, the fix also re-centres the map. Lifecycle methods stop and start the client and cancel
 * or reschedule the timer.
 */
package com.tallefen.car.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.dalbetia.car.R;

import java.util.Timer;
import java.util.TimerTask;

public class LocTrackFragment extends LocationMapFragment implements
		View.OnClickListener {

	private static final int REFRESH_DELAYMILLIS = 15000;
	private Timer locTimer;

	ImageView carLocView;
	ImageView myLocView;
	LocationClient mLocClient;
	/**
	 * Registered with the location client in onCreateView.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Both flags start true, so the first fix moves the marker without moving the camera.
	 */
	boolean isAuto = true;
	boolean isRefresh = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		myLocView = (ImageView) view.findViewById(R.id.myLocView);
		carLocView = (ImageView) view.findViewById(R.id.carLocView);
		myLocView.setVisibility(View.VISIBLE);
		carLocView.setVisibility(View.VISIBLE);

		myLocView.setOnClickListener(this);
		carLocView.setOnClickListener(this);

		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 定时刷新
		locTimer = new Timer();
		// The first timed refresh waits 15 s here; onResume reschedules with no initial delay.
		locTimer.schedule(new LocTask(), REFRESH_DELAYMILLIS,
				REFRESH_DELAYMILLIS);
		return view;
	}

	// 定位SDK监听函数
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 只在请求刷新后处理一次
			if (!isRefresh)
				return;
			// Cleared before the null checks, so a null fix or destroyed map still uses up the
			// request.
			isRefresh = false;
			// map view 销毁后不再处理新接收的位置
			if (location == null || mMapView == null)
				return;

			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向固定为100
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// Set back to true so only the fix after a button tap pans the map; timed refreshes
			// leave the camera alone.
			if (!isAuto) {
				isAuto = true;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled Timer can't take new tasks, which is why onResume builds a new one.
		if (locTimer != null)
			locTimer.cancel();
	}

	@Override
	public void onStop() {
		super.onStop();
		mLocClient.stop();
	}

	@Override
	public void onStart() {
		super.onStart();
		mLocClient.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On each resume, including the first, the timer is replaced by one that refreshes at
		// once; after onDestroy it is null and nothing is scheduled.
		if (locTimer != null) {
			locTimer.cancel();
			locTimer = new Timer();
			locTimer.schedule(new LocTask(), 0, REFRESH_DELAYMILLIS);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		if (locTimer != null) {
			locTimer.cancel();
			locTimer = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myLocView:

			// Makes the next fix be applied and also centre the map on it.
			isRefresh = true;
			isAuto = false;
			mLocClient.requestLocation();

			break;
		case R.id.carLocView:
			getLocation();
			break;
		default:
			break;
		}

	}

	class LocTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's own thread, and does nothing once the fragment is detached.
			if (getActivity() != null) {
				isRefresh = true;
				mLocClient.requestLocation();
			}
		}

	}
}
