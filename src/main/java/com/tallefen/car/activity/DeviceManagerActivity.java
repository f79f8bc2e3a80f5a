/*
 * Manages the keys and accessories paired with one central device over Bluetooth and shows them as
 * a sectioned list. Once the Bluetooth link is up, authOK asks the device for whitelist slots 1 to
 * 19 one at a time. Each reply reaches parseMCU, which caches the slot in ueKeyMap and calls
 * refreshList; refreshList rebuilds the shared whiteLists rows from that cache, the local RK600
 * table and fixed section titles. When slot 19 answers, the server whitelist is merged in to
 * relabel rows, and each accessory's online state is checked. Rows can be deleted singly by long
 * press or in bulk through an action mode, and GPS accessory rows carry a button whose open or
 * close command reply is also handled in parseMCU.
 */
package com.tallefen.car.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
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
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RK600;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.SpiritStatusInfo;
import com.tallefen.car.model.SpiritStatusResponse;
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
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Row layout after refreshList, e.g. with two accessories and some keys: 0 title, 1 central device
 * (type 21), 2 accessory title, 3-4 accessories (type 25), 5 remote title, then the keys sorted by
 * slot index, then a title and the type 24 row when slot 19 exists. The position arithmetic in the
 * long-press handler and in initSectionTitle depends on this order.
 */
public class DeviceManagerActivity extends BTBaseActivity {

	/**
	 * True only while the delete action mode is active; getView shows checkboxes and item clicks
	 * toggle mCheck only then.
	 */
	private boolean editModel;
	private ListViewAdpter listViewAdapter;
	private ListView listView;
	private ProgressBar loadProgress;
	private CarWizardUser mCarWizardUser;
	/**
	 * The rows the adapter shows. The adapter holds this same list instance, so refreshList clears
	 * and refills it rather than replacing it.
	 */
	List<WhiteListBean> whiteLists;
	private static final int MENU_ID_SELECTED_ALL = 10010;
	private static final int MENU_ID_DELETE = 10011;
	// 记录蓝牙及手机遥控器的数量
	int btKeyCount = 0;
	// 记录iot内部件的数量
	int partsCount   = 0;
	// 记录组合按键的数量
	int groupKeysCount  = 0;

    CGDevice mDevice;
	ProgressDialog mProgressDialog;
	private ActionMode mMode;
	private boolean mSelectAll;
	/**
	 * One selection flag per row of whiteLists, recreated at the new length on every refreshList,
	 * which drops any selection. It stays null until the first refresh, so the click handlers that
	 * index it rely on a refresh having happened.
	 */
	private boolean[] mCheck = null;
	/**
	 * Row chosen by a long press, or -1 when none; onPrepareActionMode pre-checks it and
	 * onDestroyActionMode resets it.
	 */
	private int longClickPosition = -1;
	/**
	 * Rows collected when the delete action is pressed; delKey copies them into a stack before
	 * deletion starts, so this list itself is never popped.
	 */
	private List<WhiteListBean> delKeys = new ArrayList<>();
    /**
     * Serial of the GPS accessory whose open or close command was last sent. It is shared with
     * gpsStaus below: the button handler sets both before sending, and the 0x91 0x15 reply in
     * parseMCU reads them to pick a notice and to tell the server.
     */
    String rk600Sn = "";
    //启动、停止GPS服务的标识
    int   gpsStaus = 0;

