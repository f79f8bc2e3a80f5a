/*
 * Runs the vehicle control screen for the selected device over a Bluetooth link. It connects
 * through the BluetoothProxy singleton, sends lock, unlock, search and status requests through the
 * protocol helpers, and turns reply frames into an ElectricCar that drives the lock icon, the
 * ArcProgress gauge and the tv_more action button. After authorization, authOK replays any lock or
 * search action queued while disconnected and then starts a 5-second status poll on mTimer;
 * onPause and onDestroy stop that poll and drop the delegate registration, and onResume
 * re-registers and redraws from lastData. The text of tv_more is shared state: when it equals
 * high_lv, the button opens the pop-up menu and update badges may show, and when it equals
 * find_car, the button sends a search request. Firmware version replies are checked with a server,
 * and an available update is kept as one row in a local DAO table that checkUEVersionFromDB reads
 * back to decide whether the badges show.
 */
package com.tallefen.car.activity.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import com.tallefen.car.activity.DeviceSetDetail;
import com.tallefen.car.activity.DeviceSetDetail2;
import com.tallefen.car.activity.DeviceUpdateActivity;
import com.tallefen.car.activity.FaultNewActivity;
import com.tallefen.car.activity.KeyManagerActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.MoreSetGroupActivity;
import com.tallefen.car.activity.MoreSetGroupActivity410;
import com.tallefen.car.activity.UESettingActivity;
import com.tallefen.car.activity.VehicleTypeChooseActivity;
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
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.UEUpdateData;
import com.tallefen.car.model.Version;
import com.tallefen.car.model.VersionResponse;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.LockTask;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.SingleTask;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.ArcProgress;
import com.tallefen.car.view.BadgeView;
import com.tallefen.car.view.MyButton;
import com.tallefen.car.view.PopMenuAction;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements LockTask's callback so that a lock or unlock queued while disconnected reports its
 * send result through updateLockStatusUI once the link is authorized.
 */
public class BTDeviceFragment extends BTBaseFragment implements View.OnClickListener ,LockTask.LockStautsUiUpdateCallBack{

    /**
     * Status-poll timer. cycleSendStatusQuery cancels it before creating a new one, so at most one
     * poll from this field runs at a time.
     */
    Timer mTimer;
    /**
     * One-second countdown timer used only while a restart dialog is shown; it is cancelled when
     * the count runs out or in onDestroy.
     */
    Timer restartTimer;

    ImageView btImage ;
    ImageView ic_bt_connect;
    TextView  bt_tips;
    View key_manager;
    View zijian;
    View qixingpeizhi;
    View setting;
    View resetting;
    View updateue;
    View btn_wangdian;

    /**
     * Device this screen controls. onCreate resolves it, and switchDevice replaces it; every
     * protocol request uses its serial number.
     */
    CGDevice selectedDevice;

    /**
     * Endless blink on btImage while a connection is in progress; null when no blink is active.
     */
    ObjectAnimator alphaAnim;

    /**
     * Holds a lock (1) or unlock (-1) request made while disconnected; authOK calls run() on it
     * after authorization.
     */
    LockTask lockTask;

    /**
     * Pending search request; its callback calls searchCar, and authOK calls run() on it after
     * authorization.
     */
    SingleTask searchCarTask;

    /**
     * Pop-up menu; non-null only while it is showing, and cleared on dismiss, back press or
     * disconnect.
     */
    PopMenuAction moreAction;

    /**
     * Rebuilt from each status payload; the previous instance is passed to ElectricCar's factory
     * methods together with the new bytes.
     */
    ElectricCar mElectricCar;

    Vibrator mVibrator01;

    //车锁
    ImageView lockStatusImg;

    /**
     * Charge gauge; setShenYuLicheng animates both its progress and its text colour.
     */
    ArcProgress progressBar;

    /**
     * Flip animators for the action icon and its label; connected cancels the running pair before
     * starting a new one.
     */
    ViewPropertyAnimator icBtConnectAnimator;
    ViewPropertyAnimator tvMoreAnimator;
    LinearLayout backSeatOpen;
    LinearLayout autoRepairBtn;

    RelativeLayout acMoreLayout;

    RelativeLayout settingActionLayout;

    TextView tv_more;


    /**
     * Update badges for the more button and for the menu's setting row; each is added or removed
     * only after checking getParent, so it is never attached twice.
     */
    BadgeView ueversion_acMoreBadge;
    BadgeView ueversion_settingBadge;
    /**
     * Current gauge animation; a new call to setShenYuLicheng cancels it so two animations never
     * drive the gauge at once.
     */
    AnimatorSet animatorSet;


    /**
     * Menu content inflated once in onCreateView and reused each time the pop-up opens.
     */
    View moreActionView;
    /**
     * Set when the restart countdown finishes; the next onDeviceConnected shows the success dialog
     * once and clears the flag.
     */
    boolean showSuccessUpdate;
    /**
     * Last label chosen by lockStatus or unlockStatus; resumeInstrument uses it to decide which
     * label and gauge state to restore.
     */
    private String lastStateTxt;


    /**
     * Drive settings taken from config replies and copied into every new ElectricCar.
     */
    private int gearsSwitch;
    private int percentSpeed;
    /**
     * Battery parameters from the 0x92 0x03 reply; dianyaVlaue and jieshuValue feed
     * electricQuantity, and all three are saved to preferences.
     */
    private int dianyaVlaue;
    private int jieshuValue;
    private int anshiValue;
    TextView lockStatusTxt;
    CarWizardUser mCarWizardUser;
    /**
     * Payload of the most recent status frame, kept so onResume can redraw without waiting for the
     * next poll.
     */
    private byte[] lastData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVibrator01 = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Looks for the device in three places in order: a field already set by switchDevice, the
        // host activity's intent extra, then the parent MainFragment.
        if(selectedDevice ==null){
            selectedDevice = (CGDevice)getActivity().getIntent().getSerializableExtra("CarWizardMessageObj");
        }

        if(selectedDevice ==null){
            selectedDevice = ((MainFragment)getParentFragment()).getSelectedDevice();
        }

