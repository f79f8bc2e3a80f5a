/*
 * Shows the live status of one tracking device and lets the user act on it. The device comes from
 * the host activity's intent or from the parent MainFragment. init then requests its status, and
 * onResume starts a five-second poll that repeats the same request until onPause. Each status
 * reply updates the online and fortification views and is kept in spiritStatus; when it carries a
 * longitude, its converted coordinates go to a reverse geocoder whose callback writes the address
 * and a relative time. Taps open detail screens fed with mDevice and spiritStatus, or send a lock
 * or unlock command whose reply may lead to a confirm dialog and a follow-up status read.
 */
package com.tallefen.car.activity.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tallefen.car.activity.FortificationActivity;
import com.tallefen.car.activity.LocTrackActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.RouteMapActivity;
import com.tallefen.car.activity.SimCardSubDetailActivity;
import com.tallefen.car.activity.UeSubDetailActivity;
import com.tallefen.car.activity.WebContentActivity;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.SpiritStatusInfo;
import com.tallefen.car.model.SpiritStatusResponse;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.PopMenuAction;
import com.tallefen.car.view.SubSwipeRefreshLayout;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own pull-to-refresh and click listener, so every clickable view, including those in
 * the popup menu, is routed through onClick by view id.
 */
public class GPSDeviceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    RelativeLayout vendorBtn;

    TextView vendorTxt;

    CircleImageView vendorIcon;

    LinearLayout lockBtn;

    LinearLayout unLockBtn;

    CircleImageView ueImageView;

    RelativeLayout acMoreLayout;

    LinearLayout yunBtn;

    ImageView onLineImageView;

    ImageView lockImageView;

    TextView ueOnlineState;

    TextView ueProtectState;

    TextView ueLocationInfo;

    TextView uelocTimeInfo;

    SubSwipeRefreshLayout swipeLayout;

    /**
     * Inflated once in onCreateView and reused by every popup menu, so it may still be attached to
     * the parent of an earlier popup when shown again.
     */
    View moreActionView;
    View locationLayout;
    View trackLayout;

    CarWizardUser mCarWizardUser;
    /**
     * Device on screen, set in onCreateView, init or switchDevice. onResume, showYunService and
     * getUeStatusInfo read it without a null check, so they rely on init having found a device.
     */
    CGDevice mDevice;
    /**
     * Last successful status reply; null until the first one arrives, and the location and track
     * screens refuse to open while it is null.
     */
    SpiritStatusInfo spiritStatus;
    /**
     * At most one progress dialog is referenced here; dialog() cancels the previous one before
     * creating a new one.
     */
    MaterialDialog mProgressDialog;

    /**
     * Created once by initBaiduMap and released in onDestroy; its reverse-geocode listener fills
     * in the address text.
     */
    GeoCoder mSearch = null;

    /**
     * Poll timer; replaced on each cycleGetUeStatusInfo call and cancelled by stopGetUeStatusInfo.
     */
    Timer mTimer;
    /**
     * Non-null while the popup menu is showing, which lets showMoreAction act as a toggle.
     */
    PopMenuAction moreAction;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Built in onCreateView: the same head placeholder is used while loading, for an empty URI and
     * on failure, and images are cached in memory and on disk.
     */
    private DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any open Bluetooth link is dropped when this screen is created; switchDevice does the
        // same when another device is chosen.
        if (BluetoothProxy.getInstance().isConnected()) {
            BluetoothProxy.getInstance().disConnect();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_gps_device_detail, container, false);
        // First lookup of the device from the host intent; it can be null, and init then tries
        // again and falls back to the parent fragment.
        mDevice = (CGDevice) getActivity().getIntent().getSerializableExtra("CarWizardMessageObj");
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        // Inflated with no parent, so the layout params are set by hand on the next lines, with
        // the height taken from a dimension resource.
        moreActionView = inflater.inflate(R.layout.more_gps_action_view, null, false);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                this.getResources().getDimensionPixelSize(R.dimen.pop_gps_more_action_height));
        moreActionView.setLayoutParams(ll);
        locationLayout = moreActionView.findViewById(R.id.locationLayout);
        locationLayout.setOnClickListener(this);
        trackLayout = moreActionView.findViewById(R.id.trackLayout);
        trackLayout.setOnClickListener(this);
        lockImageView = (ImageView) view.findViewById(R.id.lockStatusImg);
        onLineImageView = (ImageView) view.findViewById(R.id.online_ind);
        ueOnlineState = (TextView) view.findViewById(R.id.ueOnlineState);
        ueProtectState = (TextView) view.findViewById(R.id.ueProtectState);
        // Tapping the online state opens the SIM detail and tapping the protect state opens
        // fortification; both are checked in onClick.
        ueOnlineState.setOnClickListener(this);
        ueProtectState.setOnClickListener(this);
        ueLocationInfo = (TextView) view.findViewById(R.id.ueLocationInfo);
        uelocTimeInfo = (TextView) view.findViewById(R.id.uelocTimeInfo);
        // Both location texts open the same location screen as the popup's location entry.
        ueLocationInfo.setOnClickListener(this);
        uelocTimeInfo.setOnClickListener(this);
        vendorTxt = (TextView) view.findViewById(R.id.vendorTxt);
        vendorIcon = (CircleImageView) view.findViewById(R.id.vendorIcon);
        yunBtn = (LinearLayout) view.findViewById(R.id.yunBtn);
        yunBtn.setOnClickListener(this);
        vendorBtn = (RelativeLayout) view.findViewById(R.id.chechang);
        vendorBtn.setOnClickListener(this);
        lockBtn = (LinearLayout) view.findViewById(R.id.btn_lock);
        lockBtn.setOnClickListener(this);
        unLockBtn = (LinearLayout) view.findViewById(R.id.btn_unlock);
        unLockBtn.setOnClickListener(this);
        acMoreLayout = (RelativeLayout) view.findViewById(R.id.ac_more);
        acMoreLayout.setOnClickListener(this);
        ueImageView = (CircleImageView) view.findViewById(R.id.ue_image_view);
        ueImageView.setOnClickListener(this);
        swipeLayout = (SubSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(
                R.color.gplus_color_1,
                R.color.gplus_color_2,
                R.color.gplus_color_3,
                R.color.gplus_color_4);

        // Placeholder and caching rules shared by onResume and switchDevice when they load the
        // device photo.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_head)
                .showImageForEmptyUri(R.drawable.ic_head)
                .showImageOnFail(R.drawable.ic_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here rather than in onCreateView because it needs the activity's intent and
        // the parent fragment.
        init();
    }

    /**
     * Resolves the device in order: current field, host intent, then the parent fragment's
     * selection. With no device the app is restarted; otherwise vendor branding is set, a refresh
     * with spinner starts and the geocoder is prepared.
     */
    public void init() {
        if (mDevice == null) {
            mDevice = (CGDevice) getActivity().getIntent()
                    .getSerializableExtra("CarWizardMessageObj");
        }
        if (mDevice == null) {
            // When the intent has no device, this fragment must be nested in a MainFragment, or
            // the cast fails.
            mDevice = ((MainFragment) getParentFragment()).getSelectedDevice();
        }

        // No device from any source: a toast is shown, the activity closes and MainActivity is
        // started again.
        if (mDevice == null) {
            ToastUtil.showInfoToast(getActivity(), "内存占用高即将重新启动", ToastUtil.Position.TOP);
            getActivity().finish();
            startActivity(new Intent(getActivity(), MainActivity.class));
        } else {
            vendorIcon.setImageResource(AppConfig.getDetailLogoByFirmId(mDevice.getFirmId()));
            vendorTxt.setText(AppConfig.getDetailVenderTextByFirmId(mDevice.getFirmId()));

            onRefresh();
            // initBaiduMap returns early once mSearch exists, so switchDevice can call init
            // repeatedly and keep one GeoCoder.
            initBaiduMap();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.locationLayout:
                getLocationDetail();
                break;
            case R.id.uelocTimeInfo:
                getLocationDetail();
                break;
            case R.id.ueLocationInfo:
                getLocationDetail();
                break;
            case R.id.yunBtn:
                showYunService();
                break;
            case R.id.chechang:
                vendorInfo();
                break;
            case R.id.ac_more:
                showMoreAction();
                break;
            case R.id.trackLayout:
                getTrackDetail();
                break;
            case R.id.ueProtectState:
                getFortification(v);
                break;
            case R.id.ue_image_view:
                getUeDetail();
                break;
            case R.id.ueOnlineState:
                getSimDetail();
                break;
            // Lock and unlock share the same checks: no device shows an error toast and an isBind
            // value of 1 shows the examine tip instead of sending a command.
            case R.id.btn_lock:
            case R.id.btn_unlock:
                if (mDevice != null) {
                    if (mDevice.getIsBind() == 1) {
                        ToastUtil.showInfoToast(getActivity(), getString(R.string.info_examine_tip), ToastUtil.Position.TOP);
                        return;
                    }
                    switch (v.getId()) {
                        case R.id.btn_lock: {
                            // Lock sends the command "KQ" and unlock "GB", each with its own
                            // progress note shown by ProtectSettingCallBack while the request
                            // runs.
                            CGAppClient.protectSetting(getActivity(),
                                    mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(),
                                    "KQ", new ProtectSettingCallBack("KQ", "设防中"));
                            break;
                        }
                        case R.id.btn_unlock:
                            CGAppClient.protectSetting(getActivity(),
                                    mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(),
                                    "GB", new ProtectSettingCallBack("GB", "撤防中"));
                            break;
                    }
                } else {
                    ToastUtil.showInfoToast(getActivity(), getString(R.string.getlocation_erro), ToastUtil.Position.TOP);
                }
                break;
        }
    }

    /**
     * Skips showing when the activity is closing, so no dialog is attached to a window on its way
     * out. The single button sits in the negative slot but carries the confirm label and runs
     * clickListener.
     */
    private void confirmAlertDialog(String message, DialogInterface.OnClickListener clickListener) {
        if (!getActivity().isFinishing()) {
            new AlertDialogWrapper.Builder(getActivity())
                    .setTitle(getString(R.string.tip))
                    .setMessage(message)
                    .setNegativeButton(getString(R.string.confirm), clickListener)
                    .show();
        }
    }

    /**
     * Toggles the popup: a tap while it is open dismisses it; otherwise a new popup is built
     * around the shared moreActionView.
     */
    private void showMoreAction() {
        // An Android view can have only one parent, so the reused content view is detached from
        // any earlier popup before it is set again.
        ViewGroup vg = (ViewGroup) moreActionView.getParent();
        if (vg != null) {
            vg.removeAllViews();
        }
        if (moreAction != null) {
            moreAction.dismiss();
            moreAction = null;
        } else {
            moreAction = PopMenuAction
                    .createBuilder(getActivity(), getFragmentManager())
                    .setContentView(moreActionView)
                    .setFrom(1)
                    .setCancelableOnTouchOutside(true)
                    .show();
            moreAction.setActionSheetListener(new PopMenuAction.ActionSheetListener() {
                @Override
                public void onDismiss(PopMenuAction actionSheet, boolean isCancel) {
                    // Clearing the reference on dismiss, including a tap outside, makes the next
                    // tap open a fresh popup instead of trying to dismiss the old one.
                    moreAction = null;
                }

                @Override
                public void onOtherButtonClick(PopMenuAction actionSheet, int index) {

                }
            });
        }
    }

    /**
     * Stops any running timer first so only one poll runs. The first poll fires after 5000 ms and
     * then every 5000 ms, passing false so polling never shows the refresh spinner.
     */
    public void cycleGetUeStatusInfo() {
        stopGetUeStatusInfo();

        mTimer = new Timer();

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer's thread; it skips the round when the fragment has no
                // activity and otherwise moves the request to the UI thread, where the callbacks
                // touch views.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getUeStatusInfo(false);
                        }
                    });
                }
            }
        }, 5000, 5000);
    }

    /**
     * Cancels the timer but keeps the reference; cycleGetUeStatusInfo overwrites it with a new
     * Timer.
     */
    public void stopGetUeStatusInfo() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void showYunService() {
        // outFlag is 0 when isBind is 0 and 1 for every other value.
        int isOwner = mDevice.getIsBind() == 0 ? 0 : 1;
        Intent intents = new Intent();
        intents.setClass(getActivity(), WebContentActivity.class);

        // Default title is the nickname label plus the serial in brackets, such as "label[SN1]"; a
        // non-empty device nickname replaces it.
        String yunTitle = getString(R.string.spirit_nickname) + "[" + mDevice.getSpiritSn() + "]";
        if (!TextUtils.isEmpty(mDevice.getNickName())) {
            yunTitle = mDevice.getNickName();
        }
        intents.putExtra("TAG_TITLE", yunTitle);

        // Query parameters are serial, session key, owner flag, SIM number, IMSI (empty text when
        // null or empty) and expire_time, which is the effect date up to its first space, so "D T"
        // gives "D".
        intents.putExtra("TAG_URL",
                AppConfig.WEB_PAGE_URL + "ueInfo.html?sn="
                        + mDevice.getSpiritSn()
                        + "&sessionId=" + mCarWizardUser.getmUserKey()
                        + "&outFlag=" + isOwner
                        + "&simnum=" + mDevice.getSimNum()
                        + "&imsi=" + (TextUtils.isEmpty(mDevice.getImsi()) ? "" : mDevice.getImsi())
                        + "&expire_time=" + (mDevice.getEffectDate() == null ? null : mDevice.getEffectDate().split(" ")[0])
        );
        startActivity(intents);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the device photo on every resume, but only when a photo URL is set; otherwise
        // the view keeps what it already shows.
        if (!TextUtils.isEmpty(mDevice.getPhotoUrl())) {
            ImageLoader.getInstance().displayImage(mDevice.getPhotoUrl(), ueImageView, options, animateFirstListener);
        }
        // Polling runs only between onResume and onPause, so a hidden screen stops requesting
        // status.
        cycleGetUeStatusInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopGetUeStatusInfo();
    }

    @Override
    public void onDestroy() {
        // The swipe layout stops accepting events before teardown, and the geocoder is destroyed
        // after super.onDestroy.
        if (swipeLayout != null) {
            swipeLayout.setAcceptEvents(false);
        }
        super.onDestroy();
        if (mSearch != null) {
            mSearch.destroy();
        }
        // Clearing the shared list makes the next fragment fade in each photo on its first load
        // again.
        AnimateFirstDisplayListener.displayedImages.clear();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration in onAttach pairs with unregistration in onDetach, so onEvent is delivered
        // only while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * EventBus handler: the user, and with it the session key, is reloaded from the database on
     * every event, and only type 4 with action 5 triggers a refresh.
     */
    public void onEvent(MyEvent event) {
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        if (event.getType() == 4) {
            if (event.getActionID() == 5) {
                onRefresh();
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh is skipped when the fragment has no activity; otherwise it runs with the
        // spinner shown.
        if (getActivity() != null) {
            getUeStatusInfo(true);
        }
    }


    /**
     * Requests the device status for the stored session key and serial. showRefresh is true for
     * pull-to-refresh and init, false for the timer, and only controls the spinner; both callbacks
     * check for an activity first, because getString needs one.
     */
    public void getUeStatusInfo(final boolean showRefresh) {
        CGAppClient.getUeStatusInfo(getActivity(),
                mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(),
                new HttpResponseHandler<SpiritStatusResponse>() {

                    @Override
                    public void onStart() {
                        if (showRefresh) {
                            swipeLayout.setRefreshing(true);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SpiritStatusResponse errorResponse) {
                        if (getActivity() != null) {
                            if (showRefresh) {
                                swipeLayout.setRefreshing(false);
                            }
                            ToastUtil.showErrorToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, SpiritStatusResponse baseResponse) {
                        if (getActivity() != null) {
                            if (showRefresh) {
                                swipeLayout.setRefreshing(false);
                            }
                            // A state of 0 with data updates the screen, a session timeout posts
                            // an event for another listener, and any other state shows the server
                            // message or a network error.
                            if (baseResponse != null) {
                                if (baseResponse.getState() == 0) {
                                    SpiritStatusInfo spiritStatus = baseResponse.getData();
                                    if (spiritStatus == null) {
                                        return;
                                    }
                                    // Stored before the views are updated, so the detail screens
                                    // and the geocoder callback see the latest reply.
                                    GPSDeviceFragment.this.spiritStatus = spiritStatus;

                                    // The online and fortification fields arrive as strings;
                                    // a null, empty or non-numeric value is read as -1.
                                    int onLine = SpiritStatusInfo.parseStatus(spiritStatus.getOnlineStatus());
                                    // Online status 0 means online, 1 means offline; any other
                                    // value, including -1, shows the no-value text and leaves the
                                    // indicator image unchanged.
                                    if (onLine == 0) {
                                        ueOnlineState.setText(getString(R.string.work_onLine));
                                        onLineImageView.setImageResource(R.drawable.ic_ue_on_line);
                                    } else if (onLine == 1) {
                                        ueOnlineState.setText(getString(R.string.unWork_offLine));
                                        onLineImageView.setImageResource(R.drawable.ic_ue_off_line);
                                    } else {
                                        ueOnlineState.setText(getString(R.string.have_no_value));
                                    }

                                    // Fortification 1 shows armed with the lock-on image, 2 shows
                                    // disarmed with lock-off; anything else shows the unknown text
                                    // and keeps the old image.
                                    int fortification = SpiritStatusInfo.parseStatus(spiritStatus.getStatus());
                                    if (fortification == 1) {
                                        ueProtectState.setText(getString(R.string.fortification_open));
                                        lockImageView.setImageResource(R.drawable.key_lock_on);
                                    } else if (fortification == 2) {
                                        ueProtectState.setText(getString(R.string.fortification_close));
                                        lockImageView.setImageResource(R.drawable.key_lock_off);
                                    } else {
                                        ueProtectState.setText(getString(R.string.unknown_status));
                                    }

                                    // A longitude above zero counts as a known position; zero or
                                    // negative clears the time text and shows a fixed no-position
                                    // message.
                                    if (spiritStatus.getLon() > 0) {
                                        LatLng gpoint = new LatLng(spiritStatus.getLat(), spiritStatus.getLon());
                                        // The reported point is converted from GPS coordinates
                                        // into the map SDK's own coordinate system before the
                                        // reverse geocode, and the geocoder listener set up in
                                        // initBaiduMap receives the result.
                                        LatLng gpoint2 = new CoordinateConverter().coord(gpoint).from(CoordinateConverter.CoordType.GPS).convert();
                                        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(gpoint2));
                                    } else {
                                        getString(R.string.local_tip);
                                        uelocTimeInfo.setText("");
                                        ueLocationInfo.setText("当前无位置信息");
                                    }
                                } else if (baseResponse.getState() == RespState.SESSION_TIME_OUT) {
                                    // A session timeout is posted to the EventBus as MyEvent(5, 3)
                                    // for whichever subscriber handles it.
                                    EventBus.getDefault().post(new MyEvent(5, 3));
                                } else {
                                    if (baseResponse.getMessage() != null) {
                                        ToastUtil.showInfoToast(getActivity(), baseResponse.getMessage(), ToastUtil.Position.TOP);
                                    } else {
                                        ToastUtil.showErrorToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                                    }
                                }
                            } else {
                                ToastUtil.showErrorToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }
                        }
                    }

                }
        );
    }

    /**
     * Creates the geocoder once and attaches the listener that turns a reverse-geocode result into
     * the location texts; forward geocode results are ignored.
     */
    private void initBaiduMap() {
        if (mSearch != null) {
            return;
        }
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(
                new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                    }

                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                        // A null result or any error code leaves the location texts as they were.
                        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                            return;
                        }

                        final String strInfo = result.getAddress();

                        // Views are updated on the UI thread; the address is captured in a final
                        // local for the Runnable.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String timeStr = "", timeString = "";
                                String localInfo = strInfo;

                                // With a location time, getLocalTimeString supplies a short label
                                // and a longer phrase; without one, both stay empty and only the
                                // address is shown.
                                if (spiritStatus.getLocationTime() != null) {
                                    String[] infos = getLocalTimeString(spiritStatus.getLocationTime());
                                    timeStr = infos[0];
                                    timeString = infos[1];
                                    localInfo = timeString + localInfo;
                                }

                                // On every path setUeLocationInfo receives the longer time phrase
                                // and the bare address.
                                if (localInfo != null) {
                                    if ("CR".equals(timeStr)) {
                                        GPSDeviceFragment.this.setUeLocationInfo(timeString, strInfo);
                                    } else {
                                        GPSDeviceFragment.this.setUeLocationInfo(timeString, strInfo);
                                    }
                                } else {
                                    GPSDeviceFragment.this.setUeLocationInfo(timeString, strInfo);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Shows the time phrase in a yellow span over its whole length and the address as plain text;
     * an empty time gives an empty span from 0 to 0.
     */
    public void setUeLocationInfo(CharSequence _time, CharSequence _local) {
        SpannableStringBuilder style = new SpannableStringBuilder(_time);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.achieve_level_yellow)), 0, _time.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        uelocTimeInfo.setText(style);
        ueLocationInfo.setText(_local);
    }

    /**
     * isBind 0 opens the fortification screen with the last status reply, which may still be null;
     * 1 shows the examine tip, and any other value does nothing.
     */
    public void getFortification(View view) {
        if (mDevice != null) {
            if (mDevice.getIsBind() == 0) {
                Intent mIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("CarWizardGpsObj", spiritStatus);
                mIntent.putExtras(bundle);
                mIntent.setClass(getActivity(), FortificationActivity.class);
                startActivity(mIntent);
            } else if (mDevice.getIsBind() == 1) {
                ToastUtil.showInfoToast(getActivity(), getString(R.string.info_examine_tip), ToastUtil.Position.TOP);
            }
        } else {
            ToastUtil.showInfoToast(getActivity(), getString(R.string.getlocation_erro), ToastUtil.Position.TOP);
        }
    }

    /**
     * Opens LocTrackActivity with activitytype 1, passing both the device and the last status;
     * before the first successful status read it shows an error toast instead.
     */
    private void getLocationDetail() {
        if (spiritStatus != null) {
            Intent mIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("CarWizardMessageObj", mDevice);
            bundle.putSerializable("CarWizardGpsObj", spiritStatus);
            bundle.putInt("activitytype", 1);
            mIntent.putExtras(bundle);
            mIntent.setClass(getActivity(), LocTrackActivity.class);
            startActivity(mIntent);
        } else {
            ToastUtil.showInfoToast(getActivity(), getString(R.string.getlocation_erro), ToastUtil.Position.TOP);
        }
    }

    /**
     * Opens the vendor page in the web screen, titled by firm id and using the device's own URL;
     * does nothing when there is no device.
     */
    public void vendorInfo() {
        if (mDevice != null) {
            Intent intents = new Intent();
            intents.setClass(getActivity(), WebContentActivity.class);
            intents.putExtra("TAG_TITLE", AppConfig.getDetailVenderTextByFirmId(mDevice.getFirmId()));
            intents.putExtra("TAG_URL", mDevice.getUrl());
            startActivity(intents);
        }
    }

    /**
     * Same as getLocationDetail but opens RouteMapActivity with activitytype 2.
     */
    private void getTrackDetail() {
        if (spiritStatus != null) {
            Intent mIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("CarWizardMessageObj", mDevice);
            bundle.putSerializable("CarWizardGpsObj", spiritStatus);
            bundle.putInt("activitytype", 2);
            mIntent.putExtras(bundle);
            mIntent.setClass(getActivity(), RouteMapActivity.class);
            startActivity(mIntent);
        } else {
            ToastUtil.showInfoToast(getActivity(), getString(R.string.getlocation_erro), ToastUtil.Position.TOP);
        }
    }

    /**
     * isBind 0 opens the device detail screen, 1 shows the examine tip, and any other value does
     * nothing.
     */
    private void getUeDetail() {
        if (mDevice != null) {
            if (mDevice.getIsBind() == 0) {
                Intent mIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("CarWizardMessageObj", mDevice);
                mIntent.putExtras(bundle);
                mIntent.setClass(getActivity(), UeSubDetailActivity.class);
                startActivity(mIntent);
            } else if (mDevice.getIsBind() == 1) {
                ToastUtil.showInfoToast(getActivity(), getString(R.string.info_examine_tip), ToastUtil.Position.TOP);
            }
        } else {
            ToastUtil.showInfoToast(getActivity(), getString(R.string.getlocation_erro), ToastUtil.Position.TOP);
        }
    }

    /**
     * Same bind rules as getUeDetail, but opens the SIM card detail screen.
     */
    private void getSimDetail() {
        if (mDevice != null) {
            if (mDevice.getIsBind() == 0) {
                Intent mIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("CarWizardMessageObj", mDevice);
                mIntent.putExtras(bundle);
                mIntent.setClass(getActivity(), SimCardSubDetailActivity.class);
                startActivity(mIntent);
            } else if (mDevice.getIsBind() == 1) {
                ToastUtil.showInfoToast(getActivity(), getString(R.string.info_examine_tip), ToastUtil.Position.TOP);
            }
        } else {
            ToastUtil.showInfoToast(getActivity(), getString(R.string.getlocation_erro), ToastUtil.Position.TOP);
        }
    }

    /**
     * Handles the status read started from the lock confirm dialog. It updates only the
     * fortification text and image, leaving them unchanged for values other than 1 or 2, and
     * cancels the wait dialog on every outcome.
     */
    class GetUeStatusCallBack implements com.tallefen.car.content.HttpResponseHandler<SpiritStatusResponse> {
        String command;

        public GetUeStatusCallBack(String command) {
            this.command = command;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SpiritStatusResponse errorResponse) {
            cancelDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, SpiritStatusResponse baseResponse) {
            if (baseResponse != null) {
                if (baseResponse.getState() == 0) {
                    SpiritStatusInfo spiritStatusInfo = baseResponse.getData();
                    if (spiritStatusInfo != null) {
                        int fortiStatus = SpiritStatusInfo.parseStatus(spiritStatusInfo.getStatus());
                        if (fortiStatus == 1) {
                            ueProtectState.setText(getString(R.string.fortification_open));
                            lockImageView.setImageResource(R.drawable.key_lock_on);
                        } else if (fortiStatus == 2) {
                            ueProtectState.setText(getString(R.string.fortification_close));
                            lockImageView.setImageResource(R.drawable.key_lock_off);
                        }
                    }
                } else {
                    // A non-zero state is passed to checkSessionOut with 5, and an error toast is
                    // shown when that check returns true.
                    if (AppConfig.checkSessionOut(baseResponse, 5)) {
                        ToastUtil.showErrorToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.BTM);
                    }
                }
            } else {
                ToastUtil.showErrorToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.BTM);
            }
            cancelDialog();
        }
    }

    /**
     * Handles the lock or unlock reply: the note is shown in a progress dialog when the request
     * starts and cancelled on failure or success.
     */
    class ProtectSettingCallBack implements com.tallefen.car.content.HttpResponseHandler<BaseResponse> {
        String command;
        String note;

        public ProtectSettingCallBack(String command, String note) {
            this.command = command;
            this.note = note;
        }

        @Override
        public void onStart() {
            dialog(note);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseResponse errorResponse) {
            cancelDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, BaseResponse baseResponse) {
            cancelDialog();
            if (baseResponse != null) {
                // When checkSessionOut with 6 returns true and the reply has a message, a confirm
                // dialog shows the message plus a tip; pressing the button reads the status again
                // through GetUeStatusCallBack.
                if (AppConfig.checkSessionOut(baseResponse, 6) &&
                        baseResponse.getMessage() != null) {
                    confirmAlertDialog(baseResponse.getMessage() + getString(R.string.forti_tip),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CGAppClient.getUeStatusInfo(getActivity(), mCarWizardUser.getmUserKey(),
                                            mDevice.getSpiritSn(), new GetUeStatusCallBack(command));
                                    // The wait dialog opens after the request is sent;
                                    // GetUeStatusCallBack cancels it when the reply or a failure
                                    // arrives.
                                    dialog(getString(R.string.get_forti_wait));
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                ToastUtil.showErrorToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.BTM);
            }
        }
    }

    /**
     * Turns a location time into two labels: the first is a short label and the second a longer
     * phrase. Zero minutes gives "CR" with the "current" phrase; 1 to 14 minutes gives minute
     * labels, so 7 gives "7分钟前"; anything else, including negative intervals, gives the formatted
     * date.
     */
    private String[] getLocalTimeString(String time) {
        String[] infos = new String[2];
        long minute = Common.getIntervalMinToNowTime(time, "yyyy-MM-dd HH:mm:ss");
        if (minute == 0) {
            infos[0] = "CR";
            infos[1] = "当前靠近";
        } else if (minute > 0 && minute < 15) {
            infos[0] = String.valueOf(minute) + "分钟前";
            infos[1] = String.valueOf(minute) + "分钟前靠近";
        } else {
            Date date = Common.parseStringToDate(time, "yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sf;
            // Dates in the current year drop the year, giving "MM-dd HH:mm"; other years keep the
            // full "yyyy-MM-dd HH:mm".
            if (Common.isCurrentYear(date)) {
                sf = new SimpleDateFormat("MM-dd HH:mm");
            } else {
                sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            }
            infos[0] = sf.format(date);
            infos[1] = sf.format(date) + "靠近";
        }
        return infos;
    }

    /**
     * Replaces any open progress dialog with a new indeterminate one showing msg; the user can
     * cancel it with the back key.
     */
    private void dialog(String msg) {
        cancelDialog();
        mProgressDialog = new MaterialDialog.Builder(getActivity())
                .content(msg)
                .progress(true, 0)
                .cancelable(true)
                .show();
    }

    /**
     * Safe to call when no dialog is open; the field is cleared so a later call does nothing.
     */
    private void cancelDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * Called to show another device on this same fragment: drops any Bluetooth link, reruns init
     * with the new device (refresh and geocoder reuse), then loads its photo or resets to the
     * default head.
     */
    public void switchDevice(CGDevice selectedDevice) {
        mDevice = selectedDevice;
        if (BluetoothProxy.getInstance().isConnected()) {
            BluetoothProxy.getInstance().disConnect();
        }
        init();
        if (!TextUtils.isEmpty(mDevice.getPhotoUrl())) {
            ImageLoader.getInstance().displayImage(mDevice.getPhotoUrl(), ueImageView, options, animateFirstListener);
        } else {
            ueImageView.setImageResource(R.drawable.ic_head);
        }
    }

    /**
     * Fades an image in for 100 ms only the first time its URI finishes loading; the static
     * synchronized list records URIs already shown, shared across instances until onDestroy clears
     * it.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 100);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
