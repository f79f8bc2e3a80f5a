/*
 * Base activity for screens that talk to a car's Bluetooth module: it registers with the
 * BluetoothProxy singleton while resumed and turns each connection, pairing and scan callback into
 * a status text, a refresh spinner and a toast. Incoming bytes go through onDataReceived, which
 * sends classic frames (no Bundle) to bt2_1Handler and BLE notifications (a Bundle holding a
 * characteristic uuid) to bleHandler. Both handlers first check the authentication reply, calling
 * authOK or stopping auto-connect, and then pass the frame on to the subclass's parseMCU or
 * parseBLE_MCU. Subclasses supply connect, authOK, both parsers and the upload payload.
 */
package com.tallefen.car.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.content.BTCGAppClient;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BTDataRes;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;

public abstract class BTBaseActivity extends ThemeOneBaseActivity implements BluetoothProxy.BluetoothSPPDelegate {
    public static final int SEND_INTERVAL_TIME = 300;
    /**
     * Result code set in setStatus just before finishing on a lost or failed connection.
     */
    public static final int RESULT_FINISH_ACTIVITY = 1111;
    /**
     * Device this screen works with; bleHandler reads its serial number for the key-list sync, so
     * a subclass must set it before a BLE auth reply arrives.
     */
    protected CGDevice mDevice;

    @Override
    protected void setStatus(CharSequence subTitle) {
        // Only these exact texts are compared, so onDeviceDisconnected, onDeviceClosed,
        // onDeviceDisconnectedForTimeOut and onDeviceCreateFailed all close the activity through
        // this check.
        super.setStatus(subTitle);
        // A lost or failed connection status closes this activity with
        // RESULT_FINISH_ACTIVITY, so the caller can tell a dropped link from a normal back press.
        // The "connecting" and pairing texts set below do not close it.
        if ("连接丢失".equals(subTitle) || "连接失败".equals(subTitle)) {
            ToastUtil.showErrorToast(this,"连接已经断开", ToastUtil.Position.TOP);
            setResult(RESULT_FINISH_ACTIVITY);
            finish();
        }

    }

    /**
     * Re-enables pull-to-refresh so the user can start a new attempt; the callbacks that leave the
     * link down or still connecting call it.
     */
    void notConnected(){
        enableRefresh();
    }

    @Override
    public void onDeviceConnectionFailed() {
       enableRefresh();
    }

    @Override
    public void onAutoConnectionStarted() {
        //启动蓝牙连接动画
        setStatus("连接中...");
        setRefreshing(true);
        ToastUtil.showInfoToast(getApplicationContext(), "开始连接蓝牙设备", ToastUtil.Position.TOP);
        notConnected();
        enableRefresh();
    }

    @Override
    public void onNewConnection(String name, String address) {
        setStatus("连接中...");
        setRefreshing(true);
        notConnected();
        enableRefresh();
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        // An empty name or the name "connected" updates the status without the success toast.
        if (!TextUtils.isEmpty(name) && !name.equals("connected"))
            ToastUtil.showSuccessToast(getApplicationContext(), "连接成功", ToastUtil.Position.TOP);
        setStatus("已连接");
        setRefreshing(false);
        // Pull-to-refresh stays off while connected; the disconnect and failure callbacks turn it
        // back on.
        disableRefresh();

    }

    @Override
    public void onDeviceDisconnected() {
        setStatus("连接丢失");
        setRefreshing(false);
        notConnected();
        enableRefresh();
    }

    @Override
    public void onDeviceCreateFailed() {
        setStatus("连接失败");
        setRefreshing(false);
        Toast.makeText(this, "创建蓝牙设备失败", Toast.LENGTH_SHORT).show();
        enableRefresh();
    }

    @Override
    public void onDeviceClosed() {
        // Goes through onDeviceDisconnected, whose status text already asks the activity to
        // finish; the toast still shows because it uses the application context.
        onDeviceDisconnected();
        ToastUtil.showInfoToast(getApplicationContext(), "蓝牙被关闭了", ToastUtil.Position.TOP);
        enableRefresh();
    }



    @Override
    public void bluetoothUnAvailable() {
        ToastUtil.showErrorToast(getApplicationContext(), "当前设备不支持蓝牙连接", ToastUtil.Position.TOP);
        finish();
    }

