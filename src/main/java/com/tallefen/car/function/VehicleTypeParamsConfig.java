/*
 * Pushes the vehicle-type settings held in a VTParamsRK410 to a Bluetooth device as a chain of
 * command packets. start() validates its inputs and sends the first group. Each later group is
 * sent only when parseMCU() receives a reply to the previous group whose status byte is zero, so
 * incoming frames must be passed to parseMCU() for the chain to move on. A 5-second timer started
 * with the first group reads UE_PARAMS_SET and offers a retry dialog unless stop() was called. UI
 * progress is reported through the optional ConfigParamsUIListener.
 */
package com.tallefen.car.function;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.akexorcist.bluetoothspp.ByteConvert;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.VTParamsRK410;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import java.util.Arrays;

/*
 * 按顺序下发车型UE参数：电机 -> 电池 -> 速度 -> 档位 -> 电控 -> 云动力 -> 中控
 * 每一步收到设备的成功应答后再发送下一步
 */
public class VehicleTypeParamsConfig {
    private Context context;
    private CGDevice mDevice;
    private VTParamsRK410 params410;
    /**
     * Written from parseMCU() and read by the delayed watchdog runnable. Only the central-control
     * reply branch sets it to 1, and no shown code sets it back to 0, so once a run completes any
     * later watchdog stays silent.
     */
    private volatile int UE_PARAMS_SET = 0;//这个表示UE参数返回的状态，为0代表未返回，为1代表已经返回了

    /**
     * Set only by stop() and read only by showConfigFailureDialog(), where it suppresses the
     * timeout dialog. It is never cleared, so after stop() this instance shows no more dialogs.
     */
    private boolean isStop = false;

    public VehicleTypeParamsConfig(Context context) {
        this.context = context;
    }

    /**
     * Both setters must be called before start(), because every packet builder reads params410 and
     * the device serial number. On a failed check the unfinished UI is signalled and nothing is
     * sent.
     */
    public void start() {
        if (params410 == null || mDevice == null || TextUtils.isEmpty(mDevice.getSpiritSn())) {
            showUnfinishUI();
            // Missing parameters are reported first, and only then is the device or its serial
            // number blamed.
            if (params410 == null) {
                ToastUtil.showWarnToast(context, "待配置参数值为空", ToastUtil.Position.TOP);
            } else if (mDevice != null && !TextUtils.isEmpty(mDevice.getSpiritSn())) {
                ToastUtil.showWarnToast(context, "数据异常", ToastUtil.Position.TOP);
            } else {
                ToastUtil.showWarnToast(context, "设备序列号为空", ToastUtil.Position.TOP);
            }
        } else {
            ueParamsSetting();
        }
    }

    public void stop() {
        isStop = true;
    }

