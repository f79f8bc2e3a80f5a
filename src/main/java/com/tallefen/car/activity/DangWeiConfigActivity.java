/*
 * Shows and reads the per-gear riding parameters of one Bluetooth vehicle device. onCreate opens
 * the local greenDAO database, and loadVehicleType then looks up the device's vehicle type. A
 * cached row with gear names starts the Bluetooth connection at once and refreshes the row from
 * the server in the background. A missing row is fetched in the foreground first. Once connected,
 * authOK sends the gear query, and parseMCU decodes the reply into dangWeiCount and three
 * DangWeiConfig objects before building the tabs once; onDestroy closes the database that server
 * callbacks write to.
 */
package com.tallefen.car.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;
import com.tallefen.car.activity.fragment.RidingModelFragment;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.community.ui.SlidingTabLayout;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.VehicleType410Dao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.DangWeiConfig;
import com.tallefen.car.model.VehicleTypeData410;
import com.tallefen.car.model.VehicleTypeGears;
import com.tallefen.car.po.VehicleType410Param;
import com.tallefen.car.util.CHexConver;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;

public class DangWeiConfigActivity extends BTBaseActivity {

    private MaterialDialog mProgressDialog = null;
    private CarWizardUser mCarWizardUser;
    private CGDevice mDevice;

    /**
     * Argument key for each tab fragment; NavigationAdapter stores "1", "2" or "3" under it.
     */
    public static final String DANG_WEI = "DANG_WEI";

    private ViewPager viewPager;
    private NavigationAdapter viewPager_Adapter;
    private SlidingTabLayout slidingTabLayout;

    protected SQLiteDatabase db;
    protected DaoMaster daoMaster;
    protected DaoSession daoSession;
    protected VehicleType410Dao vehicleType410Dao;

    /**
     * Colon-separated tab titles, split in initTab.
     */
    private String gearsName;
    private String gearsParameter;
    /**
     * Stays true until the first gear reply has built the tabs.
     */
    private boolean isInitTab = true;

    // 档位数
    public int dangWeiCount;

    // 各个档的参数
    public DangWeiConfig dangWeiConfig1, dangWeiConfig2, dangWeiConfig3;

    /**
     * Views and the DAO must exist before loadVehicleType runs, because its paths write through
     * vehicleType410Dao and can lead to initTab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dangwei_config);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        // Every later step calls methods on mDevice without a null check, so the intent must carry
        // this extra.
        mDevice = (CGDevice)getIntent().getSerializableExtra("CarWizardMessageObj");

        slidingTabLayout = (SlidingTabLayout)findViewById(R.id.msg_tab);
        viewPager = (ViewPager)findViewById(R.id.msg_vp);

        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "CGApp-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        vehicleType410Dao = daoSession.getVehicleType410Dao();

        loadVehicleType();
    }

    /**
     * Picks one of four outcomes: no type id finishes the activity; a cached row with both gear
     * fields connects at once and refreshes in the background; a cached row missing either field
     * finishes the activity; no cached row fetches from the server in the foreground.
     */
    private void loadVehicleType() {
        if (!TextUtils.isEmpty(mDevice.getVehicleTypeId())) {
            VehicleType410Param vehicleType410Param = vehicleType410Dao.getVehicleTypeById(Integer.valueOf(mDevice.getVehicleTypeId()));
            if (vehicleType410Param != null) {
                gearsName = vehicleType410Param.gearsName;
                gearsParameter = vehicleType410Param.gearsParameter;
                if(!TextUtils.isEmpty(gearsName) && !TextUtils.isEmpty(gearsParameter)) {
                    // The cached row lets the Bluetooth query start immediately, so the server
                    // fetch runs with isBackLoad true: no dialog, and failures stay silent.
                    onRefresh();
                    loadVehicleTypeById(true); // 获取最新的数据
                }
                else {
                    ToastUtil.showInfoToast(this, "档位参数异常", ToastUtil.Position.TOP);
                    finish();
                }
            }
            else {
                // Without a cached row, the fetch blocks the screen with a progress dialog, and
                // any failure closes the activity.
                loadVehicleTypeById(false);
            }
        }
        else {
            ToastUtil.showInfoToast(this, "请为该设备指定车型", ToastUtil.Position.TOP);
            finish();
        }
    }

