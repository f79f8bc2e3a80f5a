/*
 * Shows and edits a vehicle controller's ride parameters over Bluetooth, in four groups: four
 * speed values, a gear count plus three gears of four values each, three current limits, and a
 * mileage display flag that is either off or on. After connecting, authOK queries every group, and
 * parseMCU routes each reply by its two command bytes into the setCur... methods, which fill the
 * TextViews. Edits flow the other way. A dialog writes the new text into its TextView, then a
 * packing method rereads every TextView of that group and sends the whole group as one byte array
 * with the device serial. The TextViews therefore hold the screen's only copy of the current
 * values. The protected save and check hooks at the end are empty here, so a subclass can react to
 * each edit and to each reply.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.pickerview.OptionsPickerView;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.model.OptionsPickerItem;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The screen plugs into BTBaseActivity through its overrides: connect, authOK, parseMCU,
 * parseBLE_MCU and initView. onDeviceConnected here calls authOK itself, so every successful
 * connection triggers a fresh query of all four parameter groups.
 */
public class DeviceSetDetail2 extends BTBaseActivity {

    /**
     * Passed to startActivityForResult in onSmartSet and compared in onActivityResult. Both places
     * read this same static field, so they stay in step even though it is not final.
     */
    public static int REQUEST_CODE_SMART_CONFIG = 100;
    /**
     * Device taken from the "CarWizardMessageObj" extra. It supplies the serial number sent with
     * every BTProtocol call, the two MAC addresses used by connect, and the firm id used when
     * sharing. It hides a BTBaseActivity field of the same name, which onDeviceConnected assigns
     * explicitly.
     */
    CGDevice mDevice;
    /**
     * Vehicle state created from mDevice in onCreate and replaced on each notified sync packet in
     * initInstrument. initInstrument is the only place that reads it, as the base for the next
     * rebuild.
     */
    private ElectricCar mElectricCar;

    /**
     * These TextViews double as the data model, because each packing method parses its group's
     * values back out of them. Their text must be empty, which is sent as 0, or a decimal number
     * from -128 to 127; anything else makes the whole group fail to send.
     */
    TextView zuigao_xiansu_value;
    TextView zhichi_dangwei_geshu_value;
    TextView tuiche_sudu_value;
    TextView daoche_sudu_value;
    TextView yijian_xiufu_sudu_value;
    /**
     * Holds "0" or "1" from the picker, or the decimal byte last reported by the device. When it
     * is sent, only the difference between zero and non-zero matters.
     */
    TextView shengyu_licheng_value;

    /**
     * Per-gear fields. The name TextViews are only displayed and handed to the save hooks. The
     * xiansu, xianliu, jiasu and jiansu TextViews of each gear fill four consecutive bytes of the
     * 13-byte gear frame.
     */
    TextView dangwei1_name_value;
    TextView dangwei1_xiansu_value;
    TextView dangwei1_xianliu_value;
    TextView dangwei1_jiasu_value;
    TextView dangwei1_jiansu_value;
    TextView dangwei2_name_value;
    TextView dangwei2_xiansu_value;
    TextView dangwei2_xianliu_value;
    TextView dangwei2_jiasu_value;
    TextView dangwei2_jiansu_value;
    TextView dangwei3_name_value;
    TextView dangwei3_xiansu_value;
    TextView dangwei3_xianliu_value;
    TextView dangwei3_jiasu_value;
    TextView dangwei3_jiansu_value;

    /**
     * Three limit values that cloudPowerSetting sends together as bytes 0, 1 and 2, and that
     * setCloudPowerParams fills back in the same order.
     */
    TextView turbo1_value;
    TextView turbo2_value;
    TextView turbo3_value;

