/*
 * Shows and edits one vehicle device's speed settings, center-control options and
 * remaining-mileage switch, exchanging commands with it over Bluetooth through BTProtocol and
 * BluetoothProxy. Values come from the device first: on connect, authOK queries the speeds, the
 * center-control bytes and the mileage flag, and parseMCU routes each reply into suduParams,
 * zhongKongParams or switch2. A user pick edits those objects and resends the whole parameter
 * group; while an object is still null, a pick sends a fresh query instead. The push and reverse
 * speed choices come from a per-vehicle-type list that is read from a local database table and
 * refreshed from the server.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.pickerview.OptionsPickerView;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.custom.SpinnerItemUserSelectedListener;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.VehicleType410Dao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.OptionsPickerItem;
import com.tallefen.car.model.SuduParams;
import com.tallefen.car.model.VehicleTypeData410;
import com.tallefen.car.model.VehicleTypeGears;
import com.tallefen.car.model.ZhongKongParams;
import com.tallefen.car.po.VehicleType410Param;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 智能蓝牙产品设置
 */
public class DeviceSetDetail410 extends BTBaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Mirrors the device's remaining-mileage flag and is set both from the device reply in
     * parseMCU and from shengYuLiChenSwitch. Its change listener does nothing, so toggling the
     * switch by itself sends no command.
     */
    private SwitchCompat switch2;

    private Spinner ybjdSpinner; //仪表进度显示
    private Spinner zdjbSpinner; //震动告警级别
    private Spinner zdgjfsSpinner; //震动告警方式

    private TextView xiansu_value; //限速速度
    private TextView tuiche_sudu_value; //推车速度
    private TextView daoche_sudu_value; //倒车速度
    private TextView yijianxiufu_value; //一键修复速度

    private TextView yibiaojindu_label; //仪表进度提示文字
    /**
     * Null until the device's center-control reply reaches setZhongKongParams. While it is null,
     * the three spinner listeners query the device instead of sending settings.
     */
    private ZhongKongParams zhongKongParams; //中控参数

    private CarWizardUser mCarWizardUser;
    private CGDevice mDevice;
    /**
     * Null until the first speed reply reaches setCurSuduParams. suduSetting sends only once it is
     * set, and the level helpers return early while it is null.
     */
    private SuduParams suduParams;
    /**
     * Reused on every send. Byte order is limit, push, reverse, repair, the same order in which
     * setCurSuduParams reads the device reply.
     */
    private byte[] suduOrgs = new byte[4]; //下发的速度参数
    private LinearLayout ybjdLayout;
    private LinearLayout zdjbLayout;
    private LinearLayout zdgjfsLayout;
    private LinearLayout xiansu_layout;
    private LinearLayout yijianxiufu_layout;
    private LinearLayout tuiche_layout;
    private LinearLayout daoche_layout;

    private OptionsPickerView xiansuOptions; //限速选项
    private OptionsPickerView tuichesuduOptions; //推车速度选项
    private OptionsPickerView daochesuduOptions; //倒车速度选项
    private OptionsPickerView yijianxiufuOptions; //一键修复选项

    /**
     * Rows of the limit and repair pickers are number strings that are parsed straight into bytes
     * on selection, so each must fit in a signed byte.
     */
    private ArrayList<String> xiansuItems;
    /**
     * These rows come from the vehicle-type cache or download and stay empty until one arrives.
     * Tapping the row while they are empty retries the load.
     */
    private ArrayList<OptionsPickerItem> tuichesuduItems; //推车级别
    private ArrayList<OptionsPickerItem> daochesuduItems; //倒车级别
    private ArrayList<String> yijianxiufuItems;
    /**
     * Labels are assigned by position in the push and reverse lists, so those lists may hold at
     * most three values.
     */
    private static final String[] SELECTED_LABEL = new String[]{"高", "中", "低"};


    /**
     * Opened in onCreate and closed in onDestroy. The network callback checks db.isOpen before it
     * writes the cache.
     */
    protected DaoSession daoSession;
    protected SQLiteDatabase db;
    protected VehicleType410Dao vehicleType410Dao;
    protected DaoMaster daoMaster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The device, the user and the DAO are set before super.onCreate. initView reads mDevice
        // and vehicleType410Dao through loadVehicleType.
        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

        // One helper, session and DAO serve both the cache read and the cache rewrite after a
        // download.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "CGApp-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        vehicleType410Dao = daoSession.getVehicleType410Dao();

        super.onCreate(savedInstanceState);
        setTitle("个性化");


    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_device_set_new);

        ybjdSpinner = (Spinner) findViewById(R.id.ybjdSpinner);
        zdjbSpinner = (Spinner) findViewById(R.id.zdjbSpinner);
        zdgjfsSpinner = (Spinner) findViewById(R.id.zdgjfsSpinner);
        xiansu_value = (TextView) findViewById(R.id.xiansu);
        tuiche_sudu_value = (TextView) findViewById(R.id.tuiche);
        daoche_sudu_value = (TextView) findViewById(R.id.daoche);
        yijianxiufu_value = (TextView) findViewById(R.id.yijianxiufu);

        yibiaojindu_label = (TextView) findViewById(R.id.yibiaojindu_label);

        addYiBiaoTips();

        switch2 = (SwitchCompat) findViewById(R.id.switch2);
        switch2.setOnCheckedChangeListener(this);

        ybjdLayout = (LinearLayout) findViewById(R.id.ybjdLayout);
        zdjbLayout = (LinearLayout) findViewById(R.id.zdjbLayout);
        zdgjfsLayout = (LinearLayout) findViewById(R.id.zdgjfsLayout);

        xiansu_layout = (LinearLayout) findViewById(R.id.xiansu_layout);
        yijianxiufu_layout = (LinearLayout) findViewById(R.id.yijianxiufu_layout);
        tuiche_layout = (LinearLayout) findViewById(R.id.tuiche_layout);
        daoche_layout = (LinearLayout) findViewById(R.id.daoche_layout);


        // initSudu must run before loadVehicleType, because it creates the push and reverse lists
        // that initTuiCheSuduItems and initDaoCheSuduItems clear and fill.
        initSudu();
        initSpinner();

        //读取速度可选值
        loadVehicleType();

    }

    //读取速度可选值
    private void loadVehicleType() {
        // A vehicle type id is required. The cached row is used first, and the network copy is
        // always fetched afterwards, including when a cached row has an empty list.
        if (!TextUtils.isEmpty(mDevice.getVehicleTypeId())) {

            // Integer.valueOf throws NumberFormatException if the stored id is not a decimal
            // integer.
            VehicleType410Param vehicleType410Param = vehicleType410Dao.getVehicleTypeById(Integer.valueOf(mDevice.getVehicleTypeId()));
            if (vehicleType410Param != null) {
                String pushSpeed = vehicleType410Param.pushSpeed;
                String backSpeed = vehicleType410Param.backSpeed;
                if (!TextUtils.isEmpty(pushSpeed) && !TextUtils.isEmpty(backSpeed)) {
                    initTuiCheSuduItems(pushSpeed);
                    initDaoCheSuduItems(backSpeed);
                    // If speeds are already known and the current push or reverse speed is not in
                    // the list, these calls send a fallback level to the device at once.
                    setTuicheLevel(suduParams, tuichesuduItems);
                    setDaocheLevel(suduParams, daochesuduItems);

                    //初始化完毕按需加载在线数据
                    loadVehicleTypeById();
                } else {
                    loadVehicleTypeById();
                }
            } else {
                //按需加载在线数据
                loadVehicleTypeById();
            }
        }
    }

    /**
     * 从数据库中读取
     */
    private void loadVehicleTypeByIdFromDB() {
        // Re-reads the row that was just written, so downloaded data reaches the pickers by the
        // same path as cached data.
        VehicleType410Param vehicleType410Param = vehicleType410Dao.getVehicleTypeById(Integer.valueOf(mDevice.getVehicleTypeId()));
        if (vehicleType410Param != null) {
            String pushSpeed = vehicleType410Param.pushSpeed;
            String backSpeed = vehicleType410Param.backSpeed;
            // Both lists must be non-empty. A row with either list empty leaves the pickers as
            // they were.
            if (!TextUtils.isEmpty(pushSpeed) && !TextUtils.isEmpty(backSpeed)) {
                initTuiCheSuduItems(pushSpeed);
                initDaoCheSuduItems(backSpeed);
                setTuicheLevel(suduParams, tuichesuduItems);
                setDaocheLevel(suduParams, daochesuduItems);
            }
        }
    }

    //从线上读取数据缓存到数据库
    private void loadVehicleTypeById() {
        // Start and failure are ignored. On an error the pickers keep whatever the cache supplied,
        // and a tap on an empty row starts another attempt.
        if (!TextUtils.isEmpty(mDevice.getVehicleTypeId())) {
            CGAppClient.getVehicleTypeById(this, mCarWizardUser.getmUserKey(), mDevice.getVehicleTypeId()
                    , new HttpResponseHandler<VehicleTypeGears>() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
                                              VehicleTypeGears response) {

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString, VehicleTypeGears response) {
                            // The request can finish after onDestroy has closed db. Returning here
                            // keeps the callback off the closed database.
                            if (!db.isOpen()) {
                                return;
                            }
                            // Only a response with state zero and non-null data is cached.
                            if (response != null && response.getState() == 0) {
                                VehicleTypeData410 vehicleTypeData410 = response.getData();
                                if (vehicleTypeData410 != null) {
                                    VehicleType410Param vehicleType410Param = new VehicleType410Param();
                                    vehicleType410Param.convertFromJson(vehicleTypeData410);
                                    // Deleting the entity first lets the insert act as a
                                    // replacement for a copy cached earlier.
                                    vehicleType410Dao.delete(vehicleType410Param);
                                    vehicleType410Dao.insert(vehicleType410Param);
                                    loadVehicleTypeByIdFromDB();
                                }
                            }
                        }
                    });
        }
    }

    //设置仪表技巧提示信息
    private void addYiBiaoTips() {
        // Builds the hint from a string resource and swaps its [img] marker for the progress icon,
        // sized square to the image_size_20 dimension.
        Drawable drawable = getResources().getDrawable(
                R.drawable.t_progress);

        String tips = getString(R.string.yibiao_t_jindu);

        drawable.setBounds(0, 0,
                getResources().getDimensionPixelSize(
                        R.dimen.image_size_20),
                getResources().getDimensionPixelSize(
                        R.dimen.image_size_20));
        SpannableString spannable = new SpannableString(tips);
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // The resource string must contain [img]. Otherwise indexOf returns -1 and the span range
        // is invalid. The span covers exactly the five marker characters.
        spannable.setSpan(span,
                tips.indexOf("[img]"),
                tips.indexOf("[img]") + "[img]".length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        yibiaojindu_label.setText(spannable);
    }

    //初始化推车速度
    private void initTuiCheSuduItems(String tuichesudu) {
        // Example: "6:4:2" gives rows at positions 0, 1 and 2, labelled 高, 中 and 低, with values 6,
        // 4 and 2. Clearing first makes a later download replace the rows rather than append to
        // them. An empty string keeps the old rows.
        if (!TextUtils.isEmpty(tuichesudu)) {
            tuichesuduItems.clear();
            String[] tuichesuduArray = tuichesudu.split(":");
            for (int i = 0; i < tuichesuduArray.length; i++) {
                OptionsPickerItem item = new OptionsPickerItem(i, SELECTED_LABEL[i], tuichesuduArray[i]);
                tuichesuduItems.add(item);
            }
        }
    }

    //初始化倒车速度
    private void initDaoCheSuduItems(String daochesudu) {
        // Follows the same rules as the push list: rows are positional, the list is cleared before
        // refilling, and an empty string keeps the old rows.
        if (!TextUtils.isEmpty(daochesudu)) {
            daochesuduItems.clear();
            String[] daochesuduArray = daochesudu.split(":");
            for (int i = 0; i < daochesuduArray.length; i++) {
                OptionsPickerItem item = new OptionsPickerItem(i, SELECTED_LABEL[i], daochesuduArray[i]);
                daochesuduItems.add(item);
            }
        }
    }

    private void initSudu() {

        // Each picker is bound to its list once, here. The push and reverse lists are later
        // cleared and refilled in place, never replaced, so they stay the same objects the pickers
        // hold.
        xiansuOptions = new OptionsPickerView<>(this);
        xiansuItems = Common.getNumberList(1, 81);
        xiansuOptions.setPicker(xiansuItems);
        xiansuOptions.setTitle("最高限速");
        xiansuOptions.setCyclic(true);
        xiansuOptions.setCancelable(true);
        xiansuOptions.setSelectOptions(0);
        xiansuOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 is the chosen row index. Its string is parsed as a byte, and then all
                // four speeds are sent together by suduSetting.
                String tx = xiansuItems.get(options1);
                xiansu_value.setText(tx);
                suduParams.setXiansusudu(Byte.parseByte(tx));
                suduSetting();
            }
        });

        xiansu_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xiansuOptions.show();
            }
        });

        tuichesuduOptions = new OptionsPickerView<>(this);
        tuichesuduItems = new ArrayList<>();
        tuichesuduOptions.setPicker(tuichesuduItems);
        tuichesuduOptions.setTitle("推车速度");
        tuichesuduOptions.setCyclic(false);
        tuichesuduOptions.setCancelable(true);
        tuichesuduOptions.setSelectOptions(0);
        tuichesuduOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The level name goes on screen, while the numeric value string is what goes to
                // the device.
                String tx = tuichesuduItems.get(options1).getValue();
                String name = tuichesuduItems.get(options1).getName();
                tuiche_sudu_value.setText(name);
                suduParams.setTuichesudu(Byte.parseByte(tx));
                suduSetting();
            }
        });

        tuiche_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no rows yet, a tap starts another load attempt and shows a notice instead
                // of opening an empty picker.
                if (tuichesuduItems.size() > 0)
                    tuichesuduOptions.show();
                else {
                    loadVehicleType();
                    ToastUtil.showInfoToast(DeviceSetDetail410.this, "正在获取可选值", ToastUtil.Position.TOP);
                }

            }
        });

        daochesuduOptions = new OptionsPickerView<>(this);
        daochesuduItems = new ArrayList<>();
        daochesuduOptions.setPicker(daochesuduItems);
        daochesuduOptions.setTitle("倒车速度");
        daochesuduOptions.setCyclic(false);
        daochesuduOptions.setCancelable(true);
        daochesuduOptions.setSelectOptions(0);
        daochesuduOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                String tx = daochesuduItems.get(options1).getValue();
                String name = daochesuduItems.get(options1).getName();
                daoche_sudu_value.setText(name);
                suduParams.setDaochesudu(Byte.parseByte(tx));
                suduSetting();
            }
        });

        daoche_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (daochesuduItems.size() > 0)
                    daochesuduOptions.show();
                else {
                    loadVehicleType();
                    ToastUtil.showInfoToast(DeviceSetDetail410.this, "正在获取可选值", ToastUtil.Position.TOP);
                }
            }
        });

        yijianxiufuOptions = new OptionsPickerView<>(this);
        yijianxiufuItems = Common.getNumberList(1, 31);
        yijianxiufuOptions.setPicker(yijianxiufuItems);
        yijianxiufuOptions.setTitle("一键修复速度");
        yijianxiufuOptions.setCyclic(true);
        yijianxiufuOptions.setCancelable(true);
        yijianxiufuOptions.setSelectOptions(0);
        yijianxiufuOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                String tx = yijianxiufuItems.get(options1);
                yijianxiufu_value.setText(tx);
                suduParams.setXiufusudu(Byte.parseByte(tx));
                suduSetting();
            }
        });

        yijianxiufu_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yijianxiufuOptions.show();
            }
        });

    }

    private void initSpinner() {
        // Spinner positions double as device values: setZhongKongParams selects each spinner by
        // the received byte, and the listeners send the chosen position. The order of each array
        // must therefore match the device's codes.
        String[] yibiaoTypes = new String[]{"电控温度", "电机扭矩", "刹车再生能量"};
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, R.layout.yibiao_type_spinner_item,
                R.id.text1, yibiaoTypes);

        ybjdSpinner.setAdapter(adapter1);
        // One listener object handles touches on both the spinner and its surrounding row, as well
        // as item selection.
        ybjdSpinner.setOnTouchListener(ybjdItemUserSelectedListener);
        ybjdLayout.setOnTouchListener(ybjdItemUserSelectedListener);
        ybjdSpinner.setOnItemSelectedListener(ybjdItemUserSelectedListener);


        String[] zdjibieTypes = new String[]{"高", "中", "低"};
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, R.layout.yibiao_type_spinner_item,
                R.id.text1, zdjibieTypes);

        zdjbSpinner.setAdapter(adapter2);
        zdjbSpinner.setOnTouchListener(zdjbItemUserSelectedListener);
        zdjbLayout.setOnTouchListener(zdjbItemUserSelectedListener);
        zdjbSpinner.setOnItemSelectedListener(zdjbItemUserSelectedListener);


        String[] zdgaojinfangshiTypes = new String[]{"声光同时", "灯光报警", "声音报警", "铁喇叭告警"};
        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this, R.layout.yibiao_type_spinner_item,
                R.id.text1, zdgaojinfangshiTypes);

        zdgjfsSpinner.setAdapter(adapter3);
        zdgjfsSpinner.setOnTouchListener(zdgjfsItemUserSelectedListener);
        zdgjfsLayout.setOnTouchListener(zdgjfsItemUserSelectedListener);
        zdgjfsSpinner.setOnItemSelectedListener(zdgjfsItemUserSelectedListener);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * 自定义配置
     *
     * @param view
     */
    public void customConfig(View view) {
        Intent intent = new Intent(this, CustConfigActivity.class);
        intent.putExtra("CarWizardMessageObj", mDevice);
        // Passes the device on under the same extra key that this activity was started with.
        startActivityForResult(intent, CustConfigActivity.REQUEST_CUST_CONFIG_CODE);

    }


    /**
     * 剩余里程开关，开启前需同意协议
     *
     * @param view
     */
    public void shengYuLiChenSwitch(View view) {
        // Turning the switch off needs no consent: it clears at once and flag 0 is sent. Turning
        // it on shows the agreement dialog, and only the positive button checks the switch and
        // sends flag 1.
        if (switch2.isChecked()) {
            switch2.setChecked(false);
            byte[] flag = new byte[]{0};
            BTProtocol.requestShengYuLiCheng(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), flag);
        } else {
            new MaterialDialog.Builder(this)
                    .title(R.string.sheng_yu_li_cheng_protocol)
                    .customView(R.layout.sylc_protocol_dialog, true)
                    .positiveText(R.string.receive)
                    .negativeText(R.string.refush)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            switch2.setChecked(true);
                            byte[] flag = new byte[]{1};
                            BTProtocol.requestShengYuLiCheng(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), flag);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }


    /**
     * 下发速度参数，尚未获取到参数时先查询
     */
    public void suduSetting() {
        // When the speeds are not yet known there is no complete set to send, so a query goes out
        // instead, and its reply will fill suduParams.
        if (suduParams != null) {
            suduOrgs[0] = suduParams.getXiansusudu();
            suduOrgs[1] = suduParams.getTuichesudu();
            suduOrgs[2] = suduParams.getDaochesudu();
            suduOrgs[3] = suduParams.getXiufusudu();
            BTProtocol.requestSuduParams(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), suduOrgs);
        } else {
            ToastUtil.showInfoToast(this, "参数查询中", ToastUtil.Position.TOP);
            BTProtocol.querySuduParams(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
        }
    }

    private SpinnerItemUserSelectedListener ybjdItemUserSelectedListener = new SpinnerItemUserSelectedListener() {
        @Override
        public void onItemUserSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
            super.onItemUserSelected(parent, view, position, id);
            // The selected row view is cast to LinearLayout, so the spinner item layout must have
            // a LinearLayout root that holds text1. The chosen text is then colored blue.
            LinearLayout layout = (LinearLayout) view;
            TextView textView = (TextView) layout.findViewById(R.id.text1);
            textView.setTextColor(getResources().getColor(R.color.cg_blue));
            if (zhongKongParams != null) {
                // Positions 0 to 2 become the byte sent. The other eight center-control bytes keep
                // the values the device last reported.
                zhongKongParams.setYejingxianshi(Byte.parseByte(String.valueOf(position)));
                requestZhongKongParamsSetting();
            } else {
                ToastUtil.showInfoToast(DeviceSetDetail410.this, "参数查询中", ToastUtil.Position.TOP);
                BTProtocol.requestCenterControlParams(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
            }
        }

    };

    private SpinnerItemUserSelectedListener zdjbItemUserSelectedListener = new SpinnerItemUserSelectedListener() {
        @Override
        public void onItemUserSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
            super.onItemUserSelected(parent, view, position, id);
            LinearLayout layout = (LinearLayout) view;
            TextView textView = (TextView) layout.findViewById(R.id.text1);
            textView.setTextColor(getResources().getColor(R.color.cg_blue));
            if (zhongKongParams != null) {
                zhongKongParams.setGaojingjibie(Byte.parseByte(String.valueOf(position)));
                requestZhongKongParamsSetting();
            } else {
                ToastUtil.showInfoToast(DeviceSetDetail410.this, "参数查询中", ToastUtil.Position.TOP);
                BTProtocol.requestCenterControlParams(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
            }
        }

    };

    private SpinnerItemUserSelectedListener zdgjfsItemUserSelectedListener = new SpinnerItemUserSelectedListener() {
        @Override
        public void onItemUserSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
            super.onItemUserSelected(parent, view, position, id);
            LinearLayout layout = (LinearLayout) view;
            TextView textView = (TextView) layout.findViewById(R.id.text1);
            textView.setTextColor(getResources().getColor(R.color.cg_blue));
            if (zhongKongParams != null) {
                zhongKongParams.setGaojingfangsi(Byte.parseByte(String.valueOf(position)));
                requestZhongKongParamsSetting();
            } else {
                ToastUtil.showInfoToast(DeviceSetDetail410.this, "参数查询中", ToastUtil.Position.TOP);
                BTProtocol.requestCenterControlParams(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
            }
        }

    };

    public void yibiaoJinDuClick(View view) {
        ybjdSpinner.performClick();
    }

    public void zhenDongJibieClick(View view) {
        zdjbSpinner.performClick();
    }

    public void zhenDongGJFSClick(View view) {
        zdgjfsSpinner.performClick();
    }


    /**
     * 根据设备返回的数据刷新速度参数
     *
     * @param data
     */
    public void setCurSuduParams(byte[] data) {
        // data must hold at least four bytes, ordered limit, push, reverse, repair.
        byte xiansusudu = data[0];
        byte tuichesudu = data[1];
        byte daochesudu = data[2];
        byte xiufusudu = data[3];
        // Push and reverse show raw numbers here until setTuicheLevel and setDaocheLevel replace
        // them with level names. They do that only once the lists are loaded.
        xiansu_value.setText(String.valueOf(xiansusudu));
        tuiche_sudu_value.setText(String.valueOf(tuichesudu));
        daoche_sudu_value.setText(String.valueOf(daochesudu));
        yijianxiufu_value.setText(String.valueOf(xiufusudu));
        suduParams = new SuduParams();
        suduParams.setXiansusudu(xiansusudu);
        suduParams.setTuichesudu(tuichesudu);
        suduParams.setDaochesudu(daochesudu);
        suduParams.setXiufusudu(xiufusudu);

        // The picker index is the value minus one. For example, a reported limit of 25 selects
        // index 24.
        xiansuOptions.setSelectOptions(xiansusudu - 1);
        yijianxiufuOptions.setSelectOptions(xiufusudu - 1);
        setTuicheLevel(suduParams, tuichesuduItems);
        setDaocheLevel(suduParams, daochesuduItems);
    }

    private void setTuicheLevel(SuduParams suduParams, ArrayList<OptionsPickerItem> tuichesuduItems) {

        if (tuichesuduItems == null || tuichesuduItems.size() <= 0 || suduParams == null)
            return;
        // Looks for a row whose value equals the current push speed. With rows 6:4:2, a speed of 4
        // selects row 1 (中). A speed of 5 matches nothing, so the middle row's value 4 is written
        // into suduParams and sent to the device. The loop does not stop early, so with duplicate
        // values the last match wins.
        boolean isEq = false;
        int tuiche = suduParams.getTuichesudu();

        for (OptionsPickerItem item : tuichesuduItems) {
            int curValue = Integer.parseInt(item.getValue());
            if (tuiche == curValue) {
                tuichesuduOptions.setSelectOptions((int) item.getId());
                tuiche_sudu_value.setText(item.getName());
                isEq = true;
            }
        }

        if (!isEq) {
            // The fallback needs a second row. With only one row, an unmatched speed is left as it
            // is.
            if (tuichesuduItems == null || tuichesuduItems.size() < 2 || suduParams == null) {
                return;
            }
            OptionsPickerItem item = tuichesuduItems.get(1);
            suduParams.setTuichesudu(Byte.parseByte(item.getValue()));
            suduSetting();
            tuichesuduOptions.setSelectOptions((int) item.getId());
            tuiche_sudu_value.setText(item.getName());
        }
    }

    private void setDaocheLevel(SuduParams suduParams, ArrayList<OptionsPickerItem> daochesuduItems) {

        if (daochesuduItems == null || daochesuduItems.size() <= 0 || suduParams == null)
            return;
        boolean isEq = false;
        // Mirrors setTuicheLevel for the reverse speed, including the middle-row fallback that
        // also sends all four speeds to the device.
        int daoche = suduParams.getDaochesudu();

        for (OptionsPickerItem item : daochesuduItems) {
            int curValue = Integer.parseInt(item.getValue());
            if (daoche == curValue) {
                daochesuduOptions.setSelectOptions((int) item.getId());
                daoche_sudu_value.setText(item.getName());
                isEq = true;
            }
        }

        if (!isEq) {
            if (daochesuduItems == null || daochesuduItems.size() < 2 || suduParams == null) {
                return;
            }
            OptionsPickerItem item = daochesuduItems.get(1);
            suduParams.setDaochesudu(Byte.parseByte(item.getValue()));
            suduSetting();
            daochesuduOptions.setSelectOptions((int) item.getId());
            daoche_sudu_value.setText(item.getName());
        }
    }


    private void requestZhongKongParamsSetting() {
        // Packs the nine center-control bytes in the order setZhongKongParams reads them. A reply
        // read and then resent therefore comes back unchanged apart from the edited field. Any
        // exception is swallowed without notice.
        try {
            byte[] orgs = new byte[]{
                    zhongKongParams.getGaojingjibie(),
                    zhongKongParams.getGaojingfangsi(),
                    zhongKongParams.getYejingxianshi(),
                    zhongKongParams.getZidongzhuche(),
                    zhongKongParams.getZidongshefang(),
                    zhongKongParams.getSuokaiguan(),
                    zhongKongParams.getGuobiaoxiansukaiguan(),
                    zhongKongParams.getGuobiaoxiansu(),
                    zhongKongParams.getLabayingliang()};
            BTProtocol.requestCenterControlParamsSetting(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), orgs);
        } catch (Exception e) {

        }
    }

    /**
     * 根据解析数据修改中控的设置
     *
     * @param org
     */
    private void setZhongKongParams(byte[] org) {
        // org must hold at least nine bytes. The first three also drive the spinners; the rest are
        // only kept so they can be resent.
        byte gaojingjibie = org[0];
        byte gaojingfangsi = org[1];
        byte yejingxianshi = org[2];
        byte zidongzhuche = org[3];
        byte zidongshefang = org[4];
        byte suokaiguan = org[5];
        byte guobiaoxiansukaiguan = org[6];
        byte guobiaoxiansu = org[7];
        byte labayingliang = org[8];

        zdjbSpinner.setSelection(gaojingjibie);
        zdgjfsSpinner.setSelection(gaojingfangsi);
        ybjdSpinner.setSelection(yejingxianshi);
        zhongKongParams = new ZhongKongParams();
        zhongKongParams.setGaojingjibie(gaojingjibie);
        zhongKongParams.setGaojingfangsi(gaojingfangsi);
        zhongKongParams.setYejingxianshi(yejingxianshi);
        zhongKongParams.setZidongzhuche(zidongzhuche);
        zhongKongParams.setZidongshefang(zidongshefang);
        zhongKongParams.setSuokaiguan(suokaiguan);
        zhongKongParams.setGuobiaoxiansukaiguan(guobiaoxiansukaiguan);
        zhongKongParams.setGuobiaoxiansu(guobiaoxiansu);
        zhongKongParams.setLabayingliang(labayingliang);
    }

    @Override
    protected void onActionScreenOff() {
        super.onActionScreenOff();
        // Closes the screen when the display turns off.
        finish();
    }

    /**
     * 添加Action Bar菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_bt_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.menu_share) {
            // Shares a fixed app name plus vendor text chosen by the device's firm id.
            shareMsg("车精灵", AppConfig.getDetailVenderTextByFirmId(mDevice.getFirmId()) + "智能电动车,只为更懂你。");
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void connect() {
        // Both stored MAC addresses of the device are handed to the connection attempt.
        BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(), mDevice.getMac2());
    }

    @Override
    protected String createUploadData() {
        return "";
    }

    @Override
    protected void authOK() {
        // The three queries go out back to back. parseMCU handles each reply in its own branch, so
        // the order in which the replies arrive does not matter.
        BTProtocol.querySuduParams(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
        BTProtocol.requestCenterControlParams(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
        BTProtocol.queryShengYuLiCheng(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume calls connect through onRefresh.
        onRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from BluetoothProxy and closes db. A download still pending at this point is
        // stopped by its db.isOpen check.
        BluetoothProxy.getInstance().removeDelegate(this);
        db.close();
        super.onDestroy();
    }

    @Override
    void notConnected() {

    }

    @Override
    public void onDeviceConnected(String name, String address) {
        super.onDeviceConnected(name, address);
        // This class declares its own mDevice, which hides the base field, so the device is copied
        // into the base field explicitly before the queries are sent.
        super.mDevice = mDevice;
        //BT通道建立，启动验证
        authOK();
    }

    @Override
    protected void parseMCU(byte[] data) {
        byte[] ctlData = data;
        //指令字
        byte[] command = Arrays.copyOfRange(ctlData, 18, 20);
        // Both bytes are masked with 0xff so they compare as values from 0 to 255 rather than as
        // negative Java bytes.
        if ((command[0] & 0xff) == 146 && (command[1] & 0xff) == 15) {
            try {
                byte[] org = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
                if (org != null && org.length > 0) {
                    // A first byte of 1 checks the switch; any other value clears it.
                    if (org[0] == 1)
                        switch2.setChecked(true);
                    else
                        switch2.setChecked(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((command[0] & 0xff) == 145 && (command[1] & 0xff) == 15) {
            // In the branches whose first command byte is 145, a zero first payload byte shows the
            // success toast, and other values are ignored silently.
            try {
                byte[] dataFromPhone = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
                if (dataFromPhone != null && dataFromPhone.length > 0) {
                    if (dataFromPhone[0] == 0)
                        ToastUtil.showInfoToast(DeviceSetDetail410.this, "设置成功", ToastUtil.Position.TOP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((command[0] & 0xff) == 146 && (command[1] & 0xff) == 17) {
            Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
        } else if ((command[0] & 0xff) == 145 && (command[1] & 0xff) == 17) {
            try {
                byte[] dataFromPhone = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
                if (dataFromPhone != null && dataFromPhone.length > 0) {
                    if (dataFromPhone[0] == 0)
                        ToastUtil.showInfoToast(DeviceSetDetail410.this, "设置成功", ToastUtil.Position.TOP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((command[0] & 0xff) == 146 && (command[1] & 0xff) == 4) {
            //中控参数查询返回
            byte[] org = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
            if (org != null && org.length > 0)
                setZhongKongParams(org);
        } else if ((command[0] & 0xff) == 145 && (command[1] & 0xff) == 4) {
            try {
                byte[] dataFromPhone = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
                if (dataFromPhone[0] == 0)
                    ToastUtil.showInfoToast(DeviceSetDetail410.this, "设置成功", ToastUtil.Position.TOP);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ((command[0] & 0xff) == 145 && (command[1] & 0xff) == 19) {
            byte[] org = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
            if (org != null && org.length > 0) {
                if (org[0] == 0)
                    ToastUtil.showInfoToast(DeviceSetDetail410.this, "设置成功", ToastUtil.Position.TOP);
            }

        } else if ((command[0] & 0xff) == 146 && (command[1] & 0xff) == 19) {
            // 查询速度返回
            byte[] org = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
            // An empty payload is dropped. Otherwise the speed bytes refresh the labels, the
            // pickers and suduParams.
            if (org == null || org.length <= 0)
                return;
            setCurSuduParams(org);
        }
    }

    @Override
    protected void parseBLE_MCU(Bundle extend, byte[] data) {
        // BLE frames carry their characteristic UUID and source in the bundle. Only
        // write-parameter frames with index 9 and a zero first byte produce a success toast.
        String uuid = extend.getString("uuid");
        String dataFrom = extend.getString("dataFrom");
        if (data == null)
            return;
        if (uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {
            BLEDataProtocol mBLEDataProtocol = new BLEDataProtocol(data);
            // An empty decoded payload shows an error toast instead.
            if (mBLEDataProtocol.getOrg().length > 0) {
                switch (mBLEDataProtocol.getIndex()) {
                    case 9:
                        if (mBLEDataProtocol.getOrg()[0] == 0)
                            ToastUtil.showInfoToast(DeviceSetDetail410.this, "设置成功", ToastUtil.Position.TOP);
                        break;
                    default:
                        break;
                }
            } else {
                ToastUtil.showErrorToast(DeviceSetDetail410.this, "数据异常", ToastUtil.Position.TOP);
            }

        } else if (uuid.equals(CGGattAttributes.SPIRIT_PARAM_RST)) {
            BLEDataProtocol mBLEDataProtocol = new BLEDataProtocol(data);
            switch (mBLEDataProtocol.getIndex()) {
                default:
                    break;
            }

        } else if (uuid.equals(CGGattAttributes.SPIRIT_SYNCDATA)) {
            if (dataFrom.equals("NOTIFY")) {

            }
        }
    }

    @Override
    public void onRefresh() {
        connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
