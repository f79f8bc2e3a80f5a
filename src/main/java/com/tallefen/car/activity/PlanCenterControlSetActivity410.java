/*
 * Shows and edits the parameters of one stored plan for the RK410 central-control settings, built
 * on the parent settings screen's views and save methods. The plan arrives as a serialized
 * ParamsPlan. Its JSON body is parsed into a VTParamsRK410Config each time it is read, and
 * setCenterControlValue copies every non-empty field into the parent's text views and marks a flag
 * label per field. Each overridden save method lets the parent act first, then writes the changed
 * field back into the plan's JSON and persists the plan on a background task, which refreshes the
 * screen when it is done. checkCenterControlValue compares nine incoming bytes with the plan and,
 * if any configured value differs, sends a full nine-byte setting over Bluetooth.
 */
package com.tallefen.car.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.ParamsPlanDao;
import com.tallefen.car.model.ParamsPlan;
import com.tallefen.car.model.VTParamsRK410Config;
import com.tallefen.car.util.GsonTools;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

/**
 * Plan-editing variant of CenterControlSetActivity410. Inherited text views such as
 * zhendongjibieText hold the values and inherited show methods render them, while this subclass
 * keeps both in step with paramsPlan.
 */
public class PlanCenterControlSetActivity410 extends CenterControlSetActivity410 {
    public static final int CENTER_CONTROL_SET_CODE = 24;
    /**
     * One flag label per parameter, in the same order as the nine bytes handled in
     * checkCenterControlValue. Each is always made visible and shows one of two fixed strings,
     * depending on whether the plan has a value for that field.
     */
    TextView zhendongjibie_flag;
    TextView zhenDongGaoJin_flag;
    TextView yeJingXianShiFangSi_flag;
    TextView ziDongZhuChe_flag;
    TextView ziDongSheFang_flag;
    TextView suoKaiGuan_flag;
    TextView gbXiansuKaiGuan_flag;
    TextView gbXiansuPW_flag;
    TextView labaYingLiang_flag;


    /**
     * The plan being edited. Its JSON string is the only store of the plan's parameter values, and
     * every save method replaces it with a re-serialized copy before the whole object is
     * persisted.
     */
    ParamsPlan paramsPlan;

    @Override
    protected void initView() {
        // The parent must build its views first, because setCenterControlValue below writes into
        // the parent's text views.
        super.initView();
        // The plan comes from the intent extra under the key RK410_PARAMS and must be present
        // before anything else here reads paramsPlan; the screen title is then taken from the
        // plan's name.
        paramsPlan = (ParamsPlan) this.getIntent().getSerializableExtra("RK410_PARAMS");
        setTitle(paramsPlan.getName());
        zhendongjibie_flag = findViewById(R.id.zhendongjibie_flag);
        zhenDongGaoJin_flag = findViewById(R.id.zhenDongGaoJin_flag);
        yeJingXianShiFangSi_flag = findViewById(R.id.yeJingXianShiFangSi_flag);
        ziDongZhuChe_flag = findViewById(R.id.ziDongZhuChe_flag);
        ziDongSheFang_flag = findViewById(R.id.ziDongSheFang_flag);
        suoKaiGuan_flag = findViewById(R.id.suoKaiGuan_flag);
        gbXiansuKaiGuan_flag = findViewById(R.id.gbXiansuKaiGuan_flag);
        gbXiansuPW_flag = findViewById(R.id.gbXiansuPW_flag);
        labaYingLiang_flag = findViewById(R.id.labaYingLiang_flag);
        // Called last, so that all nine flag views have been looked up before they are written.
        setCenterControlValue();
    }

    /**
     * Re-reads the plan from its JSON on every call rather than caching it, so the screen reflects
     * the latest save. For each field, an empty or null string counts as not configured. A value
     * such as "3" is written into the matching text view and passed as the integer 3 to the
     * parent's show method where one exists; its flag then gets the first label string in dark
     * blue. An empty field leaves the text view as it was and shows the second string in the hint
     * colour. A non-numeric value makes Integer.parseInt throw NumberFormatException to the
     * caller.
     */
    private void setCenterControlValue() {
        String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json,VTParamsRK410Config.class);

