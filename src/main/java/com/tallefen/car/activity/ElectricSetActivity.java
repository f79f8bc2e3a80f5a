/*
 * Edits four small numeric device settings over a Bluetooth serial link, keeping each current
 * value only as the text of its TextView. On resume the activity reconnects using the device's two
 * addresses. Once connected it asks for the parameter status, and parseMCU picks a branch by bytes
 * 18 and 19 of each frame to fill the views or report a successful write. Each edit dialog checks
 * one value, writes it to its view, then sends it with its partner read back from the other view.
 * Settings therefore always go out in pairs: jiduishu with lujing, and dianjijiaodu with xianxu.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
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

public class ElectricSetActivity extends BTBaseActivity {

    public static final int REQUEST_ELECTRIC_SET_CODE = 0x0b;

    /**
     * lujingText and jiduishuText travel together in one requestMoreSet frame, jiduishu first.
     * Their view text is the only stored copy, so whatever they show is what the next edit
     * resends.
     */
    private TextView lujingText;
    private TextView jiduishuText;

    /**
     * dianjijiaoduText and xianxuText form the pair sent by requestDianJiJiaoDu. An empty view is
     * sent as 0.
     */
    private TextView dianjijiaoduText;
    private TextView xianxuText;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_electric_set);
        // mDevice supplies the serial number used by every request and the two addresses used by
        // connect.
        mDevice = (CGDevice) getIntent().getSerializableExtra(
                "CarWizardMessageObj");

        lujingText = (TextView) findViewById(R.id.lujing_value);
        jiduishuText = (TextView) findViewById(R.id.jiduishu_value);

        dianjijiaoduText = (TextView) findViewById(R.id.dianjijiaodu_value);
        xianxuText = (TextView) findViewById(R.id.xianxu_value);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // RESULT_OK is set before finishing, so the calling activity sees a normal return from the
        // up button.
        setResult(RESULT_OK);
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground reconnects, and the connect callback then re-reads the
        // parameters, so the views refresh each time the screen is shown.
        onRefresh();
    }

    /**
     * Called with the clicked view. inputType 2 is InputType.TYPE_CLASS_NUMBER, a digits keyboard,
     * and the dialog opens prefilled with the current view text.
     */
    public void lunjingSetting(View view) {
        new MaterialDialog.Builder(this)
                .title(R.string.lujing_label).inputType(2)
                .negativeText(getString(R.string.cancel))
                .input("", lujingText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Empty input only shows the cannot-be-empty note: nothing is changed or
                        // sent.
                        if (!TextUtils.isEmpty(input)) {
                            // The 10..60 range fits in a signed byte, so the parseByte below
                            // cannot overflow for the edited value. Input longer than int range
                            // fails checkInput.
                            if (checkInput(input.toString(), 10, 60)) {
                                // The view is set before the frame is built, because the frame
                                // reads both values back from the views and not from input.
                                lujingText.setText(input);

                                // The payload is two bytes, jiduishu then lujing, the same order
                                // setCurrentState reads a reply in. For example, jiduishu 20 and
                                // lujing 45 give 14 2D.
                                BTProtocol.requestMoreSet(BluetoothProxy.getInstance().getBluetoothSPP(),
                                        mDevice.getSpiritSn(), new byte[]{Byte.parseByte(jiduishuText.getText().toString()), Byte.parseByte(lujingText.getText().toString())});
                            } else {
                                // Out-of-range input leaves the view as it was and sends nothing.
                                ToastUtil.showInfoToast(
                                        ElectricSetActivity.this,
                                        getString(R.string.paras_input_note,
                                                "10", "60"), ToastUtil.Position.TOP
                                );
                            }
                        } else {
                            ToastUtil.showInfoToast(
                                    ElectricSetActivity.this,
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
                            // Same inclusive 10..60 bound as lujing: 9 or 61 shows the range note
                            // and leaves the view unchanged.
                            if (checkInput(input.toString(), 10, 60)) {
                                jiduishuText.setText(input);

                                // Same two-byte frame as in lunjingSetting, so editing either
                                // value resends both.
                                BTProtocol.requestMoreSet(BluetoothProxy.getInstance().getBluetoothSPP(),
                                        mDevice.getSpiritSn(), new byte[]{Byte.parseByte(jiduishuText.getText().toString()), Byte.parseByte(lujingText.getText().toString())});

                            } else {
                                ToastUtil.showInfoToast(
                                        ElectricSetActivity.this,
                                        getString(R.string.paras_input_note,
                                                "10", "60"), ToastUtil.Position.TOP
                                );
                            }
                        } else {
                            ToastUtil.showInfoToast(
                                    ElectricSetActivity.this,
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
                            // There is no range check here. Input above 127 does not parse, a
                            // note is shown and nothing is sent. The view is only updated
                            // after a successful parse.
                            Byte dianjijiaodu = inputByte(input);
                            // A null result means inputByte already showed its note, so the
                            // callback ends without touching the view.
                            if (dianjijiaodu == null) {
                                return;
                            }
                            // xianxu falls back to 0 while its view is still empty, for example
                            // before the device has answered, so the pair can still be sent.
                            byte xianxu = 0;
                            if (!TextUtils.isEmpty(xianxuText.getText().toString())) {
                                xianxu = Byte.parseByte(xianxuText.getText().toString());
                            }
                            dianjijiaoduText.setText(input.toString());
                            Log.d("cyy", "dianjijiaodu:" + dianjijiaodu);
                            // This pair goes through requestDianJiJiaoDu, dianjijiaodu first and
                            // xianxu second. For example, 90 and 1 give 5A 01.
                            BTProtocol.requestDianJiJiaoDu(BluetoothProxy.getInstance().getBluetoothSPP(),
                                    mDevice.getSpiritSn(), new byte[]{dianjijiaodu, xianxu});


                        } else {
                            ToastUtil.showInfoToast(
                                    ElectricSetActivity.this,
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
                            Byte xianxu = inputByte(input);
                            if (xianxu == null) {
                                return;
                            }
                            Log.d("cyy", "xianxu:" + xianxu);

                            // Here the view is updated before the partner is read, the reverse of
                            // dianJiJiaoDuSetting. That order is harmless because each side reads
                            // only the other view.
                            xianxuText.setText(input.toString());

                            // An empty dianjijiaodu view is sent as 0.
                            byte dianjijiaodu = 0;
                            if (!TextUtils.isEmpty(dianjijiaoduText.getText().toString())) {
                                dianjijiaodu = Byte.parseByte(dianjijiaoduText.getText().toString());
                            }
                            // Byte order matches dianJiJiaoDuSetting, so editing either value
                            // resends both.
                            BTProtocol.requestDianJiJiaoDu(BluetoothProxy.getInstance().getBluetoothSPP(),
                                    mDevice.getSpiritSn(), new byte[]{dianjijiaodu, xianxu});

                        } else {
                            ToastUtil.showInfoToast(
                                    ElectricSetActivity.this,
                                    getString(R.string.input_cant_null),
                                    ToastUtil.Position.TOP
                            );
                        }
                    }
                })
                .show();

    }

    /** The number typed in as a byte, or null after the "0～127" note when it does not fit one. */
    private Byte inputByte(CharSequence input) {
        try {
            // Byte.parseByte accepts at most 127, so 127 passes while 128 or 300 land in the
            // catch.
            return Byte.parseByte(input.toString());
        } catch (NumberFormatException e) {
            ToastUtil.showInfoToast(this, getString(R.string.paras_input_note,
                    "0", String.valueOf(Byte.MAX_VALUE)), ToastUtil.Position.TOP);
            return null;
        }
    }

    /**
     * Inclusive range check: 10 and 60 both pass. Input that does not parse as an int, such as a
     * number beyond int range, returns false.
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
     * Fills the two views from a read reply's payload: byte 0 goes into jiduishuText and byte 1
     * into lujingText. Bytes are signed, so a raw 0xC8 shows as -56. A payload shorter than two
     * bytes throws inside the try, and a view set before the failure keeps its new text.
     */
    private void setCurrentState(byte[] data) {
        try {
            int jiduishu = data[0];
            jiduishuText.setText(String.valueOf(jiduishu));

            int lunjing = data[1];
            lujingText.setText(String.valueOf(lunjing));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void parseMCU(byte[] data) {
        // Bytes 18 and 19 hold the command pair tested below. Each payload runs from byte 20 up
        // to, but not including, the last two bytes. Masking with 0xff lifts a signed byte to
        // 0..255, so 0x92 compares as 146 rather than -110.
        byte[] hea = Arrays.copyOfRange(data, 18, 20);

        // 参数读取 0x92 0x02
        if (((hea[0] & 0x00ff) == 146)
                && (hea[1] & 0x00ff) == 2) {
            try {
                // For a 24-byte frame this copies bytes 20 and 21, exactly the two values
                // setCurrentState reads.
                byte[] orgs = Arrays.copyOfRange(data, 20, data.length - 2);
                setCurrentState(orgs);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // 参数设置 0x91 0x02
        else if (((hea[0] & 0x00ff) == 145)
                && (hea[1] & 0x00ff) == 2) {
            try {
                byte[] orgs = Arrays.copyOfRange(data, 20, data.length - 2);
                // Only status 0 gives feedback; any other status is dropped without a note.
                byte status = orgs[0];
                if (status == 0) {
                    //设置成功
                    ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.TOP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // 电机角度读取 0x92 0x12
        else if (((hea[0] & 0x00ff) == 146) && (hea[1] & 0x00ff) == 18) {

            // The pair read back overwrites whatever was typed earlier and becomes what the next
            // dialog opens with.
            byte[] orgs = Arrays.copyOfRange(data, 20, data.length - 2);
            if (orgs == null) return;
            if (orgs.length > 0) {
                int dianjiJiaoDu = orgs[0];
                int xianxu = orgs[1];
                dianjijiaoduText.setText(String.valueOf(dianjiJiaoDu));
                xianxuText.setText(String.valueOf(xianxu));
            }
        }
        // 电机角度设置 0x91 0x12
        else if (((hea[0] & 0x00ff) == 145) && (hea[1] & 0x00ff) == 18) {
            // Same status handling as the 0x91 0x02 branch above.
            try {
                byte[] orgs = Arrays.copyOfRange(data, 20, data.length - 2);
                byte status = orgs[0];
                if (status == 0) {
                    //设置成功
                    ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.TOP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void parseBLE_MCU(Bundle modeValue, byte[] data) {

    }

    @Override
    protected void connect() {
        // Connects with both addresses stored on mDevice; once connected, onDeviceConnected below
        // starts the read.
        BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(), mDevice.getMac2());
    }

    @Override
    protected String createUploadData() {
        return null;
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        super.onDeviceConnected(name, address);
        // authOK is called straight after connecting, so the parameter read starts with no further
        // step on this screen.
        authOK();
    }

    @Override
    protected void onActionScreenOff() {
        super.onActionScreenOff();
        // The activity closes when the display turns off, after the base class has handled the
        // event.
        this.finish();
    }

    @Override
    protected void authOK() {
        // This call only sends the request. The views change when a matching reply reaches
        // parseMCU.
        BTProtocol.requestParameStatus(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
    }

    @Override
    public void onRefresh() {
        BluetoothProxy.getInstance().getBluetoothSPP();
        connect();
    }
}
