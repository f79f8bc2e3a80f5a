/*
 * Shows and edits nine center-control parameters of a device over Bluetooth. Each parameter is
 * kept as a raw numeric string in a value TextView, and the six choice settings also get a
 * readable label and a picker. On resume the screen connects, queries the parameters once
 * connected, and fills every view from the 0x92 0x04 reply. A change in a picker or number dialog
 * first updates its value TextView, then sends all nine values together as one byte array, then
 * calls an empty protected save hook. A 0x91 0x04 reply whose first payload byte is zero shows a
 * success toast, while a send whose values cannot be parsed re-queries the device instead.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.OptionsPickerItem;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CenterControlSetActivity410 extends BTBaseActivity {

    public static final int CENTER_CONTROL_SET_CODE = 14;

    /**
     * Each label array is parallel to its value array, and every value equals its own index as a
     * string. That lets a protocol value serve directly as a picker index and as an array index;
     * the same holds for every pair below.
     */
    private static final String[] SHAKE_LEVEL_SELECTED_LABEL = new String[]{"强", "中", "弱"};
    private static final String[] SHAKE_LEVEL_SELECTED_VALUE = new String[]{"0", "1", "2"};

    private static final String[] HORN_VOLUME_SELECTED_LABEL = new String[]{"低", "中", "高"};
    private static final String[] HORN_VOLUME_SELECTED_VALUE = new String[]{"0", "1", "2"};

    private static final String[] ALARM_TYPE_SELECTED_LABEL = new String[]{"声光同时", "灯光告警", "声音告警", "铁喇叭告警"};
    private static final String[] ALARM_TYPE_SELECTED_VALUE = new String[]{"0", "1", "2", "3"};

    private static final String[] LCD_DISTYPE_SELECTED_LABEL = new String[]{"电控温度", "电机扭矩", "刹车再生能量"};
    private static final String[] LCD_DISTYPE_SELECTED_VALUE = new String[]{"0", "1", "2"};

    private static final String[] LOCK_SWITCH_SELECTED_LABEL = new String[]{"一键启动锁", "传统钥匙锁"};
    private static final String[] LOCK_SWITCH_SELECTED_VALUE = new String[]{"0", "1"};

    private static final String[] SPEED_LIMIT_SELECTED_LABEL = new String[]{"关闭", "开启"};
    private static final String[] SPEED_LIMIT_SELECTED_VALUE = new String[]{"0", "1"};

    //震动级别
    protected TextView zhendongjibieText;
    /**
     * Holds the readable label for the current value, while the protected TextView above holds the
     * raw number that is actually sent.
     */
    private TextView zhendongjibie_showtxt;
    private LinearLayout zhendongjibie_layout;
    private OptionsPickerView zhendongjibieOptions;
    /**
     * Picker rows in list order; the select listener reads the chosen row by its zero-based index.
     */
    private ArrayList<OptionsPickerItem> zhendongjibieItems;

    //震动告警方式
    protected TextView zhendonggaojingText;
    private TextView zhendonggaojin_showtxt;
    private LinearLayout zhendonggaojin_layout;
    private OptionsPickerView zhenDongGaoJinOptions;
    private ArrayList<OptionsPickerItem> zhenDongGaoJinItems;

    //液晶显示方式
    protected TextView yejingxianshiText;
    private TextView yejingxianshifangsi_showtxt;
    private LinearLayout yejingxianshifangsi_layout;
    private OptionsPickerView yejingxianshifangsiOptions;
    private ArrayList<OptionsPickerItem> yejingxianshifangsiItems;

    /**
     * These two settings are free numbers edited through input dialogs rather than pickers, and
     * they are displayed unsigned, from 0 to 255.
     */
    protected TextView zidongzhucheText;
    protected TextView zidongshefangText;

    //锁开关
    protected TextView suoKaiGuanText;
    private TextView suoKaiGuan_showtxt;
    private LinearLayout suoKaiGuan_layout;
    private OptionsPickerView suoKaiGuanOptions;
    private ArrayList<OptionsPickerItem> suoKaiGuanItems;

    protected TextView gbXiansuKaiGuanText;
    private TextView gbXiansuKaiGuan_showtxt;
    private LinearLayout gbXiansuKaiGuan_layout;
    private OptionsPickerView gbXiansuKaiGuanOptions;
    private ArrayList<OptionsPickerItem> gbXiansuKaiGuanItems;

    /**
     * Edited through a number dialog, but displayed and parsed as a signed byte, so it holds -128
     * to 127.
     */
    protected TextView gbXiansuPWText;

    //喇叭音量大小
    protected TextView labaYingLiangText;
    private TextView labaYingLiang_showtxt;
    private LinearLayout labaYingLiang_layout;
    private OptionsPickerView labaYingLiangOptions;
    private ArrayList<OptionsPickerItem> labaYingLiangItems;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_center_control_set);

        // mDevice supplies the serial number used in every request and the two MAC addresses used
        // by connect; it is read once here.
        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");

        zhendongjibieText = (TextView) findViewById(R.id.zhendongjibie_value);
        zhendonggaojingText = (TextView) findViewById(R.id.zhendonggaojin_value);
        yejingxianshiText = (TextView) findViewById(R.id.yejingxianshifangsi_value);
        zidongzhucheText = (TextView) findViewById(R.id.zidongzhuche_value);
        zidongshefangText = (TextView) findViewById(R.id.zidongshefang_value);
        suoKaiGuanText = (TextView) findViewById(R.id.suoKaiGuan_value);
        gbXiansuKaiGuanText = (TextView) findViewById(R.id.gbXiansuKaiGuan_value);
        gbXiansuPWText = (TextView) findViewById(R.id.gbXiansuPW_value);
        labaYingLiangText = (TextView) findViewById(R.id.labaYingLiang_value);

        zhendongjibie_showtxt = (TextView) findViewById(R.id.zhendongjibie_showtxt);
        zhendonggaojin_showtxt = (TextView) findViewById(R.id.zhendonggaojin_showtxt);
        yejingxianshifangsi_showtxt = (TextView) findViewById(R.id.yejingxianshifangsi_showtxt);
        suoKaiGuan_showtxt = (TextView) findViewById(R.id.suoKaiGuan_showtxt);
        gbXiansuKaiGuan_showtxt = (TextView) findViewById(R.id.gbXiansuKaiGuan_showtxt);
        labaYingLiang_showtxt = (TextView) findViewById(R.id.labaYingLiang_showtxt);

        zhendongjibie_layout = (LinearLayout) findViewById(R.id.zhendongjibie_layout);
        zhendonggaojin_layout = (LinearLayout) findViewById(R.id.zhendonggaojin_layout);
        yejingxianshifangsi_layout = (LinearLayout) findViewById(R.id.yejingxianshifangsi_layout);
        suoKaiGuan_layout = (LinearLayout) findViewById(R.id.suoKaiGuan_layout);
        gbXiansuKaiGuan_layout = (LinearLayout) findViewById(R.id.gbXiansuKaiGuan_layout);
        labaYingLiang_layout = (LinearLayout) findViewById(R.id.labaYingLiang_layout);

        // Must run after the lookups above, because it attaches listeners to the layouts and its
        // pickers write into the TextViews.
        initWidget();

    }

    private void initWidget() {
        zhendongjibieOptions = new OptionsPickerView(this);
        zhendongjibieItems = new ArrayList<>();
        // The first argument counts from 1, but the listener indexes the list by option1, which
        // counts from 0, so row 0 still maps to value "0".
        OptionsPickerItem zhendongjibieItem1 = new OptionsPickerItem(1, SHAKE_LEVEL_SELECTED_LABEL[0], SHAKE_LEVEL_SELECTED_VALUE[0]);
        OptionsPickerItem zhendongjibieItem2 = new OptionsPickerItem(2, SHAKE_LEVEL_SELECTED_LABEL[1], SHAKE_LEVEL_SELECTED_VALUE[1]);
        OptionsPickerItem zhendongjibieItem3 = new OptionsPickerItem(3, SHAKE_LEVEL_SELECTED_LABEL[2], SHAKE_LEVEL_SELECTED_VALUE[2]);

        zhendongjibieItems.add(zhendongjibieItem1);
        zhendongjibieItems.add(zhendongjibieItem2);
        zhendongjibieItems.add(zhendongjibieItem3);

        zhendongjibieOptions.setPicker(zhendongjibieItems);
        zhendongjibieOptions.setTitle("震动级别");
        zhendongjibieOptions.setCyclic(false);
        zhendongjibieOptions.setCancelable(true);
        // Starts on row 0 until showZhenDongJiBie moves the picker to the value reported by the
        // device.
        zhendongjibieOptions.setSelectOptions(0);
        zhendongjibieOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                // For example, choosing row 1 gives value "1" and the label at
                // SHAKE_LEVEL_SELECTED_LABEL[1].
                String tx = zhendongjibieItems.get(option1).getValue();
                String name = zhendongjibieItems.get(option1).getName();

                zhendongjibie_showtxt.setText(name);
                // The raw value must be written before the send below, because
                // requestCurrentParamsSetting reads every value back from these TextViews.
                zhendongjibieText.setText(tx);

                //页面该设置项值变化时，手机自动发送所有页面设置项到Mcu
                requestCurrentParamsSetting();

                //app记录该项设置
                saveZhenDongJiBieParams(tx);
            }
        });

        zhendongjibie_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker at whichever row setSelectOptions last chose.
                zhendongjibieOptions.show();
            }
        });

        //震动告警方式
        zhenDongGaoJinOptions = new OptionsPickerView(this);
        // Same pattern as above, with four rows and values "0" to "3".
        zhenDongGaoJinItems = new ArrayList<>();
        OptionsPickerItem zhenDongGaoJinItem1 = new OptionsPickerItem(1, ALARM_TYPE_SELECTED_LABEL[0], ALARM_TYPE_SELECTED_VALUE[0]);
        OptionsPickerItem zhenDongGaoJinItem2 = new OptionsPickerItem(2, ALARM_TYPE_SELECTED_LABEL[1], ALARM_TYPE_SELECTED_VALUE[1]);
        OptionsPickerItem zhenDongGaoJinItem3 = new OptionsPickerItem(3, ALARM_TYPE_SELECTED_LABEL[2], ALARM_TYPE_SELECTED_VALUE[2]);
        OptionsPickerItem zhenDongGaoJinItem4 = new OptionsPickerItem(4, ALARM_TYPE_SELECTED_LABEL[3], ALARM_TYPE_SELECTED_VALUE[3]);
        zhenDongGaoJinItems.add(zhenDongGaoJinItem1);
        zhenDongGaoJinItems.add(zhenDongGaoJinItem2);
        zhenDongGaoJinItems.add(zhenDongGaoJinItem3);
        zhenDongGaoJinItems.add(zhenDongGaoJinItem4);
        zhenDongGaoJinOptions.setPicker(zhenDongGaoJinItems);
        zhenDongGaoJinOptions.setTitle("震动告警方式");
        zhenDongGaoJinOptions.setCyclic(false);
        zhenDongGaoJinOptions.setCancelable(true);
        zhenDongGaoJinOptions.setSelectOptions(0);
        zhenDongGaoJinOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                String tx = zhenDongGaoJinItems.get(option1).getValue();
                String name = zhenDongGaoJinItems.get(option1).getName();

                zhendonggaojin_showtxt.setText(name);
                zhendonggaojingText.setText(tx);

                //页面该设置项值变化时，手机自动发送所有页面设置项到Mcu
                requestCurrentParamsSetting();

                // Runs after the send attempt, even when parsing failed and a re-query was started
                // instead, because requestCurrentParamsSetting catches every exception.
                saveZhenDongGaoJinParams(tx);
            }
        });

        zhendonggaojin_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zhenDongGaoJinOptions.show();
            }
        });

        // Three rows with values "0" to "2", handled like the pickers above.
        yejingxianshifangsiOptions = new OptionsPickerView(this);
        yejingxianshifangsiItems = new ArrayList<>();
        OptionsPickerItem yejingxianshifangsiItem1 = new OptionsPickerItem(1, LCD_DISTYPE_SELECTED_LABEL[0], LCD_DISTYPE_SELECTED_VALUE[0]);
        OptionsPickerItem yejingxianshifangsiItem2 = new OptionsPickerItem(2, LCD_DISTYPE_SELECTED_LABEL[1], LCD_DISTYPE_SELECTED_VALUE[1]);
        OptionsPickerItem yejingxianshifangsiItem3 = new OptionsPickerItem(3, LCD_DISTYPE_SELECTED_LABEL[2], LCD_DISTYPE_SELECTED_VALUE[2]);
        yejingxianshifangsiItems.add(yejingxianshifangsiItem1);
        yejingxianshifangsiItems.add(yejingxianshifangsiItem2);
        yejingxianshifangsiItems.add(yejingxianshifangsiItem3);
        yejingxianshifangsiOptions.setPicker(yejingxianshifangsiItems);
        yejingxianshifangsiOptions.setTitle("液晶显示方式");
        yejingxianshifangsiOptions.setCyclic(false);
        yejingxianshifangsiOptions.setCancelable(true);
        yejingxianshifangsiOptions.setSelectOptions(0);
        yejingxianshifangsiOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                String tx = yejingxianshifangsiItems.get(option1).getValue();
                String name = yejingxianshifangsiItems.get(option1).getName();

                yejingxianshifangsi_showtxt.setText(name);
                yejingxianshiText.setText(tx);

                //页面该设置项值变化时，手机自动发送所有页面设置项到Mcu
                requestCurrentParamsSetting();

                saveYeJingXianShiFangSiParams(tx);
            }
        });

        yejingxianshifangsi_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yejingxianshifangsiOptions.show();
            }
        });


        // Two rows only, so the valid values are "0" and "1".
        suoKaiGuanOptions = new OptionsPickerView(this);
        suoKaiGuanItems = new ArrayList<>();
        OptionsPickerItem suoKaiGuanItem1 = new OptionsPickerItem(1, LOCK_SWITCH_SELECTED_LABEL[0], LOCK_SWITCH_SELECTED_VALUE[0]);
        OptionsPickerItem suoKaiGuanItem2 = new OptionsPickerItem(2, LOCK_SWITCH_SELECTED_LABEL[1], LOCK_SWITCH_SELECTED_VALUE[1]);
        suoKaiGuanItems.add(suoKaiGuanItem1);
        suoKaiGuanItems.add(suoKaiGuanItem2);
        suoKaiGuanOptions.setPicker(suoKaiGuanItems);
        suoKaiGuanOptions.setTitle("锁开关");
        suoKaiGuanOptions.setCyclic(false);
        suoKaiGuanOptions.setCancelable(true);
        suoKaiGuanOptions.setSelectOptions(0);
        suoKaiGuanOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                String tx = suoKaiGuanItems.get(option1).getValue();
                String name = suoKaiGuanItems.get(option1).getName();

                suoKaiGuan_showtxt.setText(name);
                suoKaiGuanText.setText(tx);

                //页面该设置项值变化时，手机自动发送所有页面设置项到Mcu
                requestCurrentParamsSetting();

                saveSuoKaiGuan(tx);
            }
        });

        suoKaiGuan_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suoKaiGuanOptions.show();
            }
        });


        // Two rows, with values "0" and "1", handled the same way.
        gbXiansuKaiGuanOptions = new OptionsPickerView(this);
        gbXiansuKaiGuanItems = new ArrayList<>();
        OptionsPickerItem gbXiansuKaiGuanItem1 = new OptionsPickerItem(1, SPEED_LIMIT_SELECTED_LABEL[0], SPEED_LIMIT_SELECTED_VALUE[0]);
        OptionsPickerItem gbXiansuKaiGuanItem2 = new OptionsPickerItem(2, SPEED_LIMIT_SELECTED_LABEL[1], SPEED_LIMIT_SELECTED_VALUE[1]);
        gbXiansuKaiGuanItems.add(gbXiansuKaiGuanItem1);
        gbXiansuKaiGuanItems.add(gbXiansuKaiGuanItem2);
        gbXiansuKaiGuanOptions.setPicker(gbXiansuKaiGuanItems);
        gbXiansuKaiGuanOptions.setTitle("国标限速开关");
        gbXiansuKaiGuanOptions.setCyclic(false);
        gbXiansuKaiGuanOptions.setCancelable(true);
        gbXiansuKaiGuanOptions.setSelectOptions(0);
        gbXiansuKaiGuanOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                String tx = gbXiansuKaiGuanItems.get(option1).getValue();
                String name = gbXiansuKaiGuanItems.get(option1).getName();

                gbXiansuKaiGuan_showtxt.setText(name);
                gbXiansuKaiGuanText.setText(tx);

                //页面该设置项值变化时，手机自动发送所有页面设置项到Mcu
                requestCurrentParamsSetting();

                saveGbXiansuKaiGuan(tx);
            }
        });

        gbXiansuKaiGuan_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gbXiansuKaiGuanOptions.show();
            }
        });


        // Three rows, with values "0" to "2", handled the same way.
        labaYingLiangOptions = new OptionsPickerView(this);
        labaYingLiangItems = new ArrayList<>();
        OptionsPickerItem labaYingLiangItem1 = new OptionsPickerItem(1, HORN_VOLUME_SELECTED_LABEL[0], HORN_VOLUME_SELECTED_VALUE[0]);
        OptionsPickerItem labaYingLiangItem2 = new OptionsPickerItem(2, HORN_VOLUME_SELECTED_LABEL[1], HORN_VOLUME_SELECTED_VALUE[1]);
        OptionsPickerItem labaYingLiangItem3 = new OptionsPickerItem(3, HORN_VOLUME_SELECTED_LABEL[2], HORN_VOLUME_SELECTED_VALUE[2]);
        labaYingLiangItems.add(labaYingLiangItem1);
        labaYingLiangItems.add(labaYingLiangItem2);
        labaYingLiangItems.add(labaYingLiangItem3);
        labaYingLiangOptions.setPicker(labaYingLiangItems);
        labaYingLiangOptions.setTitle("喇叭音量大小");
        labaYingLiangOptions.setCyclic(false);
        labaYingLiangOptions.setCancelable(true);
        labaYingLiangOptions.setSelectOptions(0);
        labaYingLiangOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                String tx = labaYingLiangItems.get(option1).getValue();
                String name = labaYingLiangItems.get(option1).getName();

                labaYingLiang_showtxt.setText(name);
                labaYingLiangText.setText(tx);

                //页面该设置项值变化时，手机自动发送所有页面设置项到Mcu
                requestCurrentParamsSetting();

                //app记录该项设置
                saveLabaYingLiang(tx);
            }
        });
        labaYingLiang_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labaYingLiangOptions.show();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // RESULT_OK is returned to the caller before the activity closes.
        setResult(RESULT_OK);
        finish();

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reconnects on every resume, so the parameters are re-queried each time the screen
        // returns.
        onRefresh();
    }

    /**
     * Empty; this setting changes through the picker that initWidget wires to its layout.
     */
    public void zhenDongJiBieSetting(View view) {
    }

    public void zhenDongGaoJinSetting(View view) {
    }

    public void yeJingXianShiFangSiSetting(View view) {
    }

    public void ziDongZhuCheSetting(View view) {

        // Opens a numeric dialog prefilled with the current raw value. An empty entry shows a
        // toast and changes nothing.
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .title(getString(R.string.zidong_zhuche_label))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", zidongzhucheText.getText(), new com.afollestad.materialdialogs.MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(com.afollestad.materialdialogs.MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            // Written before the send for the same reason as in the pickers. The
                            // text is not range-checked here, so requestCurrentParamsSetting
                            // decides whether it can be sent.
                            zidongzhucheText.setText(input.toString());

                            //页面该设置项值变化时，手机自动发送所有页面设置项到Mcu
                            requestCurrentParamsSetting();

                            //app记录该项设置
                            saveZiDongZhuCheParams(input.toString());
                        } else
                            ToastUtil.showInfoToast(CenterControlSetActivity410.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                    }
                }).show();

    }

    public void ziDongSheFangSetting(View view) {
        // Same flow as ziDongZhuCheSetting, for the other unsigned value.
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .title(getString(R.string.zidong_shefang_label))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", zidongshefangText.getText(), new com.afollestad.materialdialogs.MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(com.afollestad.materialdialogs.MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            zidongshefangText.setText(input.toString());

                            //页面该设置项值变化时，手机自动发送所有页面设置项到Mcu
                            requestCurrentParamsSetting();

                            //app记录该项设置
                            saveZiDongSheFangParams(input.toString());
                        } else
                            ToastUtil.showInfoToast(CenterControlSetActivity410.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                    }
                }).show();
    }

    public void gbXiansuPwmSetting(View view) {
        // Unlike the two dialogs above, this value is later parsed with Byte.parseByte. Entries
        // above 127 therefore make the whole send fail and trigger a re-query.
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .title("国标限速PWM缺省值")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(getString(R.string.cancel))
                .input("", gbXiansuPWText.getText(), new com.afollestad.materialdialogs.MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(com.afollestad.materialdialogs.MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            gbXiansuPWText.setText(input.toString());

                            //页面该设置项值变化时，手机自动发送所有页面设置项到Mcu
                            requestCurrentParamsSetting();

                            //app记录该项设置
                            saveGbXiansuPwm(input.toString());
                        } else
                            ToastUtil.showInfoToast(CenterControlSetActivity410.this, getString(R.string.input_cant_null), ToastUtil.Position.TOP);
                    }
                }).show();
    }

    /**
     * Sets the label for a protocol value and moves the picker to the same index. A value outside
     * 0 to 2 leaves the label as it was but is still passed to setSelectOptions.
     */
    protected void showZhenDongJiBie(int gaojingjibie) {
        switch (gaojingjibie) {
            case 0:
                zhendongjibie_showtxt.setText(SHAKE_LEVEL_SELECTED_LABEL[0]);
                break;
            case 1:
                zhendongjibie_showtxt.setText(SHAKE_LEVEL_SELECTED_LABEL[1]);
                break;
            case 2:
                zhendongjibie_showtxt.setText(SHAKE_LEVEL_SELECTED_LABEL[2]);
                break;
        }

        zhendongjibieOptions.setSelectOptions(gaojingjibie);
    }

    /**
     * Four-value variant, covering values 0 to 3.
     */
    protected void showZhenDongGaoJin(int zhenDongGaoJin) {
        switch (zhenDongGaoJin) {
            case 0:
                zhendonggaojin_showtxt.setText(ALARM_TYPE_SELECTED_LABEL[0]);
                break;
            case 1:
                zhendonggaojin_showtxt.setText(ALARM_TYPE_SELECTED_LABEL[1]);
                break;
            case 2:
                zhendonggaojin_showtxt.setText(ALARM_TYPE_SELECTED_LABEL[2]);
                break;
            case 3:
                zhendonggaojin_showtxt.setText(ALARM_TYPE_SELECTED_LABEL[3]);
                break;
        }

        zhenDongGaoJinOptions.setSelectOptions(zhenDongGaoJin);
    }

    protected void showYejingXianshiFangsi(int yejingXianshiFangsi) {
        switch (yejingXianshiFangsi) {
            case 0:
                yejingxianshifangsi_showtxt.setText(LCD_DISTYPE_SELECTED_LABEL[0]);
                break;
            case 1:
                yejingxianshifangsi_showtxt.setText(LCD_DISTYPE_SELECTED_LABEL[1]);
                break;
            case 2:
                yejingxianshifangsi_showtxt.setText(LCD_DISTYPE_SELECTED_LABEL[2]);
                break;
        }

        yejingxianshifangsiOptions.setSelectOptions(yejingXianshiFangsi);
    }

    /**
     * Two-value variant, covering values 0 and 1.
     */
    protected void showSuoKaiGuan(int suokaiguan) {
        switch (suokaiguan) {
            case 0:
                suoKaiGuan_showtxt.setText(LOCK_SWITCH_SELECTED_LABEL[0]);
                break;
            case 1:
                suoKaiGuan_showtxt.setText(LOCK_SWITCH_SELECTED_LABEL[1]);
                break;
        }

        suoKaiGuanOptions.setSelectOptions(suokaiguan);
    }

    protected void showGbXiansuKaiGuan(int gbXiansuKaiGuan) {
        switch (gbXiansuKaiGuan) {
            case 0:
                gbXiansuKaiGuan_showtxt.setText(SPEED_LIMIT_SELECTED_LABEL[0]);
                break;
            case 1:
                gbXiansuKaiGuan_showtxt.setText(SPEED_LIMIT_SELECTED_LABEL[1]);
                break;
        }

        gbXiansuKaiGuanOptions.setSelectOptions(gbXiansuKaiGuan);
    }

    protected void showLabaYingLiang(int labayingliang) {
        switch (labayingliang) {
            case 0:
                labaYingLiang_showtxt.setText(HORN_VOLUME_SELECTED_LABEL[0]);
                break;
            case 1:
                labaYingLiang_showtxt.setText(HORN_VOLUME_SELECTED_LABEL[1]);
                break;
            case 2:
                labaYingLiang_showtxt.setText(HORN_VOLUME_SELECTED_LABEL[2]);
                break;
        }

        labaYingLiangOptions.setSelectOptions(labayingliang);
    }

    /**
     * Expects at least nine payload bytes, in the same fixed order used by
     * requestCurrentParamsSetting; any later bytes are ignored.
     */
    private void setCurrentParams(byte[] org) {

        byte gaojingjibie = org[0];
        byte gaojingfangsi = org[1];
        byte yejingxianshi = org[2];
        byte zidongzhuche = org[3];
        byte zidongshefang = org[4];
        byte suokaiguan = org[5];
        byte gbxiansukaiguan = org[6];
        byte gbXiansuPW = org[7];
        byte labayingliang = org[8];

        zhendongjibieText.setText(String.valueOf(gaojingjibie));
        zhendonggaojingText.setText(String.valueOf(gaojingfangsi));
        yejingxianshiText.setText(String.valueOf(yejingxianshi));
        // The two free-number bytes are shown unsigned, so byte 0xC8 appears as 200 rather than
        // -56. The other fields keep Java's signed byte value.
        zidongzhucheText.setText(String.valueOf(zidongzhuche & 0xFF));
        zidongshefangText.setText(String.valueOf(zidongshefang & 0xFF));
        suoKaiGuanText.setText(String.valueOf(suokaiguan));
        gbXiansuKaiGuanText.setText(String.valueOf(gbxiansukaiguan));
        // Shown signed, so 0xC8 appears as -56, which Byte.parseByte can read back on the next
        // send.
        gbXiansuPWText.setText(String.valueOf(gbXiansuPW));

        labaYingLiangText.setText(String.valueOf(labayingliang));

        // The show calls come after the raw values, so labels and picker positions match what was
        // just stored.
        showZhenDongJiBie(gaojingjibie);
        showZhenDongGaoJin(gaojingfangsi);
        showYejingXianshiFangsi(yejingxianshi);
        showSuoKaiGuan(suokaiguan);
        showGbXiansuKaiGuan(gbxiansukaiguan);
        showLabaYingLiang(labayingliang);
    }

    /**
     * Sends every setting at once, not just the one that changed. The values come from the
     * raw-value TextViews, not from the labels. If any field fails to parse, nothing is sent,
     * a toast is shown and the current parameters are queried again.
     */
    private void requestCurrentParamsSetting() {
        // The field order here must match setCurrentParams, which reads the reply in the same
        // order.
        try {
            byte[] orgs = new byte[9];
            orgs[0] = Byte.parseByte(zhendongjibieText.getText().toString());   //震动告警级别
            orgs[1] = Byte.parseByte(zhendonggaojingText.getText().toString()); //震动告警方式
            orgs[2] = Byte.parseByte(yejingxianshiText.getText().toString());   //液晶显示
            // Integer.parseInt followed by a cast lets 0 to 255 fit in one byte. For example, 200
            // becomes -56, and setCurrentParams turns it back into 200. Above 255 only the low
            // eight bits remain, so 300 is sent as 44.
            orgs[3] = (byte) Integer.parseInt(zidongzhucheText.getText().toString());   //自动驻车
            orgs[4] = (byte) Integer.parseInt(zidongshefangText.getText().toString());    //自动设防
            orgs[5] = Byte.parseByte(suoKaiGuanText.getText().toString());      //锁开关
            orgs[6] = Byte.parseByte(gbXiansuKaiGuanText.getText().toString()); //国标限速开关
            // Byte.parseByte throws for anything outside -128 to 127, which sends the flow to the
            // catch below.
            orgs[7] = Byte.parseByte(gbXiansuPWText.getText().toString());      //国标限速PWM
            orgs[8] = Byte.parseByte(labaYingLiangText.getText().toString());      //喇叭音量

            // Sent with the device serial number; the answer is handled later by the 0x91 0x04
            // branch of parseMCU.
            BTProtocol.requestCenterControlParamsSetting(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), orgs);

        } catch (Exception e) {
            // Any exception lands here, including parse failures. The re-query below then
            // overwrites every view with the device's values.
            ToastUtil.showInfoToast(this, "设置失败", ToastUtil.Position.TOP);
            // 重新查询，使页面与设备一致
            authOK();
        }
    }

    @Override
    protected void parseMCU(byte[] data) {
        /*
        中控参数查询应答
        命令码：0x92 0x04
        */
        byte[] _CTL_data = data;
        // The two-byte command code sits at offsets 18 and 19 of the frame, and the payload starts
        // at offset 20.
        byte[] command = Arrays.copyOfRange(_CTL_data, 18, 18 + 2);
        if ((command[0] & 0xFF) == 0x92 && (command[1] & 0xFF) == 0x04) {
            // The last two bytes are left out of the payload. For example, a 31-byte frame gives
            // bytes 20 to 28, which is nine bytes, exactly what setCurrentParams reads.
            byte[] org = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
            if (org != null && org.length > 0) {
                // Fills the views first, so the subclass check then sees the same payload that is
                // already displayed.
                setCurrentParams(org);

                //收到中控参数后的检查，由子类实现
                checkCenterControlValue(org);
            }
        } else if ((command[0] & 0xFF) == 0x91 && (command[1] & 0xFF) == 0x04) {
            //设置命令应答
            //命令码：0x91 0x04 data首字节为0表示设置成功

            try {
                // Same payload slice as in the query reply, but only its first byte is tested.
                byte mdata[] = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
                // A non-zero status shows nothing. A frame too short for a payload byte throws
                // into the catch below and is only logged.
                if(mdata[0]==0x00) {
                    ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.TOP);
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }

        }

    }

    /**
     * Does nothing with BLE frames on this screen.
     */
    @Override
    protected void parseBLE_MCU(Bundle extend, byte[] data) {

    }

    @Override
    protected void connect() {
        // Passes this activity twice, along with both MAC addresses taken from mDevice.
        BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(), mDevice.getMac2());
    }

    @Override
    protected String createUploadData() {
        // This screen has nothing to upload.
        return null;
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        super.onDeviceConnected(name, address);

        // Querying on every connect lets the reply refresh all the views.
        authOK();
    }

    @Override
    protected void onActionScreenOff() {
        super.onActionScreenOff();
        // Closes the page when the screen turns off, after the base class has run its own
        // handling.
        finish();
    }

    @Override
    protected void authOK() {
        // Requests the full parameter set; the 0x92 0x04 branch of parseMCU handles the reply.
        BTProtocol.requestCenterControlParams(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
    }

    @Override
    public void onRefresh() {
        BluetoothProxy.getInstance().getBluetoothSPP();

        // Starts a connection attempt; the parameter query waits until onDeviceConnected runs.
        connect();
    }

    /**
     * 设置震动级别
     */
    protected void saveZhenDongJiBieParams(String param) {
    }

    /**
     * 设置震动告警方式
     */
    protected void saveZhenDongGaoJinParams(String param) {
    }

    /**
     * 液晶显示方式
     */
    protected void saveYeJingXianShiFangSiParams(String param) {
    }

    /**
     * 设置自动驻车
     */
    protected void saveZiDongZhuCheParams(String param) {
    }

    /**
     * 设置自动设防
     */
    protected void saveZiDongSheFangParams(String param) {
    }

    /**
     * 设置锁开关
     */
    protected void saveSuoKaiGuan(String param) {
    }

    /**
     * 设置国标限速开关
     */
    protected void saveGbXiansuKaiGuan(String param) {
    }

    /**
     * 设置国标限速PWM
     */
    protected void saveGbXiansuPwm(String param) {
    }

    /**
     * 设置喇叭音量
     */
    protected void saveLabaYingLiang(String param) {
    }

    /**
     * 收到中控参数后的检查，由子类实现
     */
    protected void checkCenterControlValue(byte[] data) {

    }
}
