/*
 * Runs a ride-settings screen for one vehicle, which arrives as a CGDevice in the launching
 * intent, and talks to it over the Bluetooth proxy. Replies come in either as serial frames
 * through parseMCU or as BLE characteristic data through parseBLE_MCU. Each reply is routed by
 * command code or UUID to handlers that update the switches, the speed-limit seek bar, the battery
 * figures and the periodic status polling. The fields speed, cruiseSwitch and gearsSwitch are
 * shared state. setState decodes them from the vehicle, and sendCommand encodes them back into the
 * write request. The cruise switch sends as soon as it changes, but a seek-bar drag is only a
 * preview until it is accepted on the pop-up confirm sheet.
 */
package com.tallefen.car.activity;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.orhanobut.logger.Logger;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.CHexConver;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.PopMenuAction;
import com.dalbetia.car.R;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class DeviceSetDetail extends BTBaseActivity implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,View.OnClickListener, View.OnTouchListener {

    /**
     * Preference keys; in this class only setBatteryValue uses any of them, writing the first
     * three.
     */
    public final static String KEY_DIANYA = "KEY_DIANYA";
    public final static String KEY_JIESHU = "KEY_JIESHU";
    public final static String KEY_RONGLIANG = "KEY_RONGLIANG";
    public final static String KEY_FANG_DIAN_XI_SU = "KEY_FDXS";
    public final static String KEY_G_SENSOR = "KEY_G_SENSOR";
    public final static String KEY_JIDUISHU = "KEY_JIDUISHU";
    public final static String KEY_LUNJING = "KEY_LUNJING";
    public final static String KEY_XU_HANG = "KEY_XH";
    public final static String KEY_XU_HANG_BU_CANG = "KEY_XHBC";


    public final static String KEY_SUI_JIAN_XI_SU = "KEY_SJXS";
    public final static String KEY_WEN_DU_XI_SU = "KEY_WDXS";
    public final static String KEY_SHANG_XIAN_DY = "KEY_SXDY";
    public final static String KEY_XIA_XIAN_DY = "KEY_XXDY";
    public final static String KEY_GJ_DY = "KEY_GJDY";

    /**
     * Period in milliseconds between status requests sent by cycleSendStatusQuery.
     */
    public static final int REFRESH_INTERVAL = 5 * 1000;


    /**
     * The first three bytes of the battery reply (command 0x92 0x03), kept as ints and passed to
     * ElectricCar for the charge percentage and range.
     */
    int dianyaVlaue, jieshuValue, anshiValue;
    SwitchCompat switch3;
    SwitchCompat switch4;
    SwitchCompat switch5;
    TextView gpc_lock_status, jinyin_lock_status, sylc_lock_status, tv_shengyu_dianliang, shengyu_licheng,tv_tip1,tv_tip2,tv_tip3;

    DiscreteSeekBar seekBar;

    /**
     * Raw drive-config payload from the most recent reply; createUploadData wraps it again under
     * command 0x82 0x00.
     */
    byte[] uploadValue;

    private ArcProgress progressBar1;

    CGDevice mDevice;

    private ElectricCar mElectricCar;
    public static int REQUEST_CODE_SMART_CONFIG = 100;

    public static String XIAN_SU = "XS";
    View popConfirmView;
    PopMenuAction confirmAction;
    Button confirmBtn, cancelBtn;

    Timer mTimer;

    /**
     * speed is a percentage of the speed range. cruiseSwitch is bit 0 of the flags byte and
     * gearsSwitch is bits 1-2; sendCommand always rewrites gearsSwitch to 2 before sending.
     */
    byte speed, cruiseSwitch, gearsSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both the device and its ElectricCar are set before super.onCreate, so they already exist
        // for anything the base class runs during its own creation.
        mDevice = (CGDevice) getIntent().getSerializableExtra(
                "CarWizardMessageObj");
        mElectricCar = new ElectricCar(mDevice);
        super.onCreate(savedInstanceState);
        setTitle("骑行设置");

        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The confirm view is inflated once and reused by every showConfirmView call; its fixed
        // height comes from a dimension resource.
        popConfirmView = mLayoutInflater.inflate(R.layout.setting_confirm_view, null, false);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.pop_confirm_action_height));
        popConfirmView.setLayoutParams(ll);

        confirmBtn = (Button) popConfirmView.findViewById(R.id.confirmBtn);
        cancelBtn = (Button) popConfirmView.findViewById(R.id.cancelBtn);

        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    /**
     * Acts as a toggle: if a sheet is already open it is only dismissed and no new one is shown.
     * The tag on both buttons tells onClick which setting is being confirmed.
     */
    private void showConfirmView(String tag) {
        confirmBtn.setTag(tag);
        cancelBtn.setTag(tag);

        // A view can have only one parent, so the reused confirm view is detached from the
        // previous sheet's container before it is handed to a new one.
        ViewGroup vg = (ViewGroup) popConfirmView.getParent();
        if (vg != null) {
            vg.removeAllViews();
        }

        if (confirmAction != null) {
            confirmAction.dismiss();
            confirmAction = null;
        } else {
            confirmAction = PopMenuAction.createBuilder(this, getSupportFragmentManager())
                    .setContentView(popConfirmView)
                    .setFrom(1)
                    .setCancelableOnTouchOutside(true)
                    .show();

            confirmAction.setActionSheetListener(new PopMenuAction.ActionSheetListener() {

                @Override
                public void onOtherButtonClick(PopMenuAction actionSheet, int index) {
                }

                // Any dismissal, by outside touch or by cancelConfirmAction, clears the reference
                // and rolls the preview back to the last committed speed. After a confirm, speed
                // already equals the seek-bar value, so nothing visibly changes.
                @Override
                public void onDismiss(PopMenuAction actionSheet, boolean isCancel) {
                    confirmAction = null;
                    restoreUI();
                }
            });
        }
    }

    /**
     * Puts the seek bar, the band highlight and the arc back to speed, which is the value last
     * reported by the vehicle or last confirmed.
     */
    private void restoreUI() {
        seekBar.setProgress(speed);
        setCurInd(speed);
        progressBar1.setProgress(speed);
    }

    @Override
    protected void onActionScreenOff() {
        super.onActionScreenOff();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_bt_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        if (item.getItemId() == R.id.menu_share) {
            shareMsg("车精灵", AppConfig.getDetailVenderTextByFirmId(mDevice.getFirmId()) + "智能电动车,只为更懂你。");
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void connect() {
        BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(), mDevice.getMac2());
    }

    @Override
    protected String createUploadData() {
        return BTProtocol.createUploadValue(mDevice.getSpiritSn(), new byte[]{(byte) 0x82, 0x00}, uploadValue);
    }

    /**
     * Runs after every connection. Switch status is requested at once, and the anti-theft and
     * remaining-mileage queries are posted 50 ms later with the same delay, so they run back to
     * back in posting order.
     */
    @Override
    protected void authOK() {
        BTProtocol.requestSwitchStatus(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
        new Handler().postDelayed(new Runnable() {
            public void run() {
                BTProtocol.queryJinYinFangDao(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
            }
        }, 50);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                BTProtocol.queryShengYuLiCheng(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
            }
        }, 50);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects each time the screen returns to the foreground, via onRefresh.
        onRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The polling timer is cancelled before the delegate is removed, so no further status
        // requests are scheduled while the activity is torn down.
        stopSendStatusQuery();

        BluetoothProxy.getInstance().removeDelegate(this);
        super.onDestroy();
    }

    /**
     * type is the index of the flags byte, which is 2 for serial frames and 1 for BLE data. For
     * example, data {60, x, 0x05} with type 2 gives speed 60, cruise 1 (bit 0) and gears 2 (bits
     * 1-2).
     */
    public void setState(byte[] data, int type) {
        // Listeners are detached so the programmatic setChecked and setProgress calls below do not
        // loop back into onCheckedChanged and sendCommand. If indexing throws, they stay detached,
        // and the callers only catch and log the exception.
        switch3.setOnCheckedChangeListener(null);
        seekBar.setOnProgressChangeListener(null);
        speed = data[0];
        cruiseSwitch = (byte) (data[type] & 1);
        gearsSwitch = (byte) (data[type] >> 1 & 3);


        Logger.d(CHexConver.byte2HexStr(data, data.length));

        seekBar.setProgress(speed);
        setCurInd(speed);


        if (cruiseSwitch == 1) {
            switch3.setChecked(true);
            gpc_lock_status.setText("已开启");
        } else if (cruiseSwitch == 0) {
            switch3.setChecked(false);
            gpc_lock_status.setText("已关闭");
        }

        // When the vehicle reports any gear other than 2, sendCommand immediately writes back the
        // same speed and cruise state with the gear forced to 2.
        if (gearsSwitch != 2) {
            sendCommand();
        }

        progressBar1.setProgress(speed);
        switch3.setOnCheckedChangeListener(this);
        seekBar.setOnProgressChangeListener(mOnSeekBarChangeListener);
    }

    /**
     * Takes the first three payload bytes as signed values and stores each as a float preference.
     */
    private void setBatteryValue(byte[] data) {
        dianyaVlaue = data[0];
        jieshuValue = data[1];
        anshiValue = data[2];

        PreferenceUtils.setPrefFloat(this, KEY_DIANYA, dianyaVlaue);
        PreferenceUtils.setPrefFloat(this, KEY_JIESHU, jieshuValue);
        PreferenceUtils.setPrefFloat(this, KEY_RONGLIANG, anshiValue);
    }

    /**
     * The band currently highlighted by setCurInd: -1 means none yet, so the first call always
     * paints.
     */
    int currentState = -1;

    /**
     * Converts the percentage to km/h on a 35 km/h scale and highlights one of three tips. For
     * example, 60 gives 21 and band 0 (tip3), 50 gives 17.5 and band 1 (tip2), and 17 gives 5.95
     * and band 2 (tip1). Colors are reset only when the band changes.
     */
    private void setCurInd(byte curSpeed) {
    	//骑行设置页一参数设置量程为35km/h
        float speedValue = (float) curSpeed * 35 / 100.0f;
        if(speedValue > 20){    //(20，35]
            if(currentState != 0) {
                currentState = 0;
                tv_tip3.setTextColor(getResources().getColor(R.color.cg_blue));
                tv_tip1.setTextColor(getResources().getColor(R.color.disable_text));
                tv_tip2.setTextColor(getResources().getColor(R.color.disable_text));
            }
        } else if(speedValue > 6){  //(6,20]
            if(currentState != 1) {
                currentState = 1;
                tv_tip2.setTextColor(getResources().getColor(R.color.cg_blue));
                tv_tip1.setTextColor(getResources().getColor(R.color.disable_text));
                tv_tip3.setTextColor(getResources().getColor(R.color.disable_text));
            }
        } else {                    //[0,6]
            if(currentState != 2) {
                currentState = 2;
                tv_tip1.setTextColor(getResources().getColor(R.color.cg_blue));
                tv_tip2.setTextColor(getResources().getColor(R.color.disable_text));
                tv_tip3.setTextColor(getResources().getColor(R.color.disable_text));
            }
        }

    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_device_set);
        switch3 = (SwitchCompat) findViewById(R.id.switch3);
        switch4 = (SwitchCompat) findViewById(R.id.switch4);
        gpc_lock_status = (TextView) findViewById(R.id.gpc_lock_status);
        sylc_lock_status = (TextView) findViewById(R.id.sylc_lock_status);

        switch3.setOnCheckedChangeListener(this);
        switch4.setOnCheckedChangeListener(this);

        // The seek bar is looked up by the id radioGroup1. The cruise switch and seek bar start
        // disabled and are enabled only in onDeviceConnected.
        seekBar = (DiscreteSeekBar) findViewById(R.id.radioGroup1);
        seekBar.setOnProgressChangeListener(mOnSeekBarChangeListener);
        seekBar.setOnTouchListener(this);
        switch3.setEnabled(false);
        seekBar.setEnabled(false);

        jinyin_lock_status = (TextView) findViewById(R.id.jinyin_lock_status);
        switch5 = (SwitchCompat) findViewById(R.id.switch5);

        tv_shengyu_dianliang = (TextView) findViewById(R.id.shengyu_dianliang);
        shengyu_licheng = (TextView) findViewById(R.id.shengyu_licheng);

        tv_tip1 = (TextView) findViewById(R.id.tv_tip1);
        tv_tip2 = (TextView) findViewById(R.id.tv_tip2);
        tv_tip3 = (TextView) findViewById(R.id.tv_tip3);

        progressBar1 = (ArcProgress) findViewById(R.id.progressBar1);

        // updateUI reads shengyu_licheng's layout text, so it must run after that view is found.
        updateUI();
    }

    /**
     * The switch is flipped locally before any reply arrives. The payload is inverted: turning on
     * sends {0x00, 0x00} and turning off sends {0x00, 0x01}, which matches the decoding of command
     * 0x92 0x11 in parseMCU.
     */
    public void jinYinFangDaoSwitch(View v) {
        if(switch5.isChecked()) {
            jinyin_lock_status.setText("已关闭");
            switch5.setChecked(false);
            BTProtocol.requestJinYinFangDao(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), new byte[]{0x00, 0x01});
        } else {
            jinyin_lock_status.setText("已开启");
            switch5.setChecked(true);
            BTProtocol.requestJinYinFangDao(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), new byte[]{0x00, 0x00});
        }

    }



    /**
     * Flipping switch3 here runs onCheckedChanged, because its listener is attached, and that
     * method sends the command.
     */
    public void xunHangSwitch(View v) {
        if (switch3.isChecked()) {
            switch3.setChecked(false);
        } else {
            switch3.setChecked(true);
        }
    }

    /**
     * Turning off sends {0x00, 0x00} at once. Turning on waits for the dialog's positive button
     * and then sends {0x00, 0x01}; this is the same second-byte meaning that updateSylcUI reads.
     */
    public void shengYuLiChengSwitch(View v) {
        if(switch4.isChecked()) {
            sylc_lock_status.setText("已关闭");
            switch4.setChecked(false);
            BTProtocol.requestShengYuLiCheng(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), new byte[]{0x00, 0x00});
        } else {
            new MaterialDialog.Builder(this)
                    .title(R.string.sheng_yu_li_cheng_protocol)
                    .customView(R.layout.sylc_protocol_dialog, true)
                    .positiveText(R.string.receive)
                    .negativeText(R.string.refush)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            sylc_lock_status.setText("已开启");
                            switch4.setChecked(true);
                            BTProtocol.requestShengYuLiCheng(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), new byte[]{0x00, 0x01});

                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // switch4 also reports here, but only switch3 changes state and sends.
        if (buttonView == switch3) {
            if (isChecked) {
                cruiseSwitch = 1;
                gpc_lock_status.setText("已开启");
            } else {
                cruiseSwitch = 0;
                gpc_lock_status.setText("已关闭");
            }

            sendCommand();
        }
    }

    @Override
    void notConnected() {
        switch3.setEnabled(false);
        seekBar.setEnabled(false);
    }

    /**
     * Besides enabling the controls, this copies the device into the base class's mDevice field,
     * which this class shadows, and then starts the status queries.
     */
    @Override
    public void onDeviceConnected(String deviceName, String communicationAddr) {
        super.onDeviceConnected(deviceName, communicationAddr);
        switch3.setEnabled(true);
        seekBar.setEnabled(true);
        super.mDevice = mDevice;
        authOK();
    }

    /**
     * The second payload byte equals 1 when the feature is on; any other value shows it as off.
     */
    public void updateSylcUI(byte[] value){
        if(value[1] == 1){
            switch4.setChecked(true);
            sylc_lock_status.setText("已开启");
        }else{
            switch4.setChecked(false);
            sylc_lock_status.setText("已关闭");
        }
    }

    @Override
    protected void parseMCU(final byte[] data) {
        // Frames carry the command code at bytes 18-19 and the payload from byte 20 up to, but not
        // including, the last two bytes. A frame shorter than 22 bytes makes copyOfRange throw
        // here, outside any try block.
        byte[] command = Arrays.copyOfRange(data, 18, 20);
        byte[] value = Arrays.copyOfRange(data, 20, data.length - 2);


        if ((command[0] & 0xff) == 0x85
                && (command[1] & 0xff) == 0x00) {

            initInstrument(value);
        } else if ((command[0] & 0xff) == 0x81
                && (command[1] & 0xff) == 0x00) {
            try {
                byte[] org = Arrays.copyOfRange(data, 20, data.length - 2);
                if (org != null && org.length > 0) {
                    if (org[0] == 0x00) {
                        ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.TOP);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((command[0] & 0xff) == 0x82 && (command[1] & 0xff) == 0x00) {
            try {
                uploadValue = value;
                uploadData();

                setState(value, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((command[0] & 0xff) == 0x92 && (command[1] & 0xff) == 0x03) {
            try {
                setBatteryValue(Arrays.copyOfRange(data, 20, data.length - 2));
                cycleSendStatusQuery();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((command[0] & 0xff) == 0x92 && (command[1] & 0xff) == 0x0F) {
            try {
                updateSylcUI(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((command[0] & 0xff) == 0x91 && (command[1] & 0xff) == 0x0F) {
            try {
                byte[] org = Arrays.copyOfRange(data, 20, data.length - 2);
                if (org != null && org.length > 0) {
                    if (org[0] == 0x00) {
                        ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.TOP);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((command[0] & 0xff) == 0x92 && (command[1] & 0xff) == 0x11) {
            byte[] org = Arrays.copyOfRange(data, 20, data.length - 2);
            if (org != null && org.length > 0) {
                if (org[1] == 0x00) {
                    jinyin_lock_status.setText("已开启");
                    switch5.setChecked(true);
                } else if (org[1] == 0x01) {
                    jinyin_lock_status.setText("已关闭");
                    switch5.setChecked(false);
                }
            }
        } else if ((command[0] & 0xff) == 0x91 && (command[1] & 0xff) == 0x11) {
            try {
                byte[] org = Arrays.copyOfRange(data, 20, data.length - 2);
                if (org != null && org.length > 0) {
                    if (org[0] == 0x00) {
                        ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.TOP);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void parseBLE_MCU(Bundle extend, final byte[] data) {
        String uuid = extend.getString("uuid");
        String dataFrom = extend.getString("dataFrom");

        if (data != null) {
            if (uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {
                BLEDataProtocol mBLEDataProtocol = new BLEDataProtocol(data);
                // An empty payload from the parameter-write characteristic shows an error toast
                // instead of an acknowledgement.
                if (mBLEDataProtocol.getOrg().length > 0) {
                    switch (mBLEDataProtocol.getIndex()) {
                        case 9:// 应答
                            if (mBLEDataProtocol.getOrg()[0] == 0x00) {
                                ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.TOP);
                            }
                            break;
                    }
                } else {
                    ToastUtil.showErrorToast(this, "数据异常", ToastUtil.Position.TOP);
                }
            } else if (uuid.equals(CGGattAttributes.SPIRIT_PARAM_RST)) {
                BLEDataProtocol mBLEDataProtocol = new BLEDataProtocol(data);
                switch (mBLEDataProtocol.getIndex()) {
                    case 9:// 应答
                        // BLE drive config uses index 1 for the flags byte, unlike index 2 in
                        // serial frames.
                        initBLEDriveConfig(mBLEDataProtocol.getOrg());
                        break;
                }
            } else if (uuid.equals(CGGattAttributes.SPIRIT_SYNCDATA) && dataFrom.equals("NOTIFY")) {
                try {
                    initInstrument(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The steps run in order: save and upload the config, decode it into the UI, then start
     * polling. An exception in an earlier step skips the later ones.
     */
    private void initBLEDriveConfig(byte[] value) {
        try {
            uploadValue = value;
            uploadData();

            setState(value, 1);

            cycleSendStatusQuery();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The factory returns the object to keep. If it throws, the previous ElectricCar is kept.
     */
    private void initInstrument(byte[] data) {
        try {
            mElectricCar = ElectricCar.createElectricCar(mElectricCar, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The earlier timer is cancelled first, so at most one polling timer runs. A new Timer is
     * needed each time because a cancelled Timer cannot schedule again. The first request goes out
     * immediately and then every REFRESH_INTERVAL; each is sent from the UI thread, not the timer
     * thread.
     */
    private void cycleSendStatusQuery() {
        stopSendStatusQuery();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BTProtocol.requestStatus(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
                    }
                });
            }
        }, 0, REFRESH_INTERVAL);
    }

    private void stopSendStatusQuery() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onRefresh() {
        connect();
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked change in a radio group sets the gear to 2 and sends the current speed and
        // cruise state.
        gearsSwitch = 2;
        sendCommand();
    }

    /**
     * Only previews the drag by moving the band highlight and arc. Nothing is sent until the
     * confirm button commits the value in onClick.
     */
    DiscreteSeekBar.OnProgressChangeListener mOnSeekBarChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {
        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
            byte temp = (byte) progress;
            setCurInd(temp);
            progressBar1.setProgress(temp);
        }
    };


    private void setCurrentMaxSpeed() {

        float maxSpeed = 0;
        if (gearsSwitch == 2)
            maxSpeed = 35.0f;
        else if (gearsSwitch == 1)
            maxSpeed = 30.0f;
        else if (gearsSwitch == 0)
            maxSpeed = 25.0f;

        float setSpeed = (float) speed * maxSpeed / 100.0f;
        if (setSpeed <= 7.5f) {
            setSpeed = 7.5f;
        }

        mElectricCar.setSetSpeed((int) setSpeed);
        mElectricCar.setPercentSpeed(speed);
        mElectricCar.setGearsSwitch(gearsSwitch);
        updateUI();
    }

    /**
     * Gets the charge percentage from the stored battery bytes and picks a color: 50 or more is
     * green, 20 or more is orange, below that red. While disconnected, a dimmed red overrides the
     * choice.
     */
    private void updateUI() {
        if (mElectricCar != null) {


            float tv_dianya = mElectricCar.electricQuantity(dianyaVlaue, jieshuValue);

            int color;
            if (tv_dianya >= 50) {
                color = getResources().getColor(R.color.cg_green);
            } else if (tv_dianya >= 20) {
                color = getResources().getColor(R.color.holo_orange_dark);
            } else {
                color = getResources().getColor(R.color.holo_red_light);
            }

            if (!BluetoothProxy.getInstance().isConnected()) {
                color = getResources().getColor(R.color.disable_holo_red_light);
            }


            String temp = "设置最高时速" + mElectricCar.getSetSpeed() + "公里/小时";
            SpannableStringBuilder builder = new SpannableStringBuilder(temp);
            // The text "设置最高时速" is 6 characters and "公里/小时" is 5, so the span covers only the
            // number. For example, a speed of 25 gives a 13-character string, with span 6..8
            // around "25".
            builder.setSpan(new RelativeSizeSpan(1.5f), 6, temp.length() - 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            temp = shengyu_licheng.getText().toString();

            int aa = temp.indexOf("驶");
            String mm = temp.substring(aa + 1, temp.length() - 2);

            SpannableStringBuilder builder1 = new SpannableStringBuilder(temp);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            // The range between "驶" and the last two characters is colored and enlarged here, and
            // then replaced with the computed range. This requires the current text to contain "驶"
            // and end with two fixed characters.
            builder1.setSpan(colorSpan, temp.indexOf("驶") + 1, temp.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder1.setSpan(new RelativeSizeSpan(1.5f), temp.indexOf("驶") + 1, temp.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv_shengyu_dianliang.setText(builder);

            int currentValue = mElectricCar.maxMileage(dianyaVlaue, jieshuValue);

            temp = builder1.toString();
            builder1.replace(temp.indexOf("驶") + 1, temp.length() - 2, currentValue + "");

            shengyu_licheng.setText(builder1);

            // The 1-second animation runs only when the arc's value differs from the new integer
            // percentage; otherwise the colors are left as they are. ArgbEvaluator makes the color
            // animators blend each channel instead of the raw int values.
            if (progressBar1.getProgress() != (int) tv_dianya) {
                ObjectAnimator colorAnim1 = ObjectAnimator.ofInt(progressBar1, "finishedStrokeColor", progressBar1.getFinishedStrokeColor(), color);
                colorAnim1.setEvaluator(new ArgbEvaluator());
                ObjectAnimator colorAnim2 = ObjectAnimator.ofInt(progressBar1, "textColor", progressBar1.getTextColor(), color);
                colorAnim2.setEvaluator(new ArgbEvaluator());
                ObjectAnimator progressAnim = ObjectAnimator.ofInt(progressBar1, "progress", progressBar1.getProgress(), (int) tv_dianya);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(progressAnim).with(colorAnim1).with(colorAnim2);
                animatorSet.setDuration(1000);
                animatorSet.start();
            }
        }
    }

    /**
     * Packs the payload as {speed, 0, flags} with flags = (gear << 1) + cruise. With the gear
     * forced to 2, flags is 4 or 5, the same layout that setState decodes.
     */
    private void sendCommand() {
        gearsSwitch = 2;
        BTProtocol.requestElectricity(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), new byte[]{speed, 0, (byte) ((gearsSwitch << 1) + cruiseSwitch)});
    }

    /**
     * Opens the further-settings screen only while connected, forwarding the same device extra.
     */
    public void onMoreSet(View v) {
        if (!BluetoothProxy.getInstance().isConnected()) {
            ToastUtil.showInfoToast(this, "蓝牙连接中...", ToastUtil.Position.TOP);
            return;
        }
        Intent intent = new Intent(this, MoreSetActivity.class);
        intent.putExtra("CarWizardMessageObj", getIntent().getSerializableExtra(
                "CarWizardMessageObj"));
        startActivity(intent);
    }

    public void onSmartSet(View v) {
        // The connection check runs only when a view is passed; calling this with null opens the
        // screen even while disconnected.
        if (v != null) {
            if (!BluetoothProxy.getInstance().isConnected()) {
                ToastUtil.showInfoToast(this, "蓝牙连接中...", ToastUtil.Position.TOP);
                return;
            }
        }
        Intent intent = new Intent(this, SmartConfigConditionActivity.class);
        intent.putExtra("CarWizardMessageObj", getIntent().getSerializableExtra(
                "CarWizardMessageObj"));
        startActivityForResult(intent, REQUEST_CODE_SMART_CONFIG);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the BT_NOT_CONNECT result closes this screen; other non-OK results are ignored.
        if (requestCode == REQUEST_CODE_SMART_CONFIG && resultCode != RESULT_OK) {
            if (resultCode == SmartConfigConditionActivity.BT_NOT_CONNECT) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Confirming the speed tag commits the seek-bar position as the new speed and sends it.
        // Every click on either button then dismisses the sheet.
        if (v == confirmBtn) {
            String tag = (String) v.getTag();
            if (tag.equals(XIAN_SU)) {
                this.speed = (byte) seekBar.getProgress();
                sendCommand();
            }

        } else if (v == cancelBtn) {

        }
        cancelConfirmAction();
    }

    /**
     * Lifting a finger from the seek bar opens the confirm sheet, or closes it if one is open,
     * because showConfirmView toggles. Returning false lets the seek bar still handle the touch.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (v == seekBar) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    showConfirmView(XIAN_SU);
                    break;
            }
        }


        return false;
    }

    /**
     * Clears the reference after dismissing, so the next showConfirmView builds a new sheet
     * instead of treating this call as a toggle.
     */
    public void cancelConfirmAction() {
        if (confirmAction != null) {
            confirmAction.dismiss();
            confirmAction = null;
        }
    }
}
