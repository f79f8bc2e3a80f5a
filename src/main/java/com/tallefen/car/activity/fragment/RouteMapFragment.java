/*
 * Shows a device's recorded track on a map view and animates a marker along it. On view creation
 * it reads the device and its last status from the host activity's intent, requests the track with
 * no time bounds, and centers the map on the last known fix. A date picked in a separate activity
 * triggers a bounded request through selectJobCallback. Both kinds of response are converted from
 * GPS to map coordinates, stored in mGeoPointsList, and drawn by viewTrack, which hands the same
 * list to a MovingOverLay. The overlay reports playback state back through onStateChange, which
 * sets the button labels that play() later compares to choose its action.
 */
package com.tallefen.car.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.orhanobut.logger.Logger;
import com.tallefen.car.activity.DatePickActivity;
import com.tallefen.car.activity.MovingOverLay;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.ShowMap;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.LocationInfo;
import com.tallefen.car.model.SpiritStatusInfo;
import com.tallefen.car.util.MapUtil;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Vector;

public class RouteMapFragment extends Fragment implements MovingOverLay.ElectricCarStateListener{
    private static final String TAG = "RouteMapActivity";

    private static final int REQUEST_CODE_PICK_DATE = 1;

    private static final int MOVE_INSTER_RANGE = 2;
    /**
     * Passed as the range argument to MapUtil.filtrationInvalidPoint for the initial track only;
     * date-selected tracks are not filtered.
     */
    private static final int FILTRATION_RANGE = 20;


    private TextView mTitle_trackTime;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    /**
     * True when the shown track is for the calendar's last day; viewTrack resets the activity
     * title only when this is false.
     */
    private boolean isCurrentRount = true;
    private String mQuestEndTime;
    private String mDateSelected;
    private String mCalendarEndDay;
    private String mQuestStartTime;
    private CGDevice mListMessage;
    private SpiritStatusInfo spiritStatus;
    private BitmapDescriptor bdStart = null;
    private BitmapDescriptor bdEnd = null;
    /**
     * Last track day taken from ShowMap; lookHistorytrack queries that whole day with it.
     */
    private String mLastRoadTime;

    private Button btnPlay;
    private Button btnEnd;

    /**
     * Converted points of the track being drawn; viewTrack reads its first and last elements, so
     * it must be non-empty there.
     */
    private ArrayList<LatLng> mGeoPointsList;
    /**
     * Created lazily by the first viewTrack and reused for later tracks; while it is null, play
     * and end do nothing.
     */
    private MovingOverLay mElectricCar;

