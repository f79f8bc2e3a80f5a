/*
 * Lets the user open each settings editor for one stored parameter plan and keeps that plan up to
 * date as the editors return. initView reads the plan from the launching intent, titles the screen
 * with its name and hides the parent's test row. Each launcher forwards the caller's
 * CarWizardMessageObj extra and the current plan, and starts its editor for a result.
 * onActivityResult reloads the plan from the local database when an editor reports RESULT_OK, and
 * closes this screen for any other result code.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;

import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.ParamsPlanDao;
import com.tallefen.car.model.ParamsPlan;
import com.dalbetia.car.R;

public class PlanMoreSetGroupActivity410 extends MoreSetGroupActivity410 {
    public static final int PLAN_MORE_SET_GROUP = 1000;

    /**
     * The plan being edited. It comes from the launching intent and is replaced after each
     * successful editor return. Every plan launcher forwards whatever it holds at that moment,
     * which may be null if the intent carried no plan.
     */
    ParamsPlan paramsPlan;

    @Override
    protected void initView() {
        super.initView();

        // A missing extra leaves the field null, and the title then stays as the parent set it.
        paramsPlan = (ParamsPlan) getIntent().getSerializableExtra("RK410_PARAMS");

        if (paramsPlan != null) {
            setTitle(paramsPlan.getName());
        }

        // Hides the inherited test entry and its divider line in plan mode.
        findViewById(R.id.test_layout).setVisibility(View.GONE);
        findViewById(R.id.test_horizontal_line).setVisibility(View.GONE);

    }

    @Override
    public void electricSetting(View view) {
        // Each launcher uses its editor's own request code, so onActivityResult can route the
        // editor's result back to the right case.
        Intent intent = new Intent(this, PlanElectricSetActivity410.class);
        intent.putExtra("CarWizardMessageObj", getIntent().getSerializableExtra("CarWizardMessageObj"));
        intent.putExtra("RK410_PARAMS", paramsPlan);
        startActivityForResult(intent, PlanElectricSetActivity410.REQUEST_ELECTRIC_SET_CODE);
    }

    @Override
    public void batterySetting(View view) {
        Intent intent = new Intent(this, PlanBatterySetActivity410.class);
        intent.putExtra("CarWizardMessageObj", getIntent().getSerializableExtra("CarWizardMessageObj"));
        intent.putExtra("RK410_PARAMS", paramsPlan);
        startActivityForResult(intent, PlanBatterySetActivity410.REQUEST_BATTERY_SET_CODE);
    }

    @Override
    public void electricControlSetting(View view) {
        Intent intent = new Intent(this, PlanElectricControlSetActivity410.class);
        intent.putExtra("CarWizardMessageObj", getIntent().getSerializableExtra("CarWizardMessageObj"));
        intent.putExtra("RK410_PARAMS", paramsPlan);
        startActivityForResult(intent, PlanElectricControlSetActivity410.ELECTRIC_CONTROL_SET_CODE);
    }

    @Override
    public void centerControlSetting(View view) {
        Intent intent = new Intent(this, PlanCenterControlSetActivity410.class);
        intent.putExtra("CarWizardMessageObj", getIntent().getSerializableExtra("CarWizardMessageObj"));
        intent.putExtra("RK410_PARAMS", paramsPlan);
        startActivityForResult(intent, PlanCenterControlSetActivity410.CENTER_CONTROL_SET_CODE);
    }

    @Override
    public void rideSetting(View view) {
        Intent intent = new Intent(this, PlanDeviceSetDetail2.class);
        intent.putExtra("CarWizardMessageObj", getIntent().getSerializableExtra("CarWizardMessageObj"));
        intent.putExtra("RK410_PARAMS", paramsPlan);
        startActivityForResult(intent, PlanDeviceSetDetail2.DEVICE_SET_DETAIL);
    }

    @Override
    public void testSetting(View view) {
        // Unlike the other launchers, this one passes no plan and starts without a request code,
        // so its return never reaches onActivityResult.
        Intent intent = new Intent(this, TestActivity.class);
        intent.putExtra("CarWizardMessageObj", getIntent().getSerializableExtra("CarWizardMessageObj"));
        startActivity(intent);
    }



    /**
     * Reloads the plan off the main thread from the CGApp-db database, using the held plan's name
     * as the lookup key. If paramsPlan is null, getName throws inside the try, the exception is
     * caught, and null is returned and stored.
     */
    public void refreshParamsPlanFromDB(){

        new AsyncTask<Void,Void,ParamsPlan>(){
            @Override
            protected ParamsPlan doInBackground(Void... params) {
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(PlanMoreSetGroupActivity410.this, "CGApp-db", null);
                SQLiteDatabase db = helper.getWritableDatabase();
                ParamsPlan loaded = paramsPlan;
                try {
                    DaoMaster daoMaster = new DaoMaster(db);
                    DaoSession daoSession = daoMaster.newSession();
                    ParamsPlanDao paramsPlanDao = daoSession.getParamsPlanDao();

                    // The field is reassigned on the main thread once this completes; a launcher
                    // tapped before then still forwards the older plan. Any exception leaves the
                    // old value in place.
                    loaded = paramsPlanDao.loadParamsPlanByName(paramsPlan.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the connection even when the lookup throws.
                    if (db != null)
                        db.close();
                }

                return loaded;
            }

            @Override
            protected void onPostExecute(ParamsPlan result) {
                // This runs on the main thread, so the field is only reassigned there.
                paramsPlan = result;
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All editor cases follow one rule: RESULT_OK reloads the plan, and any other code,
        // including RESULT_CANCELED from the Back key, finishes this screen as well. Request codes
        // not listed here are ignored.
        switch (requestCode) {
            case PlanDeviceSetDetail2.DEVICE_SET_DETAIL:
                if (resultCode == RESULT_OK) {
                    refreshParamsPlanFromDB();
                } else {
                    finish();
                }
                break;
            case PlanElectricSetActivity410.REQUEST_ELECTRIC_SET_CODE://编辑计划
                if (resultCode == RESULT_OK) {
                    refreshParamsPlanFromDB();
                } else {
                    finish();
                }
                break;
            case PlanBatterySetActivity410.REQUEST_BATTERY_SET_CODE://编辑计划
                if (resultCode == RESULT_OK) {
                    refreshParamsPlanFromDB();
                } else {
                    finish();
                }
                break;
            case PlanElectricControlSetActivity410.ELECTRIC_CONTROL_SET_CODE://编辑计划
                if (resultCode == RESULT_OK) {
                    refreshParamsPlanFromDB();
                } else {
                    finish();
                }
                break;
            case PlanCenterControlSetActivity410.CENTER_CONTROL_SET_CODE://编辑计划
                if (resultCode == RESULT_OK) {
                    refreshParamsPlanFromDB();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
