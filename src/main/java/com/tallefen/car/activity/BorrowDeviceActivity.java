/*
 * Lets a user type or scan a device serial number and ask that device's owner for permission to
 * borrow it. The next-step button, or a type-4 action-1 event, uppercases the serial and calls
 * checkUE with the stored user's session key. checkUeCallBack then branches on the reply state,
 * and state 5 leads through a confirmation dialog to requestAuth, which sends the request and
 * closes the screen on success. The scan button opens CaptureActivity with request code 20, and
 * its result fills the serial field. The CGDevice passed in decides whether the borrowLayout
 * section is visible; its handlers open the authorization record page or the share screen.
 * mProgressDialog is shared by dialog(), cancelDialog() and the lifecycle hooks.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.processbutton.iml.ActionProcessButton;
import com.google.zxing.client.android.CaptureActivity;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.CheckUeResponse;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

public class BorrowDeviceActivity extends BaseActivity {
	
	protected static final String TAG = "BorrowDeviceActivity";
	private EditText mSpiritNumberEditText = null;
	private MaterialDialog mProgressDialog = null;
	private ActionProcessButton mNextStep;
	private Button scanBtn;
	private InputMethodManager mInputMethodManager;
	private String mSn;
	private CGDevice mDevice;
	private CarWizardUser mCarWizardUser;
	private TextView inputTipsTxt;
	private LinearLayout borrowLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_add_device);
		init();
		mNextStep.setText(getString(R.string.activity_borrow_ue));
		inputTipsTxt.setText(getString(R.string.sn_borrow_input_tips));
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
	
	private void init() {
		mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// May be null when no device is passed; toAuthRecord and toShareCar check for that before
		// using it.
		mDevice = (CGDevice)getIntent().getSerializableExtra("CarWizardMessageObj");
		// Supplies the session key for every request; onEvent reloads it so a later check uses the
		// key stored at that moment.
		mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		mSpiritNumberEditText = (EditText) findViewById(R.id.terminalSerialNumber);
		mNextStep = (ActionProcessButton) findViewById(R.id.next_step);
		mNextStep.setMode(ActionProcessButton.Mode.ENDLESS);
		mNextStep.setColorScheme(getResources().getColor(R.color.gplus_color_4), 
				getResources().getColor(R.color.gplus_color_3), getResources().getColor(R.color.gplus_color_2), getResources().getColor(R.color.gplus_color_1));
		scanBtn = (Button)findViewById(R.id.scaner);
		inputTipsTxt = (TextView) findViewById(R.id.textView2);
		borrowLayout = (LinearLayout)findViewById(R.id.borrowLayout);
		// The section is shown only for a passed device whose getIsBind() is 0. A null device or
		// any other value hides it.
		if(mDevice != null && mDevice.getIsBind() == 0) {
			borrowLayout.setVisibility(View.VISIBLE);
		} else {
			borrowLayout.setVisibility(View.GONE);
		}
		mNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSn = mSpiritNumberEditText.getText().toString().trim();
				// An empty field sends nothing and shows no message.
				if(!TextUtils.isEmpty(mSn)) {
					// Uppercasing makes typed and scanned serials match regardless of case, for
					// example "ab12" becomes "AB12".
					mSn = mSn.trim().toUpperCase();
					CGAppClient.checkUE(BorrowDeviceActivity.this, mCarWizardUser.getmUserKey(), mSn, checkUeCallBack);
				}
			}
		});
		scanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The window token is taken from the serial field, so it does not depend on
				// which view holds focus.
				mInputMethodManager.hideSoftInputFromWindow(
							mSpiritNumberEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				Intent intent = new Intent();
				intent.setClass(BorrowDeviceActivity.this, CaptureActivity.class);
				// Request code 20 must match the case handled in onActivityResult.
				startActivityForResult(intent, 20);
			}
		});
	}
	
	/**
	 * After the base handling, an event of type 4 with action 1 repeats the serial check. It first
	 * reloads the user from the database and rereads the field, so the retry uses the current key
	 * and text.
	 */
	@Override
	public void onEvent(MyEvent event) {
		super.onEvent(event);
		switch(event.getType()) {
			case 4:
				switch (event.getActionID()) {
					case 1 : {
							mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
							mSn = mSpiritNumberEditText.getText().toString().trim();
							if(!TextUtils.isEmpty(mSn)) {
								mSn = mSn.trim().toUpperCase();
								CGAppClient.checkUE(this, mCarWizardUser.getmUserKey(), mSn, checkUeCallBack);
							}
						}break;
					
					default:
						break;
				}
				break;
		}
	}
	
	
	/**
	 * Every branch of onFailure and onSuccess cancels the progress dialog and re-enables the
	 * button that onStart disabled. Leaving either out would keep the button locked.
	 */
	HttpResponseHandler<CheckUeResponse> checkUeCallBack = new HttpResponseHandler<CheckUeResponse>() {
		@Override
		public void onStart() {
			dialog();
			mNextStep.setEnabled(false);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, CheckUeResponse response) {
			mNextStep.setEnabled(true);
			cancelDialog();
			if(response != null && response.getMessage() != null) {
				ToastUtil.showInfoToast(BorrowDeviceActivity.this, response.getMessage(), ToastUtil.Position.TOP);
			} else {
				ToastUtil.showErrorToast(BorrowDeviceActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString, CheckUeResponse response) {
			if(response != null) {
				// State 5 does not request directly; the user must confirm first, and only the
				// positive button calls requestAuth.
				if (response.getState() == 5) {
					cancelDialog();
					mNextStep.setEnabled(true);
					String tip = "是否向该设备拥有者发送借车请求？";
					new AlertDialogWrapper.Builder(BorrowDeviceActivity.this)
						.setTitle(getString(R.string.please_note))
						.setMessage(tip)
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								requestAuth();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				} else if(response.getState() == 3) {
					cancelDialog();
					mNextStep.setEnabled(true);
					ToastUtil.showInfoToast(BorrowDeviceActivity.this, "该设备还未被任何用户绑定", ToastUtil.Position.TOP);
				} else if (response.getState() == RespState.SESSION_TIME_OUT) {
					cancelDialog();
					mNextStep.setEnabled(true);
					EventBus.getDefault().post(new MyEvent(1, 3));
				} else {
					cancelDialog();
					mNextStep.setEnabled(true);
					// A server message appears in a dismissable alert rather than a toast; without
					// one, the generic network error toast is shown.
					if(response.getMessage() != null) {
						new AlertDialogWrapper.Builder(BorrowDeviceActivity.this)
						.setTitle(R.string.please_note)
						.setMessage(response.getMessage())
						.setNegativeButton(R.string.finish, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					} else {
						ToastUtil.showErrorToast(BorrowDeviceActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
					}
				}
			} else {
				cancelDialog();
				mNextStep.setEnabled(true);
				ToastUtil.showInfoToast(getApplicationContext(), getResources().getString(R.string.bind_failure), ToastUtil.Position.TOP);
			}
			
		}
	};
	
	
	
	/**
	 * Sends the borrow request with the same session key and the uppercased mSn used by checkUE.
	 * It uses showProgressDialog and cancelProgressDialog rather than dialog(), and builds a new
	 * CGAppClientPush for each call.
	 */
	private void requestAuth() {
		CGAppClientPush mCGAppClientPush = new CGAppClientPush();
		mCGAppClientPush.requestAuthorize(mCarWizardUser.getmUserKey(), mSn, new HttpResponseHandler<BaseResponse>() {


			@Override
			public void onStart() {
				showProgressDialog("授权请求发送中");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseResponse response) {
				cancelProgressDialog();
				ToastUtil.showErrorToast(BorrowDeviceActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, BaseResponse response) {
				cancelProgressDialog();
				if(response != null) {
					// State 0 shows a note formatted with the serial; confirming it finishes the
					// activity.
					if(response.getState() == 0) {
						new AlertDialogWrapper.Builder(BorrowDeviceActivity.this)
						.setTitle(getString(R.string.please_note))
						.setMessage(getString(R.string.attention_note, mSn))
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						}).show();
						
					} else if(response.getState() == RespState.SESSION_TIME_OUT) {
						// This timeout path posts MyEvent(3), unlike the MyEvent(1, 3) posted by
						// checkUeCallBack.
						EventBus.getDefault().post(new MyEvent(3));
					} else {
						if(response.getMessage() != null) {
							ToastUtil.showInfoToast(BorrowDeviceActivity.this, response.getMessage(), ToastUtil.Position.TOP);
						} else {
							ToastUtil.showErrorToast(BorrowDeviceActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
						}
					}
				} else {
					ToastUtil.showErrorToast(BorrowDeviceActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
				}
			}
			
		});
	}
	
	
	public void toAuthRecord(View view) {
		if(mDevice != null) {
			Intent intents = new Intent();
			intents.setClass(this, WebContentActivity.class);
			intents.putExtra("TAG_TITLE", "借车授权记录");
			// The page address carries the session key and the device's spirit serial as query
			// parameters appended to AppConfig.WEB_PAGE_URL.
			intents.putExtra("TAG_URL", AppConfig.WEB_PAGE_URL + "authorRecord.html?sessionId=" + mCarWizardUser.getmUserKey() + "&sn=" + mDevice.getSpiritSn());
			startActivity(intents);
		} else {
			ToastUtil.showInfoToast(this, "您还没有车，请先添加一辆车", ToastUtil.Position.TOP);
		}
	}
	
	public void toShareCar(View view) {
		if(mDevice != null) {
			Intent intents = new Intent();
			intents.setClass(this, ShareActivity.class);
			// SHARE_TYPE 2 and the device object are passed to ShareActivity under the same extra
			// key this screen reads its device from.
			intents.putExtra("SHARE_TYPE", 2);
			intents.putExtra("CarWizardMessageObj", mDevice);
			startActivity(intents);
		} else {
			ToastUtil.showInfoToast(this, "您还没有车，请先添加一辆车", ToastUtil.Position.TOP);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// These resets run for every returning request and result code, including a cancelled
		// scan, so the button and dialog never stay in their busy state after another screen
		// closes.
		mNextStep.setEnabled(true);
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
		switch (requestCode) {
		case 20:
			if (resultCode == RESULT_OK) {
				// The scanner returns the serial under "RESULT". setSelection puts the caret after
				// the last character, for example at 10 for a 10-character serial.
				String snNum = data.getExtras().getString("RESULT");
				mSpiritNumberEditText.setText(snNum);
				mSpiritNumberEditText.setSelection(snNum.length());
			}
			break;
		}
	}
	
	/**
	 * Progress 1 shows the endless animation and 0 clears it; only the serial field is locked
	 * here, not the button.
	 */
	private void setWidgetState(boolean enable) {
		if(enable) {
			mNextStep.setProgress(0);
		} else {
			mNextStep.setProgress(1);
		}
		mSpiritNumberEditText.setEnabled(enable);
	}
	
	void dialog() {
		// A new dialog is built only when none is showing, so repeated onStart calls do not stack
		// dialogs.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = new MaterialDialog.Builder(this)
				.content(getString(R.string.order_wait))
				.progress(true, 0)
				.cancelable(true)
				.show();
		};
	}
	
	void cancelDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}
	
	@Override
	protected void onStop() {
		// Cancelling on stop and on destroy keeps the progress dialog from staying attached once
		// the activity leaves the screen.
		super.onStop();
		cancelDialog();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelDialog();
	}
	
}
