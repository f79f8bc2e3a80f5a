/*
 * Runs the screen that activates a car device over Bluetooth and registers it with the user's
 * account. Each time the screen becomes visible, until the final page opens, it fetches an
 * authorization code over HTTP and connects to the device's MAC addresses. It then sends the code
 * to the device and reads the reply through parseMCU for serial replies or parseBLE_MCU for BLE
 * characteristic data. After a successful reply it binds the device on the server, optionally
 * linking a detached tracker picked from a dialog. Next it writes this phone's key to the device's
 * whitelist, confirms that sync on the server, and runs the 410 parameter configuration before
 * opening the final confirmation page. Any failing step shows a toast and closes the screen.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.processbutton.FlatButton;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.CGAppReportClient;
import com.tallefen.car.content.CGAppReportReponse;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.function.VehicleTypeParamsConfig;
import com.tallefen.car.function.VehicleTypeParamsConfig.ConfigParamsUIListener;
import com.tallefen.car.model.AuthCodeResponse;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RK600Json;
import com.tallefen.car.model.RK600Response;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.VehicleTypeData410;
import com.tallefen.car.util.CHexConver;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;
import com.tallefen.car.view.StepView;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.Arrays;
import java.util.List;

public class AddDeviceBTActivates410 extends BTKeyActivateActivity {
    public static final int REQUEST_ACTIVATE = 1;
    StepView stepView;
    FlatButton nextStep;
    FlatButton nextStepEnabled;
    TextView carSnTxt;
    CircularProgressBar progressBar;
    /**
     * Authorization code from the server, Base64-decoded in connect and sent to the device in
     * onDeviceConnected; it stays null until a code request succeeds.
     */
    byte[] code;
    CarWizardUser mCarWizardUser;
    private CGDevice mDevice;
    String comeFrom;
    private VehicleTypeParamsConfig vehicleTypeParamsConfig;
    private VehicleTypeData410 vehicleType;
    /**
     * Set by startToFinalPage so that onStart does not restart activation when the user returns
     * from the final page.
     */
    private boolean finalPageOpened = false;
    TextView textView;// status
    ImageView imageView;// bt pic
    /**
     * Handles the server bind. State 0 moves on to writing the whitelist to the device. Any other
     * state or a null body shows the server message, or the default bind-failure text, and closes.
     * On HTTP failure with an error body but no message, no toast appears but the screen still
     * closes.
     */
    HttpResponseHandler<BaseResponse> bindUeListener = new HttpResponseHandler<BaseResponse>() {

        @Override
        public void onStart() {
            setStatus("添加设备中...");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseResponse errorResponse) {
            if (errorResponse == null) {
                ToastUtil.showInfoToast(getApplicationContext(), getResources().getString(R.string.bind_failure), Position.TOP);
            } else {
                if (errorResponse.getMessage() != null) {
                    ToastUtil.showInfoToast(getApplicationContext(), errorResponse.getMessage(), Position.TOP);
                }
            }
            finish();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, String arg2, BaseResponse mBaseResponse) {
            if (mBaseResponse != null) {
                if (mBaseResponse.getState() == 0) {
                    syncWhiteLists();
                } else {
                    if (mBaseResponse.getMessage() != null) {
                        ToastUtil.showInfoToast(getApplicationContext(), mBaseResponse.getMessage(), Position.TOP);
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
     * Handles the lookup of detached trackers for the user. A non-empty list opens the picker
     * dialog. An empty list or a non-zero state binds with no tracker serial, so only a network
     * failure stops the flow.
     */
    HttpResponseHandler<RK600Response> getDetachedUesCallBack = new HttpResponseHandler<RK600Response>() {

        @Override
        public void onStart() {
            setStatus("检查设备中...");
        }


        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, RK600Response errorResponse) {
            ToastUtil.showErrorToast(AddDeviceBTActivates410.this, getString(R.string.net_exception), Position.TOP);
            finish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, RK600Response response) {
            if (response.getState() == 0) {
                List<RK600Json> rk600Jsons = response.getData();
                if (rk600Jsons!=null && rk600Jsons.size() > 0) {
                    showRK600ListDialog(rk600Jsons);
                } else {
                    bindDevices(null);
                }
            } else {
                bindDevices(null);
            }
        }
    };
    /**
     * Server confirmation of the whitelist sync. State 0 starts parameter setting; a non-zero
     * state or a null body closes the screen after a toast.
     */
    HttpResponseHandler<BaseResponse> syncWhiteListsCallBack = new HttpResponseHandler<BaseResponse>() {

        @Override
        public void onStart() {

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseResponse errorResponse) {
            ToastUtil.showInfoToast(AddDeviceBTActivates410.this, getString(R.string.net_exception), Position.TOP);
            finish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, BaseResponse response) {
            if (response != null) {
                if (response.getState() == 0) {
                    startParamsSetting();
                } else {
                    ToastUtil.showInfoToast(AddDeviceBTActivates410.this, response.getMessage(), Position.TOP);
                    finish();
                }
            } else {
                ToastUtil.showInfoToast(AddDeviceBTActivates410.this, getString(R.string.net_exception), Position.TOP);
                finish();
            }
        }
    };


    /**
     * Reads the device and vehicle type extras before super.onCreate, so both fields are set
     * before the base class's onCreate runs. The step indicator shows step 2 of 2 only when the
     * "CFF" extra names VehicleTypeChooseActivity; otherwise it is hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
        vehicleType = (VehicleTypeData410) getIntent().getSerializableExtra("VT");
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

        if (comeFrom != null && comeFrom.equals("VehicleTypeChooseActivity")) {
            stepView.setStepCounts(2);
            stepView.showStep(2);
        } else {
            stepView.setVisibility(View.GONE);
        }
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

        // mDevice must be present in the intent; getSpiritSn would throw on a missing extra.
        carSnTxt.setText(mDevice.getSpiritSn());
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUEActivate();
            }
        });
        setStatus("等待连接...");

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);


        initVehicleTypeParamsConfig();

    }

    /**
     * Stops any running parameter configuration when the screen is hidden. onStart restarts the
     * whole activation rather than resuming it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (vehicleTypeParamsConfig != null) {
            vehicleTypeParamsConfig.stop();
        }
    }

    /**
     * Builds a new parameter configurator bound to this device. The 410 parameters are attached
     * only when a vehicle type was passed in. Its start, finish and unfinished callbacks drive the
     * status text, open the final page, or bring back the retry button.
     */
    private void initVehicleTypeParamsConfig() {
        vehicleTypeParamsConfig = new VehicleTypeParamsConfig(this);
        vehicleTypeParamsConfig.setmDevice(mDevice);
        if (vehicleType != null)
            vehicleTypeParamsConfig.setParams410(vehicleType.getRk410());
        vehicleTypeParamsConfig.setConfigParamsUIListener(new ConfigParamsUIListener() {
            @Override
            public void showStartUI() {
                setStatus("参数设置中...");

            }

            @Override
            public void showFinishUI() {
                startToFinalPage();
            }

            @Override
            public void showUnfinishUI() {
                resumeUI();
            }
        });
    }

    /**
     * Swaps the active button for its disabled twin and shows the spinner, so the user cannot
     * start a second activation while one is running.
     */
    private void activatingUI() {
        progressBar.setVisibility(View.VISIBLE);
        nextStep.setEnabled(false);
        nextStep.setVisibility(View.GONE);
        nextStepEnabled.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses activatingUI so the user can tap the button to retry. It also resets the status to
     * the waiting text.
     */
    private void resumeUI() {
        nextStep.setEnabled(true);
        nextStep.setVisibility(View.VISIBLE);
        nextStepEnabled.setEnabled(false);
        nextStepEnabled.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        setStatus("等待连接...");
    }

    /**
     * Stops the proxy's automatic reconnect, then waits 300 ms before requesting a new code. The
     * isFinishing check skips the request if the screen closed during that delay.
     */
    private void startUEActivate() {
        activatingUI();
        BluetoothProxy.getInstance().stopAutoConnect(AddDeviceBTActivates410.this);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    connect();
                }
            }
        }, 300);
    }

    /**
     * Activation restarts each time the activity becomes visible until the final page has been
     * opened, so returning from another screen mid-flow requests a new authorization code, while a
     * return from the final page does not.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!finalPageOpened) {
            startUEActivate();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * An event of type 4 with action ID 0 triggers a new code request and connection, the same as
     * tapping the button.
     */
    @Override
    public void onEvent(MyEvent messageEvent) {
        super.onEvent(messageEvent);
        if (messageEvent.getType() == 4 && messageEvent.getActionID() == 0) {
            connect();
        }
    }

    /**
     * Reloads the user from the database on each call so the latest user key is used. On state 0
     * the decoded code is stored and the proxy connects to the device's two MAC addresses. A
     * session timeout posts MyEvent(0, 3) and leaves the screen open. Other failures close it.
     */
    @Override
    protected void connect() {
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        CGAppClientPush ccp = new CGAppClientPush();
        ccp.getAuthorizeCode(mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(), new HttpResponseHandler<AuthCodeResponse>() {

            @Override
            public void onStart() {

                setStatus("获取授权码...");
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, AuthCodeResponse errorResponse) {
                if (errorResponse != null) {
                    ToastUtil.showInfoToast(AddDeviceBTActivates410.this, errorResponse.getMessage(), Position.TOP);
                } else {
                    ToastUtil.showInfoToast(AddDeviceBTActivates410.this, getString(R.string.net_exception), Position.TOP);
                }
                finish();
            }

            @Override
            public void onSuccess(int arg0, Header[] headers, String result, AuthCodeResponse response) {
                if (response != null && response.getState() == 0) {
                    setStatus("开始连接蓝牙");
                    code = Base64.decode(response.getData().getCode(), Base64.DEFAULT);
                    BluetoothProxy.getInstance().autoConnect(AddDeviceBTActivates410.this, AddDeviceBTActivates410.this, mDevice.getMac(), mDevice.getMac2());

                } else if (response != null && response.getState() == RespState.SESSION_TIME_OUT) {
                    EventBus.getDefault().post(new MyEvent(0, 3));
                } else {
                    if (response != null) {
                        ToastUtil.showInfoToast(AddDeviceBTActivates410.this, response.getMessage() + "", Position.TOP);
                    } else {
                        ToastUtil.showInfoToast(AddDeviceBTActivates410.this, getString(R.string.net_exception), Position.TOP);
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Returns null; this screen uploads no data through the base class.
     */
    @Override
    protected String createUploadData() {
        return null;
    }

    /**
     * Sends the current time to the device over the serial link once the device accepts the code.
     */
    @Override
    protected void authOK() {
        BTProtocol.syncCurrentTime(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
    }

    @Override
    protected void setStatus(CharSequence text) {
        textView.setText(text);
    }

    /**
     * Copies this screen's device into the base class's own mDevice field, which this field hides,
     * then sends the stored authorization code. This relies on connect having set code before the
     * proxy connected.
     */
    @Override
    public void onDeviceConnected(String name, String address) {
        super.onDeviceConnected(name, address);
        imageView.setImageResource(R.drawable.ic_list_item_bt_connected);
        super.mDevice = mDevice;
        setStatus("激活设备中...");
        BTProtocol.requestAuthByCode(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), code);
    }


    /**
     * A failed connection does not close the screen; it restores the retry button.
     */
    @Override
    public void onDeviceConnectionFailed() {
        resumeUI();
        ToastUtil.showErrorToast(this, "连接失败，请重试", Position.TOP);
    }

    /**
     * The command ID is at bytes 18–19 and the payload runs from byte 20 to two bytes before the
     * end. A 24-byte frame, for example, gives a 2-byte payload at indexes 20–21. Frames need at
     * least 23 bytes for payload[0] to exist. Command 0x96 0x00 is the auth reply and 0x91 0x0C is
     * the whitelist-sync reply. All other commands go to the parameter configurator.
     */
    @Override
    protected void parseMCU(byte[] byteArray) {
        byte[] command = Arrays.copyOfRange(byteArray, 18, 20);
        if ((command[0] & 0xFF) == 0x96 && (command[1] & 0xFF) == 0x00) {
            byte[] org = Arrays.copyOfRange(byteArray, 20, byteArray.length - 2);
            // Payload byte 0 equal to zero means success. The device clock is then synced and the
            // server is asked for detached trackers before binding.
            if (org[0] == 0) {
                authOK();
                CGAppClient.getDetachedUes(this, mCarWizardUser.getmUserKey(), getDetachedUesCallBack);
            } else {
                ToastUtil.showErrorToast(getApplicationContext(), "鉴权失败", Position.TOP);
                finish();
            }
        } else if ((command[0] & 0xFF) == 0x91 && (command[1] & 0xFF) == 0x0C) {
            byte[] org = Arrays.copyOfRange(byteArray, 20, byteArray.length - 2);
            if (org[0] == 0) {
                Log.d("AddDeviceBT", "同步白名单成功!");
                syncKeySuccess();
            } else {
                ToastUtil.showErrorToast(getApplicationContext(), "同步钥匙失败", Position.TOP);
                finish();
            }
        } else {
            vehicleTypeParamsConfig.parseMCU(byteArray);
        }
    }

    /**
     * Initializes the database helper if it is missing, then reports the sync to the server with
     * this phone's MAC address. The reply arrives in syncWhiteListsCallBack.
     */
    private void syncKeySuccess() {
        if (CarWizardDBHelper.getInstance() == null) {
            CarWizardDBHelper.Init(this);
        }
        CarWizardUser mUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        CGAppClient.syncWhiteLists(this, mUser.getmUserKey(), mDevice.getSpiritSn(), "0", "0", BTProtocol.getCurrentMacAddress(), syncWhiteListsCallBack);
    }

    /**
     * Exceptions are swallowed so that a null vehicleType, which makes getId throw, or a failing
     * report never blocks opening the final page.
     */
    private void reportVehicleType() {
        try {
            CGAppReportClient.vehicleTypeReport(this, mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(), String.valueOf(vehicleType.getId()), new CGAppReportReponse(this, mCarWizardUser));
        } catch (Exception e) {

        }
    }

    /**
     * Marks the final page as opened before launching it, so onStart skips activation when the
     * screen is shown again. Request code 11 is the one onActivityResult checks to pass the result
     * back.
     */
    private void startToFinalPage() {
        finalPageOpened = true;
        reportVehicleType();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("CFF", comeFrom);
        bundle.putSerializable("CarWizardMessageObj", mDevice);
        bundle.putInt("ACTION_FLOW_TYPE", 333);
        intent.putExtras(bundle);
        intent.setClass(this, FinalConfirmActivity.class);
        startActivityForResult(intent, 11);
    }

    /**
     * Parameter setting runs only when a vehicle type with 410 parameters was passed in; otherwise
     * the flow goes straight to the final page. An existing configurator is replaced by a fresh
     * one from initVehicleTypeParamsConfig before start.
     */
    private void startParamsSetting() {
        if (vehicleType != null && vehicleType.getRk410() != null) {
            if (vehicleTypeParamsConfig != null) {
                initVehicleTypeParamsConfig();
            }
            vehicleTypeParamsConfig.start();
        } else {
            startToFinalPage();
        }

    }

    @Override
    public void finish() {

        super.finish();
    }


    /**
     * Handles BLE notifications by characteristic UUID. The auth-code characteristic needs at
     * least 7 bytes. Result codes 1 to 4 each get a specific toast, and any non-zero code ends
     * with the generic failure toast and closes the screen. Unlike the serial path, a BLE auth
     * success binds right away without the tracker lookup.
     */
    @Override
    protected void parseBLE_MCU(Bundle extras, byte[] byteArray) {
        String uuid = extras.getString("uuid");
        extras.getString("dataFrom");
        BLEDataProtocol mBLEDataProtocol;
        if (byteArray != null) {
            if (uuid.equals(CGGattAttributes.SPIRIT_AUTH_CODE)) {
                if (byteArray.length >= 7) {
                    boolean authOK = false;
                    // first byte is the device's auth result code
                    switch (byteArray[0]) {
                        case 0:
                            authOK = true;
                            ToastUtil.showInfoToast(this, "鉴权成功", Position.TOP);
                            break;
                        case 1:
                            ToastUtil.showErrorToast(this, "鉴权码错误", Position.TOP);
                            break;

                        case 2:
                            ToastUtil.showErrorToast(this, "鉴权码过期", Position.TOP);
                            break;
                        case 3:
                            ToastUtil.showErrorToast(this, "需要新的鉴权码", Position.TOP);
                            break;
                        case 4:
                            ToastUtil.showErrorToast(this, "钥匙列表已满", Position.TOP);
                            break;
                        default:
                            break;
                    }
                    if (authOK) {
                        String carTypeId = "";
                        if (vehicleType != null) {
                            carTypeId = String.valueOf(vehicleType.getId());
                        }
                        CGAppClient.bindUe(this, mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(), carTypeId, null, bindUeListener);
                    } else {
                        ToastUtil.showErrorToast(getApplicationContext(), "蓝牙鉴权失败", Position.TOP);
                        finish();
                    }
                } else {
                    ToastUtil.showErrorToast(getApplicationContext(), "蓝牙鉴权失败", Position.TOP);
                    finish();
                }
            } else if (uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {
                mBLEDataProtocol = new BLEDataProtocol(byteArray);
                if (mBLEDataProtocol.getOrg().length > 0) {
                    switch (mBLEDataProtocol.getIndex()) {
                        case 10:
                            if (mBLEDataProtocol.getOrg()[0] != 1) {
                                ToastUtil.showInfoToast(this, "同步钥匙成功", Position.TOP);
                                syncKeySuccess();
                            } else {
                                ToastUtil.showErrorToast(getApplicationContext(), "同步钥匙失败", Position.TOP);
                                finish();
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    ToastUtil.showErrorToast(this, "数据异常", Position.TOP);
                }

            }
        }
    }

    /**
     * Waits 300 ms, then writes this phone's MAC address to the device's key list. Type 4 devices
     * use the 410 whitelist command and all other types use syncKeyList. The device's reply comes
     * back through parseMCU or parseBLE_MCU and leads to syncKeySuccess.
     */
    public void syncWhiteLists() {
        try {
            Thread.sleep(300);
            if(mDevice.getType() == 4){
                BTProtocol.syncWhiteList410(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn(), CHexConver.hexStr2Bytes(BTProtocol.getCurrentMacAddress()),(byte)1);
            }else{
                BTProtocol.syncKeyList((byte) 1, (byte) 1,  CHexConver.hexStr2Bytes(BTProtocol.getCurrentMacAddress()),  mDevice.getSpiritSn());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the device on the server with an optional tracker serial. The vehicle type ID is sent
     * as an empty string when no vehicle type was passed in.
     */
    private void bindDevices(String bindUESn) {
        String carTypeId = "";
        if (vehicleType != null) {
            carTypeId = String.valueOf(vehicleType.getId());
        }
        CGAppClient.bindUe(this, mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(), carTypeId, bindUESn, bindUeListener);
    }

    /**
     * View holder of the row ticked in the tracker dialog; its second text view holds the tracker
     * serial that is sent on confirm.
     */
    private RK600ListAdapter.ListItemView selectedItemView;
    /**
     * The dialog cannot be cancelled and does not dismiss itself. Confirm with no row picked only
     * shows a hint and keeps it open. Skip binds without a tracker.
     */
    private void showRK600ListDialog(final List<RK600Json> rk600List) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .cancelable(false)
                .autoDismiss(false)
                .title(getString(R.string.please_note))
                .positiveText("确认")
                .negativeText("跳过")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if(selectedItemView != null) {
                            dialog.dismiss();
                            bindDevices(selectedItemView.textView2.getText().toString());
                        }else{
                            ToastUtil.showInfoToast(AddDeviceBTActivates410.this, "请选择要关联的GPS追踪器", Position.TOP);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        bindDevices(null);
                    }
                })
                .adapter(new RK600ListAdapter(this,rk600List), new MaterialDialog.ListCallback() {

                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int i, CharSequence charSequence) {
                        // Position 0 is the header row added below, so it is not selectable.
                        // Picking a row hides the tick on the previous row and shows it on the new
                        // one.
                        if (i != 0) {
                            if(selectedItemView != null)
                                selectedItemView.imageView2.setVisibility(View.GONE);
                            selectedItemView = (RK600ListAdapter.ListItemView) view.getTag();
                            selectedItemView.imageView2.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .build();

        ListView list = dialog.getListView();
        // The header is added after build, so it appears above the adapter's rows and shifts their
        // positions by one.
        list.addHeaderView(getHeaderView(rk600List.size()));
        dialog.show();
    }

    /**
     * Inflates the tip header and fills in the number of trackers found.
     */
    private View getHeaderView(int rk600Count) {
        View view = getLayoutInflater().inflate(R.layout.list_text_header,null);
        TextView tv = (TextView)view.findViewById(R.id.textView);
        tv.setText(getString(R.string.rk600_list_tips,String.valueOf(rk600Count)));
        return view;
    }

    /**
     * A connection timeout ends the activation and closes the screen.
     */
    @Override
    public void onDeviceDisconnectedForTimeOut() {
        super.onDeviceDisconnectedForTimeOut();
        finish();
    }

    /**
     * Re-enables the button on any result. A RESULT_OK from the final page, launched with request
     * code 11, is passed back to this screen's caller before closing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        nextStep.setEnabled(true);
        // The Bluetooth enable prompt (0x181) is answered by the base class, which connects once.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onCancel(View v) {

        finish();
    }

    /**
     * Removes this screen as a delegate so the proxy stops sending Bluetooth callbacks to a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothProxy.getInstance().removeDelegate(this);
    }


    /**
     * Lists detached trackers in the dialog. Each row shows a fixed label and the tracker's
     * serial, and a view holder is stored in the row's tag for reuse and selection.
     */
    public class RK600ListAdapter extends BaseAdapter {
        private List<RK600Json> rk600List;
        private LayoutInflater mInflater;

        public RK600ListAdapter(Context context, List<RK600Json> rk600List) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.rk600List = rk600List;
        }

        @Override
        public RK600Json getItem(int i) {
            return rk600List != null ? rk600List.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // Every item reports ID 0; the dialog uses positions, not IDs.
            return 0;
        }

        @Override
        public int getCount() {
            return rk600List != null ? rk600List.size() : 0;
        }

        /**
         * Reuses the holder from a recycled row when one is given, so findViewById runs only when
         * a row is first inflated.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ListItemView listItemView = null;
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = mInflater.inflate(R.layout.rk600_list_item, viewGroup, false);
                listItemView.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                listItemView.textView1 = (TextView) convertView.findViewById(R.id.textView1);
                listItemView.textView2 = (TextView) convertView.findViewById(R.id.textView2);
                listItemView.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            RK600Json item = getItem(i);
            listItemView.textView1.setText("GPS追踪器");
            listItemView.textView2.setText(item.getUeSn());
            return convertView;
        }

        /**
         * Keeps the row's views: textView2 carries the serial and imageView2 is the selection tick
         * that the dialog toggles.
         */
        public class ListItemView {
            private ImageView imageView1;
            private TextView textView1;
            private TextView textView2;
            private ImageView imageView2;
        }
    }

}
