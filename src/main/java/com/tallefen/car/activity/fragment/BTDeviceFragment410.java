/*
 * Runs the key screen for one selected vehicle over Bluetooth. It connects and authorizes, then
 * polls vehicle status every 5000 ms and turns each reply into the battery gauge, the lock image
 * and the fault badges. Replies arrive either through parseMCU, as framed packets with a two-byte
 * index, or through parseBLE_MCU, keyed by GATT characteristic UUID. Both paths rebuild
 * mElectricCar from the shared speed, gear and battery fields. Lock and unlock taps are sent at
 * once when connected, or parked in a LockTask that authOK runs later. Firmware versions are
 * checked with a web service and cached in SQLite so the update badges can be restored from the
 * database.
 */
package com.tallefen.car.activity.fragment;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDLocation;
import com.tallefen.car.activity.ActivatesBluetoothDevice;
import com.tallefen.car.activity.BTBaseFragment;
import com.tallefen.car.activity.CloudServiceActivity;
import com.tallefen.car.activity.DangWeiConfigActivity;
import com.tallefen.car.activity.DeviceManagerActivity;
import com.tallefen.car.activity.DeviceSetDetail410;
import com.tallefen.car.activity.DeviceUpdateActivity410;
import com.tallefen.car.activity.FaultNewActivity410;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.VehicleTypeChooseActivity410;
import com.tallefen.car.activity.WebContentActivity;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.content.BTCGAppClient;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.CGAppReportClient;
import com.tallefen.car.content.CGAppReportReponse;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.content.TailgBTProtocol;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.UEUpdateDao;
import com.tallefen.car.dao.UeStatusDao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.UEUpdateData;
import com.tallefen.car.model.UeStatus;
import com.tallefen.car.model.Version;
import com.tallefen.car.model.VersionResponse;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.LockTask;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.ArcProgress;
import com.tallefen.car.view.BadgeView;
import com.tallefen.car.view.PopMenuAction;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BTDeviceFragment410 extends BTBaseFragment implements View.OnClickListener, LockTask.LockStautsUiUpdateCallBack {

    /**
     * Set when the restart countdown ends, and read and cleared by the next onDeviceConnected so
     * the upgrade-success dialog appears exactly once.
     */
    boolean showSuccessUpdate;

    CGDevice selectedDevice;
    LinearLayout backSeatOpen;
    LinearLayout checkFault;
    RelativeLayout acMoreLayout;
    View moreActionView;
    TextView tv_more;
    TextView bt_tips;
    ImageView btImage;

    ImageView lockStatusImg;
    ImageView ic_bt_connect;
    TextView lockStatusTxt;
    ArcProgress progressBar;

    /**
     * Holds the running gauge animation so setShenYuLicheng can cancel it before starting another;
     * otherwise two animations would drive the same progress value.
     */
    AnimatorSet animatorSet;
    ViewPropertyAnimator icBtConnectAnimator;
    ViewPropertyAnimator tvMoreAnimator;
    /**
     * Blinking alpha animation on the Bluetooth icon; null whenever nothing is blinking, which is
     * what startAni and stopAni test.
     */
    ObjectAnimator alphaAnim;
    CarWizardUser mCarWizardUser;

    /**
     * percentSpeed and gearsSwitch come from the drive-config replies and are copied into every
     * new mElectricCar built by the instrument and fault parsers.
     */
    private int percentSpeed;
    private int gearsSwitch;
    View qixingpeizhi;
    View personal_setting;
    View updateue;
    View resetting;
    View zijian;
    View device_manager;
    /**
     * Raw battery values from the 0x92 0x03 reply; setShenYuLicheng passes the first two to
     * electricQuantity to size the gauge.
     */
    private int dianyaVlaue;
    private int jieshuValue;
    private int anshiValue;
    private String lastStateTxt;
    /**
     * Last status payload that was parsed, kept so onResume can redraw the gauge and lock state
     * without waiting for the next poll.
     */
    private byte[] lastData;
    ElectricCar mElectricCar;
    /**
     * Status polling timer; it is replaced on each cycleSendStatusQuery and cancelled by
     * stopSendStatusQuery.
     */
    Timer mTimer;
    /**
     * Countdown timer for the type-8 restart event; only onDestroy and the countdown itself cancel
     * it.
     */
    Timer restartTimer;
    /**
     * Open more-actions sheet, or null when closed; showMoreAction, notConnected and onBackPressed
     * all use that null test.
     */
    PopMenuAction moreAction;
    /**
     * Holds a lock or unlock request made while offline; it is rebuilt for each device serial in
     * onCreate and switchDevice.
     */
    LockTask lockTask;
    View btn_wangdian;

    RelativeLayout settingActionLayout;
    RelativeLayout ziJianActionLayout;

    BadgeView ueversion_acMoreBadge;
    BadgeView ueversion_acMoreBadgeByFault;
    BadgeView ueversion_settingBadge;
    BadgeView guZhangBadge;

    /**
     * One UeStatus object reused by every updateUeStatus save; its id is overwritten with the
     * stored row's id before an update.
     */
    UeStatus ueStatus = new UeStatus();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVibrator01 = ((Vibrator) this.getActivity().getSystemService(Context.VIBRATOR_SERVICE));
        // The device comes first from the activity's intent extra, then from the parent
        // MainFragment. The null test keeps a device that was already assigned.
        if (selectedDevice == null)
            selectedDevice = (CGDevice) getActivity().getIntent().getSerializableExtra("CarWizardMessageObj");
        if (selectedDevice == null)
            selectedDevice = ((MainFragment) getParentFragment()).getSelectedDevice();
        // With no device from either source the activity is finished and MainActivity is started
        // again. lockTask is only created in the else branch.
        if (selectedDevice == null) {
            ToastUtil.showInfoToast(getActivity(), "内存占用高即将重新启动", ToastUtil.Position.TOP);
            getActivity().finish();
            startActivity(new Intent(getActivity(), MainActivity.class));
        } else {
            lockTask = new LockTask(selectedDevice.getSpiritSn());
            lockTask.setLockStautsUiUpdateCallBack(this);
        }
    }

    /**
     * Used in onClick for a 50 ms vibration before lock, unlock and the other direct buttons.
     */
    Vibrator mVibrator01;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent so the same view can be handed to a new PopMenuAction sheet
        // each time the menu opens. Its item listeners all route to onClick.
        moreActionView = inflater.inflate(R.layout.more_action_view410, null, false);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.pop_more_action_height));
        moreActionView.setLayoutParams(ll);
        device_manager = moreActionView.findViewById(R.id.device_manager);
        device_manager.setOnClickListener(this);
        zijian = moreActionView.findViewById(R.id.zijian);
        zijian.setOnClickListener(this);
        qixingpeizhi = moreActionView.findViewById(R.id.qixingpeizhi);
        qixingpeizhi.setOnClickListener(this);
        personal_setting = moreActionView.findViewById(R.id.personal_setting);
        personal_setting.setOnClickListener(this);
        resetting = moreActionView.findViewById(R.id.resetting);
        resetting.setOnClickListener(this);
        updateue = moreActionView.findViewById(R.id.updateue);
        updateue.setOnClickListener(this);
        settingActionLayout = (RelativeLayout) moreActionView.findViewById(R.id.setting);
        // The settings row, the zijian row and acMoreLayout each get badges. acMoreLayout gets
        // two, one for a new version and one for faults, so each can be added and removed on its
        // own.
        ueversion_settingBadge = new BadgeView(getActivity(), settingActionLayout);
        ziJianActionLayout = (RelativeLayout) moreActionView.findViewById(R.id.zijian);
        guZhangBadge = new BadgeView(getActivity(), ziJianActionLayout);

        View view = inflater.inflate(R.layout.fragment_ue_key, container, false);
        view.findViewById(R.id.chechang).setOnClickListener(this);
        view.findViewById(R.id.btn_wangdian).setOnClickListener(this);
        btImage = (ImageView) view.findViewById(R.id.bt_ind);
        ic_bt_connect = (ImageView) view.findViewById(R.id.ic_bt_connect);
        bt_tips = (TextView) view.findViewById(R.id.bt_tips);
        backSeatOpen = (LinearLayout) view.findViewById(R.id.backSeatOpen);
        checkFault = (LinearLayout) view.findViewById(R.id.autoRepairBtn);
        tv_more = (TextView) view.findViewById(R.id.tv_more);
        acMoreLayout = (RelativeLayout) view.findViewById(R.id.ac_more);
        ueversion_acMoreBadge = new BadgeView(getActivity(), acMoreLayout);
        ueversion_acMoreBadgeByFault = new BadgeView(getActivity(), acMoreLayout);
        acMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline a tap only starts connect(). When connected, a lock label other
                // than 撤防 first sends an unlock. An empty label, before any status has arrived,
                // skips the unlock. Either way the menu then toggles.
                if (BluetoothProxy.getInstance().isConnected()) {
                    String lockStatus = lockStatusTxt.getText().toString();
                    if (!TextUtils.isEmpty(lockStatus) && !lockStatus.equals("撤防")) {
                        boolean state = BTProtocol.requestUnlock(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn());
                        if (state) {
                            unlockStatus();
                            checkUEVersionFromDB();
                            reportUserLock(1);
                        } else {
                            ToastUtil.showWarnToast(getActivity(), "撤防失败", ToastUtil.Position.TOP);
                        }
                    }
                    showMoreAction();
                } else {
                    connect();
                }
            }
        });

        backSeatOpen.setOnClickListener(this);
        checkFault.setOnClickListener(this);

        // The user record supplies the key for reportUserLock, and onResume reloads it each time
        // the screen returns.
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

        return view;
    }

    @Override
    @SuppressLint("WrongViewCast")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_lock).setOnClickListener(this);
        view.findViewById(R.id.btn_unlock).setOnClickListener(this);

        lockStatusImg = (ImageView) view.findViewById(R.id.lockStatusImg);
        lockStatusTxt = (TextView) view.findViewById(R.id.lockStatusTxt);
        progressBar = (ArcProgress) view.findViewById(R.id.progressBar1);

        // Starts the screen in the disconnected look; onResume repaints it from the real link
        // state.
        if (!BluetoothProxy.getInstance().isConnected()) {
            notConnected();
        }
    }

    int restartTime = 30;

    /**
     * Delivered through EventBus between onAttach and onDetach. Type 6 hides the fault badges,
     * type 7 shows them, and type 8 starts a restart countdown; other types are ignored.
     */
    public void onEvent(MyEvent event) {
        if (event.getType() == 6) {
            hideFault();
        } else if (event.getType() == 7) {
            showFault();
        } else if (event.getType() == 8) {
            restartTime = 30;
            // The dialog text uses restartTime before it is decremented, so the dialog opens
            // showing 30 and the counter becomes 29.
            final MaterialDialog pDialog = new MaterialDialog.Builder(getActivity()).
                    content("重启中(" + restartTime-- + "秒)").progress(true, 0).
                    cancelable(false).
                    show();
            // Starting this countdown stops status polling. The countdown runs on its own timer,
            // so a later cycleSendStatusQuery or a pause does not cancel it; onDestroy does.
            if (mTimer != null)
                mTimer.cancel();
            restartTimer = new Timer();
            restartTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Trace: the ticks at 0 through 29 seconds show 29 down to 0. The tick
                            // at 30 seconds sees -1, so it stops the timer, closes the dialog,
                            // flags the success message and reconnects.
                            if (restartTime >= 0) {
                                pDialog.setContent("重启中(" + restartTime-- + "秒)");
                            } else {
                                restartTimer.cancel();
                                pDialog.dismiss();
                                showSuccessUpdate = true;
                                connect();
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration here pairs with unregister in onDetach, so events also reach the fragment
        // while it is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While hidden, the fragment receives no Bluetooth callbacks and sends no polls. stopAni
        // also restores the icon alpha 800 ms later if it was blinking.
        BluetoothProxy.getInstance().removeDelegate(this);
        stopSendStatusQuery();
        stopAni();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Callbacks are registered again first. The screen is then repainted from whichever of the
        // three link states holds: connected, connecting or neither.
        BluetoothProxy.getInstance().addDelegate(this);
        if (BluetoothProxy.getInstance().isConnected()) {
            setStatus("已连接");
            setRefreshing(false);

            // The cached payload is redrawn without animation, so the gauge jumps straight to its
            // last value. A parse failure only logs.
            if (lastData != null) {
                try {
                    resumeInstrument(lastData, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Also asks the device for its switch status each time the screen resumes while
            // connected.
            BTProtocol.requestSwitchStatus(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn());
        } else if (BluetoothProxy.getInstance().isConnecting()) {
            setStatus("连接中...");
            setRefreshing(true);
            notConnected();
        } else {
            setStatus("未连接");
            setRefreshing(false);
            notConnected();
        }
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the version badges from the cached record every time the fragment becomes
        // visible.
        checkUEVersionFromDB();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Stops polling and callbacks, cancels any restart countdown and stops the icon animation
        // before the fragment goes away.
        removeBTNotify();
        if (restartTimer != null)
            restartTimer.cancel();
        stopAni();
        super.onDestroy();
    }

    // 0=锁 1=解锁
    private void reportUserLock(int userLockType) {
        try {
            // Needs a MainActivity host with a known location. Any exception, such as a missing
            // location or user, is swallowed, so the report is simply skipped and the UI is
            // unaffected.
            BDLocation location = ((MainActivity) getActivity()).getLocation();
            CGAppReportClient.userLockReport(getActivity(), mCarWizardUser.getmUserKey(),
                    selectedDevice.getSpiritSn(), String.valueOf(userLockType), String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()),
                    new CGAppReportReponse(getActivity(), mCarWizardUser));
        } catch (Exception e) {
        }
    }

    private void showYunService() {
        Intent intents = new Intent();
        intents.setClass(getActivity(), CloudServiceActivity.class);
        intents.putExtra("CarWizardMessageObj", selectedDevice);
        startActivity(intents);
    }

    public void onFault(View view) {
        Intent intent = new Intent(getActivity(), FaultNewActivity410.class);
        intent.putExtra("CarWizardMessageObj", selectedDevice);
        startActivity(intent);
    }

    public void onQixingSetting(View view) {
        Intent intent = new Intent(getActivity(), DangWeiConfigActivity.class);
        intent.putExtra("CarWizardMessageObj", selectedDevice);
        startActivity(intent);
    }

    public void onPersonalSet(View view) {
        // Personal settings open only for a device whose getIsBind() is 0 and only while
        // connected. Otherwise a toast explains why.
        if (selectedDevice.getIsBind() == 0) {
            if (!BluetoothProxy.getInstance().isConnected()) {
                ToastUtil.showInfoToast(getActivity(), "蓝牙连接中...", ToastUtil.Position.TOP);
            } else {
                Intent intent = new Intent(getActivity(), DeviceSetDetail410.class);
                intent.putExtra("CarWizardMessageObj", selectedDevice);
                startActivity(intent);
            }
        } else {
            ToastUtil.showInfoToast(getActivity(), "您没有该项功能的权限", ToastUtil.Position.TOP);
        }
    }

    public void restoreFactorySetting(View view) {
        if (selectedDevice.getIsBind() == 0) {
            if (!BluetoothProxy.getInstance().isConnected()) {
                ToastUtil.showInfoToast(getActivity(), "蓝牙连接中...", ToastUtil.Position.TOP);
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("CFF", "MSA");
                bundle.putSerializable("CarWizardMessageObj", selectedDevice);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), VehicleTypeChooseActivity410.class);
                // Started through the parent fragment, so the REQUEST_VEHICLE_TYPE result is
                // delivered there and not to this fragment's onActivityResult.
                getParentFragment().startActivityForResult(intent, VehicleTypeChooseActivity410.REQUEST_VEHICLE_TYPE);
            }
        } else {
            ToastUtil.showInfoToast(getActivity(), "您没有该项功能的权限", ToastUtil.Position.TOP);
        }
    }

    public void update(View view) {
        // Unlike personal settings there is no connection check here. Request code 1001 comes back
        // to onActivityResult, which only passes it to super.
        if (selectedDevice.getIsBind() == 0) {
            Intent intent = new Intent(getActivity(), DeviceUpdateActivity410.class);
            intent.putExtra("CarWizardMessageObj", selectedDevice);
            startActivityForResult(intent, 1001);
        } else {
            ToastUtil.showInfoToast(getActivity(), "您没有该项功能的权限", ToastUtil.Position.TOP);
        }
    }

    public void authRecord(View view) {
    }

    public void onDeviceManager(View view) {
        // Uses the same gate as the other menu actions: only getIsBind() == 0 may open device
        // management.
        if (selectedDevice.getIsBind() == 0) {
            Intent intent = new Intent(getActivity(), DeviceManagerActivity.class);
            intent.putExtra("CarWizardMessageObj", selectedDevice);
            startActivity(intent);
        } else {
            ToastUtil.showInfoToast(getActivity(), "您没有该项功能的权限", ToastUtil.Position.TOP);
        }
    }

    private void searchCar() {
        // Sends the find request and warns only when sending fails; the lock display is not
        // touched.
        boolean state = BTProtocol.requestSearch(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn());
        if (!state) {
            ToastUtil.showWarnToast(getActivity(), "发送失败", ToastUtil.Position.TOP);
        }
    }

    @Override
    public void updateLockStatusUI(int lockStatus, boolean state) {
        // Codes -1 (unlock) and 1 (lock) are the ones onClick stores in lockTask. Any other code
        // is ignored. state tells whether the request was sent; on success the display and report
        // follow, just as for a direct tap.
        switch (lockStatus) {
            case -1:
                if (state) {
                    unlockStatus();
                    reportUserLock(1);
                } else {
                    ToastUtil.showWarnToast(getActivity(), "发送失败", ToastUtil.Position.TOP);
                }
                break;
            case 1:
                if (state) {
                    lockStatus();
                    reportUserLock(0);
                } else {
                    ToastUtil.showWarnToast(getActivity(), "发送失败", ToastUtil.Position.TOP);
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {

        // The vendor page and the cloud service screen both open without a Bluetooth link; every
        // other button needs one.
        if (v.getId() == R.id.chechang) {
            Intent intents = new Intent();
            intents.setClass(getActivity(),
                    WebContentActivity.class);
            intents.putExtra("TAG_TITLE",
                    AppConfig.getDetailVenderTextByFirmId(selectedDevice
                            .getFirmId()));
            intents.putExtra("TAG_URL",
                    selectedDevice.getUrl());
            startActivity(intents);
        } else if (v.getId() == R.id.btn_wangdian) {
            showYunService();
        } else {
            if (!BluetoothProxy.getInstance().isConnected()) {
                // Offline taps start a connection. A lock or unlock tap is stored in lockTask so
                // it can be carried out after connecting, and authOK calls lockTask.run.
                connect();

                // 等待蓝牙连接 保存发送内容
                if (v.getId() == R.id.btn_lock) {
                    lockTask.setLockStatus(1);
                    lockTask.setRunned(false);
                } else if (v.getId() == R.id.btn_unlock) {
                    lockTask.setLockStatus(-1);
                    lockTask.setRunned(false);
                }

                // The toast appears only for authStatus 1. With authStatus 0, connect opens the
                // activation screen instead.
                if (selectedDevice.getAuthStatus() == 1)
                    ToastUtil.showInfoToast(getActivity(), "蓝牙连接中...", ToastUtil.Position.TOP);
            } else {
                if (v != null) {
                    // Menu items hand off to their handlers and return here, so they skip the
                    // vibration below.
                    switch (v.getId()) {
                        case R.id.zijian:
                            onFault(null);
                            return;
                        case R.id.qixingpeizhi:
                            onQixingSetting(null);
                            return;
                        case R.id.resetting:
                            restoreFactorySetting(null);
                            return;
                        case R.id.updateue:
                            update(null);
                            return;
                        case R.id.device_manager:
                            onDeviceManager(null);
                            return;
                        case R.id.personal_setting:
                            onPersonalSet(null);
                            return;
                    }
                }

                // Every remaining button vibrates, including btn_search, which then does nothing.
                mVibrator01.vibrate(50);
                if (v.getId() == R.id.btn_lock) {
                    // On a successful send the display switches at once instead of waiting for the
                    // next status reply. The version badges are then rechecked and the action is
                    // reported with type 0.
                    boolean state = BTProtocol.requestLock(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn());
                    if (state) {
                        lockStatus();
                        checkUEVersionFromDB();
                        reportUserLock(0);
                    } else {
                        ToastUtil.showWarnToast(getActivity(), "发送失败", ToastUtil.Position.TOP);
                    }
                } else if (v.getId() == R.id.btn_unlock) {
                    boolean state = BTProtocol.requestUnlock(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn());
                    if (state) {
                        unlockStatus();
                        checkUEVersionFromDB();
                        reportUserLock(1);
                    } else {
                        ToastUtil.showWarnToast(getActivity(), "发送失败", ToastUtil.Position.TOP);
                    }
                } else if (v.getId() == R.id.btn_search) {
                    // 寻车按钮此处不做处理
                } else if (v.getId() == R.id.backSeatOpen) {
                    // The back-seat request result is not checked, so a failed send gives no
                    // warning.
                    TailgBTProtocol.requestBackSeatOpen(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn());
                } else if (v.getId() == R.id.autoRepairBtn) {
                    onFault(null);
                }
            }
        }
    }

    private void lockStatus() {
        // setShenYuLicheng with a null car jumps the gauge to 0 with zero duration, because a null
        // car forces duration 0 even when showAni is true.
        showLockStatus();
        setShenYuLicheng(null, true);
        connected(getString(R.string.find_car).trim(), true);
    }

    private void unlockStatus() {
        showUnLockStatus();
        connected(getString(R.string.high_lv).trim(), true);
        // After 100 ms, polling restarts with no first delay, so a fresh status reply can refill
        // the gauge that locking emptied.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cycleSendStatusQuery(0);
            }
        }, 100);
    }

    public void disBtConnect() {
        BluetoothProxy.getInstance().stopAutoConnect(this);
    }

    public void switchDevice(CGDevice mCGDevice) {
        // Only a different serial resets the screen, rebuilds lockTask and stops auto-connect. The
        // same serial, or no previous device, just replaces the reference, so any pending lock
        // request is kept.
        if (selectedDevice != null && !selectedDevice.getSpiritSn().equals(mCGDevice.getSpiritSn())) {
            selectedDevice = mCGDevice;
            lockTask = new LockTask(mCGDevice.getSpiritSn());
            lockTask.setLockStautsUiUpdateCallBack(this);
            notConnected();
            onDeviceDisconnected();
            BluetoothProxy.getInstance().stopAutoConnect(this);
        } else {
            selectedDevice = mCGDevice;
        }
    }

    private void showMoreAction() {
        // Detaches moreActionView from the previous sheet's container so it can be added again.
        // The rest toggles: an open sheet is dismissed, a closed one is built and shown.
        ViewGroup vg = (ViewGroup) moreActionView.getParent();
        if (vg != null)
            vg.removeAllViews();
        if (moreAction != null) {
            moreAction.dismiss();
            moreAction = null;
        } else {
            moreAction = PopMenuAction.createBuilder(getActivity(), getFragmentManager()).
                    setContentView(moreActionView).
                    setFrom(1).
                    setCancelableOnTouchOutside(true).
                    show();
            // Clearing the reference on dismiss keeps the toggle in step when the sheet is closed
            // by an outside touch.
            moreAction.setActionSheetListener(new PopMenuAction.ActionSheetListener() {
                @Override
                public void onDismiss(PopMenuAction actionSheet, boolean isCancel) {
                    moreAction = null;
                }

                @Override
                public void onOtherButtonClick(PopMenuAction actionSheet, int index) {

                }
            });
        }
    }

    //根据车辆锁状态进行车锁状态的显示
    private void setCarLock(ElectricCar mElectricCar) {
        // Lock status 0 shows locked, 1 shows unlocked, and -1 greys the image and shows unknown.
        // Any other value leaves the display as it was.
        if (mElectricCar.getLockStatus() == 0) {
            showLockStatus();
        } else if (mElectricCar.getLockStatus() == 1) {
            showUnLockStatus();
        } else if (mElectricCar.getLockStatus() == -1) {
            isShowLockStatus(false);
        }
    }

    //显示车锁状态 或置灰并显示未知
    private void isShowLockStatus(boolean isShow) {
        // Showing fades the image to full opacity. Hiding fades it to 0.26 and replaces the label
        // with the unknown text.
        if (isShow) {
            lockStatusImg.animate().alpha(1).start();
        } else {
            lockStatusImg.animate().alpha(0.26f).start();
            lockStatusTxt.setText("未知");
        }
    }

    private void showLockStatus() {
        isShowLockStatus(true);
        lockStatusImg.setImageResource(R.drawable.key_lock_on);
        lockStatusTxt.setText("设防");
    }

    private void showUnLockStatus() {
        isShowLockStatus(true);
        lockStatusImg.setImageResource(R.drawable.key_lock_off);
        lockStatusTxt.setText("撤防");
    }

    //显示剩余里程单位 动画数字的变化 传入null 则是置成0
    private void setShenYuLicheng(ElectricCar car, boolean showAni) {
        float tv_dianya;
        int color;
        //如果当车为空时候 则显示电量数字为0
        if (car == null) {
            // A null car means an empty, pale gauge.
            tv_dianya = 0;
            color = getResources().getColor(R.color.disable_holo_red_light);
        } else {
            // Example: if electricQuantity returns 75.9, the cast below gives a target progress of
            // 75.
            tv_dianya = car.electricQuantity(dianyaVlaue, jieshuValue);
            color = getResources().getColor(R.color.holo_red_light);
        }
        // Without a link the text stays pale even when a car is given.
        if (!BluetoothProxy.getInstance().isConnected()) {
            color = getResources().getColor(R.color.disable_holo_red_light);
        }

        //字体的颜色变化动画
        final ObjectAnimator colorAnim2 = ObjectAnimator.ofInt(progressBar, "textColor",
                progressBar.getTextColor(), color);
        colorAnim2.setEvaluator(new ArgbEvaluator());

        //电池数量 减少的动画
        final ObjectAnimator progressAnim = ObjectAnimator.ofInt(progressBar, "progress",
                progressBar.getProgress(), (int) tv_dianya);
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        animatorSet = new AnimatorSet();
        animatorSet.play(progressAnim).with(colorAnim2);
        // Only a real car with showAni animates, over 800 ms; every other call applies the values
        // at once.
        if (showAni && car != null) {
            animatorSet.setDuration(800);
        } else {
            animatorSet.setDuration(0);
        }
        animatorSet.start();
    }

    private void showFault() {
        // Each badge is added only when it has no parent, so repeated fault reports never stack
        // duplicate badges.
        if (ueversion_acMoreBadgeByFault.getParent() == null) {
            ueversion_acMoreBadgeByFault.beAddTo410AcMoreView();
        }
        if (guZhangBadge.getParent() == null) {
            guZhangBadge.beAddToSettingView();
        }
    }

    private void hideFault() {
        if (ueversion_acMoreBadgeByFault.getParent() != null) {
            ueversion_acMoreBadgeByFault.beRemovedFromViewGroup();
        }
        if (guZhangBadge.getParent() != null) {
            guZhangBadge.beRemovedFromViewGroup();
        }
    }

    private void connected(String label, boolean showAnimal) {
        // Restores the four menu items and the lock image to full opacity.
        device_manager.setAlpha(1.0f);
        zijian.setAlpha(1.0f);
        qixingpeizhi.setAlpha(1.0f);
        personal_setting.setAlpha(1.0f);
        isShowLockStatus(true);
    }

    @Override
    public void notConnected() {
        // Closes the menu and removes the version badges. It dims the device manager, zijian,
        // qixingpeizhi and personal setting items to 0.26, clears the fault badges, empties the
        // gauge and greys the lock state.
        if (moreAction != null) {
            moreAction.dismiss();
            moreAction = null;
        }
        if (ueversion_acMoreBadge.getParent() != null)
            ueversion_acMoreBadge.beRemovedFromViewGroup();
        if (ueversion_settingBadge.getParent() != null)
            ueversion_settingBadge.beRemovedFromViewGroup();
        device_manager.setAlpha(0.26f);
        zijian.setAlpha(0.26f);
        qixingpeizhi.setAlpha(0.26f);
        personal_setting.setAlpha(0.26f);
        hideFault();
        setShenYuLicheng(null, true);
        isShowLockStatus(false);
    }

    private void startAni(View view) {
        // A running blink is left alone; otherwise any stale animation is cleared and a new 800 ms
        // fade that reverses without end starts.
        if (alphaAnim == null || !alphaAnim.isRunning()) {
            stopAni();
            alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
            alphaAnim.setDuration(800);
            alphaAnim.setRepeatMode(ObjectAnimator.REVERSE);
            alphaAnim.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnim.start();
        }
    }

    private void stopAni() {
        if (alphaAnim != null) {
            alphaAnim.cancel();
            alphaAnim = null;
            // After 800 ms the icon alpha is set from the link state: 1.0 when connected, 0.26
            // otherwise. Nothing happens when no blink was running.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (btImage != null) {
                        if (BluetoothProxy.getInstance().isConnected()) {
                            btImage.setAlpha(1.0f);
                        } else {
                            btImage.setAlpha(0.26f);
                        }
                    }
                }
            }, 800);
        }
    }

    // UE改变仪表显示 设置分成 是否要执行动画
    private void resumeInstrument(byte[] data, boolean showAni) throws Exception {
        // The earlier mElectricCar goes into the factory and the saved speed and gear are copied
        // in. Unlike initInstrument, this fills the gauge whatever the lock status is and skips
        // the fault, version and database steps.
        mElectricCar = ElectricCar.createElectricCar(mElectricCar, data);
        mElectricCar.setGearsSwitch(gearsSwitch);
        mElectricCar.setPercentSpeed(percentSpeed);
        setShenYuLicheng(mElectricCar, showAni);
        connected(getString(R.string.high_lv).trim(), false);
        setCarLock(mElectricCar);
    }

    // 初始化仪表UE状态
    private void initInstrument(byte[] data, boolean showAni) throws Exception {
        mElectricCar = ElectricCar.createElectricCar410(mElectricCar, data);
        mElectricCar.setGearsSwitch(gearsSwitch);
        mElectricCar.setPercentSpeed(percentSpeed);
        // The gauge is filled only when lock status is 1, the value setCarLock shows as unlocked;
        // any other status shows an empty gauge.
        if (mElectricCar.getLockStatus() == 1) {
            setShenYuLicheng(mElectricCar, showAni);
            connected(getString(R.string.high_lv).trim(), false);
        } else {
            setShenYuLicheng(null, showAni);
            connected(getString(R.string.find_car).trim(), false);
        }
        setCarLock(mElectricCar);
        checkUEVersionFromDB();
        if (mElectricCar.isFault()) {
            showFault();
        } else {
            hideFault();
        }
        // Each full status reply is also saved to SQLite in the background.
        updateUeStatus(mElectricCar);
    }

    //获取UE故障状态
    private void initFailureRead(byte[] data) throws Exception {
        mElectricCar = ElectricCar.setElectricCarFaultState(mElectricCar, data);
        mElectricCar.setGearsSwitch(gearsSwitch);
        mElectricCar.setPercentSpeed(percentSpeed);
        // A non-null failure list shows the badges, even when the list is empty; only null hides
        // them.
        if (mElectricCar.getFailureList() != null)
            showFault();
        else
            hideFault();
    }

    //响应UE故障状态
    private void initFailureNotify(byte[] data) throws Exception {
        // The fault notification is answered before it is parsed, so the answer goes out even if
        // parsing then throws.
        BTProtocol.responseFault(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn());
        mElectricCar = ElectricCar.setElectricCarFaultState(mElectricCar, data);
        mElectricCar.setGearsSwitch(gearsSwitch);
        mElectricCar.setPercentSpeed(percentSpeed);
        if (mElectricCar.getFailureList() != null)
            showFault();
        else
            hideFault();
    }

    //更新电机调速值
    private void initBLEDriveConfig(byte[] data) {
        // Example: data[1] = 0x05 gives 5 >> 1 = 2, and 2 & 0x03 = 2. The result is always between
        // 0 and 3. percentSpeed takes data[0] as a signed byte.
        percentSpeed = data[0];
        gearsSwitch = (byte) ((data[1] >> 1) & 0x03);
        cycleSendStatusQuery(0);
    }

    //更新电机调速值
    private void initDriveConfig(byte[] data) {
        percentSpeed = data[0];
        // The MCU layout takes the gear bits from data[2], not data[1]. Instead of polling at
        // once, it requests battery status.
        gearsSwitch = (byte) ((data[2] >> 1) & 0x03);
        // Its reply, index 0x92 0x03, reaches setBatteryValue, which then starts polling. On the
        // MCU path the order is drive config, battery, polling.
        BTProtocol.requestBatteryStatus(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn());
    }

    //保存电池电压、库仑、安时容量
    private void setBatteryValue(byte[] data) {
        // Each value is a signed byte widened to int, and all three are also stored as floats in
        // preferences. data needs at least three bytes; otherwise the exception is caught in
        // parseMCU.
        dianyaVlaue = data[0];
        jieshuValue = data[1];
        anshiValue = data[2];
        PreferenceUtils.setPrefFloat(getActivity(), "KEY_DIANYA", dianyaVlaue);
        PreferenceUtils.setPrefFloat(getActivity(), "KEY_JIESHU", jieshuValue);
        PreferenceUtils.setPrefFloat(getActivity(), "KEY_RONGLIANG", anshiValue);
        cycleSendStatusQuery(0);
    }

    //停止状态查询并移除蓝牙回调
    private void removeBTNotify() {
        // Used only by onDestroy; onPause does the same two steps itself.
        stopSendStatusQuery();
        BluetoothProxy.getInstance().removeDelegate(this);
    }

    //循环向UE发送查询车辆状态
    private void cycleSendStatusQuery(int delayTime) {
        // Any earlier query timer is cancelled first, so only one query loop runs. Status is
        // requested every 5000 ms after delayTime.
        stopSendStatusQuery();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a timer thread, so each send is posted to the UI thread.
                // selectedDevice is checked on every tick because switchDevice can replace it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedDevice != null) {
                            BTProtocol.requestStatus(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn());
                        }
                    }
                });
            }
        }, delayTime, 5000);
    }

    //停止向UE发送查询车辆状态
    private void stopSendStatusQuery() {
        // The field keeps the cancelled Timer; cancelling it again, as the next
        // cycleSendStatusQuery does, has no effect.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void setStatus(CharSequence subTitle) {
        bt_tips.setText(subTitle);
        // The icon is dimmed by default, and only the connected text raises it to full opacity.
        // Text that matches none of the cases changes only the label.
        btImage.setAlpha(0.26f);
        if (subTitle.equals("蓝牙未启用")) {
            // Each state has two icons: the _ble variant when BluetoothProxy reports a BLE object,
            // the other one otherwise.
            if (BluetoothProxy.getInstance().getBLE() != null)
                btImage.setImageResource(R.drawable.ic_blue_disable_ble);
            else
                btImage.setImageResource(R.drawable.ic_blue_disable);
        } else if (subTitle.equals("连接失败")) {
            if (BluetoothProxy.getInstance().getBLE() != null)
                btImage.setImageResource(R.drawable.ic_blue_disconnect_ble);
            else
                btImage.setImageResource(R.drawable.ic_blue_disconnect);
        } else if (subTitle.equals("连接中...")) {
            if (BluetoothProxy.getInstance().getBLE() != null)
                btImage.setImageResource(R.drawable.ic_blue_connecting_ble);
            else
                btImage.setImageResource(R.drawable.ic_blue_connecting);
        } else if (subTitle.equals("已连接")) {
            if (BluetoothProxy.getInstance().getBLE() != null)
                btImage.setImageResource(R.drawable.ic_blue_connected_ble);
            else
                btImage.setImageResource(R.drawable.ic_blue_connected);
            btImage.setAlpha(1.0f);
        } else if (subTitle.equals("未连接")) {
            if (BluetoothProxy.getInstance().getBLE() != null)
                btImage.setImageResource(R.drawable.ic_blue_disconnect_ble);
            else
                btImage.setImageResource(R.drawable.ic_blue_disconnect);
        } else if (subTitle.equals("当前设备不支持蓝牙连接")) {
            if (BluetoothProxy.getInstance().getBLE() != null)
                btImage.setImageResource(R.drawable.ic_blue_disable_ble);
            else
                btImage.setImageResource(R.drawable.ic_blue_disable);
        }
    }

    @Override
    protected void setRefreshing(boolean refresh) {
        // The connecting state blinks the icon; any other state stops the blink.
        if (refresh) {
            startAni(btImage);
        } else {
            stopAni();
        }
    }

    @Override
    public void onAutoConnectionStarted() {
        super.onAutoConnectionStarted();
        // Marks the device with connected status 1 as soon as automatic connection begins.
        if (selectedDevice != null) {
            selectedDevice.setConnectedStatus(1);
        }
    }

    @Override
    public void onNewConnection(String name, String address) {
        super.onNewConnection(name, address);
        // The gauge is redrawn from a car built from selectedDevice alone, before any status reply
        // arrives.
        setShenYuLicheng(new ElectricCar(selectedDevice), true);
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        super.onDeviceConnected(name, address);
        // mDevice is then used by authOK and checkUEVersion for the serial. Authorization is
        // requested on every new connection.
        mDevice = selectedDevice;
        BTProtocol.requestAuthorization(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn());
        // Shown once after the restart countdown, because the flag is cleared before the dialog
        // opens.
        if (showSuccessUpdate) {
            showSuccessUpdate = false;
            new AlertDialogWrapper.Builder(getActivity())
                    .setTitle(getString(R.string.please_note))
                    .setMessage("恭喜您,升级成功!")
                    .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void onDeviceDisconnected() {
        super.onDeviceDisconnected();
    }

    @Override
    protected void authOK() {
        // Order: first any parked lock or unlock request, then the clock sync, then polling from
        // time 0. A bound device also gets a version request, whose 0x82 0x30 reply leads to
        // checkUEVersion.
        lockTask.run();

        BTProtocol.syncCurrentTime(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
        cycleSendStatusQuery(0);

        if (selectedDevice.getIsBind() == 0) {
            BTProtocol.requestVersion(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
        }
    }

    @Override
    public void onRefresh() {
        connect();
    }

    @Override
    public void connect() {
        // authStatus 0 opens the activation screen through the parent fragment with request code
        // 1, passing on the activity's own extras. Any other value auto-connects with both MAC
        // addresses.
        if (selectedDevice.getAuthStatus() == 0) {
            Intent intent = new Intent(getActivity(), ActivatesBluetoothDevice.class);
            intent.putExtras(getActivity().getIntent().getExtras());
            getActivity().startActivityFromFragment(getParentFragment(), intent, 1);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            BluetoothProxy.getInstance().autoConnect(getActivity(), this, selectedDevice.getMac(), selectedDevice.getMac2());
        }
    }

    @Override
    protected void parseBLE_MCU(Bundle mBundle, byte[] data) {
        // Dispatches on the characteristic UUID and, for faults and sync data, on whether the
        // bytes came from a read or a notification. Null data is ignored.
        String uuid = mBundle.getString("uuid");
        String dataFrom = mBundle.getString("dataFrom");
        if (data != null) {
            if (uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {
                BLEDataProtocol mBLEDataProtocol = new BLEDataProtocol(data);
                // A write-parameter reply is only checked for a non-empty payload; an empty one
                // produces the data-error toast.
                if (mBLEDataProtocol.getOrg().length > 0) {
                    mBLEDataProtocol.getIndex();
                } else {
                    ToastUtil.showErrorToast(getActivity(), "数据异常", ToastUtil.Position.TOP);
                }
            } else if (uuid.equals(CGGattAttributes.SPIRIT_PARAM_RST)) {// 读BLE主动参数
                BLEDataProtocol mBLEDataProtocol = new BLEDataProtocol(data);
                switch (mBLEDataProtocol.getIndex()) {
                    case 9: //BlE驱动参数更新
                        initBLEDriveConfig(mBLEDataProtocol.getOrg());
                        break;
                    default:
                        break;
                }
            } else if (uuid.equals(CGGattAttributes.SPIRIT_FAULTDATA)) { // 故障反馈
                // Reads and notifications both update the fault badges, but only a notification
                // sends the acknowledgement.
                if (dataFrom.equals("READ")) {
                    try {
                        initFailureRead(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (dataFrom.equals("NOTIFY")) {
                    try {
                        initFailureNotify(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (uuid.equals(CGGattAttributes.SPIRIT_SYNCDATA)) { // 数据同步
                // Only notified sync data counts. The raw bytes are kept as lastData, unlike
                // parseMCU, which keeps only the sliced payload.
                if (dataFrom.equals("NOTIFY")) {
                    lastData = data;
                    try {
                        initInstrument(data, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void parseMCU(byte[] data) {
        byte ctlData[] = data;

        // Frame layout: the index is at bytes 18 and 19, the payload runs from byte 20, and the
        // last two bytes are dropped. Example: a 30-byte frame gives an 8-byte payload, bytes 20
        // to 27. A frame shorter than 22 bytes throws here, before any try block.
        byte indexByte[] = Arrays.copyOfRange(ctlData, 18, 20);
        byte org[] = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
        if ((indexByte[0] & 0xFF) == 0x85 && (indexByte[1] & 0xFF) == 0x00) { //获取UE状态
            try {
                // The payload is stored before parsing, so onResume replays it even if parsing
                // throws.
                lastData = org;
                initInstrument(org, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((indexByte[0] & 0xFF) == 0x82 && (indexByte[1] & 0xFF) == 0x01) { //获取UE故障状态
            try {
                initFailureRead(org);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((indexByte[0] & 0xFF) == 0x41 && (indexByte[1] & 0xFF) == 0x00) { //响应UE故障状态
            try {
                initFailureNotify(org);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((indexByte[0] & 0xFF) == 0x82 && (indexByte[1] & 0xFF) == 0x00) { //电机调速更新
            try {
                initDriveConfig(org);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((indexByte[0] & 0xFF) == 0x92 && (indexByte[1] & 0xFF) == 0x03) { //电池电压、库仑、安时容量 保存
            try {
                // This slice is the same range as org above.
                org = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
                setBatteryValue(org);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((indexByte[0] & 0xFF) == 0x82 && (indexByte[1] & 0xFF) == 0x30) { //UE软硬件版本
            try {
                org = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
                // Example: org[1] = 1, org[2] = 2 and org[3] = 5 give "0102.05". The payload needs
                // at least 8 bytes; a shorter one is caught and logged.
                String sVersion = String.format("%02d", org[1]) + String.format("%02d", org[2]) + "." + String.format("%02d", org[3]);

                StringBuffer mStringBuffer = new StringBuffer();
                // Bytes 4 to 7 each become one character. For example, 0x56 0x31 0x2E 0x30 gives
                // "V1.0".
                mStringBuffer.append((char) org[4]);
                mStringBuffer.append((char) org[5]);
                mStringBuffer.append((char) org[6]);
                mStringBuffer.append((char) org[7]);
                String hVersion = mStringBuffer.toString();

                checkUEVersion(sVersion, hVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 将UE状态保存进本地sqlite
    private void updateUeStatus(ElectricCar electricCar) {
        try {
            // Runs in the background and reads the current mElectricCar and selectedDevice, not
            // the argument. It skips the work once the fragment is detached, since getActivity()
            // would be null.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    if (getActivity() != null) { //一定要判断 否则异步结束时候 可能会崩掉
                        if (mElectricCar.isFault()) {
                            ueStatus.setIsFault(1);
                        } else {
                            ueStatus.setIsFault(0);
                        }
                        float totalODO = mElectricCar.getTotalODO();
                        // The odometer is truncated, not rounded: 1234.8 is saved as "1234".
                        ueStatus.setTotalMile(String.valueOf((int) totalODO));
                        ueStatus.setUeSn(selectedDevice.getSpiritSn());
                        ueStatus.setCreateTime(Common.formatDateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
                        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getActivity(), "CGApp-db", null);
                        SQLiteDatabase db = helper.getWritableDatabase();
                        try {
                            DaoMaster daoMaster = new DaoMaster(db);
                            DaoSession daoSession = daoMaster.newSession();
                            UeStatusDao ueStatusDao = daoSession.getUeStatusDao();
                            // 先根据ue sn 来做查询
                            UeStatus exsitUeStatus = ueStatusDao.queryUeStatusByUeSn(ueStatus.getUeSn());
                            // Keeps at most one row per device serial: a row that exists gets the
                            // same id and is overwritten, otherwise a new row is inserted.
                            if (exsitUeStatus == null) {
                                ueStatusDao.insert(ueStatus);
                            } else {
                                ueStatus.setId(exsitUeStatus.getId());
                                ueStatusDao.update(ueStatus);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The database is closed in finally, whether the insert or update
                            // succeeded or threw.
                            if (db != null) {
                                db.close();
                            }
                        }
                    }
                    return null;
                }
            }.execute();
        } catch (Exception e) {
        }
    }

    private void checkUEVersion(String sVersion, String hVersion) {

        // Only bound devices with both version strings non-empty are checked. Network failures are
        // ignored, so the current badges stay as they are.
        if (selectedDevice.getIsBind() == 0) {

            if (!TextUtils.isEmpty(sVersion) && !TextUtils.isEmpty(hVersion)) {
                CarWizardUser carWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
                BTCGAppClient.getVersion(getActivity(), carWizardUser.getmUserKey(), mDevice.getSpiritSn(), sVersion, hVersion,
                        new HttpResponseHandler<VersionResponse>() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString, VersionResponse response) {
                                // The reply can arrive after the fragment is detached, and then
                                // nothing is touched.
                                if (getActivity() == null) {
                                    return;
                                }
                                if (response.getState() == 0) {
                                    // 请求成功
                                    if (response.getData() != null) { // 有新版本

                                        // A new version shows badges only while tv_more shows the
                                        // high_lv text; otherwise they are removed. The version is
                                        // cached either way.
                                        if (tv_more.getText().toString().trim().equals(getString(R.string.high_lv).trim())) {
                                            if (ueversion_acMoreBadge.getParent() == null) {
                                                ueversion_acMoreBadge.beAddToAcMoreView();
                                            }
                                            if (ueversion_settingBadge.getParent() == null) {
                                                ueversion_settingBadge.beAddToSettingView();
                                            }
                                        } else {
                                            if (ueversion_acMoreBadge.getParent() != null) {
                                                ueversion_acMoreBadge.beRemovedFromViewGroup();
                                            }
                                            if (ueversion_settingBadge.getParent() != null) {
                                                ueversion_settingBadge.beRemovedFromViewGroup();
                                            }
                                        }

                                        insertVersion(response.getData(), sVersion, hVersion);
                                    } else {

                                        if (ueversion_acMoreBadge.getParent() != null) {
                                            ueversion_acMoreBadge.beRemovedFromViewGroup();
                                        }
                                        if (ueversion_settingBadge.getParent() != null) {
                                            ueversion_settingBadge.beRemovedFromViewGroup();
                                        }
                                        // With no newer version, the cache is emptied too, so
                                        // checkUEVersionFromDB stops showing badges.
                                        deleteUEUpdateVersion();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable error, String content, VersionResponse ErrorResponse) {
                            }

                        });
            }
        }
    }

    public void insertVersion(Version version, String sVersion, String hVersion) {
        // Copies the server record into a new local row marked unread (isRead 0), tagged with the
        // installed software and hardware versions.
        final UEUpdateData ueUpdateData = new UEUpdateData();
        ueUpdateData.setCreateTime(version.getCreateTime());
        ueUpdateData.setCurrentVersion(version.getCurrentVersion());
        ueUpdateData.setHardwareVersion(version.getHardwareVersion());
        ueUpdateData.setId(Long.valueOf(version.getId()));
        ueUpdateData.setMd5(version.getMd5());
        ueUpdateData.setReleaseNote(version.getReleaseNote());
        ueUpdateData.setUeType(version.getUeType());
        ueUpdateData.setUpgradeAddress(version.getUpgradeAddress());
        ueUpdateData.setUpgradeVersion(version.getUpgradeVersion());
        ueUpdateData.setIsRead(0);
        ueUpdateData.setsVersion(sVersion);
        ueUpdateData.sethVersion(hVersion);
        new AsyncTask<Void, Void, Void>() {
            // These field initializers run when the task is constructed, on the caller's thread,
            // so the database is opened there; only the delete and insert run in the background.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getActivity(), "messages-db", null);
            private SQLiteDatabase db = helper.getWritableDatabase();
            private DaoMaster daoMaster = new DaoMaster(db);
            private DaoSession daoSession = daoMaster.newSession();
            UEUpdateDao ueUpdateDao = daoSession.getUeUpdateDao();

            @Override
            protected Void doInBackground(Void... params) {
                // 只保留最新的一份
                ueUpdateDao.deleteAll();
                ueUpdateDao.insert(ueUpdateData);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The helper is closed after the background work finishes.
                if (helper != null)
                    helper.close();
            }
        }.execute();
    }

    // 从sqlite中查出当前ue的版本
    private void checkUEVersionFromDB() {
        if (selectedDevice.getIsBind() == 0) {
            // The tv_more test is taken on the calling thread before the task starts, so the
            // result matches the label at the time of the call.
            final boolean isTvMore = tv_more.getText().toString().trim().equals(getString(R.string.high_lv).trim());
            new AsyncTask<Void, Void, UEUpdateData>() {
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getActivity(), "messages-db", null);
                private SQLiteDatabase db = helper.getWritableDatabase();
                private DaoMaster daoMaster = new DaoMaster(db);
                private DaoSession daoSession = daoMaster.newSession();
                UEUpdateDao ueUpdateDao = daoSession.getUeUpdateDao();

                @Override
                protected UEUpdateData doInBackground(Void... params) {
                    // Returns the cached update row that matches read flag 0, or null when there
                    // is none; null hides the badges.
                    return ueUpdateDao.queryUnread_Verson(0);
                }

                @Override
                protected void onPostExecute(UEUpdateData ueUpdate) {
                    if (helper != null)
                        helper.close();
                    // Badges appear only when the label matched and an unread record exists; every
                    // other case removes them.
                    if (isTvMore) {
                        if (ueUpdate != null) {
                            if (ueversion_acMoreBadge.getParent() == null) {
                                ueversion_acMoreBadge.beAddToAcMoreView();
                            }
                            if (ueversion_settingBadge.getParent() == null) {
                                ueversion_settingBadge.beAddToSettingView();
                            }
                        } else {
                            if (ueversion_acMoreBadge.getParent() != null) {
                                ueversion_acMoreBadge.beRemovedFromViewGroup();
                            }
                            if (ueversion_settingBadge.getParent() != null) {
                                ueversion_settingBadge.beRemovedFromViewGroup();
                            }
                        }
                    } else {
                        if (ueversion_acMoreBadge.getParent() != null) {
                            ueversion_acMoreBadge.beRemovedFromViewGroup();
                        }
                        if (ueversion_settingBadge.getParent() != null) {
                            ueversion_settingBadge.beRemovedFromViewGroup();
                        }
                    }
                }
            }.execute();
        }
    }

    private void deleteUEUpdateVersion() {
        // Empties the update cache on a background thread and closes the helper afterwards.
        new AsyncTask<Void, Void, Void>() {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getActivity(), "messages-db", null);
            private SQLiteDatabase db = helper.getWritableDatabase();
            private DaoMaster daoMaster = new DaoMaster(db);
            private DaoSession daoSession = daoMaster.newSession();
            UEUpdateDao ueUpdateDao = daoSession.getUeUpdateDao();

            @Override
            protected Void doInBackground(Void... params) {
                ueUpdateDao.deleteAll();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (helper != null)
                    helper.close();
            }
        }.execute();
    }

    public boolean onBackPressed() {
        // Returns true when it closed the menu, so the back press is used up; otherwise it returns
        // false and the press goes to the caller.
        if (moreAction != null) {
            moreAction.dismiss();
            moreAction = null;
            return true;
        } else
            return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the update screen (code 1001) are not handled here beyond the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
