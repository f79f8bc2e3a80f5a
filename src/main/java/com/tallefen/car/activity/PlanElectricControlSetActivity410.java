/*
 * Shows and keeps in step two PWM timing values, the switch time and the dead-zone time, between a
 * saved parameter plan and the controls inherited from ElectricControlSetActivity410. The plan
 * arrives as a ParamsPlan in the starting intent and keeps its values as VTParamsRK410Config JSON.
 * initView loads the plan, and setElectricControlValue copies each configured value into its
 * inherited text field and labels it. Each save override writes one edited value into the plan's
 * JSON and persists the whole plan through updateParamsPlan. checkPwmValue compares two device
 * bytes with the plan and, on any mismatch, sends the plan's values back.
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

public class PlanElectricControlSetActivity410 extends ElectricControlSetActivity410 {

    public static final int ELECTRIC_CONTROL_SET_CODE = 23;
    /**
     * Status labels beside the two values, showing 已配置 (configured) in dark blue or 未配置 (not
     * configured) in the hint colour.
     */
    TextView pwmKaiGuanShiJian_flag;
    TextView pwmSiQuShiJian_flag;
    /**
     * The plan being edited: read in initView, then parsed, changed and written back by every save
     * and check method, so it must be set before any of them runs.
     */
    ParamsPlan paramsPlan;

    @Override
    protected void initView() {
        super.initView();
        // The intent must carry a ParamsPlan under RK410_PARAMS; otherwise paramsPlan is null and
        // the getName call below throws.
        paramsPlan = (ParamsPlan) getIntent().getSerializableExtra("RK410_PARAMS");
        setTitle(paramsPlan.getName());
        pwmKaiGuanShiJian_flag = (TextView) findViewById(R.id.pwmKaiGuanShiJian_flag);
        pwmSiQuShiJian_flag = (TextView) findViewById(R.id.pwmSiQuShiJian_flag);
        // Runs only after both labels are bound, because it writes to them.
        setElectricControlValue();
    }

    /**
     * An empty or missing plan value leaves its text field as it was and only marks the label as
     * not configured; the label is made visible in both branches.
     */
    private void setElectricControlValue() {
        String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);

        if( !TextUtils.isEmpty(vtParamsRK410.getPwmSwitchTime()) ) {
            pwmkaiguanshijianText.setText(vtParamsRK410.getPwmSwitchTime());
            pwmKaiGuanShiJian_flag.setText("已配置");
            pwmKaiGuanShiJian_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            pwmKaiGuanShiJian_flag.setVisibility(View.VISIBLE);
        } else {
            pwmKaiGuanShiJian_flag.setText("未配置");
            pwmKaiGuanShiJian_flag.setTextColor(getResources().getColor(R.color.hint_text));
            pwmKaiGuanShiJian_flag.setVisibility(View.VISIBLE);
        }

        if( !TextUtils.isEmpty(vtParamsRK410.getPwmDeadzoneTime()) ) {
            pwmsiqushijianText.setText(vtParamsRK410.getPwmDeadzoneTime());
            pwmSiQuShiJian_flag.setText("已配置");
            pwmSiQuShiJian_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
            pwmSiQuShiJian_flag.setVisibility(View.VISIBLE);
        } else {
            pwmSiQuShiJian_flag.setText("未配置");
            pwmSiQuShiJian_flag.setTextColor(getResources().getColor(R.color.hint_text));
            pwmSiQuShiJian_flag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void savePwmkaiguanshijianParams(String param) {
        super.savePwmkaiguanshijianParams(param);
        String pwmkaiguanshijian = pwmkaiguanshijianText.getText().toString();
        //保存到数据库
        String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        vtParamsRK410.setPwmSwitchTime(pwmkaiguanshijian);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    @Override
    protected void savePwmsiqushijianParams(String param) {
        super.savePwmsiqushijianParams(param);
        String pwmsiqushijian = pwmsiqushijianText.getText().toString();
        //保存到数据库
        String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        vtParamsRK410.setPwmDeadzoneTime(pwmsiqushijian);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    @Override
    protected void checkPwmValue(byte[] data) {
        super.checkPwmValue(data);
        try {
            byte pwmkaiguanshijian = data[0];
            byte pwmsiqushijian = data[1];

            String json = paramsPlan.getJson();
            VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);

            boolean resetParams = false;
            boolean pwmSwitchTime_setted = false;
            if( !TextUtils.isEmpty(vtParamsRK410.getPwmSwitchTime()) ) {
                pwmSwitchTime_setted = true;
                int pwmSwitchTime = Integer.parseInt(vtParamsRK410.getPwmSwitchTime());
                // A byte is signed, so a stored "200" arrives from the device as -56; compare
                // against the stored value narrowed to a byte.
                if( pwmkaiguanshijian != (byte) pwmSwitchTime ) {
                    resetParams = true;
                }
            }
            boolean pwmDeadzoneTime_setted = false;
            if( !TextUtils.isEmpty(vtParamsRK410.getPwmDeadzoneTime()) ) {
                pwmDeadzoneTime_setted = true;
                int pwmDeadzoneTime = Integer.parseInt(vtParamsRK410.getPwmDeadzoneTime());
                if( pwmsiqushijian != (byte) pwmDeadzoneTime ) {
                    resetParams = true;
                }
            }
            // Example: the plan's switch time is "30", its dead-zone time is unset, and the device
            // bytes are {25, 4}. The switch time differs, so orgs[0] is 30 and orgs[1] comes from
            // the dead-zone text field; "5" there gives {30, 5}.
            if( resetParams ) {
                byte[] orgs = new byte[2];

                if(pwmSwitchTime_setted) {
                    // Plan values up to 255 are sent as their low byte. Byte.parseByte on the text
                    // fields throws outside -128..127, and the catch block then closes the screen.
                    orgs[0] = (byte) Integer.parseInt(vtParamsRK410.getPwmSwitchTime());
                } else {
                    orgs[0] = Byte.parseByte(pwmkaiguanshijianText.getText().toString());
                }
                if(pwmDeadzoneTime_setted) {
                    orgs[1] = (byte) Integer.parseInt(vtParamsRK410.getPwmDeadzoneTime());
                } else {
                    orgs[1] = Byte.parseByte(pwmsiqushijianText.getText().toString());
                }

                BTProtocol.requestElecControlParamsSetting(BluetoothProxy.getInstance().getBluetoothSPP(),
                        mDevice.getSpiritSn(), orgs);
                // Rewrites the fields from the plan, so they show the values that were just sent.
                setElectricControlValue();
            }
        } catch (Exception e) {
            // Any failure while checking shows an error toast (an exception while checking
            // configured parameters), sets result 99 and closes the screen.
            ToastUtil.showErrorToast(this, "校验已配置参数时出现异常！", ToastUtil.Position.TOP);
            setResult(99);
            finish();
        }
    }

    /**
     * Writes the whole plan row off the main thread and then refreshes the labels. A failed write
     * is logged and reported to the user.
     */
    protected void updateParamsPlan() {
        new AsyncTask<Void, Void, Void>() {
            // Written on the background thread and read in onPostExecute once the task has
            // finished.
            private boolean updateFailed;

            @Override
            protected Void doInBackground(Void... params) {
                // Each run opens its own helper on CGApp-db and closes the database in finally, so
                // no connection stays open between saves.
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(PlanElectricControlSetActivity410.this, "CGApp-db", null);
                SQLiteDatabase db = helper.getWritableDatabase();
                try {
                    DaoMaster daoMaster = new DaoMaster(db);
                    DaoSession daoSession = daoMaster.newSession();
                    ParamsPlanDao paramsPlanDao = daoSession.getParamsPlanDao();
                    paramsPlanDao.update(paramsPlan);

                } catch (Exception e) {
                    e.printStackTrace();
                    updateFailed = true;
                } finally {
                    if (db != null)
                        db.close();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread and refreshes the labels from the in-memory plan even
                // when the write failed.
                setElectricControlValue();
                if (updateFailed) {
                    ToastUtil.showErrorToast(PlanElectricControlSetActivity410.this, "保存失败！", ToastUtil.Position.TOP);
                }
            }
        }.execute();
    }
}
