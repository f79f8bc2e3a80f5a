/*
 * First step of a three-step password recovery by SMS. smsFindPSW checks that the phone field is
 * filled and valid, then asks the server whether the account exists, with checkAccountListener
 * locking the input while that request runs. On state 0 the user confirms the number in a dialog,
 * which calls getVerifyCode to request a code with the "FA" tag. On success
 * RegisterStepTwoActivity is started for result, carrying the phone number in an AccountBean and
 * the same "FA" tag under "FT".
 */
package com.tallefen.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.dd.processbutton.iml.ActionProcessButton;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.custom.PhoneNumEditText;
import com.tallefen.car.model.AccountBean;
import com.tallefen.car.model.ResponseJsonObj;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.StepView;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

public class FindPSWActivity extends BaseActivity {
private PhoneNumEditText phoneNumEditTxt;
private StepView stepView;
private ActionProcessButton apButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_find_psw);
		phoneNumEditTxt = (PhoneNumEditText) findViewById(R.id.phoneNum);
		apButton = (ActionProcessButton) findViewById(R.id.next_step);
		apButton.setMode(ActionProcessButton.Mode.ENDLESS);
		apButton.setColorScheme(getResources().getColor(R.color.gplus_color_4), getResources().getColor(R.color.gplus_color_3), getResources().getColor(R.color.gplus_color_2), getResources().getColor(R.color.gplus_color_1));
		stepView = (StepView) findViewById(R.id.stepView);
		// Three steps in all, with step 1 marked as current.
		stepView.setStepCounts(3);
		stepView.showStep(1);
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
	
	public void smsFindPSW(View v) {
		String phoneNum = phoneNumEditTxt.getmText();
		// Emptiness is checked before format, so an empty field gets the input prompt rather than
		// the invalid-number message; neither case sends a request.
		if (TextUtils.isEmpty(phoneNum)) {
			ToastUtil.showInfoToast(this,getString(R.string.please_input_find_phone_num), ToastUtil.Position.TOP);
		} else if (!Common.isPhoneNumberValid(phoneNum)) {
			ToastUtil.showInfoToast(this, getString(R.string.invalid_phone_num), ToastUtil.Position.TOP);
		} else {
			CGAppClient.checkAccount(this, phoneNum, checkAccountListener);
		}
	}
	
	/**
	 * One handler reused for every check; onStart disables input and both outcomes enable it
	 * again, so no second check can start while one is pending.
	 */
	HttpResponseHandler<ResponseJsonObj> checkAccountListener =  new HttpResponseHandler<ResponseJsonObj>() {
		@Override
		public void onStart() {
			setWidgetState(false);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, ResponseJsonObj response) {
			setWidgetState(true);
			// A server message takes priority over the generic network error text.
			if (response != null && response.getMessage() != null) {
				ToastUtil.showInfoToast(FindPSWActivity.this, response.getMessage(), ToastUtil.Position.TOP);
			} else {
				ToastUtil.showErrorToast(FindPSWActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString, ResponseJsonObj response) {
			if (response != null) {
				// States 0, 1 and 2 have fixed handling; any other state shows the server message
				// if there is one, else the network error text.
				switch (response.getState()) {
				case 0:
					String verifyNote = getString(R.string.confirm_phonenum_cotent_note, Common.formatPhoneNum(phoneNumEditTxt.getmText()));
					// Highlights from character 16 to the end of the formatted note; a note
					// shorter than 16 characters would make setSpan throw.
					SpannableStringBuilder verifyNoteSpan = buildSpannableString(verifyNote, 16, verifyNote.length());
					new AlertDialogWrapper.Builder(FindPSWActivity.this).setTitle(getString(R.string.confirm_phonenum_title_note)).setMessage(verifyNoteSpan).setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							// The code is requested only after the user confirms the number;
							// choosing no just dismisses the dialog.
							getVerifyCode();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					}).show();
					break;
				case 1:
					ToastUtil.showWarnToast(FindPSWActivity.this, getString(R.string.account_not_exist), ToastUtil.Position.TOP);
					break;
				case 2:
					ToastUtil.showErrorToast(FindPSWActivity.this, getString(R.string.phone_num_error), ToastUtil.Position.TOP);
					break;
				default:
					if (response.getMessage() != null) {
						ToastUtil.showInfoToast(FindPSWActivity.this, response.getMessage(), ToastUtil.Position.TOP);
					} else {
						ToastUtil.showErrorToast(FindPSWActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
					}
					break;
				}
			} else {
				ToastUtil.showErrorToast(FindPSWActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
			}
			// Runs after the switch, so the field and button come back for every state, including
			// while the confirm dialog is showing.
			setWidgetState(true);
		}
	};
	
	private void getVerifyCode() {
		// Reads the phone number from the field again rather than keeping the value that was
		// checked.
		CGAppClient.getVeriCode(FindPSWActivity.this, phoneNumEditTxt.getmText(), "FA", new HttpResponseHandler<ResponseJsonObj>() {
			@Override
			public void onStart() {
				showProgressDialog(getString(R.string.getting_verify_code));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, ResponseJsonObj response) {
				cancelProgressDialog();
				ToastUtil.showInfoToast(FindPSWActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, ResponseJsonObj response) {
				// Progress dialog shown in onStart is closed first in both outcomes; a null
				// response then does nothing more.
				cancelProgressDialog();
				if (response != null ) {
					if (response.getState() == 0) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("FT", "FA");
						AccountBean accountBean = new AccountBean();
						accountBean.setPhoneNum(phoneNumEditTxt.getmText());
						bundle.putSerializable("ACCBEAN", accountBean);
						intent.setClass(FindPSWActivity.this,RegisterStepTwoActivity.class);
						intent.putExtras(bundle);
						// Request code 111; onActivityResult here only forwards to the base class.
						startActivityForResult(intent, 111);
					} else if (response.getMessage() != null){
						ToastUtil.showInfoToast(FindPSWActivity.this, response.getMessage(), ToastUtil.Position.TOP);
					} else {
						ToastUtil.showInfoToast(FindPSWActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
					}
				}
			}
		});
	}
	
	/**
	 * For a 30-character note with index 16, characters 16 to 29 turn orange and 1.5 times larger.
	 * The colour span is exclusive-inclusive, so text inserted right at its end also takes the
	 * colour, while the size span is exclusive at both ends.
	 */
	private SpannableStringBuilder buildSpannableString(String content, int index, int endIndex) {
		SpannableStringBuilder reportSpan = new SpannableStringBuilder(content);
		reportSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.holo_orange_dark)), index, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		reportSpan.setSpan(new RelativeSizeSpan(1.5f), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return reportSpan;
	}
	
	/**
	 * True resets progress to 0; false sets 1, which in the ENDLESS mode set in onCreate shows the
	 * running animation. Button and phone field both follow the same flag.
	 */
	private void setWidgetState(boolean enabled) {
		if (enabled) {
			apButton.setProgress(0);
		} else {
			apButton.setProgress(1);
		}
		apButton.setEnabled(enabled);
		phoneNumEditTxt.setEnabled(enabled);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