    /**
     * Expects a full reply frame: bytes 18 and 19 hold the command id and the payload runs from
     * byte 20 up to the last two bytes, which are excluded. For a 24-byte frame the payload is
     * bytes 20 and 21. The first copy sits outside any try block, so a frame shorter than 18 bytes
     * throws to the caller. Frames whose id matches no branch are ignored.
     */
    public void parseMCU(byte[] data) {
        byte[] command = Arrays.copyOfRange(data, 18, 20);
        // The motor reply advances the chain to the battery step. Each branch below follows the
        // same pattern: advance on status 0, otherwise toast and stop.
        if (((command[0] & 0xff) == 0x91)
                && ((command[1] & 0xff) == 0x02)) {
            try {
                byte[] org = Arrays.copyOfRange(data, 20, data.length - 2);
                // The first payload byte is the status, and 0 means success. A 22-byte frame gives
                // an empty payload, so this index throws and the catch shows the exception toast
                // instead.
                if (org[0] == 0) {
                    Log.d("cyy", "------电机参数设置成功!");
                    setBatteryParame();
                } else {
                    ToastUtil.showErrorToast(context, "电机参数设置失败!", ToastUtil.Position.TOP);
                }

            } catch (Exception e) {
                ToastUtil.showErrorToast(context, "电机参数设置异常!", ToastUtil.Position.TOP);
            }


        } else if (((command[0] & 0xff) == 0x91)
                && ((command[1] & 0xff) == 0x03)) {
            try {
                byte[] org = Arrays.copyOfRange(data, 20, data.length - 2);
                if (org[0] == 0) {
                    Log.d("cyy", "------电池参数设置成功!");
                    suduSetting();
                } else {
                    ToastUtil.showErrorToast(context, "电池参数设置失败!", ToastUtil.Position.TOP);
                }
            } catch (Exception e) {
                ToastUtil.showErrorToast(context, "电池参数设置异常!", ToastUtil.Position.TOP);
            }
        } else if (((command[0] & 0xff) == 0x91)
                && ((command[1] & 0xff) == 0x13)) {
            try {
                byte[] org = Arrays.copyOfRange(data, 20, data.length - 2);
                if (org[0] == 0) {
                    Log.d("cyy", "------速度参数设置成功!");
                    requestDangWeiSetting();
                } else {
                    ToastUtil.showErrorToast(context, "速度参数设置失败", ToastUtil.Position.TOP);
                }
            } catch (Exception e) {
                ToastUtil.showErrorToast(context, "速度参数设置异常", ToastUtil.Position.TOP);
            }
        } else if (((command[0] & 0xff) == 0x91)
                && ((command[1] & 0xff) == 0x0e)) {
            try {
                byte[] org = Arrays.copyOfRange(data, 20, data.length - 2);
                // The length check turns an empty payload into the failure toast rather than the
                // exception toast. This is the only difference from the unchecked branches.
                if (org != null && org.length > 0 && org[0] == 0) {
                    Log.d("cyy", "------档位参数设置成功!");
                    requestElecControlSetting();
                } else {
                    ToastUtil.showErrorToast(context, "档位参数设置失败", ToastUtil.Position.TOP);
                }
            } catch (Exception e) {
                ToastUtil.showErrorToast(context, "档位参数设置异常", ToastUtil.Position.TOP);
            }
        } else if (((command[0] & 0xff) == 0x91)
                && ((command[1] & 0xff) == 0x12)) {
            try {
                byte[] org = Arrays.copyOfRange(data, 20, data.length - 2);
                // Electronic-control success moves on to the cloud-power step. The next branch
                // then leads to the central-control step.
                if (org[0] == 0) {
                    Log.d("cyy", "------电控参数设置成功!");
                    setCloudPowerParams();
                } else {
                    ToastUtil.showErrorToast(context, "电控参数设置失败", ToastUtil.Position.TOP);
                }
            } catch (Exception e) {
                ToastUtil.showErrorToast(context, "电控参数设置异常", ToastUtil.Position.TOP);
            }
        } else if (((command[0] & 0xff) == 0x91)
                && ((command[1] & 0xff) == 0x14)) {
            try {
                byte[] org = Arrays.copyOfRange(data, 20, data.length - 2);
                if (org != null && org.length > 0 && org[0] == 0) {
                    Log.d("cyy", "------云动力参数设置成功!");
                    requestControlParamsSetting();
                } else {
                    ToastUtil.showErrorToast(context, "云动力参数设置失败", ToastUtil.Position.TOP);
                }
            } catch (Exception e) {
                ToastUtil.showErrorToast(context, "云动力参数设置异常", ToastUtil.Position.TOP);
            }
        } else if (((command[0] & 0xff) == 0x91)
                && ((command[1] & 0xff) == 0x04)) {
            try {
                byte[] org = Arrays.copyOfRange(data, 20, data.length - 2);
                // Central control is the last group, so a success here calls nothing further.
                if (org[0] == 0) {
                    Log.d("cyy", "中控参数设置成功");
                } else {
                    ToastUtil.showErrorToast(context, "中控参数设置失败", ToastUtil.Position.TOP);
                }
                // The flag is set and the finish UI is shown whatever the status byte was. A
                // failing final reply still stops the watchdog dialog, but an exception on an
                // empty payload skips both steps.
                UE_PARAMS_SET = 1;
                showFinishUI();
            } catch (Exception e) {
                ToastUtil.showErrorToast(context, "中控参数设置异常", ToastUtil.Position.TOP);
            }
        } else if (((command[0] & 0xff) == 0x91)
                && ((command[1] & 0xff) == 0x0f)) {
            try {
                byte[] org = Arrays.copyOfRange(data, 20, data.length - 2);
                if (org != null && org.length > 0 && org[0] == 0) {
                    Log.d("cyy", "剩余里程显示设置成功!");
                } else {
                    ToastUtil.showErrorToast(context, "剩余里程显示设置失败", ToastUtil.Position.TOP);
                }
            } catch (Exception e) {
                ToastUtil.showErrorToast(context, "剩余里程显示设置异常", ToastUtil.Position.TOP);
            }
        }
    }

    public void setmDevice(CGDevice mDevice) {
        this.mDevice = mDevice;
    }

    public void setParams410(VTParamsRK410 params410) {
        this.params410 = params410;
    }

