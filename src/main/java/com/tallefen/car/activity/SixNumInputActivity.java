/*
 * Collects a six-character entry and sends it, with the user key and serial read from the
 * launching intent's extras, to a server check. A zero state from that check starts a UE list
 * request. A zero state from the list request saves the list to the database, stores the serial in
 * preferences under "spiritSn" and finishes with RESULT_OK. Session-timeout states post a MyEvent.
 * A later event of type 4 with action 11 reissues the check through onEvent, using the user key
 * from the database. setWidgetState marks the screen busy while a check runs and idle again once a
 * response arrives.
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
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

public class SixNumInputActivity extends BaseActivity implements
		View.OnClickListener {

	private ActionProcessButton numInputConfirmBtn;

	private MaterialDialog mProgressDialog = null;
	private EditText sixInputTxt;

	/**
	 * Set before every check request so the list handler can store the same serial once the list
	 * has been saved.
	 */
	private String sn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Enables the up arrow; onOptionsItemSelected turns it into a plain finish without a
		// result.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		setContentView(R.layout.activity_six_num_input);
		numInputConfirmBtn = (ActionProcessButton) findViewById(R.id.num_input_confirm);
		sixInputTxt = (EditText) findViewById(R.id.six_input);
		numInputConfirmBtn.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Both the platform home id and the app's own home id close the screen, so the caller sees
		// the default canceled result.
		case android.R.id.home:
		case R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {

		// The empty check and the length check show the same prompt: "12345" stops at the length
		// check with length 5, while any six characters such as "123456" go on to the request.
		if (v.getId() == R.id.num_input_confirm) {
			// 判断填写框
			if (TextUtils.isEmpty(sixInputTxt.getText().toString())) {
				ToastUtil.showInfoToast(getApplicationContext(), getResources().getString(
						R.string.promptecd_enter_six_num), ToastUtil.Position.TOP);
				return;
			}
			
			/*
			 * length limit.
			 */			
			if (sixInputTxt.getText().toString().length() != 6) {
				ToastUtil.showInfoToast(getApplicationContext(), getResources().getString(
						R.string.promptecd_enter_six_num), ToastUtil.Position.TOP);
				return;
			}
			// Precondition: the launching intent must carry extras with "userKey" and "mSn", since
			// the bundle and its values are used without a null check.
			Bundle bundle = this.getIntent().getExtras();
			String userKey = bundle.getString("userKey");
			sn = bundle.getString("mSn");
			CGAppClient.checkLastSixNum(this, userKey, sn, sixInputTxt.getText().toString(),
					checkSimNumListener);
		}
	}

	HttpResponseHandler<BaseResponse> checkSimNumListener = new HttpResponseHandler<BaseResponse>() {
		@Override
		public void onStart() {
			// Marks the screen busy before the request is sent: button progress 1 and the text
			// field disabled.
			setWidgetState(false);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString, BaseResponse response) {
			setWidgetState(true);

			ToastUtil.showErrorToast(SixNumInputActivity.this,getString(R.string.net_exception),
					ToastUtil.Position.TOP);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, BaseResponse response) {

			setWidgetState(true);

			if (response != null) {
				// State 0 only chains into the UE list request. The widgets were already set idle
				// above, so the field is editable again while that second request runs.
				if (response.getState() == 0) {

					Bundle bundle = SixNumInputActivity.this.getIntent()
							.getExtras();
					String userKey = bundle.getString("userKey");
					CGAppClient.getUEList(SixNumInputActivity.this, userKey,
							getUEListListener);

					if (!TextUtils.isEmpty(response.getMessage())) {
						ToastUtil.showInfoToast(SixNumInputActivity.this,
								response.getMessage(), ToastUtil.Position.TOP);
					}

				} else if (response.getState() == RespState.SESSION_TIME_OUT) {

					EventBus.getDefault().post(
							new MyEvent(11, 3));

				} else {
					// Any other state shows the server's message, or the generic network-error
					// text when the message is null.
					if (response.getMessage() != null) {
						ToastUtil.showInfoToast(
								SixNumInputActivity.this.getApplicationContext(),
								response.getMessage(), ToastUtil.Position.TOP);
					} else {
						ToastUtil.showErrorToast(SixNumInputActivity.this,getString(R.string.net_exception),
								ToastUtil.Position.TOP);
					}
				}
			} else {
				ToastUtil.showErrorToast(SixNumInputActivity.this,getString(R.string.net_exception),
						ToastUtil.Position.TOP);
			}
		}
	};

	
	/**
	 * onStart is empty, so the list request does not mark the screen busy again.
	 */
	HttpResponseHandler<UEListBean> getUEListListener = new HttpResponseHandler<UEListBean>() {
		@Override
		public void onStart() {

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString, UEListBean response) {
			setWidgetState(true);
			ToastUtil.showErrorToast(SixNumInputActivity.this,getString(R.string.net_exception),
					ToastUtil.Position.TOP);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, UEListBean response) {

			setWidgetState(true);

			if (response != null) {
				// Only state 0 saves the list, records the serial and finishes. Other states apart
				// from the timeout just leave the screen idle.
				if (response.getState() == 0) {// no err
					response.saveInDB(getApplicationContext());
					PreferenceUtils.setPrefString(SixNumInputActivity.this, "spiritSn", sn);
					setResult(RESULT_OK);
					finish();

				} else if (response.getState() == RespState.SESSION_TIME_OUT) {
					EventBus.getDefault().post(new MyEvent(3));
				} 
			}
		}
	};

	@Override
	public void onEvent(MyEvent event) {
		super.onEvent(event);

		// Re-sends the check after the event, taking the user key from the stored database user
		// rather than the intent. The current field text is sent without the empty and length
		// checks that onClick applies.
		if (event.getType() == 4 && event.getActionID() == 11) {
			CarWizardUser mCarWizardUser = CarWizardDBHelper.getInstance()
					.getCarWizardUserFromTable();
			Bundle bundle = this.getIntent().getExtras();
			String userKey = mCarWizardUser.getmUserKey();
			sn = bundle.getString("mSn");
			CGAppClient.checkLastSixNum(this, userKey,
				    sn,sixInputTxt.getText().toString(),
					checkSimNumListener);
		}
	}

	/**
	 * true means idle (progress 0, field enabled); false means busy (progress 1, field disabled).
	 */
	private void setWidgetState(boolean state) {

		if (state) {
			numInputConfirmBtn.setProgress(0);
		} else {
			numInputConfirmBtn.setProgress(1);
		}
		sixInputTxt.setEnabled(state);
	}

	void dialog() {

		// Keeps the cancelable, indeterminate dialog in mProgressDialog so cancelDialog can close
		// it later.
		mProgressDialog = new MaterialDialog.Builder(this)
				.content(getString(R.string.order_wait)).progress(true, 0)
				.cancelable(true).show();
	}

	void cancelDialog() {
		// The null guard covers the case where dialog() was never called.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Closes the dialog on both stop and destroy so it does not stay up after the window goes
		// away.
		cancelDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		cancelDialog();
	}

}
