/*
 * Shows a cloud-service status screen for one vehicle device. It fills in fault state, update time
 * and total mileage from a locally stored status record. It also fills in the last reported
 * location and a single-day mileage from the server. The device comes in as a serialized intent
 * extra. Its serial number keys every lookup, and a paired RK600 record read from the local
 * database decides whether the server-backed parts and the track and record buttons can be used.
 * The location text arrives in two stages: a server call stores the status and starts a reverse
 * geocode, and the geocoder's listener then writes the address. A return from the equipment screen
 * reruns the whole load.
 */
package com.tallefen.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.akexorcist.bluetoothspp.BluetoothSPP;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.RK600Dao;
import com.tallefen.car.dao.UeStatusDao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.OneDayMilesResponse;
import com.tallefen.car.model.RK600;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.SpiritStatusInfo;
import com.tallefen.car.model.SpiritStatusResponse;
import com.tallefen.car.model.UeStatus;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CloudServiceActivity extends BaseActivity {
    /**
     * Request code for the equipment screen; onActivityResult matches it to rerun init() after
     * that screen closes.
     */
    public static final int REQUEST_MY_EQUIPMENT_CODE = 101;
    private CarWizardUser mCarWizardUser;
    private CGDevice mDevice;
    /**
     * Set by the server success handler just before reverseGeoCode is started. The geocoder
     * listener reads its location time, so it must be assigned before any reverse geocode is
     * issued.
     */
    private SpiritStatusInfo spiritStatus;
    private LinearLayout faultLayout;
    private TextView locAddressText;
    private TextView updateDateText;
    private TextView faultText;
    private TextView totalMileText;
    private TextView oneDayMilesText;
    private TextView milesTitle;
    private ImageView faultImg;
    /**
     * Built from the first locally stored RK600 row, or null when there is none. Null disables the
     * location and mileage requests and sends the track and record buttons to a tips page instead.
     */
    private CGDevice rk600Device;
    /**
     * Created in initBaiduMap and released in onDestroy. getUeStatusInfo uses it, so it must exist
     * before that call.
     */
    private GeoCoder mSearch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_service);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Same extra key that the outgoing intents use. Its serial number is needed by every local
        // query, so a missing extra fails in the first background lookup.
        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

        faultLayout  = (LinearLayout) findViewById(R.id.faultLayout);

        locAddressText = (TextView) findViewById(R.id.locAddressText);
        updateDateText = (TextView) findViewById(R.id.updateDateText);
        faultText = (TextView) findViewById(R.id.faultText);
        totalMileText = (TextView) findViewById(R.id.totalMileText);
        oneDayMilesText = (TextView) findViewById(R.id.oneDayMilesText);
        milesTitle = (TextView) findViewById(R.id.milesTitle);
        faultImg = (ImageView) findViewById(R.id.faultImg);

        init();
    }

    /**
     * Attaches or removes the tap handler on the fault row. Tapping opens the fault screen only
     * while the Bluetooth link reports connect state 2; otherwise it shows a dismiss-only notice.
     */
    private void setFaultClickListener(boolean isClickListener) {
        if (isClickListener) {
            faultLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BluetoothSPP bt = BluetoothProxy.getInstance().getBluetoothSPP();
                    if (bt != null && bt.getConnectState() == 2) {
                        Intent intent = new Intent(CloudServiceActivity.this, FaultNewActivity410.class);
                        intent.putExtra("CarWizardMessageObj", mDevice);
                        startActivity(intent);
                    } else {
                        new AlertDialogWrapper.Builder(CloudServiceActivity.this)
                                .setTitle(getString(R.string.please_note))
                                .setMessage(getString(R.string.show_fault_tips))
                                .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            });
        } else {
            // Clearing the listener keeps a stale handler from staying active after a reload shows
            // no fault.
            faultLayout.setOnClickListener(null);
        }
    }

    /**
     * Order matters here. initRK600Device runs synchronously and must precede the two network
     * calls, which check rk600Device. initBaiduMap must precede getUeStatusInfo because its
     * success path calls mSearch.reverseGeoCode. initUeStatus runs in the background and finishes
     * whenever its query does.
     */
    public void init() {
        //读取本地车况信息
        initUeStatus();
        //初始化RK600信息
        initRK600Device();
        //百度地图
        initBaiduMap();
        //获取位置信息
        getUeStatusInfo();
        //获取单日里程
        getOneDayMiles();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The result is set before finish() so the caller receives RESULT_OK on up-navigation.
        setResult(RESULT_OK);
        finish();
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cloud_service_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.help:
                showCloudHelp();
                break;
            default:
                // Any item other than help, such as the home button, falls through to the base
                // handling, and its return value is passed back.
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    public void toLocTrack(View view) {
        Intent intent=new Intent(this, LocTrackActivity.class);
        // Without an RK600 pairing no track screen opens; the tips page is shown under the track
        // label instead.
        if (rk600Device != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("CarWizardMessageObj", rk600Device);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            showTipsNoRK600(getString(R.string.loc_track_label));
        }
    }

    public void toDriveRecord(View view) {
        Intent intent=new Intent(this, DriveRecordActivity.class);
        if (rk600Device != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("CarWizardMessageObj", rk600Device);
            // The activitytype value 2 is read by DriveRecordActivity; this screen only passes it
            // through.
            bundle.putInt("activitytype", 2);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            showTipsNoRK600(getString(R.string.drive_record_label));
        }
    }

    public void toMyEquipment(View view) {
        Intent intent=new Intent(this, MyEquipmentActivity.class);
        Bundle bundle =new Bundle();
        bundle.putSerializable("CarWizardMessageObj", mDevice);
        intent.putExtras(bundle);
        // Started for a result so that onActivityResult can reload everything when the user
        // returns.
        startActivityForResult(intent, REQUEST_MY_EQUIPMENT_CODE);
    }


    private void initBaiduMap() {
        // 初始化搜索模块，注册事件监听
        if (mSearch != null) {
            mSearch.destroy();
        }
        mSearch = GeoCoder.newInstance();
        // Only the reverse geocode callback does anything; forward geocode results are ignored.
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {}
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // On a null result or an error the location text is left as it was.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                } else {
                    String locationDesc;
                    String strInfo = result.getAddress();
                    // With a location time, the "靠近" phrase from index 1 is prefixed to the
                    // address. For example, a fix 5 minutes old gives "5分钟前靠近" followed by the
                    // address.
                    if (spiritStatus.getLocationTime() != null) {
                        String[] locInfos = getLocalTimeString(spiritStatus.getLocationTime());
                        locationDesc = locInfos[1] + strInfo;
                    } else {
                        locationDesc = strInfo;
                    }
                    // locationDesc can be null only when there is no location time and the
                    // geocoder returned a null address.
                    if (locationDesc != null) {
                        locAddressText.setText(locationDesc);
                    } else {
                        locAddressText.setText("无位置信息");
                    }
                }
            }
        });
    }

    public void getUeStatusInfo() {
        if (rk600Device != null) {
            // The request uses the RK600 serial, not mDevice's serial, and it needs a stored user
            // for the user key.
            CGAppClient.getUeStatusInfo(this, mCarWizardUser.getmUserKey(), rk600Device.getSpiritSn(), new HttpResponseHandler<SpiritStatusResponse>() {

                @Override
                public void onStart() {}

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SpiritStatusResponse errorResponse) {
                    // Toasts are skipped once the activity is finishing.
                    if (!isFinishing()) {
                        ToastUtil.showErrorToast(CloudServiceActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString, SpiritStatusResponse baseResponse) {
                    if (baseResponse != null) {
                        if (!isFinishing()) {
                            // State 0 carries data. State -2 posts an event for other subscribers
                            // and leaves the location text alone. Any other state shows
                            // no-location plus the server message, or a network error if no
                            // message was sent.
                            int state = baseResponse.getState();
                            if (state == 0) {
                                SpiritStatusInfo spiritStatusInfo = baseResponse.getData();
                                spiritStatus = spiritStatusInfo;
                                // A longitude above 0.0 is the test for a usable fix. Zero or
                                // negative values are shown as no location.
                                if (spiritStatusInfo.getLon() > 0.0) {
                                    LatLng gpoint = new LatLng(spiritStatusInfo.getLat(), spiritStatusInfo.getLon());
                                    CoordinateConverter converter = new CoordinateConverter();
                                    // The raw GPS point is converted into the map SDK's coordinate
                                    // system before reverse geocoding; the address arrives later
                                    // in the listener set up in initBaiduMap.
                                    converter.coord(gpoint);
                                    converter.from(CoordinateConverter.CoordType.GPS);
                                    LatLng desLatLng = converter.convert();
                                    mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                                            .location(desLatLng));
                                } else {
                                    locAddressText.setText("无位置信息");
                                }
                            } else if (state == RespState.SESSION_TIME_OUT) {
                                EventBus.getDefault().post(new MyEvent(5, 3));
                            } else {
                                locAddressText.setText("无位置信息");
                                if (baseResponse.getMessage() != null) {
                                    ToastUtil.showInfoToast(CloudServiceActivity.this, baseResponse.getMessage(), ToastUtil.Position.TOP);
                                } else {
                                    ToastUtil.showErrorToast(CloudServiceActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                                }
                            }
                        }
                    } else {
                        // A null parsed body is treated like a network error, even when
                        // isFinishing is already true.
                        ToastUtil.showErrorToast(CloudServiceActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }
                }
            });
        } else {
            // Without an RK600 no request is made, and the text says so.
            locAddressText.setText(getString(R.string.not_rk600));
        }
    }

    private void getOneDayMiles() {
        if (rk600Device != null) {
            CGAppClient.calcMiles(this, mCarWizardUser.getmUserKey(), rk600Device.getSpiritSn(), new HttpResponseHandler<OneDayMilesResponse>() {

                @Override
                public void onStart() {}

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, OneDayMilesResponse errorResponse) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString, OneDayMilesResponse response) {
                    // A missing body, a missing data object or an empty miles string all show the
                    // not-applicable text instead.
                    if (response != null && response.getData() != null && !TextUtils.isEmpty(response.getData().getMiles())) {
                        String miles = response.getData().getMiles();
                        //米换算为公里（舍去小数）
                        final long oneDayMilesValueKM = Long.parseLong(miles) /1000;
                        final String endDate = response.getData().getEndData();
                        // The local status query runs off the main thread; onPostExecute then
                        // updates the views on the main thread.
                        new AsyncTask<Void, Void , UeStatus>() {

                            @Override
                            protected UeStatus doInBackground(Void... params) {
                                return UeStatusDao.queryUeStatusByUeSn(CloudServiceActivity.this, mDevice.getSpiritSn());
                            }

                            @Override
                            protected void onPostExecute(UeStatus ueStatus) {
                                super.onPostExecute(ueStatus);

                                // When a usable total is stored, a day value above it is shown as
                                // not applicable. For example, 12 against a total of 10 shows not
                                // applicable, while 8 shows "8". When no total is stored, the day
                                // value is shown as is.
                                if (ueStatus != null && !TextUtils.isEmpty(ueStatus.getTotalMile())  && !getString(R.string.not_applicable).equals(ueStatus.getTotalMile())) {
                                    int totalMile = Integer.parseInt(ueStatus.getTotalMile());
                                    if (oneDayMilesValueKM > totalMile) {
                                        oneDayMilesText.setText(getString(R.string.not_applicable));
                                    } else {
                                        oneDayMilesText.setText(String.valueOf(oneDayMilesValueKM));
                                    }
                                } else {
                                    oneDayMilesText.setText(String.valueOf(oneDayMilesValueKM));
                                }
                                // The title says "today" only when the end time falls on the
                                // current day; otherwise it reads as the latest single-trip
                                // mileage. With no end date the title is left unchanged.
                                if (!TextUtils.isEmpty(endDate)) {
                                    Date date = Common.parseStringToDate(endDate, "yyyy-MM-dd HH:mm:ss");
                                    boolean isCurrentDay = Common.isCurrentDay(date);
                                    if (isCurrentDay) {
                                        milesTitle.setText(getString(R.string.today_mileage_label));
                                    } else {
                                        milesTitle.setText(getString(R.string.lately_single_mileage_label));
                                    }
                                }
                            }
                        }.execute();
                    } else {
                        oneDayMilesText.setText(getString(R.string.not_applicable));
                    }
                }
            });
        } else {
            oneDayMilesText.setText(getString(R.string.not_applicable));
        }
    }


    private void initUeStatus() {
        // The same local status lookup as in getOneDayMiles, run in the background; the result,
        // possibly null, goes to initUeStatusWithUI.
        new AsyncTask<Void, Void , UeStatus>() {

            @Override
            protected UeStatus doInBackground(Void... params) {
                return UeStatusDao.queryUeStatusByUeSn(CloudServiceActivity.this, mDevice.getSpiritSn());
            }

            @Override
            protected void onPostExecute(UeStatus ueStatus) {
                super.onPostExecute(ueStatus);
                initUeStatusWithUI(ueStatus);
            }
        }.execute();
    }


    private void initUeStatusWithUI(UeStatus ueStatus) {
        // The listener is reset first so that a reload always starts without a fault handler, and
        // only the fault branch adds it back.
        setFaultClickListener(false);
        if (ueStatus != null) {
            // 创建时间在1天内
            if (!TextUtils.isEmpty(ueStatus.getCreateTime()) && !Common.isOneDaysAgo(ueStatus.getCreateTime())) {
                String date = getUpdateTimeString(ueStatus.getCreateTime());
                if (date != null) {
                    updateDateText.setText(getString(R.string.ue_status_update_time, date));
                } else {
                    updateDateText.setText(getString(R.string.not_applicable));
                }

                // isFault 1 means a fault and enables tapping through to details, 0 means healthy,
                // and any other value shows unknown with no icon.
                if (ueStatus.getIsFault() == 1) {
                    faultText.setText("发现故障");
                    faultImg.setVisibility(View.VISIBLE);
                    faultImg.setImageResource(R.drawable.ic_cloud_fault_ind);
                    //点击查看故障
                    setFaultClickListener(true);
                } else if (ueStatus.getIsFault() == 0) {
                    faultText.setText("非常好");
                    faultImg.setVisibility(View.VISIBLE);
                    faultImg.setImageResource(R.drawable.ic_verified_user);
                } else {
                    faultImg.setVisibility(View.GONE);
                    faultText.setText("未知");
                }
                if (!TextUtils.isEmpty(ueStatus.getTotalMile())) {
                    totalMileText.setText(ueStatus.getTotalMile());
                } else {
                    totalMileText.setText(getString(R.string.not_applicable));
                }
            } else {
                // A stale record hides the mileage and fault details and shows the stale-update
                // text.
                totalMileText.setText(getString(R.string.not_applicable));
                faultText.setText("未知");
                updateDateText.setText(getString(R.string.ue_status_seven_days_ago));
                faultImg.setVisibility(View.GONE);
            }
        } else {
            // No local record at all: the text says the vehicle has not been connected from this
            // phone.
            totalMileText.setText(getString(R.string.not_applicable));
            faultText.setText("未知");
            updateDateText.setText("车况信息未知，您尚未使用当前手机连接车辆");
            faultImg.setVisibility(View.GONE);
        }
    }


    /**
     * Loads a drawable and sets its bounds to its minimum size, because setCompoundDrawables draws
     * only within bounds already set on the drawable.
     */
    private void drawableLeft(TextView textView, int drawableValue) {
        Drawable drawableLeft = getResources().getDrawable(drawableValue);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        textView.setCompoundDrawables(drawableLeft, null, null, null);
    }


    private void initRK600Device() {
        // Only the first stored RK600 for this serial is used; any later rows are ignored.
        List<RK600> rk600List = RK600Dao.getRK600FromDB(this, mDevice.getSpiritSn());
        if (rk600List != null && rk600List.size() > 0) {
            RK600 rk600 = rk600List.get(0);
            rk600Device = new CGDevice();
            rk600Device.setSpiritSn(rk600.getRk600Sn());
            // The stored type is text; Integer.parseInt throws if it is not a whole number.
            rk600Device.setType(Integer.parseInt(rk600.getRk600Type()));
            rk600Device.setImsi(rk600.getImei());
            rk600Device.setEffectDate(rk600.getRk600ExpirationDate());
        } else {
            // Set to null explicitly so that a reload after the pairing is removed clears the
            // device left from an earlier load.
            rk600Device = null;
        }
    }

    private void showTipsNoRK600(String title) {
        Intent intents = new Intent();
        intents.setClass(this, WebContentActivity.class);
        intents.putExtra("TAG_TITLE", title);
        // The same tips page is shown for both buttons; only the title differs.
        intents.putExtra("TAG_URL", AppConfig.WEB_PAGE_URL + "tips.html?ueType=5");
        startActivity(intents);
    }

    /**
     * 显示帮助页面
     */
    private void showCloudHelp() {
        Intent intents = new Intent();
        intents.setClass(this, WebContentActivity.class);
        intents.putExtra("TAG_TITLE", "帮助");
        intents.putExtra("TAG_URL", AppConfig.WEB_PAGE_URL + "cloudHelp.html");
        startActivity(intents);
    }

    /**
     * 车况更新日期
     */
    private String getUpdateTimeString(String createTime) {
        // m is the number of minutes from createTime to now, parsed in the same pattern as the
        // server timestamps.
        long m = Common.getIntervalMinToNowTime(createTime, "yyyy-MM-dd HH:mm:ss");
        String updateDateStr;
        // For example, m = 0 gives "刚刚", m = 30 gives "30分钟前", and m = 90 on the same day gives a
        // time such as "14:05". Negative values, meaning a future time, also take the date-format
        // branch.
        if (m == 0) {
            updateDateStr = "刚刚";
        } else if (m > 0 && m < 60) {
            updateDateStr = String.valueOf(m) + "分钟前";
        } else {
            SimpleDateFormat sf;
            Date time = Common.parseStringToDate(createTime, "yyyy-MM-dd HH:mm:ss");
            // The format widens with age: time only today, month and day this year, and the full
            // date otherwise.
            if (Common.isCurrentDay(time)) {
                sf = new SimpleDateFormat("HH:mm");
            } else {
                boolean isCurrentYear = Common.isCurrentYear(time);
                if (isCurrentYear) {
                    sf = new SimpleDateFormat("MM-dd HH:mm");
                } else {
                    sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                }
            }
            updateDateStr = sf.format(time);
        }
        return updateDateStr;
    }

    /**
     * @param locationTime 位置时间
     * @return 第1个是位置时间,第2个是带有"靠近"的字符串
     */
    private String[] getLocalTimeString(String locationTime) {
        // Index 0 holds the bare time text and index 1 the same text with "靠近" appended. Only
        // index 1 is read in this class.
        String[] locInfos = new String[2];
        long m = Common.getIntervalMinToNowTime(locationTime, "yyyy-MM-dd HH:mm:ss");
        if (m == 0) {
            locInfos[0] = "CR";
            locInfos[1] = "当前靠近";
        } else if (m > 0 && m < 15) {
            locInfos[0] = String.valueOf(m) + "分钟前";
            locInfos[1] = String.valueOf(m) + "分钟前靠近";
        } else {
            // Unlike the update time, there is no time-only form for today. A fix from earlier
            // today still shows month, day and time.
            SimpleDateFormat sf;
            Date time = Common.parseStringToDate(locationTime, "yyyy-MM-dd HH:mm:ss");
            if (Common.isCurrentYear(time)) {
                sf = new SimpleDateFormat("MM-dd HH:mm");
            } else {
                sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            }
            locInfos[0] = sf.format(time);
            locInfos[1] = sf.format(time) + "靠近";
        }
        return locInfos;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The geocoder is released here; it may be null if creation failed before initBaiduMap
        // ran.
        if (mSearch != null) {
            mSearch.destroy();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload runs for the equipment request code whatever the result code, so cancelling
        // that screen also refreshes this one.
        switch (requestCode) {
            case REQUEST_MY_EQUIPMENT_CODE:
                //重新加载数据
                init();
                break;
        }
    }
}
