/*
 * Shows one device's latest reported position as a marker on a Baidu map, with an address bubble,
 * and keeps it current by fetching status over HTTP. The first status comes from the fragment
 * arguments. getLocation fetches a new one, stores it in spiritStatus and hands off to
 * viewLocation. viewLocation either redraws the marker and starts a reverse geocode, whose
 * listener fills the bubble, or builds a list of points from the previous to the new position that
 * the Handler walks every 50 ms. A Timer repeats the fetch every 15 s while getVe() is at least
 * 2.4; it is paused in onPause and rebuilt in onResume.
 */
package com.tallefen.car.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.orhanobut.logger.Logger;
import com.tallefen.car.CarWizardApplication;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.db.ShowMap;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.SpiritStatusInfo;
import com.tallefen.car.model.SpiritStatusResponse;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.MapUtil;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LocationMapFragment extends Fragment {

	private static final String TAG = "LocationMapActivity";
	protected MapView mMapView = null;
	private GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	protected BaiduMap mBaiduMap;
	private MarkerOptions mOverlay = null;
	private InfoWindow pop = null;

	private TextView windowView;
	private BitmapDescriptor bdloc;
	protected CGDevice mListMessage;
	CarWizardApplication app;
	/**
	 * Replaced by each successful fetch and read both by viewLocation and by the reverse-geocode
	 * listener, which uses whichever status is current when the address arrives.
	 */
	protected volatile SpiritStatusInfo spiritStatus;
	private CarWizardUser mCarWizardUser;
	private MaterialDialog mProgressDialog;

	private Marker mMarkerLoc;
	/**
	 * Poll period in milliseconds: 15 000 ms.
	 */
	private static final int REFRESH_DELAYMILLIS = 15 * 1000;
	private Timer timer;
	/**
	 * Start point of the next move animation; set when the first status has getVe() of at least
	 * 2.4, and after each animated update.
	 */
	private SpiritStatusInfo lastStatus;
	private ImageView imageCar;
	private ObjectAnimator oa;
	/**
	 * Filled by viewLocation and read one element at a time by the Handler, each
	 * REFRESH_SPACE_TIME (50 ms) apart.
	 */
	private ArrayList<LatLng> movePoints;
	private static final int REFRESH_SPACE_TIME = 50;
	private static final int ANIMATION_ACTION = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		app = (CarWizardApplication) getActivity()
				.getApplication();
		// getLocation dereferences this user for its key, so the row must exist before the first
		// fetch; the reload event reads it again.
		mCarWizardUser = CarWizardDBHelper.getInstance()
				.getCarWizardUserFromTable();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.location_map, container, false);
		imageCar = (ImageView) view.findViewById(R.id.car_mini);
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 设置地图缩放为19级
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(19);
		mBaiduMap.setMapStatus(msu);
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);
		// 地图定位图标
		bdloc = BitmapDescriptorFactory.fromResource(R.drawable.ic_car_loc);
		initOverlay();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				String address = result.getAddress();
				if (mOverlay != null) {
					// An empty geocoder address falls back to a generic label, so the bubble
					// always has text.
					if (TextUtils.isEmpty(address)) {
						address = "当前位置";
					}
					// The relative or absolute location time is appended below the address after a
					// blank line.
					String timeString = spiritStatus.getLocationTime();
					if (!TextUtils.isEmpty(timeString)) {
						String locTimeString = getLocalTimeString(timeString);
						address += "\n\n";
						address += locTimeString;
					}
					windowView.setText(address);
					// The bubble is anchored at the marker position and raised by a dimension
					// resource so it sits above the icon.
					pop = new InfoWindow(windowView, mOverlay.getPosition(),
							getResources().getDimensionPixelSize(
									R.dimen.info_window_yoffset));
					mBaiduMap.showInfoWindow(pop);
				}
			}
		});

		// Arguments must carry the device under "CarWizardMessageObj"; the status under
		// "CarWizardGpsObj" is optional.
		Bundle bundle = getArguments();
		mListMessage = (CGDevice) bundle.getSerializable("CarWizardMessageObj");
		spiritStatus = (SpiritStatusInfo) bundle
				.getSerializable("CarWizardGpsObj");
		Logger.i("mListMessage:" + mListMessage + ";spiritStatus:"
				+ spiritStatus);
		// Only a latitude strictly between 0 and 180 counts as a fix; with latitude 0 nothing is
		// drawn here, but the fetch below still runs.
		if (spiritStatus != null
				&& (spiritStatus.getLat() > 0 && spiritStatus.getLat() < 180)) {
			viewLocation(true);
			if (spiritStatus.getVe() >= 2.4) {
				// Keeping this status as lastStatus makes the next successful fetch animate from
				// here instead of redrawing.
				lastStatus = spiritStatus;
				timer = new Timer();
				timer.schedule(new RemindTask(), REFRESH_DELAYMILLIS,
						REFRESH_DELAYMILLIS);
				showMoveInd();
			}
		}
		// A fresh fetch is always issued on creation, whatever the arguments held.
		getLocation();
		return view;
	}

	private void showMoveInd() {

	}

	private void hideMoveInd() {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.date_pick_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			getLocation();
			break;

		case android.R.id.home:
		case R.id.home:
			getActivity().finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	public void onEvent(MyEvent event) {
		// Only type 4 with action 5 triggers a reload; the user is re-read first because
		// getLocation uses its key.
		if (event.getType() == 4 && event.getActionID() == 5) {
			mCarWizardUser = CarWizardDBHelper.getInstance()
					.getCarWizardUserFromTable();
			getLocation();
		}
	}

	protected void getLocation() {

		CGAppClient.getUeStatusInfo(getActivity(),
				mCarWizardUser.getmUserKey(), mListMessage.getSpiritSn(),
				new HttpResponseHandler<SpiritStatusResponse>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String responseString,
							SpiritStatusResponse errorResponse) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString, SpiritStatusResponse response) {
						// the screen was left while the request was pending
						if (getActivity() == null) {
							return;
						}
						// A null body shows the error toast; onFailure does nothing, so transport
						// errors leave the map unchanged.
						if (response == null) {
							ToastUtil
									.showInfoToast(
											getActivity(),
											getString(R.string.getlocation_erro),
											ToastUtil.Position.TOP);
							return;
						}

						// State 0 carries data. Any other state shows the toast only when
						// AppConfig.checkSessionOut(response, 5) returns true.
						if (response.getState() == 0) {
							spiritStatus = response.getData();
							viewLocation(false);
						} else if (AppConfig.checkSessionOut(response, 5)) {
							ToastUtil
									.showInfoToast(
											getActivity(),
											getString(R.string.getlocation_erro),
											ToastUtil.Position.TOP);
						}
						return;
					}
				});

	}

	/**
	 * 展示数据或定位
	 */
	public void viewLocation(boolean loadFirst) {
		try {
			if (spiritStatus.getLat() > 0 && spiritStatus.getLat() < 180) {
				// a non-numeric status aborts the update via the catch below
				Integer.parseInt(spiritStatus.getStatus());
				// The first call (loadFirst true), or any call with no lastStatus, goes to the
				// full redraw; later fetches animate from the previous fix.
				if (!loadFirst && lastStatus != null) {
					ArrayList<LatLng> temp=new ArrayList<LatLng>();
					LatLng gpoint = new LatLng(lastStatus.getLat(),
							lastStatus.getLon());
					// Both fixes are converted from GPS to Baidu map coordinates before points are
					// generated between them by MapUtil.
					LatLng gpoint2 = new CoordinateConverter().coord(gpoint)
							.from(CoordinateConverter.CoordType.GPS).convert();
					temp.add(gpoint2);
					gpoint = new LatLng(spiritStatus.getLat(),
							spiritStatus.getLon());
					gpoint2 = new CoordinateConverter().coord(gpoint)
							.from(CoordinateConverter.CoordType.GPS).convert();
					temp.add(gpoint2);
					movePoints = MapUtil.generateMovePoints(1, temp, 1);
					// Updated before the animation starts, so the next fetch animates from this
					// fix.
					lastStatus = spiritStatus;
					// Resetting the index makes the Handler restart from the first point of the
					// new list.
					moveIndex = 0;
					// The bubble is hidden because its anchor would no longer match the moving
					// marker; only a full redraw shows it again.
					if (pop != null) {
						mBaiduMap.hideInfoWindow();
						mMapView.removeView(windowView);
					}
					showMoveInd();
					// Starts the Handler chain that moves the marker point by point.
					handler.sendEmptyMessageDelayed(ANIMATION_ACTION,
							REFRESH_SPACE_TIME);
				} else {
					LatLng point = new LatLng(spiritStatus.getLat(),
							spiritStatus.getLon());
					LatLng gpoint = new CoordinateConverter().coord(point)
							.from(CoordinateConverter.CoordType.GPS).convert();
					// The address arrives later in the listener, which then builds the bubble at
					// mOverlay's position.
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(gpoint));
					// clear() drops the previous marker and bubble before the new marker is added.
					mBaiduMap.clear();
					LatLng p1 = gpoint;
					// 配置MarkerOptions对象
					mOverlay = new MarkerOptions().position(p1).icon(bdloc)
							.perspective(false).zIndex(7);
					// The Marker is kept so the Handler can move it without re-adding an overlay.
					mMarkerLoc = (Marker) (mBaiduMap.addOverlay(mOverlay));

					LatLng ll = new LatLng(p1.latitude, p1.longitude);
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
					String timeString = spiritStatus.getLocationTime();
					ShowMap showMap = new ShowMap();
					showMap.setEndTime(timeString);
					// The location time is published through ShowMap.setShowMap.
					ShowMap.setShowMap(showMap);
				}

				// Example: getVe() of 3.0 starts a 15 s timer if none exists; 1.0 cancels the
				// timer and clears the field, so polling stops.
				if (spiritStatus.getVe() >= 2.4) {
					if (timer == null) {
						timer = new Timer();
						timer.schedule(new RemindTask(), REFRESH_DELAYMILLIS,
								REFRESH_DELAYMILLIS);
						showMoveInd();
					}
				}else{
					hideMoveInd();
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the Timer thread, so the fetch is posted to the UI thread; it is skipped once the
	 * fragment is detached.
	 */
	class RemindTask extends TimerTask {
		public void run() {
			System.out.println("Time's up!");
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getLocation();
					}
				});
			}
		}
	}

	/**
	 * 创建信息窗口视图
	 */
	public void initOverlay() {
		windowView = new TextView(getActivity());
		windowView.setBackgroundResource(R.drawable.ic_paopaoview);
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		// The timer is cancelled but the field stays non-null, which tells onResume to restart
		// polling.
		if (timer != null) {
			timer.cancel();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		if (timer != null) {
			timer.cancel();
			// A cancelled Timer cannot be rescheduled, so a new one is built; the zero delay
			// fetches at once on resume.
			timer = new Timer();
			timer.schedule(new RemindTask(), 0, REFRESH_DELAYMILLIS);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		// Releases the marker bitmap and the geocoder created in onCreateView.
		bdloc.recycle();
		mSearch.destroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {

	}

	public OverlayOptions drawCircle(LatLng pt1) {
		// Circle of radius 300 filled with the loc_circle colour, centred on the given point.
		OverlayOptions ooCircle = new CircleOptions().fillColor(
				getResources().getColor(R.color.loc_circle)).center(pt1)
				.radius(300);
		return ooCircle;
	}

	public String getLocalTimeString(String time) {
		// Example: 0 minutes gives "当前" and 7 gives "7分钟前". Values of 15 or more, or negative,
		// give the full date, with the year left out in the current year.
		long minute = Common.getIntervalMinToNowTime(time,
				"yyyy-MM-dd HH:mm:ss");
		String s;
		if (minute == 0) {
			s = "当前";
		} else if (minute > 0 && minute < 15) {
			s = String.valueOf(minute) + "分钟前";
		} else {
			Date date = Common.parseStringToDate(time, "yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sf;
			if (Common.isCurrentYear(date)) {
				 sf = new SimpleDateFormat("MM月dd日 HH时mm分");
			} else {
				sf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
			}
			s = sf.format(date);
		}
		return s;
	}

	void dialog(String string) {
		// Progress dialog that cannot be cancelled by the user; every Handler message calls
		// cancelDialog.
		mProgressDialog = new MaterialDialog.Builder(getActivity())
				.content(string).progress(true, 0).cancelable(false).show();
	}

	void cancelDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (getActivity() != null) {
				cancelDialog();
				switch (msg.what) {
				case ANIMATION_ACTION:
					// Each message moves the marker one point and schedules the next. With 20
					// points the move takes about a second, and the camera is recentred on the
					// last point.
					if (movePoints != null && moveIndex < movePoints.size()
							&& mOverlay != null) {
						mMarkerLoc.setPosition(movePoints.get(moveIndex++));
						if (moveIndex == movePoints.size()) {
							MapStatusUpdate u = MapStatusUpdateFactory
									.newLatLng(movePoints
											.get(movePoints.size() - 1));
							mBaiduMap.animateMapStatus(u);
						}
						Logger.i("ANIMATION_ACTION:" + moveIndex);
						sendEmptyMessageDelayed(ANIMATION_ACTION,
								REFRESH_SPACE_TIME);
					}
					break;

				}
			}
		}
	};
	/**
	 * Shared by viewLocation and the Handler; both touch it on the UI thread, where the fetch
	 * result and timer callbacks are posted.
	 */
	int moveIndex = 0;
}
