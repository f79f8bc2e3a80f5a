/*
 * Reads and writes two one-byte control settings, dianjijiaodu and xianxu, on a Bluetooth device.
 * Each resume calls onRefresh, which reconnects using the device passed in the intent.
 * onDeviceConnected then calls authOK, which sends a query. parseMCU fills both text views from
 * the query reply, and it shows a toast when a set reply reports success. Each input dialog sends
 * both values together, taking the value it did not edit from its text view.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import java.util.Arrays;

public class ControlSetActivity extends BTBaseActivity {

    private TextView dianjijiaoduText;
    private TextView xianxuText;
    public static final int REQUEST_CONTROL_SET_CODE = 14;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_control_set);
        // The device comes from the "CarWizardMessageObj" intent extra. Its addresses are used by
        // connect, and its serial is used by every query and set request.
        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
        dianjijiaoduText = (TextView) findViewById(R.id.dianjijiaodu_value);
        xianxuText = (TextView) findViewById(R.id.xianxu_value);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation always reports RESULT_OK to the caller before closing.
        setResult(RESULT_OK);
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a new connection, and connecting leads to a fresh query of both
        // values.
        onRefresh();
    }

    public void dianJiJiaoDuSetting(View view) {
        new MaterialDialog.Builder(this)
                .title("电机角度")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", dianjijiaoduText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            // Byte.parseByte accepts only -128 to 127; a larger number from the
                            // numeric keyboard is ignored and nothing is sent.
                            byte dianjijiaodu;
                            try {
                                dianjijiaodu = Byte.parseByte(input.toString());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            // If the xianxu field is still empty, 0 is sent as its value.
                            byte xianxu = (byte)0;
                            if(!TextUtils.isEmpty(xianxuText.getText().toString()))
                            {
                                xianxu = Byte.parseByte(xianxuText.getText().toString());
                            }
                            // The field shows the typed value at once, before the device has
                            // confirmed the change.
                            dianjijiaoduText.setText(input.toString());
                            Log.d("dbg", "dianjijiaodu:" + dianjijiaodu);
                            // Both settings are always sent as one two-byte payload,
                            // {dianjijiaodu, xianxu}. That is why changing one of them re-sends
                            // the other value shown on screen.
                            BTProtocol.requestDianJiJiaoDu(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), new byte[]{dianjijiaodu, xianxu});
                        } else {
                            ToastUtil.showInfoToast(ControlSetActivity.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }

    public void xianXuSetting(View view) {
        new MaterialDialog.Builder(this)
                .title("相序")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", xianxuText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            byte xianxu;
                            try {
                                xianxu = Byte.parseByte(input.toString());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            Log.d("dbg", "xianxu:" + xianxu);
                            xianxuText.setText(input.toString());
                            // If the dianjijiaodu field is still empty, 0 is sent as its value.
                            byte dianjijiaodu = (byte)0;
                            if (!TextUtils.isEmpty(dianjijiaoduText.getText().toString()))
                            {
                                dianjijiaodu = Byte.parseByte(dianjijiaoduText.getText().toString());
                            }
                            BTProtocol.requestDianJiJiaoDu(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), new byte[]{dianjijiaodu, xianxu});
                        } else {
                            ToastUtil.showInfoToast(ControlSetActivity.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }

    @Override
    protected void parseMCU(byte[] _CTL_data) {
        // Bytes 18 and 19 of the frame hold the command pair. The payload runs from index 20 up
        // to, but not including, the last two bytes. For example, a 24-byte frame gives a payload
        // at indices 20 and 21.
        byte[] command = Arrays.copyOfRange(_CTL_data, 18, 20);
        // 查询返回
        if ((command[0] & 0xFF) == 146 && (command[1] & 0xFF) == 18) {
            byte[] org = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
            // The first two payload bytes are, in order, dianjijiaodu and xianxu, the same order
            // the set requests use.
            if (org != null && org.length > 0) {
                byte dianJiJiaoDu = org[0];
                byte xianxu = org[1];
                dianjijiaoduText.setText(String.valueOf(dianJiJiaoDu));
                xianxuText.setText(String.valueOf(xianxu));
            }
        } else if ((command[0] & 0xFF) == 145 && (command[1] & 0xFF) == 18) {// 设置返回
            try {
                byte[] org = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
                // Only a first payload byte of 0 produces the success toast. Other values give no
                // feedback, and errors such as a frame that is too short are caught and printed.
                if (org[0] == (byte) 0x00) {
                    ToastUtil.showInfoToast(ControlSetActivity.this, "设置成功", ToastUtil.Position.TOP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void parseBLE_MCU(Bundle extend, byte[] _BLE_data) {

    }

    @Override
    protected void connect() {
        // Both stored addresses of the device are passed to the connection attempt.
        BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(), mDevice.getMac2());
    }

    @Override
    protected String createUploadData() {
        return null;
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        super.onDeviceConnected(name, address);
        // 连接后查询当前设置
        this.authOK();
    }

    @Override
    protected void onActionScreenOff() {
        super.onActionScreenOff();
        // Turning the screen off closes this settings screen.
        finish();
    }

    @Override
    protected void authOK() {
        // The reply to this query is handled by the first branch of parseMCU.
        BTProtocol.queryDianJiJiaoDu(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
    }

    @Override
    public void onRefresh() {
        BluetoothProxy.getInstance().getBluetoothSPP();
        connect();
    }
}
