/*
 * Shows and deletes the key whitelist stored on a paired car device. After a Bluetooth connection,
 * authOK asks the device for slots 1 to 19, one at a time. parseMCU turns each reply into a
 * WhiteListBean kept in ueKeyMap by slot index, and refreshList copies that map, sorted by index,
 * into whiteLists, the list the adapter draws. When slot 19 or a non-zero status arrives, loadList
 * fetches the server's copy and checkKeyWithWebAndUE renames the matching local keys. Deleting
 * goes through the server one key at a time; each success also clears the slot over Bluetooth and
 * rebuilds the list, together with mCheck, the per-row selection flags.
 */
package com.tallefen.car.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGGeniusHttpResponse;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.WhiteList;
import com.tallefen.car.model.WhiteListBean;
import com.tallefen.car.util.CHexConver;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Activity that owns both the device-side key cache and the deletion flow; the Bluetooth plumbing
 * comes from BTBaseActivity, which calls back into connect, onDeviceConnected, authOK and
 * parseMCU.
 */
public class KeyManagerActivity extends BTBaseActivity {

    private static final int REQUEST_DIALOG_DEL_AFFIRM = 10000;
    ProgressDialog mProgressDialog;
    private ListView listView;
    /**
     * True while the selection action mode is open; the click handler, the long-click handler and
     * getView all check it to decide whether rows act as checkable.
     */
    private boolean editModel;//是不是在编辑模式
    /**
     * Handle of the running action mode, kept so the delete flow can close it when a batch ends;
     * it stays null until the edit menu opens one.
     */
    private ActionMode mMode;
    /**
     * Twelve hex digits as produced by CHexConver for a six-byte MAC; both parseMCU and
     * checkKeyWithWebAndUE compare against this exact uppercase string.
     */
    public static final String NULL_MAC_ADDRESS = "FFFFFFFFFFFF";
    /**
     * Adapter over whiteLists; it is created once in onCreate and notified after every rebuild of
     * the list.
     */
    private ListViewAdpter listViewAdapter;

    private SwipeRefreshLayout mPullToRefreshLayout;

    /**
     * Set only by parseMCU when a query pass ends; the pull-to-refresh listener ignores pulls
     * until it is true, so two query passes never overlap.
     */
    boolean loadFinished = false;

    //从设备解析出来的钥匙
    Map<Integer, WhiteListBean> ueKeyMap;
    /**
     * Rows shown on screen, sorted by slot index. The adapter keeps a reference to this same
     * instance, so refreshList refills it in place instead of replacing it.
     */
    List<WhiteListBean> whiteLists;
    /**
     * Device passed in the launching intent; its serial number goes into every server and
     * Bluetooth request and its MACs into connect, so the screen needs the extra to be present.
     */
    CGDevice mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("钥匙管理");
        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
        whiteLists = new ArrayList<>();
        ueKeyMap = new HashMap<Integer, WhiteListBean>();