    /**
     * MAC value that marks a slot with no key; slots reporting it are skipped both when parsing
     * device replies and when merging the server list.
     */
    public final static String  NULL_MAC_ADDRESS = "FFFFFFFFFFFF";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Local user record; its user key is used later by loadRK600Status.
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        // The managed device comes from the launching intent. Every Bluetooth command and server
        // request below uses its serial number or MACs.
        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
		whiteLists = new ArrayList<>();
        // ueKeyMap must exist before the first Bluetooth reply reaches parseMCU, which reads and
        // writes it.
        ueKeyMap = new HashMap<>();
		// listView is used directly here, so the layout and list view must already be set up when
		// this runs. The adapter shares whiteLists instead of copying it.
		if (listViewAdapter == null) {
			listViewAdapter = new ListViewAdpter(this, whiteLists);
			listView.setAdapter(listViewAdapter);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Title rows never toggle. Other rows flip their flag in mCheck, and
				// the tapped view's checkbox is updated at once rather than waiting for a rebind.
				if (editModel && position>=1 && isSectionContent(whiteLists.get(position).getDeviceType())) {
					ListViewAdpter.ListItemView listItemView = (ListViewAdpter.ListItemView) view.getTag();
					listItemView.selectedInd.setVisibility(View.VISIBLE);

					if (mCheck[position]) {
						mCheck[position] = false;
					} else {
						mCheck[position] = true;
					}

					if (mCheck[position]) {
						listItemView.selectedInd.setChecked(true);
					} else {
						listItemView.selectedInd.setChecked(false);
					}
				}
			}
		});
		listView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        // Positions 0 to 2 are the first title, the central device and the next
                        // section title; none of them can be deleted here.
                        if (position < 3) {
                            return false;
                        }

                        // This position is the first key row, which holds slot 1, the phone's own
                        // key. With no accessories it is 2+0+1+0 = 3. With two accessories it is
                        // 2+2+1+1 = 6, skipping both accessory rows and their title.
                        if(position == 2 + partsCount + 1 + (partsCount>0?1:0))
                        {
                            ToastUtil.showInfoToast(DeviceManagerActivity.this,getString(R.string.owner_item_tips),ToastUtil.Position.TOP);
                            return false;
                        }

                        // Outside edit mode a long press opens a one-item delete menu; in edit
                        // mode the press is ignored and false is returned.
                        if (!editModel) {
                            longClickPosition = position;
                            final WhiteListBean bean = whiteLists.get(longClickPosition);
                            // The menu title is the row label plus the serial text before any "(",
                            // so a serial "A(B)" adds "(A)" to the label.
                            String title = bean.getUserPhoneNum();
                            if (!TextUtils.isEmpty(bean.getUeSn())) {
                                if (bean.getUeSn().contains("(")) {
                                    String[] tips = bean.getUeSn().split("\\(");
                                    if (tips.length > 0) {
                                        title = title + "(" + tips[0] + ")";
                                    } else {
                                        title = title + "(" + bean.getUeSn() + ")";
                                    }
                                } else {
                                    title = title + "(" + bean.getUeSn() + ")";
                                }
                            }
                            new MaterialDialog.Builder(DeviceManagerActivity.this)
                                    .title(title)
                                    .items(getString(R.string.delete_item_label))
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                            switch (which) {
                                                case 0:
                                                    // A single row goes through the same stack-based
                                                    // chain as bulk deletion, just with one element.
                                                    Stack<WhiteListBean> del_Keys = new Stack<WhiteListBean>();
                                                    WhiteListBean del_bean = bean;
                                                    // Types 22 and 23 are phone and Bluetooth keys
                                                    // deleted by slot index. Type 25 is an accessory
                                                    // deleted by its serial through deleteDevice. Any
                                                    // other type, such as the slot 19 row (type 24),
                                                    // only gets an error toast.
                                                    if (del_bean.getDeviceType() == 22||del_bean.getDeviceType() == 23) {
                                                        del_Keys.add(del_bean);
                                                        showProgressDialog(getString(R.string.delect_wait));
                                                        deleteKEY(del_Keys);
                                                    } else if (del_bean.getDeviceType() == 25) {
                                                        deleteDevice(del_bean);
                                                    }else {
														ToastUtil.showErrorToast(DeviceManagerActivity.this,"未知的设备类型", ToastUtil.Position.TOP);
													}
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    })
                                    .show();
                            return true;
                        }
                        return false;
                    }
                });
    }

	// 标注菜单事件
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// No items are inflated here; onOptionsItemSelected still handles R.id.menu_edit.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
			case R.id.menu_edit:
				// The edit menu item starts the same action mode as the deleteKey view handler.
				deleteKey(null);
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	public void deleteKey(View view) {
		// Edit mode needs more than one row; otherwise only a toast is shown.
		if (whiteLists!=null && whiteLists.size()>1) {
			// The mode is kept in mMode so the deletion chain can finish it when it ends.
			mMode = startSupportActionMode(new AnActionModeOfEpicProportions());

		}else{
            ToastUtil.showInfoToast(this,"没有可删除的钥匙", ToastUtil.Position.TOP);
        }

	}

	/**
	 * Callback for the bulk-delete action mode. It adds select-all and delete actions, resets the
	 * selection flags when the mode is prepared, and leaves edit mode when the mode closes.
	 */
	private final class AnActionModeOfEpicProportions implements
			ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuItemCompat.setShowAsAction(
					menu.add(Menu.NONE, MENU_ID_SELECTED_ALL, Menu.NONE, "全选")
							.setIcon(R.drawable.ic_action_mark_all),
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS
			);
            MenuItemCompat.setShowAsAction(
					menu.add(Menu.NONE, MENU_ID_DELETE, Menu.NONE, "删除")
							.setIcon(R.drawable.ic_action_delete),
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS
			);

			// onPrepareActionMode is called directly so editModel is set and the flags are reset
			// as soon as the mode is created.
			onPrepareActionMode(mode, menu);

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			editModel = true;

			// Every flag is cleared first, then the long-pressed row, if any, is marked.
			if (mCheck != null && whiteLists != null) {
				for (int i = 0; i < mCheck.length; i++) {
					mCheck[i] = false;
				}
			}

			if (longClickPosition >= 0 && longClickPosition < mCheck.length) {
				mCheck[longClickPosition] = true;
			}

			listViewAdapter.notifyDataSetChanged();
			// Returning false tells the action mode the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Select-all toggles. The first press marks every row from 1 onward, the next press
			// clears them all, and mSelectAll tracks which press is next.
			if (item.getItemId() == MENU_ID_SELECTED_ALL) {
				if (!mSelectAll) {
					if (mCheck != null && whiteLists != null) {
						// 从1开始，第一个选项属于title标题
						for (int i = 1; i < mCheck.length; i++) {
							mCheck[i] = true;
						}
					}
				} else {
					if (mCheck != null && whiteLists != null) {
						for (int i = 0; i <  mCheck.length; i++) {
							mCheck[i] = false;
						}
					}
				}
				listViewAdapter.notifyDataSetChanged();
				// Same as mSelectAll = !mSelectAll.
				mSelectAll = !mSelectAll ? true : false;
			} else {
				if (mCheck != null && whiteLists != null
						&& item.getItemId() == MENU_ID_DELETE) {

					delKeys.clear();
					// Checked rows are collected in list order, so delKeys follows row positions.
					for (int i = 0; i < mCheck.length; i++) {

						if (mCheck[i]) {
							WhiteListBean listMessage = whiteLists.get(i);
							int type = listMessage.getDeviceType();
							if ((type == 22 && listMessage.getIndex() != 1) || type == 23 || type == 24 || type == 25) {
								delKeys.add(listMessage);
							}
						}

					}

					// With nothing checked, the delete action does nothing and the mode stays
					// open.
					if (delKeys.size() > 0) {
						delKey();

					}
				}
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs on any exit, whether by the back button or by mMode.finish from the deletion
			// chain. It clears the edit state and redraws the rows without checkboxes.
			longClickPosition = -1;
			editModel = false;
			mSelectAll = false;
			listViewAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Asks for confirmation showing the number of selected rows; only the positive button starts
	 * deletion.
	 */
	void delKey() {
		new AlertDialogWrapper.Builder(this)
				.setTitle(getString(R.string.unbind))
				.setMessage(getResources().getString(R.string.confirm_del_key,delKeys.size()))
				.setPositiveButton(R.string.determine,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								// deleteKEY pops from the stack it gets, so a fresh copy is made.
								// Pops come from the end, so checked positions 4, 6, 7 are sent in
								// the order 7, 6, 4.
								Stack<WhiteListBean> del_Keys = new Stack<WhiteListBean>();
								for (WhiteListBean item : delKeys) {
									del_Keys.add(item);
								}
								showProgressDialog(getString(R.string.delect_wait));
								deleteKEY(del_Keys);
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Deletes keys one at a time. It pops one bean and asks the server to delete its slot
	 * (accessories, type 25, go through deleteDevice instead). On a
	 * state 0 reply it removes the bean from ueKeyMap, tells the device over Bluetooth, refreshes
	 * and recurses for the next bean. The chain ends with a success toast when the stack is empty,
	 * or stops early on any other server state or a network failure. In both cases progress is
	 * hidden and the action mode is finished.
	 */
	private void deleteKEY(final Stack<WhiteListBean> _delKeys) {
		if (_delKeys != null && _delKeys.size() > 0) {
			final WhiteListBean mWhiteListBean = _delKeys.pop();
			// A null element ends the chain as if the stack were empty.
			if (mWhiteListBean == null)
			{
				editModel = false;
				ToastUtil.showSuccessToast(getApplicationContext(),
						"删除成功" , ToastUtil.Position.TOP);
				cancelProgressDialog();
				if (null != mMode) {
					mMode.finish();
				}
				return;
			}else if (mWhiteListBean.getDeviceType() == 25) {
				deleteDevice(mWhiteListBean);
				deleteKEY(_delKeys);
			}else {
				CarWizardUser carWizardUser = CarWizardDBHelper
						.getInstance().getCarWizardUserFromTable();
				// The slot index is converted by WhiteListBean.ue2server and sent as a string.
				CGAppClient.deletekey(this, carWizardUser.getmUserKey(),
						mDevice.getSpiritSn(), ""
								+ WhiteListBean.ue2server(mWhiteListBean.getIndex()),
						new HttpResponseHandler<BaseResponse>() {

							@Override
							public void onStart() {

							}

							@Override
							public void onFailure(int http_code, Header[] headers,
												  Throwable arg2, String arg3, BaseResponse response) {
								// A network failure stops the whole chain and leaves edit mode, and
								// the error toast is shown.
								editModel = false;
								cancelProgressDialog();
								if (null != mMode) {
									mMode.finish();
								}
								ToastUtil.showErrorToast(getApplicationContext(),
										getString(R.string.net_exception), ToastUtil.Position.TOP);
							}

							@Override
							public void onSuccess(int http_code, Header[] headers,
												  String arg0, BaseResponse response) {
								boolean successFlag = false;
								// State 1 posts MyEvent(3) on the EventBus and then ends the chain
								// below.
								if (response.getState() == 1) {
									EventBus.getDefault().post(new MyEvent(3));
								} else if (response.getState() == 0) {
									// The cache entry is removed before refreshList, so the
									// rebuilt rows no longer include the key. The Bluetooth delete
									// uses the same slot index cast to a byte.
									ueKeyMap.remove(mWhiteListBean.getIndex());
									BTProtocol.deleteWhiteList(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), (byte) mWhiteListBean.getIndex());
									refreshList();
									successFlag = true;
								} else if (response.getState() == 2) {
									ToastUtil.showErrorToast(getApplicationContext(),"设备SN号错误", ToastUtil.Position.TOP);
								} else if (response.getState() == 3) {
									ToastUtil.showErrorToast(getApplicationContext(),"没有相关钥匙信息", ToastUtil.Position.TOP);
								} else if (!TextUtils.isEmpty(response.getMessage())) {
									ToastUtil.showErrorToast(getApplicationContext(),
											response.getMessage(), ToastUtil.Position.TOP);
								} else {
									ToastUtil.showErrorToast(getApplicationContext(),
											getString(R.string.delect_error), ToastUtil.Position.TOP);
								}


								// Only a successful delete continues the chain; any other state
								// stops it and leaves the remaining keys untouched.
								if (successFlag) {
									deleteKEY(_delKeys);
								}else{
									editModel = false;
									cancelProgressDialog();
									if (null != mMode) {
										mMode.finish();
									}
								}
							}
						});

			}

		}else{
			editModel = false;
			ToastUtil.showSuccessToast(getApplicationContext(),
					"删除成功" , ToastUtil.Position.TOP);
			cancelProgressDialog();
			if (null != mMode) {
				mMode.finish();
			}
		}
	}


	@Override
	protected void parseBLE_MCU(Bundle extend,byte[] data) {

	}

	@Override
	protected void connect() {
		// Connects using both MACs from the device record; onDeviceConnected then starts the
		// whitelist queries.
		BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(),mDevice.getMac2());
	}

    /**
     * Fetches the server's whitelist for this device. On state 0 it relabels matching rows with
     * server data; no rows are added or removed here. A null response or a failure leaves the list
     * unchanged.
     */
    public void loadList() {
        CarWizardUser mUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        CGAppClient.queryWhiteLists(this, mUser.getmUserKey(),
                mDevice.getSpiritSn(),
                new CGGeniusHttpResponse<WhiteList>(this) {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int http_code, Header[] headers,
                                          String arg0, WhiteList response) {
                        super.onSuccess(http_code, headers, arg0, response);

                        if (response == null) {
                            return;
                        }

                        if (response.getState() == 0) {
                            List<WhiteListBean> webWhiteLists = response
                                    .getData();
                            // The server list is turned into a map by WhiteListBean.list2Map
                            // before merging.
                            Map<Integer, WhiteListBean> KMap = WhiteListBean.list2Map(webWhiteLists);
                            checkKeyWithWebAndUE(KMap);
                            listViewAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int http_code, Header[] headers,
                                          Throwable arg3, String arg4, WhiteList response) {
                    }

                    @Override
                    public String tipMsg() {
                        return "查询钥匙中";
                    }
                });
    }

    /**
     * Requests the online status of every accessory stored locally for this device. Each reply may
     * update that accessory's stored service state and its row.
     */
    public void loadRK600ByUeSn(){
        List<RK600> list = RK600Dao.getRK600FromDB(this,mDevice.getSpiritSn());
        for (RK600 rk600:list){
            loadRK600Status(rk600.getRk600Sn());
        }
    }

	/**
	 * A server entry matches a row only when slot index and MAC both agree, so a slot re-paired
	 * with another key keeps its Bluetooth-derived label. The changes go into bean objects shared
	 * by whiteLists and ueKeyMap, so later refreshList calls keep them until the device reports a
	 * different MAC.
	 */
	public void checkKeyWithWebAndUE(Map<Integer, WhiteListBean> KMap) {
		for (Map.Entry<Integer, WhiteListBean> entry : KMap.entrySet()) {
			WhiteListBean bean = entry.getValue();
            // Server entries carrying the empty-slot MAC are skipped before the row search.
            if(!bean.getMacAddress().equals(NULL_MAC_ADDRESS) ) {
                for (WhiteListBean w : whiteLists) {
                    //对比编号,对比mac地址
                    if (w.getIndex() == bean.getIndex()&&w.getMacAddress().equals(bean.getMacAddress())) {
                        //手机遥控器
                        if(w.getIndex() == 1){
                            String phoneType = bean.getPhoneType();
                            if(!TextUtils.isEmpty(phoneType)){
                                w.setUserPhoneNum("手机遥控器");
                                w.setUeSn("自己" + "("+phoneType+")");
                            }else {
                                w.setUserPhoneNum("手机遥控器");
                                w.setUeSn("自己");
                            }
                        }else if(w.getIndex() == 19)
                        {
                            w.setUserPhoneNum("组合按键解锁密码");
                        }else if(w.getIndex() > 13){//蓝牙遥控器
                            String ueSn = bean.getUeSn();
                            if(!TextUtils.isEmpty(ueSn)){
                                w.setUserPhoneNum("蓝牙遥控器");
                                w.setUeSn(ueSn);
                            }else {
                                w.setUserPhoneNum("蓝牙遥控器" + ("(" + (w.getIndex() - 13) + ")"));
                            }
                        }else{//手机遥控器(2~13)
                            // Slots 2 to 13: the serial column shows the phone number from the
                            // server, with the phone type in parentheses when present.
                            String phoneType = bean.getPhoneType();
                            if(!TextUtils.isEmpty(phoneType)){
                                w.setUserPhoneNum("手机遥控器");
                                w.setUeSn(bean.getUserPhoneNum() + "("+phoneType+")");
                            }else {
                                w.setUserPhoneNum("手机遥控器");
                                w.setUeSn(bean.getUserPhoneNum());
                            }

                        }
                        // Only the first matching row is updated.
                        break;
                    }
                }
            }
		}
	}

    /**
     * Whitelist slots reported by the device, keyed by slot index. This is the only source of key
     * rows, since refreshList rebuilds whiteLists from it.
     */
    Map<Integer, WhiteListBean> ueKeyMap;
    //硬件协议处理相关变量
    boolean loadFinished = false;
    String versionLabel = "";

    /**
     * The two command bytes sit at offsets 18 and 19, and the payload runs from offset 20 up to
     * but not including the last two bytes. Three commands are handled: 0x91 0x0c whitelist slot
     * replies, 0x82 0x30 version replies and 0x91 0x15 replies to the GPS command. Any other
     * command is ignored.
     */
    @Override
    protected void parseMCU(byte[] data) {
        byte[] _CTL_data = data;
        byte[] command = Arrays.copyOfRange(_CTL_data, 18, 20);

        if ((command[0] & 0xff) == 0x91
                && (command[1] & 0xff) == 0x0c) {
            byte[] org = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
            // A payload whose first byte is 0x02 carries the slot index in byte 1 and a six-byte
            // MAC in bytes 2 to 7. Any other first byte only refreshes the list and reloads the
            // server data.
            if (org[0] == 0x02) {
                byte index = org[1];
                byte[] macAddress = Arrays.copyOfRange(org, 2, 8);
                String hexMac = CHexConver.byte2HexStr(macAddress, macAddress.length);
				// Empty slots get no row, but their index still advances the progress bar, and
				// slot 19 still ends the load below.
				if(hexMac != null && !hexMac.equals(NULL_MAC_ADDRESS)) {
					WhiteListBean key = ueKeyMap.get(new Integer(index));
					// The cached bean is replaced only when the slot is new or its MAC changed, so
					// labels set earlier by the server merge survive repeated queries.
					if (key == null || key.getMacAddress() == null || !key.getMacAddress().equals(hexMac)) {
						WhiteListBean whiteListBean = new WhiteListBean();
						whiteListBean.setIndex(index);
						whiteListBean.setMacAddress(hexMac);
						// Slot 1 is the own phone (22), 2 to 13 are phones (22), 14 to 18 are
						// Bluetooth remotes (23) numbered from 1, e.g. slot 16 is "蓝牙遥控器(3)", and
						// 19 is the combination key (24).
						if (index == 1) {// 手机遥控器
							whiteListBean.setUserPhoneNum("手机遥控器");
							whiteListBean.setDeviceType(22);
							whiteListBean.setImgId(R.drawable.ic_phone);
							whiteListBean.setUeSn("自己");
						} else if (index <= 13) {//手机组1
							whiteListBean.setUserPhoneNum("手机遥控器" + ("(" + (index) + ")"));
							whiteListBean.setDeviceType(22);
							whiteListBean.setImgId(R.drawable.ic_phone);
							whiteListBean.setUeSn("借车人");
						} else if(index < 19) {//蓝牙钥匙
							whiteListBean.setUserPhoneNum("蓝牙遥控器" + ("(" + (index - 13) + ")"));
							whiteListBean.setDeviceType(23);
							whiteListBean.setImgId(R.drawable.ic_cloud_key);
						}else if(index == 19){//组合按键解锁码
							whiteListBean.setUserPhoneNum("组合按键解锁密码");
							whiteListBean.setDeviceType(24);
							whiteListBean.setImgId(R.drawable.ic_cloud_key);
						}


						ueKeyMap.put(new Integer(index), whiteListBean);
					}
					// The whole list is rebuilt after every non-empty slot reply, not only when
					// the cache changed.
					refreshList();
				} else if (ueKeyMap.remove(new Integer(index)) != null) {
					refreshList();
				}


                // The bar is set to the slot index, so with in-order replies it shows how far the
                // 19-slot query has got.
                if(index >= 1 && index <=19){
                    loadProgress.setProgress(index);
                }

                // Slot 19 is the last slot queried, so its reply hides the bar and starts the
                // server merge and accessory status checks. If that reply never arrives, neither
                // is started by this branch.
                if(index == 19){
                    loadFinished = true;
                    loadProgress.setProgress(19);
                    loadProgress.setVisibility(View.GONE);
                    loadList();
                    loadRK600ByUeSn();
                }

            }else{
                refreshList();
                loadList();
                loadRK600ByUeSn();
            }
        } else if ((command[0] & 0xff) == 0x82
                && (command[1] & 0xff) == 0x30) {
            try {
                byte[] value = Arrays.copyOfRange(_CTL_data, 20,
                        _CTL_data.length - 2);
                // Version bytes 1 to 3 become two-digit fields, e.g. 1, 2, 3 give "0102.03". The
                // result is kept and shown after the label of row 1, the central device.
                String sVersion = String.format("%02d", value[1])
                        + String.format("%02d", value[2]) + "."
                        + String.format("%02d", value[3]);
                String s = (int) value[4] + "." + (int) value[5] + "."
                        + (int) value[6];

                versionLabel = "(" + "系统版本" + sVersion + ")";
                // Row 1 exists only after refreshList has built the section rows.
                if (whiteLists != null && whiteLists.size() >= 2) {
                    WhiteListBean bean = whiteLists.get(1);
                    String str = bean.getUserPhoneNum();
                    bean.setUserPhoneNum("智能中控" + versionLabel);
                    listViewAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if ((command[0] & 0xff) == 0x91
                && (command[1] & 0xff) == 0x15){
            byte[] value = Arrays.copyOfRange(_CTL_data, 20,
                    _CTL_data.length - 2);
           // A first payload byte of 0 means the device accepted the command. gpsStaus records
           // which command the button sent (0 open, 1 close) and picks the matching notice.
           if( value[0] ==0){//成功
                if(gpsStaus == 0){
                    new AlertDialogWrapper.Builder(this)
                            .setTitle(getString(R.string.please_note))
                            .setMessage(getString(R.string.start_service_tips))
                            .setPositiveButton(R.string.determine,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .show();
                }else if(gpsStaus == 1){
                    new AlertDialogWrapper.Builder(this)
                            .setTitle(getString(R.string.please_note))
                            .setMessage(getString(R.string.close_service_tips))
                            .setPositiveButton(R.string.determine,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .show();
                }
                // The server is told the accessory serial and the same gpsStaus, and its replies
                // are ignored. The row's stored state was already set by the button handler.
                if(!TextUtils.isEmpty(rk600Sn)) {
                    CGAppClient.startService(this, CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserKey(),
                            rk600Sn, gpsStaus, new HttpResponseHandler<BaseResponse>() {

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onFailure(int http_code, Header[] headers,
                                                      Throwable arg2, String arg3, BaseResponse response) {

                                }

                                @Override
                                public void onSuccess(int http_code, Header[] headers,
                                                      String arg0, BaseResponse response) {


                                }
                            });
                }

            }else{
               //失败
               ToastUtil.showErrorToast(this,"启动GPS服务失败",ToastUtil.Position.TOP);
           }
        }
    }

    @Override
    protected String createUploadData() {
        return null;
    }

    /**
     * Reconciles one accessory's stored service state with its online status from the server.
     * Stored 0 or 1 with online 0 becomes 2, and stored 2 or 3 with online 1 becomes 0; any other
     * combination, or a reply without data or with a non-numeric online status, changes nothing.
     * Rows whose serial matches are updated too, and the list is redrawn.
     */
    private void loadRK600Status(final String rk600Sn) {
        CGAppClient.getUeStatusInfo(this, mCarWizardUser.getmUserKey(),rk600Sn,  new HttpResponseHandler<SpiritStatusResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, SpiritStatusResponse baseResponse) {
                if (baseResponse != null && baseResponse.getState() == 0 && baseResponse.getData() != null) {
                    SpiritStatusResponse spiritStatusResponse = baseResponse;
                    SpiritStatusInfo spiritStatus = spiritStatusResponse.getData();
                    int onLine;
                    try {
                        onLine = Integer.parseInt(spiritStatus.getOnlineStatus());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    RK600 rk600 = RK600Dao.getRK600ByRK600SnFromDB(DeviceManagerActivity.this,rk600Sn);
                    if (rk600 != null && !TextUtils.isEmpty(rk600.getRk600ServiceStatus())) {
                        if (("0".equals(rk600.getRk600ServiceStatus())||"1".equals(rk600.getRk600ServiceStatus()))&&onLine == 0) {
                            rk600.setRk600ServiceStatus("2");//已开启
                            rk600.setRk600OnLine(String.valueOf(onLine));
                            RK600Dao.updateRK600(DeviceManagerActivity.this, rk600);

                            for (WhiteListBean w : whiteLists) {
                                if (!TextUtils.isEmpty(w.getUeSn())&&w.getUeSn().equals(rk600Sn)) {
                                    w.setServiceStatus(2);
                                }
                            }
                            listViewAdapter.notifyDataSetChanged();

                        } else if (("2".equals(rk600.getRk600ServiceStatus()) || "3".equals(rk600.getRk600ServiceStatus()))&&onLine == 1) {
                            rk600.setRk600ServiceStatus("0");//已关闭
                            rk600.setRk600OnLine(String.valueOf(onLine));
                            RK600Dao.updateRK600(DeviceManagerActivity.this, rk600);
                            for (WhiteListBean w : whiteLists) {
                                if (!TextUtils.isEmpty(w.getUeSn())&&w.getUeSn().equals(rk600Sn)) {
                                    w.setServiceStatus(0);
                                }
                            }
                            listViewAdapter.notifyDataSetChanged();
                        }
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SpiritStatusResponse baseResponse) {

            }
        });
    }

	/**
	 * Rebuilds whiteLists: keys from ueKeyMap sorted by slot, accessory rows inserted in front,
	 * then titles and the central device row. The counters are recomputed first because
	 * initSectionTitle uses them as positions. Example: slots 1, 14, 19 plus one accessory give
	 * title, device, accessory title, accessory, remote title, slot 1, slot 14, combination title,
	 * slot 19.
	 */
	public void refreshList() {
		whiteLists.clear();

        btKeyCount = 0;
        partsCount = 0;
        groupKeysCount = 0;
        for (Map.Entry<Integer, WhiteListBean> entry : ueKeyMap.entrySet()) {
            WhiteListBean bean = entry.getValue();
            whiteLists.add(bean);
            if(bean.getDeviceType() == 23||bean.getDeviceType() == 22) btKeyCount++;
            else if(bean.getDeviceType() == 24) groupKeysCount++;
        }
        // Sorting happens before initParts, so only key rows are ordered by slot and accessories
        // keep their database order.
        Collections.sort(whiteLists, new KeyComparator());

		//插入插件不是蓝牙遥控器或则手机遥控器
        initParts();
        initSectionTitle();
		mCheck = new boolean[whiteLists.size()];
		for (int i = 0; i < mCheck.length; i++) {
			mCheck[i] = false;
		}
		listViewAdapter.notifyDataSetChanged();
	}

    /**
     * Inserts one row per RK600 record stored for this device at positions 0, 1 and so on, so they
     * come before the keys in database order, and counts each in partsCount. Only type 5 records
     * get the label, type 25, icon and service state, which defaults to 0 when the stored state is
     * empty. Other records keep the plain content row (type 21), which shows their serial.
     */
    private void initParts() {
        List<RK600> rk600List = RK600Dao.getRK600FromDB(this,mDevice.getSpiritSn());
            for(int i=0;i<rk600List.size();i++) {
                RK600 rk600 = rk600List.get(i);
                WhiteListBean whiteListBean = new WhiteListBean();
                whiteListBean.setUeSn(rk600.getRk600Sn());
                whiteListBean.setDeviceType(21);
                if(Integer.parseInt(rk600.getRk600Type())==5){
					whiteListBean.setUserPhoneNum("GPS追踪器");
                    whiteListBean.setDeviceType(25);
                    whiteListBean.setImgId(R.drawable.ic_cloud_gps);
                    if(!TextUtils.isEmpty(rk600.getRk600ServiceStatus())){
                        whiteListBean.setServiceStatus(Integer.parseInt(rk600.getRk600ServiceStatus()));
                    }else{
                        whiteListBean.setServiceStatus(0);//默认是关闭,等待查询
                    }
                }
                whiteLists.add(i, whiteListBean);
                partsCount++;
            }
    }

	/**
	 * Each insertion index assumes the earlier insertions are in place. The title goes at 0 and
	 * the central device at 1. The accessory title goes at 2, pushing accessories to 3 onward. The
	 * remote title goes after the accessories, and the combination title after all phone and
	 * Bluetooth keys.
	 */
	public void initSectionTitle() {
		WhiteListBean cctitleBean = new WhiteListBean();
        cctitleBean.setDeviceType(1);
        cctitleBean.setUserPhoneNum("智能中控");
        whiteLists.add(0, cctitleBean);

        WhiteListBean ccBean = new WhiteListBean();
        ccBean.setDeviceType(21);
        ccBean.setUserPhoneNum("智能中控" + versionLabel);
        ccBean.setUeSn(mDevice.getSpiritSn());
        ccBean.setImgId(R.drawable.ic_developer_board);
        whiteLists.add(1, ccBean);
        int partsTitle=0;
        if(partsCount>=1) {
            WhiteListBean titleBean = new WhiteListBean();
            titleBean.setDeviceType(1);
            titleBean.setUserPhoneNum("智能配件");
            whiteLists.add(2, titleBean);
            partsTitle = 1;
        }

		int btKeyTitle = 0;
		if (btKeyCount >= 1) {
			WhiteListBean titleBean = new WhiteListBean();
            titleBean.setDeviceType(1);
            titleBean.setUserPhoneNum("智能遥控器");
            whiteLists.add(2 + partsTitle + partsCount, titleBean);
			btKeyTitle = 1;
		}

        if (groupKeysCount >= 1) {
            WhiteListBean titleBean = new WhiteListBean();
            titleBean.setDeviceType(1);
            titleBean.setUserPhoneNum("组合按键");
            whiteLists.add(2 + partsTitle + partsCount+ btKeyTitle + btKeyCount, titleBean);
        }
	}

	/**
	 * Orders rows by slot index, ascending, using comparisons rather than subtraction.
	 */
	public static class KeyComparator implements Comparator<WhiteListBean> {
		@Override
		public int compare(WhiteListBean o1, WhiteListBean o2) {
            int index1 = o1.getIndex();
            int index2= o2.getIndex();
			return index1 > index2 ? 1 : (index1 < index2 ? -1 : 0);
		}

	}


	@Override
	protected void onResume() {
		super.onResume();
        // Reconnects on every resume, so the whole slot query cycle reruns after each connection.
        connect();
	}

    @Override
    public void onDeviceConnected(String connectedDeviceName, String mac) {
       super.onDeviceConnected(connectedDeviceName,mac);
       authOK();
    }

    /**
     * Queries slots 1 to 19 about 50 ms apart. The sleep runs on a background thread, but each
     * query is sent from onProgressUpdate, which runs on the main thread. After the last slot the
     * version is requested. All replies arrive in parseMCU.
     */
    @Override
    protected void authOK() {
        //逐个查询白名单
        new AsyncTask<Void, Integer, Void>(){

            @Override
            protected Void doInBackground(Void[] p1) {
                for(int index = 1; index <= 19; index++)
                {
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
                BTProtocol.queryWhiteList(BluetoothProxy.getInstance().getBluetoothSPP(),
										mDevice.getSpiritSn(), values[0].byteValue());
            }

            @Override
            protected void onPostExecute(Void void2) {
                super.onPostExecute(void2);
                BTProtocol.requestVersionRK410(BluetoothProxy.getInstance().getBluetoothSPP(),
										mDevice.getSpiritSn());

            }
        }.execute();
    }

    @Override
	protected void initView() {
		// The layout and list view are set here; onCreate uses listView directly.
		setContentView(R.layout.activity_device410_manager);
		listView = (ListView) findViewById(R.id.keyListView);

		loadProgress = (ProgressBar)findViewById(R.id.loadProgress);
		// The bar stays visible until the slot 19 reply hides it.
		loadProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Adapter over the activity's whiteLists, using the same instance. There are two row layouts:
	 * content for types 21 to 25 and title for type 1. A recycled view's type is read back from
	 * its hidden typeTxt text.
	 */
	public class ListViewAdpter extends BaseAdapter {
		LayoutInflater listContainer;
		List<WhiteListBean> whiteLists;

		public ListViewAdpter(Context context, List<WhiteListBean> whiteLists) {
			listContainer = LayoutInflater.from(context);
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

        /**
         * View holder. Title rows fill only titleTxt and typeTxt, and content rows fill the rest.
         */
        public class ListItemView {
            private TextView service_status_text;
            private   Button openGpsBtn;
            private TextView typeTxt;
            private TextView titleTxt;
            private     TextView  userTxt, macTxt,secondaryLabel;
            private CheckBox selectedInd;
            private ImageView ueImg;
        }


        public ListItemView initContentLayout(View convertView) {
            ListItemView listItemView;
            listItemView = new ListItemView();
            listItemView.userTxt = (TextView) convertView
                    .findViewById(R.id.userTxt);
            listItemView.secondaryLabel = (TextView) convertView
                    .findViewById(R.id.secondary_label);
            listItemView.macTxt = (TextView) convertView
                    .findViewById(R.id.macTxt);

            listItemView.selectedInd = (CheckBox) convertView
                    .findViewById(R.id.list_item_delectimagebutton);
            listItemView.typeTxt = (TextView) convertView
                    .findViewById(R.id.type_text);
            listItemView.service_status_text = (TextView) convertView
                    .findViewById(R.id.service_status_text);

            listItemView.openGpsBtn = (Button)convertView.findViewById(R.id.openGpsBtn) ;
            listItemView.ueImg = (ImageView)convertView
                    .findViewById(R.id.ueImg);
            return listItemView;
        }

        public ListItemView initTitleLayout(View convertView) {
            ListItemView listItemView;
            listItemView = new ListItemView();
            listItemView.titleTxt = (TextView) convertView
                    .findViewById(R.id.title_text);
            listItemView.typeTxt = (TextView) convertView
                    .findViewById(R.id.type_text);
            return listItemView;
        }

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemView listItemView;
			final WhiteListBean bean = whiteLists.get(position);

            // Content rows and title rows use different layouts, so a recycled view is reused only
            // when its stored type fits.
            if(isSectionContent(bean.getDeviceType())) {
                if (convertView == null) {
                    convertView = listContainer.inflate(
                            R.layout.adapter_device410_list_item, parent, false);
                    listItemView = initContentLayout(convertView);
                    convertView.setTag(listItemView);
                    } else {
                        listItemView = (ListItemView) convertView.getTag();
                        // A recycled title view cannot show content, so a new view is inflated
                        // when the stored type is not a content type.
                        if (!isSectionContent(Integer.parseInt(listItemView.typeTxt.getText().toString()))) {
                            convertView = listContainer.inflate(
                                    R.layout.adapter_device410_list_item, parent, false);
                            listItemView = initContentLayout(convertView);
                            convertView.setTag(listItemView);
                        }
                    }
                    listItemView.openGpsBtn.setVisibility(View.GONE);
                    listItemView.ueImg.setImageResource(bean.getImgId());
					// The bracketed part, brackets included, is drawn in the secondary text color,
					// e.g. "(3)" in "手机遥控器(3)".
					if(bean.getUserPhoneNum()!=null && bean.getUserPhoneNum().contains("(")){
						int start = bean.getUserPhoneNum().indexOf("(");
						int end = bean.getUserPhoneNum().indexOf(")");
						SpannableStringBuilder style=new SpannableStringBuilder(bean.getUserPhoneNum());
						style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.secondary_text)),
								start,end+1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						listItemView.userTxt.setText(style);
					}else{
						listItemView.userTxt.setText(bean.getUserPhoneNum());
					}

                    // The central device row shows its serial and is disabled.
                    if(bean.getDeviceType() == 21){
                        listItemView.macTxt.setText("");
                        listItemView.secondaryLabel.setText(bean.getUeSn());
                        convertView.setClickable(false);
                        convertView.setEnabled(false);
                    }else if(bean.getDeviceType() == 25){//GPS服务

                        listItemView.secondaryLabel.setText(bean.getUeSn());
                        listItemView.macTxt.setText("");
                        // The service state is also kept as text in a hidden view, so the button
                        // handler reads the state from the row's views rather than from the bean.
                        listItemView.service_status_text.setText(String.valueOf(bean.getServiceStatus()));
                        if(bean.getServiceStatus() == 0){//已关闭
                            listItemView.openGpsBtn.setText("开启服务");
                            listItemView.openGpsBtn.setTextColor(getResources().getColor(R.color.cg_blue));
                        }else if(bean.getServiceStatus() == 1){
                            listItemView.openGpsBtn.setText("开启中");
                            listItemView.openGpsBtn.setTextColor(getResources().getColor(R.color.dividers));
                        }else if(bean.getServiceStatus() == 2){
                            listItemView.openGpsBtn.setText("已开启");
                            listItemView.openGpsBtn.setTextColor(getResources().getColor(R.color.dividers));
                        }else if(bean.getServiceStatus() == 3){
                            listItemView.openGpsBtn.setText("关闭中");
                            listItemView.openGpsBtn.setTextColor(getResources().getColor(R.color.dividers));
                        }
                        listItemView.openGpsBtn.setVisibility(View.VISIBLE);
                        // The button tag holds the row's holder, which gives the click handler
                        // access to that row's views.
                        listItemView.openGpsBtn.setTag(listItemView);
                        listItemView.openGpsBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final ListItemView currentItem = (ListItemView) v.getTag();

                                // State 2 or 3 offers closing; any other state offers opening.
                                if(  "2".equals(currentItem.service_status_text.getText().toString())||
                                        "3".equals(currentItem.service_status_text.getText().toString())
                                  ) {
                                    //已开启,希望关闭
                                    new AlertDialogWrapper.Builder(DeviceManagerActivity.this)
                                            .setTitle(getString(R.string.please_note))
                                            .setMessage(getString(R.string.close_gps,bean.getUeSn()))
                                            .setPositiveButton(R.string.determine,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                            //将状态改成关闭中
                                                            gpsStaus = 1;
                                                            // rk600Sn and gpsStaus are set before the command
                                                            // goes out because parseMCU reads both when the
                                                            // device answers. Closing sends 0x00 and stores
                                                            // state 3 locally.
                                                            rk600Sn = bean.getUeSn();
                                                            BTProtocol.openOrCloseGPS(BluetoothProxy.getInstance().getBluetoothSPP(),
                                                                    mDevice.getSpiritSn(), null,new byte[]{0x00});
                                                            dialog.dismiss();
                                                            currentItem.openGpsBtn.setText("关闭中");
                                                            currentItem.openGpsBtn.setTextColor(getResources().getColor(R.color.dividers));
                                                            updateRK600FromDB(currentItem.secondaryLabel.getText().toString(),"3");
                                                        }
                                                    })
                                            .setNegativeButton(R.string.no,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                }else{
                                    //准备开启
                                    new AlertDialogWrapper.Builder(DeviceManagerActivity.this)
                                            .setTitle(getString(R.string.please_note))
                                            .setMessage(getString(R.string.open_gps,bean.getUeSn()))
                                            .setPositiveButton(R.string.determine,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                            //将状态改成开启中
                                                            gpsStaus = 0;
                                                            // Opening sends 0x01 and stores state 1 locally. The
                                                            // bean keeps its old state until the next
                                                            // refreshList reads the database.
                                                            rk600Sn = bean.getUeSn();
                                                            BTProtocol.openOrCloseGPS(BluetoothProxy.getInstance().getBluetoothSPP(),
                                                                    mDevice.getSpiritSn(), null,new byte[]{0x01});
                                                            dialog.dismiss();
                                                            currentItem.openGpsBtn.setText("开启中");
                                                            currentItem.openGpsBtn.setTextColor(getResources().getColor(R.color.dividers));
                                                            updateRK600FromDB(currentItem.secondaryLabel.getText().toString(),"1");
                                                        }
                                                    })
                                            .setNegativeButton(R.string.no,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                }
                            }
                        });
                    }else {
                        listItemView.macTxt.setText("");
                        listItemView.secondaryLabel.setText(bean.getUeSn());
                    }
                    // typeTxt is written so a recycled view can be identified later.
                    listItemView.typeTxt.setText(String.valueOf(bean.getDeviceType()));


                    // Checkboxes appear only in edit mode and never on row 0. Their state comes
                    // from mCheck, so recycled views show the right mark.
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
            }else{
                if (bean.getDeviceType() == 1) {
                    if (convertView == null) {
                        convertView = listContainer.inflate(
                                R.layout.adapter_device410_title_item, parent, false);
                        listItemView = initTitleLayout(convertView);
                        convertView.setTag(listItemView);
                    } else {
                        listItemView = (ListItemView) convertView.getTag();
                        // A recycled view that was not a title is replaced by a new title view.
                        if (Integer.parseInt(listItemView.typeTxt.getText().toString()) != 1) {
                            convertView = listContainer.inflate(
                                    R.layout.adapter_device410_title_item, parent, false);
                            listItemView = initTitleLayout(convertView);
                            convertView.setTag(listItemView);
                        }
                    }

                    // Title rows are disabled and not clickable.
                    convertView.setClickable(false);
                    convertView.setEnabled(false);
                    listItemView.titleTxt.setText(bean.getUserPhoneNum());
                    listItemView.typeTxt.setText(String
                            .valueOf(bean.getDeviceType()));
                }
            }
			return convertView;

		}

	}

    /**
     * Types 21 to 25 use the content layout; type 1 is a section title.
     */
    public boolean isSectionContent(int type) {
	    return (type==21)||(type==22)||(type==23)||(type==24)||(type==25);
    }

    /**
     * Sets the stored service state of the accessory with this serial; does nothing if no record
     * exists.
     */
    private void updateRK600FromDB(String rk600Sn,String status){
        RK600 rk600 = RK600Dao.getRK600ByRK600SnFromDB(this,rk600Sn);
        if(rk600!=null){
            rk600.setRk600ServiceStatus(status);
            RK600Dao.updateRK600(this,rk600);
        }
    }

    /**
     * Deletes an accessory on the server by serial. On state 0 it removes the local RK600 records
     * for that serial and rebuilds the list, which drops the row because initParts reads the
     * database. State -2 posts MyEvent(3), and other states toast the server message or a generic
     * error. Progress is shown from onStart and hidden on every outcome.
     */
    private void deleteDevice(final WhiteListBean del_bean) {
        CarWizardUser carWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        CGAppClient.deleteUe(this, carWizardUser.getmUserKey(),del_bean.getUeSn(), new HttpResponseHandler<BaseResponse>() {

            @Override
            public void onStart() {
                showProgressDialog(getString(R.string.delect_wait));
            }

            @Override
            public void onFailure(int http_code, Header[] headers,
                                  Throwable arg2, String arg3, BaseResponse response) {
                cancelProgressDialog();
                ToastUtil.showErrorToast(DeviceManagerActivity.this,
                        getString(R.string.net_exception), ToastUtil.Position.TOP);
            }

            @Override
            public void onSuccess(int http_code, Header[] headers,
                                  String arg0, BaseResponse response) {
                cancelProgressDialog();
                if (response != null) {
                    if (response.getState() == 0) {
						RK600Dao.deleteRK600ByUeSn(DeviceManagerActivity.this,del_bean.getUeSn());
						refreshList();
                        ToastUtil.showSuccessToast(DeviceManagerActivity.this, getString(R.string.delect_seccess), ToastUtil.Position.TOP);
                    } else if (response.getState() == RespState.SESSION_TIME_OUT) {
                        EventBus.getDefault().post(
                                new MyEvent(
                                        3));
                    } else {
                        if (response.getMessage() != null) {
                            ToastUtil.showErrorToast(DeviceManagerActivity.this, response.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showErrorToast(DeviceManagerActivity.this, getString(R.string.delect_error), ToastUtil.Position.TOP);
                        }
                    }
                } else {
                    ToastUtil.showErrorToast(DeviceManagerActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                }
            }
        });
    }
}
