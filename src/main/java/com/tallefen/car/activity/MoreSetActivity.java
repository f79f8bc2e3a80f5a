/*
 * An Android screen that reads, shows and edits fourteen device parameters over Bluetooth. Each
 * parameter has a text label and a DiscreteSeekBar, and PreferenceUtils keeps the last known value
 * of each. After a connection, authOK asks the device for its parameter, battery and G-sensor
 * values; the 0x92 replies in parseMCU copy the values into labels, bars and preferences.
 * Releasing a bar on a value that differs from the stored one opens a confirmation popup tagged
 * with that setting. Confirming sends a write frame and stores the new value; closing the popup
 * reloads every bar from preferences.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.akexorcist.bluetoothspp.ByteConvert;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.PopMenuAction;
import com.dalbetia.car.R;

import java.util.Arrays;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Serves as the click listener for the two popup buttons and the touch listener for all fourteen
 * seek bars. onClick and onTouch tell the sources apart by comparing view references.
 */
public class MoreSetActivity extends BTBaseActivity implements View.OnClickListener,
        View.OnTouchListener {

    /**
     * Stays null until dialog() first runs; cancelDialog checks for that before cancelling.
     */
    private MaterialDialog mProgressDialog = null;
    public static final String COME_FROM = "MSA";
    private CarWizardUser mCarWizardUser;
    /**
     * Filled from the intent in initView; its MAC addresses are used for connecting and its serial
     * goes into every outgoing request.
     */
    private CGDevice mDevice;
    /**
     * The labels are more than display: onClick and setBatteryParame parse numbers back out of
     * their text, so the progress listeners must keep each label numeric and in step with its bar.
     */
    TextView g_sensor;
    private TextView jiduishu;
    private TextView lunjing;
    private TextView dianya;
    private TextView anshi;
    private TextView jieshu;
    private TextView fangDianXiSu;
    private TextView suiJianXiSu;
    private TextView wenDuXiSu;
    private TextView xuHang;
    private TextView xuHangBuCang;
    private TextView shangXianDY;
    private TextView xiaXianDY;
    private TextView gjDY;
    /**
     * For most bars the progress is the parameter itself; the dianya and anshi bars hold a small
     * index that their NumericTransformers turn into the shown number.
     */
    DiscreteSeekBar xuHangBuCangSeekBar;
    DiscreteSeekBar xuHangSeekBar;
    DiscreteSeekBar wenDuXiSuSeekBar;
    DiscreteSeekBar suiJianXiSuSeekBar;
    DiscreteSeekBar fangDianXiSuSeekBar;
    DiscreteSeekBar g_sensorSeekBar;
    private DiscreteSeekBar anshiSeekBar;
    private DiscreteSeekBar jieshuSeekBar;
    private DiscreteSeekBar jiduishuSeekBar;
    private DiscreteSeekBar lunjingSeekBar;
    private DiscreteSeekBar dianyaSeekBar;
    DiscreteSeekBar shangXianDYSeekBar;
    DiscreteSeekBar xiaXianDYSeekBar;
    DiscreteSeekBar gjDYSeekBar;
    /**
     * Non-null while a confirmation popup is open. showConfirmView uses that to decide between
     * opening and closing, and the popup's onDismiss callback resets it.
     */
    PopMenuAction confirmAction;
    /**
     * Inflated once in initView and reused for every popup, so it has to be detached from its old
     * parent before each new popup.
     */
    View popConfirmView;
    /**
     * The confirm and cancel buttons carry the setting tag written by showConfirmView; onClick
     * reads the tag to know what to send.
     */
    Button confirmBtn;
    Button cancelBtn;

    @Override
    public void onDeviceConnected(String name, String address) {
        super.onDeviceConnected(name, address);
        // Copies this activity's device into the base class's field of the same name, which this
        // class's own mDevice field hides.
        super.mDevice = mDevice;
        // Values are requested only after a connection exists, so the requests have a link to
        // travel over.
        authOK();
    }


    @Override
    protected void parseMCU(byte[] ctlData) {
        // copyOfRange pads with zeros when the frame ends before index 20 and throws when it is
        // shorter than 18. This line sits outside every try block.
        byte[] command = Arrays.copyOfRange(ctlData, 18, 20);
        // 0x92 0x02 carries the jiduishu and lunjing values.
        if ((command[0] & 0xff) == 0x92 && (command[1] & 0xff) == 0x02) {
            try {
                // Example: a 36-byte frame gives a payload of indices 20 to 33, 14 bytes. A frame
                // shorter than 22 bytes makes the end smaller than the start, and the exception is
                // caught below.
                byte[] value = Arrays.copyOfRange(ctlData, 20,
                        ctlData.length - 2);
                setCurrentState(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((command[0] & 0xff) == 0x92 && (command[1] & 0xff) == 0x04) {
            try {
                byte[] value = Arrays.copyOfRange(ctlData, 20,
                        ctlData.length - 2);
                setGSensor(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((command[0] & 0xff) == 0x92 && (command[1] & 0xff) == 0x03) {
            try {
                byte[] value = Arrays.copyOfRange(ctlData, 20,
                        ctlData.length - 2);

                setBatteryValue(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((command[0] & 0xff) == 0x91 && (command[1] & 0xff) == 0x02) {
            try {
                byte[] value = Arrays.copyOfRange(ctlData, 20,
                        ctlData.length - 2);

                // Only a first payload byte of 0x00 gives feedback; any other status byte is
                // ignored without a message.
                if (value[0] == 0x00) {
                    ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.TOP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((command[0] & 0xff) == 0x91 && (command[1] & 0xff) == 0x03) {
            try {
                byte[] value = Arrays.copyOfRange(ctlData, 20,
                        ctlData.length - 2);

                if (value[0] == 0x00) {
                    ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.TOP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if((command[0] & 0xff) == 0x91 && (command[1] & 0xff) == 0x04){
            try {
                byte[] value = Arrays.copyOfRange(ctlData, 20,
                        ctlData.length - 2);

                if (value[0] == 0x00) {
                    ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.TOP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void parseBLE_MCU(Bundle extraBundle, byte[] ctlData) {
        BLEDataProtocol mBLEDataProtocol = null;
        String target = extraBundle.getString("uuid");
        extraBundle.getString("dataFrom");
        // A null payload is ignored for every characteristic.
        if (ctlData != null) {
            // Write-parameter characteristic: index 0x02 is the reply to a write.
            if (target.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {
                mBLEDataProtocol = new BLEDataProtocol(ctlData);
                // An empty payload is reported as an error toast instead of being read.
                if (mBLEDataProtocol.getOrg().length > 0) {
                    switch (mBLEDataProtocol.getIndex()) {
                        case 0x02:
                            // Success is shown only for a first byte of 0x00; other index values
                            // fall to the empty default.
                            if (mBLEDataProtocol.getOrg()[0] == 0x00) {
                                ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.TOP);
                            }
                            break;

                        default:

                            break;
                    }
                } else {
                    ToastUtil.showErrorToast(this, "数据异常", ToastUtil.Position.TOP);
                }
            } else if (target.equals(CGGattAttributes.SPIRIT_PARAM_RST)) {
                mBLEDataProtocol = new BLEDataProtocol(ctlData);
                switch (mBLEDataProtocol.getIndex()) {
                    case 0x02:

                        try {
                            setCurrentState(mBLEDataProtocol.getOrg());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    default:

                        break;
                }
            }
        }
    }

    /**
     * Reads jiduishu from byte 0 and lunjing from byte 1. Each value goes to its bar and to
     * preferences, so a later release of that bar is compared against the device's value.
     */
    private void setCurrentState(byte[] value) {


        try {
            // The byte is signed, so 0x17 gives 23 but 0x80 gives -128.
            int jiduishuCurrent = value[0];
            jiduishuSeekBar.setProgress(jiduishuCurrent);
            // Storing here makes later touch checks treat the device's value as the baseline.
            PreferenceUtils.setPrefFloat(this, "KEY_JIDUISHU", jiduishuCurrent);
            int lunjingCurrent = value[1];
            lunjingSeekBar.setProgress(lunjingCurrent);
            PreferenceUtils.setPrefFloat(this, "KEY_LUNJING", lunjingCurrent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActionScreenOff() {
        super.onActionScreenOff();
        finish();
    }

    /**
     * Reconnects to the device.
     */
    @Override
    public void onRefresh() {
        BluetoothProxy.getInstance().getBluetoothSPP();
        connect();
    }

    /**
     * Connect to the remote device
     */
    @Override
    protected void connect() {
        BluetoothProxy.getInstance().autoConnect(
                MoreSetActivity.this,
                this,
                mDevice.getMac(),
                mDevice.getMac2());

    }

    @Override
    protected String createUploadData() {
        return null;
    }

    @Override
    protected void authOK() {
        BTProtocol.requestParameStatus(
                BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
        BTProtocol.requestBatteryStatus(
                BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
        BTProtocol.requestGSensorValue(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
    }

    @Override
    protected void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothProxy.getInstance().removeDelegate(this);
    }


    @Override
    protected void initView() {
        mDevice = (CGDevice) getIntent().getSerializableExtra(
                "CarWizardMessageObj");

        setContentView(R.layout.fragment_more_set);

        // Inflating with a null root drops the layout's own root parameters, so width and height
        // are set explicitly on the next lines.
        popConfirmView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.setting_confirm_view, null, false);

        // Full width, with a height taken from the pop_confirm_action_height dimension.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.pop_confirm_action_height));
        popConfirmView.setLayoutParams(ll);

        confirmBtn = (Button) popConfirmView.findViewById(R.id.confirmBtn);
        cancelBtn = (Button) popConfirmView.findViewById(R.id.cancelBtn);
        // Both buttons share onClick, which tells them apart by reference.
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        jiduishu = (TextView) findViewById(R.id.jiduishu);
        lunjing = (TextView) findViewById(R.id.lunjing);
        dianya = (TextView) findViewById(R.id.dianya);
        anshi = (TextView) findViewById(R.id.anshi);
        jieshu = (TextView) findViewById(R.id.jieshu);
        g_sensor = (TextView) findViewById(R.id.g_sensor);
        fangDianXiSu = (TextView) findViewById(R.id.fangDianXiSu);
        suiJianXiSu = (TextView) findViewById(R.id.suiJianXiSu);
        wenDuXiSu = (TextView) findViewById(R.id.wenDuXiSu);
        xuHang = (TextView) findViewById(R.id.xuHang);
        xuHangBuCang = (TextView) findViewById(R.id.xuHangBuCang);
        shangXianDY = (TextView) findViewById(R.id.shangXianDY);
        xiaXianDY = (TextView) findViewById(R.id.xiaXianDY);
        gjDY = (TextView) findViewById(R.id.gjDY);

        fangDianXiSuSeekBar = (DiscreteSeekBar) this.findViewById(R.id.fangDianXiSuSeekBar);
        suiJianXiSuSeekBar = (DiscreteSeekBar) this.findViewById(R.id.suiJianXiSuSeekBar);
        wenDuXiSuSeekBar = (DiscreteSeekBar) this.findViewById(R.id.wenDuXiSuSeekBar);
        xuHangSeekBar = (DiscreteSeekBar) this.findViewById(R.id.xuHangSeekBar);
        xuHangBuCangSeekBar = (DiscreteSeekBar) this.findViewById(R.id.xuHangBuCangSeekBar);
        shangXianDYSeekBar = (DiscreteSeekBar) this.findViewById(R.id.shangXianDYSeekBar);
        xiaXianDYSeekBar = (DiscreteSeekBar) this.findViewById(R.id.xiaXianDYSeekBar);
        gjDYSeekBar = (DiscreteSeekBar) this.findViewById(R.id.gjDYSeekBar);
        // Touch listeners let onTouch act when a finger lifts, when the user has finished choosing
        // a value.
        fangDianXiSuSeekBar.setOnTouchListener(this);
        suiJianXiSuSeekBar.setOnTouchListener(this);
        wenDuXiSuSeekBar.setOnTouchListener(this);
        xuHangSeekBar.setOnTouchListener(this);
        xuHangBuCangSeekBar.setOnTouchListener(this);
        shangXianDYSeekBar.setOnTouchListener(this);
        xiaXianDYSeekBar.setOnTouchListener(this);
        gjDYSeekBar.setOnTouchListener(this);
        // These listeners only mirror progress into the label; nothing is sent or stored while
        // dragging.
        fangDianXiSuSeekBar.setOnProgressChangeListener(fangDianXiSuSeekBarChangeListener);
        suiJianXiSuSeekBar.setOnProgressChangeListener(suiJianXiSuSeekBarChangeListener);
        wenDuXiSuSeekBar.setOnProgressChangeListener(wenDuXiSuSeekBarChangeListener);
        xuHangSeekBar.setOnProgressChangeListener(xuHangSeekBarChangeListener);
        xuHangBuCangSeekBar.setOnProgressChangeListener(xuHangBuCangSeekBarChangeListener);
        shangXianDYSeekBar.setOnProgressChangeListener(shangXianDYSeekBarChangeListener);
        xiaXianDYSeekBar.setOnProgressChangeListener(xiaXianDYSeekBarChangeListener);
        gjDYSeekBar.setOnProgressChangeListener(gjDYSeekBarChangeListener);


        lunjingSeekBar = (DiscreteSeekBar) this.findViewById(R.id.lunjingSeekBar);
        jiduishuSeekBar = (DiscreteSeekBar) this.findViewById(R.id.jiduishuSeekBar);
        dianyaSeekBar = (DiscreteSeekBar) this.findViewById(R.id.dianyaSeekBar);
        anshiSeekBar = (DiscreteSeekBar) this.findViewById(R.id.anshiSeekBar);
        jieshuSeekBar = (DiscreteSeekBar) this.findViewById(R.id.jieshuSeekBar);
        g_sensorSeekBar = (DiscreteSeekBar) this.findViewById(R.id.g_sensorSeekBar);


        // Only these two bars store an index; the transformers map it to the shown number.
        dianyaSeekBar.setNumericTransformer(dianyaTransformer);
        anshiSeekBar.setNumericTransformer(anShiTransformer);

        lunjingSeekBar.setOnProgressChangeListener(lunjingSeekBarChangeListener);
        jiduishuSeekBar.setOnProgressChangeListener(jiduishuSeekBarChangeListener);
        dianyaSeekBar.setOnProgressChangeListener(dianyaSeekBarChangeListener);
        anshiSeekBar.setOnProgressChangeListener(anshiSeekBarChangeListener);
        jieshuSeekBar.setOnProgressChangeListener(jieshuSeekBarChangeListener);
        g_sensorSeekBar.setOnProgressChangeListener(gSensorSeekBarChangeListener);

        lunjingSeekBar.setOnTouchListener(this);
        jiduishuSeekBar.setOnTouchListener(this);
        dianyaSeekBar.setOnTouchListener(this);
        jieshuSeekBar.setOnTouchListener(this);
        anshiSeekBar.setOnTouchListener(this);
        g_sensorSeekBar.setOnTouchListener(this);



        // Fills every control from preferences with per-key defaults, so the screen has values
        // before any reply arrives.
        resetValue();

    }

    /**
     * Both the label and the bar come from KEY_LUNJING with default 14; the float is truncated to
     * int.
     */
    private void setLunJingValue() {
        lunjing.setText((int) PreferenceUtils.getPrefFloat(this, "KEY_LUNJING", 14.0F) + "");
        lunjingSeekBar.setProgress((int) PreferenceUtils.getPrefFloat(this, "KEY_LUNJING", 14.0F));
    }

    private void setJiDuiShuValue() {
        jiduishu.setText((int) PreferenceUtils.getPrefFloat(this, "KEY_JIDUISHU", 23.0F) + "");
        jiduishuSeekBar.setProgress((int) PreferenceUtils.getPrefFloat(this, "KEY_JIDUISHU", 23.0F));
    }

    /**
     * The label shows the stored number while the bar gets its index. Example: a stored 16 puts
     * the bar at 1, and 12 or any other number puts it at 0.
     */
    private void setDianYaValue() {
        dianya.setText((int) PreferenceUtils.getPrefFloat(this, "KEY_DIANYA", 12.0F) + "");
        dianyaSeekBar.setProgress(dianyaProgressValue((int) PreferenceUtils.getPrefFloat(this, "KEY_DIANYA", 12.0F)));
    }

    /**
     * Stored under KEY_RONGLIANG. Example: a stored 18 puts the bar at 2. A stored number outside
     * 12, 16, 18 and 20 puts the bar at 0 while the label still shows that number.
     */
    private void setAnShiValue() {
        anshi.setText((int) PreferenceUtils.getPrefFloat(this, "KEY_RONGLIANG", 12.0F) + "");
        anshiSeekBar.setProgress(anShiProgressValue((int) PreferenceUtils.getPrefFloat(this, "KEY_RONGLIANG", 12.0F)));
    }

    private void setJieShuValue() {
        jieshu.setText((int) PreferenceUtils.getPrefFloat(this, "KEY_JIESHU", 4.0F) + "");
        jieshuSeekBar.setProgress((int) PreferenceUtils.getPrefFloat(this, "KEY_JIESHU", 4.0F));
    }

    private void setGsensorValue() {
        g_sensor.setText((int) PreferenceUtils.getPrefFloat(this, "KEY_G_SENSOR", 6.0F) + "");
        g_sensorSeekBar.setProgress((int) PreferenceUtils.getPrefFloat(this, "KEY_G_SENSOR", 6.0F));
    }


    /**
     * This and the next seven setters follow one pattern: read the key, truncate to int, then set
     * label and bar. Defaults: FDXS 150, SJXS 100, WDXS 100, XH 60, XHBC 150, and SXDY, XXDY and
     * GJDY 100.
     */
    public void setFangDianXiSuValue() {
        int fangDianValue = (int) PreferenceUtils.getPrefFloat(this, "KEY_FDXS", 150.0F);
        fangDianXiSu.setText(fangDianValue + "");
        fangDianXiSuSeekBar.setProgress(fangDianValue);
    }


    public void setSuiJianXiSuValue() {
        int suiJianValue = (int) PreferenceUtils.getPrefFloat(this, "KEY_SJXS", 100.0F);
        suiJianXiSu.setText(suiJianValue + "");
        suiJianXiSuSeekBar.setProgress(suiJianValue);
    }

    public void setWenDuXiSuValue() {
        int wenDuXiSuValue = (int) PreferenceUtils.getPrefFloat(this, "KEY_WDXS", 100.0F);
        wenDuXiSu.setText(wenDuXiSuValue + "");
        wenDuXiSuSeekBar.setProgress(wenDuXiSuValue);
    }

    public void setXuHangValue() {
        int xuHangValue = (int) PreferenceUtils.getPrefFloat(this, "KEY_XH", 60.0F);
        xuHang.setText(xuHangValue + "");
        xuHangSeekBar.setProgress(xuHangValue);
    }

    public void setXuHangBuCangValue() {
        int xuHangBuCangValue = (int) PreferenceUtils.getPrefFloat(this, "KEY_XHBC", 150.0F);
        xuHangBuCang.setText(xuHangBuCangValue + "");
        xuHangBuCangSeekBar.setProgress(xuHangBuCangValue);
    }

    public void setShangXianDYValue() {
        int shangXianDYValue = (int) PreferenceUtils.getPrefFloat(this, "KEY_SXDY", 100.0F);
        shangXianDY.setText(shangXianDYValue + "");
        shangXianDYSeekBar.setProgress(shangXianDYValue);
    }

    public void setXiaXianDYValue() {
        int xiaXianDYValue = (int) PreferenceUtils.getPrefFloat(this, "KEY_XXDY", 100.0F);
        xiaXianDY.setText(xiaXianDYValue + "");
        xiaXianDYSeekBar.setProgress(xiaXianDYValue);
    }

    public void setGjDYValue() {
        int gjdyValue = (int) PreferenceUtils.getPrefFloat(this, "KEY_GJDY", 100.0F);
        gjDY.setText(gjdyValue + "");
        gjDYSeekBar.setProgress(gjdyValue);
    }


    /**
     * Tags placed on the popup buttons to tell onClick which setting is awaiting confirmation;
     * they only need to be distinct from each other.
     */
    private static final String GJ_DY = "GJDY";
    private static final String XIA_XIAN_DY = "XXDY";
    private static final String SHANG_XIAN_DY = "SXDY";
    private static final String XU_HANG_BU_CANG = "XHBC";
    private static final String XU_HANG = "XH";
    private static final String WEN_DU_XI_SU = "WDXS";
    private static final String FANG_DIAN_XI_SU = "FDXS";
    private static final String SUI_JIAN_XI_SU = "SJXS";
    private static final String G_SENSOR = "GS";
    private static final String JIE_SHU = "JS";
    private static final String JI_DUI_SHU = "JDS";
    private static final String LUN_JING = "LJ";
    private static final String DIAN_YA = "DY";
    private static final String AN_SHI = "AS";

    /**
     * Opens the confirmation popup for one setting. If a popup is already open, the call closes it
     * instead of opening a second one.
     */
    private void showConfirmView(String tag) {

        // The tag is written before the open-or-close decision, so it is updated even on the
        // closing path.
        confirmBtn.setTag(tag);
        cancelBtn.setTag(tag);

        // A view can have only one parent, so the reused popup content is detached from its
        // previous container before it is placed again.
        ViewGroup parent = (ViewGroup) popConfirmView.getParent();
        if (parent != null)
            parent.removeAllViews();

        // Closing path: dismiss and clear, without opening a new popup.
        if (confirmAction != null) {
            confirmAction.dismiss();
            confirmAction = null;
        } else {
            confirmAction =
                    PopMenuAction.createBuilder(MoreSetActivity.this, getSupportFragmentManager())
                            .setContentView(popConfirmView)
                            .setFrom(1)
                            .setCancelableOnTouchOutside(true)//设置点击dialog外部，dialog消失
                            .show();

            // Reacts to the popup closing by any route, including a tap outside it.
            confirmAction.setActionSheetListener(new PopMenuAction.ActionSheetListener() {

                @Override
                public void onOtherButtonClick(PopMenuAction actionSheet, int index) {
                }

                @Override
                public void onDismiss(PopMenuAction actionSheet, boolean isCancel) {
                    // Clearing the field lets the next showConfirmView open a fresh popup.
                    confirmAction = null;
                    // Reloading from preferences returns any unconfirmed bar to its stored value.
                    // onClick stores a confirmed value before it closes the popup, so that value
                    // survives this reload.
                    resetValue();
                }
            });
        }
    }


    /**
     * Refreshes all fourteen labels and bars from stored preferences. initView calls it, and so
     * does the popup's dismiss callback.
     */
    private void resetValue(){
        setLunJingValue();
        setJiDuiShuValue();
        setDianYaValue();
        setAnShiValue();
        setGsensorValue();
        setJieShuValue();
        setFangDianXiSuValue();
        setSuiJianXiSuValue();
        setWenDuXiSuValue();
        setXuHangValue();
        setXuHangBuCangValue();
        setShangXianDYValue();
        setXiaXianDYValue();
        setGjDYValue();
    }

    /**
     * This and the other single-value listeners copy the raw progress into the label; they fire
     * for programmatic setProgress calls as well as drags.
     */
    DiscreteSeekBar.OnProgressChangeListener gjDYSeekBarChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                      boolean fromUser) {
            gjDY.setText(value + "");
        }
    };
    DiscreteSeekBar.OnProgressChangeListener xiaXianDYSeekBarChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                      boolean fromUser) {
            xiaXianDY.setText(value + "");
        }
    };
    DiscreteSeekBar.OnProgressChangeListener shangXianDYSeekBarChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                      boolean fromUser) {
            shangXianDY.setText(value + "");
        }
    };
    DiscreteSeekBar.OnProgressChangeListener xuHangBuCangSeekBarChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                      boolean fromUser) {
            xuHangBuCang.setText(value + "");
        }
    };
    DiscreteSeekBar.OnProgressChangeListener xuHangSeekBarChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                      boolean fromUser) {
            xuHang.setText(value + "");
        }
    };
    DiscreteSeekBar.OnProgressChangeListener wenDuXiSuSeekBarChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                      boolean fromUser) {
            wenDuXiSu.setText(value + "");
        }
    };
    DiscreteSeekBar.OnProgressChangeListener suiJianXiSuSeekBarChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                      boolean fromUser) {
            suiJianXiSu.setText(value + "");
        }
    };
    DiscreteSeekBar.OnProgressChangeListener fangDianXiSuSeekBarChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                      boolean fromUser) {
            fangDianXiSu.setText(value + "");
        }
    };
    /**
     * Maps the dianya bar index to the shown value: 0 gives 12, and any other index gives 16.
     */
    DiscreteSeekBar.NumericTransformer dianyaTransformer = new DiscreteSeekBar.NumericTransformer() {
        @Override
        public int transform(int value) {
            int res = 0;
            res = value == 0 ? 12 : 16;
            return res;
        }
    };

    /**
     * Inverse of dianyaTransformer: 16 gives index 1, and 12 or any other number gives 0.
     */
    int dianyaProgressValue(int value) {
        int res = 0;
        if (value != 12) {
            if (value == 16) {
                res = 1;
            }
        }
        return res;
    }

    /**
     * Maps the anshi bar index: 0 gives 12, 1 gives 16, 2 gives 18, and any other index gives 20.
     */
    DiscreteSeekBar.NumericTransformer anShiTransformer = new DiscreteSeekBar.NumericTransformer() {
        @Override
        public int transform(int value) {
            int res = 0;
            res = value == 0 ? 12 : value == 1 ? 16 : value == 2 ? 18 : 20;
            return res;
        }
    };

    /**
     * Inverse of anShiTransformer: 16, 18 and 20 give 1, 2 and 3, and 12 or anything else gives 0.
     */
    int anShiProgressValue(int value) {
        int res = 0;
        if (value != 12) {
            if (value == 16) {
                res = 1;
            } else if (value == 18) {
                res = 2;
            } else if (value == 20) {
                res = 3;
            }
        }
        return res;
    }

    /**
     * Shows the transformed number, not the index, because onClick and setBatteryParame parse this
     * label as the real value.
     */
    DiscreteSeekBar.OnProgressChangeListener dianyaSeekBarChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                      boolean fromUser) {

            dianya.setText(dianyaTransformer.transform(value) + "");


        }
    };

    /**
     * Same as the dianya listener: the label gets the mapped value, so byte 2 of the battery block
     * is 12, 16, 18 or 20 rather than an index.
     */
    DiscreteSeekBar.OnProgressChangeListener anshiSeekBarChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                      boolean fromUser) {

            anshi.setText(anShiTransformer.transform(value) + "");


        }
    };
    DiscreteSeekBar.OnProgressChangeListener jieshuSeekBarChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                      boolean fromUser) {

            jieshu.setText(value + "");


        }
    };

    DiscreteSeekBar.OnProgressChangeListener jiduishuSeekBarChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                      boolean fromUser) {

            jiduishu.setText(value + "");


        }
    };
    DiscreteSeekBar.OnProgressChangeListener lunjingSeekBarChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                      boolean fromUser) {

            lunjing.setText(value + "");


        }
    };
    DiscreteSeekBar.OnProgressChangeListener gSensorSeekBarChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                      boolean fromUser) {

            g_sensor.setText(value + "");

        }
    };

    /**
     * Takes the signed first payload byte as the G-sensor value.
     */
    public void setGSensor(byte[] value) {
        int gSensorValue = value[0];
        g_sensor.setText(gSensorValue + "");
        g_sensorSeekBar.setProgress(gSensorValue);
        // The stored float is parsed back from the label just written, so it equals gSensorValue.
        PreferenceUtils.setPrefFloat(this, "KEY_G_SENSOR", Float.valueOf(g_sensor.getText().toString()));
    }


    /**
     * Payload layout: bytes 0 to 2 hold dianya, jieshu and anshi; bytes 3 to 7 hold five
     * single-byte values; bytes 8 to 13 hold three two-byte values. setBatteryParame writes the
     * same layout.
     */
    public void setBatteryValue(byte[] value) {
        int dianyaVlaue = value[0];
        int jieshuValue = value[1];
        int anshiValue = value[2];
        // Labels are written first because the preference values on the following lines are parsed
        // back from them.
        dianya.setText(String.valueOf(dianyaVlaue));
        // The device value is turned into a bar index; for example, a dianya of 16 moves the bar
        // to 1.
        dianyaSeekBar.setProgress(dianyaProgressValue(dianyaVlaue));
        PreferenceUtils.setPrefFloat(this, "KEY_DIANYA", Float.valueOf(dianya.getText().toString()));
        jieshu.setText(String.valueOf(jieshuValue));
        jieshuSeekBar.setProgress(jieshuValue);
        PreferenceUtils.setPrefFloat(this, "KEY_JIESHU", Float.valueOf(jieshu.getText().toString()));
        anshi.setText(String.valueOf(anshiValue));
        anshiSeekBar.setProgress(anShiProgressValue(anshiValue));
        PreferenceUtils.setPrefFloat(this, "KEY_RONGLIANG", Float.valueOf(anshi.getText().toString()));
        // The byte is placed after three zero bytes and converted by ByteConvert, instead of being
        // read as a signed byte the way offsets 0 to 2 are.
        int fangDianXiSuValue = ByteConvert.bytesToInt(new byte[]{0x00, 0x00, 0x00, value[3]});
        int suiJianXiSuValue = ByteConvert.bytesToInt(new byte[]{0x00, 0x00, 0x00, value[4]});
        int wenDuXiSuValue = ByteConvert.bytesToInt(new byte[]{0x00, 0x00, 0x00, value[5]});
        int xuHangValue = ByteConvert.bytesToInt(new byte[]{0x00, 0x00, 0x00, value[6]});
        int xuHangBuCangValue = ByteConvert.bytesToInt(new byte[]{0x00, 0x00, 0x00, value[7]});

        fangDianXiSu.setText(String.valueOf(fangDianXiSuValue));
        fangDianXiSuSeekBar.setProgress(fangDianXiSuValue);
        PreferenceUtils.setPrefFloat(this, "KEY_FDXS", fangDianXiSuValue);

        suiJianXiSu.setText(String.valueOf(suiJianXiSuValue));
        suiJianXiSuSeekBar.setProgress(suiJianXiSuValue);
        PreferenceUtils.setPrefFloat(this, "KEY_SJXS", suiJianXiSuValue);

        wenDuXiSu.setText(String.valueOf(wenDuXiSuValue));
        wenDuXiSuSeekBar.setProgress(wenDuXiSuValue);
        PreferenceUtils.setPrefFloat(this, "KEY_WDXS", wenDuXiSuValue);

        xuHang.setText(String.valueOf(xuHangValue));
        xuHangSeekBar.setProgress(xuHangValue);
        PreferenceUtils.setPrefFloat(this, "KEY_XH", xuHangValue);

        xuHangBuCang.setText(String.valueOf(xuHangBuCangValue));
        xuHangBuCangSeekBar.setProgress(xuHangBuCangValue);
        PreferenceUtils.setPrefFloat(this, "KEY_XHBC", xuHangBuCangValue);

        // Each pair of bytes becomes one value through bytesToShort; these are the same slots
        // setBatteryParame fills from intToBytes.
        byte[] shangXianDYByte = new byte[]{value[8], value[9]};
        int shangXianDYValue = ByteConvert.bytesToShort(shangXianDYByte);
        byte[] xiaXianDYByte = new byte[]{value[10], value[11]};
        int xiaXianDYValue = ByteConvert.bytesToShort(xiaXianDYByte);
        byte[] gjDYByte = new byte[]{value[12], value[13]};
        int gjDYValue = ByteConvert.bytesToShort(gjDYByte);
        shangXianDY.setText(String.valueOf(shangXianDYValue));
        shangXianDYSeekBar.setProgress(shangXianDYValue);
        PreferenceUtils.setPrefFloat(this, "KEY_SXDY", shangXianDYValue);

        xiaXianDY.setText(String.valueOf(xiaXianDYValue));
        xiaXianDYSeekBar.setProgress(xiaXianDYValue);
        PreferenceUtils.setPrefFloat(this, "KEY_XXDY", xiaXianDYValue);

        gjDY.setText(String.valueOf(gjDYValue));
        gjDYSeekBar.setProgress(gjDYValue);
        PreferenceUtils.setPrefFloat(this, "KEY_GJDY", gjDYValue);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MOVE and ACTION_DOWN are no-ops for every bar; the label already follows the drag
        // through the progress listener.
        if(v==lunjingSeekBar)
        {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    // Example: a bar released at 16 with a stored 14 opens the popup tagged LJ,
                    // while a release at 14 does nothing.
                    int lunjingValue=lunjingSeekBar.getProgress();
                    int lunjingStoreValue=(int) PreferenceUtils.getPrefFloat(this, "KEY_LUNJING", 14.0F);
                    if(lunjingValue!=lunjingStoreValue) {
                        showConfirmView(LUN_JING);
                    }
                    break;
                default:
                    break;
            }
        }
        else if(v==jiduishuSeekBar)
        {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    int jiDuiShu=jiduishuSeekBar.getProgress();
                    int jiDuiShuStoreValue=(int) PreferenceUtils.getPrefFloat(this, "KEY_JIDUISHU", 23.0F);
                    if(jiDuiShu!=jiDuiShuStoreValue) {
                        showConfirmView(JI_DUI_SHU);
                    }
                    break;
                default:
                    break;
            }
        }
        else if(v==dianyaSeekBar)
        {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    // dianya and anshi compare the transformed number with the stored one, because
                    // preferences hold values, not indices.
                    int dianyaLevel=dianyaTransformer.transform(dianyaSeekBar.getProgress());
                    int dianyaLevelStoreValue=(int) PreferenceUtils.getPrefFloat(this, "KEY_DIANYA", 12.0F);
                    if(dianyaLevel!=dianyaLevelStoreValue) {
                        showConfirmView(DIAN_YA);
                    }
                    break;
                default:
                    break;
            }
        }else if(v==jieshuSeekBar)
        {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    int jieShu=jieshuSeekBar.getProgress();
                    int jieshuStoreValue=(int) PreferenceUtils.getPrefFloat(this, "KEY_JIESHU", 4.0F);
                    if(jieShu!=jieshuStoreValue) {
                        showConfirmView(JIE_SHU);
                    }
                    break;
                default:
                    break;
            }
        }else if(v==anshiSeekBar)
        {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    // Example: index 2 becomes 18, so with a stored 18 no popup opens.
                    int anShi=anShiTransformer.transform(anshiSeekBar.getProgress());
                    int anShiStoreValue=(int) PreferenceUtils.getPrefFloat(this, "KEY_RONGLIANG", 12.0F);
                    if(anShi!=anShiStoreValue) {
                        showConfirmView(AN_SHI);
                    }
                    break;
                default:
                    break;
            }
        }else if(v==g_sensorSeekBar)
        {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    int gSensor=g_sensorSeekBar.getProgress();
                    int gSensorStoreValue=(int) PreferenceUtils.getPrefFloat(this, "KEY_G_SENSOR", 6.0F);
                    if(gSensor!=gSensorStoreValue) {
                        showConfirmView(G_SENSOR);
                    }
                    break;
                default:
                    break;
            }
        } else if(v==fangDianXiSuSeekBar)
        {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    int fangDian=fangDianXiSuSeekBar.getProgress();
                    int fangDianStoreValue=(int) PreferenceUtils.getPrefFloat(this, "KEY_FDXS", 150.0F);
                    if(fangDian!=fangDianStoreValue) {
                        showConfirmView(FANG_DIAN_XI_SU);
                    }
                    break;
                default:
                    break;
            }
        } else if(v==suiJianXiSuSeekBar)
        {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    int suiJian=suiJianXiSuSeekBar.getProgress();
                    int suiJianStoreValue=(int) PreferenceUtils.getPrefFloat(this, "KEY_SJXS", 100.0F);
                    if(suiJian!=suiJianStoreValue) {
                        showConfirmView(SUI_JIAN_XI_SU);
                    }
                    break;
                default:
                    break;
            }
        } else if(v==wenDuXiSuSeekBar)
        {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    int wenDu=wenDuXiSuSeekBar.getProgress();
                    int wenDuStoreValue=(int) PreferenceUtils.getPrefFloat(this, "KEY_WDXS", 100.0F);
                    if(wenDu!=wenDuStoreValue) {
                        showConfirmView(WEN_DU_XI_SU);
                    }
                    break;
                default:
                    break;
            }
        } else if(v==xuHangSeekBar)
        {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    int xuHangInt=xuHangSeekBar.getProgress();
                    int xuHangStoreValue=(int) PreferenceUtils.getPrefFloat(this, "KEY_XH", 60.0F);
                    if(xuHangInt!=xuHangStoreValue) {
                        showConfirmView(XU_HANG);
                    }
                    break;
                default:
                    break;
            }
        } else if(v==xuHangBuCangSeekBar)
        {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    int xuHangBuCangInt=xuHangBuCangSeekBar.getProgress();
                    int xuHangBuCangStoreValue=(int) PreferenceUtils.getPrefFloat(this, "KEY_XHBC", 150.0F);
                    if(xuHangBuCangInt!=xuHangBuCangStoreValue) {
                        showConfirmView(XU_HANG_BU_CANG);
                    }
                    break;
                default:
                    break;
            }
        }else if(v==shangXianDYSeekBar)
        {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    // The stored value is read before the check so that a rejected move can be
                    // reverted to it.
                    int shangXianDYStoreValue=(int) PreferenceUtils.getPrefFloat(this, "KEY_SXDY", 100.0F);
                    // An upper value that is not greater than the lower one is refused with a
                    // toast instead of the popup.
                    if(checkSXDianya())
                    {
                        int shangXianDYInt=shangXianDYSeekBar.getProgress();
                        if(shangXianDYInt!=shangXianDYStoreValue) {
                            showConfirmView(SHANG_XIAN_DY);
                        }
                    }
                    else
                    {
                        ToastUtil.showInfoToast(this, getString(R.string.shang_xian_dianya_set_note), ToastUtil.Position.TOP);
                        // Puts the bar back to the stored value; the progress listener then
                        // restores the label as well.
                        shangXianDYSeekBar.setProgress(shangXianDYStoreValue);
                    }

                    break;
                default:
                    break;
            }
        }else if(v==xiaXianDYSeekBar)
        {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    // The bar stops at 90, so the default 100 of setXiaXianDYValue shows as 90.
                    int xiaXianDYStoreValue=(int) PreferenceUtils.getPrefFloat(this, "KEY_XXDY", 90.0F);
                    // The lower bar uses the same check as the upper bar, requiring shangXianDY to
                    // stay greater than xiaXianDY.
                    if(checkSXDianya())
                    {
                        int xiaXianDYInt=xiaXianDYSeekBar.getProgress();
                        if(xiaXianDYInt!=xiaXianDYStoreValue) {
                            showConfirmView(XIA_XIAN_DY);
                        }
                    }
                    else
                    {
                        ToastUtil.showInfoToast(this, getString(R.string.xia_xian_dianya_set_note), ToastUtil.Position.TOP);
                        xiaXianDYSeekBar.setProgress(xiaXianDYStoreValue);
                    }

                    break;
                default:
                    break;
            }
        }else if(v==gjDYSeekBar)
        {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    int gjDYInt=gjDYSeekBar.getProgress();
                    // The bar stops at 90, so the default 100 of setGjDYValue shows as 90.
                    int gjDYStoreValue=(int) PreferenceUtils.getPrefFloat(this, "KEY_GJDY", 90.0F);
                    if(gjDYInt!=gjDYStoreValue) {
                        showConfirmView(GJ_DY);
                    }
                    break;
                default:
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the seek bar still handles the touch
        // itself.
        return false;
    }

    /**
     * Compares the two bars' current progress. For example, 120 against 100 gives true, and 100
     * against 100 gives false.
     */
    private boolean checkSXDianya() {
        int shangXianDY=shangXianDYSeekBar.getProgress();
        int xiaXianDY=xiaXianDYSeekBar.getProgress();
        return shangXianDY>xiaXianDY;
    }


    /**
     * Builds the full 14-byte battery block from the current labels and bars and sends it in one
     * request. Every confirmed battery setting rewrites all fourteen bytes, not only the one that
     * changed.
     */
    private void setBatteryParame() {
        byte[] orgs = new byte[14];
        // Byte.parseByte accepts only -128 to 127 and throws NumberFormatException outside that
        // range; these labels hold small numbers such as 12 or 16.
        orgs[0] = Byte.parseByte(dianya.getText().toString());
        orgs[1] = Byte.parseByte(jieshu.getText().toString());
        orgs[2] = Byte.parseByte(anshi.getText().toString());


        // The cast keeps the low eight bits. For example, a progress of 150 becomes (byte) -106,
        // which is bit pattern 0x96, and setBatteryValue reads it back as 150.
        orgs[3] = (byte) fangDianXiSuSeekBar.getProgress();
        orgs[4] = (byte) suiJianXiSuSeekBar.getProgress();
        orgs[5] = (byte) wenDuXiSuSeekBar.getProgress();
        orgs[6] = (byte) xuHangSeekBar.getProgress();
        orgs[7] = (byte) xuHangBuCangSeekBar.getProgress();


        // Elements 2 and 3 of the four-byte intToBytes result go into slots 8 and 9.
        byte[] shangXian = ByteConvert.intToBytes(shangXianDYSeekBar.getProgress());

        orgs[8] = shangXian[2];
        orgs[9] = shangXian[3];

        byte[] xiaXianDY = ByteConvert.intToBytes(xiaXianDYSeekBar.getProgress());

        orgs[10] = xiaXianDY[2];
        orgs[11] = xiaXianDY[3];

        byte[] gjDY = ByteConvert.intToBytes(gjDYSeekBar.getProgress());

        orgs[12] = gjDY[2];
        orgs[13] = gjDY[3];
        BTProtocol.requestBattery(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), orgs);
    }


    @Override
    public void onClick(View v) {
        if (v == confirmBtn) {
            // The tag comes from showConfirmView; the cast assumes it is always one of the String
            // constants above.
            String vTag = (String) v.getTag();
            if(vTag.equals(LUN_JING))
            {
                // The write for lunjing and jiduishu always carries both bytes, jiduishu first, so
                // confirming either one also sends the other's current label.
                BTProtocol.requestMoreSet(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), new byte[]{Byte.parseByte(jiduishu.getText().toString()), Byte.parseByte(lunjing.getText().toString())});
                PreferenceUtils.setPrefFloat(this, "KEY_LUNJING", Float.valueOf(lunjing.getText().toString()));
            }
            else if(vTag.equals(JI_DUI_SHU))
            {
                BTProtocol.requestMoreSet(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), new byte[]{Byte.parseByte(jiduishu.getText().toString()), Byte.parseByte(lunjing.getText().toString())});
                PreferenceUtils.setPrefFloat(this, "KEY_JIDUISHU", Float.valueOf(jiduishu.getText().toString()));
            }
            else if(vTag.equals(DIAN_YA))
            {
                // Every battery-block setting goes through setBatteryParame and differs only in
                // which preference key is updated afterwards.
                setBatteryParame();
                PreferenceUtils.setPrefFloat(this, "KEY_DIANYA", Float.valueOf(dianya.getText().toString()));
            }else if(vTag.equals(JIE_SHU))
            {
                setBatteryParame();
                PreferenceUtils.setPrefFloat(this, "KEY_JIESHU", Float.valueOf(jieshu.getText().toString()));
            }else if(vTag.equals(AN_SHI))
            {
                setBatteryParame();
                PreferenceUtils.setPrefFloat(this, "KEY_RONGLIANG", Float.valueOf(anshi.getText().toString()));
            }else if(vTag.equals(FANG_DIAN_XI_SU))
            {
                setBatteryParame();
                PreferenceUtils.setPrefFloat(this, "KEY_FDXS", Float.valueOf(fangDianXiSu.getText().toString()));
            }else if(vTag.equals(SUI_JIAN_XI_SU))
            {
                setBatteryParame();
                PreferenceUtils.setPrefFloat(this, "KEY_SJXS", Float.valueOf(suiJianXiSu.getText().toString()));
            }else if(vTag.equals(WEN_DU_XI_SU))
            {
                setBatteryParame();
                PreferenceUtils.setPrefFloat(this, "KEY_WDXS", Float.valueOf(wenDuXiSu.getText().toString()));
            }else if(vTag.equals(XU_HANG))
            {
                setBatteryParame();
                PreferenceUtils.setPrefFloat(this, "KEY_XH", Float.valueOf(xuHang.getText().toString()));
            }else if(vTag.equals(XU_HANG_BU_CANG))
            {
                setBatteryParame();
                PreferenceUtils.setPrefFloat(this, "KEY_XHBC", Float.valueOf(xuHangBuCang.getText().toString()));
            }else if(vTag.equals(SHANG_XIAN_DY))
            {
                setBatteryParame();
                PreferenceUtils.setPrefFloat(this, "KEY_SXDY", Float.valueOf(shangXianDY.getText().toString()));
            }else if(vTag.equals(XIA_XIAN_DY))
            {
                setBatteryParame();
                PreferenceUtils.setPrefFloat(this, "KEY_XXDY", Float.valueOf(xiaXianDY.getText().toString()));
            }else if(vTag.equals(GJ_DY))
            {
                setBatteryParame();
                PreferenceUtils.setPrefFloat(this, "KEY_GJDY", Float.valueOf(gjDY.getText().toString()));
            }else if(vTag.equals(G_SENSOR))
            {
                // The G-sensor value is sent alone as a single byte parsed from its label.
                BTProtocol.requestG_Sensor(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), new byte[]{Byte.parseByte(g_sensor.getText().toString())});
                PreferenceUtils.setPrefFloat(this, "KEY_G_SENSOR", Float.valueOf(g_sensor.getText().toString()));
            }
        } else if (v == cancelBtn) {

        }

        // Runs for confirm and cancel alike. If the popup's dismiss callback fires, resetValue
        // then reverts any unconfirmed bars.
        cancelConfirmAction();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.menu_reset:

                break;


            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

        }
    }


    void dialog() {
        // Shows an indeterminate, cancelable progress dialog and keeps it in mProgressDialog.
        mProgressDialog = new MaterialDialog.Builder(this)
                .content(this.getString(R.string.request_vt_wait))
                .progress(true, 0)
                .cancelable(true).show();
    }

    void cancelDialog() {
        // The reference is kept after cancelling, so calling this again cancels the same dialog.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    /**
     * Closes the popup if one is open and clears the field, so the next showConfirmView opens a
     * new one instead of toggling.
     */
    public void cancelConfirmAction() {
        if (confirmAction != null) {
            confirmAction.dismiss();
            confirmAction = null;
        }
    }

    @Override
    public void onBackPressed() {
        cancelConfirmAction();
        super.onBackPressed();
    }

}
