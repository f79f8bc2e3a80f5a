/*
 * Fragment counterpart of the Bluetooth base screen: it implements the same BluetoothProxy
 * callbacks, maps them to a status text, a SwipeRefreshLayout spinner and toasts, and routes
 * received bytes through matching classic and BLE handlers to the subclass parsers. Once the view
 * exists it hides the action-bar home icon, calls the subclass's initView and wires the swipe
 * layout to itself. Unlike the activity it never finishes on a lost link. A refused authorisation
 * disconnects and opens ActivatesBluetoothDevice, and a successful one also syncs white lists.
 * Subclasses supply initView, connect, authOK, notConnected and both parsers.
 */
package com.tallefen.car.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import java.util.Arrays;

public abstract class BTBaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,BluetoothProxy.BluetoothSPPDelegate{

    /**
     * Stays null when the layout has no swipe_container; setRefreshing then does nothing.
     */
    protected SwipeRefreshLayout swipeLayout;
    /**
     * Must be set before an auth reply arrives: success reads its bind and auth flags, and failure
     * changes its auth status and sends it on.
     */
    protected CGDevice mDevice;



    /**
     * Empty here, so the status texts the callbacks pass show only if a subclass overrides this.
     */
    public void setStatus(CharSequence subTitle) {


    }

    abstract protected void initView();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        // initView runs before the swipe layout lookup, so swipeLayout is still unset inside
        // initView.
        initView();
        initSwipeRefreshLayout(view);
    }

    protected void initSwipeRefreshLayout(View view) {

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(this);
            // These four colours cycle on the spinner shown by setRefreshing(true).
            swipeLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2,
                    R.color.gplus_color_3, R.color.gplus_color_4);
        }

    }

    protected void setRefreshing(boolean refresh) {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(refresh);
        }
    }

    @Override
    public void onDeviceConnectionFailed() {
        setStatus("连接失败");
        setRefreshing(false);
        notConnected();
    }

    @Override
    public void onAutoConnectionStarted() {
        setStatus("连接中...");
        setRefreshing(true);
        notConnected();
        ToastUtil.showInfoToast(getActivity(), "开始连接蓝牙设备", ToastUtil.Position.TOP);
    }

    @Override
    public void onNewConnection(String name, String address) {
        setStatus("连接中...");
        setRefreshing(true);
        notConnected();
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        setStatus("已连接");
        setRefreshing(false);
        // Unlike the activity version, every connection shows the success toast, whatever the
        // name.
        ToastUtil.showSuccessToast(getActivity(), "连接成功", ToastUtil.Position.TOP);
    }

    @Override
    public void onDeviceDisconnected() {
        // Uses a plain not-connected text, so nothing here closes the host.
        setStatus("未连接");
        setRefreshing(false);
        notConnected();
    }

    /**
     * Subclass hook called by the failure, disconnect and connecting callbacks and at the start of
     * pairingResult.
     */
    abstract protected void notConnected();

    @Override
    public void onDeviceCreateFailed() {
        setStatus("连接失败");
        setRefreshing(false);
        notConnected();
        Toast.makeText(getActivity(), "创建远端蓝牙连接失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeviceClosed() {
        onDeviceDisconnected();
        ToastUtil.showInfoToast(getActivity(), "蓝牙被关闭了", ToastUtil.Position.TOP);
    }

    @Override
    public void onStopConnect() {

    }

    @Override
    public void bluetoothUnAvailable() {
        // Handled exactly like needEnableBT: the user is asked to enable Bluetooth.
        needEnableBT();
    }

    @Override
    public void pairingResult(BluetoothProxy.PairStatus state) {
        // notConnected runs for every pairing state before the state is checked.
        notConnected();
        if (state == BluetoothProxy.PairStatus.BOND_START) {
            setStatus("开始配对");
            setRefreshing(true);

            ToastUtil.showInfoToast(getActivity(), "开始配对", ToastUtil.Position.TOP);
        } else if (state == BluetoothProxy.PairStatus.BOND_OK) {
            setStatus("配对成功");
            setRefreshing(false);
            ToastUtil.showSuccessToast(getActivity(), "配对成功", ToastUtil.Position.TOP);
            // A completed bond and a failed bond both call connect().
            connect();
        } else if (state == BluetoothProxy.PairStatus.BOND_FAIL) {
            setStatus("配对失败，重试中...");
            setRefreshing(false);
            ToastUtil.showErrorToast(getActivity(), "配对失败", ToastUtil.Position.TOP);
            //当配对失败时重新连接
            connect();
        }
    }

    @Override
    public void onDeviceDisconnectedForTimeOut() {
        onDeviceDisconnected();
        ToastUtil.showWarnToast(getActivity(), "没有数据传输，自动断开蓝牙连接", ToastUtil.Position.TOP);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may be detached during the 800 ms delay; no toast is shown then.
                if (BTBaseFragment.this.getActivity() != null)
                    ToastUtil.showInfoToast(getActivity(), "下拉屏幕可以重新连接设备", ToastUtil.Position.TOP);
            }
        }, 800);
    }

    @Override
    public void notFind(String address) {
        setStatus("连接失败");
        setRefreshing(false);
        ToastUtil.showWarnToast(getActivity(), "没有找到爱车，请靠近车附近", ToastUtil.Position.TOP);
    }

    @Override
    public void startScan(String address) {
        //显示动画
        setStatus("连接中...");
        setRefreshing(true);
        ToastUtil.showInfoToast(getActivity(), "正在搜索爱车...", ToastUtil.Position.TOP);
    }

    @Override
    public void needEnableBT() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Launched through the host activity with request code 385, the code onActivityResult
        // below checks.
        getActivity().startActivityForResult(enableBtIntent, 385);
    }
    @Override
    public void onDataReceived(byte[] data, Bundle extend) {
        try {
            // Same split as the activity: no Bundle means a classic frame and a Bundle means a BLE
            // notification; a parse exception is printed and also reported with a toast.
            if (extend == null) {
                bt2_1Handler(data);
            } else {
                bleHandler(extend, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showErrorToast(getActivity(), "数据解析失败！", ToastUtil.Position.TOP);
        }
    }

    /**
     * Same frame layout as the activity: command bytes at offsets 18 and 19, payload from 20 to
     * two bytes before the end. Here success also calls syncWhiteLists with whether the device is
     * unbound (isBind 0) and authorised (authStatus 1), and a refusal goes to authFailure instead
     * of stopping auto-connect.
     */
    private void  bt2_1Handler(byte[] data){
        byte[] datas = data;
        byte[] tmp = Arrays.copyOfRange(datas, 18, 20);

        if ((tmp[0] & 0xff) == 0x96 && (tmp[1] & 0xff) == 0x00) {
            byte[] org = Arrays.copyOfRange(datas, 20, datas.length - 2);
            if (org[0] == 0x00) {
                authOK();
                ActivatesBluetoothDevice.syncWhiteLists(getActivity(), mDevice, mDevice.getIsBind() == 0, mDevice.getAuthStatus() == 1, false);
            } else {
                ToastUtil.showErrorToast(getActivity(), "蓝牙授权失败", ToastUtil.Position.TOP);
                authFailure();
            }
        }
        // Every frame reaches parseMCU, auth replies included.
        parseMCU(data);
    }

    /**
     * Disconnects at once, then after 300 ms opens ActivatesBluetoothDevice with request code 1,
     * passing the device under "CarWizardMessageObj" marked unauthorised (authStatus 0). The
     * delayed task returns early if the fragment was detached in the meantime.
     */
    private void authFailure(){
        BluetoothProxy.getInstance().disConnect();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BTBaseFragment.this.getActivity() == null)
                    return;
                Intent intent = new Intent(getActivity(), ActivatesBluetoothDevice.class);
                Bundle bundle = new Bundle();
                // Changes the shared mDevice object itself before it is put into the Bundle.
                mDevice.setAuthStatus(0);
                bundle.putSerializable("CarWizardMessageObj", mDevice);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, 300);
    }

    /**
     * Unlike the activity version, any status other than 0x00, unknown codes included, ends in
     * authFailure, so each refusal shows its own toast followed by the general failure toast.
     */
    private void bleHandler(Bundle mBundle, byte[] data) {
        //Bundle 包含 uuid（特征的 UUID）和 dataFrom（命令来源）
        String uuid = mBundle.getString("uuid");
        mBundle.getString("dataFrom");
        if (data != null) {

            if (uuid.equals(CGGattAttributes.SPIRIT_AUTH_CODE)) {
                if (data.length >= 7) {
                    // Only status 0x00 sets this; all other codes leave it false.
                    boolean authCodeNeedOK = false;
                    switch (data[0]) {
                        case 0x00:
                            authCodeNeedOK = true;
                            break;
                        case 0x01:
                            ToastUtil.showErrorToast(getActivity(), "鉴权码错误", ToastUtil.Position.TOP);
                            break;
                        case 0x02:
                            //过期鉴权码
                            ToastUtil.showErrorToast(getActivity(), "鉴权码过期", ToastUtil.Position.TOP);
                            break;
                        case 0x03:
                            //需要新的鉴权码
                            ToastUtil.showErrorToast(getActivity(), "需要新的鉴权码", ToastUtil.Position.TOP);
                            break;
                        case 0x04:

                            ToastUtil.showErrorToast(getActivity(), "钥匙列表已满", ToastUtil.Position.TOP);
                            break;
                        default:
                            break;
                    }

                    if (authCodeNeedOK) {
                        authOK();
                        // On success this syncs white lists, not the key list the activity sends.
                        ActivatesBluetoothDevice.syncWhiteLists(getActivity(), mDevice, mDevice.getIsBind() == 0, mDevice.getAuthStatus() == 1, false);
                    } else {
                        ToastUtil.showErrorToast(getActivity(), "鉴权失败", ToastUtil.Position.TOP);
                        authFailure();
                    }
                } else {
                    // Replies shorter than seven bytes go straight to the failure path.
                    ToastUtil.showErrorToast(getActivity(), "鉴权失败", ToastUtil.Position.TOP);
                    authFailure();
                }
            } else if (uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {
                BLEDataProtocol mBLEDataProtocol = new BLEDataProtocol(data);
                // An empty payload is reported as bad data; only index 0x0a, the key-sync result,
                // is handled, where payload byte 0x01 means the sync failed.
                if (mBLEDataProtocol.getOrg().length > 0) {
                    switch (mBLEDataProtocol.getIndex()) {
                        case 0x0a://钥匙同步结果
                            byte syncKeyResult = mBLEDataProtocol.getOrg()[0];
                            if (syncKeyResult == 0x01) {
                                ToastUtil.showErrorToast(getActivity(), "钥匙同步失败", ToastUtil.Position.TOP);
                            }
                            break;
                    }
                } else {
                    ToastUtil.showErrorToast(getActivity(), "数据异常", ToastUtil.Position.TOP);

                }
            }

            //将数据继续发送给具体的子类处理
            parseBLE_MCU(mBundle, data);
        }
    }

    abstract protected void parseBLE_MCU(Bundle mBundle, byte[] data);

    abstract protected void parseMCU(byte[] data);

    abstract protected void authOK();

    abstract protected void connect();

    /**
     * Handles only request code 385: acceptance calls connect, and a refusal resets the status and
     * spinner but leaves the fragment open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 385) {
            if (resultCode == Activity.RESULT_OK) {
                connect();
            } else {
                setStatus("蓝牙未启用");
                setRefreshing(false);
                ToastUtil.showErrorToast(getActivity(), "蓝牙未启用", ToastUtil.Position.TOP);
            }
        }
    }

    @Override
    public void needDeletePairsBT() {

    }


    @Override
    public void onStart() {
        super.onStart();


    }

}