    /**
     * Points handed to the overlay; play() treats null as data not yet loaded.
     */
    private volatile ArrayList<LatLng> movePoints;
    /**
     * 进度对话框.
     */
    private MaterialDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mMainView = inflater.inflate(R.layout.activity_track, container, false);
        btnPlay = (Button) mMainView.findViewById(R.id.buttonPlay);
        btnEnd = (Button) mMainView.findViewById(R.id.button2);

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(v);
            }
        });

        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end(v);
            }
        });
        // Hidden until viewTrack fills in the queried time range.
        mTitle_trackTime = (TextView) mMainView.findViewById(R.id.textView1);
        mTitle_trackTime.setVisibility(View.GONE);
        //轨迹
        mMapView = (MapView) mMainView.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        bdStart = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_start);
        bdEnd = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_end);
        // Zoom 13 is set first; the later recentering animates only the position.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
        mBaiduMap.setMapStatus(msu);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);
        // The extras must carry a CGDevice under CarWizardMessageObj, because its serial is
        // dereferenced below; the status object may be absent.
        Bundle bundle = getActivity().getIntent().getExtras();
        mListMessage = (CGDevice) bundle.getSerializable("CarWizardMessageObj");
        spiritStatus = (SpiritStatusInfo) bundle.getSerializable("CarWizardGpsObj");


        Logger.i("mListMessage:" + mListMessage + ";spiritStatus:" + spiritStatus);

        // The initial request passes null start and end times, unlike the date-range queries, and
        // its result goes to dealLocations rather than dealSelectedLocations.
        CGAppClient.getUETrack(getActivity(), mListMessage.getSpiritSn(), null, null, new HttpResponseHandler<Vector<Object>>() {
                    @Override
                    public void onStart() {
                        // Skips the progress dialog if the fragment is detached, since getString
                        // needs a host.
                        if (getActivity() != null) {
                            dialog(getString(R.string.getlocation_wait));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, Vector<Object> response) {
                        cancelDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, Vector<Object> response) {
                        dealLocations(response);
                        cancelDialog();
                    }
                }
        );

        // 地图中心放到最后获知的位置处
        if (spiritStatus != null){
            // Uses the same latitude filter as the track points before converting the fix from GPS
            // to map coordinates.
            if (spiritStatus.getLat() > 0 && spiritStatus.getLat() < 180) {
                LatLng gpoint = new LatLng(spiritStatus.getLat(),
                        spiritStatus.getLon());
                LatLng llB = new CoordinateConverter().coord(gpoint).from(CoordinateConverter.CoordType.GPS).convert();
                MapStatusUpdate newMapStatus = MapStatusUpdateFactory.newLatLng(llB);
                mBaiduMap.animateMapStatus(newMapStatus);
            }
        }
        return mMainView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.route_map_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
            // Both the platform home id and the app's own home id close the host activity.
            case R.id.home:
                getActivity().finish();
                result = true;
                break;

            case R.id.menu_date_pick:
                Logger.d("menu_date_pick");
                Intent dateIntent = new Intent(getActivity(), DatePickActivity.class);
                // Forwards the host activity's extras so the date picker receives the same device
                // objects.
                dateIntent.putExtras(getActivity().getIntent());
                // Started from the fragment so that the result comes back to this fragment's
                // onActivityResult.
                this.startActivityForResult(dateIntent, REQUEST_CODE_PICK_DATE);

                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }


        return result;
    }


    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();

        // Pausing also stops any running playback.
        if (mElectricCar != null) {
            mElectricCar.stopMove();
        }
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        // Releases the marker bitmaps created in onCreateView.
        if (bdStart != null) {
            bdStart.recycle();
        }

        if (bdEnd != null) {
            bdEnd.recycle();
        }

        super.onDestroy();
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Chooses the action by comparing the button's current text with the labels onStateChange
     * sets. The RESET label starts playback if points are loaded, the START_RUN label pauses, the
     * STOP_RUN label resumes, and the END_RUN label restarts. Any other text does nothing.
     */
    public void play(View view) {
        Logger.i("play");

        if (mElectricCar != null) {
            Button playBtn = (Button) view;
            if (playBtn.getText().toString().equals("播放")) {
                // movePoints stays null until a track has been processed, so a press before the
                // first response only shows a toast.
                if (movePoints != null) {
                    mElectricCar.startMove();
                } else {
                    ToastUtil.showInfoToast(getActivity(), "正在准备数据...", ToastUtil.Position.TOP);
                }

            } else if (playBtn.getText().toString().equals("暂停")) {
                mElectricCar.stopMove();
            } else if (playBtn.getText().toString().equals("继续")) {
                mElectricCar.startMove();
            } else if (playBtn.getText().toString().equals("重播")) {
                mElectricCar.reStartMove();
            }
        }
    }

    public void end(View view) {
        Logger.i("end");
        if (mElectricCar != null) {
            // onStateChange handles END_RUN by removing the overlay and disabling this button.
            mElectricCar.endMove();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked because the date picker is the only activity this
        // fragment starts for a result. data must be non-null when the result is RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            searchHisRoute(data.getExtras());
        }
    }

    /**
     * Reads the range the date picker returned and queries that window. If the selected day equals
     * the calendar's end day, the track counts as current and keeps its title. Any other day
     * clears isCurrentRount, so viewTrack resets the title. A null selected date leaves the flag
     * as it was.
     */
    public void searchHisRoute(Bundle bundle) {
        mDateSelected = bundle.getString("mDateSelected");
        mQuestStartTime = bundle.getString("mQuestStartTime");
        mQuestEndTime = bundle.getString("mQuestEndTime");
        mCalendarEndDay = bundle.getString("mCalendarEndDay");
        if (mDateSelected != null) {
            if (mDateSelected.equals(mCalendarEndDay)) {
                isCurrentRount = true;
            } else {
                isCurrentRount = false;
            }
        }

        CGAppClient.getUETrack(getActivity(), mListMessage.getSpiritSn(), mQuestStartTime, mQuestEndTime, selectJobCallback);

    }


    /**
     * Asks whether to load the last day that has a track. It returns quietly if detached and
     * builds the dialog on the UI thread. Search queries mLastRoadTime from 00:00:00 to 23:59:59
     * and marks the track as not current. No only closes the progress dialog.
     */
    private void lookHistorytrack() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.look_history_track)).setCancelable(true).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelDialog();
                    }
                }).setPositiveButton(getString(R.string.search), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mLastRoadTime != null) {
                            isCurrentRount = false;
                            CGAppClient.getUETrack(getActivity(), mListMessage.getSpiritSn(), mLastRoadTime + " 00:00:00", mLastRoadTime + " 23:59:59", selectJobCallback);
                        }
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Key code 4 is KeyEvent.KEYCODE_BACK: Back dismisses the dialog and
                        // closes the host activity, while every other key returns true and is
                        // consumed.
                        if (keyCode == 4) {
                            dialog.dismiss();
                            getActivity().finish();
                            return false;
                        }
                        return true;
                    }
                }).show();
            }
        });

    }

    /**
     * Handles the initial, unbounded response. The list is cleared in place and points outside the
     * latitude range are skipped. The remaining points are converted from GPS and filtered through
     * MapUtil. ShowMap then decides whether to draw them or to offer the last track day instead.
     */
    private void dealLocations(Vector<Object> locations) {
        if (mGeoPointsList == null) {
            mGeoPointsList = new ArrayList<LatLng>();
        }

        mGeoPointsList.clear();

        if (null != locations && locations.size() > 0) {
            int count = locations.size();
            for (int i = 0; i < count; i++) {
                LocationInfo info = (LocationInfo) locations.elementAt(i);
                // Only latitudes strictly between 0 and 180 are kept, so a fix at 0 is dropped.
                if (info.getLat() > 0 && info.getLat() < 180) {
                    LatLng gpoint = new LatLng(info.getLat(), info.getLon());
                    LatLng llB = new CoordinateConverter().coord(gpoint).from(CoordinateConverter.CoordType.GPS).convert();
                    mGeoPointsList.add(llB);
                }
            }
        }

        // 对路点数据进行滤波
        mGeoPointsList = MapUtil.filtrationInvalidPoint(mGeoPointsList,
                FILTRATION_RANGE);


        ShowMap showMap = ShowMap.getShowMap();

        // Because && binds tighter than ||, this is false only when showMap is non-null and its
        // hasTrack equals "2". A null showMap, or any other value such as "1", "0" or null, draws
        // the points.
        if (showMap != null && "1".equals(showMap.getHasTrack()) || showMap == null
                || !"2".equals(showMap.getHasTrack())) {
            // The filtered list may come back null or empty; in that case the time title is hidden
            // and an error toast is shown.
            if (mGeoPointsList != null && mGeoPointsList.size() > 0) {
                movePoints = mGeoPointsList;
                viewTrack();
            } else {
                mTitle_trackTime.setVisibility(View.GONE);
                ToastUtil.showInfoToast(getActivity(), getString(R.string.getlocation_erro), ToastUtil.Position.TOP);
            }
        } else {
            mLastRoadTime = showMap.getLastTrackDate();
            lookHistorytrack();
        }

    }

    protected void resetActivityTitle() {
        getActivity().setTitle(R.string.map_title4);

    }


    /**
     * Redraws the map for mGeoPointsList, which both callers ensure is non-empty. It clears the
     * overlays, draws a polyline for two or more points, adds start and end markers, fits the
     * view, and re-binds the moving overlay. Any exception is caught and printed, leaving whatever
     * was drawn up to that point.
     */
    private void viewTrack() {
        try {
            if (!isCurrentRount) {
                resetActivityTitle();
            }
            mTitle_trackTime.setVisibility(View.VISIBLE);
            ShowMap showMap = ShowMap.getShowMap();
            if (showMap != null && showMap.getStartTime() != null) {
                // Takes characters 11 to 15 of each time and the first 10 of the end time. Both
                // times must therefore be at least 16 characters long and the end time non-null;
                // otherwise the catch skips the rest of the redraw.
                String startTime = showMap.getStartTime().substring(11, 16);
                String endTime = showMap.getEndTime().substring(11, 16);

                String time = showMap.getEndTime().substring(0, 10) + " "
                        + startTime + getString(R.string.zhi) + endTime;
                mTitle_trackTime.setText("查询时间段：" + time);

                String titleStr = mTitle_trackTime.getText().toString();
                // The prefix is 6 characters and the date part 10, so the text is 27 characters
                // plus the length of R.string.zhi. Only when that string is one character long (a
                // total of 28) are the first 16 characters, the prefix and the date, tinted.
                if (titleStr.length() == 28) {
                    SpannableStringBuilder spanBuilder = new SpannableStringBuilder(titleStr);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.alph56_white));
                    spanBuilder.setSpan(foregroundColorSpan, 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTitle_trackTime.setText(spanBuilder);
                }
            }

            mBaiduMap.clear();

            int length = mGeoPointsList.size();
            LatLng start = mGeoPointsList.get(0);
            LatLng end = mGeoPointsList.get(length - 1);

            // A single point gets only the two markers, both at the same position.
            if (length > 1) {
                OverlayOptions ooPolyline = new PolylineOptions().width(11)
                        .color(getResources().getColor(R.color.cg_blue))
                        .points(mGeoPointsList);
                mBaiduMap.addOverlay(ooPolyline);
            }

            OverlayOptions ooMarkA = new MarkerOptions().position(start)
                    .icon(bdStart).perspective(false)
                    .zIndex(8);
            mBaiduMap.addOverlay(ooMarkA);

            // The end marker's z-index of 10 is above the start marker's 8, so it draws on top
            // when the two coincide.
            OverlayOptions ooMarkB = new MarkerOptions().position(end)
                    .icon(bdEnd).perspective(false)
                    .zIndex(10);
            mBaiduMap.addOverlay(ooMarkB);


            Resources res = getResources();
            int maxDiff = res.getDimensionPixelSize(R.dimen.track_time_title_padding);
            int maxVert = res.getDimensionPixelSize(R.dimen.track_time_title_height);

            MapUtil.fitPoints(mMapView, mGeoPointsList);

            if (mElectricCar == null) {
                mElectricCar = new MovingOverLay();
            }

            movePoints = mGeoPointsList;
            // The overlay receives the start point and the full list; the listener is set again on
            // each redraw, and resetMove prepares playback from the start.
            mElectricCar.addOnMap(getActivity(), mMapView, start, movePoints);
            mElectricCar.setElectricCarStateListener(this);
            mElectricCar.resetMove();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for the date-bounded queries from searchHisRoute and lookHistorytrack; success goes
     * to dealSelectedLocations, and the progress dialog is closed on both outcomes.
     */
    HttpResponseHandler<Vector<Object>> selectJobCallback = new HttpResponseHandler<Vector<Object>>() {
        @Override
        public void onStart() {
            dialog(getString(R.string.getlocation_wait));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, Vector<Object> response) {
            cancelDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, Vector<Object> response) {
            dealSelectedLocations(response);
            cancelDialog();
        }
    };

    /**
     * Unlike dealLocations, this builds a fresh list, skips MapUtil filtering and never consults
     * ShowMap.
     */
    private void dealSelectedLocations(Vector<Object> locations) {

        // Here an empty response, or points that all fail the latitude check, keep the previous
        // track on the map.
        if (locations != null && locations.size() > 0) {

            mGeoPointsList = new ArrayList<LatLng>();
            int count = locations.size();
            for (int i = 0; i < count; i++) {
                LocationInfo info = (LocationInfo) locations.elementAt(i);
                if (info.getLat() > 0 && info.getLat() < 180) {
                    LatLng gpoint = new LatLng(info.getLat(), info.getLon());
                    LatLng llB = new CoordinateConverter().coord(gpoint).from(CoordinateConverter.CoordType.GPS).convert();
                    mGeoPointsList.add(llB);
                }
            }

            // When every point is rejected only a toast is shown; unlike the empty-response
            // branch, the time title stays as it was.
            if (mGeoPointsList.isEmpty()) {
                ToastUtil.showInfoToast(getActivity(), getString(R.string.getlocation_erro), ToastUtil.Position.TOP);
                return;
            }
            movePoints = mGeoPointsList;
            viewTrack();

        } else {
            mTitle_trackTime.setVisibility(View.GONE);
            ToastUtil.showInfoToast(getActivity(), getString(R.string.getlocation_erro), ToastUtil.Position.TOP);
        }
    }

    /**
     * Each call builds and shows a new indeterminate, cancelable dialog and stores it for
     * cancelDialog.
     */
    void dialog(String message) {
        mProgressDialog = new MaterialDialog.Builder(getActivity()).content(message).progress(true, 0).cancelable(true).show();
    }

    void cancelDialog() {
        // Nulling the field makes repeated calls, for example from a callback and then the
        // dialog's No button, do nothing.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }


    @Override
    public void onStateChange(MovingOverLay.MoveStatus state) {
        switch (state) {
            case END_RUN:
                if (mElectricCar != null) {
                    mElectricCar.removeOnMap();
                }

                btnPlay.setText("重播");
                btnPlay.setBackgroundResource(R.drawable.trace_play_button);

                btnEnd.setEnabled(false);
                break;
            case START_RUN:
                btnPlay.setText("暂停");
                btnPlay.setBackgroundResource(R.drawable.trace_pause_button);

                btnEnd.setEnabled(true);
                break;
            case STOP_RUN:
                btnPlay.setText("继续");
                btnPlay.setBackgroundResource(R.drawable.trace_play_button);

                btnEnd.setEnabled(true);
                break;
            case RUNNING:
                btnEnd.setEnabled(true);
                break;
            case RESET:
                btnPlay.setText("播放");
                btnPlay.setBackgroundResource(R.drawable.trace_play_button);

                btnEnd.setEnabled(true);
                break;
        }
    }
}
