/*
 * Pairs a Bluetooth remote key with a car device. It fetches an authorization code from the
 * server, auto-connects over Bluetooth, and looks up the connected key on the server. It then
 * writes the car's MAC address and the authorization code to the key through the SPIRIT_SET_PARAM
 * characteristic, and confirms the binding with the server. Control moves from callback to
 * callback: connect, onDeviceConnected, getBTKeyInfoCallBack, the acknowledgements in
 * parseBLE_MCU, then bindBTKeyCallBack. Each write is retried until the key acknowledges it. The
 * acknowledgement flags are volatile and shared with timer threads, and the retry timers are
 * guarded by the activity's monitor.
 */
package com.tallefen.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.AuthCodeResponse;
import com.tallefen.car.model.BTKeyInfo;
import com.tallefen.car.model.BTKeyResponse;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.WhiteListBean;
import com.tallefen.car.util.CHexConver;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class BTKeyConfigActivity extends BTKeyActivateActivity implements View.OnClickListener{

	public static final String BTKEY_CONFIG_THREE = "BKCT";
	private CGDevice mDevice;
	private BTKeyInfo btKeyInfo;
	ImageView imageView;
	TextView tipsText;
	CircularProgressBar progressBar;
	CarWizardUser mCarWizardUser;
	View actionProgressView;
	private int actionFlowType;
	/**
	 * Set from BLE replies and read from Timer threads, hence volatile; both must be true before
	 * the binding is confirmed.
	 */
	volatile boolean configCarMacOK = false;
	volatile boolean configAuthCodeOK = false;
	/**
	 * Set in onDestroy so that any retry already queued on a timer or the main looper returns at
	 * once instead of writing again.
	 */
	private volatile boolean mConfigStopped = false;
	/**
	 * Makes sure onResume starts the connect cycle only on the first resume, not each time the
	 * screen comes back.
	 */
	private boolean mConnectStarted = false;

	Timer mTimerAuthCodeConfig ;
	Timer mTimerMacConfig;
	/**
	 * Authorization code bytes, Base64-decoded in connect; cycleConfigAuthCode sends them to the
	 * key, so connect must succeed before that write.
	 */
	byte [] code;
	public static final int REQUEST_BTKEY_CONFIG = 12;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
        actionFlowType = getIntent().getIntExtra("ACTION_FLOW_TYPE", 0);
		// The intent extras are read before the layout, and mDevice must be present: connect and
		// later steps call mDevice.getSpiritSn() without a null check.
		setContentView(R.layout.activity_btkey_config);
		imageView = (ImageView) findViewById(R.id.ic_btkey_view);
		tipsText = (TextView) findViewById(R.id.note_textview);
		progressBar = (CircularProgressBar) findViewById(R.id.progressBar);
		mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		btKeyInfo = new BTKeyInfo();
		addTips();
		// Must run before setLoadingState, which needs actionProgressView inflated here.
		initActionProgress();
		setLoadingState(true);
		ActionBar actionBar = getSupportActionBar();
		// These calls come after initActionProgress because setDisplayOptions(int) replaces every
		// display option, which clears the home and up flags until they are set again here.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
	}

	/**
	 * Swaps the "[img]" placeholder in the tip string for a 24dp icon; if the string lacks the
	 * placeholder, indexOf gives -1 and setSpan throws.
	 */
	private void addTips(){
		Drawable drawable = getResources().getDrawable(R.drawable.ic_btkey_search);
		String tips = getString(R.string.btkey_config_tips);
		drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.image_size_24) ,
				getResources().getDimensionPixelSize(R.dimen.image_size_24));
		SpannableString spannable = new SpannableString(tips);
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
		spannable.setSpan(span, tips.indexOf("[img]"),
				tips.indexOf("[img]") + "[img]".length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tipsText.setText(spannable);
	}

	public void initActionProgress() {
		ActionBar actionBar = getSupportActionBar();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.RIGHT;
		actionProgressView = getLayoutInflater().inflate(R.layout.actionbar_indeterminate_progress, null, false);
		actionBar.setCustomView(actionProgressView, lp);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
	}

	public void setLoadingState(boolean refreshing) {
		if (refreshing) {
			actionProgressView.setVisibility(View.VISIBLE);
		} else {
			actionProgressView.setVisibility(View.GONE);
		}
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * On the first resume, any auto-connect still running from an earlier screen is stopped before
	 * connect() starts a new cycle.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!mConnectStarted) {
			mConnectStarted = true;
			BluetoothProxy.getInstance().stopAutoConnect(this);
			connect();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		BluetoothProxy.getInstance().stopAutoConnect(this);
		// With flow type 999 the user returns to a new MainActivity, and a "finish" broadcast is
		// sent instead of finishing only this screen.
		if (actionFlowType == 999) {
			startNewMainActivity();
		}else{
			finish();
		}
		return true;

	}
	/**
	 * 开启新的activity
	 */
	public void startNewMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// Stores the device's spirit SN in preferences before MainActivity starts.
		PreferenceUtils.setPrefString(this, "spiritSn", mDevice.getSpiritSn());
		startActivity(intent);
		Intent it = new Intent("finish");
		this.sendBroadcast(it);
	}


	@Override
	public void onEvent(MyEvent event) {
		super.onEvent(event);
		int type = event.getType();
		int actionId = event.getActionID();
		switch (type) {
			// Event type 4 with action 18 restarts the whole cycle, including a fresh
			// authorization code request.
			case 4:
				switch (actionId) {
					case 18:
						connect();
						break;
					default:
						break;
				}
				break;
		}
	}

	@Override
	protected void connect() {

		// The user is read from the database again on each call, so the user key sent is the one
		// currently stored.
		mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		CGAppClientPush ccp = new CGAppClientPush();
		ccp.getAuthorizeCode(mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(), new HttpResponseHandler<AuthCodeResponse>() {
			@Override
			public void onStart() {
				setStatus("获取授权码...");

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, AuthCodeResponse errorResponse) {
				if (errorResponse != null) {
					ToastUtil.showInfoToast(BTKeyConfigActivity.this, errorResponse.getMessage(), ToastUtil.Position.TOP);
				} else {
					ToastUtil.showInfoToast(BTKeyConfigActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
				}
				finish();
			}


			@Override
			public void onSuccess(int statusCode, Header[] headers, String s, AuthCodeResponse response) {
				if (response != null) {
					// State 0 is success: the decoded code is kept for the later auth-code write,
					// and auto-connect reports back to this activity through its callbacks. A
					// session timeout posts an event instead of finishing.
					if (response.getState() == 0) {
						setStatus("开始连接蓝牙遥控器...");
						code = Base64.decode(response.getData().getCode(), Base64.DEFAULT);
						BluetoothProxy.getInstance().autoConnect(BTKeyConfigActivity.this, BTKeyConfigActivity.this);
					} else if (response.getState() == RespState.SESSION_TIME_OUT) {
						EventBus.getDefault().post(new MyEvent(18, 3));
					}else{
						if (response.getMessage() != null) {
							ToastUtil.showInfoToast(BTKeyConfigActivity.this, "" + response.getMessage(), ToastUtil.Position.TOP);
						}else{
							ToastUtil.showInfoToast(BTKeyConfigActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
						}
						finish();
					}
				}else{
					ToastUtil.showInfoToast(BTKeyConfigActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
					finish();
				}
			}
		});

	}

	@Override
	public void notFind(String s) {
		setLoadingState(false);
		// A dialog that cannot be cancelled: "exit" stops auto-connect and closes the screen,
		// while "retry" calls connect, which asks for a new authorization code before scanning
		// again.
		new AlertDialogWrapper.Builder(this).setTitle(getString(R.string.please_note)).
				setMessage("未搜索到蓝牙遥控器。").setCancelable(false)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						BluetoothProxy.getInstance().stopAutoConnect(BTKeyConfigActivity.this);
						finish();
					}
				}).setNegativeButton("重试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				setLoadingState(true);
				connect();
			}
		}).show();
	}

	@Override
	public void startScan(String s) {
		super.startScan(s);

		setStatus("正在搜索蓝牙遥控器...");
		ToastUtil.showInfoToast(this, "正在搜索蓝牙遥控器...", ToastUtil.Position.TOP);
	}

	@Override
	protected String createUploadData() {
		return null;
	}

	@Override
	protected void authOK() {

	}

	@Override
	protected void setStatus(CharSequence subTitle) {

	}

	@Override
	public void onDeviceConnected(String deviceName, String deviceAddr) {
		super.onDeviceConnected(deviceName, deviceAddr);
		// This class declares its own private mDevice, which hides the base-class field, so the
		// device is copied into the inherited field for the base class's own use.
		super.mDevice = mDevice;
		// The connected device's name serves as the key's SN for the server lookup.
		btKeyInfo.setSn(deviceName);
		CGAppClient.getBTKeyInfo(this, mCarWizardUser.getmUserKey(), btKeyInfo.getSn(), mDevice.getSpiritSn(),
				getBTKeyInfoCallBack);
	}

	@Override
    protected void parseMCU(byte[] _CTL_data) {
        // Takes bytes 18 and 19 as the command; a frame shorter than 18 bytes makes copyOfRange
        // throw.
        byte[] command = Arrays.copyOfRange(_CTL_data, 18, 20);
        if ((command[0]&0xFF) == 0x96){
            if ((command[1] & 0xFF) == 0x00) {
            	
            }
        }
    }

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void parseBLE_MCU(Bundle mBundle, byte[] receiveData) {
		String uuid = mBundle.getString("uuid");
		mBundle.getString("dataFrom");
		// Only replies from the SPIRIT_SET_PARAM characteristic are handled. A valid reply is two
		// bytes, the command id then a status, where 0 means success.
		if (receiveData != null&& uuid.equals(CGGattAttributes.SPIRIT_SET_PARAM)) {
			if (receiveData.length == 2) {
				// 检查指令结果
				switch (receiveData[0]) {
				case 0x01:
					if (receiveData[1] == 0x00) {
						
						configCarMacOK = true;
						synchronized (this) {
							if (mTimerMacConfig != null) {
								mTimerMacConfig.cancel();
								mTimerMacConfig = null;
							}
						}
						// The auth code is sent only after the MAC write is acknowledged, so the
						// two writes always run in this order.
						cycleConfigAuthCode();
					} else {
						ToastUtil.showErrorToast(getApplicationContext(),
								"写入地址配置失败", ToastUtil.Position.TOP);
						finish();
					}
					break;
				case 0x02:
					if (receiveData[1] == 0x00) {
						configAuthCodeOK = true;
						synchronized (this) {
							if (mTimerAuthCodeConfig != null) {
								mTimerAuthCodeConfig.cancel();
								mTimerAuthCodeConfig = null;
							}
						}
					} else {
						ToastUtil.showErrorToast(getApplicationContext(),
								"写入授权配置失败", ToastUtil.Position.TOP);
						finish();
					}
					break;
				default:
					break;
				}

				if (configCarMacOK && configAuthCodeOK) {
					// The flags are cleared before the server call, so a "configure again" run
					// starts from a clean state.
					configCarMacOK = false;
					configAuthCodeOK = false;
					CGAppClient.confirmBTKey(this, mCarWizardUser.getmUserKey(), btKeyInfo.getSn(), mDevice.getSpiritSn(),
							bindBTKeyCallBack);
				}
			} else {
				ToastUtil.showErrorToast(getApplicationContext(),
						"配置蓝牙遥控器失败", ToastUtil.Position.TOP);
				finish();
			}
		}
	}

	/**
	 * Sends the MAC write and then replaces any pending retry timer. Unless the write was already
	 * acknowledged, it schedules a new attempt 2 s later, plus a quicker 200 ms attempt when the
	 * send itself failed. Acknowledgement in parseBLE_MCU stops the loop.
	 */
	private synchronized void cycleConfigMacAddess(final byte macIndex) {
		if (mConfigStopped) {
			return;
		}
		boolean isSuccess = BTProtocol.configMacAddess(
				CGGattAttributes.SPIRIT_SET_PARAM, (byte) 1,
				macIndex,
				CHexConver.hexStr2Bytes(mDevice.getMac2().toUpperCase().replace(":", "")));
		// This also runs when a timer task calls back in, and cancelling the Timer that is running
		// the task is allowed.
		if (mTimerMacConfig != null) {
			mTimerMacConfig.cancel();
			mTimerMacConfig = null;
		}
		if (configCarMacOK) {
			return;
		}
		mTimerMacConfig = new Timer();
		mTimerMacConfig.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!configCarMacOK) {
					cycleConfigMacAddess(macIndex);
				}
			}
		}, 2000);

		if (!isSuccess) {
			// may run on the timer thread, so post to the main looper
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!configCarMacOK) {
						cycleConfigMacAddess(macIndex);
					}
				}
			}, 200);
		}

	}

	/**
	 * Same retry pattern as the MAC write, using the code bytes fetched in connect and command id
	 * 2, which matches the 0x02 acknowledgement.
	 */
	private synchronized void cycleConfigAuthCode() {
		if (mConfigStopped) {
			return;
		}

		boolean isSuccess = BTProtocol.configAuthCode(
				CGGattAttributes.SPIRIT_SET_PARAM, (byte) 2,
				code);

		if (mTimerAuthCodeConfig != null) {
			mTimerAuthCodeConfig.cancel();
			mTimerAuthCodeConfig = null;
		}
		if (configAuthCodeOK) {
			return;
		}
		mTimerAuthCodeConfig = new Timer();
		mTimerAuthCodeConfig.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!configAuthCodeOK) {
					cycleConfigAuthCode();
				}
			}
		}, 2000);
		

		if (!isSuccess) {
			// may run on the timer thread, so post to the main looper
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!configAuthCodeOK) {
						cycleConfigAuthCode();
					}
				}
			}, 200);
		}

	}

	@Override
	protected void lostConnect() {
		ToastUtil.showInfoToast(this, "连接丢失,请重试!", ToastUtil.Position.TOP);
		finish();
	}

	@Override
	public void onDeviceDisconnectedForTimeOut() {
		super.onDeviceDisconnectedForTimeOut();
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request to enable Bluetooth (0x181) is answered by the base class, which connects
		// once if the user turns it on.
		if (requestCode == 11 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	HttpResponseHandler<BTKeyResponse> getBTKeyInfoCallBack = new HttpResponseHandler<BTKeyResponse>() {

		// Stays null if the activity was already finishing in onStart, which is why both result
		// paths check it before dismissing.
		MaterialDialog mProgressDialog;

		@Override
		public void onStart() {
			String msg ="检查蓝牙遥控器";
			if (!BTKeyConfigActivity.this.isFinishing()) {
				mProgressDialog = new MaterialDialog.Builder(BTKeyConfigActivity.this).
						content(msg).progress(true, 0).cancelable(false).show();
			}

		}

		@Override
		public void onFailure(int i, Header[] headers, Throwable throwable, String s, BTKeyResponse errorResponse) {
			if (mProgressDialog != null){
				mProgressDialog.dismiss();
			}
			if (errorResponse != null && errorResponse.getMessage() != null) {
				ToastUtil.showInfoToast(BTKeyConfigActivity.this, errorResponse.getMessage(), ToastUtil.Position.TOP);
			} else {
				ToastUtil.showInfoToast(BTKeyConfigActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
			}
			finish();
		}


		@Override
		public void onSuccess(int i, Header[] headers, String s, BTKeyResponse response) {
			if (mProgressDialog != null){
				mProgressDialog.dismiss();
			}
			if (response != null) {
			if (response.getState() == 0) {
					// The server's data object replaces btKeyInfo, so the SN found at connect time
					// is copied onto it first; otherwise it would be lost before confirmBTKey.
					response.getData().setSn(btKeyInfo.getSn());
					btKeyInfo = response.getData();
					byte macIndex;
					// The server index arrives as a string: parseInt throws on non-numeric text,
					// and the byte cast keeps only the low 8 bits of server2ue's result.
					macIndex = (byte) WhiteListBean.server2ue(Integer.parseInt(btKeyInfo.getIndex()));
					cycleConfigMacAddess(macIndex);
			}else if (response.getState() == RespState.SESSION_TIME_OUT) {
					EventBus.getDefault().post(new MyEvent(13, 3));
			}else{
				// With a server message, the user chooses between retrying the full connect cycle
				// and closing; without one, a generic network toast is shown and the screen
				// closes.
				if (response.getMessage() != null) {
					BTKeyConfigActivity.this.setLoadingState(false);

					new AlertDialogWrapper.Builder(BTKeyConfigActivity.this).setTitle(R.string.please_note)
							.setMessage(response.getMessage())
							.setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									BTKeyConfigActivity.this.setLoadingState(true);
									BTKeyConfigActivity.this.connect();

								}
							}).setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							}).

							show();
				}else{
					ToastUtil.showInfoToast(BTKeyConfigActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
					finish();
				}
			}
		}else{
				ToastUtil.showInfoToast(BTKeyConfigActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
				finish();
		}

	}
	};

	HttpResponseHandler<BaseResponse> bindBTKeyCallBack = new HttpResponseHandler<BaseResponse>(){

		@Override
		public void onStart() {

		}

		@Override
		public void onFailure(int i, Header[] headers, Throwable throwable, String s, BaseResponse errorResponse) {
			// A failure body without a message closes the screen without a toast.
			if (errorResponse == null) {
				ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.net_exception), ToastUtil.Position.TOP);
			}else if(errorResponse.getMessage() != null){
				ToastUtil.showInfoToast(getApplicationContext(), errorResponse.getMessage(), ToastUtil.Position.TOP);
			}
			finish();
		}


		@Override
		public void onSuccess(int i, Header[] headers, String s, BaseResponse response) {
			if (response != null) {
				if (response.getState() == 0){
					// On success the Bluetooth link is dropped before the dialog appears. Device
					// type 4 gets its own success text, and "configure again" restarts from a new
					// authorization code.
					BluetoothProxy.getInstance().disConnect();
					setLoadingState(false);
					String bindSuccessTips = getString(R.string.bind_bt_key_success);
					if (mDevice.getType() == 4) {
						bindSuccessTips = getString(R.string.bind_bt410_key_success);
					}
					new AlertDialogWrapper.Builder(BTKeyConfigActivity.this).setCancelable(false).setTitle(getString(R.string.please_note))
							.setMessage(bindSuccessTips)
							.setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									BluetoothProxy.getInstance().stopAutoConnect(BTKeyConfigActivity.this);
									dialog.dismiss();
									finish();
								}
							}).setNegativeButton(R.string.config_bt_key_again, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BluetoothProxy.getInstance().stopAutoConnect(BTKeyConfigActivity.this);
							dialog.dismiss();
							setLoadingState(true);
							connect();
						}
					}).show();
				}else{
					if (response.getMessage() != null) {
						ToastUtil.showInfoToast(getApplicationContext(), response.getMessage(), ToastUtil.Position.TOP);
					}
					finish();
				}

			}else{
				// A null response counts as a configuration failure and closes the screen.
				ToastUtil.showInfoToast(getApplicationContext(), getResources().getString(R.string.btkey_config_failure), ToastUtil.Position.TOP);
				finish();
			}
		}
	};

	public void onCancel(View v){
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BluetoothProxy.getInstance().stopAutoConnect(this);
		// The flag is set before the timers are cancelled, inside the same monitor the retry
		// methods lock, so a retry already running finishes first and any later one exits early.
		mConfigStopped = true;
		synchronized (this) {
			if (mTimerMacConfig != null) {
				mTimerMacConfig.cancel();
				mTimerMacConfig = null;
			}
			if (mTimerAuthCodeConfig != null) {
				mTimerAuthCodeConfig.cancel();
				mTimerAuthCodeConfig = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