    /**
     * The three show helpers forward to the listener when one is set and otherwise do nothing.
     */
    private void showStartUI() {
        if (configParamsUIListener != null) {
            configParamsUIListener.showStartUI();
        }
    }

    private void showFinishUI() {
        if (configParamsUIListener != null) {
            configParamsUIListener.showFinishUI();
        }
    }

    private void showUnfinishUI() {
        if (configParamsUIListener != null) {
            configParamsUIListener.showUnfinishUI();
        }
    }

    /**
     * The motor group goes out at once and the mileage switch follows 50 ms later, so the two
     * requests interleave with the chain. new Handler() binds to the calling thread's Looper, so
     * this must run on a thread that has one. A retry from the dialog re-enters here and posts
     * another watchdog.
     */
    private void ueParamsSetting() {
        showStartUI();
        requestElecParamsSetting();
        //显示不显示剩余里程
        if (!TextUtils.isEmpty(params410.getMileageSwitch())) {
            if ("1".equals(params410.getMileageSwitch())) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BTProtocol.requestShengYuLiCheng(BluetoothProxy.getInstance().getBluetoothSPP(),
                                mDevice.getSpiritSn(), new byte[]{1});
                    }
                }, 50);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BTProtocol.requestShengYuLiCheng(BluetoothProxy.getInstance().getBluetoothSPP(),
                                mDevice.getSpiritSn(), new byte[]{0});
                    }
                }, 50);
            }
        }

        // A single 5000 ms deadline covers the whole chain, not one step. If the central-control
        // reply has not arrived by then, the dialog appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (UE_PARAMS_SET == 0) {
                    showConfigFailureDialog();
                }
            }
        }, 5000);
    }

    /**
     * Retry restarts from the motor group. Declining reports the finish UI, not the unfinished
     * one. With isStop set, nothing happens.
     */
    private void showConfigFailureDialog() {
        if (!isStop) {
            new AlertDialogWrapper.Builder(context)
                    .setTitle(R.string.please_note).setMessage(R.string.ue410_params_set_note)
                    .setCancelable(false)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ueParamsSetting();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.not_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showFinishUI();
                }
            }).show();
        }
    }

    //电机参数
    private void requestElecParamsSetting() {
        try {
            // Layout: five one-byte fields, then the motor-forward integer as the four bytes
            // ByteConvert.intToBytes returns, or four zeros when it is empty. Byte.parseByte
            // accepts -128..127, so "200" or a null field throws and lands in the catch below.
            byte[] orgs = new byte[9];
            String dianjijiaodu = params410.getMotorHallAngle();
            String xianxu = params410.getMotorPhaseSequence();
            String xianliu = params410.getMotorMaxElectric();
            String jiduishu = params410.getPolepairs();
            String lujing = params410.getWheelSize();
            String zhenzhuan = params410.getMotorForward();
            orgs[0] = Byte.parseByte(dianjijiaodu);
            orgs[1] = Byte.parseByte(xianxu);
            orgs[2] = Byte.parseByte(xianliu);
            orgs[3] = Byte.parseByte(jiduishu);
            orgs[4] = Byte.parseByte(lujing);
            if (!TextUtils.isEmpty(zhenzhuan)) {
                byte[] zhenzhuanBytes = ByteConvert.intToBytes(Integer.parseInt(zhenzhuan));
                orgs[5] = zhenzhuanBytes[0];
                orgs[6] = zhenzhuanBytes[1];
                orgs[7] = zhenzhuanBytes[2];
                orgs[8] = zhenzhuanBytes[3];
            } else {
                orgs[5] = 0x0;
                orgs[6] = 0x0;
                orgs[7] = 0x0;
                orgs[8] = 0x0;
            }
            BTProtocol.requestMoreSet(BluetoothProxy.getInstance().getBluetoothSPP(),
                    mDevice.getSpiritSn(), orgs);
        } catch (Exception e) {
            ToastUtil.showErrorToast(context, "电机参数设置异常", ToastUtil.Position.TOP);
            showUnfinishUI();
        }
    }

    private void setBatteryParame() {
        try {
            // Layout: three parsed bytes, five coefficient bytes, then three two-byte voltages.
            byte[] orgs = new byte[14];
            orgs[0] = Byte.parseByte(params410.getBatteryNominalVoltage());
            orgs[1] = Byte.parseByte(params410.getBatteryNum());
            orgs[2] = Byte.parseByte(params410.getBatteryRatedCapacity());
            // formatValue maps empty or null strings to 0. A non-numeric string throws
            // NumberFormatException into this method's catch.
            setDiffBatteryValue(orgs, formatValue(params410.getDischargeCoefficient()),
                    formatValue(params410.getBatteryAttenuationCoefficient()),
                    formatValue(params410.getTemperatureCoefficient()),
                    formatValue(params410.getDefaultCrusingDis()),
                    formatValue(params410.getCrusiseDisCpsParameter()),
                    formatValue(params410.getEmptyUpperlimitVoltage()),
                    formatValue(params410.getEmptyLowerlimitVoltage()),
                    formatValue(params410.getEmptyWarnVoltage()));
            BTProtocol.requestBattery(BluetoothProxy.getInstance().getBluetoothSPP(),
                    mDevice.getSpiritSn(), orgs);
        } catch (Exception e) {
            ToastUtil.showErrorToast(context, "电池参数设置异常", ToastUtil.Position.TOP);
            showUnfinishUI();
        }
    }

    private void setDiffBatteryValue(byte[] orgs, int fangDianXiSuValue,
                                     int suiJianXiSuValue, int wenDuXiSuValue,
                                     int xuHangValue, int xuHangBuCangValue,
                                     int shangXianDYValue, int xiaXianDYValue,
                                     int gjDYValue) {
        // These ints are narrowed with a cast, so out-of-range values wrap instead of failing: 300
        // becomes 44.
        orgs[3] = (byte) fangDianXiSuValue;
        orgs[4] = (byte) suiJianXiSuValue;
        orgs[5] = (byte) wenDuXiSuValue;
        orgs[6] = (byte) xuHangValue;
        orgs[7] = (byte) xuHangBuCangValue;

        // Only elements 2 and 3 of the four-byte conversion are kept for each voltage. The motor
        // step, by contrast, sends all four.
        byte[] shangXian = ByteConvert.intToBytes(shangXianDYValue);
        orgs[8] = shangXian[2];
        orgs[9] = shangXian[3];
        byte[] xiaXianDY = ByteConvert.intToBytes(xiaXianDYValue);
        orgs[10] = xiaXianDY[2];
        orgs[11] = xiaXianDY[3];
        byte[] gjDY = ByteConvert.intToBytes(gjDYValue);
        orgs[12] = gjDY[2];
        orgs[13] = gjDY[3];
    }

    private int formatValue(String valueStr) {
        int value = 0;
        if (!TextUtils.isEmpty(valueStr)) {
            value = Integer.parseInt(valueStr);
        }
        return value;
    }

    /**
     * Push and back speeds are stored as colon-separated pairs, and only the second field is sent:
     * "3:12" yields 12. A value without a colon throws ArrayIndexOutOfBoundsException, which the
     * catch handles.
     */
    private void suduSetting() {
        try {
            byte[] orgs = new byte[4];
            String xiansu = params410.getHighestSpeed();
            String tuiche = params410.getPushSpeed();
            String daoche = params410.getBackSpeed();
            String yijianxiufu = params410.getRepairSpeed();
            orgs[0] = Byte.parseByte(xiansu);
            orgs[1] = Byte.parseByte(tuiche.split(":")[1]);
            orgs[2] = Byte.parseByte(daoche.split(":")[1]);
            orgs[3] = Byte.parseByte(yijianxiufu);
            BTProtocol.requestSuduParams(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), orgs);
        } catch (Exception e) {
            ToastUtil.showErrorToast(context, "速度参数设置异常", ToastUtil.Position.TOP);
            showUnfinishUI();
        }
    }

    //档位参数，这个里面需要两个字段做趟处理
    private void requestDangWeiSetting() {
        try {
            // Byte 0 is the gear count, followed by up to three four-byte groups.
            // "1|2|3|4:5|6|7|8" fills bytes 1 to 8 and leaves 9 to 12 at zero. A fourth group
            // would write past index 12 and be caught. The gear count is not checked against the
            // number of groups.
            byte[] orgs = new byte[13];
            orgs[0] = Byte.parseByte(params410.getGearsNum());
            String gearsParas = params410.getGearsParameter();
            // When the gear parameter string is empty, nothing is sent and no UI is signalled. The
            // chain then ends only through the 5-second watchdog.
            if (!TextUtils.isEmpty(gearsParas)) {
                String[] dwgroup = gearsParas.split(":");
                int index = 1;
                for (int i = 0; i < dwgroup.length; i++) {
                    // The pipe must be escaped because String.split takes a regex. Each group
                    // needs at least four fields, or the missing index throws into the catch.
                    String[] dwparas = dwgroup[i].split("\\|");
                    orgs[index] = Byte.parseByte(dwparas[0]);
                    orgs[index + 1] = Byte.parseByte(dwparas[1]);
                    orgs[index + 2] = Byte.parseByte(dwparas[2]);
                    orgs[index + 3] = Byte.parseByte(dwparas[3]);
                    index += 4;
                }
                BTProtocol.requestDangWeiParams(BluetoothProxy.getInstance().getBluetoothSPP(),
                        mDevice.getSpiritSn(), orgs);
            }
        } catch (Exception e) {
            ToastUtil.showErrorToast(context, "档位参数设置异常", ToastUtil.Position.TOP);
            showUnfinishUI();
        }
    }

    private void requestElecControlSetting() {
        try {
            // Two bytes: the PWM switch time followed by the PWM dead-zone time.
            byte[] orgs = new byte[]{Byte.parseByte(params410.getPwmSwitchTime()),
                    Byte.parseByte(params410.getPwmDeadzoneTime())};
            BTProtocol.requestElecControlParamsSetting(BluetoothProxy.getInstance()
                    .getBluetoothSPP(), mDevice.getSpiritSn(), orgs);
        } catch (Exception e) {
            ToastUtil.showErrorToast(context, "电控参数设置异常", ToastUtil.Position.TOP);
            showUnfinishUI();
        }
    }

    private void setCloudPowerParams() {
        try {
            String turbo = params410.getTurbo();
            if (!TextUtils.isEmpty(turbo)) {
                String[] turboGroup = turbo.split(":");
                // One to three colon-separated values are accepted and missing ones are padded
                // with zero, so "3:5" sends {3, 5, 0}. "::" splits to zero elements, because
                // trailing empty strings are dropped, and so takes the warning path.
                if (turboGroup.length > 0 && turboGroup.length <= 3) {
                    byte[] orgs = new byte[3];
                    for (int i = 0; i < 3; i++) {
                        if (i < turboGroup.length) {
                            orgs[i] = Byte.parseByte(turboGroup[i]);
                        } else {
                            orgs[i] = Byte.parseByte("0");
                        }
                    }

                    BTProtocol.setCloudPowerParams(BluetoothProxy.getInstance().getBluetoothSPP(),
                            mDevice.getSpiritSn(), orgs);

                } else {
                    showUnfinishUI();
                    ToastUtil.showWarnToast(context, "云动力参数异常", ToastUtil.Position.TOP);
                }
            } else {
                showUnfinishUI();
                ToastUtil.showWarnToast(context, "云动力参数异常", ToastUtil.Position.TOP);
            }
        } catch (Exception e) {
            ToastUtil.showErrorToast(context, "云动力参数异常", ToastUtil.Position.TOP);
            showUnfinishUI();
        }
    }

    private void requestControlParamsSetting() {
        try {
            // Nine single-byte settings are sent in this fixed order. Any value outside -128..127,
            // or null, aborts the step through the catch.
            byte[] orgs = new byte[]{Byte.parseByte(params410.getShakeLevel()),
                    Byte.parseByte(params410.getShakeAlarmType()),
                    Byte.parseByte(params410.getLcdDisplayType()),
                    Byte.parseByte(params410.getAutoHold()),
                    Byte.parseByte(params410.getAutoFortify()),
                    Byte.parseByte(params410.getLockSwitch()),
                    Byte.parseByte(params410.getSpeedLimitSwitch()),
                    Byte.parseByte(params410.getDefaultPwmSpeedLimit()),
                    Byte.parseByte(params410.getHornVolume())};
            BTProtocol.requestCenterControlParamsSetting(BluetoothProxy.getInstance()
                    .getBluetoothSPP(), mDevice.getSpiritSn(), orgs);
        } catch (Exception e) {
            ToastUtil.showErrorToast(context, "中控参数异常", ToastUtil.Position.TOP);
            showUnfinishUI();
        }
    }

    /**
     * These callbacks are invoked from start(), from parseMCU() and the packet builders, and from
     * the watchdog dialog. They therefore run on whatever thread delivers those calls.
     */
    public interface ConfigParamsUIListener {
        void showStartUI();

        void showFinishUI();

        void showUnfinishUI();
    }

    /**
     * This listener is optional: while it is null, every UI notification is silently dropped.
     */
    private ConfigParamsUIListener configParamsUIListener;

    public void setConfigParamsUIListener(ConfigParamsUIListener configParamsUIListener) {
        this.configParamsUIListener = configParamsUIListener;
    }
}
