/*
 * Runs the activation of one device over Bluetooth as a chain of callbacks, where each step is
 * started by the device's or server's reply to the step before. connect fetches an authorisation
 * code from the server and auto-connects to the device's two MAC addresses, then onDeviceConnected
 * sends that code. The device's replies arrive in parseMCU as serial frames or in parseBLE_MCU as
 * BLE characteristic data. A successful auth binds the device on the server, then syncs the
 * phone's key to the device, reports the whitelist to the server and writes the vehicle-type
 * parameters one command at a time. The last parameter reply, or the timeout check in
 * ueParamsSetting, opens FinalConfirmActivity once, and many failures toast and finish.
 */
package com.tallefen.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.akexorcist.bluetoothspp.ByteConvert;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.dd.processbutton.FlatButton;
import com.orhanobut.logger.Logger;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.CGAppReportClient;
import com.tallefen.car.content.CGAppReportReponse;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.CGDeviceDao;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.AuthCodeResponse;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.VehicleTypeData;
import com.tallefen.car.util.CHexConver;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;
import com.tallefen.car.view.StepView;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.Arrays;

public class AddDeviceBTActivates extends BTKeyActivateActivity {
    public static final int REQUEST_ACTIVATE = 1;
    ImageView imageView;
    TextView textView, carSnTxt;
    /**
     * Progress flag read by the delayed check in ueParamsSetting: 0 while parameter replies are
     * pending, 1 once the 0x91/0x04 reply has arrived, 2 when there was no vehicle type to send.
     * It is volatile so the posted check sees writes made while handling replies.
     */
    volatile int UE_PARAMS_SET = 0;
    /**
     * How long ueParamsSetting waits before its check: 3000 ms when parameters were sent, 600 ms
     * when there were none.
     */
    int delayTime = 0;
    FlatButton nextStep, nextStepEnabled;
    /**
     * Authorisation code from the server, Base64-decoded in connect before autoConnect starts;
     * onDeviceConnected sends it to the device.
     */
    byte[] code;
    StepView stepView;
    /**
     * Caller marker from the CFF extra; it decides whether the step indicator is shown and is
     * passed on to FinalConfirmActivity.
     */
    String comeFrom;

    /**
     * Device being activated, taken from the intent; onCreate dereferences it right away, so the
     * extra is required.
     */
    private CGDevice mDevice;
    /**
     * Optional vehicle type. When it is null, no parameters are written and the flow moves to the
     * final page after 600 ms.
     */
    private VehicleTypeData vehicleType;
    CarWizardUser mCarWizardUser;

