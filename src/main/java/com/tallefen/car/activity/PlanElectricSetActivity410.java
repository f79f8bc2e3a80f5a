/*
 * Shows and keeps in step six motor settings between a saved parameter plan and the controls
 * inherited from ElectricSetActivity410: MotorHallAngle, MotorPhaseSequence, MotorMaxElectric,
 * Polepairs, WheelSize and MotorForward. The plan comes from the starting intent and holds these
 * settings as VTParamsRK410Config JSON. setElectricValue copies each configured setting into its
 * inherited text field and labels it. Each save override rewrites one setting in the JSON and
 * persists the plan via updateParamsPlan. checkElectricValue compares bytes 0 to 8 of a data array
 * with the plan and resends all nine bytes when any configured setting differs.
 */
package com.tallefen.car.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.akexorcist.bluetoothspp.ByteConvert;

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

public class PlanElectricSetActivity410 extends ElectricSetActivity410 {

    public static final int REQUEST_ELECTRIC_SET_CODE = 21;
    /**
     * Each label shows 已配置 (configured) or 未配置 (not configured) and belongs to one inherited text
     * field; for example, lunjing_flag goes with lujingText.
     */
    TextView lunjing_flag;
    TextView jiduishu_flag;
    TextView maxXianLiu_flag;
    TextView zhenZhuan_flag;
    TextView dianJiJiaoDu_flag;
    TextView xianXu_flag;
    /**
     * The plan under edit. It is set in initView and is read or rewritten by every other method,
     * including the background update.
     */
    ParamsPlan paramsPlan;

    @Override
    protected void initView() {
        super.initView();
        // The intent must carry a ParamsPlan under RK410_PARAMS; otherwise paramsPlan is null and
        // the getName call below throws.
        paramsPlan = (ParamsPlan) getIntent().getSerializableExtra("RK410_PARAMS");
        setTitle(paramsPlan.getName());
        lunjing_flag = (TextView) findViewById(R.id.lunjing_flag);
        jiduishu_flag = (TextView) findViewById(R.id.jiduishu_flag);
        maxXianLiu_flag = (TextView) findViewById(R.id.maxXianLiu_flag);
        zhenZhuan_flag = (TextView) findViewById(R.id.zhenZhuan_flag);
        dianJiJiaoDu_flag = (TextView) findViewById(R.id.dianJiJiaoDu_flag);
        xianXu_flag = (TextView) findViewById(R.id.xianXu_flag);
        // Called only once all six labels are bound, because every block writes to one of them.
        setElectricValue();
    }

