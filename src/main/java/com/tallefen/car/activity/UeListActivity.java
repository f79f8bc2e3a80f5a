/*
 * Shows the signed-in user's devices as a list built from the local device table, and lets the
 * user open, add or delete them. A swipe to refresh, a flagged intent or certain events fetch the
 * list from the server; the handler saves it to the table, and refreshListView re-reads and sorts
 * the table into deviceList and the adapter. An action mode turns on edit mode, where taps toggle
 * entries of mCheck. mCheck is a flag array indexed like deviceList. Delete gathers the checked
 * devices into delDevices, asks for confirmation and then removes them one server request at a
 * time.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.CGDeviceDao;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UeListActivity extends BaseActivity {
	private final static String TAG = UeListActivity.class.getSimpleName();
	public final static String KEY_REFRESH = "KEY_REFRESH";
	/**
	 * Request code for the add-device screen; when it returns RESULT_OK, onActivityResult redraws
	 * from the table and then fetches from the server.
	 */
	public final static int ADD_DEVICE = 9;
	private final static int REFRESH_LIST = 8;
	private final static int REQUEST_DIALOG_DEL_AFFIRM = 10000;
	private final static int REQUEST_DIALOG_LOGOUT = 10001;
	private final static int REQUEST_ACTIVATE_DEVICE = 10002;
	private final static int REQUEST_UE_DETAIL = 10003;
	private final static int MENU_ID_SELECTED_ALL = 10010;
	private final static int MENU_ID_DELETE = 10011;

	private volatile int badgeCount;
	private ListView listView;
	private LinearLayout addLayout;
	private ListViewAdpter listViewAdapter;
	/**
	 * True from onPrepareActionMode until onDestroyActionMode or a successful delete. It switches
	 * row taps from opening the detail screen to toggling checkboxes, and makes the adapter show
	 * checkboxes.
	 */
	private boolean editModel;
	private boolean mSelectAll;
	private ActionMode mMode;
	/**
	 * One flag per row, at the same index as deviceList. A new all-false array replaces it
	 * whenever the adapter is built or refreshListView rebuilds the list.
	 */
	private boolean[] mCheck = null;
	private SwipeRefreshLayout mPullToRefreshLayout;
	private SwipeRefreshLayout emptyView;
	private List<CGDevice> deviceList;
	/**
	 * Devices queued for deletion. A long press (one device) or the delete action (all checked
	 * rows) fills it, and deleteUeList walks it by index.
	 */
	private List<CGDevice> delDevices = null;
	private CarWizardUser mUser = null;
	/**
	 * Row last long-pressed outside edit mode, or -1 when there is none; onPrepareActionMode
	 * pre-checks this row.
	 */
	private int longClickPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		delDevices = new ArrayList<CGDevice>();
		super.onCreate(savedInstanceState);
		setUpActionBar();
		setContentView(R.layout.activity_device_list);
		listView = (ListView) findViewById(R.id.listView);

		addLayout = (LinearLayout) findViewById(R.id.addLayout);
		addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDevice(null);
			}
		});

		mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
		mPullToRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadList();
					}
				});

		mPullToRefreshLayout.setColorSchemeResources(R.color.gplus_color_1,
				R.color.gplus_color_2, R.color.gplus_color_3,
				R.color.gplus_color_4);

		emptyView = (SwipeRefreshLayout) findViewById(R.id.emptyView);
		emptyView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadList();
			}
		});
		emptyView.setColorSchemeResources(R.color.gplus_color_1,
				R.color.gplus_color_2, R.color.gplus_color_3,
				R.color.gplus_color_4);

		// The helper is a singleton that must be initialised with a context before getInstance
		// returns a usable object.
		if (CarWizardDBHelper.getInstance() == null) {
			CarWizardDBHelper.Init(UeListActivity.this);
		}
		// Read once here. modifyPSW later passes this user's key, so a key changed after creation
		// is not picked up there.
		mUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		// Must run after both refresh layouts are found, because initListView calls
		// refreshListView, which toggles their visibility.
		initListView();

		// The server is queried on start only when the caller sets this extra to true; otherwise
		// the screen shows only what is already stored locally.
		if (this.getIntent().getBooleanExtra(KEY_REFRESH, false)) {
			loadList();
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
		// The edit item does not edit directly; it starts the selection action mode through
		// deleteDevice.
		case R.id.menu_edit:
			deleteDevice(null);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	private void setUpActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	private View createHeaderView() {
		View headView = this.getLayoutInflater().inflate(R.layout.device_list_top_ad, listView, false);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Keeps the header image at a fixed width-to-height ratio using integer math; for example,
		// a 1080-pixel-wide screen gives 1080 * 620 / 900 = 744 pixels of height.
		int headViewHeight = width * 620 / 900;
		headView.findViewById(R.id.imageview).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headViewHeight));
		
		return headView;
	}

	private View createFooterView() {
		View footer_view = this.getLayoutInflater().inflate(R.layout.main_add_view, listView, false);
		return footer_view;
	}

	@Override
	public void onEvent(MyEvent event) {
		super.onEvent(event);
		// Only an event of type 4 with action 2 triggers a reload; the base class handles every
		// other event.
		if (event.getType() == 4) {
			if (event.getActionID() == 2) {
				loadList();
			}
		}
	}

	private void loadList() {
		try {
			// The user is read again on each call. If no user row exists, getmUserKey throws a
			// NullPointerException, which the catch below swallows, so nothing is requested.
			final CarWizardUser carWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
			CGAppClient.getUEList(this, carWizardUser.getmUserKey(), new HttpResponseHandler<UEListBean>() {
				@Override
				public void onStart() {
					// Both layouts spin because only one of them is visible at a time, and which
					// one depends on whether the list is empty.
					mPullToRefreshLayout.setRefreshing(true);
					emptyView.setRefreshing(true);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, UEListBean errorResponse) {
					mPullToRefreshLayout.setRefreshing(false);
					emptyView.setRefreshing(false);
					ToastUtil.showErrorToast(getApplicationContext(), UeListActivity.this.getString(R.string.net_exception), ToastUtil.Position.TOP);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString, UEListBean response) {
					mPullToRefreshLayout.setRefreshing(false);
					emptyView.setRefreshing(false);
					if (response != null) {
						// On state 0 the server list is first written to the local table and then
						// re-read by refreshListView. The screen therefore always shows table
						// contents, never the response object. States other than 0 and session
						// timeout end silently.
						if (response.getState() == 0) {
							response.saveInDB(getApplicationContext());
							refreshListView();
						} else if (response.getState() == RespState.SESSION_TIME_OUT) {
							// A session timeout is not handled here; it is broadcast so other
							// subscribers can react.
							EventBus.getDefault().post(new MyEvent(2, 3));
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化显示
	 */
	private void initListView() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode the tap flips mCheck and updates the tapped row's checkbox in
				// place, without calling notifyDataSetChanged, so other rows are not redrawn.
				if (editModel) {
					if (position >= 0) {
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
				} else {
					// Outside edit mode the device is sent serialized to the detail screen. The
					// REQUEST_UE_DETAIL result disconnects Bluetooth and reloads the list.
					CGDevice mCGDevice = deviceList.get(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("CarWizardMessageObj", mCGDevice);
					intent.putExtras(bundle);
					intent.setClass(UeListActivity.this, UeDetailActivity.class);
					startActivityForResult(intent, REQUEST_UE_DETAIL);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(
					AdapterView<?> parent, View view, int position, long id) {
				// A long press outside edit mode records the row and queues that single device in
				// delDevices. Returning true consumes the press, so no click follows it.
				boolean ret = false;
				if (position >= 0) {
					if (!editModel) {
						longClickPosition = position;
						CGDevice listMessage = deviceList.get(longClickPosition);
						delDevices.clear();
						delDevices.add(listMessage);
						ret = true;
					}
				}
				return ret;
			}
		});
		refreshListView();
	}

	private void deleteUeList() {
		// Starts the delete chain at the first queued device; delDevices must hold at least one
		// entry.
		deleteUeList(0);
	}

	// The chosen devices are sent one a request, each after the server accepted the one before, and
	// each leaves the local table once the server accepted it; the first refusal stops there.
	private void deleteUeList(final int index) {
		final CarWizardUser carWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		CGAppClient.deleteUe(this, carWizardUser.getmUserKey(), delDevices.get(index).getSpiritSn(), new HttpResponseHandler<BaseResponse>() {
			@Override
			public void onStart() {
				// The progress dialog is opened only by the first request; later requests in the
				// chain keep the same dialog open.
				if (index == 0) {
					showProgressDialog(UeListActivity.this.getString(R.string.delect_wait));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseResponse errorResponse) {
				cancelProgressDialog();
				// When index is above 0, earlier devices have already been removed from the table,
				// so the list is redrawn to drop them.
				if (index > 0) {
					refreshListView();
				}
				ToastUtil.showErrorToast(getApplicationContext(), UeListActivity.this.getString(R.string.net_exception), ToastUtil.Position.TOP);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, BaseResponse response) {
				// Worked out before any other handling so the dialog stays open only when another
				// request will follow. With three queued devices, a success at index 1 gives 2 <
				// 3, so the chain continues; a success at index 2 gives 3 < 3, which is false, so
				// the dialog closes.
				boolean more = response != null && response.getState() == 0 && index + 1 < delDevices.size();
				if (!more) {
					cancelProgressDialog();
				}
				if (response != null) {
					if (response.getState() == 0) {
						// Cleared on every accepted delete, so the adapter redraws rows without
						// checkboxes from here on.
						editModel = false;
						DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getApplicationContext(), "CGApp-db", null);
						SQLiteDatabase db = helper.getWritableDatabase();
						try {
							DaoMaster daoMaster = new DaoMaster(db);
							DaoSession daoSession = daoMaster.newSession();
							CGDeviceDao cgDeviceDao = daoSession.getCgDeviceDao();
							// The database is closed in finally, so it is closed whether or not the delete throws.
							cgDeviceDao.delete(delDevices.get(index));
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (db != null) {
								db.close();
							}
						}
						// Returning before refreshListView means the list is rebuilt and the toast
						// shown only once, after the last device.
						if (more) {
							deleteUeList(index + 1);
							return;
						}
						refreshListView();
						// Finishing the mode calls onDestroyActionMode, which resets the
						// long-press row, edit mode and the select-all toggle.
						if (mMode != null) {
							mMode.finish();
						}
						EventBus.getDefault().post(new MyEvent(5));
						ToastUtil.showSuccessToast(UeListActivity.this.getApplicationContext(), UeListActivity.this.getString(R.string.delect_seccess), ToastUtil.Position.TOP);
					} else if (response.getState() == RespState.SESSION_TIME_OUT) {
						// The session timeout is broadcast for other subscribers; this screen
						// takes no further step.
						EventBus.getDefault().post(new MyEvent(3));
					} else {
						// A server refusal shows the server's message when one is present, and a
						// generic delete-failed text otherwise.
						if (response.getMessage() != null) {
							ToastUtil.showErrorToast(UeListActivity.this.getApplicationContext(), response.getMessage(), ToastUtil.Position.TOP);
						} else {
							ToastUtil.showErrorToast(UeListActivity.this.getApplicationContext(), UeListActivity.this.getString(R.string.delect_error), ToastUtil.Position.TOP);
						}
					}
				} else {
					ToastUtil.showErrorToast(UeListActivity.this.getApplicationContext(), UeListActivity.this.getString(R.string.net_exception), ToastUtil.Position.TOP);
				}
			}
		});
	}

	/**
	 * Adapter over a list that the activity replaces directly through listItems. Its constructor
	 * also resets the activity's mCheck to one false flag per item.
	 */
	public class ListViewAdpter extends BaseAdapter {
		private LayoutInflater listContainer;
		private List<CGDevice> listItems;

		public ListViewAdpter(Context context, List<CGDevice> listItems) {
			listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
			// Replaces the activity's flag array, so building an adapter discards any selection.
			mCheck = new boolean[listItems.size()];
			for (int i = 0; i < mCheck.length; i++) {
				mCheck[i] = false;
			}
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids are not stable when the list is re-sorted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemView listItemView;
			// Rows are recycled, and each row keeps its child views in a ListItemView tag so
			// findViewById runs only when a row is first inflated.
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.adapter_list_item, parent, false);
				listItemView = new ListItemView();
				listItemView.selectedInd = (CheckBox) convertView.findViewById(R.id.list_item_delectimagebutton);
				listItemView.carName = (TextView) convertView.findViewById(R.id.car_name);
				listItemView.carNum = (TextView) convertView.findViewById(R.id.car_num);
				listItemView.statusText = (TextView) convertView.findViewById(R.id.status_text);
				listItemView.icon = (ImageView) convertView.findViewById(R.id.imageView1);
				listItemView.attentionText = (TextView) convertView.findViewById(R.id.attention_text);
				listItemView.right_btn = (ImageView) convertView.findViewById(R.id.right_btn);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			CGDevice item = listItems.get(position);
			listItemView.icon.setImageResource(AppConfig.getDetailLogoByFirmId(item.getFirmId()));
			listItemView.carNum.setText(item.getSpiritSn());
			listItemView.carName.setText(UeListActivity.this.getText(R.string.spirit_nickname));
			// Type 1 devices show a bind label and an activation marker taken from authStatus; a
			// status of 1 hides the marker. Other devices show a different bind label and a
			// connection status.
			if (item.getType() == 1) {
				if (item.getIsBind() == 0) {
					listItemView.attentionText.setText("");
				} else if (item.getIsBind() == 1) {
					listItemView.attentionText.setText("[借用]");
				}
				if (item.getAuthStatus() == 1) {
					listItemView.statusText.setVisibility(View.GONE);
				} else {
					listItemView.statusText.setVisibility(View.VISIBLE);
					listItemView.statusText.setText("[未激活]");
					listItemView.statusText.setTextColor(UeListActivity.this.getResources().getColor(R.color.content_text_gray));
				}

			} else {
				if (item.getIsBind() == 0) {
					listItemView.attentionText.setText("");
				} else if (item.getIsBind() == 1) {
					listItemView.attentionText.setText("[关注]");
				}
				listItemView.statusText.setVisibility(View.VISIBLE);
				// The online flag is stored as text. A value that is not numeric makes parseInt
				// throw NumberFormatException while the row is drawn. A value of 0 shows green, 1
				// shows gray, and anything else shows an empty status.
				int onLineStatus = Integer.parseInt(item.getIsOnLine());
				if (onLineStatus == 0) {
					listItemView.statusText.setText("[连接正常]");
					listItemView.statusText.setTextColor(UeListActivity.this.getResources().getColor(R.color.holo_green_dark));
				} else if (onLineStatus == 1) {
					listItemView.statusText.setText("[连接中断]");
					listItemView.statusText.setTextColor(UeListActivity.this.getResources().getColor(R.color.content_text_gray));
				} else {
					listItemView.statusText.setText("");
				}
			}

			// Recycled rows carry the previous row's checkbox state, so both branches set it. In
			// edit mode the value comes from mCheck; otherwise the box is hidden and unchecked.
			if (editModel) {
				listItemView.right_btn.setVisibility(View.GONE);
				listItemView.selectedInd.setVisibility(View.VISIBLE);
				if (mCheck[position]) {
					listItemView.selectedInd.setChecked(true);
				} else {
					listItemView.selectedInd.setChecked(false);
				}
			} else {
				listItemView.right_btn.setVisibility(View.VISIBLE);
				listItemView.selectedInd.setVisibility(View.GONE);
				listItemView.selectedInd.setChecked(false);
			}

			return convertView;
		}

		/**
		 * Holds the child views of one row so that getView does not look them up on each call.
		 */
		public class ListItemView {
			private CheckBox selectedInd;
			private TextView carName;
			private TextView carNum;
			private TextView statusText;
			private ImageView icon;
			private TextView attentionText;
			private ImageView right_btn;
		}
	}

	public void enterPersonalCenter(View view) {
		startActivity(new Intent(this, UserDetailActivity.class));
	}

	public void modifyPSW(View view) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The user key and a fixed flag pair are passed to the password screen as extras.
		bundle.putString("userKey", mUser.getmUserKey());
		bundle.putString("PJC", "FA");
		intent.putExtras(bundle);
		intent.setClass(UeListActivity.this, ChangePwdActivity.class);
		startActivity(intent);
	}

	public void logout(View view) {
		confirmLogout();
	}

	public void addDevice(View view) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The add flow opens the borrow screen with "activity" set to 1, and its result comes back
		// as ADD_DEVICE.
		bundle.putInt("activity", 1);
		intent.putExtras(bundle);
		intent.setClass(UeListActivity.this, BorrowDeviceActivity.class);
		startActivityForResult(intent, ADD_DEVICE);
	}

	public void deleteDevice(View view) {
		if (deviceList != null && deviceList.size() > 0) {
			// Selection mode is entered only when there is at least one device; otherwise an info
			// toast is shown and nothing changes.
			mMode = startSupportActionMode(new AnActionModeOfEpicProportions());
		} else {
			ToastUtil.showInfoToast(UeListActivity.this, "无设备删除，请添加新设备", ToastUtil.Position.TOP);
		}
	}

	public void feedback(View view) {
		Intent intents = new Intent();
		intents.setClass(UeListActivity.this, FeedBackActivity.class);
		startActivity(intents);
	}

	public void game(View view) {
		Intent intents = new Intent();
		intents.setClass(UeListActivity.this, WebContentActivity.class);
		// Opens the in-app web page screen, passing the page title and address as extras.
		intents.putExtra("TAG_TITLE", "推荐游戏");
		intents.putExtra("TAG_URL", "http://ugameold.ugame.uc.cn/index.php?action=wap&method=index&pub=WM_16249");
		startActivity(intents);
	}

	public void help(View view) {
		Intent intents = new Intent();
		intents.setClass(UeListActivity.this, WebContentActivity.class);
		intents.putExtra("TAG_TITLE", "用户手册");
		intents.putExtra("TAG_URL", "http://www.vendor.example/footer/guide.htm");
		startActivity(intents);
	}

	public void passwordManager(View view) {
		Intent intents = new Intent();
		intents.setClass(UeListActivity.this, PasswordManagerActivity.class);
		startActivity(intents);
	}

	public void about(View view) {
		Intent intents = new Intent();
		intents.setClass(UeListActivity.this, AboutActivity.class);
		startActivity(intents);
	}

	/**
	 * Groups devices into a fixed display order. Type 1 devices come first, in their input order,
	 * followed by unbound online, unbound offline, bound online and bound offline. sourceList
	 * takes precedence, and dbList is read only when sourceList is null. For example, A (type 1),
	 * B (unbound, offline), C (bound, online) and D (unbound, online) come out as A, D, B, C. A
	 * non-type-1 device whose online value is neither 0 nor 1 falls in no group, so it does not
	 * appear in the result.
	 */
	private List<CGDevice> sortCGDevices(List<Object> sourceList,
										 List<CGDevice> dbList) {
		List<CGDevice> ver = new ArrayList<CGDevice>();
		CGDevice te;
		List<CGDevice> ownerOnlineMsg = new ArrayList<CGDevice>();
		List<CGDevice> ownerOfflineMsg = new ArrayList<CGDevice>();
		List<CGDevice> onlineMsg = new ArrayList<CGDevice>();
		List<CGDevice> offlineMsg = new ArrayList<CGDevice>();

		if (sourceList != null) {
			for (int i = 0; i < sourceList.size(); i++) {
				// Every element of sourceList is cast to CGDevice; any other element type throws
				// ClassCastException.
				te = (CGDevice) sourceList.get(i);
				if (te.getType() == 1) {
					ver.add(te);
				} else {
					int onLineStatus = Integer.parseInt(te.getIsOnLine());
					if (te.getIsBind() == 0) {
						if (onLineStatus == 0) {
							ownerOnlineMsg.add(te);
						} else if (onLineStatus == 1) {
							ownerOfflineMsg.add(te);
						}
					} else {
						if (onLineStatus == 0) {
							onlineMsg.add(te);
						} else if (onLineStatus == 1) {
							offlineMsg.add(te);
						}
					}
				}
			}
		} else if (dbList != null) {
			for (int i = 0; i < dbList.size(); i++) {
				te = dbList.get(i);
				if (te.getType() == 1) {
					ver.add(te);
				} else {
					int onLineStatus = Integer.parseInt(te.getIsOnLine());
					if (te.getIsBind() == 0) {
						if (onLineStatus == 0) {
							ownerOnlineMsg.add(te);
						} else if (onLineStatus == 1) {
							ownerOfflineMsg.add(te);
						}
					} else {
						if (onLineStatus == 0) {
							onlineMsg.add(te);
						} else if (onLineStatus == 1) {
							offlineMsg.add(te);
						}
					}
				}
			}
		}

		// The groups are appended in this order after the type 1 devices, which fixes the order of
		// the rows on screen.
		if (ownerOnlineMsg.size() != 0) {
			ver.addAll(ownerOnlineMsg);

		}
		if (ownerOfflineMsg.size() != 0) {
			ver.addAll(ownerOfflineMsg);
		}
		if (onlineMsg.size() != 0) {
			ver.addAll(onlineMsg);
		}

		if (offlineMsg.size() != 0) {
			ver.addAll(offlineMsg);
		}

		return ver;
	}

	private void unBindAffirm() {
		// Only the positive button starts deletion. The negative button dismisses the dialog and
		// leaves the action mode and the selection as they were.
		new AlertDialogWrapper.Builder(this).setTitle(getString(R.string.please_note)).setMessage(getString(R.string.delete_note))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteUeList();
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An activation result triggers a redraw whenever data is returned, regardless of the
		// result code.
		if (REQUEST_ACTIVATE_DEVICE == requestCode) {
			if (data != null) {
				refreshListView();
			}
		}
		// On RESULT_OK each known request first redraws from the table and then fetches from the
		// server. Request 1 and the detail screen also disconnect Bluetooth first.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ADD_DEVICE:
					refreshListView();
					loadList();
					break;

				case REFRESH_LIST:
					refreshListView();
					loadList();
					break;
				case 1:
					BluetoothProxy.getInstance().disConnect();
					refreshListView();
					loadList();
					break;
				case REQUEST_UE_DETAIL:
					BluetoothProxy.getInstance().disConnect();
					refreshListView();
					loadList();
					break;
				default:
					break;
			}
		}
	}

	private void refreshListView() {
		// Re-reads all devices from the local table and sorts them. The database is closed in
		// finally, so it is also closed when loading throws.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(UeListActivity.this, "CGApp-db", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();
			CGDeviceDao cgDeviceDao = daoSession.getCgDeviceDao();
			deviceList = sortCGDevices(null, cgDeviceDao.loadAll());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		// If loading failed on the first call, deviceList is still null, so an empty list is used;
		// on later failures the previous list remains.
		if (deviceList == null) {
			deviceList = new ArrayList<CGDevice>();
		}
		// Only one refresh layout is shown: the list when there are devices, the empty view when
		// there are none.
		if (deviceList.size() > 0) {
			mPullToRefreshLayout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			mPullToRefreshLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		// The first call creates the adapter, whose constructor sizes mCheck. Later calls swap the
		// list and reset mCheck to all false here, so any selection is lost on each redraw.
		if (listViewAdapter == null) {
			listViewAdapter = new ListViewAdpter(this, deviceList);
			listView.setAdapter(listViewAdapter);
		} else {
			listViewAdapter.listItems = deviceList;
			mCheck = new boolean[deviceList.size()];
			for (int i = 0; i < mCheck.length; i++) {
				mCheck[i] = false;
			}
			listViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Drives edit mode: creating it adds select-all and delete actions, and destroying it resets
	 * all selection state.
	 */
	private final class AnActionModeOfEpicProportions implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, MENU_ID_SELECTED_ALL, Menu.NONE, "全选").setIcon(R.drawable.ic_action_mark_all), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, MENU_ID_DELETE, Menu.NONE, "删除").setIcon(R.drawable.ic_action_delete), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			// Called directly so edit mode and the initial checks are set as soon as the mode is
			// created.
			onPrepareActionMode(mode, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Clears every check and then pre-checks the long-pressed row if there is one.
			// Returning false tells the framework the menu was not changed.
			editModel = true;
			if (mCheck != null && deviceList != null) {
				for (int i = 0; i < mCheck.length; i++) {
					mCheck[i] = false;
				}
			}
			// The bounds check keeps a stale long-press index from running past a flag array that
			// a redraw has shrunk.
			if (longClickPosition >= 0 && longClickPosition < mCheck.length) {
				mCheck[longClickPosition] = true;
			}
			listViewAdapter.listItems = deviceList;
			listViewAdapter.notifyDataSetChanged();
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean ret = true;
			if (item.getItemId() == MENU_ID_SELECTED_ALL) {
				// Select-all alternates between checking and unchecking every row; mSelectAll
				// records which one the next press does.
				if (!mSelectAll) {
					if (mCheck != null && deviceList != null) {
						for (int i = 0; i < mCheck.length; i++) {
							mCheck[i] = true;
						}
					}
				} else {
					if (mCheck != null && deviceList != null) {
						for (int i = 0; i < mCheck.length; i++) {
							mCheck[i] = false;
						}
					}
				}
				listViewAdapter.listItems = deviceList;
				listViewAdapter.notifyDataSetChanged();
				mSelectAll = !mSelectAll ? true : false;
			} else if (mCheck != null && deviceList != null) {
				// Collects the checked rows in index order into delDevices. If none are checked,
				// nothing happens; otherwise the user is asked to confirm.
				if (item.getItemId() == MENU_ID_DELETE) {
					delDevices.clear();
					for (int i = 0; i < mCheck.length; i++) {
						if (mCheck[i]) {
							CGDevice listMessage = deviceList.get(i);
							delDevices.add(listMessage);
						}
					}
					if (delDevices.size() > 0) {
						unBindAffirm();
					}
				}
			}

			return ret;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Resetting these flags makes the next redraw hide the checkboxes and forgets the
			// long-pressed row.
			longClickPosition = -1;
			editModel = false;
			mSelectAll = false;
			listViewAdapter.listItems = deviceList;
			listViewAdapter.notifyDataSetChanged();
		}
	}

}