    CircularProgressBar progressBar;
    private boolean activateStarted = false;
    private boolean finalPageOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mDevice = (CGDevice) this.getIntent().getSerializableExtra("CarWizardMessageObj");
        vehicleType = (VehicleTypeData) this.getIntent().getSerializableExtra("VT");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_activates);
        imageView = (ImageView) findViewById(R.id.state_ind);
        textView = (TextView) findViewById(R.id.state_text);
        carSnTxt = (TextView) findViewById(R.id.carSn);
        nextStep = (FlatButton) findViewById(R.id.next_step);
        nextStepEnabled = (FlatButton) findViewById(R.id.next_step_enabled);
        progressBar = (CircularProgressBar) findViewById(R.id.progressBar);
        stepView = (StepView) findViewById(R.id.stepView);
        comeFrom = getIntent().getStringExtra("CFF");
        // Only when opened from the vehicle-type chooser is this shown as step 2 of 2; any other
        // or missing marker hides the indicator.
        if (comeFrom != null && comeFrom.equals("VehicleTypeChooseActivity")) {
            stepView.setStepCounts(2);
            stepView.showStep(2);
        } else {
            stepView.setVisibility(View.GONE);
        }
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        carSnTxt.setText(mDevice.getSpiritSn());
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUEActivate();
            }
        });
        setStatus("等待连接...");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    /**
     * Puts the screen into the busy state by swapping the enabled next button for the disabled
     * one, and stops any background auto-connect. About 300 ms later it starts connect, unless the
     * activity is already finishing. It runs from onStart the first time, and from the next button
     * after onDeviceConnectionFailed has restored it.
     */
    private void startUEActivate() {
        progressBar.setVisibility(View.VISIBLE);
        nextStep.setEnabled(false);
        nextStep.setVisibility(View.GONE);
        nextStepEnabled.setVisibility(View.VISIBLE);
        BluetoothProxy.getInstance().stopAutoConnect(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    connect();
                }
            }
        }, 300);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activation flow starts on the first onStart only, so a return from
        // FinalConfirmActivity does not fetch a new authorisation code.
        if (!activateStarted) {
            activateStarted = true;
            startUEActivate();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onEvent(MyEvent event) {
        super.onEvent(event);
        // Event type 4 with action 0 restarts the flow from connect, fetching a new code; other
        // events are left to the base class.
        if (event.getType() == 4) {
            if (event.getActionID() == 0) {
                connect();
            }
        }
    }

    @Override
    protected void connect() {
        // The user is read again on each attempt rather than relying on the copy loaded in
        // onCreate.
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        final CGAppClientPush ccp = new CGAppClientPush();

        ccp.getAuthorizeCode(mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(), new HttpResponseHandler<AuthCodeResponse>() {
            @Override
            public void onStart() {
                setStatus("获取授权码...");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, AuthCodeResponse response) {
                if (response != null) {
                    ToastUtil.showInfoToast(AddDeviceBTActivates.this, response.getMessage(), Position.TOP);
                } else {
                    ToastUtil.showInfoToast(AddDeviceBTActivates.this, getString(R.string.net_exception), Position.TOP);
                }

                finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, AuthCodeResponse response) {
                // State 0 is success. The code is stored before autoConnect so that
                // onDeviceConnected can send it, and this screen is passed as the delegate that
                // onDestroy later removes.
                if (response != null && response.getState() == 0) {
                    setStatus("开始连接蓝牙");
                    code = Base64.decode(response.getData().getCode(), Base64.DEFAULT);
                    BluetoothProxy.getInstance().autoConnect(AddDeviceBTActivates.this, AddDeviceBTActivates.this, mDevice.getMac(), mDevice.getMac2());
                } else if (response != null && response.getState() == RespState.SESSION_TIME_OUT) {
                    // A session timeout is not shown as an error here: a MyEvent(0, 3) is posted
                    // for another subscriber and the screen stays open.
                    EventBus.getDefault().post(new MyEvent(0, 3));
                } else {
                    if (response != null) {
                        ToastUtil.showInfoToast(AddDeviceBTActivates.this,
                                response.getMessage() + "", Position.TOP);
                    } else {
                        ToastUtil.showInfoToast(AddDeviceBTActivates.this, getString(R.string.net_exception), Position.TOP);
                    }
                    finish();
                }
            }
        });
    }


    @Override
    protected String createUploadData() {
        return null;
    }


    @Override
    protected void authOK() {
        // 激活后同步时间
        BTProtocol.syncCurrentTime(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
    }

    @Override
    protected void setStatus(CharSequence subTitle) {
        textView.setText(subTitle);
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        super.onDeviceConnected(name, address);
        imageView.setImageResource(R.drawable.ic_list_item_bt_connected);
        // Copies the device into the base class's field of the same name, which this class's own
        // mDevice field hides.
        super.mDevice = mDevice;
        setStatus("激活设备中...");
        // Sends the code obtained in connect. The reply is handled in the 0x96/0x00 branch of
        // parseMCU or on the auth characteristic in parseBLE_MCU.
        BTProtocol.requestAuthByCode(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), code);
    }

    @Override
    public void onDeviceConnectionFailed() {
        // Restores the idle state set in onCreate so the user can retry through the next button
        // and startUEActivate.
        nextStep.setEnabled(true);
        nextStep.setVisibility(View.VISIBLE);
        nextStepEnabled.setEnabled(false);
        nextStepEnabled.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        setStatus("等待连接...");
        ToastUtil.showErrorToast(this, "连接失败，请重试", Position.TOP);
    }

    @Override
    protected void parseMCU(byte[] data) {
        byte[] _CTL_data = data;
        byte[] command = Arrays.copyOfRange(_CTL_data, 18, 20);
        if ((command[0] & 0xff) == 0x96 && (command[1] & 0xff) == 0x0) {
            byte[] org = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
            // The device accepted the code: the time is synced, then the device is bound on the
            // server, and bindUeListener continues with syncWhiteLists. With no vehicle type, an
            // empty type id is sent.
            if (org[0] == 0) {
                authOK();
                setStatus("添加设备中...");
                String carTypeId = "";
                if (vehicleType != null) {
                    carTypeId = String.valueOf(vehicleType.getId());
                }
                CGAppClient.bindUe(AddDeviceBTActivates.this, mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(), carTypeId, null, bindUeListener);
            } else {
                ToastUtil.showErrorToast(getApplicationContext(), "鉴权失败", Position.TOP);
                finish();
            }

        } else if ((command[0] & 0xff) == 0x91 && (command[1] & 0xff) == 0x0c) {
            byte[] org = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
            // The device accepted the key sync: syncKeySuccess reports the whitelist to the server
            // and starts the parameter writes.
            if (org[0] == 0) {
                Log.d("cyy", "同步白名单成功!");
                syncKeySuccess();
            } else {
                ToastUtil.showErrorToast(getApplicationContext(), "同步钥匙失败", Position.TOP);
                finish();
            }
        } else if ((command[0] & 0xFF) == 0x91 && (command[1] & 0xFF) == 0x02) {
            try {
                byte[] org = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
                // Pole pairs and wheel size were accepted, so the battery block follows. A
                // non-zero result only toasts, and the delayed check in ueParamsSetting later
                // finds state 0.
                if (org[0] == 0) {
                    Logger.i("极对数，轮径设置成功!");
                    Log.d("cyy", "------极对数，轮径设置成功!");
                    setBatteryParame();
                } else {
                    ToastUtil.showErrorToast(this, "极对数，轮径初始化失败!", Position.TOP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ((command[0] & 0xFF) == 0x91 && (command[1] & 0xFF) == 0x03) {
            try {
                byte[] org = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
                if (org[0] == 0) {
                    Logger.i("电瓶参数设置成功!");
                    Log.d("cyy", "------电瓶参数设置成功!");
                    // The byte cast keeps the low 8 bits, so "80" gives 80 and "300" gives 44. The
                    // request carries the percentage, then 0x00 and 0x05, and the server upload of
                    // the car parameters starts at the same time.
                    byte percentageSpeed = (byte) formatValue(vehicleType.getPercentageSpeed());
                    BTProtocol.requestElectricity(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), new byte[]{percentageSpeed, (byte) 0x00, (byte) 0x05});
                    upLoadCarParas();
                } else {
                    ToastUtil.showErrorToast(this, "电瓶参数初始化失败!", Position.TOP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ((command[0] & 0xFF) == 0x81 && (command[1] & 0xFF) == 0x00) {
            try {
                byte[] org = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
                if (org[0] == 0) {
                    Log.d("cyy", "------限速百分比设置成功!");
                    // The G-sensor command is sent only when a sensitivity is set. Without it no
                    // 0x91/0x04 reply comes, and the delayed check in ueParamsSetting decides the
                    // next step.
                    if (!TextUtils.isEmpty(vehicleType.getShakeSensitivity())) {
                        BTProtocol.requestG_Sensor(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), new byte[]{Byte.parseByte(vehicleType.getShakeSensitivity())});
                    }
                } else ToastUtil.showInfoToast(this, "参数重置失败", Position.TOP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((command[0] & 0xFF) == 0x91 && (command[1] & 0xFF) == 0x04) {
            try {
                byte[] org = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
                if (org[0] == 0) {
                    Log.d("cyy", "gsensor设置成功");
                }
                // The flag is set whatever the result byte was, so the delayed check finds 1 and
                // does nothing while the final page opens here.
                UE_PARAMS_SET = 1;
                startToFinalPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }  else if ((command[0] & 0xFF) == 0x91 && (command[1] & 0xFF) == 0x0f) {
            // 剩余里程显示
            try {
                byte[] org = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
                if (org != null && org.length > 0) {
                    if (org[0] == 0) {
                        Log.d("cyy", "剩余里程显示设置成功!");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((command[0] & 0xFF) == 0x91 && (command[1] & 0xFF) == 0x11) {
            try {
                byte[] org = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
                if (org != null && org.length > 0) {
                    byte result = org[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置差异电池
     */
    private void setBatteryParame() {
        // Layout of the 14 bytes: bytes 0 to 2 hold voltage, cell count and capacity, each parsed
        // directly and so required to be decimal text from -128 to 127. Bytes 3 to 7 hold
        // single-byte coefficients, and bytes 8 to 13 hold three two-byte voltage limits filled by
        // setDiffBatteryValue. A parse error throws into the try block in parseMCU, and the
        // battery request is then never sent.
        byte[] orgs = new byte[14];

        orgs[0] = Byte.parseByte(vehicleType.getBatteryVoltage());
        orgs[1] = Byte.parseByte(vehicleType.getBatteryNum());
        orgs[2] = Byte.parseByte(vehicleType.getBatteryCapacity());
        setDiffBatteryValue(orgs, formatValue(vehicleType.getDischargeCoefficient()), formatValue(vehicleType.getBatteryAttenuationCoefficient()),
                formatValue(vehicleType.getTemperatureCoefficient()), formatValue(vehicleType.getDefaultCrusingDis())
                , formatValue(vehicleType.getCrusiseDisCpsParameter()), formatValue(vehicleType.getEmptyUpperlimitVoltage()),
                formatValue(vehicleType.getEmptyLowerlimitVoltage()), formatValue(vehicleType.getEmptyWarnVoltage()));
        BTProtocol.requestBattery(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), orgs);
    }

    /**
     * Null or blank text counts as 0, so unset optional fields send zero. Any other text is parsed
     * as a decimal int and throws NumberFormatException if it is not one; the callers in parseMCU
     * catch that.
     */
    private int formatValue(String valueStr) {
        int value = 0;
        if (valueStr != null && !"".equals(valueStr.trim())) {
            value = Integer.parseInt(valueStr);
        }
        return value;
    }

    /**
     * Fills bytes 3 to 13 of the given array in place. Coefficients are cast to one byte each, and
     * each voltage keeps only elements 2 and 3 of the four-byte array from ByteConvert.intToBytes.
     */
    private void setDiffBatteryValue(byte[] orgs, int fangDianXiSuValue, int suiJianXiSuValue, int wenDuXiSuValue, int xuHangValue, int xuHangBuCangValue
            , int shangXianDYValue, int xiaXianDYValue, int gjDYValue) {
        orgs[3] = (byte) fangDianXiSuValue;
        orgs[4] = (byte) suiJianXiSuValue;
        orgs[5] = (byte) wenDuXiSuValue;
        orgs[6] = (byte) xuHangValue;
        orgs[7] = (byte) xuHangBuCangValue;
        byte[] shangXian = ByteConvert.intToBytes(shangXianDYValue);
        orgs[8] = shangXian[2];
        orgs[9] = shangXian[3];
        byte[] xiaXianDY = ByteConvert.intToBytes(xiaXianDYValue);
        orgs[10] = xiaXianDY[2];
        orgs[11] = xiaXianDY[3];
        byte[] gjDY = ByteConvert.intToBytes(gjDYValue);
        orgs[12] = gjDY[2];
        orgs[13] = gjDY[3];
    }

    /**
     * Server reply to bindUe from either parse path. Only state 0 continues, to syncWhiteLists. A
     * failure or any other state toasts the server message (or a generic bind-failure text) and
     * finishes the screen.
     */
    HttpResponseHandler<BaseResponse> bindUeListener = new HttpResponseHandler<BaseResponse>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseResponse response) {
            if (response == null) {
                ToastUtil.showInfoToast(getApplicationContext(), getResources().getString(R.string.bind_failure), Position.TOP);
            } else if (response.getMessage() != null) {
                ToastUtil.showInfoToast(getApplicationContext(), response.getMessage(), Position.TOP);
            }
            finish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, BaseResponse response) {
            if (response != null) {
                if (response.getState() == 0) {
                    syncWhiteLists();
                } else {
                    if (response.getMessage() != null) {
                        ToastUtil.showInfoToast(getApplicationContext(), response.getMessage(), Position.TOP);
                    } else {
                        ToastUtil.showInfoToast(getApplicationContext(), getResources().getString(R.string.bind_failure), Position.TOP);
                    }
                    finish();
                }
            } else {
                ToastUtil.showInfoToast(getApplicationContext(), getResources().getString(R.string.bind_failure), Position.TOP);
                finish();
            }
        }
    };

    /**
     * Result of reporting the phone's key to the server, sent from syncKeySuccess while the
     * parameter writes run. On state 0 the device is stored with auth status 1 in the local
     * database. A non-zero state or a null body only toasts and leaves the flow running, while a
     * network failure finishes the screen.
     */
    HttpResponseHandler<BaseResponse> syncWhiteListsCallBack = new HttpResponseHandler<BaseResponse>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseResponse response) {

            ToastUtil.showInfoToast(AddDeviceBTActivates.this, getString(R.string.net_exception), Position.TOP);
            finish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, BaseResponse response) {
            if (response != null) {
                if (response.getState() == 0) {
                    //更新数据库中设备的激活状态
                    DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(AddDeviceBTActivates.this.getApplicationContext(), "CGApp-db", null);
                    final SQLiteDatabase db = helper.getWritableDatabase();
                    try {
                        DaoMaster daoMaster = new DaoMaster(db);
                        DaoSession daoSession = daoMaster.newSession();
                        CGDeviceDao cgDeviceDao = daoSession.getCgDeviceDao();
                        mDevice.setAuthStatus(1);
                        cgDeviceDao.update(mDevice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closing the helper in finally releases the database even when the update
                        // throws.
                        helper.close();
                    }
                } else {
                    ToastUtil.showInfoToast(AddDeviceBTActivates.this, response.getMessage(), Position.TOP);
                }
            } else {
                ToastUtil.showInfoToast(AddDeviceBTActivates.this, getString(R.string.net_exception), Position.TOP);
            }
        }
    };

    /**
     * Sends the vehicle type's pole pairs, wheel size and battery fields to the server. The
     * database helper is initialised first if needed, and any exception is swallowed, so the
     * Bluetooth flow goes on either way.
     */
    private void upLoadCarParas() {
        try {
            if (CarWizardDBHelper.getInstance() == null) {
                CarWizardDBHelper.Init(this);
            }
            CarWizardUser mUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
            CGAppClient.upLoadCarParameter(this, mUser.getmUserKey(), mDevice.getSpiritSn(), vehicleType.getPolepairs(), vehicleType.getWheelSize(),
                    vehicleType.getBatteryNum(), vehicleType.getBatteryVoltage(), vehicleType.getBatteryCapacity(), new HttpResponseHandler<BaseResponse>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseResponse response) {
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString, BaseResponse response) {
                        }
                    });
        } catch (Exception e) {

        }
    }


    /**
     * Reached from either parse path once the device holds the phone's key. It starts the server
     * whitelist report with the current MAC and, without waiting for its reply, starts the
     * parameter writes.
     */
    private void syncKeySuccess() {
        if (CarWizardDBHelper.getInstance() == null) {
            CarWizardDBHelper.Init(this);
        }
        CarWizardUser mUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        CGAppClient.syncWhiteLists(this, mUser.getmUserKey(), mDevice.getSpiritSn(),
                "0", "0", BTProtocol.getCurrentMacAddress(), syncWhiteListsCallBack);
        ueParamsSetting();
    }

    /**
     * Reports the chosen vehicle type id. With no vehicle type the call throws before sending, and
     * the exception is swallowed.
     */
    private void reportVehicleType() {
        try {
            CGAppReportClient.vehicleTypeReport(this, mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(),
                    String.valueOf(vehicleType.getId()), new CGAppReportReponse(AddDeviceBTActivates.this, mCarWizardUser));
        } catch (Exception e) {

        }
    }

    /**
     * Can be reached from the 0x91/0x04 reply, the no-vehicle-type path and the dialog's negative
     * button. The flag lets only the first caller proceed, so FinalConfirmActivity opens once, and
     * request code 11 is what onActivityResult checks.
     */
    private void startToFinalPage() {
        if (finalPageOpened) {
            return;
        }
        finalPageOpened = true;
        reportVehicleType();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("CFF", comeFrom);
        bundle.putSerializable("CarWizardMessageObj", mDevice);
        bundle.putInt("ACTION_FLOW_TYPE", 333);
        intent.putExtras(bundle);
        intent.setClass(AddDeviceBTActivates.this, FinalConfirmActivity.class);
        startActivityForResult(intent, 11);
    }

    /**
     * Starts writing vehicle-type parameters and arms a timeout check. With a vehicle type it
     * sends pole pairs and wheel size, which must be decimal byte text, and waits 3000 ms; without
     * one it sets state 2 and waits 600 ms. The remaining-mileage command is sent 50 ms later in
     * both cases.
     */
    private void ueParamsSetting() {
        if (vehicleType != null) {
            Log.d("cyy", "------vehicleType: " + vehicleType.toString());
            setStatus("参数设置中...");
            BTProtocol.requestMoreSet(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(),
                    new byte[]{Byte.parseByte(vehicleType.getPolepairs()), Byte.parseByte(vehicleType.getWheelSize())});// 极对数，轮径
            delayTime = 3000;
        } else {
            UE_PARAMS_SET = 2;
            delayTime = 600;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BTProtocol.requestShengYuLiCheng(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), new byte[]{(byte) 0x00, (byte) 0x01});// 剩余里程显示
            }
        }, 50);

        if (vehicleType != null) {
            // The anti-theft alarm command is sent only for switch values 0 and 1; any other value
            // sends nothing.
            if (vehicleType.getAlarmSwitch() == 0) {
                BTProtocol.requestJinYinFangDao(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), new byte[]{(byte) 0x00, (byte) 0x00}); //0x0000 : 禁用防盗报警
            } else if (vehicleType.getAlarmSwitch() == 1) {
                BTProtocol.requestJinYinFangDao(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), new byte[]{(byte) 0x00, (byte) 0x01});//0x0001 : 启用防盗报警
            }
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // State 0 means the chain stalled before the G-sensor reply, so the user chooses
                // between rerunning this whole method, which arms a new check, and going on to the
                // final page. No dialog is shown once the activity is finishing, and state 1 needs
                // nothing because that reply already opened the final page.
                if (UE_PARAMS_SET == 0) {
                    if (!isFinishing()) {
                        new AlertDialogWrapper.Builder(AddDeviceBTActivates.this)
                                .setTitle(R.string.please_note)
                                .setMessage(R.string.ue_params_set_note)
                                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ueParamsSetting();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.not_retry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startToFinalPage();
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                } else if (UE_PARAMS_SET == 2) {
                    startToFinalPage();
                }
            }
        }, delayTime);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void parseBLE_MCU(Bundle mBundle, byte[] data) {
        //确定UUID
        String uuid = mBundle.getString("uuid");
        mBundle.getString("dataFrom");
        if (data != null) {
            // Auth reply on the BLE characteristic: it needs at least 7 bytes, and byte 0 is the
            // status. Status 0 binds the device as the serial path does. Any other status, listed
            // or not, ends with the auth-failure toast and finish; for example, status 2 first
            // toasts the expiry reason.
            if (uuid.equals(CGGattAttributes.SPIRIT_AUTH_CODE)) {//鉴权
                if (data.length >= 7) {
                    boolean isSuccess = false;
                    switch (data[0]) {
                        case 0: {
                            isSuccess = true;
                            ToastUtil.showInfoToast(this, "鉴权成功", Position.TOP);
                            break;
                        }
                        case 1: {
                            ToastUtil.showErrorToast(this, "鉴权码错误", ToastUtil.Position.TOP);
                            break;
                        }
                        case 2: {
                            ToastUtil.showErrorToast(this, "鉴权码过期", ToastUtil.Position.TOP);
                            break;
                        }
                        case 3: {
                            ToastUtil.showErrorToast(this, "需要新的鉴权码", ToastUtil.Position.TOP);
                            break;
                        }
                        case 4: {
                            ToastUtil.showErrorToast(this, "钥匙列表已满", ToastUtil.Position.TOP);
                            break;
                        }
                    }
                    if (isSuccess) {
                        String carTypeId = "";
                        if (vehicleType != null) {
                            carTypeId = String.valueOf(vehicleType.getId());
                        }
                        CGAppClient.bindUe(AddDeviceBTActivates.this, mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(), carTypeId, null, bindUeListener);
                    } else {
                        ToastUtil.showErrorToast(getApplicationContext(), "蓝牙鉴权失败", Position.TOP);
                        finish();
                    }
                } else {
                    ToastUtil.showErrorToast(getApplicationContext(), "蓝牙鉴权失败", Position.TOP);
                    finish();
                }
            } else if (uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {
                BLEDataProtocol mBLEDataProtocol = new BLEDataProtocol(data);
                if (mBLEDataProtocol.getOrg().length > 0) {
                    switch (mBLEDataProtocol.getIndex()) {
                        case 0x0a: {// 同步钥匙结果
                            // Any result other than 1 counts as success here, so both 0 and
                            // unlisted values continue to syncKeySuccess.
                            if (mBLEDataProtocol.getOrg()[0] != 1) {
                                ToastUtil.showInfoToast(this, "同步钥匙成功", Position.TOP);
                                syncKeySuccess();
                            } else {
                                ToastUtil.showErrorToast(getApplicationContext(), "同步钥匙失败", Position.TOP);
                                finish();
                            }
                            break;
                        }
                    }

                } else {
                    // An empty payload only toasts, and the screen stays open.
                    ToastUtil.showErrorToast(this, "数据异常", Position.TOP);
                }
            }
        }
    }

    /**
     * Called from bindUeListener after a successful bind. After a 300 ms sleep on the calling
     * thread, it writes the phone's MAC, converted from hex text to bytes, to the device. Type 4
     * devices use the 410 whitelist command and all others use the key list command. Acceptance is
     * handled by the 0x91/0x0c branch of parseMCU or index 0x0a in parseBLE_MCU, both of which
     * call syncKeySuccess.
     */
    public void syncWhiteLists() {
        try {
            Thread.sleep(300);

            if (mDevice.getType() == 4) {
                BTProtocol.syncWhiteList410(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(),
                        CHexConver.hexStr2Bytes(BTProtocol.getCurrentMacAddress()), (byte) 1);
            } else {
                BTProtocol.syncKeyList((byte) 0x01, (byte) 0x01, CHexConver.hexStr2Bytes(BTProtocol.getCurrentMacAddress()), mDevice.getSpiritSn());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceDisconnectedForTimeOut() {
        // After the base class handles a disconnect caused by timeout, the screen is closed.
        super.onDeviceDisconnectedForTimeOut();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The next button is re-enabled on any result, whether or not the screen then finishes.
        nextStep.setEnabled(true);
        // The Bluetooth enable prompt (0x181) is answered by the base class, which connects once.
        // Request code 11 is the final page; when it returns OK, that result is passed back up.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onCancel(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the delegate passed to autoConnect in connect, so the proxy stops calling back
        // into this destroyed activity.
        BluetoothProxy.getInstance().removeDelegate(this);
    }
}