    /**
     * Re-reads the row that loadVehicleTypeById just stored and calls onRefresh if both gear
     * fields are set. In the background path onRefresh has already run, so a successful refresh
     * calls connect a second time.
     */
    private void loadVehicleTypeByIdFromDB() {
        VehicleType410Param vehicleType410Param = vehicleType410Dao.getVehicleTypeById(Integer.valueOf(mDevice.getVehicleTypeId()));
        if (vehicleType410Param != null) {
            gearsName = vehicleType410Param.gearsName;
            gearsParameter = vehicleType410Param.gearsParameter;
            if(!TextUtils.isEmpty(gearsName) && !TextUtils.isEmpty(gearsParameter)) {
                onRefresh();
            }
            else {
                ToastUtil.showInfoToast(this, "档位参数异常", ToastUtil.Position.TOP);
                finish();
            }
        }
        else {
            ToastUtil.showInfoToast(this, "没有该车型的参数", ToastUtil.Position.TOP);
            finish();
        }
    }

    /**
     * isBackLoad decides whether the user sees a dialog and whether errors close the screen; a
     * background failure leaves the cached data in use.
     */
    private void loadVehicleTypeById(final boolean isBackLoad) {
        if (!TextUtils.isEmpty(mDevice.getVehicleTypeId())) {
            CGAppClient.getVehicleTypeById(this, mCarWizardUser.getmUserKey(), mDevice.getVehicleTypeId(), new HttpResponseHandler<VehicleTypeGears>() {
                @Override
                public void onStart() {
                    if (!isBackLoad) {
                        dialog("获取档位参数中");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, VehicleTypeGears result) {
                    if (!isBackLoad) {
                        cancelDialog();
                        ToastUtil.showErrorToast(DangWeiConfigActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        finish(); // 退出页面
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString, VehicleTypeGears result) {
                    if (!isBackLoad) {
                        cancelDialog();
                    }
                    // State 0 is the only success; a null result or any other state ends a
                    // foreground load with a toast.
                    if (result != null && result.getState() == 0) {
                        VehicleTypeData410 data = result.getData();
                        // onDestroy closes db, so a reply that arrives after the activity is gone
                        // returns here instead of touching a closed database.
                        if (!db.isOpen()) {
                            return;
                        }
                        if (data != null) {
                            VehicleType410Param param = new VehicleType410Param();
                            param.convertFromJson(data);
                            // Deleting before inserting replaces any cached row for this type, so
                            // the insert does not clash with the old copy.
                            vehicleType410Dao.delete(param);
                            vehicleType410Dao.insert(param);

                            loadVehicleTypeByIdFromDB();
                        } else {
                            if (!isBackLoad) {
                                ToastUtil.showInfoToast(DangWeiConfigActivity.this, "档位参数异常", ToastUtil.Position.TOP);
                                finish(); // 退出页面
                            }
                        }
                    } else {
                        if (!isBackLoad) {
                            ToastUtil.showInfoToast(DangWeiConfigActivity.this, "未获取到档位参数", ToastUtil.Position.TOP);
                            finish(); // 退出页面
                        }
                    }
                }
            });
        }
        else {
            ToastUtil.showInfoToast(this, "请为该设备指定车型", ToastUtil.Position.TOP);
            finish();
        }
    }

    /**
     * Builds one tab per colon-separated entry of gearsName; for example, "A:B:C" gives three
     * titles and a page count of 3. The only caller is parseMCU after a gear reply, so the three
     * configs are set before any page is created.
     */
    private void initTab() {
        slidingTabLayout.setCustomTabView(R.layout.custom_tab, R.id.tab_text);
        viewPager_Adapter = new NavigationAdapter(getSupportFragmentManager(), gearsName.split(":"));
        viewPager.setAdapter(viewPager_Adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page needs no extra work; case 0 does nothing.
                switch (position) {// 页卡切换
                    case 0:
                        break;
                }
            }

        });
        viewPager.setCurrentItem(0);
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setBackgroundColor(getResources().getColor(R.color.cg_blue));
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.holo_orange_light);
            }
        });
    }


    /**
     * Byte 0 is the gear count, followed by four bytes each for gears 1 to 3 at offsets 1–4, 5–8
     * and 9–12, so org needs at least 13 bytes. Values are signed Java bytes: a raw 0x96 is stored
     * as -106.
     */
    public void setDangWeiSetting(byte[] org) {
        dangWeiCount = org[0];
        setDangWeiConfig1(org);
        setDangWeiConfig2(org);
        setDangWeiConfig3(org);
    }

    /**
     * Fills gear 1 from bytes 1 to 4, in the order xiansu, xianliu, jiasu, jiansu, each kept as a
     * decimal string.
     */
    public void setDangWeiConfig1(byte[] org) {
        dangWeiConfig1 = new DangWeiConfig();
        int xiansu = org[1];
        int xianliu = org[2];
        int jiasu = org[3];
        int jiansu = org[4];

        dangWeiConfig1.setXiansubfb(String.valueOf(xiansu));
        dangWeiConfig1.setXianliubfb(String.valueOf(xianliu));
        dangWeiConfig1.setJiasuyinzi(String.valueOf(jiasu));
        dangWeiConfig1.setJiansuyinzi(String.valueOf(jiansu));
        Log.d("cyy","dangWei1:"+dangWeiConfig1.toString());
    }

    /**
     * Same layout as gear 1, shifted to bytes 5 to 8.
     */
    public void setDangWeiConfig2(byte[] org) {
        dangWeiConfig2 = new DangWeiConfig();
        int xiansu = org[5];
        int xianliu = org[6];
        int jiasu = org[7];
        int jiansu = org[8];
        dangWeiConfig2.setXiansubfb(String.valueOf(xiansu));
        dangWeiConfig2.setXianliubfb(String.valueOf(xianliu));
        dangWeiConfig2.setJiasuyinzi(String.valueOf(jiasu));
        dangWeiConfig2.setJiansuyinzi(String.valueOf(jiansu));
        Log.d("cyy","dangWei2:"+dangWeiConfig2.toString());
    }

    /**
     * Same layout again, using bytes 9 to 12, the last index setDangWeiSetting relies on.
     */
    public void setDangWeiConfig3(byte[] org) {
        dangWeiConfig3 = new DangWeiConfig();
        int xiansu = org[9];
        int xianliu = org[10];
        int jiasu = org[11];
        int jiansu = org[12];
        dangWeiConfig3.setXiansubfb(String.valueOf(xiansu));
        dangWeiConfig3.setXianliubfb(String.valueOf(xianliu));
        dangWeiConfig3.setJiasuyinzi(String.valueOf(jiasu));
        dangWeiConfig3.setJiansuyinzi(String.valueOf(jiansu));
        Log.d("cyy","dangWei3:"+dangWeiConfig3.toString());
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The isOpen check in the server callback depends on this close.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (db != null) {
            db.close();
        }
    }

    @Override
    protected void initView() {

    }

    /**
     * Frames under 22 bytes are ignored. Bytes 18 and 19 select the command, and the payload runs
     * from byte 20 up to, but not including, the last two bytes. A 35-byte frame therefore yields
     * a 13-byte payload, the smallest one the gear branch accepts.
     */
    @Override
    protected void parseMCU(byte[] data) {
        Log.d("cyy",CHexConver.byte2HexStr(data, data.length));
        if (data.length < 22) {
            return;
        }
        byte[] _CTL_data = data;
        byte[] command = Arrays.copyOfRange(_CTL_data, 18, 20);
        // Masking with 0xFF compares the signed bytes as unsigned values; without it, 0x92 would
        // read as -110 and never match.
        if((command[0]&0xFF)==0x92&&(command[1]&0xFF)==0x0E) {
            //档位设置获取成功
            byte[] org = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
            // More than 12 bytes are required because setDangWeiSetting reads indices 0 through
            // 12.
            if (null != org && org.length > 12) {
                setDangWeiSetting(org);
                // Only the first reply builds the tabs; later replies just replace the three
                // configs.
                if(isInitTab) initTab();
                isInitTab = false;
            }
        }
        else if((command[0]&0xFF)==0x91&&(command[1]&0xFF)==0x0E){
            // 档位保存
            try {
                // A frame of exactly 22 bytes gives an empty payload, which the length check below
                // skips.
                byte[] org = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
                if(null != org && org.length > 0){
                    // Only a first payload byte of zero produces a message; other values pass
                    // silently.
                    if(org[0] == 0x00){
                        ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.TOP);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void parseBLE_MCU(Bundle extend, byte[] data) {

    }

    @Override
    protected void connect() {
        // Passes both stored device addresses, getMac and getMac2, with this activity given for
        // both of the first two arguments.
        BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(), mDevice.getMac2());
    }

    @Override
    protected String createUploadData() {
        return null;
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        super.onDeviceConnected(name, address);
        // Sends the gear query as soon as the link is up by calling authOK directly.
        authOK();
    }

    @Override
    protected void authOK() {
        // Sends the gear-parameter query over the SPP link for the device's getSpiritSn value.
        BTProtocol.queryDangWeiParams(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
    }

    @Override
    public void onRefresh() {
        // The getBluetoothSPP result is discarded; only connect starts the path that ends in the
        // gear query.
        BluetoothProxy.getInstance().getBluetoothSPP();
        connect();
    }

    /**
     * TITLES is static, so all adapter instances share one array and each new adapter replaces it.
     * Positions 0 to 2 create a RidingModelFragment whose DANG_WEI argument is "1", "2" or "3";
     * any other position returns null.
     */
    private static class NavigationAdapter extends CacheFragmentStatePagerAdapter {
        private static String[] TITLES;

        public NavigationAdapter(FragmentManager fm, String[] gearsName) {
            super(fm);
            TITLES = gearsName;
        }

        protected Fragment createItem(int position) {
            Fragment f = null;
            switch (position) {
                case 0:
                    f = new RidingModelFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString(DANG_WEI, "1");
                    f.setArguments(bundle1);
                    break;
                case 1:
                    f = new RidingModelFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString(DANG_WEI, "2");
                    f.setArguments(bundle2);
                    break;
                case 2:
                    f = new RidingModelFragment();
                    Bundle bundle3 = new Bundle();
                    bundle3.putString(DANG_WEI, "3");
                    f.setArguments(bundle3);
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            // The page count follows the number of gear names, not dangWeiCount.
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }

    void dialog(String note) {
        // The progress dialog is indeterminate and cannot be cancelled by the user; within this
        // class only cancelDialog dismisses it.
        mProgressDialog = new MaterialDialog.Builder(this).content(note)
                .progress(true, 0).cancelable(false).show();
    }

    void cancelDialog() {
        // The null check covers calls made before any dialog was shown.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    public int getDangWeiCount() {
        return dangWeiCount;
    }

    /**
     * These overloads replace a config object directly, while the byte[] versions above decode one
     * from the device payload.
     */
    public void setDangWeiConfig1(DangWeiConfig dangWeiConfig1) {
        this.dangWeiConfig1 = dangWeiConfig1;
    }

    public void setDangWeiConfig2(DangWeiConfig dangWeiConfig2) {
        this.dangWeiConfig2 = dangWeiConfig2;
    }

    public void setDangWeiConfig3(DangWeiConfig dangWeiConfig3) {
        this.dangWeiConfig3 = dangWeiConfig3;
    }

    public DangWeiConfig getDangWeiConfig1() {
        return dangWeiConfig1;
    }

    public DangWeiConfig getDangWeiConfig2() {
        return dangWeiConfig2;
    }

    public DangWeiConfig getDangWeiConfig3() {
        return dangWeiConfig3;
    }

    /**
     * Returns the raw gearsParameter string cached from the vehicle type row; this class only
     * checks that it is non-empty.
     */
    public String getGearsParameter() {
        return gearsParameter;
    }
}