        if(!TextUtils.isEmpty(vtParamsRK410.getShakeLevel())) {
            zhendongjibieText.setText(vtParamsRK410.getShakeLevel());
            showZhenDongJiBie(Integer.parseInt(vtParamsRK410.getShakeLevel()));
            zhendongjibie_flag.setText("\u5df2\u914d\u7f6e");
            zhendongjibie_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            zhendongjibie_flag.setVisibility(View.VISIBLE);
        }else{
            zhendongjibie_flag.setText("\u672a\u914d\u7f6e");
            zhendongjibie_flag.setTextColor(getResources().getColor(R.color.hint_text));
            zhendongjibie_flag.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(vtParamsRK410.getShakeAlarmType())) {
            zhendonggaojingText.setText(vtParamsRK410.getShakeAlarmType());
            showZhenDongGaoJin(Integer.parseInt(vtParamsRK410.getShakeAlarmType()));
            zhenDongGaoJin_flag.setText("\u5df2\u914d\u7f6e");
            zhenDongGaoJin_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            zhenDongGaoJin_flag.setVisibility(View.VISIBLE);
        }else{
            zhenDongGaoJin_flag.setText("\u672a\u914d\u7f6e");
            zhenDongGaoJin_flag.setTextColor(getResources().getColor(R.color.hint_text));
            zhenDongGaoJin_flag.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(vtParamsRK410.getLcdDisplayType())) {
            yejingxianshiText.setText(vtParamsRK410.getLcdDisplayType());
            showYejingXianshiFangsi(Integer.parseInt(vtParamsRK410.getLcdDisplayType()));
            yeJingXianShiFangSi_flag.setText("\u5df2\u914d\u7f6e");
            yeJingXianShiFangSi_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            yeJingXianShiFangSi_flag.setVisibility(View.VISIBLE);
        }else{
            yeJingXianShiFangSi_flag.setText("\u672a\u914d\u7f6e");
            yeJingXianShiFangSi_flag.setTextColor(getResources().getColor(R.color.hint_text));
            yeJingXianShiFangSi_flag.setVisibility(View.VISIBLE);
        }

