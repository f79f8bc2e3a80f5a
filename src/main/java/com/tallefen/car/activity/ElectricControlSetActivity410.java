/*
 * Reads and writes two PWM parameters (pwmkaiguanshijian and pwmsiqushijian) on a device over
 * Bluetooth. Each resume reconnects through both MAC addresses of the device, and a completed
 * connection calls authOK, which requests the current values. parseMCU decodes replies: command
 * 0x92 0x12 carries the two values, which fill the text fields, and 0x91 0x12 carries the result
 * of a setting. Editing either value in a number dialog writes the field first and then sends both
 * fields as one two-byte setting request, so the text fields are the state shared between display
 * and sending.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import java.util.Arrays;

public class ElectricControlSetActivity410 extends BTBaseActivity{

    /**
     * Hold the values as signed decimal text and are also the source read by
     * requestCurrentParamsSetting.
     */
    protected TextView pwmkaiguanshijianText;
    protected TextView pwmsiqushijianText;

    public static final int ELECTRIC_CONTROL_SET_CODE = 13;

    @Override
    protected void initView() {

        setContentView(R.layout.activity_electric_control_set);

        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");

        pwmkaiguanshijianText = (TextView) findViewById(R.id.pwm_kaiguanshijian_value);
        pwmsiqushijianText = (TextView) findViewById(R.id.pwm_siqushijian_value);


    }

    @Override
    public boolean onSupportNavigateUp() {
        setResult(RESULT_OK);
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        onRefresh();
    }

    /**
     * The dialog is prefilled with the current value; input is written to the field before the
     * request because the request reads both fields.
     */
    public void pwmKaiGuanShiJianSetting(View view){

        new MaterialDialog.Builder(this)
                .title(getString(R.string.pwm_kaiguanshijian_label))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", pwmkaiguanshijianText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                        // The number keyboard limits the characters but not the range, so values
                        // outside -128..127 are only caught when sending.
                        if(!TextUtils.isEmpty(charSequence)){
                            pwmkaiguanshijianText.setText(charSequence.toString());
                            requestCurrentParamsSetting();
                            savePwmkaiguanshijianParams(charSequence.toString());

                        }else{
                            ToastUtil.showInfoToast(ElectricControlSetActivity410.this,getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }

                    }
                })
                .show();
    }

    public void pwmSiQuShiJianSetting(View view){

        new MaterialDialog.Builder(this)
                .title(getString(R.string.pwm_siqushijian_label))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", pwmsiqushijianText.getText(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                        if(!TextUtils.isEmpty(charSequence)){
                            pwmsiqushijianText.setText(charSequence.toString());
                            requestCurrentParamsSetting();
                            savePwmsiqushijianParams(charSequence.toString());
                        }else{
                            ToastUtil.showInfoToast(ElectricControlSetActivity410.this,getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                        }

                    }
                })
                .show();

    }

    protected void savePwmkaiguanshijianParams(String value) {

    }
    protected void savePwmsiqushijianParams(String value) {

    }

    @Override
    protected void parseMCU(byte[] data) {

        byte[] ctlData = data;

        // Bytes 18 and 19 hold the command code; masking with 0xff compares them as unsigned, so
        // byte -110 matches 0x92.
        byte[] command = Arrays.copyOfRange(ctlData, 18, 20);

        if(((command[0] & 0xff) == 0x92 && (command[1] & 0xff) == 0x12)){

            // The payload runs from offset 20 up to, but not including, the last two bytes: a
            // 24-byte frame gives a payload of bytes 20 and 21.
            byte[] org = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);

            if(org != null && org.length > 0){
                setCurrentParams(org);
                checkPwmValue(org);
            }
        }else if(((command[0] & 0xff) == 0x91 && (command[1] & 0xff) == 0x12)){
            try{
                // The setting reply is decoded inside the try, so a frame without a status byte
                // only prints a stack trace.
                byte[] states = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);

                // Only status 0 produces a message; any other status is silent.
                if(states[0] == (byte) 0x00){
                    ToastUtil.showInfoToast(this,"设置成功", ToastUtil.Position.TOP);

                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }

    protected void checkPwmValue(byte[] data) {

    }

    @Override
    protected void parseBLE_MCU(Bundle bundle, byte[] data) {

    }

    private void setCurrentParams(byte[] org){
        // Java bytes are signed, so a raw 0xC8 is shown as "-56".
        byte pwmkaiguanshijian = org[0];
        byte pwmsiqushijian = org[1];
        pwmkaiguanshijianText.setText(String.valueOf(pwmkaiguanshijian));
        pwmsiqushijianText.setText(String.valueOf(pwmsiqushijian));
    }

    private void requestCurrentParamsSetting(){
        try{
            byte[] orgs = new byte[2];

            // Byte.parseByte accepts only -128..127, so input such as "200" throws
            // NumberFormatException and lands in the catch below.
            orgs[0] = Byte.parseByte(pwmkaiguanshijianText.getText().toString());

            orgs[1] = Byte.parseByte(pwmsiqushijianText.getText().toString());

            // Both values are always sent together, even when only one was edited.
            BTProtocol.requestElecControlParamsSetting(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn(),orgs);
        }catch(Exception e){
            // invalid input is reported and the fields are re-read from the device
            ToastUtil.showInfoToast(this,"输入值无效", ToastUtil.Position.TOP);
            authOK();
        }

    }


    @Override
    protected void connect() {
        BluetoothProxy.getInstance().autoConnect(this,this,mDevice.getMac(),mDevice.getMac2());
    }

    @Override
    protected String createUploadData() {
        return null;
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        // Requesting the parameters after each connection keeps the fields in step with the
        // device.
        super.onDeviceConnected(name, address);

        authOK();
    }

    @Override
    protected void onActionScreenOff() {
        super.onActionScreenOff();
        // The screen closes when the display turns off, so the next visit starts a fresh
        // connection.
        finish();
    }

    @Override
    protected void authOK() {

        BTProtocol.requestElecControlParams(BluetoothProxy.getInstance().getBluetoothSPP(),mDevice.getSpiritSn());

    }

    @Override
    public void onRefresh() {
        BluetoothProxy.getInstance().getBluetoothSPP();
        connect();
    }
}
