/*
 * Collects a phone number to bind to a third-party login, checks it locally, then asks the server
 * through checkAccount whether the number is known. While the request runs, checkAccountListener
 * locks the button and the phone field. The reply's state decides the next screen: 1 goes to
 * registration and 0 goes to login. Both reuse the intent that started this activity, so its
 * extras travel on with the phone number and an "FT" marker. Other states show a toast. Up
 * navigation shows a cancellation toast named by the platform's numeric code, then closes.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.processbutton.iml.ActionProcessButton;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.custom.PhoneNumEditText;
import com.tallefen.car.model.ResponseJsonObj;
import com.tallefen.car.model.ThirdPlatformInfo;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

public class BindMobileNumActivity extends BaseActivity implements View.OnClickListener {
	
	public static final int REQUEST_BIND_MOBILE_CODE = 222;
	private PhoneNumEditText registPhoneNumTxt;
	private ActionProcessButton getVerifyCodeBtn;
	private MaterialDialog mProgressDialog;
	private ThirdPlatformInfo thirdPlatformInfo;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_bind_mobile_num);
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		// Both checks are needed because the extra may be absent and the platform text may be
		// empty. Codes other than 0, 1 and 2 show no toast, but the activity still finishes below.
		if(thirdPlatformInfo != null && !TextUtils.isEmpty(thirdPlatformInfo.getPlatform())) {
			int platform = Integer.parseInt(thirdPlatformInfo.getPlatform());
			switch(platform) {
				case 2:
					ToastUtil.showInfoToast(this, getString(R.string.cancel_platform_login, getString(R.string.wx_label)), ToastUtil.Position.TOP);
					break;
				case 1:
					ToastUtil.showInfoToast(this, getString(R.string.cancel_platform_login, getString(R.string.qq_label)), ToastUtil.Position.TOP);
					break;
				case 0:
					ToastUtil.showInfoToast(this, getString(R.string.cancel_platform_login, getString(R.string.wb_label)), ToastUtil.Position.TOP);
					break;
			}
		}
		finish();
		return true;
	}
	
	public void init() {
		// Stays null when the starting intent lacks this extra; onSupportNavigateUp guards for
		// that.
		thirdPlatformInfo = getIntent().getParcelableExtra("ThirdPlatformInfo");
		registPhoneNumTxt = (PhoneNumEditText)findViewById(R.id.registPhoneNum);
		getVerifyCodeBtn = (ActionProcessButton)findViewById(R.id.getVerifyCodeBtn);
		// In ENDLESS mode any progress between 1 and 99 shows the looping animation, and
		// setWidgetState relies on this.
		getVerifyCodeBtn.setMode(ActionProcessButton.Mode.ENDLESS);
		getVerifyCodeBtn.setColorScheme(getResources().getColor(R.color.gplus_color_4), 
				getResources().getColor(R.color.gplus_color_3), getResources().getColor(R.color.gplus_color_2), getResources().getColor(R.color.gplus_color_1));
		getVerifyCodeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.getVerifyCodeBtn: {
				// The trimmed text is only used for validation here; the success handler reads the
				// field again when it forwards the number.
				String registPhoneNum = registPhoneNumTxt.getmText().trim();
				if (TextUtils.isEmpty(registPhoneNum)) {
					ToastUtil.showInfoToast(BindMobileNumActivity.this, getString(R.string.toast_inputname), ToastUtil.Position.TOP);
				} else if (!Common.isPhoneNumberValid(registPhoneNum)) {
					ToastUtil.showInfoToast(BindMobileNumActivity.this, getString(R.string.not_phone_num), ToastUtil.Position.TOP);
				} else {
					// No request is sent when the number is empty or fails
					// Common.isPhoneNumberValid; the user sees a toast instead.
					CGAppClient.checkAccount(this, registPhoneNum, checkAccountListener);
				}
			}break;
				
		}
	}
	
	/**
	 * Progress 1 starts the endless animation and progress 0 returns the button to its idle look.
	 * The phone field is locked together with the button, so the number cannot change while the
	 * check is in flight.
	 */
	private void setWidgetState(boolean enable) {
		if(enable) {
			getVerifyCodeBtn.setProgress(0);
		} else {
			getVerifyCodeBtn.setProgress(1);
		}
		getVerifyCodeBtn.setEnabled(enable);
		registPhoneNumTxt.setEnabled(enable);
	}
	
	public void dialog(String msg) {
		mProgressDialog = new MaterialDialog.Builder(this)
			.content(msg)
			.progress(true, 0)
			.cancelable(true)
			.show();
	}
	
	public void cancelDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}
	
	
	/**
	 * onStart locks the widgets, and every failure and success path ends by unlocking them so the
	 * user can retry.
	 */
	HttpResponseHandler<ResponseJsonObj> checkAccountListener = new HttpResponseHandler<ResponseJsonObj>() {
		@Override
		public void onStart() {
			setWidgetState(false);
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, ResponseJsonObj response) {
			setWidgetState(true);
			if(response != null && response.getMessage() != null) {
				ToastUtil.showInfoToast(BindMobileNumActivity.this, response.getMessage(), ToastUtil.Position.TOP);
			} else {
				ToastUtil.showErrorToast(BindMobileNumActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
			}
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString, ResponseJsonObj response) {
			if(response != null) {
				switch(response.getState()) {
					case 1: {
						// getIntent() returns the intent that launched this screen, so existing
						// extras such as ThirdPlatformInfo are kept. setClass only retargets it.
						Intent intent = getIntent();
						intent.putExtra("FT", "BMN");
						intent.putExtra("phoneNum", registPhoneNumTxt.getmText());
						intent.setClass(BindMobileNumActivity.this, RegisterStepOneActivity.class);
						startActivity(intent);
						}break;
						
					case 0: {
						Intent intent = getIntent();
						intent.putExtra("FT", "BMN");
						intent.putExtra("phoneNum", registPhoneNumTxt.getmText());
						intent.setClass(BindMobileNumActivity.this, UserLoginActivity.class);
						startActivity(intent);
						}break;
						
					// State 2 gets a fixed local message and ignores any server message.
					case 2: {
						ToastUtil.showErrorToast(BindMobileNumActivity.this, getString(R.string.phone_num_error), ToastUtil.Position.TOP);
						}break;
						
					default: {
							if(response.getMessage() != null) {
								ToastUtil.showInfoToast(BindMobileNumActivity.this, response.getMessage(), ToastUtil.Position.TOP);
							} else {
								ToastUtil.showErrorToast(BindMobileNumActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
							}
						}break;
				}
			} else {
				ToastUtil.showErrorToast(BindMobileNumActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
			}
			// Also runs after startActivity in states 0 and 1, so the widgets are usable again if
			// the user comes back.
			setWidgetState(true);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
	}
	
}