        // Auto hold, auto fortify and the default PWM limit only set their text; no parent show
        // method is called for these three.
        if(!TextUtils.isEmpty(vtParamsRK410.getAutoHold())) {
            zidongzhucheText.setText(vtParamsRK410.getAutoHold());
            ziDongZhuChe_flag.setText("\u5df2\u914d\u7f6e");
            ziDongZhuChe_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            ziDongZhuChe_flag.setVisibility(View.VISIBLE);
        }else{
            ziDongZhuChe_flag.setText("\u672a\u914d\u7f6e");
            ziDongZhuChe_flag.setTextColor(getResources().getColor(R.color.hint_text));
            ziDongZhuChe_flag.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(vtParamsRK410.getAutoFortify())) {
            zidongshefangText.setText(vtParamsRK410.getAutoFortify());
            ziDongSheFang_flag.setText("\u5df2\u914d\u7f6e");
            ziDongSheFang_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            ziDongSheFang_flag.setVisibility(View.VISIBLE);
        }else{
            ziDongSheFang_flag.setText("\u672a\u914d\u7f6e");
            ziDongSheFang_flag.setTextColor(getResources().getColor(R.color.hint_text));
            ziDongSheFang_flag.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(vtParamsRK410.getLockSwitch())) {
            suoKaiGuanText.setText(vtParamsRK410.getLockSwitch());
            showSuoKaiGuan(Integer.parseInt(vtParamsRK410.getLockSwitch()));
            suoKaiGuan_flag.setText("\u5df2\u914d\u7f6e");
            suoKaiGuan_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            suoKaiGuan_flag.setVisibility(View.VISIBLE);
        }else{
            suoKaiGuan_flag.setText("\u672a\u914d\u7f6e");
            suoKaiGuan_flag.setTextColor(getResources().getColor(R.color.hint_text));
            suoKaiGuan_flag.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(vtParamsRK410.getSpeedLimitSwitch())) {
            gbXiansuKaiGuanText.setText(vtParamsRK410.getSpeedLimitSwitch());
            showGbXiansuKaiGuan(Integer.parseInt(vtParamsRK410.getSpeedLimitSwitch()));
            gbXiansuKaiGuan_flag.setText("\u5df2\u914d\u7f6e");
            gbXiansuKaiGuan_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            gbXiansuKaiGuan_flag.setVisibility(View.VISIBLE);
        }else{
            gbXiansuKaiGuan_flag.setText("\u672a\u914d\u7f6e");
            gbXiansuKaiGuan_flag.setTextColor(getResources().getColor(R.color.hint_text));
            gbXiansuKaiGuan_flag.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(vtParamsRK410.getDefaultPwmSpeedLimit())) {
            gbXiansuPWText.setText(vtParamsRK410.getDefaultPwmSpeedLimit());
            gbXiansuPW_flag.setText("\u5df2\u914d\u7f6e");
            gbXiansuPW_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            gbXiansuPW_flag.setVisibility(View.VISIBLE);
        }else{
            gbXiansuPW_flag.setText("\u672a\u914d\u7f6e");
            gbXiansuPW_flag.setTextColor(getResources().getColor(R.color.hint_text));
            gbXiansuPW_flag.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(vtParamsRK410.getHornVolume())) {
            labaYingLiangText.setText(vtParamsRK410.getHornVolume());
            showLabaYingLiang(Integer.parseInt(vtParamsRK410.getHornVolume()));
            labaYingLiang_flag.setText("\u5df2\u914d\u7f6e");
            labaYingLiang_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            labaYingLiang_flag.setVisibility(View.VISIBLE);
        }else{
            labaYingLiang_flag.setText("\u672a\u914d\u7f6e");
            labaYingLiang_flag.setTextColor(getResources().getColor(R.color.hint_text));
            labaYingLiang_flag.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Each save override follows the same order. The parent handles the new value first, then the
     * plan JSON is parsed fresh and one field is replaced. The bean is serialized back, and
     * updateParamsPlan stores it. Parsing fresh keeps the other eight fields as they were last
     * saved.
     */
    @Override
    protected void saveZhenDongJiBieParams(String zhendongjibie) {
        super.saveZhenDongJiBieParams(zhendongjibie);
        String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json,VTParamsRK410Config.class);
        vtParamsRK410.setShakeLevel(zhendongjibie);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        // Persisting runs asynchronously. This method returns before the database row is updated,
        // and the screen is refreshed only when the task finishes.
        updateParamsPlan();
    }

