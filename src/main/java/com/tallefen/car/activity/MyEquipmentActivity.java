/*
 * Builds and shows the equipment list for one device: a fixed central-controller row, one row per
 * stored RK600 accessory, and Bluetooth remote keys fetched from the server, with each group
 * headed by a title row. refreshList empties the shared equipments list and rebuilds it in order.
 * initData and initRK600Device append rows at once, while loadBTKey appends key rows later, when
 * the white-list reply arrives. loadRK600Status then patches the online state of accessory rows as
 * each status reply comes in. ListViewAdpter renders the same list instance, so each change is
 * followed by notifyDataSetChanged. Tapping a non-title row opens a web page built from that row's
 * fields.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGGeniusHttpResponse;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.RK600Dao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.Equipment;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RK600;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.SpiritStatusInfo;
import com.tallefen.car.model.SpiritStatusResponse;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.model.WhiteList;
import com.tallefen.car.model.WhiteListBean;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyEquipmentActivity extends BaseActivity {

    /**
     * The one list shared with the adapter, which gets this same reference at construction. It
     * holds title rows (type 1) and content rows (type 2) in display order, and the adapter only
     * sees changes after notifyDataSetChanged.
     */
    private List<Equipment> equipments;
    private ListView listView;
    private ListViewAdpter listViewAdapter;
    /**
     * Device passed in the "CarWizardMessageObj" extra. Its spirit sn keys every query here and
     * its bind flag sets outFlag, so a missing extra makes those dereferences throw
     * NullPointerException.
     */
    private CGDevice mDevice;
    /**
     * Logged-in user read once at creation; its user key is sent as sessionId in detail URLs and
     * status requests.
     */
    private CarWizardUser mCarWizardUser;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_equipment);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        mDevice = (CGDevice)getIntent().getSerializableExtra("CarWizardMessageObj");

        this.equipments = new ArrayList<>();
        listView = (ListView) findViewById(R.id.equipMentListView);
        // Passing equipments itself, not a copy, lets the later clear and add calls change what
        // the list view shows directly.
        listViewAdapter = new ListViewAdpter(this, equipments);

        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Section-title rows (type 1) are Equipment objects too, so they are skipped
                // here.
                Equipment bean = MyEquipmentActivity.this.equipments.get(position);
                if (bean != null && bean.getType() != 1) {
                    showRK600Detail(bean);
                }
            }
        });

        // Fills the list for the first time; the controller and accessory rows are present
        // immediately, and the key rows appear only after the server answers.
        refreshList();
    }

    private void showRK600Detail(Equipment equipment) {
        // outFlag is 0 when getIsBind() is 0 and 1 for any other value, so a bind value of 2 also
        // gives 1.
        int isOwner = (mDevice.getIsBind() == 0) ?  0 : 1;

        Intent intents = new Intent();
        intents.setClass(this, WebContentActivity.class);
        String title = equipment.getUeName() + "[" +equipment.getUeSn() + "]";
        intents.putExtra("TAG_TITLE", title);
        String webPageUrl = "";
        // Device type picks the query string. Type 25 (GPS tracker rows) adds SIM number, IMSI and
        // expiry; types 20 (controller) and 23 (remote key) carry only sn, sessionId and outFlag.
        // Any other type leaves it empty, so only the base page URL opens.
        if (equipment.getDeviceType() == 25) {
            // Expiry keeps only the text before the first space, so "A B" becomes "A". A null
            // expiry or SIM number is concatenated as the literal text "null", while an empty or
            // null IMSI becomes an empty value.
            webPageUrl = "ueInfo.html?sn=" + equipment.getUeSn() + "&sessionId=" + mCarWizardUser.getmUserKey()
                    + "&outFlag=" + isOwner + "&simnum=" + equipment.getSimPhone()
                    + "&imsi=" + (TextUtils.isEmpty(equipment.getImsi()) ? "" : equipment.getImsi()) + "&expire_time="
                    + (equipment.getExpirationDate() == null ? null : equipment.getExpirationDate().split(" ")[0]);
        } else if(equipment.getDeviceType() == 20 ||  equipment.getDeviceType() == 23){
            webPageUrl =  "ueInfo.html?sn=" + equipment.getUeSn() + "&sessionId=" + mCarWizardUser.getmUserKey()
                    + "&outFlag=" + isOwner;
        }
        // The relative page path is appended to the configured base address.
        intents.putExtra("TAG_URL", AppConfig.WEB_PAGE_URL + webPageUrl);
        startActivity(intents);
    }

    /**
     * Adds the controller group: a title row, then one type-20 row whose sn is the device's own
     * spirit sn.
     */
    private void initData() {
        Equipment bean = new Equipment();
        bean.setType(1);
        bean.setUeTitle("中控");
        equipments.add(bean);

        Equipment bean1 = new Equipment();
        bean1.setType(2);
        bean1.setUeImgId(R.drawable.ic_developer_board);
        bean1.setUeName("智能中控");
        bean1.setUeSn(mDevice.getSpiritSn());
        bean1.setDeviceType(20);
        equipments.add(bean1);

        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the RK600 records stored for this device and adds the accessory title only when at
     * least one record exists. Only records with type 5 get an image, name, device type 25, SIM,
     * IMSI and the stored online value. Other records get just an sn and row type 2. A non-numeric
     * type string throws NumberFormatException out of this method.
     */
    public void initRK600Device() {
        List<RK600> rk600List = RK600Dao.getRK600FromDB(this, mDevice.getSpiritSn());
        if (rk600List != null && rk600List.size() > 0) {
            Equipment bean2 = new Equipment();
            bean2.setType(1);
            bean2.setUeTitle("智能配件");
            equipments.add(bean2);
            for (RK600 bean : rk600List) {
                Equipment mBeans = new Equipment();
                mBeans.setUeSn(bean.getRk600Sn());
                mBeans.setType(2);
                if (Integer.parseInt(bean.getRk600Type()) == 5) {
                    mBeans.setUeImgId(R.drawable.ic_cloud_gps);
                    mBeans.setUeName("GPS追踪器");
                    mBeans.setDeviceType(25);
                    mBeans.setSimPhone(bean.getRk600SimNum());
                    mBeans.setImsi(bean.getRk600Imsi());
                    mBeans.setOnLine(bean.getRk600OnLine());
                }
                equipments.add(mBeans);
                listViewAdapter.notifyDataSetChanged();
                // One status request per record. Its reply later overwrites the online value
                // copied from the database above.
                loadRK600Status(bean.getRk600Sn());
            }
        }
    }

    /**
     * Adds the key group. A null or empty list adds nothing, not even the title row.
     */
    public void initBTKey(List<WhiteListBean> webWhiteLists) {
        if (webWhiteLists != null && webWhiteLists.size() > 0) {
            Equipment bean3 = new Equipment();
            bean3.setType(1);
            bean3.setUeTitle("智能遥控器");
            equipments.add(bean3);
            for (WhiteListBean bean : webWhiteLists) {
                Equipment mBeans = new Equipment();
                mBeans.setType(2);
                mBeans.setUeImgId(R.drawable.ic_cloud_key);
                mBeans.setUeName("蓝牙遥控器");
                mBeans.setDeviceType(23);
                mBeans.setUeSn(bean.getUeSn());
                // The key's slot index is stored so a later deletion can address the same slot.
                mBeans.setKeyIndex(bean.getIndex());
                equipments.add(mBeans);
                listViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Requests the device's white list from the server and adds key rows only when the reply state
     * is 0. Failures are silently ignored. Because refreshList calls this last, key rows always
     * land after the accessory rows.
     */
    public void loadBTKey() {
        CarWizardUser mUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        CGAppClient.queryWhiteLists(this, mUser.getmUserKey(), mDevice.getSpiritSn(), new CGGeniusHttpResponse<WhiteList>(this){

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, WhiteList response) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, WhiteList response) {
                super.onSuccess(statusCode, headers, responseString, response);
                if (response != null && response.getState() == 0) {
                    List<WhiteListBean> webWhiteLists = response.getData();
                    // The list is converted to a map keyed by Integer, and checkKeyWithWebAndUE
                    // filters it down to real remote-key slots before rows are built.
                    Map<Integer, WhiteListBean> KMap = WhiteListBean.list2Map(webWhiteLists);
                    initBTKey(checkKeyWithWebAndUE(KMap));
                }
            }

            @Override
            public String tipMsg() {
                return "";
            }
        });
    }

    /**
     * A successful status reply updates both the stored RK600 record and every list row whose sn
     * matches. The adapter is refreshed only if some row actually changed. A reply without data or
     * with a non-numeric onlineStatus changes nothing.
     */
    private void loadRK600Status(final String rk600Sn) {
        CGAppClient.getUeStatusInfo(this, mCarWizardUser.getmUserKey(), rk600Sn, new HttpResponseHandler<SpiritStatusResponse>(){

            @Override
            public void onStart() {
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SpiritStatusResponse response) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, SpiritStatusResponse baseResponse) {
                if(baseResponse != null  && baseResponse.getState() == 0 && baseResponse.getData() != null){
                    SpiritStatusResponse spiritStatusResponse = baseResponse;
                    SpiritStatusInfo spiritStatus = spiritStatusResponse.getData();
                    int onLine;
                    try {
                        onLine = Integer.parseInt(spiritStatus.getOnlineStatus());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // If the record is no longer in the database, the list rows are left untouched
                    // as well, because the row update is nested inside this check.
                    RK600 rk600 = RK600Dao.getRK600ByRK600SnFromDB(MyEquipmentActivity.this, rk600Sn);
                    if (rk600 != null) {
                        // The parsed integer is written back as a string, which normalises the
                        // value, so a reply of "01" is stored and shown as "1".
                        rk600.setRk600OnLine(String.valueOf(onLine));
                        RK600Dao.updateRK600(MyEquipmentActivity.this, rk600);

                        if (equipments != null && equipments.size() > 0) {
                            boolean dataChanged = false;
                            for (Equipment e : equipments) {
                                // Every row with a matching sn is updated, not just the first one.
                                // Rows with an empty sn, such as title rows, are skipped.
                                if (!TextUtils.isEmpty(e.getUeSn()) && e.getUeSn().equals(rk600Sn)) {
                                    e.setOnLine(String.valueOf(onLine));
                                    dataChanged = true;
                                }
                            }
                            if (dataChanged) {
                                listViewAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Adapter with two row layouts. It reuses a recycled view only when that view's hidden type
     * text matches the row type being drawn.
     */
    public class ListViewAdpter extends BaseAdapter{

        LayoutInflater listContainer;
        List<Equipment> equipmentLists;

        public ListViewAdpter(Context context, List<Equipment> whiteLists){
            this.listContainer = LayoutInflater.from(context);
            this.equipmentLists = whiteLists;
        }

        @Override
        public int getCount() {
            return this.equipmentLists.size();
        }

        @Override
        public Object getItem(int i) {
            return this.equipmentLists.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable across rebuilds of the list.
            return i;
        }


        /**
         * Binds the circle image, sn and type views of an inflated row into a new holder.
         */
        public ListItemView initMainTileLayout(View convertView){
            ListItemView listItemView = new ListItemView();
            listItemView.titleImgView = (CircleImageView) convertView.findViewById(R.id.ue_image_view);
            listItemView.ueSn = (TextView) convertView.findViewById(R.id.ue_sn);
            listItemView.typeTxt = (TextView)convertView.findViewById(R.id.type);
            return listItemView;
        }

        public ListItemView initTitleLayout(View convertView){
            ListItemView listItemView = new ListItemView();
            listItemView.titleTxt = (TextView)convertView.findViewById(R.id.titleName);
            listItemView.typeTxt = (TextView)convertView.findViewById(R.id.type);
            return listItemView;
        }

        public ListItemView initContentLayout(View convertView){
            ListItemView listItemView = new ListItemView();
            listItemView.ueImg = (ImageView)convertView.findViewById(R.id.ueImg);
            listItemView.ueName = (TextView)convertView.findViewById(R.id.ueName);
            listItemView.subText = (TextView)convertView.findViewById(R.id.subText);
            listItemView.ueSn = (TextView)convertView.findViewById(R.id.ueSn);
            listItemView.typeTxt = (TextView)convertView.findViewById(R.id.type);
            return listItemView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Equipment bean = equipmentLists.get(position);
            ListItemView listItemView = null;
            // Title rows use equipment_item2 and only need the title and type views bound.
            if (bean.getType() == 1) {
                if(convertView == null){
                    convertView = listContainer.inflate(R.layout.equipment_item2, parent, false);
                    listItemView = initTitleLayout(convertView);
                    convertView.setTag(listItemView);
                }else{
                    listItemView = (ListItemView)convertView.getTag();
                    // The recycled view may come from a content row. Its type text, always written
                    // at the end of binding, reveals which layout it has; if it is not 1, a fresh
                    // title layout is inflated, because the content holder has no titleTxt.
                    if(Integer.parseInt(listItemView.typeTxt.getText().toString()) != 1){
                        convertView = listContainer.inflate(R.layout.equipment_item2, parent, false);
                        listItemView = initTitleLayout(convertView);
                        convertView.setTag(listItemView);
                    }
                }
                convertView.setClickable(false);
                convertView.setEnabled(false);
                listItemView.titleTxt.setText(bean.getUeTitle());
                // Recording the row type in the view lets the reuse check above identify the
                // layout next time.
                listItemView.typeTxt.setText(String.valueOf(bean.getType()));
            } else if(bean.getType() == 2){
                if(convertView == null){
                    convertView = listContainer.inflate(R.layout.equipment_item3, parent, false);
                    listItemView = initContentLayout(convertView);
                    convertView.setTag(listItemView);
                }else{
                    listItemView = (ListItemView)convertView.getTag();
                    if(Integer.parseInt(listItemView.typeTxt.getText().toString()) != 2){
                        convertView = listContainer.inflate(R.layout.equipment_item3, parent, false);
                        listItemView = initContentLayout(convertView);
                        convertView.setTag(listItemView);
                    }
                }
                convertView.setClickable(false);
                convertView.setEnabled(false);
                listItemView.ueImg.setImageResource(bean.getUeImgId());
                listItemView.ueName.setText(bean.getUeName());
                // The online value "0" shows the online label and "1" shows the offline label. Any
                // other value, or an empty one, clears the text so a recycled view keeps no stale
                // status. For example, after a status reply stores "0", the row shows the online
                // label.
                if (!TextUtils.isEmpty(bean.getOnLine())) {
                    if ("0".equals(bean.getOnLine())) {
                        listItemView.subText.setText("[在线]");
                    } else if ("1".equals(bean.getOnLine())) {
                        listItemView.subText.setText("[离线]");
                    } else {
                        listItemView.subText.setText("");
                    }
                } else {
                    listItemView.subText.setText("");
                }
                listItemView.ueSn.setText(bean.getUeSn());
                listItemView.typeTxt.setText(String.valueOf(bean.getType()));
            }
            return convertView;
        }

        /**
         * View holder kept in the row view's tag; which fields are set depends on the layout that
         * was inflated.
         */
        public class ListItemView{
            private CircleImageView titleImgView;
            private TextView titleTxt;
            private TextView ueName;
            private TextView ueSn;
            private TextView typeTxt;
            private ImageView ueImg;
            private TextView subText;
        }
    }

    /**
     * The order matters. Clearing first stops old rows from being duplicated, the synchronous
     * groups come next, and the key request goes last so its rows append after them.
     */
    public void refreshList(){
        equipments.clear();
        initData();
        initRK600Device();
        loadBTKey();
    }

    /**
     * Keeps only white-list entries that hold a key in a slot above 13. An all-F MAC marks an
     * empty slot. The kept beans are changed in place and get device type 23 and a display label.
     * An empty map gives an empty list, and a null MAC would throw NullPointerException.
     */
    public List<WhiteListBean> checkKeyWithWebAndUE(Map<Integer, WhiteListBean> KMap) {
        List<WhiteListBean> whiteLists = new ArrayList<>();
        for (Map.Entry<Integer, WhiteListBean> entry : KMap.entrySet()) {
            WhiteListBean bean = entry.getValue();
            // only occupied slots with an index above 13 are remote keys
            if (bean.getMacAddress().equals("FFFFFFFFFFFF") || bean.getIndex() <= 13) continue;
            bean.setDeviceType(23);
            String ueSn = bean.getUeSn();
            if (!TextUtils.isEmpty(ueSn)) {
                bean.setUserPhoneNum("蓝牙遥控器");
                bean.setUeSn(ueSn);
            } else {
                // Keys without an sn are numbered from their slot, so index 15 gives the label
                // "蓝牙遥控器(2)".
                bean.setUserPhoneNum("蓝牙遥控器(" + (bean.getIndex() - 13) + ")");
            }
            whiteLists.add(bean);
        }
        return whiteLists;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Going up returns RESULT_OK to the caller before closing.
        setResult(RESULT_OK);
        finish();
        return true;
    }

    /**
     * On success, the received list is stored in the database through the response's own saveInDB.
     */
    HttpResponseHandler<UEListBean> getUEListListener = new HttpResponseHandler<UEListBean>(){

        @Override
        public void onStart() {

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, UEListBean response) {

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, UEListBean response) {
            response.saveInDB(getApplicationContext());
        }
    };

    /**
     * Deletes a remote key on the server, sending the slot index converted by ue2server as a
     * string. A null equipment does nothing. The progress dialog opened in onStart is closed on
     * both failure and success.
     */
    private void deleteKEY(final Equipment equipment){
        if (equipment != null) {
            CarWizardUser carWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
            CGAppClient.deletekey(this,
                    carWizardUser.getmUserKey(),
                    mDevice.getSpiritSn(),
                    ""+ WhiteListBean.ue2server(equipment.getKeyIndex()),
                    new HttpResponseHandler<BaseResponse>(){

                        @Override
                        public void onStart() {
                            showProgressDialog(getString(R.string.delect_wait));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseResponse response) {
                            cancelProgressDialog();
                            ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString, BaseResponse response) {
                            cancelProgressDialog();
                            // State 1 posts MyEvent(3), the same event deleteDevice posts for
                            // RespState.SESSION_TIME_OUT.
                            if(response.getState() == 1){
                                EventBus.getDefault().post(new MyEvent(3));
                            } else if (response.getState() == 0) {
                                // After the server deletes the key, the slot is also cleared on
                                // the device over the Bluetooth link, and then the list is
                                // rebuilt. The index is cast to byte, so values above 127 wrap
                                // around (200 becomes -56).
                                BTProtocol.deleteWhiteList(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), (byte) equipment.getKeyIndex());
                                refreshList();
                            } else if (response.getState() == 2) {
                                ToastUtil.showErrorToast(getApplicationContext(), "设备SN号错误", ToastUtil.Position.TOP);
                            } else if (response.getState() == 3) {
                                ToastUtil.showErrorToast(getApplicationContext(), "没有相关钥匙信息", ToastUtil.Position.TOP);
                            } else {
                                // Unknown states show the server's message, falling back to the
                                // generic delete-error text when that message is empty.
                                if (!TextUtils.isEmpty(response.getMessage())) {
                                    ToastUtil.showErrorToast(getApplicationContext(), response.getMessage(), ToastUtil.Position.TOP);
                                } else {
                                    ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.delect_error), ToastUtil.Position.TOP);
                                }
                            }
                        }
                    }
            );
        }
    }


    /**
     * Deletes an accessory on the server by its sn. The progress dialog is shown in onStart and
     * closed on every outcome.
     */
    private void deleteDevice(final  Equipment bean) {
        CarWizardUser carWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        CGAppClient.deleteUe(this, carWizardUser.getmUserKey(), bean.getUeSn(), new HttpResponseHandler<BaseResponse>(){

            @Override
            public void onStart() {
                showProgressDialog(getString(R.string.delect_wait));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseResponse response) {
                cancelProgressDialog();
                ToastUtil.showErrorToast(MyEquipmentActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, BaseResponse response) {
                cancelProgressDialog();
                if(response != null) {
                    if(response.getState() == 0) {
                        // The local RK600 record is removed before refreshList; otherwise
                        // initRK600Device would read it back and re-add the row.
                        RK600Dao.deleteRK600ByUeSn(MyEquipmentActivity.this, bean.getUeSn());
                        refreshList();
                        ToastUtil.showSuccessToast(MyEquipmentActivity.this, getString(R.string.delect_seccess), ToastUtil.Position.TOP);
                    } else if(response.getState() == RespState.SESSION_TIME_OUT){
                        EventBus.getDefault().post(new MyEvent(3));
                    } else {
                        // Unlike deleteKEY, only a null message falls back to the generic text
                        // here, so an empty message gives an empty toast.
                        if (response.getMessage() != null) {
                            ToastUtil.showErrorToast(MyEquipmentActivity.this, response.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showErrorToast(MyEquipmentActivity.this, getString(R.string.delect_error), ToastUtil.Position.TOP);
                        }
                    }
                }else {
                    // A null parsed response is reported as a network error.
                    ToastUtil.showErrorToast(MyEquipmentActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                }
            }
        });
    }
}
