/*
 * Lists a fixed entry for the live controller parameters plus the parameter plans saved in the
 * local "CGApp-db" database, and lets the user open, upload, delete or create plans. Creating a
 * plan builds a fresh VTParamsRK410Config and ParamsPlan in shared fields, saves them, and opens
 * the plan editor. Bluetooth replies reach parseMCU, which decodes each payload into the shared
 * config and sends the next query, so the replies form a fixed chain that ends by saving a plan
 * again. Row positions depend on the order refreshParamsPlanFromDB builds paramsList, and both
 * click handlers rely on that order.
 */
package com.tallefen.car.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.akexorcist.bluetoothspp.ByteConvert;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.ParamsPlanDao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.ParamsPlan;
import com.tallefen.car.model.VTParamsRK410Config;
import com.tallefen.car.util.GsonTools;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Activity behind the parameter configuration screen; device, connection and progress-dialog
 * handling come from BTBaseActivity.
 */
public class RK410ParamsConfigActivity extends BTBaseActivity {
    private ListView listView;
    /**
     * Created once in onCreate and bound to paramsList; refreshParamsPlanFromDB notifies it after
     * refilling that list.
     */
    private ListViewAdpter listViewAdapter;
    /**
     * Config that the set* parsers fill field by field and createParamsPlan serializes to JSON; it
     * stays null until a plan is created from the add-plan dialog, so parsers run earlier reach
     * their catch blocks and show an error toast.
     */
    private VTParamsRK410Config vtParamsRK410;
    /**
     * Backing list shared by reference with the adapter, so it must be cleared and refilled in
     * place rather than reassigned.
     */
    private List<ParamsPlan> paramsList;
    /**
     * Plan being built; its name is set in the add-plan dialog, and createParamsPlan fills mobile,
     * JSON and time, inserts it and passes it to the editor.
     */
    private ParamsPlan paramsPlan;
    /**
     * Logged-in user read once in onCreate; its user name becomes the saved plan's mobile field.
     */
    private CarWizardUser mCarWizardUser;


    /**
     * Runs after the base class handles the connection; authOK is empty here, so nothing further
     * happens on connect.
     */
    @Override
    public void onDeviceConnected(String name, String address) {
        super.onDeviceConnected(name, address);
        authOK();
    }

    /**
     * Left empty: in this screen only parseMCU responses drive the query chain.
     */
    @Override
    protected void parseBLE_MCU(Bundle bundle, byte[] _CTL_data) {

    }

