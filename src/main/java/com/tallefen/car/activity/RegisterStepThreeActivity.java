/*
 * Last step of registration, or of password recovery when "FT" is "FA": reads an AccountBean and
 * the flow markers from the intent and collects a password twice. init picks which action button
 * is shown and how the step indicator reads. onClick validates both fields, stores the password on
 * the bean and passes the bean, "FT" and, when it is "LSTA", "CFF" on to LockSetupActivity. No
 * network call is made here.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.processbutton.iml.ActionProcessButton;
import com.galnobex.LockSetupActivity;
import com.tallefen.car.model.AccountBean;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.StepView;
import com.dalbetia.car.R;

public class RegisterStepThreeActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "RegisterStepThreeActivity";
	public static final int REQUEST_REG_STEP_THREE = 555;
	public static final String IS_REGISTER = "IS_REGISTER";
	private EditText passwordOneTxt;
	private EditText passwordTwoTxt;
	private StepView stepView;
	private ActionProcessButton registerBtn;
	private ActionProcessButton findPwdBtn;
	private MaterialDialog mProgressDialog;
	private String flowType;
	private String comeFrom;
	/**
	 * Comes from the "ACCBEAN" extra; onClick writes the password into it before forwarding.
	 */
	private AccountBean accountBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		    ActionBar actionBar = getSupportActionBar();
		    actionBar.setHomeButtonEnabled(true);
		    actionBar.setDisplayHomeAsUpEnabled(true);
		    actionBar.setDisplayShowHomeEnabled(true);	
		    setContentView(R.layout.activity_register_step_three);	    
			init();
	}	

	@Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
        boolean result; 
               
        // Both android.R.id.home and the app's R.id.home close the screen; other items go to the
        // superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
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
	public boolean onSupportNavigateUp() {
		finish();
	    return true;
	}
	
	public void init(){
		passwordOneTxt = (EditText) findViewById(R.id.passwordOne);
		passwordTwoTxt = (EditText) findViewById(R.id.passwordTwo);
		stepView = (StepView) findViewById(R.id.stepView);
		
		// Default of step 3 of 4; the "FA" plus "LSTA" case below replaces it with step 2 of 3.
		stepView.setStepCounts(4);		
		stepView.showStep(3);
		
		Bundle regBundle = getIntent().getExtras();
		// Extras with "ACCBEAN" are required: a null bundle fails here, and a missing bean fails
		// later at setPassword.
		accountBean = (AccountBean) regBundle.getSerializable("ACCBEAN");
		flowType = regBundle.getString("FT");
		comeFrom = regBundle.getString("CFF");
		if(flowType != null && flowType.equals("FA")){
			if(comeFrom != null && comeFrom.equals("LSTA")){
				stepView.setStepCounts(3);		
				stepView.showStep(2);
			}
		
			// Only one of the two buttons is made visible and given the click listener, chosen by
			// the flow type.
			findPwdBtn = (ActionProcessButton) findViewById(R.id.findPwd);
			findPwdBtn.setMode(ActionProcessButton.Mode.ENDLESS);
			findPwdBtn.setColorScheme(getResources().getColor(R.color.gplus_color_4),getResources().getColor(R.color.gplus_color_3), getResources().getColor(R.color.gplus_color_2), getResources().getColor(R.color.gplus_color_1));
			findPwdBtn.setVisibility(View.VISIBLE);
			findPwdBtn.setOnClickListener(this);
		}else{
			registerBtn = (ActionProcessButton) findViewById(R.id.register);
			registerBtn.setMode(ActionProcessButton.Mode.ENDLESS);
			registerBtn.setColorScheme(getResources().getColor(R.color.gplus_color_4),getResources().getColor(R.color.gplus_color_3), getResources().getColor(R.color.gplus_color_2), getResources().getColor(R.color.gplus_color_1));
			registerBtn.setVisibility(View.VISIBLE);
			registerBtn.setOnClickListener(this);		
		}	
	}

	@Override
	public void onClick(View v) {
		// Both buttons run the same validation and navigation.
		if(v.getId() == R.id.register ||v.getId() == R.id.findPwd){
			String passwordStrOne = passwordOneTxt.getText().toString().trim();
			String passwordStrTwo = passwordTwoTxt.getText().toString().trim();
			// Checks run in order: first field empty, first invalid, second empty, second invalid,
			// mismatch. The first failure shows a toast and returns; for example, two valid inputs
			// "abc123" and "abc124" reach the last check and show password_unequal.
			if(TextUtils.isEmpty(passwordStrOne)){
				ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.please_input_password_hint), ToastUtil.Position.TOP);
				return;
			}
			if(!Common.isPassWordValid(passwordStrOne)){
				ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.invalid_password), ToastUtil.Position.TOP);
				return;
			}
			
			if(TextUtils.isEmpty(passwordStrTwo)){
				ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.please_input_password_confired), ToastUtil.Position.TOP);
				return;
			}
			if(!Common.isPassWordValid(passwordStrTwo)){
				ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.invalid_password), ToastUtil.Position.TOP);
				return;
			}
			if(!passwordStrOne.equals(passwordStrTwo)){
				ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.password_unequal), ToastUtil.Position.TOP);
				return;
			}
			
			Intent regIntent = new Intent();
			regIntent.setClass(this, LockSetupActivity.class);
			Bundle regBundle = new Bundle();
			accountBean.setPassword(passwordStrOne);
			regBundle.putSerializable("ACCBEAN", accountBean);
			// Forwarded unchanged, so it may be null.
			regBundle.putString("FT", flowType);
			// "CFF" is forwarded only when it equals "LSTA"; any other value is dropped.
			if(comeFrom != null && comeFrom.equals("LSTA")){
				regBundle.putString("CFF", comeFrom);
			}
			regIntent.putExtras(regBundle);
			// Request code 555 - 444 = 111.
			startActivityForResult(regIntent, REQUEST_REG_STEP_THREE-444);
		}
	}
	
	/**
	 * Same pattern as setWidgetState but drives findPwdBtn, which is only set up in the "FA" flow.
	 */
	private void setFindPwdWidgetState(boolean state){
		if(state){
			findPwdBtn.setProgress(0);
		}else{
			findPwdBtn.setProgress(1);
		}
		
		passwordOneTxt.setEnabled(state);
		passwordTwoTxt.setEnabled(state);
	}
	
	/**
	 * Drives registerBtn, which is only set up outside the "FA" flow.
	 */
	private void setWidgetState(boolean state){
		if(state){
			registerBtn.setProgress(0);
		}else{
			registerBtn.setProgress(1);
		}
		
		passwordOneTxt.setEnabled(state);
		passwordTwoTxt.setEnabled(state);
	}
	
	void dialog(String message){
		// Indeterminate, user-cancelable progress dialog; a newer call replaces the stored
		// reference.
		mProgressDialog = new MaterialDialog.Builder(this).content(message).progress( true, 0).cancelable(true).show();				
	}
	
	void cancelDialog(){
		// Safe to call when no dialog has been shown.
		if(mProgressDialog != null){
			mProgressDialog.cancel();	
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from LockSetupActivity are only passed to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
