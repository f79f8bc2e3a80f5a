/*
 * Edits six device settings that travel together as one 9-byte block over a Bluetooth serial link,
 * keeping each current value only as the text of its TextView. On resume it reconnects with the
 * device's two addresses, and once connected it asks for the parameter status. parseMCU then fills
 * all six views from a read reply, or shows a success note for a write reply. Each edit dialog
 * checks its own value, writes it to its view, rebuilds and sends the whole block through
 * requestElecParamsSetting, then calls a save hook. The save hooks and checkElectricValue are
 * protected and empty here, and the views are protected, so a subclass may extend this flow.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.akexorcist.bluetoothspp.ByteConvert;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import java.util.Arrays;

public class ElectricSetActivity410 extends BTBaseActivity {

    public static final int REQUEST_ELECTRIC_SET_CODE = 0x0b;

    /**
     * lujingText is byte 4 of the block and jiduishuText is byte 3. The view text is the only copy
     * of each value.
     */
    protected TextView lujingText;
    protected TextView jiduishuText;

    /**
     * dianjijiaoduText is byte 0 and xianxuText is byte 1 of the block.
     */
    protected TextView dianjijiaoduText;
    protected TextView xianxuText;
    /**
     * xianliuText is byte 2 of the block, and zhenzhuanText fills bytes 5 to 8 as one four-byte
     * int.
     */
    protected TextView xianliuText;
    protected TextView zhenzhuanText;

    @Override
    protected void initView() {
        // This layout also has to provide the max_xianliu_value and zhenzhuan_value views looked
        // up below.
        setContentView(R.layout.activity_electric_set2);
        // mDevice supplies the serial number for every request and both addresses for connect.
        mDevice = (CGDevice) getIntent().getSerializableExtra(
                "CarWizardMessageObj");

        lujingText = (TextView) findViewById(R.id.lujing_value);
        jiduishuText = (TextView) findViewById(R.id.jiduishu_value);

        dianjijiaoduText = (TextView) findViewById(R.id.dianjijiaodu_value);
        xianxuText = (TextView) findViewById(R.id.xianxu_value);
        xianliuText = (TextView) findViewById(R.id.max_xianliu_value);
        zhenzhuanText = (TextView) findViewById(R.id.zhenzhuan_value);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // RESULT_OK tells the caller that this was a normal return through the up button.
        setResult(RESULT_OK);
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnecting on every resume makes the connect callback re-read all six values.
        onRefresh();
    }

    public void lunjingSetting(View view) {
        new MaterialDialog.Builder(this)
                .title(R.string.lujing_label).inputType(2)
                .negativeText(getString(R.string.cancel))
                .input("", lujingText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            // Inclusive 10..60. The view update, the send and the save hook all
                            // happen only when the check passes.
                            if (checkInput(input.toString(), 10, 60)) {
                                // The view must change first, because requestElecParamsSetting
                                // builds the block from view text and not from input.
                                lujingText.setText(input);

                                requestElecParamsSetting();
                                // The save hook still gets the raw text if the send failed, since
                                // requestElecParamsSetting swallows its own errors.
                                saveLunjingParams(input.toString());
                            } else {
                                ToastUtil.showInfoToast(
                                        ElectricSetActivity410.this,
                                        getString(R.string.paras_input_note,
                                                "10", "60"), ToastUtil.Position.TOP
                                );
                            }
                        } else {
                            ToastUtil.showInfoToast(
                                    ElectricSetActivity410.this,
                                    getString(R.string.input_cant_null),
                                    ToastUtil.Position.TOP
                            );
                        }
                    }
                })
                .show();

    }

    public void jiduishuSetting(View view) {
        new MaterialDialog.Builder(this)
                .title(R.string.jiduishu_label).inputType(2)
                .negativeText(getString(R.string.cancel))
                .input("", jiduishuText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            // Same inclusive 10..60 bound as lujing.
                            if (checkInput(input.toString(), 10, 60)) {
                                jiduishuText.setText(input);

                                // Resends the full block, so the other five values go out again
                                // unchanged.
                                requestElecParamsSetting();
                                saveJiduishuParams(input.toString());
                            } else {
                                ToastUtil.showInfoToast(
                                        ElectricSetActivity410.this,
                                        getString(R.string.paras_input_note,
                                                "10", "60"), ToastUtil.Position.TOP
                                );
                            }
                        } else {
                            ToastUtil.showInfoToast(
                                    ElectricSetActivity410.this,
                                    getString(R.string.input_cant_null),
                                    ToastUtil.Position.TOP
                            );
                        }
                    }
                })
                .show();

    }

    public void dianJiJiaoDuSetting(View view) {
        new MaterialDialog.Builder(this)
                .title("电机角度").inputType(2)
                .negativeText(getString(R.string.cancel))
                .input("", dianjijiaoduText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            int dianjijiaodu;
                            try {
                                dianjijiaodu = Integer.parseInt(input.toString());
                            } catch (NumberFormatException e) {
                                // -1 marks text that does not parse, such as a number beyond int
                                // range, so it fails the test below.
                                dianjijiaodu = -1;
                            }
                            // Only 0 or 1 is accepted. Anything else shows the dianjijiaodu_value
                            // string as the note and sends nothing.
                            if (dianjijiaodu == 0 || dianjijiaodu == 1) {
                                dianjijiaoduText.setText(input.toString());

                                requestElecParamsSetting();
                                saveDianJiJiaoDuParams(input.toString());
                            } else {
                                ToastUtil.showInfoToast(
                                        ElectricSetActivity410.this,
                                        getString(R.string.dianjijiaodu_value),
                                        ToastUtil.Position.TOP
                                );
                            }
                        } else {
                            ToastUtil.showInfoToast(
                                    ElectricSetActivity410.this,
                                    getString(R.string.input_cant_null),
                                    ToastUtil.Position.TOP
                            );
                        }
                    }
                })
                .show();

    }


    public void xianXuSetting(View view) {
        new MaterialDialog.Builder(this)
                .title("相序").inputType(2)
                .negativeText(getString(R.string.cancel))
                .input("", xianxuText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            int xianxu;
                            try {
                                xianxu = Integer.parseInt(input.toString());
                            } catch (NumberFormatException e) {
                                // -1 marks text that does not parse and is refused by the range
                                // test below.
                                xianxu = -1;
                            }
                            // Inclusive 0..5: 6 or the -1 marker shows the xianxu_value note.
                            if (xianxu >= 0 && xianxu <= 5) {
                                xianxuText.setText(input.toString());
                                requestElecParamsSetting();
                                saveXianXuParams(input.toString());
                            } else {
                                ToastUtil.showInfoToast(
                                        ElectricSetActivity410.this,
                                        getString(R.string.xianxu_value),
                                        ToastUtil.Position.TOP
                                );
                            }
                        } else {
                            ToastUtil.showInfoToast(
                                    ElectricSetActivity410.this,
                                    getString(R.string.input_cant_null),
                                    ToastUtil.Position.TOP
                            );
                        }
                    }
                })
                .show();

    }


    public void maxXianLiuSetting(View view) {
        new MaterialDialog.Builder(this)
                .title("最大限流（安培）").inputType(2)
                .negativeText(getString(R.string.cancel))
                .input("", xianliuText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            // The limit goes out as one signed byte, so 0 to 127.
                            if (checkInput(input.toString(), 0, Byte.MAX_VALUE)) {
                                // The accepted text is stored as typed, and
                                // requestElecParamsSetting parses it back into byte 2.
                                xianliuText.setText(input.toString());

                                requestElecParamsSetting();
                                saveMaxXianLiuParams(input.toString());
                            } else {
                                ToastUtil.showInfoToast(
                                        ElectricSetActivity410.this,
                                        getString(R.string.paras_input_note,
                                                "0", String.valueOf(Byte.MAX_VALUE)), ToastUtil.Position.TOP
                                );
                            }
                        } else {
                            ToastUtil.showInfoToast(
                                    ElectricSetActivity410.this,
                                    getString(R.string.input_cant_null),
                                    ToastUtil.Position.TOP
                            );
                        }
                    }
                })
                .show();
    }

    public void zhenZhuanSetting(View view) {
        new MaterialDialog.Builder(this)
                .title("正转参数").inputType(2)
                .negativeText(getString(R.string.cancel))
                .input("", zhenzhuanText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            // The forward value may use the full int range, since it is packed
                            // into four bytes.
                            if (checkInput(input.toString(), 0, Integer.MAX_VALUE)) {
                                // A value such as 1000 fits here but not in a single byte;
                                // requestElecParamsSetting splits it over four bytes.
                                zhenzhuanText.setText(input.toString());

                                requestElecParamsSetting();
                                saveZhenZhuanParams(input.toString());
                            } else {
                                ToastUtil.showInfoToast(
                                        ElectricSetActivity410.this,
                                        getString(R.string.paras_input_note,
                                                "0", String.valueOf(Integer.MAX_VALUE)), ToastUtil.Position.TOP
                                );
                            }
                        } else {
                            ToastUtil.showInfoToast(
                                    ElectricSetActivity410.this,
                                    getString(R.string.input_cant_null),
                                    ToastUtil.Position.TOP
                            );
                        }
                    }
                })
                .show();
    }

    /**
     * Passes only if value parses as an int within x..y inclusive. With bounds 10 and 60, both 10
     * and 60 pass, while 61 and "abc" fail. Text beyond int range fails in the catch.
     */
    public boolean checkInput(String value, int x, int y) {
        int dianya;
        try {
            dianya = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return false;
        }
        if (dianya < x || dianya > y) {
            return false;
        }
        return true;
    }

    /**
     * Builds the whole 9-byte block from all six views on every edit, so changing one field
     * resends all of them. Empty views become 0. Example: angle 1, phase 2, limit 30, pole pairs
     * 10, wheel size 12, forward 0 gives 01 02 1E 0A 0C 00 00 00 00. The dialogs refuse values that
     * do not fit; a parse failure, such as a stored view text that does not, is swallowed and
     * nothing is sent.
     */
    private void requestElecParamsSetting() {
        try {
            // Index layout is 0 dianjijiaodu, 1 xianxu, 2 xianliu, 3 jiduishu, 4 lujing and 5 to 8
            // zhenzhuan; setCurrentState reads a reply in the same order.
            byte[] orgs = new byte[9];

            String dianjijiaodu = dianjijiaoduText.getText().toString();
            String xianxu = xianxuText.getText().toString();
            String xianliu = xianliuText.getText().toString();
            String jiduishu = jiduishuText.getText().toString();
            String lujing = lujingText.getText().toString();
            String zhenzhuan = zhenzhuanText.getText().toString();

            if (!TextUtils.isEmpty(dianjijiaodu)) {
                orgs[0] = Byte.parseByte(dianjijiaodu);
            } else {
                orgs[0] = 0;
            }

            if (!TextUtils.isEmpty(xianxu)) {
                orgs[1] = Byte.parseByte(xianxu);
            } else {
                orgs[1] = 0;
            }

            if (!TextUtils.isEmpty(xianliu)) {
                orgs[2] = Byte.parseByte(xianliu);
            } else {
                orgs[2] = 0;
            }

            if (!TextUtils.isEmpty(jiduishu)) {
                orgs[3] = Byte.parseByte(jiduishu);
            } else {
                orgs[3] = 0;
            }

            if (!TextUtils.isEmpty(lujing)) {
                orgs[4] = Byte.parseByte(lujing);
            } else {
                orgs[4] = 0;
            }

            if (!TextUtils.isEmpty(zhenzhuan)) {
                // The four bytes from ByteConvert.intToBytes are copied in the order it returns
                // them. setCurrentState rejoins them with ByteConvert.bytesToInt, so those two
                // helpers must agree on byte order.
                byte[] bytes = ByteConvert.intToBytes(Integer.parseInt(zhenzhuan));
                orgs[5] = bytes[0];
                orgs[6] = bytes[1];
                orgs[7] = bytes[2];
                orgs[8] = bytes[3];
            } else {
                orgs[5] = 0;
                orgs[6] = 0;
                orgs[7] = 0;
                orgs[8] = 0;
            }

            // This is reached only when every non-empty view parsed. The empty catch means a
            // failure shows no note and sends nothing.
            BTProtocol.requestMoreSet(BluetoothProxy.getInstance().getBluetoothSPP(),
                    mDevice.getSpiritSn(), orgs);
        } catch (Exception e) {
        }
    }

    /**
     * Reverses requestElecParamsSetting: payload bytes 0 to 4 go to the five one-byte views as
     * signed values, and bytes 5 to 8 become the forward value through ByteConvert.bytesToInt. A
     * payload under 9 bytes throws partway, leaving the earlier views updated, and the catch only
     * prints the trace.
     */
    private void setCurrentState(byte[] data) {
        try {
            int dianjijiaodu = data[0];
            dianjijiaoduText.setText(String.valueOf(dianjijiaodu));

            int xianxu = data[1];
            xianxuText.setText(String.valueOf(xianxu));

            int xianliu = data[2];
            xianliuText.setText(String.valueOf(xianliu));

            int jiduishu = data[3];
            jiduishuText.setText(String.valueOf(jiduishu));

            int lunjing = data[4];
            lujingText.setText(String.valueOf(lunjing));

            byte[] zhenzhuans = new byte[]{data[5], data[6], data[7], data[8]};
            int zhenzhuan = ByteConvert.bytesToInt(zhenzhuans);
            zhenzhuanText.setText(String.valueOf(zhenzhuan));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void parseMCU(byte[] data) {
        // Bytes 18 and 19 carry the command pair tested below, and each payload runs from byte 20
        // up to, but not including, the last two bytes. Masking with 0xff lifts a signed byte to
        // 0..255, so 0x92 compares as 146.
        byte[] hea = Arrays.copyOfRange(data, 18, 20);

        // 参数读取 0x92 0x02
        if (((hea[0] & 0x00ff) == 146)
                && (hea[1] & 0x00ff) == 2) {
            try {
                // A 31-byte frame gives the 9-byte payload, bytes 20 to 28, that setCurrentState
                // expects.
                byte[] orgs = Arrays.copyOfRange(data, 20, data.length - 2);
                setCurrentState(orgs);
                // checkElectricValue runs after the views are filled and receives the same
                // payload.
                checkElectricValue(orgs);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // 参数设置 0x91 0x02
        else if (((hea[0] & 0x00ff) == 145)
                && (hea[1] & 0x00ff) == 2) {
            try {
                byte[] orgs = Arrays.copyOfRange(data, 20, data.length - 2);
                byte status = orgs[0];
                // Only status 0 shows a note; any other status is dropped without feedback.
                if (status == 0) {
                    //设置成功
                    ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.TOP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Empty hook that gets each read payload after the views update; a subclass may override it.
     */
    protected void checkElectricValue(byte[] data) {

    }

    @Override
    protected void parseBLE_MCU(Bundle modeValue, byte[] data) {

    }

    @Override
    protected void connect() {
        // Connects with both addresses on mDevice; once connected, onDeviceConnected below starts
        // the read.
        BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(), mDevice.getMac2());
    }

    @Override
    protected String createUploadData() {
        return null;
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        super.onDeviceConnected(name, address);
        // The parameter read starts right after connecting, with no further step on this screen.
        authOK();
    }

    @Override
    protected void onActionScreenOff() {
        super.onActionScreenOff();
        // The screen closes when the display turns off, after the base class handling.
        this.finish();
    }

    @Override
    protected void authOK() {
        // This call only sends the request. The six views change only when a read reply reaches
        // parseMCU.
        BTProtocol.requestParameStatus(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
    }

    @Override
    public void onRefresh() {
        BluetoothProxy.getInstance().getBluetoothSPP();
        connect();
    }

    /**
     * Each save hook receives the accepted input text after the block send has been attempted. All
     * six hooks are empty here.
     */
    protected void saveLunjingParams(String param) {

    }

    protected void saveJiduishuParams(String param) {

    }

    protected void saveDianJiJiaoDuParams(String param) {

    }

    protected void saveXianXuParams(String param) {

    }

    protected void saveMaxXianLiuParams(String param) {

    }

    protected void saveZhenZhuanParams(String param) {

    }
}