    /**
     * Picks the branch from the two control bytes, decodes the payload into vtParamsRK410, then
     * sends the next query, in this order: 0x02 motor, 0x03 battery, 0x12 electric control, 0x04
     * central control, 0x0F remaining mileage, 0x13 speed, 0x0E gears, and 0x14 cloud power, which
     * saves the plan. Any other command is ignored and ends the chain.
     */
    @Override
    protected void parseMCU(byte[] _CTL_data) {
        // Bytes 18 and 19 of the frame hold the command; masking with 0xff compares them as
        // unsigned, so 0x92 matches even though the Java byte is -110.
        byte[] contol_byte = Arrays.copyOfRange(_CTL_data,
                18,
                20);
        // Motor parameters reply; once decoded, battery status is queried next.
        if ((contol_byte[0]&0xff) == 0x92 && (contol_byte[1]&0xff) == 0x02) {
            try {
                // Payload is everything from byte 20 up to but not including the last two bytes; a
                // 22-byte frame gives an empty payload.
                byte[] value = Arrays.copyOfRange(_CTL_data,
                        20,
                        _CTL_data.length - 2);
                // Exceptions here and in the request are only printed, so a failure stops the
                // chain silently.
                setElecParams(value);
                //查询电池参数
                BTProtocol.requestBatteryStatus(BluetoothProxy
                        .getInstance().getBluetoothSPP(),
                        mDevice.getSpiritSn());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((contol_byte[0]&0xff) == 0x92 && (contol_byte[1]&0xff) == 0x03) {
            // Battery reply; the electric control query follows.
            try {
                byte[] value = Arrays.copyOfRange(_CTL_data,
                        20,
                        _CTL_data.length - 2);
                setBatteryValue(value);
                //电控参数查询
                BTProtocol.requestElecControlParams(BluetoothProxy.getInstance().getBluetoothSPP(),
                        mDevice.getSpiritSn());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ((contol_byte[0]&0xff) == 0x92 && (contol_byte[1]&0xff) == 0x12) {
            // This branch has no try block; a frame shorter than 22 bytes makes copyOfRange throw
            // before the length check.
            byte[] value = Arrays.copyOfRange(_CTL_data,
                    20,
                    _CTL_data.length - 2);
            // copyOfRange never returns null, so only the empty-payload test matters; it ends the
            // chain without a query.
            if (value == null || value.length <= 0) return;
            setElecControlParams(value);
            // Next step asks for central control parameters, answered with 0x04.
            BTProtocol.requestCenterControlParams(BluetoothProxy.getInstance().getBluetoothSPP(),
                    mDevice.getSpiritSn());
        } else if ((contol_byte[0]&0xff) == 0x92 && (contol_byte[1]&0xff) == 0x04) {
            // Central control reply; remaining-mileage query follows, answered with 0x0F.
            byte[] value = Arrays.copyOfRange(_CTL_data,
                    20,
                    _CTL_data.length - 2);
            if (value == null || value.length <= 0) return;
            setCenterControlParams(value);
            BTProtocol.queryShengYuLiCheng(BluetoothProxy.getInstance().getBluetoothSPP(),
                    mDevice.getSpiritSn());
        } else if ((contol_byte[0]&0xff) == 0x92 && (contol_byte[1]&0xff) == 0x0F) {
            // Remaining-mileage switch reply; the speed query follows, answered with 0x13.
            try {
                byte[] value = Arrays.copyOfRange(_CTL_data,
                        20,
                        _CTL_data.length - 2);
                setMileageParams(value);
                BTProtocol.querySuduParams(BluetoothProxy.getInstance().getBluetoothSPP(),
                        mDevice.getSpiritSn());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((contol_byte[0]&0xff) == 0x92 && (contol_byte[1]&0xff) == 0x13) {
            // Speed reply; the gear query follows, answered with 0x0E.
            byte[] value = Arrays.copyOfRange(_CTL_data,
                    20,
                    _CTL_data.length - 2);
            if (value == null || value.length <= 0) return;
            setSpeedParams(value);
            BTProtocol.queryDangWeiParams(BluetoothProxy.getInstance().getBluetoothSPP(),
                    mDevice.getSpiritSn());
        } else if ((contol_byte[0]&0xff) == 0x92 && (contol_byte[1]&0xff) == 0x0E) {
            // Gear reply; the cloud power query follows, answered with 0x14.
            byte[] value = Arrays.copyOfRange(_CTL_data,
                    20,
                    _CTL_data.length - 2);
            if (value == null || value.length <= 0) return;
            setGearsParams(value);
            BTProtocol.queryCloudPowerParams(BluetoothProxy.getInstance().getBluetoothSPP(),
                    mDevice.getSpiritSn());
        } else if ((contol_byte[0]&0xff) == 0x92 && (contol_byte[1]&0xff) == 0x14) {
            // Last reply in the chain; after decoding it, the whole config is stored through
            // createParamsPlan and the plan editor is opened.
            byte[] value = Arrays.copyOfRange(_CTL_data,
                    20,
                    _CTL_data.length - 2);
            if (value == null || value.length <= 0) return;
            setCloudPowerParams(value);
            //保存配置方案
            createParamsPlan();
        }
    }

    /**
     * Reconnects on each refresh; the getBluetoothSPP result is not used.
     */
    @Override
    public void onRefresh() {
        BluetoothProxy.getInstance().getBluetoothSPP();
        connect();
    }

    /**
     * Reconnects each time the screen returns to the foreground, which relies on mDevice set in
     * onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onRefresh();
    }

    /**
     * Tries the device's two MAC addresses through the shared proxy, with this activity as context
     * and callback.
     */
    @Override
    protected void connect() {
        BluetoothProxy.getInstance().autoConnect(this, this,
                mDevice.getMac(), mDevice.getMac2());
    }

    /**
     * Empty, so a successful connection triggers no query from this screen.
     */
    @Override
    protected void authOK() {
    }

    /**
     * Empty; views are set up directly in onCreate.
     */
    @Override
    protected void initView() {

    }

    /**
     * Sets up the action bar, reads the device and user, binds the list and its click handlers,
     * wires the add-plan button, then loads the rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_params_config);
        // Device passed by the caller under "CarWizardMessageObj"; connect and every child screen
        // use it, and onResume runs after this line.
        mDevice = (CGDevice) this.getIntent().getSerializableExtra("CarWizardMessageObj");
        // Read once; a later change of user is not seen until the activity is recreated.
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        listView = (ListView) findViewById(R.id.listView);
        // Adapter and list are created together so that they share the same paramsList instance.
        if (listViewAdapter == null) {
            paramsList = new ArrayList<>();
            listViewAdapter = new ListViewAdpter(RK410ParamsConfigActivity.this, paramsList);
            listView.setAdapter(listViewAdapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row layout set by refreshParamsPlanFromDB: 0 is a title, 1 is the fixed
                // parameter entry, 2 is the plan title (only when plans exist), and 3 and up are
                // saved plans. Position 1 opens the live parameter screen. Positions 3 and up are
                // treated as plans.
                if (position == 1){
                    Intent intent = new Intent(RK410ParamsConfigActivity.this, MoreSetGroupActivity410.class);
                    intent.putExtra("CarWizardMessageObj", mDevice);
                    startActivityForResult(intent,1000);

                }else if (position >= 3) {
                    // List position equals the index in paramsList because the adapter reads this
                    // same list.
                    final ParamsPlan selectParamsPlan = paramsList.get(position);
                    Intent intent = new Intent(RK410ParamsConfigActivity.this, PlanMoreSetGroupActivity410.class);
                    intent.putExtra("CarWizardMessageObj", mDevice);
                    intent.putExtra("RK410_PARAMS",selectParamsPlan);
                    // Request 1000: on return, RESULT_OK reloads the list and any other result
                    // closes this screen.
                    startActivityForResult(intent,1000);
                }
            }
        });
        // Long press on a saved plan offers upload or delete.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Only positions 3 and up are saved plans; the title rows and the fixed entry get
                // no menu.
                if(position >= 3){
                    final ParamsPlan paramsPlan = paramsList.get(position);
                    new MaterialDialog.Builder(RK410ParamsConfigActivity.this)
                            .title(paramsPlan.getName())
                            .items(new String[]{getString(R.string.upload_item_label), getString(R.string.delete_item_label)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    switch (which) {
                                        case 0: {
                                            //上行到车辆
                                            Intent intent = new Intent(RK410ParamsConfigActivity.this,UploadVehicleTypeActivity.class);
                                            intent.putExtra("CarWizardMessageObj",mDevice);
                                            intent.putExtra("RK410_PARAMS",paramsPlan);
                                            // Request 1001 is not handled in onActivityResult, so
                                            // returning from the upload screen neither reloads nor
                                            // closes this one.
                                            startActivityForResult(intent,1001);
                                            break;
                                        }
                                        case 1: {
                                            new AlertDialogWrapper.Builder(RK410ParamsConfigActivity.this)
                                                    .setTitle(getString(R.string.please_note))
                                                    .setMessage(getString(R.string.delete_config_plan_note))
                                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            // Deletion runs off the main thread behind a
                                                            // progress dialog; the reload and dismissal happen
                                                            // back on the main thread.
                                                            new AsyncTask<Void, Void, Void>() {
                                                                @Override
                                                                protected void onPreExecute() {
                                                                    super.onPreExecute();
                                                                    showProgressDialog(getString(R.string.delect_wait));
                                                                }

                                                                @Override
                                                                protected Void doInBackground(Void... params) {
                                                                    // The plan object came from the database, so the DAO
                                                                    // deletes the matching stored row.
                                                                    deleteParamsPlan(paramsPlan);
                                                                    return null;
                                                                }

                                                                @Override
                                                                protected void onPostExecute(Void aVoid) {
                                                                    super.onPostExecute(aVoid);
                                                                    // Rebuilds all rows from the database, which also
                                                                    // drops the plan-section title when the last plan is
                                                                    // gone.
                                                                    refreshParamsPlanFromDB();
                                                                    cancelProgressDialog();
                                                                }
                                                            }.execute();
                                                        }
                                                    })
                                                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .show();
                                            break;
                                        }
                                    }
                                }
                            }).show();

                }
                // Returning true consumes the press only for plans, so other rows do not also fire
                // a normal click.
                return position >= 3;
            }
        });

        // Add-plan button asks for a name, then saves a plan right away.
        findViewById(R.id.addPlanLayout).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new MaterialDialog.Builder(RK410ParamsConfigActivity.this)
                                .title("方案名称")
                                .inputType(InputType.TYPE_CLASS_TEXT)
                                .negativeText(getString(R.string.cancel))
                                .input("", "", new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        // Names are trimmed, so a blank or spaces-only name is
                                        // rejected with a toast and nothing is saved.
                                        if(!TextUtils.isEmpty(input.toString().trim())){
                                            // A fresh, empty config and plan replace any earlier
                                            // ones, so the parsers and createParamsPlan now work
                                            // on this new pair.
                                            vtParamsRK410 = new VTParamsRK410Config();
                                           paramsPlan = new ParamsPlan();
                                            paramsPlan.setName(input.toString().trim());
                                            // Saves at once and opens the editor; the config still
                                            // holds no device values at this point.
                                            createParamsPlan();
                                        }else{
                                            ToastUtil.showInfoToast(RK410ParamsConfigActivity.this,"方案名称不能为空",ToastUtil.Position.TOP);
                                        }
                                    }
                                }).show();
                    }
                });
        refreshParamsPlanFromDB();
    }


    /**
     * Rebuilds the rows in a fixed order: title, fixed parameter entry (type 3), then, only if
     * plans exist, a second title and each plan as type 2. With two saved plans the list has five
     * rows, and the plans sit at positions 3 and 4.
     */
    private void refreshParamsPlanFromDB(){
        // The same list instance is refilled because the adapter holds a reference to it.
        paramsList.clear();
        ParamsPlan paramsPlanTitle = new ParamsPlan();
        paramsPlanTitle.setTitleName("当前中控参数");
        paramsPlanTitle.setItemType(1);

        ParamsPlan paramsPlanContent = new ParamsPlan();
        paramsPlanContent.setName("参数配置");
        // Type 3 uses the content layout but shows the config note in place of a creation time and
        // user.
        paramsPlanContent.setItemType(3);
        paramsPlanContent.setConfigNote("查询以及设置中控参数");

        paramsList.add(paramsPlanTitle);
        paramsList.add(paramsPlanContent);
        List<ParamsPlan> paramsPlans = loadParamsPlanFromDB();
        // A null result from a failed load is treated like an empty database, leaving only the
        // first two rows.
        if(paramsPlans != null && paramsPlans.size() >0){
            ParamsPlan paramsPlanTitle2 = new ParamsPlan();
            paramsPlanTitle2.setTitleName("参数配置方案");
            paramsPlanTitle2.setItemType(1);
            paramsList.add(paramsPlanTitle2);
            for(ParamsPlan paramsPlan : paramsPlans){
                // The item type is set only on the in-memory objects so getView can choose the
                // layout.
                paramsPlan.setItemType(2);
                paramsList.add(paramsPlan);
            }
        }
        // Runs on the calling thread; callers are onCreate, onPostExecute and onActivityResult,
        // all on the main thread.
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Opens the database, reads every plan through the DAO and closes it again; on any exception
     * the error is printed and null is returned.
     */
    public List<ParamsPlan> loadParamsPlanFromDB(){
        List<ParamsPlan> plans = null;
        // A new helper is built for each call and the database is closed in finally, so no
        // connection stays open between calls.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RK410ParamsConfigActivity.this,
                "CGApp-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();
            ParamsPlanDao paramsPlanDao = session.getParamsPlanDao();
            // Runs on the caller's thread; refreshParamsPlanFromDB calls it on the main thread.
            plans = paramsPlanDao.loadAllParamsPlan();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        // Null when the read threw, otherwise the DAO's list.
        return plans;
    }

    /**
     * Same open, work and close pattern as loadParamsPlanFromDB; a failed delete is only printed,
     * and the reload that follows still shows the plan.
     */
    private void deleteParamsPlan(ParamsPlan paramsPlan){
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RK410ParamsConfigActivity.this,
                "CGApp-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();
            ParamsPlanDao paramsPlanDao = session.getParamsPlanDao();
            // Called from doInBackground, so this runs off the main thread.
            paramsPlanDao.delete(paramsPlan);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    @Override
    protected String createUploadData() {
        return null;
    }

    /**
     * Adapter for three row types: 1 is a section title, 2 is a saved plan and 3 is the fixed
     * parameter entry; types 2 and 3 share one layout.
     */
    public class ListViewAdpter extends BaseAdapter{
        LayoutInflater listContainer;
        /**
         * Same list object as paramsList, so changes there show after notifyDataSetChanged.
         */
        List<ParamsPlan> whiteLists;

        public ListViewAdpter(Context context,List<ParamsPlan> whiteLists) {
            this.listContainer = LayoutInflater.from(context);
            this.whiteLists = whiteLists;
        }

        @Override
        public int getCount() {
            // Count includes title rows and the fixed entry, not only plans.
            return whiteLists.size();
        }

        @Override
        public Object getItem(int position) {
            return whiteLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever rows are rebuilt.
            return position;
        }

        /**
         * View holder stored as the row's tag; only the fields for the row's layout are set and
         * the rest stay null.
         */
        public class ListItemView {
            private TextView titleTxt;
            private TextView itemTitleTxt;
            private TextView itemNoteTxt;
            private TextView itemSubNoteTxt;
            private TextView secondaryLabel;
            private TextView typeTxt;
        }

        /**
         * Binds the content-layout views; titleTxt stays null in this holder.
         */
        public ListItemView initContentLayout(View convertView){
            ListItemView listItemView = new ListItemView();
            listItemView.itemTitleTxt = ((TextView)convertView.findViewById(R.id.itemTitleTxt));
            listItemView.itemNoteTxt = ((TextView)convertView.findViewById(R.id.itemNoteTxt));
            listItemView.itemSubNoteTxt = ((TextView)convertView.findViewById(R.id.itemSubNoteTxt));
            listItemView.secondaryLabel = ((TextView)convertView.findViewById(R.id.secondary_label));
            listItemView.typeTxt = ((TextView)convertView.findViewById(R.id.type_text));
            return listItemView;
        }

        /**
         * Binds the title-layout views; the content fields stay null in this holder.
         */
        public ListItemView initTitleLayout(View convertView){
            ListItemView listItemView = new ListItemView();
            listItemView.titleTxt = ((TextView)convertView.findViewById(R.id.title_text));
            listItemView.typeTxt = ((TextView)convertView.findViewById(R.id.type_text));
            return listItemView;
        }

        /**
         * The adapter declares no view types, so a recycled view may come from either layout; the
         * hidden type_text field records which layout it holds, and a mismatch inflates a new
         * view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ParamsPlan bean = whiteLists.get(position);
            ListItemView listItemView;
            // Types 2 and 3 share the content layout.
            if(bean.getItemType() == 2 || bean.getItemType() == 3) {
                if (convertView == null) {
                    convertView = listContainer.inflate(R.layout.rk410_params_list_item, viewGroup, false);
                    listItemView = initContentLayout(convertView);
                    convertView.setTag(listItemView);
                } else {
                    listItemView = (ListItemView) convertView.getTag();
                    // type_text always holds a number here because every bind writes it before
                    // returning the view; a recycled title row reads "1" and is replaced.
                    int itemType = Integer.parseInt(listItemView.typeTxt.getText().toString());
                    if ((itemType != 2 && itemType != 3)) {
                        convertView = listContainer.inflate(R.layout.rk410_params_list_item, viewGroup, false);
                        listItemView = initContentLayout(convertView);
                        convertView.setTag(listItemView);
                    }
                }
                // Plan rows show name, creation time and the saving user.
                if (bean.getItemType() == 2){
                    listItemView.itemTitleTxt.setText(bean.getName());
                    listItemView.secondaryLabel.setText("创建时间:");
                    // A creation time is shown as, for example, "2021-03-05 14:07:09" in 24-hour
                    // form.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    listItemView.itemSubNoteTxt.setText(df.format(bean.getCreateTime()));
                    // A non-empty mobile shows as "(value)" in the secondary text colour across
                    // the whole string.
                    if (!TextUtils.isEmpty(bean.getMobile())) {
                        String fomatMobile = "(" + bean.getMobile() + ")";
                        SpannableStringBuilder style = new SpannableStringBuilder(fomatMobile);
                        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.secondary_text)), 0, fomatMobile.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        listItemView.itemNoteTxt.setText(style);
                    }else{
                        // Clears the note when the mobile is empty, so text from a recycled row
                        // does not remain.
                        listItemView.itemNoteTxt.setText(bean.getMobile());
                    }
                }else{
                    // The fixed entry blanks the label and note fields that a recycled plan row
                    // may have filled.
                    listItemView.itemTitleTxt.setText(bean.getName());
                    listItemView.itemSubNoteTxt.setText(bean.getConfigNote());
                    listItemView.secondaryLabel.setText("");
                    listItemView.itemNoteTxt.setText("");
                }
                // Records the layout's type for the recycling check above.
                listItemView.typeTxt.setText(String.valueOf(bean.getItemType()));

            }else if(bean.getItemType() == 1){
                // Title rows use their own layout; a recycled content row (type 2 or 3) is
                // replaced.
                if (convertView == null) {
                    convertView = listContainer.inflate(R.layout.rk410_params_title_item, viewGroup, false);
                    listItemView = initTitleLayout(convertView);
                    convertView.setTag(listItemView);
                } else {
                    listItemView = (ListItemView) convertView.getTag();
                    int itemType = Integer.parseInt(listItemView.typeTxt.getText().toString());
                    if ((itemType != 1)) {
                        convertView = listContainer.inflate(R.layout.rk410_params_title_item, viewGroup, false);
                        listItemView = initTitleLayout(convertView);
                        convertView.setTag(listItemView);
                    }
                }
                // Title rows are marked not clickable and disabled.
                convertView.setClickable(false);
                convertView.setEnabled(false);
                listItemView.titleTxt.setText(bean.getTitleName());
                listItemView.typeTxt.setText(String.valueOf(bean.getItemType()));
            }
            return convertView;
        }
    }

    /**
     * Serializes vtParamsRK410 into paramsPlan and inserts it on a background thread, then opens
     * the plan editor on the main thread. Both the add-plan dialog and the final 0x14 reply call
     * it with the current shared plan.
     */
    private void createParamsPlan() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RK410ParamsConfigActivity.this,
                        "CGApp-db", null);
                SQLiteDatabase db = helper.getWritableDatabase();
                try {
                    // The config as it stands now is stored, so a plan made from the dialog holds
                    // an empty config.
                    String vtParamsRK410Json = GsonTools.beanToJson(vtParamsRK410);
                    // Mobile falls back to an empty string when no user is logged in or the user
                    // name is empty, which getView shows as a blank note.
                    if (mCarWizardUser != null && !TextUtils.isEmpty(mCarWizardUser.getmUserName()))
                        paramsPlan.setMobile(mCarWizardUser.getmUserName());
                    else
                        paramsPlan.setMobile("");
                    paramsPlan.setJson(vtParamsRK410Json);
                    // Creation time is taken at save time, not when the name was entered.
                    paramsPlan.setCreateTime(new Date());
                    DaoMaster master = new DaoMaster(db);
                    DaoSession session = master.newSession();
                    ParamsPlanDao paramsPlanDao = session.getParamsPlanDao();
                    // Insert errors are only printed; the editor still opens afterwards with the
                    // unsaved plan.
                    paramsPlanDao.insert(paramsPlan);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null)
                        db.close();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Dismisses any progress dialog left by the base class; nothing in this method
                // shows one.
                cancelProgressDialog();
                // Result code 1000 means a non-OK return from the editor closes this screen.
                Intent intent = new Intent(RK410ParamsConfigActivity.this, PlanMoreSetGroupActivity410.class);
                intent.putExtra("CarWizardMessageObj", mDevice);
                intent.putExtra("RK410_PARAMS",paramsPlan);
                startActivityForResult(intent,1000);

            }
        }.execute();


    }
    /**
     *解析电机参数
     * @param data
     */
    private void setElecParams(byte[] data) {
        /**
         * startIndex  0  MOTOR_HALL_ANGLE    电机霍尔角度
         * startIndex  1  MOTOR_PHASE_SEQUENCE    电机相序
         * startIndex  2  MOTOR_MAX_ELECTRIC    电机最大电流
         * startIndex  3  POLE_PAIRS    电机极对数
         * startIndex  4  WHEEL_SIZE    轮径
         * startIndex  5-8  MOTOR_FORWARD    电机正反转
         */
        try {
            // Each byte widens with sign, so a raw 0xC8 is stored as "-56".
            int dianjijiaodu = data[0];
            int xianxu = data[1];
            int xianliu = data[2];
            int jiduishu = data[3];
            int lunjing = data[4];

            // Bytes 5 to 8 are combined by ByteConvert.bytesToInt in the order received.
            byte[] zhenzhuanBytes = new byte[]{data[5], data[6], data[7], data[8]};
            int zhenzhuanValue = ByteConvert.bytesToInt(zhenzhuanBytes);

            // Every value is stored as a decimal string, the form the config is serialized in.
            vtParamsRK410.setMotorHallAngle(String.valueOf(dianjijiaodu));
            vtParamsRK410.setMotorPhaseSequence(String.valueOf(xianxu));
            vtParamsRK410.setMotorMaxElectric(String.valueOf(xianliu));
            vtParamsRK410.setPolepairs(String.valueOf(jiduishu));
            vtParamsRK410.setWheelSize(String.valueOf(lunjing));
            vtParamsRK410.setMotorForward(String.valueOf(zhenzhuanValue));
        } catch (Exception e) {
            ToastUtil.showErrorToast(RK410ParamsConfigActivity.this, "查询电机参数异常", ToastUtil.Position.TOP);
            cancelProgressDialog();
        }
    }

    /**
     * Needs 14 bytes: single bytes at 0 to 7, then three two-byte voltages at 8 to 13; missing
     * bytes throw inside the try and show the error toast.
     */
    public void setBatteryValue(byte[] data) {
        try {
            // 电池参数
            int dianyaVlaue = data[0];
            // Like data[0], these widen with sign, so raw values over 127 become negative.
            int jieshuValue = data[1];
            int anshiValue = data[2];
            // 放电系数
            int fangDianXiSuValue = ByteConvert.bytesToInt(new byte[]{0,0,0,data[3]});
            // 电池衰减系数
            int suiJianXiSuValue = ByteConvert.bytesToInt(new byte[]{0,0,0,data[4]});
            // 温度系数
            int wenDuXiSuValue = ByteConvert.bytesToInt(new byte[]{0,0,0,data[5]});
            // 默认续航里程
            int xuHangValue = ByteConvert.bytesToInt(new byte[]{0,0,0,data[6]});
            // 续航里程补偿参数
            int xuHangBuCangValue = ByteConvert.bytesToInt(new byte[]{0,0,0,data[7]});
            // 电池余电容量上限电压
            byte[] shangXianDYByte = new byte[]{data[8], data[9]};
            // The two bytes pass to ByteConvert.bytesToShort in the order received and the short
            // then widens to int.
            int shangXianDYValue = ByteConvert.bytesToShort(shangXianDYByte);
            // 电池余电容量下限电压
            byte[] xiaXianDYByte = new byte[]{data[10], data[11]};
            int xiaXianDYValue = ByteConvert.bytesToShort(xiaXianDYByte);
            // 电池空电告警电压
            byte[] gjDYByte = new byte[]{data[12], data[13]};
            int gjDYValue = ByteConvert.bytesToShort(gjDYByte);
            // 把解析的值赋值给对象
            vtParamsRK410.setBatteryNominalVoltage(String.valueOf(dianyaVlaue));
            // The coefficient bytes above were padded with three leading zero bytes before
            // bytesToInt, unlike these three direct byte reads.
            vtParamsRK410.setBatteryNum(String.valueOf(jieshuValue));
            vtParamsRK410.setBatteryRatedCapacity(String.valueOf(anshiValue));
            vtParamsRK410.setDischargeCoefficient(String.valueOf(fangDianXiSuValue));
            vtParamsRK410.setBatteryAttenuationCoefficient(String.valueOf(suiJianXiSuValue));
            vtParamsRK410.setTemperatureCoefficient(String.valueOf(wenDuXiSuValue));
            vtParamsRK410.setDefaultCrusingDis(String.valueOf(xuHangValue));
            vtParamsRK410.setCrusiseDisCpsParameter(String.valueOf(xuHangBuCangValue));
            vtParamsRK410.setEmptyUpperlimitVoltage(String.valueOf(shangXianDYValue));
            vtParamsRK410.setEmptyLowerlimitVoltage(String.valueOf(xiaXianDYValue));
            vtParamsRK410.setEmptyWarnVoltage(String.valueOf(gjDYValue));

        } catch (Exception e) {
            ToastUtil.showErrorToast(RK410ParamsConfigActivity.this, "查询电池参数异常", ToastUtil.Position.TOP);
            cancelProgressDialog();
        }
    }

    //电控控制参数
    private void setElecControlParams(byte[] org) {
        // PWM开关时间
        // PWM死区时间
        try {
            // Two signed bytes; a payload shorter than two bytes reaches the catch block and shows
            // the error toast.
            byte pwmkaiguanshijian = org[0];
            byte pwmsiqushijian = org[1];
            vtParamsRK410.setPwmSwitchTime(String.valueOf(pwmkaiguanshijian));
            vtParamsRK410.setPwmDeadzoneTime(String.valueOf(pwmsiqushijian));
        } catch (Exception e) {
            ToastUtil.showErrorToast(RK410ParamsConfigActivity.this, "查询电控参数异常", ToastUtil.Position.TOP);
            cancelProgressDialog();
        }
    }

    private void setCenterControlParams(byte[] org) {
        //  告警级别
        //  告警方式
        //  液晶显示类型
        //  自动驻车
        //  自动设防
        try {
            // Five signed bytes at offsets 0 to 4, stored in order as shake level, alarm type, LCD
            // type, auto hold and auto fortify.
            byte gaojingjibie = org[0];
            byte gaojingfangsi = org[1];
            byte yejingxianshi = org[2];
            byte zidongzhuche = org[3];
            byte zidongshefang = org[4];
            vtParamsRK410.setShakeLevel(String.valueOf(gaojingjibie));
            vtParamsRK410.setShakeAlarmType(String.valueOf(gaojingfangsi));
            vtParamsRK410.setLcdDisplayType(String.valueOf(yejingxianshi));
            vtParamsRK410.setAutoHold(String.valueOf(zidongzhuche));
            vtParamsRK410.setAutoFortify(String.valueOf(zidongshefang));
        } catch (Exception e) {
            ToastUtil.showErrorToast(RK410ParamsConfigActivity.this, "查询中控参数异常", ToastUtil.Position.TOP);
            cancelProgressDialog();
        }
    }

    private void setMileageParams(byte[] org) {
        // 剩余里程显示开关
        try {
            // Only the first byte is read; any further bytes are ignored.
            byte liluchengxianshi = org[0];
            vtParamsRK410.setMileageSwitch(String.valueOf(liluchengxianshi));
        } catch (Exception e) {
            ToastUtil.showErrorToast(RK410ParamsConfigActivity.this, "查询剩余里程显示开关参数异常", ToastUtil.Position.TOP);
            cancelProgressDialog();
        }
    }

    // 注–数据类型为Signed Byte
    public void setSpeedParams(byte[] data) {
        // 最高限速
        // 推车速度
        // 倒车速度
        // 一键修复
        try {
            // Four signed bytes, so a raw speed of 0x96 is stored as "-106".
            byte zuigaoxiansu = data[0];
            byte tuichesudu = data[1];
            byte daochesudu = data[2];
            byte yijianxiufu = data[3];
            vtParamsRK410.setHighestSpeed(String.valueOf(zuigaoxiansu));
            vtParamsRK410.setPushSpeed(String.valueOf(tuichesudu));
            vtParamsRK410.setBackSpeed(String.valueOf(daochesudu));
            vtParamsRK410.setRepairSpeed(String.valueOf(yijianxiufu));
        } catch (Exception e) {
            ToastUtil.showErrorToast(RK410ParamsConfigActivity.this, "查询速度参数异常", ToastUtil.Position.TOP);
            cancelProgressDialog();
        }
    }
    // 注–数据类型为Signed Byte
    public void setGearsParams(byte[] data) {
        // 档位个数
        // 三个档位各四个参数
        try {
            // Byte 0 is the gear count and bytes 1 to 12 are three groups of four; all 13 are read
            // whatever the count byte says.
            byte dangweigesu = data[0];
            byte para1 = data[1];
            byte para2 = data[2];
            byte para3 = data[3];
            byte para4 = data[4];
            byte para5 = data[5];
            byte para6 = data[6];
            byte para7 = data[7];
            byte para8 = data[8];
            byte para9 = data[9];
            byte para10 = data[10];
            byte para11 = data[11];
            byte para12 = data[12];
            // Each gear's four values are joined by "|"; bytes 1 to 4 of 10, 20, 30 and 40 give
            // "10|20|30|40".
            String dangWei1 = String.valueOf(para1) + "|" + String.valueOf(para2) + "|" + String.valueOf(para3) + "|" + String.valueOf(para4);
            String dangWei2 = String.valueOf(para5) + "|" + String.valueOf(para6) + "|" + String.valueOf(para7) + "|" + String.valueOf(para8);
            String dangWei3 = String.valueOf(para9) + "|" + String.valueOf(para10) + "|" + String.valueOf(para11) + "|" + String.valueOf(para12);
            // Gears are joined by ":" in the order gear 1, 2, 3, for example
            // "10|20|30|40:50|60|70|80:90|100|110|120".
            String dangWeiParams = dangWei1 + ":" + dangWei2 + ":" + dangWei3;

            // The fixed gear names are separated by full-width colons, while the parameter string
            // uses ASCII ":".
            vtParamsRK410.setGearsName("档位1：档位2：档位3");
            vtParamsRK410.setGearsNum(String.valueOf(dangweigesu));
            vtParamsRK410.setGearsParameter(dangWeiParams);
        } catch (Exception e) {
            ToastUtil.showErrorToast(RK410ParamsConfigActivity.this, "查询档位参数异常", ToastUtil.Position.TOP);
            cancelProgressDialog();
        }
    }

    // 注–数据类型为Signed Byte
    public void setCloudPowerParams(byte[] data) {
        /***
         * 低速挡限流、 中速挡限流、 高速挡限流
         */
        try {
            // Three signed bytes at offsets 0 to 2, for low, medium and high speed.
            byte disuDangXianliu = data[0];
            byte zhongsuDangXianliu = data[1];
            byte gaosuDangXianliu = data[2];
            // Stored as "low:medium:high", for example bytes 30, 40 and 50 give "30:40:50".
            String turboValue = String.valueOf(disuDangXianliu) + ":" + String.valueOf(zhongsuDangXianliu) + ":" +String.valueOf(gaosuDangXianliu);
            vtParamsRK410.setTurbo(turboValue);
        } catch (Exception e) {
            ToastUtil.showErrorToast(RK410ParamsConfigActivity.this, "查询云动力参数异常", ToastUtil.Position.TOP);
            cancelProgressDialog();
        }
    }

    /**
     * Only request 1000 is handled; upload results (1001) fall through without action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                // A save or edit confirmed in the child screen reloads the plan list from the
                // database.
                if (resultCode == Activity.RESULT_OK) {
                    refreshParamsPlanFromDB();
                }else{
                    // Any other result from request 1000, including pressing back in the child
                    // screen, closes this screen as well.
                    finish();
                }
                break;
        }
    }
}
