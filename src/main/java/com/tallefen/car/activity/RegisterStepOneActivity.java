/*
 * Collects and checks the phone number for the first registration step, then asks for a
 * verification code and moves on to RegisterStepTwoActivity. A button click validates the number
 * locally, calls CGAppClient.checkAccount, and on state 1 shows a confirmation dialog whose
 * positive button calls getVerifyCode. When the intent carries "FT" equal to "BMN", the number
 * field is locked and an information dialog calls getVerifyCode directly, skipping the account
 * check. The phone field is read again, trimmed, at each later network call. flowType, set in
 * init, decides the "FT" passed to the next step.
 */
package com.tallefen.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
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

public class RegisterStepOneActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "RegisterStepOneActivity";
	public static final int REQUEST_REGISTER_STEP_ONE = 222;
	private PhoneNumEditText registPhoneNumTxt;
	private StepView stepView;
	private ActionProcessButton getVerifyCodeBtn;
	/**
	 * Null when the intent has no extras or no "FT" entry; only the value "BMN" is ever compared.
	 */
	private String flowType;
	/**
	 * Holds only the dialog from the latest dialog() call, which cancelDialog closes.
	 */
	private MaterialDialog mProgressDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		    ActionBar actionBar = getSupportActionBar();
		    actionBar.setHomeButtonEnabled(true);
		    actionBar.setDisplayHomeAsUpEnabled(true);
		    actionBar.setDisplayShowHomeEnabled(true);	   
			// Must precede init(), whose findViewById calls need the inflated layout.
			setContentView(R.layout.activity_register_step_one);
			init();
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		finish();
	    return true;
	}
	/**
	 * Sets up the views and reads the phone number and flow type from the intent extras.
	 */
	public void init(){
		registPhoneNumTxt = (PhoneNumEditText) findViewById(R.id.registPhoneNum);
		stepView = (StepView) findViewById(R.id.stepView);
		// Three steps in all; this screen is the first.
		stepView.setStepCounts(3);
		stepView.showStep(1);
		
		getVerifyCodeBtn = (ActionProcessButton) findViewById(R.id.getVerifyCodeBtn);
		// In ENDLESS mode, progress 1 from setWidgetState runs the busy animation and progress 0
		// returns to the normal state.
		getVerifyCodeBtn.setMode(ActionProcessButton.Mode.ENDLESS);
		getVerifyCodeBtn.setColorScheme(getResources().getColor(R.color.gplus_color_4),getResources().getColor(R.color.gplus_color_3), getResources().getColor(R.color.gplus_color_2), getResources().getColor(R.color.gplus_color_1));
		getVerifyCodeBtn.setOnClickListener(this);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			String phoneNum = bundle.getString("phoneNum");
			if(phoneNum != null){
				registPhoneNumTxt.setText(phoneNum);
			}
			
			flowType = bundle.getString("FT");
			if(flowType != null && flowType.equals("BMN")){
				// Locked so the number received in the extras is the one sent for the code.
				registPhoneNumTxt.setEnabled(false);
				
				new AlertDialogWrapper.Builder(this).setTitle(R.string.please_note).setMessage(R.string.bind_register_mobile_note)
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getVerifyCode();
					}					    	
				}).show(); 
			}
		}		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.getVerifyCodeBtn){		
			// getmText() is trimmed here and in the later calls that read the field again, so
			// those calls send the same string that was validated.
			String registPhoneNum = registPhoneNumTxt.getmText().trim();
			// Checks run in order, empty then format, and the first failure shows a toast and
			// stops before any request.
			if(TextUtils.isEmpty(registPhoneNum)){
				ToastUtil.showInfoToast(RegisterStepOneActivity.this, getString(R.string.toast_inputname), ToastUtil.Position.TOP);
				return ;
			}
			
			if(!Common.isPhoneNumberValid(registPhoneNum)){
				ToastUtil.showInfoToast(RegisterStepOneActivity.this, getString(R.string.not_phone_num), ToastUtil.Position.TOP);
				return;
			}
			
			// The request is asynchronous; all feedback and re-enabling of the widgets happens in
			// checkAccountListener.
			CGAppClient.checkAccount(RegisterStepOneActivity.this, registPhoneNum, checkAccountListener);
		}
	}
	
	/**
	 * One handler shared by every click: onStart disables the button and field, and both outcomes
	 * enable them again.
	 */
	HttpResponseHandler<ResponseJsonObj> checkAccountListener = new HttpResponseHandler<ResponseJsonObj>(){
		public void onStart() {
			setWidgetState(false);
		};
		
		public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, ResponseJsonObj res) {
			setWidgetState(true);
			if(res != null && res.getMessage() != null){
				ToastUtil.showInfoToast(RegisterStepOneActivity.this, res.getMessage(), ToastUtil.Position.TOP);
			}else{
				ToastUtil.showErrorToast(RegisterStepOneActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
			}
		}
		
		public void onSuccess(int arg0, Header[] arg1, String arg2, ResponseJsonObj res) {
			if(res != null){
				switch (res.getState()) {
				case 0:
					ToastUtil.showWarnToast(RegisterStepOneActivity.this, getString(R.string.account_registered), ToastUtil.Position.TOP);
					break;
				case 1:	
					String verifyNote = getString(R.string.confirm_phonenum_cotent_note,Common.formatPhoneNum(registPhoneNumTxt.getmText().trim()));
					// Colours and enlarges the note from index 16 to its end; a note shorter than
					// 16 chars would make setSpan throw.
					SpannableStringBuilder style = buildSpannableString(verifyNote,16,verifyNote.length());
					
					new AlertDialogWrapper.Builder(RegisterStepOneActivity.this).setTitle(getString(R.string.confirm_phonenum_title_note))
					.setMessage(style)
					.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							getVerifyCode();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}						
					}).show(); 
					break;					
				case 2:
					ToastUtil.showErrorToast(RegisterStepOneActivity.this, getString(R.string.phone_num_error), ToastUtil.Position.TOP);
					break;
				default:
					if(res.getMessage() != null){
						ToastUtil.showInfoToast(RegisterStepOneActivity.this, res.getMessage(), ToastUtil.Position.TOP);
					}else{
						ToastUtil.showErrorToast(RegisterStepOneActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
					}
					break;
				}
			}else{
				ToastUtil.showErrorToast(RegisterStepOneActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
			}
			// Runs after every branch, including a null response, so the form is usable again even
			// while the confirmation dialog is open.
			setWidgetState(true);
		}
	};
	
	private void getVerifyCode(){
		// The type "RA" is sent whatever the flow type; only the extras for step two distinguish
		// "BMN".
		CGAppClient.getVeriCode(RegisterStepOneActivity.this, registPhoneNumTxt.getmText().trim(), "RA", new HttpResponseHandler<ResponseJsonObj>(){
			public void onStart() {
				dialog(getString(R.string.getting_verify_code));
			};
			
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, ResponseJsonObj res) {
				cancelDialog();
				ToastUtil.showInfoToast(RegisterStepOneActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
			}
	
			public void onSuccess(int stateCode, Header[] headerArr, String json, ResponseJsonObj rjo) {
				cancelDialog();
				// With a null response only the progress dialog is closed; no toast or navigation
				// follows.
				if(rjo != null){
					if(rjo.getState() == 0){
						// Reuses this activity's own intent, so putExtras merges the new entries
						// with the caller's extras, such as "phoneNum".
						Intent backIntent = getIntent();
						Bundle regBundler = new Bundle();
						AccountBean ab = new AccountBean();
						ab.setPhoneNum(registPhoneNumTxt.getmText().trim());
						regBundler.putSerializable("ACCBEAN", ab);
						// "BMN" is kept; any other value, including null, becomes "RA".
						if(flowType != null && flowType.equals("BMN")){
							regBundler.putString("FT", "BMN");
						}else{
							regBundler.putString("FT", "RA");
						}
						backIntent.putExtras(regBundler);
						backIntent.setClass(RegisterStepOneActivity.this, RegisterStepTwoActivity.class);
						// Request code 222 - 111 = 111; onActivityResult only forwards the result
						// to the superclass.
						RegisterStepOneActivity.this.startActivityForResult(backIntent, REQUEST_REGISTER_STEP_ONE-111);
					}else if(rjo.getMessage() != null){
						ToastUtil.showInfoToast(RegisterStepOneActivity.this, rjo.getMessage(), ToastUtil.Position.TOP);
					}else{
						ToastUtil.showInfoToast(RegisterStepOneActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
					}
				}
			}			
		});
	}
	
	private SpannableStringBuilder buildSpannableString(String text,int start,int end){
		SpannableStringBuilder style=new SpannableStringBuilder(text);
		// EXCLUSIVE_INCLUSIVE lets text typed at the end inherit the colour; the size span does
		// not extend that way.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.holo_orange_dark)),start,end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new RelativeSizeSpan(1.5f),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return style;
	}
	
	/**
	 * true: progress 0 and both widgets enabled; false: progress 1, the busy animation, and both
	 * disabled.
	 */
	private void setWidgetState(boolean state){
		if(state){
			getVerifyCodeBtn.setProgress(0);
		}else{
			getVerifyCodeBtn.setProgress(1);
		}
		
		getVerifyCodeBtn.setEnabled(state);
		registPhoneNumTxt.setEnabled(state);
	}
	
	public void dialog(String message){
		// Indeterminate and cancelable by the user; each call replaces the reference, so only the
		// newest dialog can be cancelled.
		mProgressDialog = new MaterialDialog.Builder(this).content(message).progress( true, 0).cancelable(true).show();				
	}
	
	public void cancelDialog(){
		// Safe to call before any dialog has been shown.
		if(mProgressDialog != null){
			mProgressDialog.cancel();	
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
