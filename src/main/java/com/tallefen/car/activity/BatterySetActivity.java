/*
 * Shows, edits and writes eleven battery parameters of a device over Bluetooth. On resume it
 * connects to the device's MAC addresses and, once connected, asks for the current values;
 * incoming frames with command bytes 0x92 0x03 fill the eleven TextViews, and 0x91 0x03 frames
 * report the result of a write. Each editor method opens a numeric dialog, checks the entry
 * against a fixed inclusive range (and, for the upper and lower voltages, against each other),
 * stores the trimmed text in its TextView, then calls setBatteryParame. setBatteryParame rebuilds
 * one 14-byte payload from all eleven TextViews, so the views act as the single shared copy of the
 * settings.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.text.InputType;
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

/**
 * @desc 电池参数设定Activity
 */
public class BatterySetActivity extends BTBaseActivity {
    /**
     * REQUEST CODE :电池设定Activity
     */
    public static final int REQUEST_BATTERY_SET_CODE = 0x0C;

    /**
     * 电压
     */
    private TextView dianyaText;
    /**
     * 节数
     */
    private TextView jieshuText;

    /**
     * 安时
     */
    private TextView anshiText;
    /**
     * 放电系数
     */
    private TextView fangdianxisuText;
    /**
     * 随机系数
     */
    private TextView suijianxisuText;
    /**
     * 温度系数
     */
    private TextView wenduxisuText;
    /**
     * 上限电压
     */
    private TextView shangxiandyText;

    /**
     * 下限电压
     */
    private TextView xiaxiandyText;

    /**
     * 告警电压
     */
    private TextView gjdyText;

    /**
     * 续航
     */
    private TextView xuhangText;

    /**
     * 续航补偿
     */
    private TextView xuhangbucangText;

    /**
     * Binds the layout, takes the device record from the launching intent and looks up the eleven
     * value views that every editor, setBatteryParame and setBatteryValue read or write.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_battery_set);
        // The device record supplies the serial number used in every request and both MAC
        // addresses passed to autoConnect in connect.
        this.mDevice = (CGDevice) getIntent().getSerializableExtra(
                "CarWizardMessageObj");
        dianyaText = (TextView) this.findViewById(R.id.dianya_value);
        jieshuText = (TextView) this.findViewById(R.id.jieshu_value);
        anshiText = (TextView) this.findViewById(R.id.anshi_value);
        fangdianxisuText = (TextView) this.findViewById(R.id.fangdianxisu_value);
        suijianxisuText = (TextView) this.findViewById(R.id.suijianxisu_value);
        wenduxisuText = (TextView) this.findViewById(R.id.wenduxisu_value);
        shangxiandyText = (TextView) this.findViewById(R.id.shangxiandy_value);
        xiaxiandyText = (TextView) this.findViewById(R.id.xiaxiandy_value);
        gjdyText = (TextView) this.findViewById(R.id.gjdy_value);
        xuhangText = (TextView) this.findViewById(R.id.xuhang_value);
        xuhangbucangText = (TextView) this.findViewById(R.id.xuhangbucang_value);
    }

    /**
     * Up navigation always reports RESULT_OK, whether or not any edit reached the device.
     */
    @Override
    public boolean onSupportNavigateUp() {
        setResult(RESULT_OK);
        finish();
        return true;
    }