    @Override
    public void needEnableBT() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 385 is the one onActivityResult checks to either connect or finish.
        startActivityForResult(enableBtIntent, 385);
    }

    @Override
    public void pairingResult(BluetoothProxy.PairStatus state) {
        // Refresh is re-enabled for every pairing state, including states not handled below.
        notConnected();
        if (state == BluetoothProxy.PairStatus.BOND_START) {
            setStatus("开始配对");
            setRefreshing(true);
            ToastUtil.showInfoToast(getApplicationContext(), "开始配对", ToastUtil.Position.TOP);
        } else if (state == BluetoothProxy.PairStatus.BOND_OK) {
            setStatus("配对成功");
            setRefreshing(false);
            ToastUtil.showSuccessToast(getApplicationContext(), "配对成功", ToastUtil.Position.TOP);
            // A completed bond and a failed bond both lead to connect(); only BOND_START waits for
            // a later callback.
            connect();
        } else if (state == BluetoothProxy.PairStatus.BOND_FAIL) {
            setStatus("配对失败，重试中...");
            setRefreshing(false);
            ToastUtil.showErrorToast(getApplicationContext(), "配对失败", ToastUtil.Position.TOP);
            //当配对失败时重新连接
            connect();
        }
    }

    @Override
    public void onDeviceDisconnectedForTimeOut() {
        onDeviceDisconnected();
        ToastUtil.showWarnToast(getApplicationContext(), "没有数据传输，自动断开蓝牙连接", ToastUtil.Position.TOP);
        // The hint is posted one second later on a Handler bound to the current thread, after the
        // status change has already asked the activity to finish.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showInfoToast(getApplicationContext(), "下拉屏幕可以重新连接设备", ToastUtil.Position.TOP);
            }
        }, 1000);
        enableRefresh();
    }

    @Override
    public void notFind(String address) {
        ToastUtil.showWarnToast(this, "没有找到爱车，请靠近车附近", ToastUtil.Position.TOP);
    }

    @Override
    public void startScan(String address) {
        ToastUtil.showInfoToast(this, "正在搜索爱车...", ToastUtil.Position.TOP);
    }




    @Override
    public void onDataReceived(byte[] data, Bundle extend) {
        // Classic serial frames arrive without a Bundle and BLE notifications arrive with one; any
        // exception thrown while parsing is printed and that frame is dropped.
        try {
            if (extend == null) {
                bt2_1Handler(data);
            } else {
                bleHandler(extend, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A classic frame holds a two-byte command at offsets 18 and 19 and a payload from offset 20
     * up to the last two bytes. For example, a 25-byte frame with 0x96 0x00 at 18..19 gives a
     * 3-byte payload (offsets 20 to 22), and payload byte 0 of 0x00 means authorised. A frame
     * shorter than 18 bytes, or a 0x96 0x00 frame shorter than 23, throws here, and onDataReceived
     * catches it.
     */
    protected void  bt2_1Handler(byte[] data){
        byte[] datas = data;
        byte[] tmp = Arrays.copyOfRange(datas, 18, 20);

        if ((tmp[0] & 0xff) == 0x96 && (tmp[1] & 0xff) == 0x00) {
            byte[] org = Arrays.copyOfRange(datas, 20, datas.length - 2);
            if (org[0] == 0x00) {
                authOK();
            } else {
                ToastUtil.showErrorToast(getApplicationContext(), "蓝牙授权失败", ToastUtil.Position.TOP);
                // Auto-connect is stopped before the subclass's authFailure hook runs.
                BluetoothProxy.getInstance().stopAutoConnect(this);
                authFailure();
            }
        }

        // parseMCU receives every frame, auth replies included, whatever the auth result.
        parseMCU(data);
    }

    /**
     * Empty hook that runs after a refused classic authorisation; subclasses may override it.
     */
    protected void authFailure(){}
    /**
     * Dispatches on the characteristic uuid: the auth-code characteristic carries a status byte
     * followed by six bytes, and the write-parameter characteristic carries a BLEDataProtocol
     * frame. If the Bundle has no uuid, equals throws and onDataReceived catches it.
     */
    private void bleHandler(Bundle mBundle, byte[] data) {
        //Bundle 包含 uuid（特征的 UUID）和 dataFrom（命令来源）
        String uuid = mBundle.getString("uuid");
        mBundle.getString("dataFrom");
        if (data != null) {

            if (uuid.equals(CGGattAttributes.SPIRIT_AUTH_CODE)) {
                if (data.length >= 7) {
                    byte[] mac;
                    // Status 0x00 means accepted; codes 0x01 to 0x04 each show their reason and
                    // stop auto-connect; any other code is ignored and authOK is not called.
                    switch (data[0]) {
                        case 0x00:
                            // Bytes 1 to 6 form the six-byte value passed to the key-list sync;
                            // the length check above guarantees they exist.
                            mac = Arrays.copyOfRange(data, 1, 7);
                            //同步钥匙列表
                            BTProtocol.syncKeyList((byte) 0x01, (byte) 0x00, mac, mDevice.getSpiritSn());
                            authOK();
                            break;
                        case 0x01:
                            ToastUtil.showErrorToast(this, "鉴权码错误", ToastUtil.Position.TOP);
                            BluetoothProxy.getInstance().stopAutoConnect(this);
                            break;
                        case 0x02:
                            //过期鉴权码
                            ToastUtil.showErrorToast(this, "鉴权码过期", ToastUtil.Position.TOP);
                            BluetoothProxy.getInstance().stopAutoConnect(this);
                            break;
                        case 0x03:
                            //需要新的鉴权码
                            ToastUtil.showErrorToast(this, "需要新的鉴权码", ToastUtil.Position.TOP);
                            BluetoothProxy.getInstance().stopAutoConnect(this);
                            break;
                        case 0x04:
                            ToastUtil.showErrorToast(this, "钥匙列表已满", ToastUtil.Position.TOP);
                            BluetoothProxy.getInstance().stopAutoConnect(this);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Replies shorter than seven bytes count as a failed authentication.
                    ToastUtil.showErrorToast(this, "鉴权失败", ToastUtil.Position.TOP);
                    BluetoothProxy.getInstance().stopAutoConnect(this);
                }
            } else if (uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {
                BLEDataProtocol mBLEDataProtocol = new BLEDataProtocol(data);
                // An empty payload is reported as bad data. Otherwise the frame index is checked,
                // and only 0x0a, the key-sync result, is handled, where payload byte 0x01 means
                // the sync failed.
                if (mBLEDataProtocol.getOrg().length > 0) {
                    switch (mBLEDataProtocol.getIndex()) {
                        case 0x0a://钥匙同步结果
                            byte syncKeyResult = mBLEDataProtocol.getOrg()[0];
                            if (syncKeyResult == 0x01) {
                                ToastUtil.showErrorToast(this, "钥匙同步失败", ToastUtil.Position.TOP);
                            }
                            break;

                    }
                } else {
                    ToastUtil.showErrorToast(this, "数据异常", ToastUtil.Position.TOP);

                }
            }
            // Every non-null BLE notification reaches the subclass after the checks above,
            // whatever their outcome.
            parseBLE_MCU(mBundle, data);
        }
    }

    protected abstract void parseBLE_MCU(Bundle mBundle, byte[] data);

    protected abstract void parseMCU(byte[] data);

    protected abstract void authOK();

    protected abstract void connect();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set for every result that comes back, before the request code is checked.
        BaseActivity.ALLOW_ENTER = true;

        // A declined enable request closes the activity; an accepted one starts connecting.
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
    protected void onActionScreenOff() {
        super.onActionScreenOff();
        // Turning the screen off closes the activity.
        finish();
    }

    @Override
    public void onStopConnect() {

    }

    @Override
    public void needDeletePairsBT() {

    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added in onResume and removed in onPause, so Bluetooth callbacks reach this activity
        // only while it is in the foreground.
        BluetoothProxy.getInstance().addDelegate(this);


    }

    @Override
    protected void onPause() {
        super.onPause();
        BluetoothProxy.getInstance().removeDelegate(this);
    }

    protected void uploadData(){
        // A null payload means there is nothing to upload.
        if(createUploadData()==null)
            return;
        //获取当前用户
        CarWizardUser carWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

        // The current user's key from the local database goes with the upload; the response
        // callbacks are empty, so success and failure both go unhandled.
        BTCGAppClient.upData(carWizardUser.getmUserKey(), "0", createUploadData(),new HttpResponseHandler<BTDataRes>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, BTDataRes response) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BTDataRes error) {

            }
        });
    }

    /**
     * Returns the text to upload, or null to skip the upload.
     */
    protected abstract String createUploadData();
}
