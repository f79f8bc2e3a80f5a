/*
 * Lets the user type or scan a device serial, checks it with the server, and then opens a binding
 * or vehicle-type screen based on the device type in the reply. The Next button and an incoming
 * event both trim and upper-case the serial, then call checkUE with the stored user's key.
 * checkUeCallBack receives the answer. On start it shows a progress dialog and disables Next, and
 * every outcome turns Next back on. Paths that open a child screen leave the dialog open for
 * onStop or onActivityResult to close. mSn and mCGDevice carry the checked serial and device to
 * the child screens, which report back through request codes 1, 14 and 20.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.processbutton.iml.ActionProcessButton;
import com.google.zxing.client.android.CaptureActivity;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.CheckUeData;
import com.tallefen.car.model.CheckUeResponse;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

public class AddBtDeviceActivity extends BaseActivity {

    protected final static String TAG = "AddBtDeviceActivity";
    private EditText mSpiritNumberEditText = null;
    private ActionProcessButton mNextStep;
    /**
     * Serial last sent to checkUE, already trimmed and upper-cased. The success callback reads it
     * again to fill mCGDevice.
     */
    private String mSn;
    /**
     * Built only from a successful check and handed to the next screen under the
     * "CarWizardMessageObj" extra.
     */
    private CGDevice mCGDevice;
    /**
     * Loaded from the database in init and reloaded in onEvent; its user key goes with every
     * checkUE call.
     */
    private CarWizardUser mCarWizardUser;
    /**
     * Holds the single progress dialog; dialog() reuses it while it is still showing.
     */
    private MaterialDialog mProgressDialog = null;
    private InputMethodManager mInputMethodManager;
    private Button scanBtn;
    private TextView inputTipsTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // The layout must be set before init runs, because init looks up its views with
        // findViewById.
        setContentView(R.layout.activity_add_device);
        init();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void init() {
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Read once here; a newer user record is only picked up when onEvent reloads it.
        mCarWizardUser = CarWizardDBHelper.getInstance().
                getCarWizardUserFromTable();

        mSpiritNumberEditText = (EditText)findViewById(R.id.terminalSerialNumber);
        mNextStep = (ActionProcessButton)findViewById(R.id.next_step);
        mNextStep.setMode(ActionProcessButton.Mode.ENDLESS);
        mNextStep.setColorScheme(getResources().getColor(R.color.gplus_color_4),
                getResources().getColor(R.color.gplus_color_3),
                getResources().getColor(R.color.gplus_color_2),
                getResources().getColor(R.color.gplus_color_1));
        scanBtn = (Button) findViewById(R.id.scaner);
        inputTipsTxt = (TextView) findViewById(R.id.textView2);

        mNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, " ab12x " becomes "AB12X" before the check. Blank input does
                // nothing and gives no feedback.
                mSn = mSpiritNumberEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(mSn)) {
                    mSn = mSn.trim().toUpperCase();
                    CGAppClient.checkUE(AddBtDeviceActivity.this, mCarWizardUser.getmUserKey(), mSn,
                            checkUeCallBack);
                }
            }
        });

        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The serial field supplies the window token, so this does not depend on which
                // view holds focus when Scan is pressed.
                mInputMethodManager.hideSoftInputFromWindow(mSpiritNumberEditText
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Intent intent = new Intent();
                intent.setClass(AddBtDeviceActivity.this, CaptureActivity.class);
                // Request code 20 matches the barcode branch in onActivityResult.
                startActivityForResult(intent, 20);
            }
        });
    }

    /**
     * EventBus delivers events to methods named onEvent. The base class handles the event first,
     * and only type 4 with action 1 acts here: it reloads the user and repeats the same serial
     * check as the Next button.
     */
    public void onEvent(MyEvent event) {
        super.onEvent(event);
        switch (event.getType()) {
            case 4:
                switch (event.getActionID()){
                    case 1:
                        mCarWizardUser = CarWizardDBHelper.getInstance().
                                getCarWizardUserFromTable();
                        mSn = mSpiritNumberEditText.getText().toString().trim();
                        if (!TextUtils.isEmpty(mSn)) {
                            mSn = mSn.trim().toUpperCase();
                            CGAppClient.checkUE(AddBtDeviceActivity.this, mCarWizardUser.getmUserKey(), mSn,checkUeCallBack);
                        }
                        break;
                }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Next is re-enabled on every return, whatever the request or result code.
        mNextStep.setEnabled(true);

        // The success callback launches child screens without closing the progress dialog, so it
        // is closed here when they return.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }

        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // A successful bind screen (code 1) disconnects the Bluetooth proxy before
                    // passing RESULT_OK up. A successful type screen (code 14) only passes
                    // RESULT_OK up.
                    BluetoothProxy.getInstance().disConnect();
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            case 14:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 20:// 条形码输返回
                if (resultCode == RESULT_OK) {
                    // The scanner returns its text under "RESULT". Moving the cursor to the end
                    // (position 10 for a 10-character serial) lets the user edit it. No check
                    // starts until Next is pressed.
                    String snNum = data.getExtras().getString("RESULT");
                    mSpiritNumberEditText.setText(snNum);
                    mSpiritNumberEditText.setSelection(snNum.length());
                }
                break;

        }
    }

    /**
     * All server replies to a serial check land in this handler. It stays in charge of closing the
     * dialog and re-enabling Next, except where a child screen is opened.
     */
    HttpResponseHandler<CheckUeResponse> checkUeCallBack = new HttpResponseHandler<CheckUeResponse>() {
        public void onStart() {
            dialog();
            mNextStep.setEnabled(false);
        }

        ;

        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, String s, CheckUeResponse response) {
            mNextStep.setEnabled(true);
            cancelDialog();
            if (response != null && response.getMessage() != null) {
                ToastUtil.showInfoToast(AddBtDeviceActivity.this, response.getMessage(), ToastUtil.Position.TOP);
            } else {
                ToastUtil.showErrorToast(AddBtDeviceActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
            }
        }


        public void onSuccess(int statusCode, Header[] headers,
                              String response, CheckUeResponse checkUeResponse) {
            if(checkUeResponse != null){
                // Only state 3 can lead to another screen; every other state ends here with a
                // toast or alert.
                switch (checkUeResponse.getState()){
                    case 3://检测SN号成功
                        CheckUeData checkUeData = checkUeResponse.getData();//SN号相关数据
                        if(checkUeData != null){//SN号相关数据不为空
                            // Types 0 and 3 get the same fixed rejection message as type 5 further
                            // down.
                            if(checkUeData.getUetype() == 0
                                    || checkUeData.getUetype() == 3){//不支持的智能器类型
                                cancelDialog();
                                mNextStep.setEnabled(true);
                                ToastUtil.showInfoToast(AddBtDeviceActivity.this,
                                        "请输入正确的智能电动车序列号", ToastUtil.Position.TOP);
                            }else{
                                mNextStep.setEnabled(true);
                                mCGDevice = new CGDevice();
                                mCGDevice.setSpiritSn(mSn);
                                // getData() returns the same object already checked as
                                // checkUeData, so it is non-null here.
                                mCGDevice.setMac(checkUeResponse.getData().getMac1());
                                mCGDevice.setMac2(checkUeResponse.getData().getMac2());
                                mCGDevice.setType(checkUeResponse.getData().getUetype());
                                // The vehicle type ID is copied only when non-empty, so an empty
                                // string from the server leaves the device without one.
                                if (!TextUtils.isEmpty(checkUeResponse.getData().getVehicleTypeId())) {
                                    mCGDevice.setVehicleTypeId(checkUeResponse.getData().getVehicleTypeId());
                                }

                                // Routing by type: type 4 with a vehicle type ID opens the 410
                                // bind screen (code 1); type 4 without one opens the 410 type
                                // chooser (code 14); type 5 is rejected; anything else, such as 2,
                                // opens the standard type chooser (code 14).
                                if(mCGDevice.getType() == 4){
                                    //判断是否有车型ID，有则跳转绑定页面，无则跳转车型选择页面
                                    if(!TextUtils.isEmpty(mCGDevice.getVehicleTypeId())){//有车型ID,跳转绑定
                                        Intent i = new Intent(AddBtDeviceActivity.this, AddDeviceBTActivates410.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("CarWizardMessageObj", mCGDevice);
                                        i.putExtras(bundle);
                                        startActivityForResult(i, 1);
                                    }else{//无车型ID，跳转选择车型
                                        Intent i = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("CarWizardMessageObj", mCGDevice);
                                        i.putExtras(bundle);
                                        i.setClass(AddBtDeviceActivity.this, VehicleTypeChooseActivity410.class);
                                        startActivityForResult(i, 14);
                                    }
                                }else if(mCGDevice.getType() == 5){//不支持的智能器类型
                                    cancelDialog();
                                    ToastUtil.showInfoToast(AddBtDeviceActivity.this,
                                            "请输入正确的智能电动车序列号", ToastUtil.Position.TOP);
                                }else {//其他类型，跳转选择车型
                                    Intent i = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("CarWizardMessageObj", mCGDevice);
                                    i.putExtras(bundle);
                                    i.setClass(AddBtDeviceActivity.this, VehicleTypeChooseActivity.class);
                                    startActivityForResult(i, 14);
                                }
                            }
                        }else{//SN号相关数据为空
                            cancelDialog();
                            mNextStep.setEnabled(true);
                        }
                        break;
                    case 5://已被绑定
                        cancelDialog();
                        mNextStep.setEnabled(true);
                        ToastUtil.showInfoToast(AddBtDeviceActivity.this, getString(R.string.ue_have_bind), ToastUtil.Position.TOP);
                        break;
                    case -2://token过期
                        cancelDialog();
                        mNextStep.setEnabled(true);
                        // No screen is opened here; another event subscriber is left to handle
                        // MyEvent(1, 3).
                        EventBus.getDefault().post(new MyEvent(1, 3));
                        break;
                    default:
                        cancelDialog();
                        mNextStep.setEnabled(true);
                        // The server's message appears in a modal alert whose single button only
                        // closes it.
                        if(checkUeResponse.getMessage() != null){
                            new AlertDialogWrapper.Builder(AddBtDeviceActivity.this)
                                    .setTitle(R.string.please_note).setMessage(checkUeResponse.getMessage())
                                    .setNegativeButton(R.string.finish, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }else{
                            ToastUtil.showErrorToast(
                                    AddBtDeviceActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                        break;
                }
            }else{//检测SN号失败
                // A null response here means the body could not be turned into a CheckUeResponse,
                // and it gets the bind-failure text.
                cancelDialog();
                mNextStep.setEnabled(true);
                ToastUtil.showInfoToast(getApplicationContext(),
                        getResources().getString(R.string.bind_failure), ToastUtil.Position.TOP);
            }
        }

    };


    /**
     * Progress 1 puts the ENDLESS-mode button into its spinning state and 0 returns it to normal.
     * The serial field is locked or unlocked along with it.
     */
    private void setWidgetState(boolean enable) {
        if (enable) {
            mNextStep.setProgress(0);
        } else {
            mNextStep.setProgress(1);
        }

        mSpiritNumberEditText.setEnabled(enable);

    }


    /**
     * A new dialog is built only when none is showing, so repeated onStart calls do not stack
     * dialogs. cancelable(true) lets the user dismiss it with Back.
     */
    void dialog() {
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new MaterialDialog.Builder(this).
                    content(R.string.order_wait).progress(true, 0).
                    cancelable(true).show();
        }
    }

    /**
     * The null check covers calls made before any request has shown a dialog.
     */
    void cancelDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDialog();
    }

}