    /**
     * Every editor below follows this pattern and differs only in the view, the range and the
     * input type; the View parameter gives it the signature of a layout click handler.
     */
    public void dianyaSetting(View view) {
        new MaterialDialog.Builder(this)
                .title(R.string.dianya_label)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", dianyaText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // An empty entry gets its own message before any range check, because
                        // checkInput alone would just report the range.
                        if (!TextUtils.isEmpty(input)) {
                            // Accepts 12 through 16 inclusive; for example "16" passes and "17"
                            // shows the range note with 12 and 16 filled in.
                            if (checkInput(input.toString(), 12, 16)) {
                                // The text is trimmed because Double.parseDouble in checkInput
                                // ignores surrounding spaces, but Byte.parseByte and
                                // Integer.parseInt in setBatteryParame do not.
                                dianyaText.setText(input.toString().trim());
                                // Only reached after the view is updated, because setBatteryParame
                                // reads the new value back from the view rather than from the
                                // input.
                                setBatteryParame();
                            } else {
                                ToastUtil.showInfoToast(BatterySetActivity.this,
                                        getString(R.string.paras_input_note, "12", "16"), ToastUtil.Position.TOP);
                            }
                        } else {
                            ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                })
                .show();
    }

    public void jieshuSetting(View view) {
        new MaterialDialog.Builder(this)
                .title(R.string.jieshu_label)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", jieshuText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            // Accepts 3 through 7; this value is sent as one byte via
                            // Byte.parseByte.
                            if (checkInput(input.toString(), 3, 7)) {
                                jieshuText.setText(input.toString().trim());
                                setBatteryParame();
                            } else {
                                ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.paras_input_note, "3", "7"), ToastUtil.Position.TOP);
                            }
                        } else {
                            ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                })
                .show();
    }

    public void anshiSetting(View view) {
        new MaterialDialog.Builder(this)
                .title(R.string.anshi_label)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", anshiText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            // The range 10 to 40 stays inside a signed byte, so Byte.parseByte in
                            // setBatteryParame does not throw for accepted values.
                            if (checkInput(input.toString(), 10, 40)) {
                                anshiText.setText(input.toString().trim());
                                setBatteryParame();
                            } else {
                                ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.paras_input_note, "10", "40"), ToastUtil.Position.TOP);
                            }
                        } else {
                            ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                })
                .show();
    }

    public void fangdianxisuSetting(View view) {
        new MaterialDialog.Builder(this)
                .title(R.string.fangdianxisu_label)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", fangdianxisuText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            // Values up to 255 are allowed here; setBatteryParame casts them to
                            // byte, so 200 travels as the bit pattern 0xC8, which is -56 as a Java
                            // byte.
                            if (checkInput(input.toString(), 50, 255)) {
                                fangdianxisuText.setText(input.toString().trim());
                                setBatteryParame();
                            } else {
                                ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.paras_input_note, "50", "255"), ToastUtil.Position.TOP);
                            }
                        } else {
                            ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                })
                .show();
    }


    public void suijianxisuSetting(View view) {
        new MaterialDialog.Builder(this)
                .title(R.string.suijianxisu_label)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", suijianxisuText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            // Accepts 20 through 100; sent as one byte through the same
                            // int-to-byte cast.
                            if (checkInput(input.toString(), 20, 100)) {
                                suijianxisuText.setText(input.toString().trim());
                                setBatteryParame();
                            } else {
                                ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.paras_input_note, "20", "100"), ToastUtil.Position.TOP);
                            }
                        } else {
                            ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                })
                .show();
    }


    public void wenduxisuSetting(View view) {
        new MaterialDialog.Builder(this)
                .title(R.string.wenduxisu_label)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", wenduxisuText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            // Accepts 20 through 150; values above 127 wrap when cast to byte in
                            // setBatteryParame, as in the 0xC8 example above.
                            if (checkInput(input.toString(), 20, 150)) {
                                wenduxisuText.setText(input.toString().trim());
                                setBatteryParame();
                            } else {
                                ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.paras_input_note, "20", "150"), ToastUtil.Position.TOP);
                            }
                        } else {
                            ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                })
                .show();

    }


    public void shangxiandySetting(View view) {
        new MaterialDialog.Builder(this)
                .title(R.string.shangxiandy_label)
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .negativeText(getString(R.string.cancel))
                .input("", shangxiandyText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            // The lower limit comes from the view, so the check compares against
                            // the value last shown or sent.
                            String xiaXianVlaue = xiaxiandyText.getText().toString();
                            // The relation to the lower limit is checked before the range, so an
                            // empty or non-numeric lower field gives the upper-limit note even
                            // when the entry itself is in range.
                            if (checkShangAndXiaDY(input.toString(), xiaXianVlaue)) {
                                // Example: upper 54.6 with lower 42 passes the relation check, and
                                // 54.6 lies in 30..120, so it is stored and sent.
                                if (checkInput(input.toString(), 30, 120)) {
                                    shangxiandyText.setText(input.toString().trim());
                                    setBatteryParame();
                                } else {
                                    ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.paras_input_note, "30", "120"), ToastUtil.Position.TOP);
                                }
                            } else {
                                ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.shang_xian_dianya_set_note), ToastUtil.Position.TOP);
                            }

                        } else {
                            ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                })
                .show();
    }


    public void xiaxiandySetting(View view) {
        new MaterialDialog.Builder(this)
                .title(R.string.xiaxiandy_label)
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .negativeText(getString(R.string.cancel))
                .input("", xiaxiandyText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            String shangXianVlaue = shangxiandyText.getText().toString();
                            // The stored upper value is passed as the first argument so the same
                            // rule, upper strictly above lower, holds from either editor.
                            if (checkShangAndXiaDY(shangXianVlaue, input.toString())) {
                                // Example: with upper 54.6, entering 54.6 fails the relation check
                                // because equal limits are rejected, while 42 passes both checks.
                                if (checkInput(input.toString(), 12, 90)) {
                                    xiaxiandyText.setText(input.toString().trim());
                                    setBatteryParame();
                                } else {
                                    ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.paras_input_note, "12", "90"), ToastUtil.Position.TOP);
                                }
                            } else {
                                ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.xia_xian_dianya_set_note), ToastUtil.Position.TOP);
                            }
                        } else {
                            ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                })
                .show();
    }

    public void gjdySetting(View view) {
        new MaterialDialog.Builder(this)
                .title(R.string.gjdy_label)
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .negativeText(getString(R.string.cancel))
                .input("", gjdyText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            // The warning voltage is checked only against 30..90, not against the
                            // upper or lower limit.
                            if (checkInput(input.toString(), 30, 90)) {
                                gjdyText.setText(input.toString().trim());
                                setBatteryParame();
                            } else {
                                ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.paras_input_note, "30", "90"), ToastUtil.Position.TOP);
                            }
                        } else {
                            ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                })
                .show();
    }

    public void xuhangSetting(View view) {
        new MaterialDialog.Builder(this)
                .title(R.string.xuhang_label)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", xuhangText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            // Accepts 10 through 255; like the other single-byte coefficients it
                            // is cast from int to byte when sent.
                            if (checkInput(input.toString(), 10, 255)) {
                                xuhangText.setText(input.toString().trim());
                                setBatteryParame();
                            } else {
                                ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.paras_input_note, "10", "255"), ToastUtil.Position.TOP);
                            }
                        } else {
                            ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                })
                .show();
    }

    public void xuhangbucangSetting(View view) {
        new MaterialDialog.Builder(this)
                .title(R.string.xuhangbucang_label)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", xuhangbucangText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            // Accepts 10 through 250, sent as a single byte.
                            if (checkInput(input.toString(), 10, 250)) {
                                xuhangbucangText.setText(input.toString().trim());
                                setBatteryParame();
                            } else {
                                ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.paras_input_note, "10", "250"), ToastUtil.Position.TOP);
                            }
                        } else {
                            ToastUtil.showInfoToast(BatterySetActivity.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                })
                .show();
    }

    /**
     * Inclusive range check on the parsed value; the bounds are passed as ints. Non-numeric text,
     * such as a lone "." accepted by the decimal input type, is rejected.
     */
    public boolean checkInput(String value, int low, int up) {
        boolean result;


        double dianyaValue;
        try {
            dianyaValue = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return false;
        }


        // Integer bounds are compared with the double value, so "90" passes for 30..90 while
        // "90.01" fails.
        if (dianyaValue >= low && dianyaValue <= up) {
            result = true;
        } else {
            result = false;
        }


        return result;
    }

    /**
     * Returns true only when both strings parse and the upper value is strictly greater than the
     * lower. Example: ("54.6", "42") returns true, while ("42", "42") and ("40", "42") return
     * false.
     */
    private boolean checkShangAndXiaDY(String shangXianVlaueStr, String xiaXianValueStr) {
        boolean result = false;

        // Both strings come from field text or user input. An empty field or a lone "." does not
        // parse and fails the check.
        double shangXianVlaueInt;
        double xiaXianValueInt;
        try {
            shangXianVlaueInt = Double.parseDouble(shangXianVlaueStr);
            xiaXianValueInt = Double.parseDouble(xiaXianValueStr);
        } catch (NumberFormatException e) {
            return false;
        }

        if (shangXianVlaueInt <= xiaXianValueInt) {
            result = true;
        }
        // result marks the rejected case, upper not above lower, so the negation returns true for
        // an accepted pair.
        return !result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the connect-and-request sequence on every resume, so the fields are reloaded from
        // the device after returning to this screen.
        onRefresh();
    }

    /**
     * Builds the 14-byte payload from the current view texts and sends it with the device serial;
     * any parse or send exception falls into the catch block below.
     */
    private void setBatteryParame() {
        try {
            // Eight single-byte fields plus three two-byte voltages give 8 + 3 × 2 = 14 bytes.
            byte[] orgs = new byte[14];
            int index = 0;

            // Byte.parseByte accepts only -128..127, which covers the accepted ranges for these
            // first three fields.
            byte dianya = Byte.parseByte(dianyaText.getText().toString());
            byte jieshu = Byte.parseByte(jieshuText.getText().toString());
            byte anshi = (Byte.parseByte(anshiText.getText().toString()));
            // Parsing as int and then casting keeps values from 128 to 255 that Byte.parseByte
            // would reject; 255 becomes the byte -1.
            byte fangdianxisu = (byte) Integer.parseInt(fangdianxisuText.getText().toString());
            byte suijianxisu = (byte) Integer.parseInt(suijianxisuText.getText().toString());
            byte wenduxisu = (byte) Integer.parseInt(wenduxisuText.getText().toString());
            byte xuhang = (byte) Integer.parseInt(xuhangText.getText().toString());
            byte xuhangbucang = (byte) Integer.parseInt(xuhangbucangText.getText().toString());

            // Voltages are scaled to hundredths and rounded, because 48.3 × 100 evaluates to
            // slightly under 4830 in double arithmetic and a plain cast would give 4829. The
            // largest value this screen accepts, 120 × 100 = 12000, fits in two bytes.
            byte[] shangXian = ByteConvert.intToBytes((int) Math.round(Double.parseDouble(shangxiandyText.getText().toString()) * 100));
            byte[] xiaXianDY = ByteConvert.intToBytes((int) Math.round(Double.parseDouble(xiaxiandyText.getText().toString()) * 100));
            byte[] gjDY = ByteConvert.intToBytes((int) Math.round(Double.parseDouble(gjdyText.getText().toString()) * 100));


            // The write order here must match the offsets that setBatteryValue reads: bytes 0 to 7
            // are the single-byte fields, then upper, lower and warning voltages in pairs.
            orgs[index++] = dianya;
            orgs[index++] = jieshu;
            orgs[index++] = anshi;
            orgs[index++] = fangdianxisu;
            orgs[index++] = suijianxisu;
            orgs[index++] = wenduxisu;
            orgs[index++] = xuhang;
            orgs[index++] = xuhangbucang;

            // voltages are sent as hundredths, low two bytes only
            orgs[index++] = shangXian[2];
            orgs[index++] = shangXian[3];
            orgs[index++] = xiaXianDY[2];
            orgs[index++] = xiaXianDY[3];

            orgs[index++] = gjDY[2];
            orgs[index++] = gjDY[3];


            // Every field is resent on each edit, so all eleven TextViews must hold parseable
            // numbers by this point. If any is empty or malformed, the whole request is skipped,
            // a failure toast is shown and the values are requested again.
            BTProtocol.requestBattery(BluetoothProxy.getInstance().getBluetoothSPP(),
                    this.mDevice.getSpiritSn(), orgs);
        } catch (Exception e) {
            // Re-requesting the status lets a reply replace the edited view text, which was set
            // before this failed send.
            ToastUtil.showInfoToast(this, "设置失败", ToastUtil.Position.TOP);
            authOK();
        }

    }

    /**
     * Fills the views from a payload in the layout setBatteryParame writes; it needs at least 14
     * bytes, or an ArrayIndexOutOfBoundsException is caught in parseMCU.
     */
    public void setBatteryValue(byte[] data) {
        // The first three bytes are widened with sign extension, so a byte of 0x80 or above would
        // display as negative.
        int dianyaVlaue = data[0];

        int jieshuValue = data[1];
        int anshiValue = data[2];

        dianyaText.setText(String.valueOf(dianyaVlaue));
        jieshuText.setText(String.valueOf(jieshuValue));
        anshiText.setText(String.valueOf(anshiValue));

        // Bytes 3 to 7 are read through a four-byte array whose first three bytes are zero, unlike
        // the first three fields, which are widened directly.
        int fangDianXiSuValue = ByteConvert.bytesToInt(new byte[]{0x00, 0x00, 0x00, data[3]});
        int suiJianXiSuValue = ByteConvert.bytesToInt(new byte[]{0x00, 0x00, 0x00, data[4]});
        int wenDuXiSuValue = ByteConvert.bytesToInt(new byte[]{0x00, 0x00, 0x00, data[5]});
        int xuHangValue = ByteConvert.bytesToInt(new byte[]{0x00, 0x00, 0x00, data[6]});
        int xuHangBuCangValue = ByteConvert.bytesToInt(new byte[]{0x00, 0x00, 0x00, data[7]});

        fangdianxisuText.setText(String.valueOf(fangDianXiSuValue));
        suijianxisuText.setText(String.valueOf(suiJianXiSuValue));
        wenduxisuText.setText(String.valueOf(wenDuXiSuValue));
        xuhangText.setText(String.valueOf(xuHangValue));
        xuhangbucangText.setText(String.valueOf(xuHangBuCangValue));

        // Each voltage occupies two consecutive bytes, at offsets 8–9, 10–11 and 12–13, matching
        // the send order.
        byte[] shangXianDYByte = new byte[]{data[8], data[9]};
        int shangXianDYValue = ByteConvert.bytesToShort(shangXianDYByte);

        byte[] xiaXianDYByte = new byte[]{data[10], data[11]};
        int xiaXianDYValue = ByteConvert.bytesToShort(xiaXianDYByte);

        byte[] gjDYByte = new byte[]{data[12], data[13]};
        int gjDYValue = ByteConvert.bytesToShort(gjDYByte);


        // Hundredths are turned back into volts for display; 4830 shows as "48.3" and 4800 as
        // "48.0". Both parse again in checkInput and setBatteryParame.
        shangxiandyText.setText(String.valueOf(shangXianDYValue / 100f));
        xiaxiandyText.setText(String.valueOf(xiaXianDYValue / 100f));
        gjdyText.setText(String.valueOf(gjDYValue / 100f));

    }

    /**
     * Handles incoming frames by reading two command bytes at offsets 18 and 19; other commands
     * are ignored.
     */
    @Override
    protected void parseMCU(byte[] _CTL_data) {
        // The frame must have at least 18 bytes for this copy; with 18 or 19, Arrays.copyOfRange
        // pads the missing command bytes with zero.
        byte[] command = Arrays.copyOfRange(_CTL_data, 18, 20);
        if ((command[0] & 0xFF) == 0x92 && (command[1] & 0xFF) == 0x03) {
            try {
                // The payload runs from offset 20 and excludes the frame's last two bytes.
                byte[] contentByte = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
                setBatteryValue(contentByte);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((command[0] & 0xFF) == 0x91 && (command[1] & 0xFF) == 0x03) {
            try {
                byte[] contentByte = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
                // Only a first payload byte of 0x00 produces the success toast; any other value is
                // ignored silently.
                int result = contentByte[0];
                if (result == 0x00) {
                    ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.TOP);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    protected void parseBLE_MCU(Bundle bleExtend, byte[] _CTL_data) {

    }

    @Override
    protected void connect() {
        // Passes both stored MAC addresses of the device; completion arrives through
        // onDeviceConnected.
        BluetoothProxy.getInstance().autoConnect(this, this, this.mDevice.getMac(), this.mDevice.getMac2());
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        super.onDeviceConnected(name, address);
        // Asks for the current values as soon as a link is up, so the fields fill without any user
        // action.
        authOK();
    }

    @Override
    protected String createUploadData() {
        return null;
    }

    @Override
    protected void authOK() {
        // Sends the status request with the device serial; frames with command 0x92 0x03 are then
        // handled in parseMCU. It is also the recovery path after a failed write.
        BTProtocol.requestBatteryStatus(BluetoothProxy.getInstance().getBluetoothSPP(), this.mDevice.getSpiritSn());

    }

    @Override
    protected void onActionScreenOff() {
        super.onActionScreenOff();
        // Closes the screen when the display turns off, after the base class has handled the
        // event.
        finish();
    }

    @Override
    public void onRefresh() {
        BluetoothProxy.getInstance().getBluetoothSPP();
        // connect starts a new autoConnect each time, and onDeviceConnected then repeats the
        // status request.
        connect();
    }
}