    /**
     * The row opens the mileage picker, and the label shows the chosen text. shengyu_licheng_value
     * keeps the matching number, which is what gets sent.
     */
    LinearLayout shengyu_licheng_layout;
    TextView shengyu_licheng_showtxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mDevice and mElectricCar are assigned before super.onCreate runs. Any overridden method
        // the base class calls during its own onCreate therefore already sees the device.
        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
        mElectricCar = new ElectricCar(mDevice);
        super.onCreate(savedInstanceState);
        setTitle("骑行设置");
    }

    @Override
    public boolean onSupportNavigateUp() {//点击顶部栏back
        // Sets RESULT_OK before finishing. A caller that started this screen for a result sees
        // success when the user leaves through the toolbar arrow.
        setResult(RESULT_OK);
        finish();
        return true;
    }

    /*
     *@Description: 最高车速
     */
    public void zuiGaoXianSuSetting(View view) {
        // Opens a numeric input prefilled with the current text, so confirming without changes
        // resends the existing value. Empty input only shows a toast and changes nothing. Any
        // other input is written to the TextView first, because suduCanSuSetting rebuilds the
        // four-byte speed frame from the TextViews and would otherwise send the old value.
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("最高限速")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", zuigao_xiansu_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // TextUtils.isEmpty treats null and "" alike. Any other text gets through,
                        // and Byte.parseByte in the packing method decides whether it is usable.
                        if(!TextUtils.isEmpty(input)) {
                            zuigao_xiansu_value.setText(input.toString());
                            // The whole speed group is resent, not only this value. With fields
                            // "60", "5", "8" and "12" the frame is {60, 5, 8, 12}. If the entry
                            // were "130", parsing fails, a toast appears and nothing is sent, but
                            // the TextView keeps showing "130".
                            suduCanSuSetting();
                            // This runs even when suduCanSuSetting refused the value, because that
                            // method returns normally after its toast.
                            saveZuiGaoXianSuParams(input.toString());
                        }else{
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }


    /*
     *@Description: 支持档位个数
     */
    public void zhiChiDangWeiGeShuSetting(View view) {
        // Edits the gear count, which becomes byte 0 of the gear frame. The frame always carries
        // all three gears' values, whatever count is entered.
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("支持档位个数")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", zhichi_dangwei_geshu_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            zhichi_dangwei_geshu_value.setText(input.toString());
                            // Resends the full gear frame, built from the count and all twelve
                            // per-gear numeric TextViews.
                            dangWeiSetting();
                            saveZhiChiDangWeiGeShuParams((input.toString()));
                        }else
                        {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
            }


    /*
     *@Description: 档位名称：1-3
     */
    public void dangWei1NameSetting(View view){
        // Text input for the gear 1 name. The name is shown and passed to the save hook, but it
        // has no byte in the gear frame. The dangWeiSetting call therefore just resends the
        // current numeric gear values.
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("档位1名称")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .negativeText(getString(R.string.cancel))
                .input("", dangwei1_name_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            dangwei1_name_value.setText(input.toString());
                            dangWeiSetting();
                            saveDangWei1NameParams(input.toString());
                        }else {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
        }


    /*
     *@Description: 限速比例1-3
     */
    public void dangwei1XiansuSetting(View view)
    {
        // Gear 1 xiansu percentage, byte 1 of the gear frame. Gear n's four values occupy bytes 1
        // + 4(n-1) to 4 + 4(n-1).
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("最高限速百分比")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", dangwei1_xiansu_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            dangwei1_xiansu_value.setText(input.toString());
                            dangWeiSetting();
                            saveDangwei1XiansuParams(input.toString());
                        }
                        else
                        {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }


    /*
     *@Description: 档位1：最大限流，百分比
     */
    public void dangwei1XianliuSetting(View view){
        // Gear 1 xianliu percentage, byte 2 of the gear frame. As with every edit, all 13 bytes
        // are sent again.
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("最大限流百分比")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", dangwei1_xianliu_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            dangwei1_xianliu_value.setText(input.toString());
                            dangWeiSetting();
                            saveDangwei1XianliuParams(input.toString());
                        }
                        else
                        {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }

    /*
     *@Description: 档位1：加速因子
     */
    public void dangwei1JiasuSetting(View view){
        // Gear 1 jiasu value, byte 3 of the gear frame (1 + 0 + 2).
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("加速因子")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", dangwei1_jiasu_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            dangwei1_jiasu_value.setText(input.toString());
                            dangWeiSetting();
                            saveDangwei1JiasuParams(input.toString());
                        }
                        else
                        {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }

    /*
     *@Description: 档位1：减速因子
     */
    public void dangwei1JiansuSetting(View view){
        // Gear 1 jiansu value, byte 4, the last of gear 1's four bytes.
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("减速因子")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", dangwei1_jiansu_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            dangwei1_jiansu_value.setText(input.toString());
                            dangWeiSetting();
                            saveDangwei1JiansuParams(input.toString());
                        }
                        else
                        {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }

    /*
     *@Description: 档位2：名称
     */
    public void dangWei2NameSetting(View view){
        // Gear 2 name. It behaves like the gear 1 name: it is displayed and saved, but it is not
        // part of the frame that dangWeiSetting sends.
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("档位2名称")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .negativeText(getString(R.string.cancel))
                .input("", dangwei2_name_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            dangwei2_name_value.setText(input.toString());
                            dangWeiSetting();
                            saveDangWei2NameParams(input.toString());
                        }else {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }

    /*
     *@Description: 档位2：最大限速，百分比
     *@param View view
     */
    public void dangwei2XiansuSetting(View view){
        // Gear 2 xiansu percentage, byte 5 of the gear frame (1 + 4 + 0).
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("最高限速百分比")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", dangwei2_xiansu_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            dangwei2_xiansu_value.setText(input.toString());
                            dangWeiSetting();
                            saveDangwei2XiansuParams(input.toString());
                        }
                        else
                        {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }

    /*
     *@Description: 档位2：最大限流百分比
     *@param View view
     */
    public void dangwei2XianliuSetting(View view){
        // Gear 2 xianliu percentage, byte 6 of the gear frame.
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("最大限流百分比")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", dangwei2_xianliu_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            dangwei2_xianliu_value.setText(input.toString());
                            dangWeiSetting();
                            saveDangwei2XianliuParams(input.toString());
                        }else {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }

    /*
     *@Description: 档位2：加速因子
     *@param View view
     */
    public void dangwei2JiasuSetting(View view){
        // Gear 2 jiasu value, byte 7 of the gear frame (1 + 4 + 2).
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("加速因子")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", dangwei2_jiasu_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            dangwei2_jiasu_value.setText(input.toString());
                            dangWeiSetting();
                            saveDangwei2JiasuParams(input.toString());
                        }else {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }

    /*
     *@Description: 档位2：减速因子
     *@param View view
     */
    public void dangwei2JiansuSetting(View view){
        // Gear 2 jiansu value, byte 8 of the gear frame.
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("减速因子")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", dangwei2_jiansu_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            dangwei2_jiansu_value.setText(input.toString());
                            dangWeiSetting();
                            saveDangwei2JiansuParams(input.toString());
                        }
                        else
                        {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }

    /*
     *@Description: 档位3：名称
     *@param View view
     */
    public void dangWei3NameSetting(View view){
        // Gear 3 name. It is displayed and saved only; dangWeiSetting resends the numeric gear
        // values unchanged.
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("档位3名称")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .negativeText(getString(R.string.cancel))
                .input("", dangwei3_name_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            dangwei3_name_value.setText(input.toString());
                            dangWeiSetting();
                            saveDangWei3NameParams(input.toString());
                        }else {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }

    /*
     *@Description: 档位3，最大限速：百分比
     *@param View view
     */
    public void dangwei3XiansuSetting(View view){
        // Gear 3 xiansu percentage, byte 9 of the gear frame (1 + 8 + 0).
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("最高限速百分比")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", dangwei3_xiansu_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            dangwei3_xiansu_value.setText(input.toString());
                            dangWeiSetting();
                            saveDangwei3XiansuParams(input.toString());
                        }
                        else
                        {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }

    /*
     *@Description: 档位3：最大限流，百分比
     *@param View view
     */
    public void dangwei3XianliuSetting(View view){
        // Gear 3 xianliu percentage, byte 10 of the gear frame.
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("最大限流百分比")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", dangwei3_xianliu_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            dangwei3_xianliu_value.setText(input.toString());
                            dangWeiSetting();
                            saveDangwei3XianliuParams(input.toString());
                        }else {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }

    /*
     *@Description: 档位3，加速因子
     *@param View view
     */
    public void dangwei3JiasuSetting(View view){
        // Gear 3 jiasu value, byte 11 of the gear frame (1 + 8 + 2).
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("加速因子")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", dangwei3_jiasu_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            dangwei3_jiasu_value.setText(input.toString());
                            dangWeiSetting();
                            saveDangwei3JiasuParams(input.toString());
                        }else {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }

    /*
     *@Description: 档位3：减速因子
     *@param View view
     */
    public void dangwei3JiansuSetting(View view){
        // Gear 3 jiansu value, byte 12, the final byte of the 13-byte gear frame.
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("减速因子")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", dangwei3_jiansu_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            dangwei3_jiansu_value.setText(input.toString());
                            dangWeiSetting();
                            saveDangwei3JiansuParams(input.toString());
                        }
                        else
                        {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }

    /*
     *@Description: 低速档位限流值：1-3
     *@param View view
     */
    public void turbo1Setting(View view){
        // turbo1_value becomes byte 0 of the three-byte frame that cloudPowerSetting sends. An
        // entry such as "150" is outside the signed byte range, so that send is skipped after a
        // toast.
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("低速档限流值")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", turbo1_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            turbo1_value.setText(input.toString());
                            cloudPowerSetting();
                            saveTurbo1Params(input.toString());
                        }
                        else
                        {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }

    /*
     *@Description: 中速档位限流值
     *@param View view
     */
    public void turbo2Setting(View view){
        // turbo2_value becomes byte 1 of the limit frame. turbo1 and turbo3 are resent alongside
        // it from their TextViews.
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("中速档限流值")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", turbo2_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            turbo2_value.setText(input.toString());
                            cloudPowerSetting();
                            saveTurbo2Params(input.toString());
                        }
                        else
                        {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }

    /*
     *@Description: 高速档位限流值
     *@param View view
     */
    public void turbo3Setting(View view){
        // turbo3_value becomes byte 2, the last byte of the limit frame.
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("高速档限流值")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", turbo3_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            turbo3_value.setText(input.toString());
                            cloudPowerSetting();
                            saveTurbo3Params(input.toString());
                        }
                        else
                        {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }

    /*
     *@Description: 推车速度
     *@param View view
     */
    public void tuiCheSuDuSetting(View view){
        // tuiche_sudu_value becomes byte 1 of the four-byte speed frame built by suduCanSuSetting.
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("推车速度")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", tuiche_sudu_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            tuiche_sudu_value.setText(input.toString());
                            suduCanSuSetting();
                            saveTuiCheSuDuParams(input.toString());
                        }
                        else
                        {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }


    /*
     *@Description: 倒车速度
     *@param View view
     */
    public void daoCheSuDuSetting(View view){
        // daoche_sudu_value becomes byte 2 of the speed frame.
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("倒车速度")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", daoche_sudu_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {
                            daoche_sudu_value.setText(input.toString());
                            suduCanSuSetting();
                            saveDaoCheSuDuParams(input.toString());
                        }
                        else
                        {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();
    }

    /*
     *@Description: 一键修复速度
     *@param View view
     */
    public void yiJianXiuFuSetting(View view){
        // yijian_xiufu_sudu_value becomes byte 3, the last byte of the speed frame.
        new MaterialDialog.Builder(DeviceSetDetail2.this)
                .title("一键修复速度")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", yijian_xiufu_sudu_value.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input)) {

                            yijian_xiufu_sudu_value.setText(input.toString());
                            suduCanSuSetting();
                            saveYiJianXiuFuParams(input.toString());
                        }
                        else
                        {
                            ToastUtil.showInfoToast(DeviceSetDetail2.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }
                    }
                }).show();

    }

    /**
     * Picker and its two items, both created in initView. The picker's listener and
     * showShengYuliCheng both index into this list.
     */
    private ArrayList<OptionsPickerItem> shengYuliChengItems;
    private OptionsPickerView shengYuliChengOptions;
    /**
     * Parallel arrays: index 0 pairs the 关闭 label with "0", and index 1 pairs 开启 with "1". Picker
     * positions, the stored value and the cases in showShengYuliCheng all use the same index, so
     * none of them can be reordered on its own.
     */
    private static final String[] MILEAGE_SWITCH_SELECTED_LABEL = {"关闭","开启"};
    private static final String[] MILEAGE_SWITCH_SELECTED_VALUE = {"0","1"};
    /*
     *@Description: 剩余里程显示开关
     *@param View view
     */
    public void shengYuLiChengSetting(View view){
    }
    /**
     * Builds the frame {turbo1, turbo2, turbo3} from the TextViews and sends it with the device
     * serial over the SPP link. Empty fields become 0, so "20", "" and "45" give {20, 0, 45}.
     */
    public void cloudPowerSetting(){
        byte[] orgs = new byte[3];
        // A single try covers all three parses. One field that is out of range or not a number
        // aborts the whole send. Byte.parseByte accepts only -128 to 127, so "128" fails.
        try {
        String turbo1_valueStr = turbo1_value.getText().toString();
        if(!TextUtils.isEmpty(turbo1_valueStr)){
            orgs[0] = Byte.parseByte(turbo1_valueStr);
        }else{
            orgs[0] = (byte) 0x00;
        }
        String turbo2_valueStr = turbo2_value.getText().toString();
        if(!TextUtils.isEmpty(turbo2_valueStr)){
            orgs[1] = Byte.parseByte(turbo2_valueStr);
        }else{
            orgs[1] = (byte) 0x00;
        }
        String turbo3_valueStr = turbo3_value.getText().toString();
        if(!TextUtils.isEmpty(turbo3_valueStr)){
            orgs[2] = Byte.parseByte(turbo3_valueStr);
        }else{
            orgs[2] = (byte) 0x00;
        }
        } catch (NumberFormatException e) {
            ToastUtil.showInfoToast(DeviceSetDetail2.this, "输入值超出范围", ToastUtil.Position.TOP);
            return;
        }
        // Reached only when all three fields parsed.
        BTProtocol.setCloudPowerParams(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn(),orgs);
    }
    /*
     * 1最高限速;
     * 2推车速度;
     * 3倒车速度;
     * 4一键修复到的速度;
     * */
    public void suduCanSuSetting(){
        // Byte order follows the comment above. Index 0 is zuigao_xiansu_value, 1 is tuiche, 2 is
        // daoche and 3 is yijian_xiufu. setCurSuduParams reads replies in this same order, so the
        // two must change together.
        byte[] orgs = new byte[4];
        // As in cloudPowerSetting, any one failed parse stops the frame from being sent at all.
        // Fields already stored in orgs are discarded.
        try {
        String zuigaoxiansu_valueStr = zuigao_xiansu_value.getText().toString();
        if(!TextUtils.isEmpty(zuigaoxiansu_valueStr)){
            orgs[0] = Byte.parseByte(zuigaoxiansu_valueStr);
        }else{
            orgs[0] = (byte) 0x00;
        }
        String tuiche_sudu_valueStr = tuiche_sudu_value.getText().toString();
        if(!TextUtils.isEmpty(tuiche_sudu_valueStr)){
            orgs[1] = Byte.parseByte(tuiche_sudu_valueStr);
        }else{
            orgs[1] = (byte) 0x00;
        }
        String daoche_sudu_valueStr = daoche_sudu_value.getText().toString();
        if(!TextUtils.isEmpty(daoche_sudu_valueStr)){
            orgs[2] = Byte.parseByte(daoche_sudu_valueStr);
        }else{
            orgs[2] = (byte) 0x00;
        }
        String yijian_xiufu_sudu_valueStr = yijian_xiufu_sudu_value.getText().toString();
        if(!TextUtils.isEmpty(yijian_xiufu_sudu_valueStr)){
            orgs[3] = Byte.parseByte(yijian_xiufu_sudu_valueStr);
        }else{
            orgs[3] = (byte) 0x00;
        }
        } catch (NumberFormatException e) {
            ToastUtil.showInfoToast(DeviceSetDetail2.this, "输入值超出范围", ToastUtil.Position.TOP);
            return;
        }
        // Sent only when all four parsed. Empty fields are sent as 0, so before the first reply
        // fills the screen, an edit could zero the other three values.
        BTProtocol.requestSuduParams(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn(),orgs);
    }
    /*
     *  1档位个数
     *  然后每个档位依次为：
     *  最高限速百分比
     *  最大限流百分比
     *  加速因子
     *  减速因子
     * */
    public void dangWeiSetting(){
        // Byte 0 holds the gear count. Four bytes per gear follow, in the order xiansu, xianliu,
        // jiasu, jiansu. Gear n, field k (0 to 3) sits at 1 + 4(n-1) + k, so gear 3 jiasu is at 1
        // + 8 + 2 = 11. setCurDangWeiParams decodes the same layout.
        byte[] orgs = new byte[13];
        // Thirteen parses share this try. A failure in any of them shows the range toast and sends
        // nothing.
        try {
        String zhichidangwei_geshuStr = zhichi_dangwei_geshu_value.getText().toString();
        if(!TextUtils.isEmpty(zhichidangwei_geshuStr)){
            orgs[0] = Byte.parseByte(zhichidangwei_geshuStr);
        }else{
            orgs[0] = 0;
        }

        String dw1xiansuStr = dangwei1_xiansu_value.getText().toString();
        if(!TextUtils.isEmpty(dw1xiansuStr)){
            orgs[1] = Byte.parseByte(dw1xiansuStr);
        }else{
            orgs[1] = 0;
        }
        String dw1xianliuStr = dangwei1_xianliu_value.getText().toString();
        if(!TextUtils.isEmpty(dw1xianliuStr)){
            orgs[2] = Byte.parseByte(dw1xianliuStr);
        }else{
            orgs[2] = 0;
        }
        String dw1jiasuStr = dangwei1_jiasu_value.getText().toString();
        if(!TextUtils.isEmpty(dw1jiasuStr)){
            orgs[3] = Byte.parseByte(dw1jiasuStr);
        }else{
            orgs[3] = 0;
        }
        String dw1jiansuStr = dangwei1_jiansu_value.getText().toString();
        if(!TextUtils.isEmpty(dw1jiansuStr)){
            orgs[4] = Byte.parseByte(dw1jiansuStr);
        }else{
            orgs[4] = 0;
        }



        String dw2xiansuStr = dangwei2_xiansu_value.getText().toString();
        if(!TextUtils.isEmpty(dw2xiansuStr)){
            orgs[5] = Byte.parseByte(dw2xiansuStr);
        }else{
            orgs[5] = 0;
        }
        String dw2xianliuStr = dangwei2_xianliu_value.getText().toString();
        if(!TextUtils.isEmpty(dw2xianliuStr)){
            orgs[6] = Byte.parseByte(dw2xianliuStr);
        }else{
            orgs[6] = 0;
        }
        String dw2jiasuStr = dangwei2_jiasu_value.getText().toString();
        if(!TextUtils.isEmpty(dw2jiasuStr)){
            orgs[7] = Byte.parseByte(dw2jiasuStr);
        }else{
            orgs[7] = 0;
        }
        String dw2jiansuStr = dangwei2_jiansu_value.getText().toString();
        if(!TextUtils.isEmpty(dw2jiansuStr)){
            orgs[8] = Byte.parseByte(dw2jiansuStr);
        }else{
            orgs[8] = 0;
        }



        String dw3xiansuStr = dangwei3_xiansu_value.getText().toString();
        if(!TextUtils.isEmpty(dw3xiansuStr)){
            orgs[9] = Byte.parseByte(dw3xiansuStr);
        }else{
            orgs[9] = 0;
        }
        String dw3xianliuStr = dangwei3_xianliu_value.getText().toString();
        if(!TextUtils.isEmpty(dw3xianliuStr)){
            orgs[10] = Byte.parseByte(dw3xianliuStr);
        }else{
            orgs[10] = 0;
        }
        String dw3jiasuStr = dangwei3_jiasu_value.getText().toString();
        if(!TextUtils.isEmpty(dw3jiasuStr)){
            orgs[11] = Byte.parseByte(dw3jiasuStr);
        }else{
            orgs[11] = 0;
        }
        String dw3jiansuStr = dangwei3_jiansu_value.getText().toString();
        if(!TextUtils.isEmpty(dw3jiansuStr)){
            orgs[12] = Byte.parseByte(dw3jiansuStr);
        }else{
            orgs[12] = 0;
        }
        } catch (NumberFormatException e) {
            ToastUtil.showInfoToast(DeviceSetDetail2.this, "输入值超出范围", ToastUtil.Position.TOP);
            return;
        }
        // Reached only when all 13 fields parsed. The names never enter this frame.
        BTProtocol.requestDangWeiParams(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn(),orgs);
    }
    /**
     * Sends a one-byte display flag: 0 when the stored value is 0, and 1 for any other number. A
     * reported "5" would therefore be sent back as 1. Empty text shows a toast and sends nothing.
     */
    public void shengYuLiChengSetting(){

        String value = shengyu_licheng_value.getText().toString();
        if(!TextUtils.isEmpty(value)){
            int ivalue =  Integer.parseInt(value);
            if(ivalue == 0  ){
                BTProtocol.requestShengYuLiCheng(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn(),new byte[]{(byte)0x00});
            }else{
                BTProtocol.requestShengYuLiCheng(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn(),new byte[]{(byte)0x01});
            }
        }else{
            ToastUtil.showInfoToast(DeviceSetDetail2.this,getString(R.string.input_cant_null), ToastUtil.Position.TOP);
        }
    }
    /**
     * Needs at least 13 bytes, which parseMCU checks before calling. Bytes are shown through
     * String.valueOf on a signed byte, so a device value of 200 appears as -56. The gear name
     * TextViews are left untouched.
     */
    public void setCurDangWeiParams(byte[] data){
        byte dangweigesu = data[0];
        byte para1 = data[1];
        byte para2 = data[2];
        byte para3 = data[3];
        byte para4 = data[4];

        byte para5 = data[5];
        byte para6 = data[6];
        byte para7 = data[7];
        byte para8 = data[8];

        byte para9 = data[9];
        byte para10 = data[10];
        byte para11 = data[11];
        byte para12 = data[12];
        String dangWei1 =String.valueOf(para1)+ "|"+ String.valueOf(para2)+ "|"+ String.valueOf(para3)+ "|"+ String.valueOf(para4);
        String dangWei2 =String.valueOf(para5)+ "|"+ String.valueOf(para6)+ "|"+ String.valueOf(para7)+ "|"+ String.valueOf(para8);
        String dangWei3 =String.valueOf(para9)+ "|"+ String.valueOf(para10)+ "|"+ String.valueOf(para11)+ "|"+String.valueOf(para12);
        String dangWeis = new StringBuilder().append(dangWei1).append(":").append(dangWei2).append(":").append(dangWei3).toString();
        // Only the TextViews are updated. This overwrites any unsent text the user had left in
        // them.
        zhichi_dangwei_geshu_value.setText(String.valueOf(dangweigesu));
        dangwei1_xiansu_value.setText(String.valueOf(para1));
        dangwei1_xianliu_value.setText(String.valueOf(para2));
        dangwei1_jiasu_value.setText(String.valueOf(para3));
        dangwei1_jiansu_value.setText(String.valueOf(para4));

        dangwei2_xiansu_value.setText(String.valueOf(para5));
        dangwei2_xianliu_value.setText(String.valueOf(para6));
        dangwei2_jiasu_value.setText(String.valueOf(para7));
        dangwei2_jiansu_value.setText(String.valueOf(para8));

        dangwei3_xiansu_value.setText(String.valueOf(para9));
        dangwei3_xianliu_value.setText(String.valueOf(para10));
        dangwei3_jiasu_value.setText(String.valueOf(para11));
        dangwei3_jiansu_value.setText(String.valueOf(para12));
    }
    /**
     * Needs at least four bytes, which parseMCU checks. It fills the speed TextViews in the same
     * order that suduCanSuSetting packs them, so the next edit resends what the device reported.
     */
    public void setCurSuduParams(byte[] data){


        byte zuigaoxiansu = data[0];
        byte tuichesudu = data[1];
        byte daochesudu = data[2];
        byte yijianxiufu = data[3];
        zuigao_xiansu_value.setText(String.valueOf(zuigaoxiansu));
        tuiche_sudu_value.setText(String.valueOf(tuichesudu));
        daoche_sudu_value.setText(String.valueOf(daochesudu));
        yijian_xiufu_sudu_value.setText(String.valueOf(yijianxiufu));
    }
    /**
     * Needs three bytes, which parseMCU checks. It fills turbo1 to turbo3 in the order that
     * cloudPowerSetting packs them.
     */
    public void setCloudPowerParams(byte[] data){

        byte disuDangXianliu = data[0];
        byte zhongsuDangXianliu = data[1];
        byte gaosuDangXianliu = data[2];
        String cloudPower = String.valueOf(disuDangXianliu)+":"+ String.valueOf(zhongsuDangXianliu)+":"+ String.valueOf(gaosuDangXianliu);
        turbo1_value.setText(String.valueOf(disuDangXianliu));
        turbo2_value.setText(String.valueOf(zhongsuDangXianliu));
        turbo3_value.setText(String.valueOf(gaosuDangXianliu));
    }
    /*
     * 屏幕灭屏
     * */
    @Override
    protected void onActionScreenOff() {
        // Closes this screen when the base class reports that the display turned off.
        super.onActionScreenOff();
        finish();
    }


    /*
     *@Description: 顶部栏调用系统分享
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detail_bt_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Share entry is handled here; all other items fall through to the base class.
        boolean retValue;

        if (item.getItemId() == R.id.menu_share) {
            // Share text is built from a prefix that AppConfig picks by the device's firm id.
            shareMsg("车精灵",
                    AppConfig.getDetailVenderTextByFirmId(mDevice.getFirmId()) + "智能电动车,只为更懂你。");
            retValue = true;
        } else {
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }


    @Override
    protected void connect() {
        // Connects using both MAC addresses of the device. onRefresh calls this, and onResume
        // calls onRefresh, so autoConnect runs again every time the screen returns to the
        // foreground.
        BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(), mDevice.getMac2());
    }

    @Override
    protected String createUploadData() {
        // Supplies an empty string to the base class as this screen's upload data.
        return "";
    }

    @Override
    protected void authOK() {
        // Queries all four groups one after another. Each reply reaches parseMCU, which fills the
        // matching TextViews and then calls the matching check hook.
        BTProtocol.queryShengYuLiCheng(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn());
        BTProtocol.querySuduParams(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn());
        BTProtocol.queryDangWeiParams(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn());
        BTProtocol.queryCloudPowerParams(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Routes through onRefresh, so a resume and an explicit refresh both take the same connect
        // path.
        onRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes this activity as a BluetoothProxy delegate before the base teardown runs.
        BluetoothProxy.getInstance().removeDelegate(this);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        // setContentView must come before the findViewById calls, because they look up views in
        // this layout.
        setContentView(R.layout.activity_device_set2);
        zuigao_xiansu_value=(TextView)findViewById(R.id.zuigao_xiansu_value);
        zhichi_dangwei_geshu_value=(TextView)findViewById(R.id.zhichi_dangwei_geshu_value);
        tuiche_sudu_value=(TextView)findViewById(R.id.tuiche_sudu_value);
        daoche_sudu_value=(TextView)findViewById(R.id.daoche_sudu_value);
        yijian_xiufu_sudu_value=(TextView)findViewById(R.id.yijian_xiufu_sudu_value);
        shengyu_licheng_value=(TextView)findViewById(R.id.shengyu_licheng_value);
        dangwei1_name_value=(TextView)findViewById(R.id.dangwei1_name_value);
        dangwei1_xiansu_value=(TextView)findViewById(R.id.dangwei1_xiansu_value);
        dangwei1_xianliu_value=(TextView)findViewById(R.id.dangwei1_xianliu_value);
        dangwei1_jiasu_value=(TextView)findViewById(R.id.dangwei1_jiasu_value);
        dangwei1_jiansu_value=(TextView)findViewById(R.id.dangwei1_jiansu_value);
        dangwei2_name_value=(TextView)findViewById(R.id.dangwei2_name_value);
        dangwei2_xiansu_value=(TextView)findViewById(R.id.dangwei2_xiansu_value);
        dangwei2_xianliu_value=(TextView)findViewById(R.id.dangwei2_xianliu_value);
        dangwei2_jiasu_value=(TextView)findViewById(R.id.dangwei2_jiasu_value);
        dangwei2_jiansu_value=(TextView)findViewById(R.id.dangwei2_jiansu_value);
        dangwei3_name_value=(TextView)findViewById(R.id.dangwei3_name_value);
        dangwei3_xiansu_value=(TextView)findViewById(R.id.dangwei3_xiansu_value);
        dangwei3_xianliu_value=(TextView)findViewById(R.id.dangwei3_xianliu_value);
        dangwei3_jiasu_value=(TextView)findViewById(R.id.dangwei3_jiasu_value);
        dangwei3_jiansu_value=(TextView)findViewById(R.id.dangwei3_jiansu_value);
        turbo1_value=(TextView)findViewById(R.id.turbo1_value);
        turbo2_value=(TextView)findViewById(R.id.turbo2_value);
        turbo3_value=(TextView)findViewById(R.id.turbo3_value);
        shengyu_licheng_showtxt = (TextView)findViewById(R.id.shengyu_licheng_showtxt);
        shengyu_licheng_layout = (LinearLayout)findViewById(R.id.shengyu_licheng_layout);

        // The picker starts at position 0. showShengYuliCheng moves it once the device reports its
        // flag.
        shengYuliChengOptions = new OptionsPickerView<>(DeviceSetDetail2.this);
        shengYuliChengItems = new ArrayList<OptionsPickerItem>();
        OptionsPickerItem gbXiansuKaiGuanItem1 = new OptionsPickerItem(1L,MILEAGE_SWITCH_SELECTED_LABEL[0],MILEAGE_SWITCH_SELECTED_VALUE[0]);
        OptionsPickerItem gbXiansuKaiGuanItem2 = new OptionsPickerItem(2L,MILEAGE_SWITCH_SELECTED_LABEL[1],MILEAGE_SWITCH_SELECTED_VALUE[1]);
        shengYuliChengItems.add(gbXiansuKaiGuanItem1);
        shengYuliChengItems.add(gbXiansuKaiGuanItem2);
        shengYuliChengOptions.setPicker(shengYuliChengItems);
        shengYuliChengOptions.setTitle("剩余里程显示开关");
        shengYuliChengOptions.setCyclic(false);
        shengYuliChengOptions.setCancelable(true);
        shengYuliChengOptions.setSelectOptions(0);
        // options1 is the wheel position and indexes shengYuliChengItems. The other two indices
        // are ignored because only one column is set. Choosing position 1 stores "1" and sends
        // flag 1.
        shengYuliChengOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                String tx = shengYuliChengItems.get(options1).getValue();
                String name = shengYuliChengItems.get(options1).getName();

                shengyu_licheng_showtxt.setText(name);
                // The value is written before shengYuLiChengSetting runs, because that method
                // reads it back from this TextView.
                shengyu_licheng_value.setText(tx);
                shengYuLiChengSetting();
                saveShengYuLiChengParams(tx);

            }
        });
        // Tapping the row opens the picker. Nothing is sent until an option is confirmed.
        shengyu_licheng_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               shengYuliChengOptions.show();
            }
        });

    }

    public void jinYinFangDaoSwitch(View view) {
    }

    protected void showShengYuliCheng(int shengYuLiCheng){
        // Only 0 and 1 change the label. Any other reported value leaves the label as it was, but
        // is still passed to setSelectOptions.
        switch (shengYuLiCheng){
            case 0:
                shengyu_licheng_showtxt.setText(MILEAGE_SWITCH_SELECTED_LABEL[0]);
                break;
            case 1:
                shengyu_licheng_showtxt.setText(MILEAGE_SWITCH_SELECTED_LABEL[1]);
                break;
        }
        shengYuliChengOptions.setSelectOptions(shengYuLiCheng);
    }

    @Override
    void notConnected() {
    }

    @Override
    public void onDeviceConnected(String name,String address) {
        super.onDeviceConnected(name, address);
        // Copies this class's mDevice into the base class field of the same name, which this
        // class's own field hides. It then queries every parameter group.
        super.mDevice = mDevice;
        authOK();
    }

    @Override
    protected void parseMCU(byte[] data) {
        byte[] _CTL_data = data;
        // A usable frame has at least 22 bytes: 18 leading bytes, two command bytes, and two
        // trailing bytes outside the payload. Null or shorter frames are ignored.
        if (_CTL_data == null || _CTL_data.length < 22) {
            return;
        }
        // command is bytes 18 and 19. value runs from byte 20 up to, but not including, the last
        // two bytes, so a 25-byte frame gives a 3-byte payload and a 22-byte frame an empty one.
        byte[] command = Arrays.copyOfRange(_CTL_data, 18, 20);
        byte[] value = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
        // 剩余里程参数
        if (((command[0] & 0xff) == 146)
                && ((command[1] & 0xff) == 15)) {
            // Branches where the first command byte is 146 fill the UI from the payload. Branches
            // where it is 145 only show a toast when the status byte is 0. The & 0xff turns each
            // signed byte into 0 to 255 so it can equal 146. The second command byte picks the
            // group: 15 is mileage, 19 speed, 14 gears and 20 limits. An empty payload makes
            // value[0] throw, and the catch below absorbs that.
            try {
                    shengyu_licheng_value.setText(String.valueOf(value[0]));
                    // value[0] widens to an int with its sign, so only a raw 0 or 1 matches a case
                    // in showShengYuliCheng.
                    showShengYuliCheng(value[0]);
                    checkShengYuliCheng(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(((command[0] & 0xff) == 145)
                && ((command[1] & 0xff) == 15)){
            try {
                // Takes the same range as value. A 0 in the first byte shows the success toast,
                // and any other status shows nothing.
                byte [] org= Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
                if(org!=null&&org.length>0){
                    if(org[0]==0){
                        ToastUtil.showInfoToast(DeviceSetDetail2.this,"设置成功",ToastUtil.Position.TOP);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(((command[0] & 0xff) == 146)
                && ((command[1] & 0xff) == 19)){
            byte [] org= Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
            // Speed replies need four payload bytes, and shorter ones are dropped without a
            // message. The check hook runs after the TextViews are updated.
            if(org!=null&&org.length>=4){
               setCurSuduParams(org);
               checkSuduValue(org);
            }
        }else if(((command[0] & 0xff) == 145)
                && ((command[1] & 0xff) == 19)){
            try {
                // Same status handling as the mileage acknowledgement, here for the speed group.
                byte [] org= Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
                if(org!=null&&org.length>0){
                    if(org[0]==0){
                        ToastUtil.showInfoToast(DeviceSetDetail2.this,"设置成功",ToastUtil.Position.TOP);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(((command[0] & 0xff) == 146)
                && ((command[1] & 0xff) == 14)){
            byte [] org= Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
            // Gear replies need the full 13 bytes, and shorter ones are dropped without a message.
            // The check hook runs after the TextViews are updated.
            if(org!=null&&org.length>=13){
                setCurDangWeiParams(org);
                checkDangWeiValue(org);
            }
        }else if(((command[0] & 0xff) == 145)
                && ((command[1] & 0xff) == 14)){
            try {
                // Same status handling as the other acknowledgements, here for the gear group.
                byte [] org= Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
                if(org!=null&&org.length>0){
                    if(org[0]==0){
                        ToastUtil.showInfoToast(DeviceSetDetail2.this,"设置成功",ToastUtil.Position.TOP);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(((command[0] & 0xff) == 146)
                && ((command[1] & 0xff) == 20)){
            byte [] org= Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
            // Limit replies need three bytes, and shorter ones are dropped without a message. The
            // check hook runs after the TextViews are updated.
            if(org!=null&&org.length>=3){
                setCloudPowerParams(org);
                checkYunDongliValue(org);
            }
        }else if(((command[0] & 0xff) == 145)
                && ((command[1] & 0xff) == 20)){
            try {
                // Same status handling as the other acknowledgements, here for the limit group.
                byte [] org= Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
                if(org!=null&&org.length>0){
                    if(org[0]==0){
                        ToastUtil.showInfoToast(DeviceSetDetail2.this,"设置成功",ToastUtil.Position.TOP);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void parseBLE_MCU(Bundle extend,byte[] data) {
       // uuid selects the characteristic. dataFrom is read here but is only consulted for the sync
       // characteristic.
       String uuid = extend.getString("uuid");
       String dataFrom = extend.getString("dataFrom");
       if(data!=null){
          // For write-parameter replies, only index 9 with a first org byte of 0 shows the success
          // toast. An empty org shows an error toast instead.
          if(uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)){
              BLEDataProtocol mBLEDataProtocol = new BLEDataProtocol(data);
              if(mBLEDataProtocol.getOrg().length>0){
                  switch (mBLEDataProtocol.getIndex()){
                      case 9:
                          if(mBLEDataProtocol.getOrg()[0]==0){
                              ToastUtil.showInfoToast(DeviceSetDetail2.this,"设置成功",ToastUtil.Position.TOP);
                          }
                          break;
                      default:
                          break;
                  }
              }else{
                  ToastUtil.showErrorToast(DeviceSetDetail2.this,"数据异常",ToastUtil.Position.TOP);
              }
          }else if(uuid.equals(CGGattAttributes.SPIRIT_PARAM_RST)){
              // Reset replies are parsed, but no index has a case, so nothing follows from them.
              BLEDataProtocol mBLEDataProtocol = new BLEDataProtocol(data);
              switch (mBLEDataProtocol.getIndex()){
                  default:
                      break;
              }
          } else if (uuid.equals(CGGattAttributes.SPIRIT_SYNCDATA)) {
                // Only notifications rebuild the vehicle state. Other sources on the sync
                // characteristic are ignored.
                if(dataFrom.equals("NOTIFY")){
                    try {
                        initInstrument(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                 }
             }
       }
    }
    private void initInstrument(byte[] data) {
        try {
            // On an exception, the previous mElectricCar stays in place.
            mElectricCar = ElectricCar.createElectricCar(mElectricCar,data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onRefresh() {
        connect();
    }

    private void sendCommand() {
    }


    public void onMoreSet(View view) {
        // Requires a live connection. It forwards the original intent extra rather than mDevice,
        // so the next screen receives the same serialized device this one started with.
        if (!BluetoothProxy.getInstance().isConnected()) {
            ToastUtil.showInfoToast(this, "蓝牙连接中...", ToastUtil.Position.TOP);
        } else {
            Intent intent = new Intent(this, MoreSetActivity.class);
            intent.putExtra("CarWizardMessageObj", getIntent().getSerializableExtra("CarWizardMessageObj"));
            startActivity(intent);
        }
    }

    public void onSmartSet(View view) {

        // A null view skips the connection check, so calling onSmartSet(null) opens smart config
        // whatever the connection state.
        if (view != null && !BluetoothProxy.getInstance().isConnected()) {
            ToastUtil.showInfoToast(this, "蓝牙连接中...", ToastUtil.Position.TOP);
        } else {
            Intent intent = new Intent(this, SmartConfigConditionActivity.class);
            intent.putExtra("CarWizardMessageObj", getIntent().getSerializableExtra("CarWizardMessageObj"));
            startActivityForResult(intent, REQUEST_CODE_SMART_CONFIG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-OK result from smart config is handled. Of those, only BT_NOT_CONNECT closes
        // this screen as well.
        if (requestCode == REQUEST_CODE_SMART_CONFIG && resultCode != RESULT_OK) {
            if (resultCode == SmartConfigConditionActivity.BT_NOT_CONNECT) {
                finish();
            }
        }
    }
    /**
     * Each setting dialog calls its save hook with the raw entered text after calling the packing
     * method. The hooks are empty here for a subclass to override, and they run even when the
     * packing method refused an out-of-range value.
     */
    protected void saveZuiGaoXianSuParams(String params){}
    protected void saveTuiCheSuDuParams(String params){}
    protected void saveDaoCheSuDuParams(String params){}
    protected void saveYiJianXiuFuParams(String params){}
    protected void saveZhiChiDangWeiGeShuParams(String params){}
    protected void saveDangWei1NameParams(String params){}
    protected void saveDangwei1XiansuParams(String params){}
    protected void saveDangwei1XianliuParams(String params){}
    protected void saveDangwei1JiasuParams(String params){}
    protected void saveDangwei1JiansuParams(String params){}
    protected void saveDangWei2NameParams(String params){}
    protected void saveDangwei2XiansuParams(String params){}
    protected void saveDangwei2XianliuParams(String params){}
    protected void saveDangwei2JiasuParams(String params){}
    protected void saveDangwei2JiansuParams(String params){}
    protected void saveDangWei3NameParams(String params){}
    protected void saveDangwei3XiansuParams(String params){}
    protected void saveDangwei3XianliuParams(String params){}
    protected void saveDangwei3JiasuParams(String params){}
    protected void saveDangwei3JiansuParams(String params){}
    protected void saveTurbo1Params(String params){}
    protected void saveTurbo2Params(String params){}
    protected void saveTurbo3Params(String params){}
    protected void saveShengYuLiChengParams(String params){}
    /**
     * Each check hook receives the payload after parseMCU has already shown it on screen. They are
     * empty here for a subclass to override.
     */
    protected void checkSuduValue(byte[] data){}
    protected void checkDangWeiValue(byte[] data){}
    protected void checkYunDongliValue(byte[] data){}
    protected void checkShengYuliCheng(byte[] data){}
}
