/*
 * Hosts the device screen: it keeps a sorted list of devices read from a local greenDAO database,
 * tracks one selected device, and swaps a child fragment into R.id.parent (a GPS view, one of two
 * Bluetooth views, or an empty view) to match that device's type. Server data arrives through
 * loadList, which saves the response to the database on a background task and then calls
 * refreshUEList; that reloads from the database, re-resolves the selection by serial number and
 * calls showContentView. The action bar gets a custom view whose left part opens a pull-to-refresh
 * device picker and whose right part opens a popup menu of device actions. EventBus events,
 * activity results and the delete request all end in refreshUEList or loadList, and deviceList is
 * assigned only in refreshUEFromDB, so the list and selection are always rebuilt from the
 * database.
 */
package com.tallefen.car.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tallefen.car.CarWizardApplication;
import com.tallefen.car.activity.BTKeyConfigActivity;
import com.tallefen.car.activity.BorrowDeviceActivity;
import com.tallefen.car.activity.DeleteBTDeviceActivity;
import com.tallefen.car.activity.SNSearchActivity;
import com.tallefen.car.activity.SelectDeviceActivity;
import com.tallefen.car.activity.UeDetailActivity;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.CGDeviceDao;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MenuGroup;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.BTListItemView;
import com.tallefen.car.view.PopMenuAction;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MainFragment extends Fragment {
	/**
	 * Bundle key that borrowDevice sets to true when it opens the borrow screen.
	 */
	public final static String IS_FROM_CAR_BORROWER = "IS_FROM_CAR_BORROWER";

	/**
	 * Held so cancelProgressDialog can close it; each showProgressDialog call replaces the
	 * reference, so only the most recent dialog can be cancelled.
	 */
	private MaterialDialog mProgressDialog = null;

	/**
	 * Content of the device picker, inflated again on every open by createPopListView; its height
	 * is recomputed from the device count there and in popListViewNotify.
	 */
	private View popListView;
	private ListView listView;
	private DisplayImageOptions options;
	/**
	 * Sorted devices, rebuilt only by refreshUEFromDB, which sets it to null first; it stays null
	 * if the database read throws, so every reader checks for null.
	 */
	private List<CGDevice> deviceList;
	/**
	 * Non-null only while the device picker is showing; the action-bar click uses it as an
	 * open/close toggle, and the dismiss listener clears it.
	 */
	private PopMenuAction deviceListAction;
	private DeviceListAdapter listViewAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListPopupWindow mListPopupWindow;
	/**
	 * Devices are matched by spirit serial, not by identity; each database refresh swaps in the
	 * freshly loaded object with the same serial, or null if none matches.
	 */
	private CGDevice selectedDevice;
	private View menuView, popupMenuView;
	private TextView leftMenuText;
	private ImageView dropDown;
	/**
	 * Fades an image in only the first time its URI is shown; see AnimateFirstDisplayListener.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * These values are list positions in the popup menu, so they must follow the order in which
	 * initMenuGroup adds its five rows (positions 0 to 4).
	 */
	public final static int ADD_UE = 0;
	public final static int DELETE_UE = 1;
	public final static int EDIT_UE = 2;
	public final static int BORROW_UE = 3;
	public final static int QUEQY_UE = 4;
	public final static int CONFIG_BT_KEY = 5;

	public CGDevice getSelectedDevice() {
		return selectedDevice;
	}

	public void setSelectedDevice(CGDevice selectedDevice) {
		this.selectedDevice = selectedDevice;
	}

	/**
	 * Rows of the action-bar popup menu, read live by MenuGroupAdapter.
	 */
	private List<MenuGroup> menuGroupList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Runs before any view exists, so it only needs the activity and resources; the popup's
		// anchor view is set later, each time it is opened.
		init();
	}

	public void init() {
		// One placeholder covers loading, empty URI and failure; images are cached in memory and
		// on disk so reopening the picker does not download again.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_head).showImageForEmptyUri(R.drawable.ic_head)
				.showImageOnFail(R.drawable.ic_head).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

		menuGroupList = initMenuGroup();
		mListPopupWindow = new ListPopupWindow(getActivity());
		MenuGroupAdapter menuGroupAdapter = new MenuGroupAdapter(getActivity());
		mListPopupWindow.setAdapter(menuGroupAdapter);
		mListPopupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.popup_menu_width));
		mListPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// A modal ListPopupWindow takes focus while open, so a touch outside closes it.
		mListPopupWindow.setModal(true);
		mListPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_window_bg));
		mListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed before dispatching so the popup is gone before the next activity or
				// dialog appears.
				mListPopupWindow.dismiss();
				switch (position) {
				case ADD_UE:
					addDevice();
					break;
				case DELETE_UE:
					deleteDevice();
					break;
				case EDIT_UE:
					editDevice();
					break;
				case BORROW_UE:
					borrowDevice();
					break;
				case QUEQY_UE:
					queryDevice();
					break;
				default:
					break;
				}
			}
		});
	}

	public void queryDevice() {
		Intent intent = new Intent(getActivity(), SNSearchActivity.class);
		startActivity(intent);
	}

	/**
	 * The device is attached only when one is selected, so the borrow screen must cope with the
	 * flag alone.
	 */
	public void borrowDevice() {
		Intent intent = new Intent(getActivity(), BorrowDeviceActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean(IS_FROM_CAR_BORROWER, true);
		if (selectedDevice != null) {
			bundle.putSerializable("CarWizardMessageObj", selectedDevice);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Checks run in order: a selected device, then BLE hardware, then device type 1 or 4; each
	 * failure shows a toast and nothing is started.
	 */
	public void configBtKey() {

		if (selectedDevice != null) {

			// Uses the package manager's feature flag for Bluetooth Low Energy.
			if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				if (selectedDevice.getType() == 1 || selectedDevice.getType() == 4) {
					Intent intent = new Intent(getActivity(), BTKeyConfigActivity.class);
					intent.putExtra("CarWizardMessageObj", selectedDevice);
					startActivityForResult(intent, BTKeyConfigActivity.REQUEST_BTKEY_CONFIG);
				} else {
					ToastUtil.showInfoToast(getActivity(), "当前车不能绑定蓝牙遥控器", ToastUtil.Position.TOP);
				}
			} else {
				ToastUtil.showInfoToast(getActivity(), "当前手机不支持蓝牙4.0连接", ToastUtil.Position.TOP);
			}

		} else {
			ToastUtil.showInfoToast(getActivity(), "没有设备", ToastUtil.Position.TOP);
		}
	}

	/**
	 * Started for REQUEST_UE_DETAIL, which makes onActivityResult rebuild the list from the
	 * database whatever the result code.
	 */
	public void editDevice() {
		if (selectedDevice != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("CarWizardMessageObj", selectedDevice);
			intent.putExtras(bundle);
			intent.setClass(getActivity(), UeDetailActivity.class);
			startActivityForResult(intent, UeDetailActivity.REQUEST_UE_DETAIL);
		} else {
			ToastUtil.showInfoToast(getActivity(), "没有设备", ToastUtil.Position.TOP);
		}
	}

	/**
	 * Unlike edit and delete, this runs with no selection too; a null device is put into the
	 * bundle. On RESULT_OK, onActivityResult clears the selection before refreshing.
	 */
	public void addDevice() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("CarWizardMessageObj", selectedDevice);
		intent.putExtras(bundle);
		intent.setClass(getActivity(), SelectDeviceActivity.class);
		startActivityForResult(intent, SelectDeviceActivity.REQUEST_ADD_DEVICE_CODE);
	}

	/**
	 * Checks the network first, then the selection, and only then asks for confirmation; the
	 * delete itself runs in the positive button.
	 */
	public void deleteDevice() {
		if (((CarWizardApplication) getActivity().getApplication()).checkNetwork()) {
			if (selectedDevice != null) {
				new AlertDialogWrapper.Builder(getActivity()).setTitle(getString(R.string.please_note)).setMessage(getString(R.string.delete_note)).setCancelable(true)
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								// Bluetooth devices are removed through their own screen
								if (selectedDevice.getType() == 1 || selectedDevice.getType() == 4) {
									Intent intent = new Intent();
									intent.setClass(getActivity(), DeleteBTDeviceActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("CarWizardMessageObj", selectedDevice);
									intent.putExtras(bundle);
									// Request code 1 makes onActivityResult rebuild the list when
									// the delete screen returns RESULT_OK.
									startActivityForResult(intent, 1);
								} else {

									// Types other than 1 and 4 are removed through the server call
									// below.
									deleteUeList(selectedDevice);
								}
							}
						}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			} else {
				ToastUtil.showInfoToast(getActivity(), "没有设备", ToastUtil.Position.TOP);
			}
		} else {
			ToastUtil.showInfoToast(getActivity(), getString(R.string.no_net_delete_ue), ToastUtil.Position.TOP);
		}
	}

	/**
	 * Sends the stored user key and the device serial to the server; the local row is removed only
	 * after the server reports state 0, so a failed request leaves the database unchanged.
	 */
	private void deleteUeList(final CGDevice selectedDevice2) {
		CarWizardUser carWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

		CGAppClient.deleteUe(getActivity(), carWizardUser.getmUserKey(), selectedDevice2.getSpiritSn(), new HttpResponseHandler<BaseResponse>() {

			@Override
			public void onStart() {
				// The progress dialog is shown when the request starts; both the failure and
				// success paths cancel it.
				showProgressDialog(getString(R.string.delect_wait));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseResponse response) {
				cancelProgressDialog();
				ToastUtil.showErrorToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, BaseResponse response) {
				cancelProgressDialog();
				if (response != null) {
					if (response.getState() == 0) {
						// Each database access opens the "CGApp-db" helper anew and closes it in
						// finally; exceptions are only printed, so the refresh below still runs.
						DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getActivity(), "CGApp-db", null);
						SQLiteDatabase db = helper.getWritableDatabase();
						try {
							DaoMaster daoMaster = new DaoMaster(db);
							DaoSession daoSession = daoMaster.newSession();
							CGDeviceDao cgDeviceDao = daoSession.getCgDeviceDao();
							// deleteInTx removes the entity inside a transaction.
							cgDeviceDao.deleteInTx(selectedDevice2);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (db != null) {
								db.close();
							}
						}

						// The deleted serial is no longer in the database, so refreshUEFromDB
						// clears the selection and refreshUEList falls back to the remembered
						// serial or the first device, or shows the empty view.
						refreshUEList();
						// This fragment is itself registered on EventBus, so its own onEvent also
						// handles this type-5 event along with any other subscribers.
						EventBus.getDefault().post(new MyEvent(5));

						ToastUtil.showSuccessToast(getActivity(), getString(R.string.delect_seccess), ToastUtil.Position.TOP);
					} else if (response.getState() == RespState.SESSION_TIME_OUT) {
						EventBus.getDefault().post(new MyEvent(3));
					} else if (response.getMessage() != null) {
						ToastUtil.showErrorToast(getActivity(), response.getMessage(), ToastUtil.Position.TOP);
					} else {
						ToastUtil.showErrorToast(getActivity(), getString(R.string.delect_error), ToastUtil.Position.TOP);
					}
				} else {
					ToastUtil.showErrorToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the activity title; the custom action-bar view set in initDropDownView shows the
		// device name instead.
		getActivity().setTitle("");
	}

	/**
	 * The order of the add calls defines the positions that the ADD_UE to QUEQY_UE constants match
	 * in init's click handler.
	 */
	private List<MenuGroup> initMenuGroup() {
		List<MenuGroup> menuGroupList = new ArrayList<MenuGroup>();
		MenuGroup menuGroup = new MenuGroup();
		menuGroup.setImgId(R.drawable.add_ue);
		menuGroup.setTitle("添加");
		MenuGroup menuGroup1 = new MenuGroup();
		menuGroup1.setImgId(R.drawable.delete_ue);
		menuGroup1.setTitle("删除");
		MenuGroup menuGroup2 = new MenuGroup();
		menuGroup2.setImgId(R.drawable.edit_ue);
		menuGroup2.setTitle("编辑");
		MenuGroup menuGroup3 = new MenuGroup();
		menuGroup3.setImgId(R.drawable.borrow_ue);
		menuGroup3.setTitle("借车");
		MenuGroup menuGroup4 = new MenuGroup();
		menuGroup4.setImgId(R.drawable.query_ue);
		menuGroup4.setTitle("查询");
		menuGroupList.add(menuGroup);
		menuGroupList.add(menuGroup1);
		menuGroupList.add(menuGroup2);
		menuGroupList.add(menuGroup3);
		menuGroupList.add(menuGroup4);
		return menuGroupList;
	}

	/**
	 * Builds a fresh picker view on each open; because listView is newly inflated its adapter
	 * starts unset, so a new DeviceListAdapter is created here on each call.
	 */
	private void createPopListView() {
		popListView = getLayoutInflater(null).inflate(R.layout.pop_bt_devices, null, false);
		listView = (ListView) popListView.findViewById(R.id.listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closing the picker and clearing the toggle before switching content means the
				// next action-bar click opens it again.
				if (deviceListAction != null) {
					deviceListAction.dismiss();
					deviceListAction = null;
				}
				// The position indexes deviceList directly, the same list the adapter draws from.
				selectedDevice = deviceList.get(position);
				showContentView();
			}
		});
		swipeRefreshLayout = (SwipeRefreshLayout) popListView.findViewById(R.id.ptr_layout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh goes to the server, not just the database.
				loadList();
			}
		});
		swipeRefreshLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2, R.color.gplus_color_3, R.color.gplus_color_4);

		// With five or fewer devices the list is sized exactly, count times row height: if the row
		// dimension is 72 px, three devices give 216 px. Six or more fill the parent and scroll.
		int oneHeight = getResources().getDimensionPixelSize(R.dimen.vertical_height_72);
		LinearLayout.LayoutParams ll = null;
		if (deviceList.size() <= 5) {
			ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, deviceList.size() * oneHeight);
		} else {
			ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}
		popListView.setLayoutParams(ll);

		if (listViewAdapter != null && listView.getAdapter() != null) {
			listViewAdapter.notifyDataSetChanged();
		} else {
			listViewAdapter = new DeviceListAdapter(getActivity());
			listView.setAdapter(listViewAdapter);
		}
	}

	/**
	 * Called after a server reload; it does nothing until the picker has been opened once (no
	 * adapter yet). An empty list gives a height of zero.
	 */
	private void popListViewNotify() {
		if (listViewAdapter != null) {
			listViewAdapter.notifyDataSetChanged();
			int oneHeight = getResources().getDimensionPixelSize(R.dimen.vertical_height_72);
			LinearLayout.LayoutParams ll = null;

			if (deviceList.size() <= 5) {
				ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, deviceList.size() * oneHeight);
			} else {
				ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			}
			popListView.setLayoutParams(ll);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_device, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initDropDownView();
		// The first display comes from the database only; no network request is made here.
		refreshUEList();
	}

	/**
	 * Replaces the action bar's content with a custom layout whose two parts open the device
	 * picker and the action popup.
	 */
	private void initDropDownView() {
		final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

		View actionView = getActivity().getLayoutInflater().inflate(R.layout.fragment_menu, null, false);
		this.menuView = actionView.findViewById(R.id.ueListView);
		this.popupMenuView = actionView.findViewById(R.id.popupMenuView);
		dropDown = (ImageView) menuView.findViewById(R.id.ic_drop_down);
		leftMenuText = (TextView) menuView.findViewById(R.id.left_menu_text);
		actionBar.setCustomView(actionView, lp);
		// Setting only DISPLAY_SHOW_CUSTOM hides the title and home views so the custom view takes
		// the whole bar.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		menuView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second click while the picker is open closes it instead of opening another.
				if (deviceListAction != null) {
					deviceListAction.dismiss();
					deviceListAction = null;
				} else {
					// An empty or missing list is re-read from the database before deciding; this
					// can change selectedDevice without updating the child fragment.
					if (deviceList == null || deviceList.size() == 0) {
						refreshUEFromDB();
					}

					if (deviceList != null && deviceList.size() != 0) {
						// The arrow turns to 180 degrees on open; the dismiss listener turns it
						// back to 0.
						dropDown.animate().rotation(180).start();
						createPopListView();
						deviceListAction = PopMenuAction.createBuilder(getActivity(), getFragmentManager()).setContentView(popListView).setFrom(0)
								.setCancelableOnTouchOutside(true).show();
						deviceListAction.setActionSheetListener(new PopMenuAction.ActionSheetListener() {
							@Override
							public void onDismiss(PopMenuAction actionSheet, boolean isCancel) {
								// Cleared on every dismiss, including a touch outside, so the
								// toggle state matches what is on screen.
								deviceListAction = null;
								dropDown.animate().rotation(0).start();
							}

							@Override
							public void onOtherButtonClick(PopMenuAction actionSheet, int index) {

							}
						});
					} else {
						ToastUtil.showInfoToast(getActivity(), "没有设备", ToastUtil.Position.TOP);
					}
				}
			}
		});

		popupMenuView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is anchored to whichever view was clicked, set again on each show.
				mListPopupWindow.setAnchorView(v);
				mListPopupWindow.show();
			}
		});
	}

	/**
	 * Requires a non-null selectedDevice; showContentView only calls it after that check. The
	 * device is also stored in the host activity's own intent under CarWizardMessageObj.
	 */
	public void showBTDeviceFragment410() {
		Intent intent = getActivity().getIntent();

		Bundle bundle = new Bundle();
		bundle.putSerializable("CarWizardMessageObj", selectedDevice);
		intent.putExtras(bundle);

		// The title falls back to the tab label plus the serial in brackets; a non-empty nickname
		// replaces it.
		String leftTitle = getString(R.string.tab_genius) + "[" + selectedDevice.getSpiritSn() + "]";
		if (!TextUtils.isEmpty(selectedDevice.getNickName())) {
			leftTitle = selectedDevice.getNickName();
		}
		leftMenuText.setText(leftTitle);
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.parent);
		// If this fragment type is already in the container it only switches device; otherwise an
		// existing tagged instance is reused or a new one made, and disBtConnect runs before the
		// replace.
		if (fragment != null && fragment instanceof BTDeviceFragment410) {
			BTDeviceFragment410 mKeyMainFragment = (BTDeviceFragment410) fragment;
			mKeyMainFragment.switchDevice(selectedDevice);
		} else {

			BTDeviceFragment410 mKeyMainFragment = (BTDeviceFragment410) getChildFragmentManager().findFragmentByTag("KeyMainFragment410");
			if (mKeyMainFragment == null) {
				mKeyMainFragment = new BTDeviceFragment410();
			}
			mKeyMainFragment.disBtConnect();

			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.replace(R.id.parent, mKeyMainFragment, "KeyMainFragment410");
			// commitAllowingStateLoss lets this run from async callbacks after the activity state
			// has been saved, without throwing.
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Same flow as showBTDeviceFragment410, but for BTDeviceFragment under the tag
	 * KeyMainFragment.
	 */
	public void showBTDeviceFragment() {
		Intent intent = getActivity().getIntent();

		Bundle bundle = new Bundle();
		bundle.putSerializable("CarWizardMessageObj", selectedDevice);
		intent.putExtras(bundle);

		String leftTitle = getString(R.string.tab_genius) + "[" + selectedDevice.getSpiritSn() + "]";
		if (!TextUtils.isEmpty(selectedDevice.getNickName())) {
			leftTitle = selectedDevice.getNickName();
		}
		leftMenuText.setText(leftTitle);
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.parent);
		if (fragment != null && fragment instanceof BTDeviceFragment) {
			BTDeviceFragment mKeyMainFragment = (BTDeviceFragment) fragment;
			mKeyMainFragment.switchDevice(selectedDevice);
		} else {

			BTDeviceFragment mKeyMainFragment = (BTDeviceFragment) getChildFragmentManager().findFragmentByTag("KeyMainFragment");
			if (mKeyMainFragment == null) {
				mKeyMainFragment = new BTDeviceFragment();
			}
			mKeyMainFragment.disBtConnect();

			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.replace(R.id.parent, mKeyMainFragment, "KeyMainFragment");
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Only the title is reset if an EmptyFragment is already in the container; otherwise one is
	 * reused by tag or created and swapped in.
	 */
	public void showEmptyFragment() {
		leftMenuText.setText(getString(R.string.tab_genius));
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.parent);
		if (fragment != null && fragment instanceof EmptyFragment) {

		} else {
			EmptyFragment mEmptyFragment = (EmptyFragment) getChildFragmentManager().findFragmentByTag("EmptyFragment");
			if (mEmptyFragment == null) {
				mEmptyFragment = new EmptyFragment();
			}

			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.replace(R.id.parent, mEmptyFragment, "EmptyFragment");
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Unlike the Bluetooth variants, reuse also requires the current fragment to be visible, and
	 * no disconnect call is made before replacing.
	 */
	public void showGPSFragment() {
		Intent intent = getActivity().getIntent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("CarWizardMessageObj", selectedDevice);
		intent.putExtras(bundle);

		String leftTitle = getString(R.string.tab_genius) + "[" + selectedDevice.getSpiritSn() + "]";

		if (!TextUtils.isEmpty(selectedDevice.getNickName())) {
			leftTitle = selectedDevice.getNickName();
		}
		leftMenuText.setText(leftTitle);

		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.parent);
		if (fragment != null && fragment instanceof GPSDeviceFragment && fragment.isVisible()) {
			GPSDeviceFragment mGPSDeviceFragment = (GPSDeviceFragment) fragment;
			mGPSDeviceFragment.switchDevice(selectedDevice);
		} else {
			GPSDeviceFragment mGPSDeviceFragment = (GPSDeviceFragment) getChildFragmentManager().findFragmentByTag("GPSDeviceFragment");
			if (mGPSDeviceFragment == null) {
				mGPSDeviceFragment = new GPSDeviceFragment();
			}
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.replace(R.id.parent, mGPSDeviceFragment, "GPSDeviceFragment");
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered for the whole attach period, paired with unregister in onDetach, so events
		// can arrive while no view exists.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The fade-in list is static, so it is cleared here to let images fade in again for the
		// next instance.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	/**
	 * EventBus calls onEvent on the posting thread. Type 4 with action 2, and type 9, reload from
	 * the server; type 5 rebuilds from the database and, if a BTDeviceFragment is showing,
	 * switches it to the resolved selection.
	 */
	public void onEvent(MyEvent event) {
		if (event.getType() == 4 && event.getActionID() == 2) {
			loadList();
		} else if (5 == event.getType()) {
			refreshUEList();
			Fragment fragment = getChildFragmentManager().findFragmentById(R.id.parent);
			if (fragment != null && fragment instanceof BTDeviceFragment) {
				BTDeviceFragment mKeyMainFragment = (BTDeviceFragment) fragment;
				mKeyMainFragment.switchDevice(selectedDevice);
			}
		} else if (9 == event.getType()) {
			loadList();
		}
	}

	/**
	 * The try block covers only starting the request, such as reading the stored user; failures
	 * that happen inside the callbacks are not caught here.
	 */
	private void loadList() {
		try {

			CarWizardUser carWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

			CGAppClient.getUEList(getActivity(), carWizardUser.getmUserKey(), new HttpResponseHandler<UEListBean>() {

				@Override
				public void onStart() {
					// The refresh indicator is touched only if the picker has been built at least
					// once.
					if (swipeRefreshLayout != null) {
						swipeRefreshLayout.setRefreshing(true);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, UEListBean response) {
					ToastUtil.showErrorToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
					if (swipeRefreshLayout != null) {
						swipeRefreshLayout.setRefreshing(false);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString, UEListBean response) {
					if (swipeRefreshLayout != null) {
						swipeRefreshLayout.setRefreshing(false);
					}
					if (response != null) {
						// Only state 0 is saved; other states except session timeout are ignored
						// without any message.
						if (response.getState() == 0) {

							final UEListBean bean = response;

							// Saving runs off the main thread; the rebuild runs in onPostExecute
							// on the main thread, after the data is written.
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									// The fragment can detach while the request or save is
									// running; without an activity the save is skipped.
									if (getActivity() != null) {
										bean.saveInDB(getActivity());
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void aVoid) {
									super.onPostExecute(aVoid);
									// Skips UI work if the fragment detached during the save.
									if (getActivity() == null) {
										return;
									}
									refreshUEList();
									// Resizes the picker to the new count if it has been opened.
									popListViewNotify();
								}
							}.execute();

						} else if (response.getState() == RespState.SESSION_TIME_OUT) {
							// The timeout is posted as MyEvent(2, 3); the delete path posts
							// MyEvent(3) instead.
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
	 * Reloads all devices and re-resolves the selection by serial. Example: selected serial A and
	 * stored list [B, A] gives the database's A object; if A is gone, or the list is empty or
	 * failed, the selection becomes null. If nothing was selected, it stays null.
	 */
	private void refreshUEFromDB() {
		if (getActivity() != null) {
			deviceList = null;
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getActivity(), "CGApp-db", null);
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				DaoMaster daoMaster = new DaoMaster(db);
				DaoSession daoSession = daoMaster.newSession();
				CGDeviceDao cgDeviceDao = daoSession.getCgDeviceDao();
				List<CGDevice> list = cgDeviceDao.loadAll();
				// Passing null as the first argument makes sortCGDevices use the database list.
				deviceList = sortCGDevices(null, list);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}

			if (selectedDevice != null) {
				if (deviceList != null && deviceList.size() > 0) {
					boolean resetSelect = true;
					for (CGDevice item : deviceList) {
						if (item.getSpiritSn().equals(selectedDevice.getSpiritSn())) {
							resetSelect = false;
							selectedDevice = item;
							break;
						}
					}
					if (resetSelect) {
						selectedDevice = null;
					}
				} else {
					selectedDevice = null;
				}
				return;
			}

			// Reached only when selectedDevice was already null on entry.
			selectedDevice = null;

		}
	}

	/**
	 * With no selection, it prefers the serial saved under "spiritSn" (written by
	 * showContentView), otherwise the first sorted device. Example: saved serial C and list [A, C]
	 * selects C; an unknown or empty saved serial selects A.
	 */
	public void refreshUEList() {

		refreshUEFromDB();

		if (deviceList != null && deviceList.size() > 0 && selectedDevice == null) {
			// Checked after the database read, because refreshUEFromDB does nothing without an
			// activity.
			if (getActivity() == null) {
				return;
			}
			String last = PreferenceUtils.getPrefString(getActivity(), "spiritSn", "");
			boolean selectedLast = false;
			if (!TextUtils.isEmpty(last)) {
				for (CGDevice item : deviceList) {
					if (item.getSpiritSn().equals(last)) {
						selectedLast = true;
						selectedDevice = item;
						break;
					}
				}
			}
			if (!selectedLast) {
				selectedDevice = deviceList.get(0);
			}
		}

		showContentView();

	}

	/**
	 * Saves the selected serial so the next refresh restores it, then picks a child by type: 0 or
	 * 3 shows GPS, 4 shows the 410 Bluetooth view, and any other type shows BTDeviceFragment. No
	 * selection shows the empty view.
	 */
	private void showContentView() {
		if (selectedDevice != null) {
			if (getActivity() != null) {
				PreferenceUtils.setPrefString(getActivity(), "spiritSn", selectedDevice.getSpiritSn());

				if (selectedDevice.getType() == 0 || selectedDevice.getType() == 3) {
					showGPSFragment();
				} else if (selectedDevice.getType() == 4) {
					showBTDeviceFragment410();
				} else {
					showBTDeviceFragment();
				}
			}
		} else {
			showEmptyFragment();
		}
	}

	/**
	 * Orders devices into five groups: types 1 and 4 first in input order, then the rest split by
	 * isBind 0 or not and by online status 0 or 1. Example: [GPS bound 1 online, BT, GPS bound 0
	 * offline] gives [BT, GPS bound 0 offline, GPS bound 1 online]. A non-Bluetooth device whose
	 * status parses to neither 0 nor 1 is left out.
	 */
	private List<CGDevice> sortCGDevices(List<Object> sourceList, List<CGDevice> dbList) {

		List<CGDevice> ver = new ArrayList<CGDevice>();
		List<CGDevice> ownerOnlineMsg = new ArrayList<CGDevice>();
		List<CGDevice> ownerOfflineMsg = new ArrayList<CGDevice>();
		List<CGDevice> onlineMsg = new ArrayList<CGDevice>();
		List<CGDevice> offlineMsg = new ArrayList<CGDevice>();

		// 0
		// 在线客户 0
		// 离线客户 1

		// 1
		// 在线非客户 0
		// 离线非客户 1

		if (sourceList != null) {
			// sourceList takes priority; dbList is read only when sourceList is null.
			for (int i = 0; i < sourceList.size(); i++) {
				CGDevice te = (CGDevice) sourceList.get(i);
				if (te.getType() == 1 || te.getType() == 4) {
					ver.add(te);
				} else {
					// Integer.parseInt throws NumberFormatException on a null or non-numeric
					// status; in refreshUEFromDB that is caught and leaves deviceList null.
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
				CGDevice te = dbList.get(i);
				if (te.getType() == 1 || te.getType() == 4) {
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

		// ver already holds the Bluetooth devices, so the other groups are appended after them in
		// a fixed order.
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

	/**
	 * Only a BTDeviceFragment child can consume Back; false tells the caller to handle it.
	 */
	public boolean onBackPressed() {
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.parent);
		boolean onBackPressed = false;
		if (fragment != null && fragment instanceof BTDeviceFragment) {
			BTDeviceFragment mKeyMainFragment = (BTDeviceFragment) fragment;
			onBackPressed = mKeyMainFragment.onBackPressed();
		}
		return onBackPressed;
	}

	/**
	 * True when any stored device has isBind 0; false when none does or the database read throws.
	 */
	private boolean haveOwnerCar() {
		boolean haveOwnerCar = false;
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getActivity(), "CGApp-db", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();
			CGDeviceDao cgDeviceDao = daoSession.getCgDeviceDao();
			List<CGDevice> list = cgDeviceDao.loadAll();

			for (CGDevice d : list) {
				if (d.getIsBind() == 0) {
					haveOwnerCar = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return haveOwnerCar;
	}

	protected void showProgressDialog(String str) {
		// cancelable(true) lets the user dismiss the dialog while the request continues.
		mProgressDialog = new MaterialDialog.Builder(getActivity()).content(str).progress(true, 0).cancelable(true).show();
	}

	protected void cancelProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is the request code deleteDevice uses for DeleteBTDeviceActivity.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				refreshUEList();
			}
		} else if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				refreshUEList();
			}
		} else if (requestCode == SelectDeviceActivity.REQUEST_ADD_DEVICE_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// Clearing the selection makes refreshUEList choose the remembered serial or the
				// first sorted device.
				selectedDevice = null;
				refreshUEList();
			}
		} else if (requestCode == UeDetailActivity.REQUEST_UE_DETAIL) {
			refreshUEList();
		}
		// Every returning activity also triggers a server reload, whatever the request or result
		// code.
		loadList();
	}

	/**
	 * Draws the rows of the action-bar popup from the outer menuGroupList.
	 */
	public class MenuGroupAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MenuGroupAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public MenuGroup getItem(int position) {
			return menuGroupList != null ? menuGroupList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; the click handler in init relies on position only.
			return 0;
		}

		@Override
		public int getCount() {
			return menuGroupList != null ? menuGroupList.size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates once per recycled row and keeps the child views in a tag so later binds
			// skip findViewById.
			if (convertView == null) {
				convertView = (LinearLayout) mInflater.inflate(R.layout.menu_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MenuGroup item = getItem(position);
			// The icon is set as the background, not the image content.
			viewHolder.img.setBackgroundResource(item.getImgId());
			viewHolder.title.setText(item.getTitle());
			return convertView;
		}

		public class ViewHolder {
			private ImageView img;
			private TextView title;
		}
	}

	/**
	 * Reads the outer deviceList live, so after refreshUEFromDB assigns a new list,
	 * notifyDataSetChanged is enough to show it.
	 */
	public class DeviceListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DeviceListAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public CGDevice getItem(int position) {
			return deviceList != null ? deviceList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return deviceList != null ? deviceList.size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BTListItemView view;
			if (convertView == null) {
				view = (BTListItemView) mInflater.inflate(R.layout.pop_bt_item, parent, false);
			} else {
				view = (BTListItemView) convertView;
			}

			CGDevice item = getItem(position);

			// The check mark shows only on the row whose serial equals the selected device's
			// serial.
			if (selectedDevice != null) {
				view.getSelected().setVisibility(item.getSpiritSn().equals(selectedDevice.getSpiritSn()) ? View.VISIBLE : View.GONE);
			} else {
				view.getSelected().setVisibility(View.GONE);
			}

			// Rows without a photo URL skip the image loader.
			if (!TextUtils.isEmpty(item.getPhotoUrl())) {
				ImageLoader.getInstance().displayImage(item.getPhotoUrl(), view.getImageView1(), options, animateFirstListener);
			}
			view.setSN(item.getSpiritSn());

			if (!TextUtils.isEmpty(item.getNickName())) {
				view.setCarName(item.getNickName());
			} else {
				view.setCarName(getText(R.string.spirit_nickname));
			}

			// Bluetooth rows: the attention label depends on isBind, the state label on authStatus
			// 1, and only the selected device passes its connection status; other rows pass -1.
			if (item.getType() == 1 || item.getType() == 4) {
				view.setTypeImage(R.drawable.ic_bt);

				if (item.getIsBind() == 0) {
					view.setAttention("");
				} else if (item.getIsBind() == 1) {
					view.setAttention("[借用]");
				}

				if (item.getAuthStatus() == 1) {
					view.setState("");
				}
				else {
					view.setState("[未激活]");
					view.setStateColor(getResources().getColor(R.color.content_text_gray));
				}

				if (selectedDevice != null && item.getSpiritSn().equals(selectedDevice.getSpiritSn())) {
					view.fillView(item.getSpiritSn(), selectedDevice.getConnectedStatus());
				} else {
					view.fillView(item.getSpiritSn(), -1);
				}
			} else {
				// Other rows: online status 0 is shown green, 1 gray, and any other value clears
				// the label.
				view.setTypeImage(R.drawable.ic_gprs);
				if (item.getIsBind() == 0) {
					view.setAttention("");
				} else if (item.getIsBind() == 1) {
					view.setAttention("[关注]");
				}
				// Throws NumberFormatException on a non-numeric status, like the parse in
				// sortCGDevices.
				int onLineStatus = Integer.parseInt(item.getIsOnLine());
				if (onLineStatus == 0) {
					view.setState("[连接正常]");
					view.setStateColor(getResources().getColor(R.color.holo_green_dark));
				} else if (onLineStatus == 1) {
					view.setState("[连接中断]");
					view.setStateColor(getResources().getColor(R.color.content_text_gray));
				} else {
					view.setState("");
				}
				view.fillView(item.getSpiritSn(), -1);
			}
			return view;
		}
	}

	/**
	 * The shared static list remembers every URI already shown, so the 100 ms fade runs once per
	 * URI until onDestroy clears it; the list is synchronized because loader callbacks may come
	 * from other threads.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 100);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
