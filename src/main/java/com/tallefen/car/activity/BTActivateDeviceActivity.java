/*
 * Serves as an abstract base for screens that talk to a car device over Bluetooth, handling
 * BluetoothProxy's connection, pairing and data callbacks. The first onStart calls the subclass's
 * connect, and the callbacks then map connection events to setStatus and toasts. setStatus closes
 * the screen on a lost or failed connection. A successful or failed pairing calls connect again.
 * Received bytes go to parseMCU, or to parseBLE_MCU when a BLE extra bundle is present. Subclasses
 * supply connect, authOK, the parsers and the upload payload. The class is registered with
 * EventBus between onCreate and onDestroy.
 */
package com.tallefen.car.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTCGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BTDataRes;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

public abstract class BTActivateDeviceActivity extends Activity implements BluetoothProxy.BluetoothSPPDelegate {
    protected CGDevice mDevice;
    /**
     * Per instance, so a recreated activity connects again on its first onStart.
     */
    private boolean connectStarted = false;

    protected void executeAutoTask() {

    }

    public static final int SEND_INTERVAL_TIME = 300;


    /**
     * EventBus's register in onCreate looks for public onEvent methods, and this empty one gives
     * it one. Subclasses override it to react to MyEvent posts.
     */
    public void onEvent(MyEvent evt) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Sends the subclass's payload with the stored user's key and "0" as the second argument. The
     * response handler ignores all results. createUploadData is called once for the null check and
     * again for the payload, so it must give the same non-null string both times.
     */
    protected void uploadData() {
        if (createUploadData() != null) {
            CarWizardDBHelper dbHelper = CarWizardDBHelper.getInstance();
            CarWizardUser user = dbHelper.getCarWizardUserFromTable();
            BTCGAppClient.upData(user.getmUserKey(), "0", createUploadData(), new HttpResponseHandler<BTDataRes>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString, BTDataRes response) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BTDataRes errorResponse) {

                }
            });
        }
    }

    protected abstract String createUploadData();

    /**
     * A lost or failed connection status ("连接丢失", "连接失败") shows the disconnected toast and
     * closes the activity. Progress states such as "连接中..." and "开始配对", passed from the
     * callbacks below, leave it open.
     */
    protected void setStatus(CharSequence subTitle) {
        if ("连接丢失".equals(subTitle) || "连接失败".equals(subTitle)) {
            ToastUtil.showErrorToast(this, "连接已经断开", ToastUtil.Position.TOP);
            finish();
        }
    }

    /**
     * Hook run by the connecting, disconnect and pairing callbacks, left empty here.
     */
    void notConnected() {

    }

    protected abstract void connect();

    protected abstract void authOK();

    /**
     * 蓝牙连接回调
     */
    @Override
    public void onDeviceConnectionFailed() {

    }

    @Override
    public void onStopConnect() {

    }

    @Override
    public void onAutoConnectionStarted() {
        // The "connecting" status does not close the screen. Only the user-visible toast and the
        // hook take effect.
        setStatus("连接中...");
        ToastUtil.showInfoToast(getApplicationContext(), "开始连接蓝牙设备", ToastUtil.Position.TOP);
        notConnected();
    }

    @Override
    public void onNewConnection(String deviceName, String deviceAddress) {
        setStatus("连接中...");
        notConnected();
    }

    @Override
    public void onDeviceConnected(String deviceName, String deviceAddress) {
        // Shows the success toast only for a real device name, skipping an empty name and the
        // literal "connected".
        if (!TextUtils.isEmpty(deviceName) && !deviceName.equals("connected")) {
            ToastUtil.showSuccessToast(getApplicationContext(), "连接成功", ToastUtil.Position.TOP);
        }
        setStatus("已连接");
    }


    @Override
    public void onDeviceDisconnected() {
        // Passes the lost-connection status, which makes setStatus show the error toast and finish
        // the activity.
        setStatus("连接丢失");
        notConnected();
    }

    @Override
    public void onDeviceCreateFailed() {
        setStatus("连接失败");
        Toast.makeText(this, "创建蓝牙设备失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeviceClosed() {
        // Goes through onDeviceDisconnected, so the activity finishes. The following toast uses
        // the application context, so it still shows after finish.
        onDeviceDisconnected();
        ToastUtil.showInfoToast(getApplicationContext(), "蓝牙被关闭了", ToastUtil.Position.TOP);
    }

    @Override
    public void bluetoothUnAvailable() {
        needEnableBT();
    }

    @Override
    public void needEnableBT() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 385 is matched in onActivityResult. Enabling Bluetooth leads to connect,
        // and refusing it finishes the activity.
        startActivityForResult(intent, 385);
    }

    @Override
    public void needDeletePairsBT() {

    }

    @Override
    public void pairingResult(BluetoothProxy.PairStatus bond) {
        notConnected();
        // Only BOND_OK and BOND_FAIL call connect again. For BOND_FAIL, connect is the retry its
        // status text announces. Any other PairStatus only runs notConnected.
        if (bond == BluetoothProxy.PairStatus.BOND_START) {
            setStatus("开始配对");
            ToastUtil.showInfoToast(getApplicationContext(), "开始配对", ToastUtil.Position.TOP);
        } else if (bond == BluetoothProxy.PairStatus.BOND_OK) {
            setStatus("配对成功");
            ToastUtil.showSuccessToast(getApplicationContext(), "配对成功", ToastUtil.Position.TOP);
            connect();
        } else if (bond == BluetoothProxy.PairStatus.BOND_FAIL) {
            setStatus("配对失败，重试中...");
            ToastUtil.showErrorToast(getApplicationContext(), "配对失败", ToastUtil.Position.TOP);
            connect();
        }
    }

    @Override
    public void onDeviceDisconnectedForTimeOut() {
        onDeviceDisconnected();
        ToastUtil.showWarnToast(getApplicationContext(), "没有数据传输，自动断开蓝牙连接", ToastUtil.Position.TOP);
        // The reconnect hint shows about 1000 ms later, after the activity has already been
        // finished by onDeviceDisconnected. It relies on the application context to stay valid.
        new Handler().postDelayed(new Runnable() {


            @Override
            public void run() {
                ToastUtil.showInfoToast(getApplicationContext(), "下拉屏幕可以重新连接设备", ToastUtil.Position.TOP);
            }

        }, 1000);

    }

    @Override
    public void notFind(String address) {
        // If no device is found, the screen shows a warning and closes.
        ToastUtil.showWarnToast(this, "没有找到爱车，请靠近车附近", ToastUtil.Position.TOP);
        finish();
    }

    @Override
    public void startScan(String address) {
        setStatus("正在搜索爱车...");
        ToastUtil.showInfoToast(this, "正在搜索爱车...", ToastUtil.Position.TOP);
    }

    /**
     * 数据解析
     *
     * @param data   收到的数据
     * @param extend 非蓝牙4.0的形式为null
     */
    @Override
    public void onDataReceived(final byte[] data, Bundle extend) {
        // A parser exception is logged and shown as a toast, and the activity stays open. A null
        // extend marks classic Bluetooth data and a non-null one BLE data.
        try {
            if (extend == null) {
                bt2_1Handler(data);
            } else {
                bleHandler(extend, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showErrorToast(this, "数据解析失败！", ToastUtil.Position.TOP);
        }
    }

    protected abstract void parseMCU(byte[] data);

    protected abstract void parseBLE_MCU(Bundle extend, byte[] data);

    private void bt2_1Handler(final byte[] data) {

        parseMCU(data);
    }

    private void bleHandler(Bundle mBundle, final byte[] data) {

        parseBLE_MCU(mBundle, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set for every returning result before the request code is checked, so any return from a
        // Bluetooth screen allows entry again.
        BaseActivity.ALLOW_ENTER = true;        // 操作蓝牙回来可以继续操作

        if (requestCode == 385) {
            if (resultCode == Activity.RESULT_OK) {
                connect();
            } else {
                ToastUtil.showErrorToast(getApplicationContext(), "蓝牙未启用", ToastUtil.Position.TOP);
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // connect() runs the first time the activity becomes visible, not on each return to it.
        if (!connectStarted) {
            connectStarted = true;
            connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
