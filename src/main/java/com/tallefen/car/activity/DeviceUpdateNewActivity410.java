/*
 * Reads the firmware version of a connected device over Bluetooth, asks a server whether newer
 * firmware exists, downloads and MD5-checks the file, and hands it to UeUpdateManager to push to
 * the device; a .bin file picked from storage can be pushed instead. Control runs onResume →
 * connect → onDeviceConnected → authOK, which requests the version; parseMCU decodes the reply
 * into sVersion/hVersion and calls checkVersion. checkVersion acts on the main button's label: the
 * "check" label queries the server and the "start" label fetches the file and calls start(). The
 * button labels act as shared state, also read by note and onSupportNavigateUp. During a push,
 * bt2_1Handler routes frames that do not carry this device's SN to the manager, which reports
 * through the UeUpdateUICallBack methods set via setUeUpdateUICallBack.
 */
package com.tallefen.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTCGAppClient;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.UEUpdateDao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.function.UeUpdateManager;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.Version;
import com.tallefen.car.model.VersionResponse;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.FileUtils;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;
import com.tallefen.car.view.MyProgressWheel;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;

import ru.bartwell.exfilepicker.ExFilePickerActivity;
import ru.bartwell.exfilepicker.ExFilePickerParcelObject;

public class DeviceUpdateNewActivity410 extends BTBaseActivity implements
		UeUpdateManager.UeUpdateUICallBack {
	/**
	 * Preference key. Six quick taps in onCurVersion set it to true, and from then on
	 * isActParasConfig shows the parameter-config row each time the view is built.
	 */
	private static final String IS_ACT_PARAS_CONFIG = "IS_ACT_PARAS_CONFIG";
	/**
	 * Request code for the file picker, matched in onActivityResult.
	 */
	private static final int EX_FILE_PICKER_RESULT = 0;
	MyProgressWheel mProgressWheel;
	Button mButton;
	Button localUpdateBtn;
	TextView version;
	TextView newVerText;
	View newVer;
	View newVerDevider;
	CGDevice mDevice;
	/**
	 * Newest firmware description, filled from the DB cache in checkUEUpdateFromDB or from a
	 * successful server check; start, note and checkVersion read its hardware version, MD5 and
	 * download address from it.
	 */
	Version mVersion;
	// 当前版本
	String sVersion;
	/**
	 * Four ASCII characters from the version reply; both sVersion and hVersion must be non-empty
	 * before the server check runs.
	 */
	String hVersion;
	// 第一次点击时间
	long firstTime = 0;

	// 计数关于按下的次数
	int clickCount = 0;

	/**
	 * 更新的升级文件
	 */
	File updateFile;
	LinearLayout parasConfigLayout;
	View parasDevider;

	/**
	 * Created anew for each upgrade in start or localStart and null before the first one, which is
	 * why bt2_1Handler checks it before forwarding.
	 */
	UeUpdateManager ueUpdateManager;
	// 为了熄灭屏幕后正常升级
	PowerManager pManager;
	/**
	 * Acquired on every onResume and released on every onPause.
	 */
	PowerManager.WakeLock mWakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads cached update info asynchronously, so mVersion may be filled only after later
		// lifecycle steps have run.
		checkUEUpdateFromDB();
	}

	/**
	 * 从数据库中取出升级信息 结果存在mVersion中
	 */
	public void checkUEUpdateFromDB() {
		// The field initializers below run when the task object is built, so the database is
		// opened on the calling thread; only the query runs in the background, and the helper
		// stays open until onPostExecute closes it.
		new AsyncTask<Void, Void, com.tallefen.car.model.UEUpdateData>() {
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
					DeviceUpdateNewActivity410.this, "messages-db", null);
			SQLiteDatabase db = helper.getWritableDatabase();
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();
			UEUpdateDao ueUpdateDao = daoSession.getUeUpdateDao();

			@Override
			protected com.tallefen.car.model.UEUpdateData doInBackground(
					Void... params) {
				// Queries with queryUnread_Verson(0); the record, or null, is handed to
				// onPostExecute on the UI thread.
				return ueUpdateDao.queryUnread_Verson(0);
			}

			@Override
			protected void onPostExecute(
					com.tallefen.car.model.UEUpdateData ueUpdate) {
				if (ueUpdate != null) {
					mVersion = ueUpdate.getVersion();
					sVersion = ueUpdate.getsVersion();
					hVersion = ueUpdate.gethVersion();
					// Marks the record read and writes that flag back while the session is still
					// open, before the helper is closed below.
					ueUpdate.setIsRead(1);
					ueUpdateDao.update(ueUpdate);
				}

				// Closed on both paths, whether or not a record was found.
				if (helper != null)
					helper.close();
			}
		}.execute();
	}

	/**
	 * 展示当前有新版本的UI
	 */
	public void hasNewVersionUI() {
		// Reads mVersion, so it must only run after mVersion has been set.
		mProgressWheel.setText("发现新版本");
		mButton.setText("开始升级");
		newVer.setVisibility(View.VISIBLE);
		newVerDevider.setVisibility(View.VISIBLE);
		newVerText.setText(mVersion.getUpgradeVersion());
	}

	@Override
	public void onDeviceConnected(String uuid, String dataFrom) {
		super.onDeviceConnected(uuid, dataFrom);
		// The subclass field mDevice hides the base-class field of the same name, so the device is
		// copied into super.mDevice for base-class code that reads it.
		super.mDevice = this.mDevice;
		authOK();
	}

	@Override
	protected void parseMCU(byte[] bs) {
		byte[] result;
		result = bs;
		// A frame needs at least 20 bytes, because bytes 18 and 19 hold the two control bytes
		// tested below.
		if (result == null || result.length < 20) {
			return;
		}
		byte[] controlBytes = Arrays.copyOfRange(result, 18, 20);
		// Control bytes 0x82 0x30 mark the version reply.
		if ((controlBytes[0] & 0xff) == 0x82
				&& (controlBytes[1] & 0xff) == 0x30) {
			try {
				// The payload runs from byte 20 up to, but not including, the last two bytes of
				// the frame.
				byte[] content = Arrays.copyOfRange(result, 20,
						result.length - 2);

				// Each of payload bytes 1–3 becomes two decimal digits; for example, bytes 4, 10,
				// 2 give "0410.02".
				sVersion = String.format("%02d", content[1])
						+ String.format("%02d", content[2]) + "."
						+ String.format("%02d", content[3]);
				
				// Payload bytes 4–7 are taken one character each; for example, bytes
				// '4','1','0','0' give hVersion "4100".
				StringBuffer mStringBuffer=new StringBuffer();
				mStringBuffer.append((char)content[4]);
				mStringBuffer.append((char)content[5]);
				mStringBuffer.append((char)content[6]);
				mStringBuffer.append((char)content[7]);
				hVersion=mStringBuffer.toString();
				// With the button still on its "check" label, this starts the server query now
				// that both versions are known.
				checkVersion(mButton);				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((controlBytes[0] & 0xff) == 0x91
				&& (controlBytes[1] & 0xff) == 0x01) {
			// 升级完成重启
			try {
				BluetoothProxy.getInstance().disConnect();
				EventBus.getDefault().post(new MyEvent(8));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void parseBLE_MCU(Bundle extras, byte[] bs) {
		String uuid = extras.getString("uuid");
		String dataFrom = extras.getString("dataFrom");
	}

	@Override
	public boolean onSupportNavigateUp() {
		// If either button shows the in-progress label, leaving needs a confirmation that drops
		// the Bluetooth link.
		if (mButton.getText().equals("升级中")
				|| localUpdateBtn.getText().equals("升级中")) {
			new AlertDialogWrapper.Builder(this)
					.setTitle(getString(R.string.please_note))
					.setMessage("是否确认停止升级，离开当前界面？")
					.setPositiveButton(R.string.determine,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									BluetoothProxy.getInstance().disConnect();
									ToastUtil.showInfoToast(
											DeviceUpdateNewActivity410.this,
											"升级被中断，请重启设备", Position.BTM);
									// Result code 1111 lets the calling screen tell an aborted
									// upgrade apart from a plain exit.
									setResult(1111);
									finish();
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
		} else {
			finish();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same confirmation as the toolbar's up button.
		onSupportNavigateUp();
	}

	@Override
	public void updateProgress(final int curPackageNo, final int packageCount) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mProgressWheel.stopSpinning();
				// Integer arithmetic: package 49 of 100 shows "49%" and 176 of the wheel's 360
				// degrees. packageCount must be positive, because zero throws ArithmeticException
				// on the UI thread.
				mProgressWheel.setText("已完成" + curPackageNo * 100 / packageCount
						+ "%");
				mProgressWheel.setProgress(curPackageNo * 360 / packageCount);
				// Package numbers are zero-based, so index packageCount - 1 is the last one and
				// switches the label to the restart request.
				if (curPackageNo == packageCount - 1) {
					mProgressWheel.setText("请求重启设备");
				}
			}
		});
	}

	@Override
	public void resumeUI(final String note) {
		// Restores both buttons to their idle labels, which puts checkVersion back in its "check"
		// branch and re-enables local update.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ToastUtil.showErrorToast(DeviceUpdateNewActivity410.this, note,
						Position.TOP);
				mProgressWheel.stopSpinning();
				mProgressWheel.setText("车精灵中控");
				mButton.setText("检查更新");
				mButton.setEnabled(true);
				mButton.setClickable(true);
				mButton.setVisibility(View.VISIBLE);
				localUpdateBtn.setText("本地更新");
				localUpdateBtn.setEnabled(true);
				localUpdateBtn.setClickable(true);
				localUpdateBtn.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void requestRestart() {
		// Sends the restart command over the SPP link, addressed with this device's SN.
		BTProtocol.requestRestart(BluetoothProxy.getInstance()
				.getBluetoothSPP(), mDevice.getSpiritSn());
	}

	@Override
	public void onRefresh() {
		BluetoothProxy.getInstance().getBluetoothSPP();

		// Reconnects using the device's two MAC addresses. onResume runs this on every resume.
		connect();
	}

	@Override
	protected void connect() {
		BluetoothProxy.getInstance().autoConnect(this, this,
				mDevice.getMac(), mDevice.getMac2());
	}

	@Override
	protected String createUploadData() {
		// This screen has no upload payload.
		return null;
	}

	@Override
	protected void authOK() {
		// Runs once the link is up; the version reply comes back through bt2_1Handler to parseMCU.
		BTProtocol.requestVersionRK410(BluetoothProxy.getInstance()
				.getBluetoothSPP(), mDevice.getSpiritSn());
	}

	@Override
	protected void onResume() {
		super.onResume();
		onRefresh();
		
		// 为了熄灭屏幕后正常升级
		pManager = ((PowerManager) getSystemService(POWER_SERVICE));
		// Keeps the screen bright while this activity is visible, so the transfer is not cut off
		// when the display would sleep.
		mWakeLock = this.pManager.newWakeLock(((PowerManager.SCREEN_BRIGHT_WAKE_LOCK)
        | (PowerManager.ON_AFTER_RELEASE)), "MyTag");
		mWakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mWakeLock != null) {
			// Paired with the acquire in onResume, so each resume/pause cycle uses its own lock.
			mWakeLock.release();
		}// 为了熄灭屏幕后正常升级
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this activity so the proxy stops calling into a destroyed screen.
		BluetoothProxy.getInstance().removeDelegate(this);
	}

	@Override
	protected void initView() {
		// The launching screen passes the device under "CarWizardMessageObj"; parasConfig forwards
		// it under the same key.
		mDevice = (CGDevice) getIntent().getSerializableExtra(
				"CarWizardMessageObj");
		this.setContentView(R.layout.activity_update_1_410);
		parasConfigLayout = (LinearLayout) findViewById(R.id.parasConfigLayout);
		parasDevider = findViewById(R.id.devider2);

		version = (TextView) findViewById(R.id.version);
		mProgressWheel = (MyProgressWheel) findViewById(R.id.pw_spinner);
		mButton = (Button) findViewById(R.id.btn_check);
		localUpdateBtn = (Button) findViewById(R.id.local_update);
		newVer = findViewById(R.id.new_ver);
		newVerDevider = findViewById(R.id.devider);
		newVerText = (TextView) findViewById(R.id.new_version);
		// The new-version row stays hidden until a check finds a newer version.
		newVer.setVisibility(View.GONE);
		newVerDevider.setVisibility(View.GONE);
		mButton.setVisibility(View.VISIBLE);
		localUpdateBtn.setVisibility(View.VISIBLE);
		isActParasConfig();
	}

	public void isActParasConfig() {
		boolean isAct = PreferenceUtils.getPrefBoolean(this,
				IS_ACT_PARAS_CONFIG, false);
		// Only ever shows the row; nothing here hides it again.
		if (isAct) {
			parasConfigLayout.setVisibility(View.VISIBLE);
			parasDevider.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 判断蓝牙返回的数据是否属于当前设备的SN
	 * 
	 * @param recSnBytes
	 * @return
	 */
	public boolean isCurrentSn(byte[] recSnBytes) {
		// Compares the SN's bytes with recSnBytes starting at offset 6. For SN "AB", recSnBytes[6]
		// and [7] must be 'A' and 'B'. A null or empty SN returns false.
		String sn = mDevice.getSpiritSn();
		if (!TextUtils.isEmpty(sn)) {
			byte[] snBytes = sn.getBytes();
			// Rejects a buffer too short to hold the whole SN after the 6-byte offset.
			if (recSnBytes == null || snBytes.length + 6 > recSnBytes.length) {
				return false;
			}
			for (int i = 0; i < snBytes.length; i++) {
				if (snBytes[i] != recSnBytes[i + 6])
					return false;
			}
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 当前设备的数据交给基类处理，其余数据交给升级管理处理
	 */
	@Override
	protected void bt2_1Handler(byte[] result) {
		// Only frames longer than 22 bytes are checked for an SN. Frame bytes 2–17 form a 16-byte
		// field, and isCurrentSn reads it from index 6 (frame byte 8), so an SN longer than 10
		// bytes never matches.
		if (result.length > 22) {
			byte[] snBytes = Arrays.copyOfRange(result, 2, 18);
			if (isCurrentSn(snBytes)) {
				// Frames for this device go to the base handler; all others go to the upgrade
				// manager.
				super.bt2_1Handler(result);
			} else {
				if (ueUpdateManager != null) {
					ueUpdateManager.parseMCU(result);
				}
			}
		} else {
			// Short frames go to the manager if one exists and are dropped otherwise.
			if (ueUpdateManager != null) {
				ueUpdateManager.parseMCU(result);
			}
		}
	}

	/**
	 * 开始升级
	 * 
	 * @param v
	 */
	public void start(View v) {
		// The in-progress label is what onSupportNavigateUp and note test to detect a running
		// upgrade.
		mButton.setText("升级中");
		mButton.setEnabled(false);
		localUpdateBtn.setClickable(false);
		mProgressWheel.setText("请求升级");
		// Uses the updateFile prepared by checkVersion and mVersion's hardware version.
		// requestUpdate runs off the UI thread, and the callbacks switch back to it with
		// runOnUiThread.
		ueUpdateManager = new UeUpdateManager(updateFile,
				mVersion.getHardwareVersion());
		ueUpdateManager.setUeUpdateUICallBack(this);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				ueUpdateManager.requestUpdate();
				return null;
			}
		}.execute();
	}

	public void localStart(View v) {
		mButton.setVisibility(View.GONE);
		localUpdateBtn.setText("升级中");
		localUpdateBtn.setEnabled(false);
		mButton.setClickable(false);
		mProgressWheel.setText("请求升级");
		// The file name minus its extension is the hardware version; for example, "4100.bin" gives
		// "4100". The name must contain a dot, because lastIndexOf returns -1 otherwise and
		// substring throws.
		String updateFileName = updateFile.getName();
		String hardwareVerion = updateFileName.substring(0,
				updateFileName.lastIndexOf("."));
		if (!Common.isNumeric(hardwareVerion)) {
			// A non-numeric name goes back to the idle state through resumeUI, with a toast.
			resumeUI("请用固件版本号命名文件名，如4100");
		} else {
			ueUpdateManager = new UeUpdateManager(updateFile, hardwareVerion);
			ueUpdateManager.setUeUpdateUICallBack(this);
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					ueUpdateManager.requestUpdate();
					return null;
				}
			}.execute();
		}
	}

	/**
	 * 更新日志
	 * 
	 * @param view
	 */
	public void note(View view) {
		// Release notes open only while idle or offering an upgrade, and never while a local
		// upgrade runs.
		if ((mButton.getText().equals("检查更新")
				|| mButton.getText().equals("开始升级"))
				&& !localUpdateBtn.getText().equals("升级中")) {
			Intent mIntent = new Intent(this, ReleaseNoteActivity.class);
			mIntent.putExtra("Version", mVersion);
			startActivity(mIntent);
		} else {
			ToastUtil.showInfoToast(this, "升级中，不能查看更新日志", Position.BTM);
		}
	}

	/**
	 * 参数配置
	 * 
	 * @param view
	 */
	public void parasConfig(View view) {
		Intent mIntent = new Intent(this, RK410ParamsConfigActivity.class);
		mIntent.putExtra("CarWizardMessageObj", mDevice);
		startActivityForResult(mIntent, 1000);
	}

	public void onCurVersion(View view) {
		// Unlock gesture: six taps, all within 2000 ms of the first tap of the series. Taps at 0,
		// 300, …, 1500 ms reach 6. A tap more than 2000 ms after the series start resets the count
		// to 1, and taps past the sixth do not fire again.
		long clickTime = System.currentTimeMillis();
		if (clickTime - firstTime > 2000) {
			firstTime = clickTime;
			clickCount = 1;
		} else {
			clickCount++;
			if (clickCount == 6) {
				ToastUtil.showInfoToast(this, "已经开启参数配置", Position.TOP);
				PreferenceUtils.setPrefBoolean(this, IS_ACT_PARAS_CONFIG, true);
				isActParasConfig();
			}
		}
	}

	@Override
	public void onEvent(MyEvent event) {
		super.onEvent(event);
		// Event type 4 with action 14 triggers another version check using the current button
		// state.
		if (event.getType() == 4 && event.getActionID() == 14) {
			checkVersion(mButton);
		}
	}

	public void localUpdate(View view) {
		Intent intent = new Intent(getApplicationContext(),
				ExFilePickerActivity.class);
		// The picker is limited to a single file with the "bin" extension.
		intent.putExtra("OnlyOneItem", true);
		intent.putExtra("FilterListed", new String[] { "bin" });
		startActivityForResult(intent, EX_FILE_PICKER_RESULT);
	}

	/**
	 * 检查更新，或获取升级文件（本地已有或网络下载）后开始升级
	 */
	public void checkVersion(View view) {
		// 获取升级文件
		if (mButton.getText().equals("开始升级")) {
			// "Start" state: reuses cached cjl_update.bin if its MD5 matches mVersion's, otherwise
			// downloads over it.
			localUpdateBtn.setVisibility(View.GONE);
			FileUtils mFileUtils = new FileUtils();
			try {
				// There are three cases. An existing file with a matching MD5 starts at once. An
				// existing file with a different MD5 falls through to the download. A missing file
				// is created and then downloaded.
				if (mFileUtils.isFileExist("cjl_update.bin")) {
					updateFile = new File(mFileUtils.getSDPATH()
							+ "cjl_update.bin");
					String fileMd5 = FileUtils.getFileMD5(updateFile);
					if (fileMd5 == null
							|| !fileMd5.equalsIgnoreCase(mVersion.getMd5())) {
						// 下载文件
					} else {
						start(null);
						return;
					}
				} else {
					updateFile = mFileUtils.creatSDFile("cjl_update.bin");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// If the file cannot be created, the method aborts and the button keeps its
				// "start" label.
				ToastUtil.showErrorToast(this, "无法创建升级文件", Position.TOP);
				return;
			}
			// 下载
			AsyncHttpClient client = new AsyncHttpClient();
			// The response is written into updateFile, which the MD5 check in onSuccess then
			// reads.
			client.get(mVersion.getUpgradeAddress(),
					new FileAsyncHttpResponseHandler(updateFile) {

						@Override
						public void onStart() {
							super.onStart();
							mButton.setText("下载升级文件");
							mButton.setEnabled(false);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, File file) {
							mProgressWheel.setProgress(0);
							mProgressWheel.setText("发现新版本");
							mButton.setText("开始升级");
							mButton.setEnabled(true);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								File response) {
							// The downloaded file is verified again; on a mismatch the UI goes
							// back to the "start" state without upgrading.
							String fileMd5 = FileUtils
									.getFileMD5(updateFile);
							if (fileMd5 == null
									|| !fileMd5.equalsIgnoreCase(mVersion
											.getMd5())) {
								mProgressWheel.setProgress(0);
								mProgressWheel.setText("发现新版本");
								mButton.setText("开始升级");
								mButton.setEnabled(true);
								ToastUtil.showInfoToast(
										DeviceUpdateNewActivity410.this,
										"不是合法文件", Position.TOP);
								return;
							}
							start(null);
						}

						@Override
						public void onProgress(long bytesWritten,
								long totalSize) {
							super.onProgress(bytesWritten, totalSize);

							// For example, 512000 of 1024000 bytes gives 180 degrees and "50%",
							// computed in long arithmetic.
							mProgressWheel
									.setProgress((int) (360 * bytesWritten / totalSize));
							mProgressWheel
									.setText("已下载" + 100 * bytesWritten
											/ totalSize + "%");
							mButton.setEnabled(false);
						}
					});
		} else if (mButton.getText().equals("检查更新")) {

			// Needs the device's version reply first; until then the user is only asked to wait.
			if (!TextUtils.isEmpty(sVersion) && !TextUtils.isEmpty(hVersion)) {
				CarWizardUser carWizardUser = CarWizardDBHelper.getInstance()
						.getCarWizardUserFromTable();
				BTCGAppClient.getVersion(this,
						carWizardUser.getmUserKey(),
						mDevice.getSpiritSn(), sVersion, hVersion,
						new HttpResponseHandler<VersionResponse>() {

							@Override
							public void onStart() {
								mProgressWheel.spin();
								mProgressWheel.setText("检查更新...");
								mButton.setEnabled(false);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									String responseString,
									VersionResponse errorResponse) {
								mProgressWheel.stopSpinning();
								mProgressWheel.setText("车精灵中控");
								mButton.setEnabled(true);
								ToastUtil.showErrorToast(
										DeviceUpdateNewActivity410.this,
										getString(R.string.net_exception),
										Position.TOP);
								// With null, setCurVersion falls back to the device-reported
								// sVersion.
								setCurVersion(null);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString,
									VersionResponse response) {
								mProgressWheel.stopSpinning();
								mButton.setEnabled(true);
								// State 0 with data means a newer version exists. State 0 without
								// data means the device is current, and the button is then
								// disabled.
								if (response.getState() == 0) {
									// version存在就是有新版本
									if (response.getData() != null) {
										mVersion = response.getData();
										mProgressWheel.setText("发现新版本");
										mButton.setText("开始升级");
										newVer.setVisibility(View.VISIBLE);
										newVerDevider
												.setVisibility(View.VISIBLE);
										newVerText.setText(mVersion
												.getUpgradeVersion());
										String displayVersion = mVersion
												.getDisplayVersion();
										// A non-empty display version replaces the upgrade version
										// text.
										if (!TextUtils.isEmpty(displayVersion)) {
											newVerText.setText(displayVersion);
										}
										Version curVersion = response
												.getCurrent();
										setCurVersion(curVersion);
									} else {// 已经是最新版本
										mButton.setEnabled(false);
										mProgressWheel.setText("车精灵中控");
										mButton.setText("最新版本");
										newVer.setVisibility(View.GONE);
										newVerDevider.setVisibility(View.GONE);
										Version curVersion = response
												.getCurrent();
										setCurVersion(curVersion);
									}
								} else if (response.getState() == RespState.SESSION_TIME_OUT) {
									// A session timeout is reported as MyEvent(14, 3) for other
									// code to handle.
									EventBus.getDefault().post(
											new MyEvent(14, 3));
								} else {
									// 错误消息
									Version curVersion = response.getCurrent();
									setCurVersion(curVersion);
									mProgressWheel.setText("车精灵中控");
									ToastUtil.showErrorToast(
											DeviceUpdateNewActivity410.this,
											TextUtils.isEmpty(response
													.getMessage()) ? "检查失败"
													: response.getMessage(),
											Position.TOP);
								}
							}
						});
			} else {
				ToastUtil.showInfoToast(this, "正在获取当前版本，请稍后...",
						Position.TOP);
			}
		}
	}

	/**
	 * 设置当前版本的显示类容
	 * 
	 * @param curVersion
	 */
	private void setCurVersion(Version curVersion) {
		// Precedence is the server's display version, then "W" plus the device's version (for
		// example "W0410.02"), then the failure text.
		if (curVersion != null
				&& !TextUtils.isEmpty(curVersion.getDisplayVersion())) {
			version.setText(curVersion.getDisplayVersion());
		} else if (!TextUtils.isEmpty(sVersion)) {
			version.setText("W" + sVersion);
		} else {
			version.setText("获取失败");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case EX_FILE_PICKER_RESULT:
			if (data != null) {
				ExFilePickerParcelObject object = (ExFilePickerParcelObject) data
						.getParcelableExtra(ExFilePickerParcelObject.class
								.getCanonicalName());
				// With a single selection the joined name is just that file's name, appended to
				// the picker's path.
				if (object.count > 0) {
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < object.count; ++i) {
						buffer.append(object.names.get(i));
						if (i < object.count - 1)
							buffer.append(", ");
					}
					updateFile = new File(object.path + buffer.toString());
					new AlertDialogWrapper.Builder(this)
							.setTitle(getString(R.string.please_note))
							.setMessage(
									getString(R.string.gujian_shengji_tips,
											object.path, buffer.toString()))
							.setPositiveButton(R.string.determine,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// After confirmation the local upgrade begins with the
											// chosen updateFile.
											localStart(null);
										}
									})
							.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}
			}
			break;
		}
	}
}