        // With no device found anywhere, the host activity finishes and MainActivity restarts.
        // lockTask and searchCarTask are then never created, so the rest of the fragment must not
        // run in that case.
        if(selectedDevice ==null){
            ToastUtil.showInfoToast(getActivity(),"内存占用高即将重新启动",ToastUtil.Position.TOP);
            getActivity().finish();
            startActivity(new Intent(getActivity(), MainActivity.class));
        }else {
            // Both tasks are keyed to the device serial number; switchDevice rebuilds lockTask
            // when the serial changes.
            lockTask = new LockTask(selectedDevice.getSpiritSn());
            lockTask.setLockStautsUiUpdateCallBack(this);

            searchCarTask = new SingleTask(selectedDevice.getSpiritSn());
            searchCarTask.setSingleTaskCallBack(new SingleTask.SingleTaskCallBack() {
                @Override
                public void executeTask() {
                    searchCar();
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The menu view is inflated with no parent so it can later be placed inside the pop-up;
        // its height comes from a dimension resource.
        moreActionView= inflater.inflate(R.layout.more_action_view,null,false);
        LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.pop_more_action_height));
        moreActionView.setLayoutParams(ll);

        key_manager = moreActionView.findViewById(R.id.key_manager);
        key_manager.setOnClickListener(this);
        zijian = moreActionView.findViewById(R.id.zijian);
        zijian.setOnClickListener(this);
        qixingpeizhi = moreActionView.findViewById(R.id.qixingpeizhi);
        qixingpeizhi.setOnClickListener(this);
        setting = moreActionView.findViewById(R.id.setting);
        setting.setOnClickListener(this);
        resetting = moreActionView.findViewById(R.id.resetting);
        resetting.setOnClickListener(this);
        updateue = moreActionView.findViewById(R.id.updateue);
        updateue.setOnClickListener(this);

        // The setting row is looked up again as a RelativeLayout because the BadgeView needs a
        // container to attach to.
        settingActionLayout = (RelativeLayout)moreActionView.findViewById(R.id.setting);
        ueversion_settingBadge = new BadgeView(getActivity(), settingActionLayout);


        View view = inflater.inflate(R.layout.fragment_ue_key, container, false);
        view.findViewById(R.id.chechang).setOnClickListener(this);
        view.findViewById(R.id.btn_wangdian).setOnClickListener(this);
        btImage = (ImageView) view.findViewById(R.id.bt_ind);
        ic_bt_connect = (ImageView)view.findViewById(R.id.ic_bt_connect);
        bt_tips = (TextView)view.findViewById(R.id.bt_tips);
        backSeatOpen = (LinearLayout) view.findViewById(R.id.backSeatOpen);
        autoRepairBtn = (LinearLayout) view.findViewById(R.id.autoRepairBtn);
        tv_more = (TextView) view.findViewById(R.id.tv_more);
        acMoreLayout = (RelativeLayout)view.findViewById(R.id.ac_more);
        ueversion_acMoreBadge = new BadgeView(getActivity(), acMoreLayout);
        // While connected, the button's label picks the action: find_car sends a search, and any
        // other label opens the menu. While disconnected, it clears searchCarTask's run flag and
        // connects, and authOK later calls searchCarTask.run().
        acMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BluetoothProxy.getInstance().isConnected()){
                    if(tv_more.getText().toString().trim().equals(getString(R.string.find_car).trim())){
                       searchCar();
                    }else {
                        showMoreAction();
                    }
                }else {
                    searchCarTask.setRunned(false);
                    connect();
                }

            }
        });
        backSeatOpen.setOnClickListener(this);
        autoRepairBtn.setOnClickListener(this);
        // Loaded here and again in onResume; the user key is needed for lock reports, the web page
        // session and the version check.
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        return view;
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Button labels are set in code, not from the layout.
        MyButton btnLock = (MyButton)view.findViewById(R.id.btn_lock);
        MyButton btnUnLock = (MyButton)view.findViewById(R.id.btn_unlock);

        btnLock.setOnClickListener(this);
        btnUnLock.setOnClickListener(this);

        btnLock.setText("锁车");
        btnUnLock.setText("解锁");

        lockStatusImg = (ImageView)view.findViewById(R.id.lockStatusImg);
        lockStatusTxt = (TextView) view.findViewById(R.id.lockStatusTxt);
        progressBar = (ArcProgress)view.findViewById(R.id.progressBar1);
        // Applies the disconnected look at once, because onResume only does this when no link is
        // active.
        if(!BluetoothProxy.getInstance().isConnected()){
            notConnected();
        }

    }


    @Override
    protected void initView() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Registered here and unregistered in onDetach, so onEvent receives EventBus events for as
     * long as the fragment is attached, including while paused.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);

    }

    /**
     * Stops Bluetooth callbacks, the status poll and the blink. onResume does not restart the poll
     * itself; it only restarts through authOK, unlockStatus, initBLEDriveConfig or
     * setBatteryValue.
     */
    @Override
    public void onPause(){
        super.onPause();
        BluetoothProxy.getInstance().removeDelegate(this);
        stopSendStatusQuery();
        stopAni();
    }

    /**
     * Re-registers as a Bluetooth delegate and redraws according to the link state: connected,
     * connecting or neither.
     */
    @Override
    public void onResume(){

        super.onResume();
        BluetoothProxy.getInstance().addDelegate(this);

        if(BluetoothProxy.getInstance().isConnected()){
            setStatus("已连接");
            setRefreshing(false);
            // Replays the last status payload without animation so the gauge and labels are
            // correct before any fresh reply arrives.
            if(lastData!=null){
                try {
                    resumeInstrument(lastData,false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Asks the vehicle for its switch status as soon as the screen returns on a live link.
            BTProtocol.requestSwitchStatus(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn());
        }else if(BluetoothProxy.getInstance().isConnecting()){
            setStatus("连接中...");
            setRefreshing(true);
            notConnected();
        }else{
            setStatus("未连接");
            setRefreshing(false);
            notConnected();
        }

        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

    }

    @Override
    public void onStart(){
        super.onStart();
        // Refreshes the update badges from the local table each time the fragment becomes visible.
        checkUEVersionFromDB();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Removes the delegate and stops the poll as onPause does, and also cancels a running
        // restart countdown, which onPause leaves running.
        removeBTNotify();
        if (restartTimer != null) {
            restartTimer.cancel();
        }
        stopAni();
        super.onDestroy();
    }

    /**
     * userLockType is 0 after a lock and 1 after an unlock, as its callers pass. Any exception,
     * such as a host that is not MainActivity or a null location, is caught and ignored, so
     * reporting never interrupts the lock flow.
     */
    private void reportUserLock(int userLockType){
        try {
            BDLocation location = ((MainActivity) getActivity()).getLocation();
            CGAppReportClient.userLockReport(getActivity(), mCarWizardUser.getmUserKey(), selectedDevice.getSpiritSn(),
                    String.valueOf(userLockType), String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()),
                    new CGAppReportReponse(getActivity(),mCarWizardUser));
        } catch (Exception e) {
        }
    }

    /**
     * outFlag is 0 when getIsBind() is 0 and 1 otherwise. The title is the nickname when set;
     * otherwise it is the spirit_nickname string followed by the serial in brackets, for example
     * "<spirit_nickname>[A1]" for serial A1.
     */
    private void showYunService(){

        int isOwner;

        if(selectedDevice.getIsBind() == 0) {
            isOwner = 0;
        }else{
            isOwner = 1;
        }

        Intent intents = new Intent();
        intents.setClass(getActivity(), WebContentActivity.class);
            String yunTitle = getString(R.string.spirit_nickname)+"["+selectedDevice.getSpiritSn()+"]";
            if(TextUtils.isEmpty(selectedDevice.getNickName())==false){
                yunTitle = selectedDevice.getNickName();
            }
            intents.putExtra("TAG_TITLE", yunTitle);
            // The page address carries the serial, the user key as the session id and the outFlag
            // value.
            intents.putExtra("TAG_URL", AppConfig.WEB_PAGE_URL + "ueInfo.html?sn=" + selectedDevice.getSpiritSn() + "&sessionId=" + mCarWizardUser.getmUserKey() + "&outFlag="+isOwner);
        startActivity(intents);
    }


    /**
     * Opens fault details with no binding or connection check; the v argument is not used.
     */
    public void onFault(View v){
        Intent intent;
        intent = new Intent(getActivity(),FaultNewActivity.class);
        intent.putExtra("CarWizardMessageObj",selectedDevice);
        startActivity(intent);
    }

    public void onSetting(View v){
        Intent intent;

        // Device type 4 gets DeviceSetDetail2; every other type gets DeviceSetDetail.
        if(selectedDevice.getType() == 4) {
            intent = new Intent(getActivity(), DeviceSetDetail2.class);
            intent.putExtra("CarWizardMessageObj", selectedDevice);
            startActivity(intent);
        }else{
            intent = new Intent(getActivity(), DeviceSetDetail.class);
            intent.putExtra("CarWizardMessageObj",selectedDevice);
            startActivity(intent);
        }
    }

    public void onGoToSetting(View v){
        Intent intent;
        // getIsBind() == 0 is the permission gate used by onMoreSet, restoreFactorySetting, update
        // and onKeyManager; any other value shows a no-permission toast.
        if(selectedDevice.getIsBind() == 0) {
            intent = new Intent(getActivity(), UESettingActivity.class);
            intent.putExtra("CarWizardMessageObj", selectedDevice);
            startActivity(intent);
        }else{
            ToastUtil.showInfoToast(getActivity(),"您没有该项功能的权限", ToastUtil.Position.TOP);
        }
    }

    public void onMoreSet(View v){
        Intent intent;
        if(selectedDevice.getIsBind() == 0) {
            // This screen needs a live link, so a disconnected tap only shows a toast and returns.
            if (!BluetoothProxy.getInstance().isConnected()) {
                ToastUtil.showInfoToast(getActivity(),"蓝牙连接中...",ToastUtil.Position.TOP);
                return;
            }

            if (selectedDevice.getType() == 4) {
                intent = new Intent(getActivity(), MoreSetGroupActivity410.class);
                intent.putExtra("CarWizardMessageObj", selectedDevice);
                // Request code 1000; onActivityResult here only passes results to super.
                startActivityForResult(intent,1000);
            } else {
                intent = new Intent(getActivity(), MoreSetGroupActivity.class);
                intent.putExtra("CarWizardMessageObj", selectedDevice);
                startActivityForResult(intent,1000);
            }
        }else{
            ToastUtil.showInfoToast(getActivity(),"您没有该项功能的权限", ToastUtil.Position.TOP);
        }
    }

    public void restoreFactorySetting(View v){

        if(selectedDevice.getIsBind()==0) {

            if (!BluetoothProxy.getInstance().isConnected()) {
                ToastUtil.showInfoToast(getActivity(),"蓝牙连接中...",ToastUtil.Position.TOP);
                return;
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            bundle.putString("CFF", "MSA");
            bundle.putSerializable("CarWizardMessageObj", selectedDevice);
            intent.putExtras(bundle);
            intent.setClass(getActivity(), VehicleTypeChooseActivity.class);
            // Started from the parent fragment, so VehicleTypeChooseActivity's result goes to the
            // parent rather than to this fragment.
            getParentFragment().startActivityForResult(intent,VehicleTypeChooseActivity.REQUEST_VEHICLE_TYPE);
        }else{
            ToastUtil.showInfoToast(getActivity(),"您没有该项功能的权限", ToastUtil.Position.TOP);
        }
    }

    public void update(View v){

        if(selectedDevice.getIsBind()==0) {
            Intent intent;
            intent = new Intent(getActivity(), DeviceUpdateActivity.class);
            intent.putExtra("CarWizardMessageObj", selectedDevice);
            // Request code 1001 for the firmware update screen.
            startActivityForResult(intent,1001);
        }else {
            ToastUtil.showInfoToast(getActivity(),"您没有该项功能的权限", ToastUtil.Position.TOP);
        }
    }

    public void authRecord(View v){

    }


    public void onKeyManager(View v){
        if(selectedDevice.getIsBind()==0) {
            Intent intent;
            intent = new Intent(getActivity(), KeyManagerActivity.class);
            intent.putExtra("CarWizardMessageObj", selectedDevice);
            startActivity(intent);
        }else {
            ToastUtil.showInfoToast(getActivity(),"您没有该项功能的权限", ToastUtil.Position.TOP);
        }

    }


    /**
     * Only a false return from requestSearch is reported; the vehicle's response is not waited for
     * here.
     */
    private void searchCar(){
        boolean ret = BTProtocol.requestSearch(BluetoothProxy.getInstance().getBluetoothSPP(),selectedDevice.getSpiritSn());
        if(ret==false){
            ToastUtil.showWarnToast(getActivity(),"发送失败", ToastUtil.Position.TOP);
        }
    }

    /**
     * status matches the value given to lockTask.setLockStatus in onClick: 1 for lock and -1 for
     * unlock. Any other value is ignored. A successful send updates the UI and reports the action
     * like a direct button press.
     */
    @Override
    public void updateLockStatusUI(int status,boolean result) {

        if(status == 1) {
            if(result) {
                lockStatus();
                reportUserLock(0);
            } else {
                ToastUtil.showWarnToast(getActivity(),"发送失败", ToastUtil.Position.TOP);
            }
        } else if(status == -1) {
            if(result) {
                unlockStatus();
                reportUserLock(1);
            } else {
                ToastUtil.showWarnToast(getActivity(),"发送失败",ToastUtil.Position.TOP);
            }
        }
    }

    @Override
    public void onClick(View v) {
      // The vendor and service buttons work without Bluetooth; every other click goes through the
      // connection check below.
      if (v.getId() == R.id.chechang) {
            Intent intents = new Intent();
            intents.setClass(getActivity(), WebContentActivity.class);

            intents.putExtra("TAG_TITLE", AppConfig.getDetailVenderTextByFirmId(selectedDevice.getFirmId()));
            intents.putExtra("TAG_URL", selectedDevice.getUrl());
            startActivity(intents);
        }else if(v.getId() == R.id.btn_wangdian){
          showYunService();
      }else{
            // While disconnected, a click starts a connection and is otherwise dropped, except
            // lock and unlock, which are queued on lockTask. The toast shows only for authStatus
            // 1, because authStatus 0 makes connect open the activation screen.
            if(!BluetoothProxy.getInstance().isConnected()){
                connect();
                // remember the requested lock action so it runs once connected
                if (v.getId() == R.id.btn_lock) {
                    lockTask.setLockStatus(1);
                    lockTask.setRunned(false);
                }else if (v.getId() == R.id.btn_unlock) {
                    lockTask.setLockStatus(-1);
                    lockTask.setRunned(false);
                }
                if(selectedDevice.getAuthStatus()==1){
                    ToastUtil.showInfoToast(getActivity(),"蓝牙连接中...",ToastUtil.Position.TOP);
                }
                return;
            }
            // Menu rows return before the vibration, so only vehicle commands give haptic
            // feedback.
            if(v!=null){
                switch (v.getId()) {
                    case R.id.zijian:
                        onFault(null);
                        return;
                    case R.id.key_manager:
                        onKeyManager(null);
                        return;
                    case R.id.qixingpeizhi:
                        onSetting(null);
                        return;
                    case R.id.setting:
                        onMoreSet(null);
                        return;
                    case R.id.resetting:
                        restoreFactorySetting(null);
                        return;
                    case R.id.updateue:
                        update(null);
                        return;
                }
            }
            // 50 ms vibration as feedback for a vehicle command.
            mVibrator01.vibrate(50);
            if (v.getId() == R.id.btn_lock) {
                // The lock icon and label change as soon as requestLock reports a successful send,
                // without waiting for a reply from the vehicle; later status frames correct it
                // through setCarLock.
                boolean ret = BTProtocol.requestLock(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn());
                if(ret==true){
                    lockStatus();
                    checkUEVersionFromDB();
                    reportUserLock(0);
                }else{
                    ToastUtil.showWarnToast(getActivity(), "发送失败", ToastUtil.Position.TOP);
                }

            } else if (v.getId() == R.id.btn_unlock) {
                boolean ret = BTProtocol.requestUnlock(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn());
                if(ret==true){
                    unlockStatus();
                    checkUEVersionFromDB();
                    reportUserLock(1);
                }else{
                    ToastUtil.showWarnToast(getActivity(),"发送失败",ToastUtil.Position.TOP);
                }
            }else if(v.getId() == R.id.btn_search){
                // search button does nothing here
            }
          else if( v.getId() == R.id.backSeatOpen){
              TailgBTProtocol.requestBackSeatOpen(BluetoothProxy.getInstance().getBluetoothSPP(), selectedDevice.getSpiritSn());
            }
            else if(v.getId()==R.id.autoRepairBtn){
                onFault(null);
            }
        }
    }

    /**
     * Empties the gauge. When the label was high_lv, it flips to find_car and lastStateTxt records
     * the change; otherwise the label and lastStateTxt stay as they are.
     */
    private void lockStatus() {
        showLockStatus();
        setShenYuLicheng(null, true);
        if(tv_more.getText().toString().trim().equals(getString(R.string.high_lv).trim())){
            connected(getString(R.string.find_car).trim(),true);
            lastStateTxt = getString(R.string.find_car).trim();
        }
    }

    /**
     * Mirrors lockStatus with high_lv as the target label. After 100 ms it restarts the poll with
     * no initial delay, so a fresh status frame follows the unlock quickly.
     */
    private void unlockStatus() {
        showUnLockStatus();
        if(tv_more.getText().toString().trim().equals(getString(R.string.find_car).trim())){
            connected(getString(R.string.high_lv).trim(),true);
            lastStateTxt = getString(R.string.high_lv).trim();
        }
        // Handler() binds to the calling thread's Looper, so this must run on the main thread,
        // which is where click and callback paths call it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cycleSendStatusQuery(0);
            }
        },100);
    }

    public void disBtConnect(){
        BluetoothProxy.getInstance().stopAutoConnect(this);
    }

    /**
     * When a device is already selected and the serial differs, lockTask is rebuilt for the new
     * serial, the UI is reset to disconnected and auto-connect stops. For the same serial, or when
     * no device was selected yet, only the reference is replaced.
     */
    public void switchDevice(CGDevice mCGDevice) {
        if(selectedDevice!=null && selectedDevice.getSpiritSn().equals(mCGDevice.getSpiritSn())==false) {
            selectedDevice = mCGDevice;
            lockTask = new LockTask(mCGDevice.getSpiritSn());
            lockTask.setLockStautsUiUpdateCallBack(this);
            notConnected();
            onDeviceDisconnected();
            BluetoothProxy.getInstance().stopAutoConnect(this);
        }else{
            selectedDevice = mCGDevice;
        }
    }

    /**
     * Works as a toggle: a second call while the menu is open closes it.
     */
    private void showMoreAction(){
        // An Android view can have only one parent, so the reused menu view is detached from its
        // previous container before the new pop-up takes it.
        ViewGroup vg=(ViewGroup) moreActionView.getParent();
        if(vg!=null){
            vg.removeAllViews();
        }
        if(moreAction !=null){
            moreAction.dismiss();
            moreAction = null;
        }else{
            moreAction = PopMenuAction.createBuilder(getActivity(),getFragmentManager()).setContentView(moreActionView).setFrom(1).setCancelableOnTouchOutside(true).show();
            moreAction.setActionSheetListener(new PopMenuAction.ActionSheetListener() {
                @Override
                public void onOtherButtonClick(PopMenuAction actionSheet, int index) {
                }

                @Override
                public void onDismiss(PopMenuAction actionSheet, boolean isCancel) {
                    // Clearing the reference on dismiss lets the next tap open the menu again
                    // instead of trying to close it.
                    moreAction = null;
                }
            });
        }
    }

    /**
     * Lock status 0 shows locked, 1 shows unlocked and -1 dims the icon to unknown. Any other
     * value leaves the icon as it is.
     */
    private void setCarLock(ElectricCar mElectricCar) {

        if(mElectricCar.getLockStatus()== 0){
            showLockStatus();
        }else if(mElectricCar.getLockStatus()== 1) {
            showUnLockStatus();
        }else if(mElectricCar.getLockStatus()==-1){
            isShowLockStatus(false);
        }

    }

    /**
     * 0.26 is the same dim alpha used for disabled menu rows and the Bluetooth icon.
     */
    private void isShowLockStatus(boolean isShow){
        if(isShow){
            lockStatusImg.animate().alpha(1.0f).start();
        }else{
            lockStatusImg.animate().alpha(0.26f).start();
            lockStatusTxt.setText("未知");
        }
    }


    private void showLockStatus(){
        isShowLockStatus(true);
        lockStatusImg.setImageResource(R.drawable.key_lock_on);
        lockStatusTxt.setText("已锁");
    }

    private void showUnLockStatus(){
        isShowLockStatus(true);
        lockStatusImg.setImageResource(R.drawable.key_lock_off);
        lockStatusTxt.setText("未锁");

    }


    /**
     * A null car means no reading: 0 progress in the disabled colour. A disconnected link forces
     * the disabled colour even when a car is given.
     */
    private void setShenYuLicheng(ElectricCar electricCar,boolean showAni) {

        float tv_dianya;

        int color;

        if(electricCar==null){
            tv_dianya = 0.0f ;
            color = getResources().getColor(R.color.disable_holo_red_light);
        }else{
            // electricQuantity's float result is truncated to an int below; for example, 42.9 sets
            // progress 42.
            tv_dianya = electricCar.electricQuantity(dianyaVlaue,jieshuValue);
            color = getResources().getColor(R.color.holo_red_light);
        }

        if(!BluetoothProxy.getInstance().isConnected()){
            color = getResources().getColor(R.color.disable_holo_red_light);
        }

        ObjectAnimator colorAnim2 = ObjectAnimator.ofInt(progressBar,"textColor"
                    ,progressBar.getTextColor()
                    ,color);
            colorAnim2.setEvaluator(new ArgbEvaluator());

        // Animates from the current progress to the new one, for example 60 to 42, together with
        // the text colour change.
        ObjectAnimator progressAnim  = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(),(int)tv_dianya);
        if(animatorSet!=null){
            animatorSet.cancel();
            animatorSet = null;
        }
        animatorSet = new AnimatorSet();
        animatorSet.play(progressAnim).with(colorAnim2);


        // An 800 ms animation runs only for a real reading with showAni set; resets to empty use a
        // duration of 0 and jump at once.
        if(showAni && electricCar!=null) {
            animatorSet.setDuration(800);
        }else{
            animatorSet.setDuration(0);
        }
        animatorSet.start();

    }

    private void showFault() {
    }

    private void hideFault() {
    }

    /**
     * A high_lv label sets the more icon, and a find_car label sets the search icon; any other
     * label text changes only the text.
     */
    private void connected(String label,boolean showAnimal) {

        if(label!=null){
            tv_more.setText(label);
            if(label.equals(getString(R.string.high_lv))){
                ic_bt_connect.setImageResource(R.drawable.ic_more_horiz_black_48dp_1);
            }else if(label.equals(getString(R.string.find_car))){
                ic_bt_connect.setImageResource(R.drawable.find_car);
            }
        }
        if(showAnimal){
            if(icBtConnectAnimator!=null){
                icBtConnectAnimator.cancel();
            }
            if(tvMoreAnimator!=null){
                tvMoreAnimator.cancel();
            }

            // rotationYBy adds 360 to the current angle. The end listeners set the angle back to
            // 360, so repeated flips do not make the stored angle grow (360, 720, then back to
            // 360).
            icBtConnectAnimator = ic_bt_connect.animate().setDuration(1500).rotationYBy(360);
            tvMoreAnimator = tv_more.animate().setDuration(1500).rotationYBy(360);
            icBtConnectAnimator.start();
            tvMoreAnimator.start();

            icBtConnectAnimator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ic_bt_connect.setRotationY(360f);
                 }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            tvMoreAnimator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    tv_more.setRotationY(360f);
                 }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        // Re-enables the same four menu rows that notConnected dims.
        key_manager.setAlpha(1.0f);
        zijian.setAlpha(1.0f);
        qixingpeizhi.setAlpha(1.0f);
        setting.setAlpha(1.0f);

        isShowLockStatus(true);
    }

    /**
     * Closes the menu, removes both badges, sets the label to find_car, dims the four menu rows,
     * empties the gauge and marks the lock as unknown.
     */
    @Override
    public void notConnected(){

        if(moreAction !=null){
            moreAction.dismiss();
            moreAction = null;
        }
        tv_more.setText(getString(R.string.find_car));
        if(ueversion_acMoreBadge.getParent()!=null){
            ueversion_acMoreBadge.beRemovedFromViewGroup();
        }

        if(ueversion_settingBadge.getParent()!=null){
            ueversion_settingBadge.beRemovedFromViewGroup();
        }

        ic_bt_connect.setImageResource(R.drawable.find_car);
        key_manager.setAlpha(0.26f);
        zijian.setAlpha(0.26f);
        qixingpeizhi.setAlpha(0.26f);
        setting.setAlpha(0.26f);

        hideFault();
        setShenYuLicheng(null, true);
        isShowLockStatus(false);
    }




    /**
     * Starts only when no blink is running, so repeated connecting states do not stack animations.
     * The blink fades alpha 0 to 1 and back every 800 ms without end.
     */
    private void startAni(View v) {

        if(alphaAnim==null || alphaAnim.isRunning()==false){
            stopAni();
            alphaAnim = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
            alphaAnim.setDuration(800);
            alphaAnim.setRepeatMode(ValueAnimator.REVERSE);
            alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnim.start();
        }
    }

    /**
     * After cancelling, the final alpha is set 800 ms later from the link state at that moment:
     * full when connected and 0.26 otherwise.
     */
    private void stopAni(){

        if(alphaAnim!=null){
            alphaAnim.cancel();
            alphaAnim=null;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(btImage!=null){
                        if(BluetoothProxy.getInstance().isConnected()){
                            btImage.setAlpha(1.0f);
                        }else{
                            btImage.setAlpha(0.26f);
                        }
                    }
                }
            },800);

        }
    }

    /**
     * Used only from onResume. The label is restored from lastStateTxt instead of the payload's
     * lock status, and without the flip animation.
     */
    private void resumeInstrument(byte[] data,boolean showAni) throws Exception {
        mElectricCar = ElectricCar.createElectricCar(mElectricCar,data);
        mElectricCar.setGearsSwitch(gearsSwitch);
        mElectricCar.setPercentSpeed(percentSpeed);

        if(lastStateTxt.equals(getString(R.string.high_lv))) {
            tv_more.setText(getString(R.string.high_lv).trim());
            setShenYuLicheng(mElectricCar, showAni);
            connected(getString(R.string.high_lv).trim(), false);
        }else{
            tv_more.setText(getString(R.string.find_car).trim());
            setShenYuLicheng(null, showAni);
            connected(getString(R.string.find_car).trim(), false);
        }
        setCarLock(mElectricCar);

    }

    /**
     * Lock status 1, which setCarLock shows as unlocked, shows the charge and the high_lv label;
     * any other status empties the gauge and shows find_car. The flip runs only when the label
     * actually changes.
     */
    private void initInstrument(byte[] data,boolean showAni) throws Exception {
        mElectricCar = ElectricCar.createElectricCar(mElectricCar,data);
        mElectricCar.setGearsSwitch(gearsSwitch);
        mElectricCar.setPercentSpeed(percentSpeed);

        if(mElectricCar.getLockStatus()==1) {
            setShenYuLicheng(mElectricCar, showAni);
            if(tv_more.getText().toString().trim().equals(getString(R.string.find_car).trim())){
                connected(getString(R.string.high_lv).trim(),true);
            }else{
                connected(getString(R.string.high_lv).trim(),false);
            }

        }else{
            setShenYuLicheng(null, showAni);
            if(tv_more.getText().toString().trim().equals(getString(R.string.high_lv).trim())){
                connected(getString(R.string.find_car).trim(),true);
            }else{
                connected(getString(R.string.find_car).trim(),false);
            }

        }

        setCarLock(mElectricCar);
        // Re-checks the badges because their visibility depends on the label that was just set.
        checkUEVersionFromDB();
    }

    /**
     * Handles fault data that was read on request; initFailureNotify handles pushed fault data.
     */
    private void initFailureRead(byte[] data) throws Exception {
        mElectricCar = ElectricCar.setElectricCarFaultState(mElectricCar,data);
        mElectricCar.setGearsSwitch(gearsSwitch);
        mElectricCar.setPercentSpeed(percentSpeed);

        if(mElectricCar.getFailureList()!=null){
            showFault();
        }else{
            hideFault();
        }
    }

    private void initFailureNotify(byte[] data) throws Exception {
        // A pushed fault frame is acknowledged to the vehicle before it is parsed; a read reply is
        // not acknowledged.
        BTProtocol.responseFault(BluetoothProxy.getInstance().getBluetoothSPP(),selectedDevice.getSpiritSn());
        mElectricCar = ElectricCar.setElectricCarFaultState(mElectricCar,data);
        mElectricCar.setGearsSwitch(gearsSwitch);
        mElectricCar.setPercentSpeed(percentSpeed);
        if(mElectricCar.getFailureList()!=null){
            showFault();
        }else{
            hideFault();
        }
    }

    /**
     * org[0] is the speed percentage and bits 1–2 of org[1] are the gear switch; for example,
     * org[1] = 0x06 gives (6 >> 1) & 3 = 3. The status poll then starts.
     */
    private void initBLEDriveConfig(byte[] org) {
        percentSpeed = org[0];
        gearsSwitch = (byte) ((org[1] >> 1) & 0x03);
        cycleSendStatusQuery(0);
    }

    /**
     * Same decoding as initBLEDriveConfig, but the gear bits are in org[2]. It next requests the
     * battery status, and that reply (0x92 0x03) reaches setBatteryValue, which starts the poll.
     */
    private void initDriveConfig(byte[] org) {
        percentSpeed = org[0];
        gearsSwitch = (byte) ((org[2] >> 1) & 0x03);

        BTProtocol.requestBatteryStatus(BluetoothProxy.getInstance().getBluetoothSPP(),selectedDevice.getSpiritSn());
    }

    private void setBatteryValue(byte[] org) {

        // Each value is read as a signed byte, so it lies in -128..127. The values are widened to
        // float when stored under the three preference keys.
        dianyaVlaue = org[0];
        jieshuValue = org[1];
        anshiValue = org[2];
        PreferenceUtils.setPrefFloat(getActivity(),"KEY_DIANYA",dianyaVlaue);
        PreferenceUtils.setPrefFloat(getActivity(),"KEY_JIESHU",jieshuValue);
        PreferenceUtils.setPrefFloat(getActivity(),"KEY_RONGLIANG",anshiValue);
        cycleSendStatusQuery(0);
    }

    private void removeBTNotify() {

        stopSendStatusQuery();
        BluetoothProxy.getInstance().removeDelegate(this);

    }


    /**
     * Shared by the restart dialog text and its countdown timer; onEvent resets it to 30 for each
     * restart event.
     */
    int  restartTime = 30;
    /**
     * Sends a status request every 5000 ms after delayTime. TimerTask runs on the timer's own
     * thread, so the request is posted to the UI thread. Status replies then arrive through
     * parseMCU or parseBLE_MCU.
     */
    private void cycleSendStatusQuery(int delayTime) {
        stopSendStatusQuery();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(selectedDevice!=null){
                            BTProtocol.requestStatus(BluetoothProxy.getInstance().getBluetoothSPP(),selectedDevice.getSpiritSn());
                        }
                    }
                });
            }
        }, delayTime, 5000);
    }

    private void stopSendStatusQuery() {
        if(mTimer!=null){
            mTimer.cancel();
        }
    }

    /**
     * Event types 6 and 7 hide or show faults and 8 starts a restart countdown; other types are
     * ignored.
     */
    public void onEvent(MyEvent event){
        if(event.getType()== 6){
            hideFault();
        }else if(event.getType()== 7){
            showFault();
        }else if(event.getType()== 8){
            // Event 8 starts a 30-second restart countdown and stops any polling in progress. The
            // countdown runs on its own timer, so a pause or a later cycleSendStatusQuery does not
            // cancel it; onDestroy does. When the count drops below zero the dialog closes,
            // the flag for the success message is set, and a reconnect starts.
            restartTime = 30;
            // The dialog cannot be cancelled, so the countdown cannot be dismissed by the user.
            final MaterialDialog pDialog = new MaterialDialog.Builder(getActivity())
                    .content("重启中("+restartTime--+"秒)")
                    .progress(true, 0).cancelable(false).build();
            pDialog.show();
            if (mTimer != null) {
                mTimer.cancel();
            }
            restartTimer = new Timer();
            restartTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Count example: the dialog opens showing 30; ticks at 0 s through 29
                            // s show 29 down to 0, and the tick at 30 s finds -1 and ends the
                            // countdown.
                            if(restartTime>=0){
                                pDialog.setContent("重启中("+restartTime--+"秒)");
                            }else{
                                restartTimer.cancel();
                                pDialog.dismiss();
                                showSuccessUpdate = true;
                                connect();
                            }
                        }
                    });

                }
            }, 0,1000);

        }
    }

    /**
     * The icon is dimmed first; only the connected status restores full alpha. Each recognized
     * string picks a BLE or classic icon depending on whether getBLE() is non-null. subTitle must
     * be a String with exactly one of these texts to match; any other text changes only the tip
     * and the alpha.
     */
    @Override
    public void setStatus(CharSequence subTitle) {
        bt_tips.setText(subTitle);
        btImage.setAlpha(0.26f);
        if(subTitle.equals("蓝牙未启用")){
            if(BluetoothProxy.getInstance().getBLE()!=null){
                btImage.setImageResource(R.drawable.ic_blue_disable_ble);
            }else{
                btImage.setImageResource(R.drawable.ic_blue_disable);
            }
        }else if(subTitle.equals("连接失败")){
            if(BluetoothProxy.getInstance().getBLE()!=null){
                btImage.setImageResource(R.drawable.ic_blue_disconnect_ble);
            }else{
                btImage.setImageResource(R.drawable.ic_blue_disconnect);
            }
        }else if(subTitle.equals("连接中...")){
            if(BluetoothProxy.getInstance().getBLE()!=null){
                btImage.setImageResource(R.drawable.ic_blue_connecting_ble);
            }else{
                btImage.setImageResource(R.drawable.ic_blue_connecting);
            }
        }else if(subTitle.equals("已连接")){
            if(BluetoothProxy.getInstance().getBLE()!=null){
                btImage.setImageResource(R.drawable.ic_blue_connected_ble);
            }else{
                btImage.setImageResource(R.drawable.ic_blue_connected);
            }
            btImage.setAlpha(1.0f);
        }else if(subTitle.equals("未连接")){
            if(BluetoothProxy.getInstance().getBLE()!=null){
                btImage.setImageResource(R.drawable.ic_blue_disconnect_ble);
            }else{
                btImage.setImageResource(R.drawable.ic_blue_disconnect);
            }
        }else if(subTitle.equals("当前设备不支持蓝牙连接")){
            if(BluetoothProxy.getInstance().getBLE()!=null){
                btImage.setImageResource(R.drawable.ic_blue_disable_ble);
            }else{
                btImage.setImageResource(R.drawable.ic_blue_disable);
            }
        }
    }

    /**
     * Blinks the Bluetooth icon while refreshing and settles it otherwise.
     */
    @Override
    protected void setRefreshing(boolean refresh) {
        if(refresh){
            startAni(btImage);
        }else{
            stopAni();
        }
    }

    @Override
    public void onAutoConnectionStarted() {
        super.onAutoConnectionStarted();
        if(selectedDevice!=null){
            // Marks the device as connecting (1) when auto-connect begins.
            selectedDevice.setConnectedStatus(1);
        }

    }

    @Override
    public void onNewConnection(String name, String address) {
        super.onNewConnection(name, address);
        // Shows a gauge built from the device record right away, before any status frame arrives.
        setShenYuLicheng(new ElectricCar(selectedDevice), true);
    }


    @Override
    public void onDeviceConnected(String name, String address) {
        super.onDeviceConnected(name, address);
        // mDevice is the base class's device field; authOK and checkUEVersion read the serial from
        // it.
        mDevice = selectedDevice;
        // Asks for authorization first; the rest of the session setup is in authOK.
        BTProtocol.requestAuthorization(BluetoothProxy.getInstance().getBluetoothSPP(),selectedDevice.getSpiritSn());

        // The success dialog follows only the reconnect started by the restart countdown.
        if(showSuccessUpdate){
            showSuccessUpdate = false;
            new AlertDialogWrapper.Builder(getActivity()).setTitle(getString(R.string.please_note))
                    .setMessage("恭喜您,升级成功!")
                    .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void onDeviceDisconnected() {
        super.onDeviceDisconnected();
    }

    /**
     * Order after authorization: replay the queued lock and search actions, sync the clock, start
     * polling, then, for getIsBind() == 0 only, request the version, whose 0x82 0x30 reply reaches
     * checkUEVersion.
     */
    @Override
    protected void authOK(){
        lockTask.run();
        searchCarTask.run();
        BTProtocol.syncCurrentTime(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn());
        cycleSendStatusQuery(0);
        if(selectedDevice.getIsBind()==0){
            BTProtocol.requestVersion(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn());
        }
    }

    @Override
    public void onRefresh() {
        connect();
    }

    @Override
    public void connect(){

        // authStatus 0 opens the activation screen with the host activity's extras; it is started
        // for the parent fragment with request code 1. Otherwise auto-connect is tried with both
        // stored MAC addresses.
        if(selectedDevice.getAuthStatus() == 0){
            Intent intent = new Intent(getActivity(),ActivatesBluetoothDevice.class);
            intent.putExtras(getActivity().getIntent().getExtras());
            getActivity().startActivityFromFragment(getParentFragment(),intent,1);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }else {
            BluetoothProxy.getInstance().autoConnect(getActivity(), this, selectedDevice.getMac(), selectedDevice.getMac2());
        }

    }

    /**
     * Dispatches BLE data by characteristic UUID. The dataFrom value separates read replies from
     * notifications; null data is ignored.
     */
    @Override
    protected void parseBLE_MCU(Bundle mBundle, byte[] data) {
        String uuid = mBundle.getString("uuid");
        String dataFrom = mBundle.getString("dataFrom");
        if(data!=null) {
            if(uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)){
                BLEDataProtocol mBLEDataProtocol = new BLEDataProtocol(data);
                // An empty parameter payload shows a data error toast.
                if(mBLEDataProtocol.getOrg().length>0){
                    mBLEDataProtocol.getIndex();

                }else{
                    ToastUtil.showErrorToast(getActivity(),"数据异常", ToastUtil.Position.TOP);
                }
            }else if(uuid.equals(CGGattAttributes.SPIRIT_PARAM_RST)){
                BLEDataProtocol mBLEDataProtocol = new BLEDataProtocol(data);
                // Index 9 carries the drive configuration; other indexes are ignored here.
                switch (mBLEDataProtocol.getIndex()){
                    case 9:
                        initBLEDriveConfig(mBLEDataProtocol.getOrg());
                        break;
                }
            }else if(uuid.equals(CGGattAttributes.SPIRIT_FAULTDATA)){
                if(dataFrom.equals("READ")){
                    try {
                        initFailureRead(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(dataFrom.equals("NOTIFY")){

                    try {
                        initFailureNotify(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else if(uuid.equals(CGGattAttributes.SPIRIT_SYNCDATA)){
                if(dataFrom.equals("NOTIFY")){
                    // Kept for onResume before parsing, so the payload is stored even when parsing
                    // throws.
                    lastData = data;
                    try {
                        initInstrument(data,true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Frame layout: bytes 18–19 are the command, and the payload runs from byte 20 up to the last
     * two bytes. For example, a 30-byte frame has the command at 18–19 and an 8-byte payload at
     * 20–27. Any frame under 22 bytes makes the copies below throw before any dispatch.
     */
    @Override
    protected void parseMCU(byte[] bReceivedData){

        byte[] command = Arrays.copyOfRange(bReceivedData, 18, 20);
        byte [] org = Arrays.copyOfRange(bReceivedData, 20, bReceivedData.length - 2);


        // Each command byte is masked with 0xFF so values such as 0x85 compare as unsigned; Java
        // bytes are signed.
        if ((command[0] & 0xFF) == 0x85 && (command[1] & 0xFF) == 0x00) {
            try {
                lastData = org;
                initInstrument(org,true);
            } catch (Exception e) {
                 e.printStackTrace();
            }
        } else if((command[0] & 0xFF) == 0x82 && (command[1] & 0xFF) == 0x01) {
            try {
                initFailureRead(org);
            } catch (Exception e) {
                 e.printStackTrace();
            }
        } else if((command[0] & 0xFF)== 0x41 && (command[1] & 0xFF) == 0x00){
            try {
                initFailureNotify(org);
            } catch (Exception e) {
                 e.printStackTrace();
            }
        }else if((command[0] & 0xFF) == 0x82 && (command[1] & 0xFF) == 0x00){
            try {
                initDriveConfig(org);
            } catch (Exception e) {
                 e.printStackTrace();
            }
        }else if((command[0] & 0xFF) == 0x92 && (command[1] & 0xFF) == 0x03){
            try {
                byte [] oorg = Arrays.copyOfRange(bReceivedData, 20, bReceivedData.length - 2);
                setBatteryValue(oorg);
            } catch (Exception e) {
                 e.printStackTrace();
            }
        }
        else if((command[0] & 0xFF) == 0x82 && (command[1] & 0xFF) == 0x30){
            try {
                byte [] oorg = Arrays.copyOfRange(bReceivedData, 20, bReceivedData.length - 2);
                // Example: payload bytes 1, 2, 3, 4, 5, 6 give software version "0102.03" and
                // hardware version "4.5.6".
                String sVersion = String.format("%02d",oorg[0])+String.format("%02d",oorg[1])+"."+String.format("%02d",oorg[2]);
                String hVersion = (int)oorg[3]+"."+(int)oorg[4]+"."+(int)oorg[5];
                checkUEVersion(sVersion,hVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs only for getIsBind() == 0 and non-empty version strings. HTTP failures and non-zero
     * states change nothing.
     */
    private void checkUEVersion(final String sVersion,final String hVersion){

        if(selectedDevice.getIsBind()==0 && TextUtils.isEmpty(sVersion)==false &&  TextUtils.isEmpty(hVersion)==false) {
            CarWizardUser carWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
            BTCGAppClient.getVersion(getActivity(), carWizardUser.getmUserKey(), mDevice.getSpiritSn(),sVersion,hVersion,new HttpResponseHandler<VersionResponse>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, VersionResponse errorResponse) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString, VersionResponse response) {
                    // The reply can arrive after the fragment has detached, so a missing activity
                    // ends the handling.
                    if (getActivity() == null) {
                        return;
                    }

                    if(response.getState()==0){

                        // Data present means an update exists: badges show only when the label is
                        // high_lv, and the version is stored either way. No data removes the
                        // badges and clears the table.
                        if(response.getData()!=null) {
                            if(tv_more.getText().toString().trim().equals(getString(R.string.high_lv).trim())){
                                if(ueversion_acMoreBadge.getParent()==null){
                                    ueversion_acMoreBadge.beAddToAcMoreView();
                                }

                                if(ueversion_settingBadge.getParent()==null){
                                    ueversion_settingBadge.beAddToSettingView();
                                }
                            }else{
                                if(ueversion_acMoreBadge.getParent()!=null){
                                    ueversion_acMoreBadge.beRemovedFromViewGroup();
                                }

                                if(ueversion_settingBadge.getParent()!=null){
                                    ueversion_settingBadge.beRemovedFromViewGroup();
                                }
                            }
                            insertVersion(response.getData(),sVersion,hVersion);

                        }else{
                            if(ueversion_acMoreBadge.getParent()!=null){
                                ueversion_acMoreBadge.beRemovedFromViewGroup();
                            }

                            if(ueversion_settingBadge.getParent()!=null){
                                ueversion_settingBadge.beRemovedFromViewGroup();
                            }

                            deleteUEUpdateVersion();
                        }
                    }
                }
            });
        }
    }

    /**
     * The row is stored with isRead 0, the value checkUEVersionFromDB queries. deleteAll before
     * insert keeps at most one row in the table.
     */
    public void insertVersion(final Version version,String sVersion,String hVersion){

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

        new AsyncTask<Void,Void,Void>(){
            // These field initializers run when the AsyncTask is created, so the database opens on
            // the caller's thread; only the delete and insert run in the background, and the
            // helper closes in onPostExecute.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getActivity(), "messages-db", null);
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            UEUpdateDao ueUpdateDao = daoSession.getUeUpdateDao();

            @Override
            protected Void doInBackground(Void... params) {
                ueUpdateDao.deleteAll();
                ueUpdateDao.insert(ueUpdateData);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if(helper!=null){
                    helper.close();
                }
            }
        }.execute() ;

    }

    private void checkUEVersionFromDB(){
        if(selectedDevice.getIsBind()==0) {
            // The label is captured before the query, so the badge decision uses the label as it
            // was when the check started.
            final boolean isTvMore = tv_more.getText().toString().trim().equals(getString(R.string.high_lv).trim());

            new AsyncTask<Void,Void,UEUpdateData>(){
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getActivity(), "messages-db", null);
                SQLiteDatabase db = helper.getWritableDatabase();
                DaoMaster daoMaster = new DaoMaster(db);
                DaoSession daoSession = daoMaster.newSession();
                UEUpdateDao ueUpdateDao = daoSession.getUeUpdateDao();

                @Override
                protected UEUpdateData doInBackground(Void... params) {
                    // Queries with 0, the isRead value that insertVersion stores.
                    return ueUpdateDao.queryUnread_Verson(0);
                }

                @Override
                protected void onPostExecute(UEUpdateData ueUpdate) {
                    if(helper!=null){
                        helper.close();
                    }
                    // Badges show only when the label was high_lv and a stored row exists;
                    // otherwise both are removed.
                    if(isTvMore && ueUpdate!=null){
                        if(ueversion_acMoreBadge.getParent()==null){
                            ueversion_acMoreBadge.beAddToAcMoreView();
                        }

                        if(ueversion_settingBadge.getParent()==null){
                            ueversion_settingBadge.beAddToSettingView();
                        }
                    }else{
                        if(ueversion_acMoreBadge.getParent()!=null){
                            ueversion_acMoreBadge.beRemovedFromViewGroup();
                        }

                        if(ueversion_settingBadge.getParent()!=null){
                            ueversion_settingBadge.beRemovedFromViewGroup();
                        }
                    }
                }
            }.execute() ;
        }
    }

    /**
     * Clears the stored update when the server reports none, with the same open, background-delete
     * and close pattern as insertVersion.
     */
    private void deleteUEUpdateVersion(){

        new AsyncTask<Void,Void,Void>(){
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getActivity(), "messages-db", null);
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            UEUpdateDao ueUpdateDao = daoSession.getUeUpdateDao();

            @Override
            protected Void doInBackground(Void... params) {
                ueUpdateDao.deleteAll();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if(helper!=null){
                    helper.close();
                }
            }
        }.execute() ;

    }


    /**
     * Returns true only when it closed the menu, so the host can consume the back press; otherwise
     * it returns false.
     */
    public boolean onBackPressed(){
        boolean isShow = false;
        if(moreAction !=null){
            moreAction.dismiss();
            moreAction = null;
            isShow = true;
        }
        return isShow;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