        // A pull starts a fresh Bluetooth query pass through authOK. loadFinished goes back to
        // false first, so further pulls are ignored until parseMCU sees the end of this pass.
        mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
                                                  {
                                                      @Override
                                                      public void onRefresh() {
                                                          if (loadFinished) {
                                                              loadFinished = false;
                                                              authOK();
                                                          }
                                                      }
                                                  }
        );
        mPullToRefreshLayout.setColorSchemeResources(
                R.color.gplus_color_1,
                R.color.gplus_color_2,
                R.color.gplus_color_3,
                R.color.gplus_color_4);


        // listView is assigned in initView, which sets the content view; it has to be non-null
        // here or setAdapter fails.
        if (listViewAdapter == null) {
            listViewAdapter = new ListViewAdpter(this, whiteLists);
            listView.setAdapter(listViewAdapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row 0 is left out because it is treated as the owner's row: after sorting by
                // index it holds the lowest slot, which is slot 1, "self", whenever that slot is
                // filled.
                if (editModel && position >= 1) {
                    // Flips the flag and the checkbox on the clicked view directly, without
                    // notifying the adapter; mCheck is what the delete action reads later.
                    final ListViewAdpter.ListItemView item = (ListViewAdpter.ListItemView) view.getTag();
                    item.selectedInd.setVisibility(View.VISIBLE);
                    if (mCheck[position]) {
                        mCheck[position] = false;
                    } else {
                        mCheck[position] = true;
                    }
                    if (mCheck[position]) {
                        item.selectedInd.setChecked(true);
                    } else {
                        item.selectedInd.setChecked(false);
                    }
                }
            }
        });
        // 长按的时候弹框 管理钥匙
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                // A long press outside edit mode offers a single-key delete. In edit mode it
                // returns false, so the press is not consumed.
                if (i >= 1) {  //说明点击的不是所有者 是别的Item
                    if (!editModel) {
                        // Remembered so that, if the action mode opens later, onPrepareActionMode
                        // can pre-check this row; choosing delete resets it to -1 first.
                        longClickPosition = i;
                        final WhiteListBean bean = whiteLists.get(longClickPosition);
                        new MaterialDialog.Builder(KeyManagerActivity.this)
                                .title(bean.getUserPhoneNum())
                                .items(new String[]{getString(R.string.delete_item_label)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialogInterface, View view, int i, CharSequence charSequence) {
                                        switch (i) {
                                            case 0:
                                                // A one-element stack reuses the batch path of
                                                // deleteKEY, which finishes once the stack is empty.
                                                Stack<WhiteListBean> del_Keys = new Stack<WhiteListBean>();
                                                del_Keys.add(bean);
                                                longClickPosition = -1;
                                                showProgressDialog(getString(R.string.delect_wait));
                                                deleteKEY(del_Keys);
                                                break;
                                        }
                                    }
                                })
                                .show();
                        return true;
                    }else {
                        return false;
                    }
                } else if (i == 0) {
                    // The owner row cannot be deleted, so only a tip is shown.
                    ToastUtil.showInfoToast(KeyManagerActivity.this,getString(R.string.owner_item_tips), ToastUtil.Position.TOP);
                }
                return false;
            }
        });

    }

    /**
     * 创建右上角三个点menu
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.key_manager_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The edit entry does not delete anything by itself; deleteKey only opens the
            // selection action mode.
            case R.id.menu_edit:
                //开始编辑钥匙
                deleteKey(null);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * 删除钥匙
     *
     * @param item
     */
    public void deleteKey(View item) {
        // One row or fewer means at most the owner row, which is never deletable, so there is
        // nothing to select.
        if (whiteLists == null || whiteLists.size() <= 1) {
            ToastUtil.showInfoToast(this, "没有可删除的钥匙", ToastUtil.Position.TOP);
        } else {
            mMode = startSupportActionMode(new AnActionModeOfEpicProportions());
        }
    }


    /**
     * Item ids for the two buttons that AnActionModeOfEpicProportions adds to the action bar;
     * onActionItemClicked tells the buttons apart by these ids.
     */
    private static final  int   MENU_ID_SELECTED_ALL = 10010;
    private static final  int   MENU_ID_DELETE = 10011;

    /**
     * Callback for the selection action mode: opening it switches the list into edit mode, and
     * closing it, by the user or through mMode.finish(), switches the list back and clears the
     * select-all state.
     */
    private final class AnActionModeOfEpicProportions implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, MENU_ID_SELECTED_ALL, Menu.NONE, "全选")
                    .setIcon(R.drawable.ic_action_mark_all), MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, MENU_ID_DELETE, Menu.NONE, "删除")
                    .setIcon(R.drawable.ic_action_delete), MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Calls prepare once by hand so edit mode and the checkbox reset happen as soon as the
            // mode is created.
            onPrepareActionMode(mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            editModel = true;
            // Clears every selection each time the mode is prepared, then re-marks only the row
            // that was long-pressed, if any.
            if (mCheck != null && whiteLists != null) {
                for (int i = 0; i < mCheck.length; i++) {
                    mCheck[i] = false;
                }
            }
            //当前长按的Item出现选中状态
            if (longClickPosition >= 0 && longClickPosition < mCheck.length) {
                mCheck[longClickPosition] = true;
            }
            listViewAdapter.notifyDataSetChanged();
            // Returns false to report that the menu itself was not changed; only the selection
            // state was.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == MENU_ID_SELECTED_ALL) {
                // Select-all starts at 1 so the owner row is never selected; deselect-all clears
                // from 0. mSelectAll flips after each press, so the same button toggles.
                if (!mSelectAll) {
                    if (mCheck != null && whiteLists != null) {
                        for (int i = 1; i < mCheck.length; i++) {
                            mCheck[i] = true;
                        }
                    }
                } else {
                    if (mCheck != null && whiteLists != null) {
                        for (int i = 0; i < mCheck.length; i++) {
                            mCheck[i] = false;
                        }
                    }
                }

                listViewAdapter.notifyDataSetChanged();
                mSelectAll = !mSelectAll;

            } else if (mCheck != null && whiteLists != null && item.getItemId() == MENU_ID_DELETE) {
                // delKeys is rebuilt from scratch on every press, in list order, from the rows
                // whose mCheck flag is set; with nothing checked no dialog appears.
                delKeys.clear();
                for (int i = 0; i < mCheck.length; i++) {
                    if (mCheck[i]) {
                        WhiteListBean listMessage = whiteLists.get(i);
                        delKeys.add(listMessage);
                    }
                }

                if (delKeys.size() > 0) {
                    delKey();
                }
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resets every edit-mode flag and redraws, so all checkboxes are hidden again.
            longClickPosition = -1;
            editModel = false;
            mSelectAll = false;
            listViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Draws one row per WhiteListBean: the name with its parenthesised part dimmed, the formatted
     * MAC, and a checkbox that shows only in edit mode.
     */
    public class ListViewAdpter extends BaseAdapter {

        LayoutInflater listContainer;
        /**
         * Holds the same list instance as the activity's whiteLists, so refreshList's in-place
         * refill reaches the adapter without a new adapter.
         */
        List<WhiteListBean> whiteLists;

        public ListViewAdpter(Context context, List<WhiteListBean> whiteLists) {
            listContainer = LayoutInflater.from(context);  //创建视图对象
            this.whiteLists = whiteLists;
        }

        @Override
        public int getCount() {
            return whiteLists.size();
        }

        @Override
        public Object getItem(int position) {
            return whiteLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View countView, ViewGroup parent) {

            ListItemView listItemView = null;
            // 每次都重新创建视图
            if (true) {
                countView = listContainer.inflate(R.layout.adapter_key_list_item, parent, false);
                listItemView = new ListItemView();
                listItemView.userTxt = (TextView) countView.findViewById(R.id.userTxt);
                listItemView.macTxt = (TextView) countView.findViewById(R.id.macTxt);
                listItemView.selectedInd = (CheckBox) countView.findViewById(R.id.list_item_delectimagebutton);
                countView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) countView.getTag();
            }

            final WhiteListBean bean = whiteLists.get(position);
            // Dims the text from "(" through ")" inclusive. For "手机钥匙(自己)", "(" is at 4 and ")" at
            // 7, so the span runs from 4 to 8 and covers "(自己)".
            if (bean.getUserPhoneNum() != null && bean.getUserPhoneNum().contains("(")) {
                int startInt = bean.getUserPhoneNum().indexOf("(");
                int endInt = bean.getUserPhoneNum().indexOf(")");
                SpannableStringBuilder s = new SpannableStringBuilder(bean.getUserPhoneNum());
                s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.secondary_text)), startInt, endInt + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                listItemView.userTxt.setText(s);
            } else {
                listItemView.userTxt.setText(bean.getUserPhoneNum());
            }
            listItemView.macTxt.setText(WhiteListBean.fomartMac(bean.getMacAddress()));

            // Position 0 never shows a checkbox, in or out of edit mode; other rows show one only
            // while editModel is set, checked from mCheck.
            if (editModel && position > 0) {
                listItemView.selectedInd.setVisibility(View.VISIBLE);
                if (mCheck[position]) {
                    listItemView.selectedInd.setChecked(true);
                } else {
                    listItemView.selectedInd.setChecked(false);
                }
            } else {
                listItemView.selectedInd.setVisibility(View.GONE);
                listItemView.selectedInd.setChecked(false);
            }

            return countView;
        }

        /**
         * View holder stored as the row's tag, so the click handler can reach the checkbox of the
         * tapped row.
         */
        public class ListItemView {
            private TextView userTxt;
            private TextView macTxt;
            private CheckBox selectedInd;
        }
    }

    /**
     * Asks for confirmation showing the selected count, then copies delKeys into a Stack so
     * deleteKEY consumes a copy and delKeys itself is left as it was.
     */
    void delKey() {
        new AlertDialogWrapper.Builder(this).setTitle(getString(R.string.unbind))
                .setMessage(getResources().getString(R.string.confirm_del_key, delKeys.size()))
                .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Stack pop order is the reverse of insertion, so the row picked last goes
                        // first. With rows 2 and 5 checked, row 5's key is deleted before row 2's.
                        Stack<WhiteListBean> del_Keys = new Stack<WhiteListBean>();
                        for (WhiteListBean item : delKeys)
                            del_Keys.add(item);

                        showProgressDialog(getString(R.string.delect_wait));
                        deleteKEY(del_Keys);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 操作web端删除钥匙
     *
     * @param _delKeys
     */
    private void deleteKEY(final Stack<WhiteListBean> _delKeys) {
        // Deletes keys one per request: it pops one key, sends it to the server and, on success,
        // calls itself again with the shorter stack. The batch ends with a success toast when the
        // stack is empty, or early on the first failure; both paths close the progress dialog and
        // the action mode.
        if (_delKeys != null && _delKeys.size() > 0) {
            final WhiteListBean mWhiteListBean = _delKeys.pop();
            if (mWhiteListBean != null) {
                CarWizardUser carWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
                // The slot index is converted by WhiteListBean.ue2server before it is sent, so the
                // server gets its own form of the slot number rather than the one the device
                // reports.
                CGAppClient.deletekey(this, carWizardUser.getmUserKey(), mDevice.getSpiritSn(), WhiteListBean.ue2server(mWhiteListBean.getIndex()) + "", new HttpResponseHandler<BaseResponse>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, BaseResponse response) {
                        // A network failure stops the whole batch and leaves edit mode, and the
                        // error toast is shown.
                        editModel = false;
                        cancelProgressDialog();
                        if (mMode != null)
                            mMode.finish();
                        ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String s, BaseResponse response) {
                        boolean successFlag = false;
                        // State 1 posts MyEvent(3) on the EventBus and stops the batch without a
                        // toast. Only state 0 counts as success and lets the next key go.
                        if (response.getState() == 1) {
                            EventBus.getDefault().post(new MyEvent(3));
                        } else if (response.getState() == 0) {
                            // On success the key leaves the local cache, a Bluetooth delete for
                            // the same slot goes to the device, and the list is rebuilt, which
                            // also discards the old mCheck flags.
                            ueKeyMap.remove(mWhiteListBean.getIndex());
                            BTProtocol.deleteWhiteList(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), (byte) mWhiteListBean.getIndex());
                            refreshList();
                            successFlag = true;
                        } else if (response.getState() == 2) {
                            ToastUtil.showErrorToast(getApplicationContext(), "设备SN号错误", ToastUtil.Position.TOP);
                        } else if (response.getState() == 3) {
                            ToastUtil.showErrorToast(getApplicationContext(), "没有相关钥匙信息", ToastUtil.Position.TOP);
                        } else if (!TextUtils.isEmpty(response.getMessage())) {
                            ToastUtil.showErrorToast(getApplicationContext(), response.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.delect_error), ToastUtil.Position.TOP);
                        }

                        if (successFlag) {
                            deleteKEY(_delKeys);
                        } else {
                            editModel = false;
                            cancelProgressDialog();
                            if (mMode != null)
                                mMode.finish();
                        }


                    }
                });
            } else {
                // Reached when a null entry is popped; it ends the batch the same way an empty
                // stack does.
                editModel = false;
                ToastUtil.showSuccessToast(getApplicationContext(), "删除成功", ToastUtil.Position.TOP);
                cancelProgressDialog();
                if (mMode != null)
                    mMode.finish();

            }

        } else {
            editModel = false;
            ToastUtil.showSuccessToast(getApplicationContext(), "删除成功", ToastUtil.Position.TOP);
            cancelProgressDialog();
            if (mMode != null)
                mMode.finish();
        }
    }

    /**
     * 从平台同步钥匙
     */
    public void loadList() {

        // Fetches the server's key list for this device; only state 0 with a result is used, to
        // rename rows already loaded from the device.
        CarWizardUser mUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        CGAppClient.queryWhiteLists(this, mUser.getmUserKey(), mDevice.getSpiritSn(), new CGGeniusHttpResponse<WhiteList>(this) {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, WhiteList response) {

            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, String s, WhiteList result) {
                super.onSuccess(statusCode, headers, s, result);
                // Any other state, or a null result, leaves the list exactly as the device
                // reported it.
                if (result != null && result.getState() == 0) {
                    List<WhiteListBean> webWhiteLists = result.getData();
                    Map<Integer, WhiteListBean> KMap = WhiteListBean.list2Map(webWhiteLists);
                    checkKeyWithWebAndUE(KMap);
                    listViewAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public String tipMsg() {
                return "查询钥匙中";
            }

        });
    }

    /**
     * 用平台数据更新本地钥匙名称
     *
     * @param KMap
     */
    public void checkKeyWithWebAndUE(Map<Integer, WhiteListBean> KMap) {
        // A server key renames a local row only when both the slot index and the MAC match, so a
        // slot whose device MAC has changed keeps its device-side name. Server entries with the
        // all-F MAC are skipped, and the loop stops at the first matching row.
        Iterator<Map.Entry<Integer, WhiteListBean>> it = KMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, WhiteListBean> entry = it.next();
            final WhiteListBean bean = entry.getValue();
            if (!bean.getMacAddress().equals(NULL_MAC_ADDRESS)) {
                for (WhiteListBean w : whiteLists) {
                    if (w.getIndex() == bean.getIndex() && w.getMacAddress().equals(bean.getMacAddress())) {
                        // Fixed names win for slot 1, slot 19 and slots above 13, for example slot
                        // 15 becomes "蓝牙遥控器(2)". Only slots 2 to 13 take the phone number the
                        // server holds.
                        if (w.getIndex() == 1) {
                            // Renaming w also renames the bean stored in ueKeyMap, because
                            // refreshList adds the same objects to both.
                            w.setUserPhoneNum("手机钥匙(自己)");
                        } else if (w.getIndex() == 19) {
                            w.setUserPhoneNum("组合按键解锁密码");
                        } else if (w.getIndex() > 13) {
                            w.setUserPhoneNum("蓝牙遥控器(" + (w.getIndex() - 13) + ")");
                        } else {
                            w.setUserPhoneNum("手机钥匙(" + bean.getUserPhoneNum() + "用户)");
                        }
                        break;
                    }
                }
            }
        }
    }

    //过滤消息
    @Override
    protected void parseMCU(byte[] MCU_data) {
        byte[] _CTL_data = MCU_data;
        // Bytes 18 and 19 carry the command; only the 0x91/0x0C whitelist reply is handled here.
        // Its payload runs from byte 20 up to, but not including, the last two bytes.
        byte[] command = Arrays.copyOfRange(_CTL_data, 18, 20);
        if ((command[0] & 0xff) == 0x91 && ((command[1] & 0xff) == 0x0C)) { //- 查询/删除白名单
            byte[] org = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
            // Status 0x00 means a slot record follows: byte 1 is the slot index and bytes 2 to 7
            // the six MAC bytes. Any other status ends the load at once.
            if (org[0] == 0x00) {
                byte index = org[1];
                byte[] macAddress = Arrays.copyOfRange(org, 2, 8);
                String hexMac = CHexConver.byte2HexStr(macAddress, macAddress.length);
                // All-F MAC marks an empty slot, so nothing is added for it and a cached key for it
                // is dropped. The index == 19 check below still runs, so an empty last slot still
                // ends the load.
                if (hexMac != null && !hexMac.equals(NULL_MAC_ADDRESS)) {
                    // The byte is boxed explicitly to Integer, because get(Object) with a plain
                    // byte would box to Byte, which never equals an Integer key.
                    WhiteListBean key = ueKeyMap.get(new Integer(index));
                    // An existing entry is replaced only when its MAC changed, so a name already
                    // set by checkKeyWithWebAndUE survives a re-query of the same key.
                    if (key == null || key.getMacAddress() == null || !key.getMacAddress().equals(hexMac)) {
                        WhiteListBean whiteListBean = new WhiteListBean();
                        whiteListBean.setIndex(index);
                        whiteListBean.setMacAddress(hexMac);
                        // Default names by slot: 1 is self, 2 to 13 are phone keys numbered by
                        // slot, 14 to 18 are remotes numbered from 1 (slot 16 gives "蓝牙遥控器(3)"),
                        // and 19 is the button-combination unlock code.
                        if (index == 1) {
                            whiteListBean.setUserPhoneNum("手机钥匙(自己)");
                        } else if (index <= 13) {
                            whiteListBean.setUserPhoneNum("手机钥匙(" + index + ")");
                        } else if (index < 19) {
                            whiteListBean.setUserPhoneNum("蓝牙遥控器(" + (index - 13) + ")");
                        } else if (index == 19) {
                            whiteListBean.setUserPhoneNum("组合按键解锁密码");
                        }
                        ueKeyMap.put(new Integer(index), whiteListBean);
                    }
                    refreshList();
                } else if (ueKeyMap.remove(new Integer(index)) != null) {
                    refreshList();
                }

                // Slot 19 is the last slot authOK asks for, so its reply ends the pass: pulls are
                // accepted again, the spinner stops and the server names are fetched.
                if (index == 19) {
                    loadFinished = true;
                    mPullToRefreshLayout.setRefreshing(false);
                    loadList();
                }
            } else {
                loadFinished = true;
                mPullToRefreshLayout.setRefreshing(false);
                refreshList();
                loadList();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects on every resume; a successful connection reaches onDeviceConnected, which
        // starts a new query pass.
        connect();
    }

    @Override
    protected void parseBLE_MCU(Bundle extend, byte[] BLE_data) {

    }

    /**
     * 连接设备
     */
    @Override
    protected void connect() {
        // Passes both device MACs stored on mDevice to the proxy's autoConnect.
        BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(), mDevice.getMac2());
    }

    @Override
    protected String createUploadData() {
        // This screen supplies no upload payload, so it returns null.
        return null;
    }

    /**
     * 刷新白名单数据过滤
     */
    public void refreshList() {
        // Rebuilds the shown rows from ueKeyMap, sorted by slot index with KeyComparator. mCheck
        // is re-created to the new row count, so all selections are cleared whenever the list
        // changes.
        whiteLists.clear();

        Iterator<Map.Entry<Integer, WhiteListBean>> it = ueKeyMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, WhiteListBean> entry = it.next();
            final WhiteListBean bean = entry.getValue();
            whiteLists.add(bean);
        }
        Collections.sort(whiteLists, new KeyComparator());
        mCheck = new boolean[whiteLists.size()];
        for (int i = 0; i < mCheck.length; i++) {
            mCheck[i] = false;
        }
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * 链接成功之后发送数据过去
     *
     * @param deviceName    设备名称
     * @param deviceAddress 设备Mac地址
     */
    @Override
    public void onDeviceConnected(String deviceName, String deviceAddress) {
        super.onDeviceConnected(deviceName, deviceAddress);
        // Each new connection starts a full query pass over slots 1 to 19.
        authOK();
    }

    /**
     * 逐个查询设备白名单
     */
    @Override
    protected void authOK() {
            // The spinner stays on until parseMCU sees slot 19 or a non-zero status.
            mPullToRefreshLayout.setRefreshing(true);
            new AsyncTask<Void, Integer, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    // The worker thread only waits; publishProgress hands each index to
                    // onProgressUpdate on the main thread, which sends the query. One request goes
                    // out per 50 ms, for indices 1 to 19 in order.
                    for (int index = 1; index <= 19; index++) {
                        publishProgress(index);
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    return null;
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    BTProtocol.queryWhiteList(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), values[0].byteValue());
                }
            }.execute();
    }

    @Override
    protected void initView() {
        // Sets the layout and finds listView; onCreate uses both right after, so this has to run
        // before that code.
        setContentView(R.layout.activity_key_manager);
        listView = (ListView) findViewById(R.id.keyListView);
    }

    @Override
    public void onRefresh() {
    }


    /**
     * Select-all toggle state; the select-all button flips it and closing the action mode resets
     * it to false.
     */
    private boolean  mSelectAll;

    /**
     * One selection flag per row of whiteLists, at the same positions; null until the first
     * refreshList, and replaced by every later refreshList.
     */
    private boolean[] mCheck = null;
    /**
     * Row that was long-pressed, or -1 for none; onPrepareActionMode pre-selects it if it is still
     * in range.
     */
    private int longClickPosition = -1;
    /**
     * Keys picked for deletion in the action mode, in list order; delKey copies them into a Stack
     * before deleting.
     */
    private List<WhiteListBean> delKeys = new ArrayList<>();


    /**
     * Sorts keys by ascending slot index, with equal indices left in their current order;
     * refreshList relies on this to put slot 1 on row 0.
     */
    public static class KeyComparator implements Comparator<WhiteListBean> {
        @Override
        public int compare(WhiteListBean o1, WhiteListBean o2) {
            int index1 = o1.getIndex();
            int index2 = o2.getIndex();
            if (index1 > index2) {
                return 1;
            }
            if (index1 < index2) {
                return -1;
            }
            return 0;
        }
    }

}
