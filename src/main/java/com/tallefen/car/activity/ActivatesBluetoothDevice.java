/*
 * Activates a paired device by fetching an authorization code from the server, connecting over
 * Bluetooth and proving that code to the device. connect() requests the code, decodes it into the
 * code field and starts auto-connect. onDeviceConnected then sends that code. The device's reply
 * arrives through parseMCU or parseBLE_MCU, which either close the activity on failure or call
 * authOK to sync the clock and key slots. The final key-sync reply sets RESULT_OK and finishes.
 * The static syncWhiteLists and syncKeyLists push server key lists to the device and report the
 * phone's own slot back to the server, and they need no activity instance.
 */
package com.tallefen.car.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.CGGeniusHttpResponse;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.CGDeviceDao;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.AuthCodeResponse;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.WhiteList;
import com.tallefen.car.model.WhiteListBean;
import com.tallefen.car.util.CHexConver;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivatesBluetoothDevice extends BTActivateDeviceActivity {
	public static final int REQUEST_ACTIVATE = 1;
	ImageView imageView;
	TextView textView;
	/**
	 * Device taken from the launching intent. The parent class has a field with the same name,
	 * which onDeviceConnected fills from this one.
	 */
	private CGDevice mDevice;
	/**
	 * Authorization bytes decoded from the server reply in connect(). They stay null until that
	 * request succeeds, and are sent to the device only once the Bluetooth link is up.
	 */
	byte[] code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mDevice = (CGDevice) getIntent().getSerializableExtra(
				"CarWizardMessageObj");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activites_bluetooth_dialog);
		imageView = (ImageView) findViewById(R.id.state_ind);
		textView = (TextView) findViewById(R.id.state_text);
	}

	/**
	 * The parent handles every event first. Only type 4 with action 0 starts a new connect() here.
	 */
	@Override
	public void onEvent(MyEvent event) {
		super.onEvent(event);
		if (event.getType() == 4) {
			if (event.getActionID() == 0) {
				connect();
			}
		}
	}

	@Override
	protected void connect() {
		CarWizardUser mUser = CarWizardDBHelper.getInstance()
				.getCarWizardUserFromTable();
		// send a http get authorize code
		CGAppClientPush ccp = new CGAppClientPush();
		// The authorization code is requested per user key and device serial. Bluetooth is not
		// touched until this reply comes back with state 0.
		ccp.getAuthorizeCode(mUser.getmUserKey(), mDevice.getSpiritSn(),
				new HttpResponseHandler<AuthCodeResponse>() {

					@Override
					public void onStart() {
						setStatus("获取授权码...");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString, AuthCodeResponse response) {
						if (response != null) {
							if (response.getState() == 0) {
								setStatus("开始连接蓝牙");
								
								// The code must be stored before autoConnect, because
								// onDeviceConnected reads it to build the authorization request.
								code =Base64
										.decode(response.getData().getCode(), Base64.DEFAULT);
								BluetoothProxy
								.getInstance().autoConnect(ActivatesBluetoothDevice.this,
										ActivatesBluetoothDevice.this, mDevice.getMac(),
										mDevice.getMac2());
							} else if (response.getState() == RespState.SESSION_TIME_OUT) {
								// On a session timeout an event is posted and the activity stays
								// open, unlike every other non-zero state, which finishes it.
								EventBus.getDefault().post(
										new MyEvent(0, 3));
							} else {
								if (response.getMessage() != null) {
									ToastUtil
											.showInfoToast(
													ActivatesBluetoothDevice.this,
													""
															+ response
																	.getMessage(),
													ToastUtil.Position.TOP);
								} else {
									ToastUtil
											.showInfoToast(
													ActivatesBluetoothDevice.this,
													getString(R.string.net_exception),
													ToastUtil.Position.TOP);
								}
								finish();
							}

						} else {
							ToastUtil
									.showInfoToast(
											ActivatesBluetoothDevice.this,
											getString(R.string.net_exception),
											ToastUtil.Position.TOP);
							finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String responseString,
							AuthCodeResponse response) {
						// A failed request still shows the server message when a body was parsed.
						// The activity closes either way.
						if (response != null) {
							ToastUtil.showInfoToast(
									ActivatesBluetoothDevice.this,
									response.getMessage(),
									ToastUtil.Position.TOP);
						} else {
							ToastUtil
									.showInfoToast(
											ActivatesBluetoothDevice.this,
											getString(R.string.net_exception),
											ToastUtil.Position.TOP);
						}
						finish();

					}
				});

	}

	@Override
	protected String createUploadData() {
		return null;
	}

	/**
	 * Time sync is sent before the key slots. The device counts as owned when isBind is 0 and as
	 * already authorized when authStatus is 1. The progress display is off here.
	 */
	@Override
	protected void authOK() {
		BTProtocol.syncCurrentTime(BluetoothProxy.getInstance()
				.getBluetoothSPP(), mDevice.getSpiritSn());
		// 同步白名单列表&告诉底层数字钥匙MAC地址
		syncWhiteLists(ActivatesBluetoothDevice.this, mDevice,
				mDevice.getIsBind() == 0, mDevice.getAuthStatus() == 1, false);
	}

	/**
	 * Auto-connect is stopped before finishing so the proxy does not keep reconnecting for a
	 * closed activity.
	 */
	private void authFailure() {
		BluetoothProxy.getInstance().stopAutoConnect(this);
		finish();
	}

	@Override
	public void onDeviceConnectionFailed() {
		ToastUtil.showErrorToast(this, "连接失败，请重试", ToastUtil.Position.TOP);
		finish();
	}

	@Override
	protected void setStatus(CharSequence subTitle) {
		textView.setText(subTitle);
	}

	@Override
	public void onDeviceConnected(String name, String address) {
		super.onDeviceConnected(name, address);
		imageView.setImageResource(R.drawable.ic_list_item_bt_connected);
		// The parent's device field is filled before the auth request, since parent code may read
		// it while handling the reply.
		super.mDevice=mDevice;
		BTProtocol.requestAuthByCode(BluetoothProxy.getInstance()
				.getBluetoothSPP(), mDevice.getSpiritSn(), code);
	}

	@Override
	protected void parseMCU(byte[] data) {
		// 包头18 byte + 命令字2 byte + 至少1 byte数据 + 2 byte校验
		if (data == null || data.length < 23) {
			return;
		}
		// For a 25-byte packet, cmd is bytes 18–19 and the payload org is bytes 20–22, with bytes
		// 23–24 dropped as checksum.
		byte[] cmd = Arrays.copyOfRange(data, 18, 20);
		// Bytes are masked with 0xFF because Java bytes are signed, so 150 is stored as -106 and
		// would never equal 150 without the mask.
		if ((cmd[0] & 0xFF) == 150
				&& (cmd[1] & 0xFF) == 0) {
			byte[] org = Arrays
					.copyOfRange(data, 20,
							data.length - 2); // 去掉包头、命令字和最后2个byte校验
			// Only a first payload byte of 0 counts as success. Any other value closes the
			// activity through authFailure.
			if (org[0] == 0) {
				// 授权成功
				// 强制先进行时间同步
				authOK();
			} else {
				ToastUtil.showErrorToast(
						ActivatesBluetoothDevice.this.getApplicationContext(),
						"鉴权失败", ToastUtil.Position.TOP);
				// 授权失败
				authFailure();
			}
		} else if ((cmd[0] & 0xFF) == 145
				&& (cmd[1] & 0xFF) == 12) {
			byte[] org = Arrays
					.copyOfRange(data, 20,
							data.length - 2); // 去掉包头、命令字和最后2个byte校验
			if (org[0] == 0) {
				// 同步钥匙成功
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				// 同步钥匙失败
				ToastUtil.showErrorToast(ActivatesBluetoothDevice.this
						.getApplicationContext(), "同步钥匙失败",
						ToastUtil.Position.TOP);
				finish();
			}
		}
	}

	@Override
	protected void parseBLE_MCU(Bundle mBundle, byte[] data) {
		String uuid = mBundle.getString("uuid");
		mBundle.getString("dataFrom");

		if (data == null) {
			return;
		}

		// BLE replies are routed by characteristic UUID. Data from any other UUID is ignored.
		if (uuid.equals(CGGattAttributes.SPIRIT_AUTH_CODE)) {
			// UE主动请求SPIRIT鉴权返回信息
			if (data.length >= 7) { // 读请求返回授权信息
				boolean authOK = false;
				switch (data[0]) {
				case 0:
					authOK = true;
					ToastUtil.showInfoToast(ActivatesBluetoothDevice.this,
							"鉴权成功", ToastUtil.Position.TOP);
					break;
				case 1:
					ToastUtil.showErrorToast(ActivatesBluetoothDevice.this,
							"鉴权码错误", ToastUtil.Position.TOP);
					break;
				case 2:
					ToastUtil.showErrorToast(ActivatesBluetoothDevice.this,
							"鉴权码过期", ToastUtil.Position.TOP);
					break;
				case 3:
					ToastUtil.showErrorToast(ActivatesBluetoothDevice.this,
							"需要新的鉴权码", ToastUtil.Position.TOP);
					break;
				case 4:
					ToastUtil.showErrorToast(ActivatesBluetoothDevice.this,
							"钥匙列表已满", ToastUtil.Position.TOP);
					break;
				default:
					break;
				}

				if (authOK) {
					authOK();
				} else {
					authFailure();
				}
			} else {
				ToastUtil.showErrorToast(ActivatesBluetoothDevice.this, "鉴权失败",
						ToastUtil.Position.TOP);
				authFailure();
			}
		} else if (uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {
			// The BLE frame is parsed into an index and a payload. Only index 10, the key-sync
			// result, is handled, and there a payload byte of 0x01 means failure while any other
			// value means success.
			BLEDataProtocol mBLEDataProtocol = new BLEDataProtocol(data);

			if (mBLEDataProtocol.getOrg().length > 0) {
				switch (mBLEDataProtocol.getIndex()) {
				case 10:
					if (mBLEDataProtocol.getOrg()[0] == 0x01) {
						ToastUtil.showErrorToast(
								ActivatesBluetoothDevice.this
										.getApplicationContext(), "同步钥匙失败",
								ToastUtil.Position.TOP);
						finish();
					} else {
						// 同步钥匙成功
						ToastUtil.showInfoToast(ActivatesBluetoothDevice.this,
								"同步钥匙成功", ToastUtil.Position.TOP);
						setResult(Activity.RESULT_OK);
						finish();
					}
					break;
				default:
					break;
				}
			} else {
				// An empty payload only shows a toast. The activity stays open and the link stays
				// up.
				ToastUtil.showErrorToast(ActivatesBluetoothDevice.this, "数据异常",
						ToastUtil.Position.TOP);
			}
		}
	}

	/**
	 * Owner path: the server whitelist is queried and written to device slots 2 to 19. If not yet
	 * authorized, the phone's own MAC also goes to slot 1 and is reported to the server as index
	 * "0". Non-owner path: nothing happens once authorized. Otherwise the phone's MAC is written
	 * to the slot of the first server entry. Context must be an Activity on the owner path because
	 * of the cast.
	 */
	public static void syncWhiteLists(final Context context,
			final CGDevice mDevice, final boolean isOwner, boolean isAuth,
			boolean showProgress) {
		final CarWizardUser mUser = CarWizardDBHelper.getInstance()
				.getCarWizardUserFromTable();
		if (isOwner) {
			CGAppClient.queryWhiteLists(context, mUser.getmUserKey(),
					mDevice.getSpiritSn(), // 拥有者先同步WhiteLists再同步KeyLists
					new CGGeniusHttpResponse<WhiteList>(
							(android.app.Activity) context) {

						@Override
						public void onStart() {
							// The parent's onStart, and so any progress display it shows, runs
							// only when showProgress is true.
							if (showProgress) {
								super.onStart();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString, WhiteList response) {
							super.onSuccess(statusCode, headers,
									responseString, response);
							if (response != null && response.getState() == 0) {
								// 同步钥匙列表到UE
								final List<WhiteListBean> list = response
										.getData();

								if (list != null) {
									final Map<Integer, WhiteListBean> map = new HashMap<Integer, WhiteListBean>();
									// 格式互转
									for (WhiteListBean mWhiteListBean : list) {
										// Server indexes are converted to device slot numbers
										// before keying the map. A MAC like "AA:BB:CC:DD:EE:FF"
										// (17 chars) becomes "AABBCCDDEEFF" (12) so it can be
										// hex-converted.
										mWhiteListBean.setIndex(WhiteListBean
												.server2ue(mWhiteListBean
														.getIndex()));
										if (mWhiteListBean.getMacAddress()
												.length() > 12) {
											mWhiteListBean
													.setMacAddress(mWhiteListBean
															.getMacAddress()
															.replace(":", ""));
										}
										// Entries with the same converted index overwrite each
										// other, and the last one in the list wins.
										map.put(mWhiteListBean.getIndex(),
												mWhiteListBean);
									}

									// Slots are walked on a background thread, with 100 ms between
									// slots, so 18 slots take about 1.8 s. Each entry is handed to
									// the UI thread through publishProgress, and the Bluetooth
									// write happens there. Slots with no server entry get a bare
									// bean carrying only the index, so the device slot is cleared.
									new AsyncTask<Void, WhiteListBean, Void>() {

										@Override
										protected Void doInBackground(
												Void... params) {
											// 索引1留给车主自己，不在发送列表中
											for (int i = 1; i <= 19; i++) {
												if (i != 1) {
													try {
														Thread.sleep(100);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
													WhiteListBean entry = map
															.get(i);
													if (entry == null) {
														entry = new WhiteListBean();
														entry.setIndex(i);
													}
													publishProgress(entry);
												}
											}
											return null;
										}

										@Override
										protected void onProgressUpdate(
												WhiteListBean... values) {
											super.onProgressUpdate(values);
											final WhiteListBean entry = values[0];
											// Slot numbers 2 to 19 fit in a byte, so the narrowing
											// cast keeps their value.
											final byte index = (byte) entry
													.getIndex();
											// Type 4 devices take every slot through
											// syncWhiteList410, and an empty slot is written as
											// six 0xFF bytes. Other types delete empty slots and
											// write filled ones with syncKeyList using flag 1.
											if (mDevice.getType() == 4) {
												if (TextUtils.isEmpty(entry
														.getMacAddress())) {
													BTProtocol.syncWhiteList410(
															BluetoothProxy
																	.getInstance()
																	.getBluetoothSPP(),
															mDevice.getSpiritSn(),
															new byte[] { (byte) 0xFF,
																	(byte) 0xFF,
																	(byte) 0xFF,
																	(byte) 0xFF,
																	(byte) 0xFF,
																	(byte) 0xFF },
															index);
												} else {
													BTProtocol
															.syncWhiteList410(
																	BluetoothProxy
																			.getInstance()
																			.getBluetoothSPP(),
																	mDevice.getSpiritSn(),
																	CHexConver
																			.hexStr2Bytes(entry
																					.getMacAddress()),
																	index);
												}
											} else {
												if (TextUtils.isEmpty(entry
														.getMacAddress())) {
													BTProtocol
															.deleteWhiteList(
																	BluetoothProxy
																			.getInstance()
																			.getBluetoothSPP(),
																	mDevice.getSpiritSn(),
																	index);
												} else {
													BTProtocol
															.syncKeyList(
																	(byte) 1,
																	index,
																	CHexConver
																			.hexStr2Bytes(entry
																					.getMacAddress()),
																	mDevice.getSpiritSn());
												}
											}
										}
									}.execute();
								}
							}
						}

						@Override
						public String tipMsg() {
							return "同步钥匙";
						};
					});
			// This runs right after the whitelist query is issued, without waiting for its reply.
			// The phone's own slot is reported to the server as "0" and written on the device as
			// slot 1.
			if (!isAuth) {
				syncKeyLists(context, mDevice, "0");
				if (mDevice.getType() == 4) {
					BTProtocol
							.syncWhiteList410(
									BluetoothProxy.getInstance()
											.getBluetoothSPP(),
									mDevice.getSpiritSn(),
									CHexConver.hexStr2Bytes(BTProtocol
											.getCurrentMacAddress()),
									(byte) 1);
				} else {
					BTProtocol
							.syncKeyList(
									(byte) 1,
									(byte) 1,
									CHexConver.hexStr2Bytes(BTProtocol
											.getCurrentMacAddress()),
									mDevice.getSpiritSn());// 当前UE的MAC地址获取
				}
			}
		} else {
			// A non-owner only syncs itself, and only while the device is not yet marked
			// authorized.
			if (!isAuth) {
				CGAppClient.queryWhiteLists(context, mUser.getmUserKey(),
						mDevice.getSpiritSn(),
						new HttpResponseHandler<WhiteList>() { // 使用者同步白名单读取到自己同步到底层

							@Override
							public void onStart() {

							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString,
									WhiteList response) {
								if (response != null) {
									if (response.getState() == 0) {
										// 同步钥匙列表到UE,使用者只同步自己
										final List<WhiteListBean> list = response
												.getData();
										// Only the first returned entry is used. Its index is
										// converted for the device write, but the raw server index
										// is what syncKeyLists reports to the server.
										if (list != null && list.size() >= 1) {
											int key = list.get(0).getIndex();
											if (mDevice.getType() == 4) {
												BTProtocol
														.syncWhiteList410(
																BluetoothProxy
																		.getInstance()
																		.getBluetoothSPP(),
																mDevice.getSpiritSn(),
																CHexConver
																		.hexStr2Bytes(BTProtocol
																				.getCurrentMacAddress()),
																(byte) WhiteListBean
																		.server2ue(key));
											} else {
												BTProtocol
														.syncKeyList(
																(byte) 1,
																(byte) WhiteListBean
																		.server2ue(key),
																CHexConver
																		.hexStr2Bytes(BTProtocol
																				.getCurrentMacAddress()),
																mDevice.getSpiritSn());// 当前UE的MAC地址获取
											}
											final int key_server = key;
											syncKeyLists(context, mDevice,
													String.valueOf(key_server));
										} else {
											// An empty or missing list shows the server message
											// and writes nothing to the device.
											ToastUtil.showInfoToast(context,
													response.getMessage(),
													ToastUtil.Position.TOP);
										}
									} else {
										ToastUtil.showInfoToast(context,
												response.getMessage(),
												ToastUtil.Position.TOP);
									}
								}
							}

							// Failures here are dropped, with no toast and no event.
							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									String responseString, WhiteList response) {

							}
						});
			}
		}
	}

	/**
	 * Reports the phone's MAC and slot index to the server. On state 0 the device is marked
	 * authorized in the local database and event 5 is posted. Any other state posts event 9 and
	 * shows the server message or a network-error text. A null response or a failed request does
	 * nothing.
	 */
	public static void syncKeyLists(final Context context,
			final CGDevice mDevice, String index) {
		final CarWizardUser mUser = CarWizardDBHelper.getInstance()
				.getCarWizardUserFromTable();
		CGAppClient.syncWhiteLists(context, mUser.getmUserKey(),
				mDevice.getSpiritSn(), "0", index, BTProtocol
						.getCurrentMacAddress(),
				new HttpResponseHandler<BaseResponse>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString, BaseResponse response) {
						if (response != null) {
							if (response.getState() == 0) {
								// A fresh helper is opened per call. It is closed in finally even
								// when the update throws, and the exception is only printed.
								DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
										context, "CGApp-db", null);
								SQLiteDatabase db = helper
										.getWritableDatabase();
								try {
									DaoMaster daoMaster = new DaoMaster(db);
									DaoSession daoSession = daoMaster
											.newSession();
									CGDeviceDao cgDeviceDao = daoSession
											.getCgDeviceDao();
									// The flag is set on the caller's device object before the
									// update, so it stays 1 in memory even if the database write
									// fails.
									mDevice
											.setAuthStatus(1);
									cgDeviceDao.update(mDevice);
									EventBus.getDefault().post(
											new MyEvent(5));
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									helper.close();
								}
							} else {
								EventBus.getDefault().post(
										new MyEvent(9));
								if (response.getMessage() != null) {
									ToastUtil.showInfoToast(context, response
											.getMessage(),
											ToastUtil.Position.TOP);
								} else {
									ToastUtil.showInfoToast(context, context
											.getString(R.string.net_exception),
											ToastUtil.Position.TOP);
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String responseString,
							BaseResponse response) {
					}
				});
	}

	@Override
	public void onDeviceDisconnectedForTimeOut() {
		super.onDeviceDisconnectedForTimeOut();
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 385, RESULT_OK retries connect(). Any other result only shows a "Bluetooth
		// not enabled" toast and leaves the activity open.
		if (requestCode == 385) {
			if (resultCode == Activity.RESULT_OK) {
				connect();
			} else {
				ToastUtil.showErrorToast(
						ActivatesBluetoothDevice.this.getApplicationContext(),
						"蓝牙未启用", ToastUtil.Position.TOP);
			}
		}
	}

	public void onCancel(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Auto-connect is stopped before the back handling so no reconnect starts after the user
		// leaves.
		BluetoothProxy.getInstance().stopAutoConnect(this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The delegate is removed after the parent's teardown so the proxy stops calling back into
		// a destroyed activity.
		BluetoothProxy.getInstance().removeDelegate(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Every exit path goes through finish, so each close, success or failure, uses the fade
		// transition.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
}
