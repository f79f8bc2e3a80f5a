/*
 * Second login step: shows the phone number from the launching intent, takes a password and signs
 * in with it. A successful login replaces the stored user record and then fetches the UE list.
 * Only when that second request succeeds is the list saved and MainActivity opened. Until then the
 * form stays disabled. Either request's failure re-enables it through setWidgetState. From here
 * the user can also register, recover the password or switch user, each through another activity.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.processbutton.iml.ActionProcessButton;
import com.orhanobut.logger.Logger;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.AccountBean;
import com.tallefen.car.model.ResponseJsonObj;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.AndroidTool;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.PushUtils;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

/**
 * 登录第二步，输入密码
 */
public class LoginStepTwoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Sent under the "CFF" key when opening RegisterStepTwoActivity for password recovery.
	 */
	public static final String COME_FORM = "LSTA";
	private ActionProcessButton loginBtn;
	private EditText pwdTxt;
	private TextView phoneNumTxt;
	private TextView fastRegisterTxt;
	private TextView forgotPwdTxt;
	/**
	 * Read once in init from the "phoneNum" extra; used as the login account and saved as the
	 * stored user name.
	 */
	private String phoneNum;
	private LinearLayout registerPageCome;
	private LinearLayout loginPageCome;
	private TextView registerPageComeRow1;
	private TextView registerPageComeRow2;
	private MaterialDialog mProgressDialog;
	private static final String TAG = "LoginStepTwoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_login_step_two);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.switch_user_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// Opens UserLoginActivity, and finish() removes this screen so Back does not return to it.
		case (R.id.menu_switch_user): {
			Intent intent = new Intent();
			intent.setClass(this, UserLoginActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		default:
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	public void init() {

		pwdTxt = (EditText) findViewById(R.id.password);
		loginBtn = (ActionProcessButton) findViewById(R.id.loginStep);
		// In ENDLESS mode, setWidgetState uses progress 1 to show the busy animation and 0 to
		// restore the normal button.
		loginBtn.setMode(ActionProcessButton.Mode.ENDLESS);
		loginBtn.setColorScheme(getResources().getColor(R.color.gplus_color_4),
				getResources().getColor(R.color.gplus_color_3), getResources()
						.getColor(R.color.gplus_color_2), getResources()
						.getColor(R.color.gplus_color_1));
		phoneNumTxt = (TextView) findViewById(R.id.phoneNumTxt);
		fastRegisterTxt = (TextView) findViewById(R.id.fastRegister);
		forgotPwdTxt = (TextView) findViewById(R.id.forgotPwd);
		registerPageCome = (LinearLayout) findViewById(R.id.registerPageCome);
		loginPageCome = (LinearLayout) findViewById(R.id.loginPageCome);
		registerPageComeRow1 = (TextView) findViewById(R.id.rowOneTxt);
		registerPageComeRow2 = (TextView) findViewById(R.id.rowTwoTxt);
		loginBtn.setOnClickListener(this);
		fastRegisterTxt.setOnClickListener(this);
		forgotPwdTxt.setOnClickListener(this);
		// The launching intent must carry extras with a "phoneNum" string, because the bundle is
		// used without a null check.
		Bundle bundle = getIntent().getExtras();
		phoneNum = bundle.getString("phoneNum");
		phoneNumTxt.setText(Common.formatPhoneNum(phoneNum));
		String comePage = bundle.getString("PJC");// 说明此activity来自哪个页面
		if (comePage != null) {
			// "RPC" shows the register banner with the formatted number and hides the login
			// banner. "DC", any other value or no value keeps the layout as inflated.
			if (comePage.equals("RPC")) {
				registerPageComeRow1.setText(getString(R.string.preTxt)
						+ Common.formatPhoneNum(phoneNum)
						+ getString(R.string.sufTxt));
				registerPageComeRow2.setText(getString(R.string.rowTwo));
				registerPageCome.setVisibility(View.VISIBLE);
				loginPageCome.setVisibility(View.GONE);
			} else if (comePage.equals("DC")) {

			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.loginStep) { // login

			final String pwd = pwdTxt.getText().toString();
			// An empty password is ignored silently: no request, no message.
			if (TextUtils.isEmpty(pwd)) {
				return;
			}

			// When offline, only a toast is shown and the widgets were never disabled, so the user
			// can retry.
			if (AndroidTool.checkNetWork(this)) {
				CGAppClient.newLogin(this, phoneNum, pwd, loginListener);
			} else {
				ToastUtil.showInfoToast(this,
						getString(R.string.net_exception),
						ToastUtil.Position.TOP);
			}

		} else if (v.getId() == R.id.fastRegister) { // 注册新用户
			Intent intent = new Intent();
			intent.setClass(this, RegisterStepOneActivity.class);
			// A RESULT_OK from this request is handled in onActivityResult.
			startActivityForResult(intent, RegisterStepOneActivity.REQUEST_REGISTER_STEP_ONE);

		} else if (v.getId() == R.id.forgotPwd) { // forgot PWD
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("FT", "FA");
			bundle.putString("CFF", COME_FORM);
			AccountBean accountBean = new AccountBean();
			accountBean.setPhoneNum(phoneNum);
			bundle.putSerializable("ACCBEAN", accountBean);
			intent.putExtras(bundle);
			intent.setClass(this, RegisterStepTwoActivity.class);
			startActivityForResult(intent, 111);

		} else {
			// Any other clicked view is logged and the activity closes.
			Logger.i("invalid view id:" + String.valueOf(v.getId()));
			finish();
		}
	}

	/**
	 * Handles the login response. State 0 chains into the UE list request, so the form stays
	 * disabled past this handler.
	 */
	HttpResponseHandler<ResponseJsonObj> loginListener = new HttpResponseHandler<ResponseJsonObj>() {

		@Override
		public void onStart() {
			// Locks the password field and starts the button animation while the request runs.
			setWidgetState(false);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				ResponseJsonObj response) {
			setWidgetState(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, final ResponseJsonObj response) {
			if (response != null) {
				if (response.getState() == 0) {
					// State 0 means the login was accepted.
					BaseActivity.ALLOW_ENTER = true;
					String password = pwdTxt.getText().toString();
					// The old user row is deleted before the insert, so only the newly logged-in
					// account remains stored. The password is re-read from the field, which is
					// disabled and so still holds what was sent.
					CarWizardDBHelper.getInstance().delectCarWizardUser();
					CarWizardUser mCarWizardUser = new CarWizardUser();
					mCarWizardUser.setmUserKey(response.getData().getUserKey());
					mCarWizardUser.setmUserName(phoneNum);
					mCarWizardUser.setmPassword(password);
					CarWizardDBHelper.getInstance().insertCarWizardUser(
							mCarWizardUser);
					// No re-enable here. getUEListListener restores the widgets when this request
					// finishes either way.
					CGAppClient.getUEList(LoginStepTwoActivity.this,
							mCarWizardUser.getmUserKey(), getUEListListener);

					// 绑定设备到服务器
					if (PushUtils.hasBind(LoginStepTwoActivity.this)) {
						CGAppClientPush mCGAppClientPush = new CGAppClientPush();
						mCGAppClientPush.bindDevice(mCarWizardUser.getmUserKey(), 
								PushUtils.getDeviceID(LoginStepTwoActivity.this));
					}
				} else if (response.getState() == 2) {
					setWidgetState(true);
				} else {
					setWidgetState(true);
					ToastUtil.showInfoToast(getApplicationContext(),
							getString(R.string.login_fail),
							ToastUtil.Position.TOP);
				}
			} else {
				setWidgetState(true);
				ToastUtil.showErrorToast(getApplicationContext(),
						getString(R.string.net_exception),
						ToastUtil.Position.TOP);

			}

		}

	};

	/**
	 * Handles the UE list fetched right after a successful login, which is the last step before
	 * entering MainActivity.
	 */
	HttpResponseHandler<UEListBean> getUEListListener = new HttpResponseHandler<UEListBean>() {

		@Override
		public void onStart() {
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString, UEListBean response) {
			setWidgetState(true);

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, UEListBean response) {
			// Re-enabling comes first, so the form is usable again even when a null response
			// returns early.
			setWidgetState(true);
			if (response == null) {
				ToastUtil.showErrorToast(getApplicationContext(),
						getString(R.string.net_exception),
						ToastUtil.Position.TOP);
				return;
			}
			// Saved before MainActivity starts, so the data is stored when the next screen opens.
			response.saveInDB(getApplicationContext());
			
			ToastUtil.showSuccessToast(LoginStepTwoActivity.this,
					getString(R.string.login_success), ToastUtil.Position.TOP);

			Intent intent = new Intent();
			intent.setClass(LoginStepTwoActivity.this, MainActivity.class);

			LoginStepTwoActivity.this.startActivity(intent);
			// Closes the login screen so Back from MainActivity does not return to it.
			LoginStepTwoActivity.this.finish();
		}
	};

	/**
	 * true gives progress 0 and enables the password field; false gives progress 1 and disables
	 * it. Only these two widgets change.
	 */
	private void setWidgetState(boolean enable) {
		if (enable) {
			loginBtn.setProgress(0);
		} else {
			loginBtn.setProgress(1);
		}
		pwdTxt.setEnabled(enable);
	}

	/**
	 * Builds and immediately shows an indeterminate, cancelable progress dialog, keeping it in
	 * mProgressDialog for cancelDialog.
	 */
	void dialog() {
		mProgressDialog = new MaterialDialog.Builder(this).content("登陆中...")
				.progress(true, 0).cancelable(true).show();
	}

	void cancelDialog() {
		// The null check covers the case where dialog() was never called.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any open progress dialog is dismissed on every returned result, whatever the request
		// code.
		cancelDialog();
		switch (requestCode) {

		case RegisterStepOneActivity.REQUEST_REGISTER_STEP_ONE:
			// After registration succeeds, UserLoginActivity opens with KEY_REFRESH set to true
			// and this screen closes. Other result codes leave this screen as it was.
			if (resultCode == RESULT_OK) { // 注册成功，跳转到用户登陆页面
				Intent intent = new Intent();
				intent.setClass(this, UserLoginActivity.class);
				intent.putExtra("KEY_REFRESH", true);
				this.startActivity(intent);
				this.finish();
			}
			break;
		}

	}

}