    /**
     * Each of the six blocks does the same thing. A configured value goes into its text field and
     * its label turns dark blue and reads configured. An empty value leaves the field as it was
     * and marks the label not configured in the hint colour.
     */
    private void setElectricValue() {
        // Any exception is only printed, and the blocks after the failing point are skipped, so
        // some labels may keep their previous state.
        try {
            String json = paramsPlan.getJson();
            VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);

            if( !TextUtils.isEmpty(vtParamsRK410.getMotorHallAngle()) ) {
                dianjijiaoduText.setText(vtParamsRK410.getMotorHallAngle());
                dianJiJiaoDu_flag.setText("已配置");
                dianJiJiaoDu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
                dianJiJiaoDu_flag.setVisibility(View.VISIBLE);
            } else {
                dianJiJiaoDu_flag.setText("未配置");
                dianJiJiaoDu_flag.setTextColor(getResources().getColor(R.color.hint_text));
                dianJiJiaoDu_flag.setVisibility(View.VISIBLE);
            }

            // MotorPhaseSequence goes to xianxuText and xianXu_flag. These pairings must match the
            // ones used by the save methods and by checkElectricValue.
            if( !TextUtils.isEmpty(vtParamsRK410.getMotorPhaseSequence()) ) {
                xianxuText.setText(vtParamsRK410.getMotorPhaseSequence());
                xianXu_flag.setText("已配置");
                xianXu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
                xianXu_flag.setVisibility(View.VISIBLE);
            } else {
                xianXu_flag.setText("未配置");
                xianXu_flag.setTextColor(getResources().getColor(R.color.hint_text));
                xianXu_flag.setVisibility(View.VISIBLE);
            }

            // MotorMaxElectric goes to xianliuText and maxXianLiu_flag; here the field names do
            // not follow the getter names.
            if( !TextUtils.isEmpty(vtParamsRK410.getMotorMaxElectric()) ) {
                xianliuText.setText(vtParamsRK410.getMotorMaxElectric());
                maxXianLiu_flag.setText("已配置");
                maxXianLiu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
                maxXianLiu_flag.setVisibility(View.VISIBLE);
            } else {
                maxXianLiu_flag.setText("未配置");
                maxXianLiu_flag.setTextColor(getResources().getColor(R.color.hint_text));
                maxXianLiu_flag.setVisibility(View.VISIBLE);
            }

            // Polepairs goes to jiduishuText and jiduishu_flag.
            if( !TextUtils.isEmpty(vtParamsRK410.getPolepairs()) ) {
                jiduishuText.setText(vtParamsRK410.getPolepairs());
                jiduishu_flag.setText("已配置");
                jiduishu_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
                jiduishu_flag.setVisibility(View.VISIBLE);
            } else {
                jiduishu_flag.setText("未配置");
                jiduishu_flag.setTextColor(getResources().getColor(R.color.hint_text));
                jiduishu_flag.setVisibility(View.VISIBLE);
            }

            // WheelSize goes to lujingText and lunjing_flag.
            if( !TextUtils.isEmpty(vtParamsRK410.getWheelSize()) ) {
                lujingText.setText(vtParamsRK410.getWheelSize());
                lunjing_flag.setText("已配置");
                lunjing_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
                lunjing_flag.setVisibility(View.VISIBLE);
            } else {
                lunjing_flag.setText("未配置");
                lunjing_flag.setTextColor(getResources().getColor(R.color.hint_text));
                lunjing_flag.setVisibility(View.VISIBLE);
            }

            // MotorForward is shown like the other settings here, but checkElectricValue handles
            // it as a four-byte value.
            if( !TextUtils.isEmpty(vtParamsRK410.getMotorForward()) ) {
                zhenzhuanText.setText(vtParamsRK410.getMotorForward());
                zhenZhuan_flag.setText("已配置");
                zhenZhuan_flag.setTextColor(getResources().getColor(R.color.new_dark_blue));
                zhenZhuan_flag.setVisibility(View.VISIBLE);
            } else {
                zhenZhuan_flag.setText("未配置");
                zhenZhuan_flag.setTextColor(getResources().getColor(R.color.hint_text));
                zhenZhuan_flag.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void saveLunjingParams(String param) {
        super.saveLunjingParams(param);
        String lujing = lujingText.getText().toString();
        //保存到数据库
        String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        vtParamsRK410.setWheelSize(lujing);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    @Override
    protected void saveJiduishuParams(String param) {
        super.saveJiduishuParams(param);
        String jiduishu = jiduishuText.getText().toString();
        //保存到数据库
        String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        vtParamsRK410.setPolepairs(jiduishu);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    @Override
    protected void saveDianJiJiaoDuParams(String param) {
        super.saveDianJiJiaoDuParams(param);
        String dianjijiaodu = dianjijiaoduText.getText().toString();
        //保存到数据库
        String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        vtParamsRK410.setMotorHallAngle(dianjijiaodu);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    @Override
    protected void saveXianXuParams(String param) {
        super.saveXianXuParams(param);
        String xianxu = xianxuText.getText().toString();
        //保存到数据库
        String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        vtParamsRK410.setMotorPhaseSequence(xianxu);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    @Override
    protected void saveMaxXianLiuParams(String param) {
        super.saveMaxXianLiuParams(param);
        String xianliu = xianliuText.getText().toString();
        //保存到数据库
        String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        vtParamsRK410.setMotorMaxElectric(xianliu);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    @Override
    protected void saveZhenZhuanParams(String param) {
        super.saveZhenZhuanParams(param);
        String zhenzhuan = zhenzhuanText.getText().toString();
        //保存到数据库
        String json = paramsPlan.getJson();
        VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);
        vtParamsRK410.setMotorForward(zhenzhuan);
        String vtParamsJson = GsonTools.beanToJson(vtParamsRK410);
        paramsPlan.setJson(vtParamsJson);
        updateParamsPlan();
    }

    @Override
    protected void checkElectricValue(byte[] data) {
        super.checkElectricValue(data);
        try {
            // These single bytes are sign-extended to int, so each stored value is narrowed to a
            // byte before comparing: a stored "150" or "-106" both match the device byte 0x96.
            int dianjijiaodu = data[0];
            int xianxu = data[1];
            int xianliu = data[2];
            int jiduishu = data[3];
            int lunjing = data[4];
            // The forward value is built from bytes 5 to 8 by ByteConvert.bytesToInt and is
            // compared below as a whole int, without narrowing, so the stored value must equal
            // this int exactly.
            int zhenzhuan = ByteConvert.bytesToInt(new byte[]{data[5], data[6], data[7], data[8]});

            String json = paramsPlan.getJson();
            VTParamsRK410Config vtParamsRK410 = GsonTools.getPerson(json, VTParamsRK410Config.class);

            // Only settings present in the plan are compared. An unset setting never triggers a
            // resend, but it is still filled in from its text field when another setting does.
            boolean resetParams = false;
            boolean motorHallAngle_setted = false;
            if( !TextUtils.isEmpty(vtParamsRK410.getMotorHallAngle()) ) {
                motorHallAngle_setted = true;
                int motorHallAngle = Integer.parseInt(vtParamsRK410.getMotorHallAngle());
                if( dianjijiaodu != (byte) motorHallAngle ) {
                    resetParams = true;
                }
            }
            boolean motorPhaseSequence_setted = false;
            if( !TextUtils.isEmpty(vtParamsRK410.getMotorPhaseSequence()) ) {
                motorPhaseSequence_setted = true;
                int motorPhaseSequence = Integer.parseInt(vtParamsRK410.getMotorPhaseSequence());
                if( xianxu != (byte) motorPhaseSequence ) {
                    resetParams = true;
                }
            }
            boolean motorMaxElectric_setted = false;
            if( !TextUtils.isEmpty(vtParamsRK410.getMotorMaxElectric()) ) {
                motorMaxElectric_setted = true;
                int motorMaxElectric = Integer.parseInt(vtParamsRK410.getMotorMaxElectric());
                if( xianliu != (byte) motorMaxElectric ) {
                    resetParams = true;
                }
            }
            boolean polepairs_setted = false;
            if( !TextUtils.isEmpty(vtParamsRK410.getPolepairs()) ) {
                polepairs_setted = true;
                int polepairs = Integer.parseInt(vtParamsRK410.getPolepairs());
                if( jiduishu != (byte) polepairs ) {
                    resetParams = true;
                }
            }
            boolean wheelSize_setted = false;
            if( !TextUtils.isEmpty(vtParamsRK410.getWheelSize()) ) {
                wheelSize_setted = true;
                int wheelSize = Integer.parseInt(vtParamsRK410.getWheelSize());
                if( lunjing != (byte) wheelSize ) {
                    resetParams = true;
                }
            }
            boolean motorForward_setted = false;
            if( !TextUtils.isEmpty(vtParamsRK410.getMotorForward()) ) {
                motorForward_setted = true;
                int motorForward = Integer.parseInt(vtParamsRK410.getMotorForward());
                if( zhenzhuan != motorForward ) {
                    resetParams = true;
                }
            }
            // Example: the plan holds only wheel size "26" and device byte 4 is 24. resetParams
            // becomes true, orgs[4] is 26, and the other eight bytes come from the text fields.
            if( resetParams ) {
                byte[] orgs = new byte[9];

                if(motorHallAngle_setted) {
                    // Plan values up to 255 are sent as their low byte. Integer.parseInt rejects
                    // non-numbers, and the catch block then closes the screen with result 99.
                    orgs[0] = (byte) Integer.parseInt(vtParamsRK410.getMotorHallAngle());
                } else {
                    // Each unset one-byte setting needs its text field to hold a decimal number
                    // from -128 to 127; anything else makes Byte.parseByte throw, which leads to
                    // the catch block.
                    orgs[0] = Byte.parseByte(dianjijiaoduText.getText().toString());
                }
                if(motorPhaseSequence_setted) {
                    orgs[1] = (byte) Integer.parseInt(vtParamsRK410.getMotorPhaseSequence());
                } else {
                    orgs[1] = Byte.parseByte(xianxuText.getText().toString());
                }
                if(motorMaxElectric_setted) {
                    orgs[2] = (byte) Integer.parseInt(vtParamsRK410.getMotorMaxElectric());
                } else {
                    orgs[2] = Byte.parseByte(xianliuText.getText().toString());
                }
                if(polepairs_setted) {
                    orgs[3] = (byte) Integer.parseInt(vtParamsRK410.getPolepairs());
                } else {
                    orgs[3] = Byte.parseByte(jiduishuText.getText().toString());
                }
                if(wheelSize_setted) {
                    orgs[4] = (byte) Integer.parseInt(vtParamsRK410.getWheelSize());
                } else {
                    orgs[4] = Byte.parseByte(lujingText.getText().toString());
                }
                if(motorForward_setted) {
                    // The forward value goes back as the four bytes from ByteConvert.intToBytes,
                    // in slots 5 to 8, where bytesToInt read it above.
                    byte[] zhenzhuanBytes = ByteConvert.intToBytes(Integer.parseInt(vtParamsRK410.getMotorForward()));
                    orgs[5] = zhenzhuanBytes[0];
                    orgs[6] = zhenzhuanBytes[1];
                    orgs[7] = zhenzhuanBytes[2];
                    orgs[8] = zhenzhuanBytes[3];
                } else {
                    // With no plan value, the forward text field must hold a decimal int;
                    // Integer.parseInt accepts the whole int range here, unlike the Byte.parseByte
                    // calls above.
                    byte[] zhenzhuanBytes = ByteConvert.intToBytes(Integer.parseInt(zhenzhuanText.getText().toString()));
                    orgs[5] = zhenzhuanBytes[0];
                    orgs[6] = zhenzhuanBytes[1];
                    orgs[7] = zhenzhuanBytes[2];
                    orgs[8] = zhenzhuanBytes[3];
                }

                // All nine bytes go out in one requestMoreSet call, even when only one setting
                // differed; the fields are then rewritten from the plan.
                BTProtocol.requestMoreSet(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), orgs);
                setElectricValue();
            }
        } catch (Exception e) {
            // Shows an error toast (an exception while checking configured parameters), sets
            // result 99 and finishes the screen.
            ToastUtil.showErrorToast(this, "校验已配置参数时出现异常！", ToastUtil.Position.TOP);
            setResult(99);
            finish();
        }
    }

    /**
     * Runs one background update of the plan row, opening and closing its own database each time.
     * Update failures are printed and reported to the user, and the labels are refreshed from the
     * in-memory plan either way.
     */
    protected void updateParamsPlan() {
        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute once the task has finished.
            private boolean updateFailed;

            @Override
            protected Void doInBackground(Void... params) {
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(PlanElectricSetActivity410.this, "CGApp-db", null);
                // A new helper on CGApp-db is opened on each call, and the finally block closes
                // the database whether or not the update threw.
                SQLiteDatabase db = helper.getWritableDatabase();
                try {
                    DaoMaster daoMaster = new DaoMaster(db);
                    DaoSession daoSession = daoMaster.newSession();
                    ParamsPlanDao paramsPlanDao = daoSession.getParamsPlanDao();
                    // Writes the whole plan, including the JSON just rebuilt by a save. Each save
                    // starts its own task, and that task writes paramsPlan as it stands when the
                    // task runs.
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
                // Runs on the main thread after the write, so the labels can be updated here.
                setElectricValue();
                if (updateFailed) {
                    ToastUtil.showErrorToast(PlanElectricSetActivity410.this, "保存失败！", ToastUtil.Position.TOP);
                }
            }
        }.execute();
    }
}
