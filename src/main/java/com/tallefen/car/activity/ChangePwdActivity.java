/*
 * Runs the change-password screen: onClick checks the three fields in a fixed order, then
 * changePwd sends the stored user key, old and new password to the server. On success, accounts
 * whose stored record has both a name and a password are logged in again with the new password
 * through loginCallBack, which rewrites the stored user before closing; other accounts just close.
 * The carWizardUser field is shared state, reloaded from the database at creation, on a matching
 * event and in isNotThirdLogin. While either request runs, setWidgetState locks the inputs and
 * animates the button.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.processbutton.iml.ActionProcessButton;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.ResponseJsonObj;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

	public static final int REQUEST_CHANGE_PWD = 555;
	/**
	 * Stored user record; changePwd sends its user key and loginCallBack reuses its user name.
	 */
	private CarWizardUser carWizardUser;

	private EditText oldPwdTxt, newPwdTxt, confirmPwdTxt;
	private ActionProcessButton confirmBtn;
	private MaterialDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_change_password);
		// Loaded here so a later click can reach changePwd with the user key already available.
		carWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		confirmBtn = (ActionProcessButton) findViewById(R.id.pwd_change);
		// In endless mode the button animates while its progress is 1 and shows its idle look at
		// 0, the two values setWidgetState switches between.
		confirmBtn.setMode(ActionProcessButton.Mode.ENDLESS);
		confirmBtn.setColorScheme(getResources().getColor(R.color.gplus_color_4), getResources().getColor(R.color.gplus_color_3),
				getResources().getColor(R.color.gplus_color_2), getResources().getColor(R.color.gplus_color_1));
		oldPwdTxt = (EditText) findViewById(R.id.originalPwd);
		newPwdTxt = (EditText) findViewById(R.id.newPwd);
		confirmPwdTxt = (EditText) findViewById(R.id.confirmPwd);
		confirmBtn.setOnClickListener(this);

	}

	@Override
	public void onEvent(MyEvent myEvent) {
		super.onEvent(myEvent);
		// An event with type 4 and action ID 19 reloads the user record and resends the change
		// request with the text still in the fields, so whatever key is now stored is used.
		if (myEvent.getType() == 4 && myEvent.getActionID() == 19) {
			carWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
			changePwd();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// Both the platform home id and the app's own home id close the screen.
		case android.R.id.home:
			finish();
			result = true;
			break;
		case R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pwd_change:

			// Checks run in order and the first failure shows its toast and stops, so with every
			// field empty only the old-password message appears.
			if (TextUtils.isEmpty(oldPwdTxt.getText().toString())) {
				ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.oldpwd_required), Position.TOP);
				return;
			}
			if (TextUtils.isEmpty(newPwdTxt.getText().toString())) {
				ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.newpwd_required), Position.TOP);
				return;
			}
			// The new password must pass Common.isPassWordValid before the confirm field is even
			// looked at.
			if (!Common.isPassWordValid(newPwdTxt.getText().toString())) {
				ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.plz_input_valid_pwd), Position.TOP);
				return;
			}

			if (TextUtils.isEmpty(confirmPwdTxt.getText().toString())) {
				ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.confirmpwd_required), Position.TOP);
				return;
			}
			if (!Common.isPassWordValid(confirmPwdTxt.getText().toString())) {
				ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.plz_input_valid_pwd), Position.TOP);
				return;
			}
			// Exact string match between the new and confirm fields; "abc123" against "abc124"
			// shows the pwdck message.
			if (!newPwdTxt.getText().toString().equals(confirmPwdTxt.getText().toString())) {
				ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.pwdck), Position.TOP);
				return;
			}
			changePwd();
			break;

		default:
			break;
		}
	}

	public void changePwd() {
		// The last argument is always the string "0".
		CGAppClient.changePassword(this, carWizardUser.getmUserKey(), oldPwdTxt.getText().toString(), newPwdTxt.getText().toString(),
				String.valueOf(0), new HttpResponseHandler<BaseResponse>() {

					@Override
					public void onStart() {
						// Locks the inputs when the request starts; the failure and success
						// callbacks both unlock them again.
						setWidgetState(false);
					};

					@Override
					public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, BaseResponse arg4) {
						setWidgetState(true);
						ToastUtil.showInfoToast(ChangePwdActivity.this, getString(R.string.net_exception), Position.TOP);

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2, BaseResponse arg3) {
						setWidgetState(true);
						if (arg3 != null) {
							// State 0 is the success branch.
							if (arg3.getState() == 0) {

								// isNotThirdLogin reloads the user record first, so the re-login
								// uses the freshly stored user name.
								if (isNotThirdLogin()) {

									CGAppClient.newLogin(ChangePwdActivity.this, carWizardUser.getmUserName(), newPwdTxt.getText()
											.toString(), loginCallBack);

								} else {
									ToastUtil.showSuccessToast(ChangePwdActivity.this, getString(R.string.changed_success), Position.TOP);
									ChangePwdActivity.this.finish();
								}

							} else if (arg3.getState() == RespState.SESSION_TIME_OUT) {
								// On a session timeout no toast is shown; a MyEvent built from 19
								// and 3 is posted on the default EventBus instead.
								EventBus.getDefault().post(new MyEvent(19, 3));
							} else {
								// A server message is shown at the top when present; otherwise the
								// generic network text is shown at the bottom.
								if (arg3.getMessage() != null) {
									ToastUtil.showInfoToast(getApplicationContext(), arg3.getMessage(), Position.TOP);
								} else {
									ToastUtil.showInfoToast(ChangePwdActivity.this, getString(R.string.net_exception), Position.BTM);
								}

							}
						} else {
							ToastUtil.showInfoToast(ChangePwdActivity.this, getString(R.string.net_exception), Position.BTM);
						}

					}
				});
	}

	/**
	 * 不是第三方登陆
	 * 
	 * @return
	 */
	private boolean isNotThirdLogin() {
		// Overwrites the shared field with a fresh database copy, which loginCallBack later reads.
		carWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		if (carWizardUser != null) {
			// True only when both name and password are non-empty; a null record or either empty
			// value gives false.
			if (!TextUtils.isEmpty(carWizardUser.getmUserName()) && !TextUtils.isEmpty(carWizardUser.getmPassword())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Handles the re-login started after a successful change; it unlocks the inputs on every
	 * outcome.
	 */
	HttpResponseHandler<ResponseJsonObj> loginCallBack = new HttpResponseHandler<ResponseJsonObj>() {
		@Override
		public void onStart() {
			setWidgetState(false);
		};

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, ResponseJsonObj arg4) {
			ToastUtil.showInfoToast(ChangePwdActivity.this, getString(R.string.net_exception), Position.BTM);
			setWidgetState(true);
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2, ResponseJsonObj arg3) {
			setWidgetState(true);
			if (arg3 != null) {
				if (arg3.getState() == 0) {

					// Replaces the stored user: the old record is deleted, then a new one is
					// inserted with the key from the login response, the same user name and the
					// newly typed password.
					CarWizardDBHelper.getInstance().delectCarWizardUser();
					CarWizardUser mCarWizardUser = new CarWizardUser();
					mCarWizardUser.setmUserKey(arg3.getData().getUserKey());
					mCarWizardUser.setmUserName(carWizardUser.getmUserName());
					mCarWizardUser.setmPassword(newPwdTxt.getText().toString());
					CarWizardDBHelper.getInstance().insertCarWizardUser(mCarWizardUser);
					ToastUtil.showSuccessToast(ChangePwdActivity.this, getString(R.string.changed_success), Position.TOP);
					ChangePwdActivity.this.finish();

				} else {
					if (arg3.getMessage() != null) {
						ToastUtil.showInfoToast(getApplicationContext(), arg3.getMessage(), Position.TOP);
					} else {
						ToastUtil.showInfoToast(ChangePwdActivity.this, getString(R.string.net_exception), Position.BTM);
					}

				}
			} else {
				ToastUtil.showInfoToast(ChangePwdActivity.this, getString(R.string.net_exception), Position.BTM);
			}
		}
	};

	/**
	 * true means idle (progress 0, fields enabled) and false means busy (progress 1, fields
	 * disabled).
	 */
	private void setWidgetState(boolean state) {
		if (state) {
			confirmBtn.setProgress(0);
		} else {
			confirmBtn.setProgress(1);
		}
		oldPwdTxt.setEnabled(state);
		newPwdTxt.setEnabled(state);
		confirmPwdTxt.setEnabled(state);
	}

	/**
	 * Builds and shows a cancelable, indeterminate progress dialog with the wait text and keeps it
	 * in mProgressDialog.
	 */
	void dialog() {
		mProgressDialog = new MaterialDialog.Builder(this).content(getString(R.string.change_pwd_wait)).progress(true, 0).cancelable(true)
				.show();
	}
}
