/*
 * Lets the signed-in user move their account to a new mobile number, in two steps. First, the
 * get-code button checks the typed number on the device and asks the server about it through
 * checkAccountListener. A state of 1 opens a confirmation dialog whose positive button calls
 * getVeriCode, and a successful send starts the countdown and shows a notice. Then the confirm
 * button checks the number and code again and calls changeBindedMobile with the stored user key.
 * On success it updates the local user record, returns the new number to the caller with RESULT_OK
 * and finishes.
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
import android.widget.EditText;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.dd.processbutton.FlatButton;
import com.dd.processbutton.iml.ActionProcessButton;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.custom.CountDownTimer;
import com.tallefen.car.custom.PhoneNumEditText;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.ResponseJsonObj;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

public class UpdateMobileNumActivity extends BaseActivity {

	/**
	 * Only one of these two buttons is visible at a time: startCountDownTime hides getVericodeBtn
	 * and shows getVericodeEnabled, and the timer's onFinish swaps them back.
	 */
	private FlatButton getVericodeBtn, getVericodeEnabled;// 获取验证码
	private ActionProcessButton confirmBtn; // 进度条
	private PhoneNumEditText mobileNumEditText;
	private EditText verifyCodeEditText;
	/**
	 * Loaded once in onCreate; changeBindedMobile reads its user key for every confirm request.
	 */
	private CarWizardUser mCarWizardUser;
    /**
     * Result extra key under which the new number is returned on success.
     */
    public static final String UPDATE_MOBILE = "UPDATE_MOBILE";
    /**
     * Input extra key; changeBindedMobile reads the previous number from it to update the local
     * database.
     */
    public static final String OLD_MOBILE_PHONE = "OLD_MOBILE_PHONE";
    public static final int REQUEST_UPDATE_MOBILE_CODE = 222;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_mobile);
		final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
		mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		mobileNumEditText = (PhoneNumEditText) findViewById(R.id.mobileNum);
        getVericodeBtn = (FlatButton) findViewById(R.id.getVericode);
		getVericodeEnabled = (FlatButton) findViewById(R.id.getVericodeEnabled);
		verifyCodeEditText = (EditText) findViewById(R.id.verifyCodeEditText);
		confirmBtn = (ActionProcessButton) findViewById(R.id.confirmBtn);
		// In ENDLESS mode the button animates while busy; setWidgetState switches it between
		// progress 1 (busy) and 0 (idle).
		confirmBtn.setMode(ActionProcessButton.Mode.ENDLESS);
		confirmBtn.setColorScheme(getResources().getColor(R.color.gplus_color_4),
                getResources().getColor(R.color.gplus_color_3),
                getResources().getColor(R.color.gplus_color_2),
                getResources().getColor(R.color.gplus_color_1));
		getVericodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is trimmed only for these checks; getVeriCode and changeBindedMobile
				// send getmText() untrimmed.
				String phoneNum = mobileNumEditText.getmText().trim();
				if(TextUtils.isEmpty(phoneNum)){
                    ToastUtil.showInfoToast(UpdateMobileNumActivity.this, getString(R.string.toast_inputname), ToastUtil.Position.TOP);
					return;
				}
                if(!Common.isPhoneNumberValid(phoneNum)){
                    ToastUtil.showInfoToast(UpdateMobileNumActivity.this, getString(R.string.not_phone_num), ToastUtil.Position.TOP);
					return;
				}
				CGAppClient.checkAccount(UpdateMobileNumActivity.this, phoneNum, checkAccountListener);
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// The same checks run again because the number field stays editable after a code
				// has been requested.
				String phoneNum = mobileNumEditText.getmText().trim();
				if(TextUtils.isEmpty(phoneNum)){
                    ToastUtil.showInfoToast(UpdateMobileNumActivity.this, getString(R.string.toast_inputname), ToastUtil.Position.TOP);
					return;
				}
                if(!Common.isPhoneNumberValid(phoneNum)){
                    ToastUtil.showInfoToast(UpdateMobileNumActivity.this, getString(R.string.not_phone_num), ToastUtil.Position.TOP);
					return;
				}
				// A blank verification code is rejected here. The code text sent later is also
				// trimmed.
				if (TextUtils.isEmpty(verifyCodeEditText.getText().toString()
						.trim())) {
					ToastUtil.showInfoToast(getApplicationContext(),
							getString(R.string.please_input_verify_code),ToastUtil.Position.TOP);
					return;
				}
				changeBindedMobile();
			}
		});
		
	}

	@Override
	public boolean onSupportNavigateUp() {
		// No result is set here, so the caller receives RESULT_CANCELED.
		UpdateMobileNumActivity.this.finish();
		return true;
	}
	
	/**
	 * Shared handler for the account check: onStart shows a blocking progress dialog, and both
	 * outcomes cancel it before giving any feedback.
	 */
	HttpResponseHandler<ResponseJsonObj> checkAccountListener = new HttpResponseHandler<ResponseJsonObj>() {

		@Override
		public void onStart() {
			showProgressDialog(getString(R.string.check_mobile_phone));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responses,
				ResponseJsonObj responseJsonObj) {
				cancelProgressDialog();
				// A failed call may still carry a parsed body; its server message is preferred
				// over the generic network-error text.
				if (responseJsonObj != null && responseJsonObj.getMessage() != null) {
					ToastUtil.showInfoToast(UpdateMobileNumActivity.this, responseJsonObj.getMessage(), ToastUtil.Position.TOP);
				} else {
					ToastUtil.showErrorToast(UpdateMobileNumActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
				}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
                String responses, ResponseJsonObj responseJsonObj) {
				cancelProgressDialog();
				if (responseJsonObj != null) {
					// Only state 1 moves the flow forward, to the confirmation dialog; 0 and 2
					// show fixed messages, and any other state shows the server's message if there
					// is one.
					switch (responseJsonObj.getState()) {
					case 0:
                        ToastUtil.showInfoToast(UpdateMobileNumActivity.this, getString(R.string.mobile_phone_binded), ToastUtil.Position.TOP);
						break;
					case 1:
						// The formatted number is inserted into the resource text, and everything
						// from index 16 to the end is highlighted. So this text needs at least 16
						// characters or setSpan throws.
						String verifyNote = getString(R.string.confirm_phonenum_cotent_note, Common.formatPhoneNum(mobileNumEditText.getmText()));
                        SpannableStringBuilder verifyNoteSpan = buildSpannableString(verifyNote,16, verifyNote.length());
                        new AlertDialogWrapper.Builder(UpdateMobileNumActivity.this)
                        .setTitle(getString(R.string.confirm_phonenum_title_note))
                        .setMessage(verifyNoteSpan)
                        .setPositiveButton(
                                R.string.determine,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                        dialogInterface.dismiss();
                                        // A code is requested only when the user confirms; the
                                        // negative button just dismisses.
                                        getVeriCode();
                                    }

                                })
                        .setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();
						break;
					case 2:
                        ToastUtil.showErrorToast(UpdateMobileNumActivity.this,getString(R.string.phone_num_error),ToastUtil.Position.TOP);
						break;
					default:
						if (responseJsonObj.getMessage() != null) {
							ToastUtil.showInfoToast(UpdateMobileNumActivity.this, responseJsonObj.getMessage(), ToastUtil.Position.TOP);
						} else {
							ToastUtil.showErrorToast(UpdateMobileNumActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
						}
						break;
					}
				} else {
					ToastUtil.showErrorToast(UpdateMobileNumActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
				}

		}

	};

	/**
	 * Sends the number with the fixed type "CM". State 0 starts the countdown and shows the
	 * sent-code notice. A non-zero state shows the server message. A null body on success gives no
	 * feedback beyond closing the progress dialog.
	 */
	public void getVeriCode() {
		CGAppClient.getVeriCode(UpdateMobileNumActivity.this,
				mobileNumEditText.getmText(), "CM",
				new HttpResponseHandler<ResponseJsonObj>() {
					@Override
					public void onStart() {
						showProgressDialog(getString(R.string.getting_verify_code));
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, Throwable throwable,
							String responses, ResponseJsonObj responseJsonObj) {
						cancelProgressDialog();
                        ToastUtil.showInfoToast(UpdateMobileNumActivity.this,getString(R.string.net_exception),ToastUtil.Position.TOP);
					}

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, String responses,
							ResponseJsonObj responseJsonObj) {
						cancelProgressDialog();
						if (responseJsonObj != null) {
							if (responseJsonObj.getState() == 0) {
								startCountDownTime();
								alertDialog(mobileNumEditText.getmText()
										.toString());
							} else {
								if (responseJsonObj.getMessage() != null) {
									ToastUtil.showInfoToast(UpdateMobileNumActivity.this, responseJsonObj.getMessage(), ToastUtil.Position.TOP);
								} else {
									ToastUtil.showInfoToast(UpdateMobileNumActivity.this,getString(R.string.net_exception),ToastUtil.Position.TOP);
								}
							}
						}
					}
				});
	}

	/**
	 * The third parameter is the exclusive end index, not a length. It colours and enlarges (1.5x)
	 * the range [start, length). SpannableStringBuilder throws if start > length or length exceeds
	 * str's length. The two span flags only matter for text inserted later at the span edges, and
	 * this builder is not edited afterwards.
	 */
	private SpannableStringBuilder buildSpannableString(String str,int start,int length) {
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.holo_orange_dark)), start, length,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new RelativeSizeSpan(1.5f), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return style;
		
	}
	
	public void changeBindedMobile(){
        // Read before the request so the response handler can use it; it is null if the caller did
        // not supply the extra.
        String oldMobilePhone = getIntent().getStringExtra(OLD_MOBILE_PHONE);
		CGAppClient.changeBindedMobile(UpdateMobileNumActivity.this, mCarWizardUser.getmUserKey(), 
				verifyCodeEditText.getText().toString().trim(), mobileNumEditText.getmText(),
				new HttpResponseHandler<BaseResponse>() {

			@Override
			public void onStart() {
				// Locks all inputs and buttons and starts the spinner, so the request cannot be
				// submitted twice while it runs.
				setWidgetState(false);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String responses, BaseResponse responseObj) {
				setWidgetState(true);
				ToastUtil.showErrorToast(UpdateMobileNumActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
                                  String responses, BaseResponse responseObj) {
				setWidgetState(true);
				// Only state 0 counts as success; a null body or any other state leaves the screen
				// open for another attempt.
				if(responseObj != null && responseObj.getState() == 0){
					ToastUtil.showSuccessToast(UpdateMobileNumActivity.this,getString(R.string.update_mobile_success),ToastUtil.Position.TOP);
                    // Passes the old number from the intent and the new number to the local
                    // database helper, so the stored user matches the server.
                    CarWizardDBHelper.getInstance().updateCarWizardUser(oldMobilePhone, mobileNumEditText
                            .getmText());
                    Intent intent = new Intent();
                    intent.putExtra(UPDATE_MOBILE, mobileNumEditText.getmText());
					// The caller receives the new number under UPDATE_MOBILE alongside RESULT_OK.
					UpdateMobileNumActivity.this.setResult(RESULT_OK,intent);
					UpdateMobileNumActivity.this.finish();
				}else{
					if (responseObj != null && responseObj.getMessage() != null) {
						ToastUtil.showInfoToast(UpdateMobileNumActivity.this, responseObj.getMessage(), ToastUtil.Position.TOP);
					} else {
						ToastUtil.showErrorToast(UpdateMobileNumActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
					}
				}	
			}
		});
	}
	
	/**
	 * true restores the idle state and enables every input; false shows progress and disables
	 * them. Re-enabling getVericodeBtn during a countdown has no visible effect, because
	 * startCountDownTime has set it to GONE.
	 */
	private void setWidgetState(boolean state){
		if(state){
			confirmBtn.setProgress(0);
		}else{
			 confirmBtn.setProgress(1);
		}
		confirmBtn.setEnabled(state);
		getVericodeBtn.setEnabled(state);
		getVericodeEnabled.setEnabled(state);
		verifyCodeEditText.setEnabled(state);
		mobileNumEditText.setEnabled(state);
	}
			
	/**
	 * The visibility swap must happen before start so the counting button is on screen for the
	 * first tick.
	 */
	public void startCountDownTime() {
		getVericodeBtn.setVisibility(View.GONE);
		getVericodeEnabled.setVisibility(View.VISIBLE);
		countDownTimer.start();
	}

	/**
	 * Each tick writes the value it receives into the counting button's label. When the timer
	 * ends, the original button comes back, relabelled with the resend text and enabled.
	 */
	CountDownTimer countDownTimer = new CountDownTimer() {
		@Override
		public void onTick(long mss) {
			getVericodeEnabled.setText(String.valueOf(mss));
		}

		@Override
		public void onFinish() {
			getVericodeBtn.setText(getResources().getString(R.string.resend_txt));
			getVericodeBtn.setVisibility(View.VISIBLE);
			getVericodeBtn.setEnabled(true);
			getVericodeEnabled.setVisibility(View.GONE);
		}
	};

	public void alertDialog(String phoneNum) {

		String forrmatPhoneNum = Common.formatPhoneNum(phoneNum);
		String verifyNote = getString(R.string.send_verifycode_note, forrmatPhoneNum);
		// The end is 16 plus the formatted length plus 1, one character past the number. Example:
		// for a 13-character formatted number, indices 16 to 30 (exclusive) are highlighted.
		SpannableStringBuilder verifyNoteSpan = buildSpannableString(verifyNote,16, 16+forrmatPhoneNum.length()+1);
			new AlertDialogWrapper.Builder(UpdateMobileNumActivity.this)
			.setTitle(getString(R.string.please_note))
			.setMessage(verifyNoteSpan)
			.setPositiveButton(
					R.string.determine,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialogInterface,
								int i) {
							dialogInterface.dismiss();
						}

					}).show();
			
		}
		/**
		 * Only delegates to the superclass; this screen handles no results itself.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
		}
}