    @Override
    protected void saveZhenDongGaoJinParams(String zhendonggaojing) {
        super.saveZhenDongGaoJinParams(zhendonggaojing);
        String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json,VTParamsRK410Config.class);
        vtParamsRK410.setShakeAlarmType(zhendonggaojing);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    @Override
    protected void saveYeJingXianShiFangSiParams(String yejingxianshi) {
        super.saveYeJingXianShiFangSiParams(yejingxianshi);
        String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json,VTParamsRK410Config.class);
        vtParamsRK410.setLcdDisplayType(yejingxianshi);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }
    @Override
    protected void saveZiDongZhuCheParams(String zidongzhuche) {
        super.saveZiDongZhuCheParams(zidongzhuche);
        String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json,VTParamsRK410Config.class);
        vtParamsRK410.setAutoHold(zidongzhuche);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    @Override
    protected void saveZiDongSheFangParams(String zidongshefang) {
        super.saveZiDongSheFangParams(zidongshefang);
        String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json,VTParamsRK410Config.class);
        vtParamsRK410.setAutoFortify(zidongshefang);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }
    @Override
    protected void saveSuoKaiGuan(String suoKaiGuan) {
        super.saveSuoKaiGuan(suoKaiGuan);
        String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json,VTParamsRK410Config.class);
        vtParamsRK410.setLockSwitch(suoKaiGuan);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }
    /**
     * Horn volume is saved the same way; this field is the one later sent as byte 8 by
     * checkCenterControlValue.
     */
    @Override
    protected void saveLabaYingLiang(String labaYingLiang) {
        super.saveLabaYingLiang(labaYingLiang);
        String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json,VTParamsRK410Config.class);
        vtParamsRK410.setHornVolume(labaYingLiang);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }
    @Override
    protected void saveGbXiansuPwm(String gbXiansuPwm) {
        super.saveGbXiansuPwm(gbXiansuPwm);
        String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json,VTParamsRK410Config.class);
        vtParamsRK410.setDefaultPwmSpeedLimit(gbXiansuPwm);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }
    /**
     * The speed-limit switch is stored through setSpeedLimitSwitch and is sent as byte 6 when the
     * plan is pushed to the device.
     */
    @Override
    protected void saveGbXiansuKaiGuan(String gbXiansuKaiGuan) {
        super.saveGbXiansuKaiGuan(gbXiansuKaiGuan);
        String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json,VTParamsRK410Config.class);
        vtParamsRK410.setSpeedLimitSwitch(gbXiansuKaiGuan);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    /**
     * Runs after the parent's own handling of the same data. It reads data as nine bytes in a
     * fixed order: shake level, shake alarm type, LCD display type, auto hold, auto fortify, lock
     * switch, speed-limit switch, default PWM speed limit and horn volume. Only fields configured
     * in the plan take part in the comparison, so if the plan is empty nothing is sent.
     */
    @Override
    protected void checkCenterControlValue(byte[] data) {
        super.checkCenterControlValue(data);

        // Any exception in here is caught below and closes the screen. That includes data shorter
        // than nine bytes and a plan or text value that fails to parse.
        try {
            //box reset value
            byte gaojingjibie = data[0];
            byte gaojingfangsi = data[1];
            byte yejingxianshi = data[2];
            byte zidongzhuche = data[3];
            byte zidongshefang = data[4];
            byte suokaiguan = data[5];
            byte gbxiansukaiguan = data[6];
            byte gbXiansuPW = data[7];
            byte labayingliang = data[8];
            //params plan value
            String json = paramsPlan.getJson();
            VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json,VTParamsRK410Config.class);
            // isChanged turns true if any configured field differs from its byte. The _setted
            // flags record which fields are configured, so the outgoing array can mix plan values
            // with current screen values.
            boolean isChanged = false;

            boolean shakeLevel_setted = false;
            boolean shakeAlarmType_setted = false;
            boolean lcdDisplayType_setted = false;
            boolean autoHold_setted = false;
            boolean autoFortify_setted = false;
            boolean lockSwitch_setted = false;
            boolean speedLimitSwitch_setted = false;
            boolean defaultPwmSpeedLimit_setted = false;
            boolean hornVolume_setted = false;
            if(!TextUtils.isEmpty(vtParamsRK410.getShakeLevel())) {
                shakeLevel_setted = true;
                int shakeLevel = Integer.parseInt(vtParamsRK410.getShakeLevel());
                if (gaojingjibie != shakeLevel) {
                    isChanged = true;
                }
            }
            if(!TextUtils.isEmpty(vtParamsRK410.getShakeAlarmType())) {
                shakeAlarmType_setted = true;
                int alarmType = Integer.parseInt(vtParamsRK410.getShakeAlarmType());
                if (gaojingfangsi != alarmType) {
                    isChanged = true;
                }
            }
            if(!TextUtils.isEmpty(vtParamsRK410.getLcdDisplayType())) {
                lcdDisplayType_setted = true;
                int lcdDisplayType = Integer.parseInt(vtParamsRK410.getLcdDisplayType());
                if (yejingxianshi != lcdDisplayType) {
                    isChanged = true;
                }
            }
            if(!TextUtils.isEmpty(vtParamsRK410.getAutoHold())) {
                autoHold_setted = true;
                int autoHold = Integer.parseInt(vtParamsRK410.getAutoHold());
                // The plan value is cut to a byte before comparing, so a plan value of 200 and a
                // data byte of -56 count as equal.
                if (zidongzhuche != (byte) autoHold) {
                    isChanged = true;
                }
            }
            if(!TextUtils.isEmpty(vtParamsRK410.getAutoFortify())) {
                autoFortify_setted = true;
                int autoFortify = Integer.parseInt(vtParamsRK410.getAutoFortify());
                if (zidongshefang != (byte) autoFortify) {
                    isChanged = true;
                }
            }
            if(!TextUtils.isEmpty(vtParamsRK410.getLockSwitch())) {
                lockSwitch_setted = true;
                int lockSwitch = Integer.parseInt(vtParamsRK410.getLockSwitch());
                if (suokaiguan != lockSwitch) {
                    isChanged = true;
                }
            }
            if(!TextUtils.isEmpty(vtParamsRK410.getSpeedLimitSwitch())) {
                speedLimitSwitch_setted = true;
                int speedLimitSwitch = Integer.parseInt(vtParamsRK410.getSpeedLimitSwitch());
                if (gbxiansukaiguan != speedLimitSwitch) {
                    isChanged = true;
                }
            }
            if(!TextUtils.isEmpty(vtParamsRK410.getDefaultPwmSpeedLimit())) {
                defaultPwmSpeedLimit_setted = true;
                int defaultPwmSpeedLimit = Integer.parseInt(vtParamsRK410.getDefaultPwmSpeedLimit());
                if (gbXiansuPW != defaultPwmSpeedLimit) {
                    isChanged = true;
                }
            }
            if(!TextUtils.isEmpty(vtParamsRK410.getHornVolume())) {
                hornVolume_setted = true;
                int hornVolume = Integer.parseInt(vtParamsRK410.getHornVolume());
                if (labayingliang != hornVolume) {
                    isChanged = true;
                }
            }

            // The outgoing array always carries all nine values. A configured field sends the
            // plan's value and an unconfigured one sends whatever its text view currently holds,
            // so the device receives a complete setting.
            if (isChanged) {
                byte[] orgs = new byte[9];
                //zhenDongGaoJingJiBie
                if (shakeLevel_setted) {
                    // Byte.parseByte accepts only -128 to 127; a value such as "200" throws and
                    // ends in the catch block.
                    orgs[0] = Byte.parseByte(vtParamsRK410.getShakeLevel());
                } else {
                    orgs[0] = Byte.parseByte(zhendongjibieText.getText().toString());
                }
                //zhenDongGaoJingFangSi
                if (shakeAlarmType_setted) {
                    orgs[1] = Byte.parseByte(vtParamsRK410.getShakeAlarmType());
                } else {
                    orgs[1] = Byte.parseByte(zhendonggaojingText.getText().toString());
                }
                //yeJingXianShiFangSi
                if (lcdDisplayType_setted) {
                    orgs[2] = Byte.parseByte(vtParamsRK410.getLcdDisplayType());
                } else {
                    orgs[2] = Byte.parseByte(yejingxianshiText.getText().toString());
                }
                //ziDongZhuChe
                if (autoHold_setted) {
                    // Unlike the neighbouring fields, auto hold and auto fortify go through
                    // Integer.parseInt and a cast, so "200" is sent as byte -56 instead of
                    // throwing.
                    orgs[3] = (byte) Integer.parseInt(vtParamsRK410.getAutoHold());
                } else {
                    orgs[3] = (byte) Integer.parseInt(zidongzhucheText.getText().toString());
                }
                //ziDongSheFang
                if (autoFortify_setted) {
                    orgs[4] = (byte) Integer.parseInt(vtParamsRK410.getAutoFortify());
                } else {
                    orgs[4] = (byte) Integer.parseInt(zidongshefangText.getText().toString());
                }
                //suoKaiGuan
                if (lockSwitch_setted) {
                    orgs[5] = Byte.parseByte(vtParamsRK410.getLockSwitch());
                } else {
                    orgs[5] = Byte.parseByte(suoKaiGuanText.getText().toString());
                }
                //gbXiansuKaiGuan
                if (speedLimitSwitch_setted) {
                    orgs[6] = Byte.parseByte(vtParamsRK410.getSpeedLimitSwitch());
                } else {
                    orgs[6] = Byte.parseByte(gbXiansuKaiGuanText.getText().toString());
                }
                //gbXiansuPW
                if (defaultPwmSpeedLimit_setted) {
                    orgs[7] = Byte.parseByte(vtParamsRK410.getDefaultPwmSpeedLimit());
                } else {
                    orgs[7] = Byte.parseByte(gbXiansuPWText.getText().toString());
                }
                //laBaYingLiang
                if (hornVolume_setted) {
                    orgs[8] = Byte.parseByte(vtParamsRK410.getHornVolume());
                } else {
                    orgs[8] = Byte.parseByte(labaYingLiangText.getText().toString());
                }
                // The setting goes to the current device's serial over the shared Bluetooth
                // serial-port connection. The views are then refilled from the plan, so the plan
                // values are shown again.
                BTProtocol.requestCenterControlParamsSetting(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), orgs);
                setCenterControlValue();
            }

        }catch (Exception e){
                // On failure the user sees an error toast, and the activity reports result code 99
                // to its caller and closes.
                ToastUtil.showErrorToast(this, "\u6821\u9a8c\u5df2\u914d\u7f6e\u53c2\u6570\u65f6\u51fa\u73b0\u5f02\u5e38\uff01", ToastUtil.Position.TOP);
                this.setResult(99);
                finish();
        }

    }


    /**
     * Writes the whole in-memory paramsPlan to the CGApp-db database off the main thread. Each
     * call creates its own task, and that task writes the plan as it stands when its background
     * step runs.
     */
    protected void updateParamsPlan() {
        new AsyncTask<Void, Void, Void>() {
            // Set only in the background step and read only in onPostExecute. AsyncTask runs the
            // latter on the main thread after the former completes, so no further synchronisation
            // is used.
            private boolean updateFailed;

            @Override
            protected Void doInBackground(Void... voids) {
                // A new open helper and database connection are created for every save. The
                // connection is closed in the finally block, whether the update succeeded or not.
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(PlanCenterControlSetActivity410.this, "CGApp-db", null);
                SQLiteDatabase db = helper.getWritableDatabase();
                try {
                    DaoMaster daoMaster = new DaoMaster(db);
                    DaoSession daoSession = daoMaster.newSession();
                    ParamsPlanDao paramsPlanDao = daoSession.getParamsPlanDao();
                    // Writes the current fields of paramsPlan, including the JSON set just before,
                    // to its stored row.
                    paramsPlanDao.update(paramsPlan);
                } catch (Exception e) {
                    // A failed update is printed and reported to the user in onPostExecute.
                    e.printStackTrace();
                    updateFailed = true;
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The views are refreshed from the in-memory plan even when the write failed, so
                // the screen can show values that are not in the database. A failure adds an error
                // toast on top of the refresh.
                setCenterControlValue();
                if (updateFailed) {
                    ToastUtil.showErrorToast(PlanCenterControlSetActivity410.this, "\u4fdd\u5b58\u5931\u8d25\uff01", ToastUtil.Position.TOP);
                }
            }
        }.execute();


    }


}
