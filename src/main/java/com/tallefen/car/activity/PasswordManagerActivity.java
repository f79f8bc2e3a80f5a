/*
 * Lets the user manage the login password and the guest gesture password, and sets whether the
 * guest password is on and how long to wait before locking. The on/off switch and the lock-delay
 * spinner both save their state to preferences right away through PreferenceUtils. onResume reads
 * those preferences back and updates the spinner. Changing the guest password takes two steps:
 * LockActivity first, then LockSetupActivity, reached through onActivityResult. Both recovery
 * actions open RegisterStepTwoActivity for the stored user.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnobex.LockActivity;
import com.galnobex.LockSetupActivity;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.AccountBean;
import com.tallefen.car.util.PreferenceUtils;
import com.dalbetia.car.R;

/**
 * 密码管理的Activity，通过该Activity，对用户的登录密码和访客手势密码进行修改、找回，并设置访客密码开关和延迟锁定时间
 */
public class PasswordManagerActivity extends BaseActivity {
	/**
	 * Preference key for the guest switch; the static helpers below use it so other code can read
	 * or set the state without an instance.
	 */
	private static final String KEY_SWITCH_GUEST_PSW = "KEY_SWITCH_GUEST_PSW";
	SwitchCompat mSwitch;
	Spinner spinner;
	TextView gpcLockStatus;

	/**
	 * Parallel arrays from resources: the name at index i is shown in the spinner, and the value
	 * at the same index is what gets stored, so both arrays must keep the same length and order.
	 */
	int[] delay_lock_timeValues;
	String[] delay_lock_timeNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_password_manager);
		delay_lock_timeValues = getResources().getIntArray(
				R.array.gust_pwd_delay_lock_time_value);
		delay_lock_timeNames = getResources().getStringArray(
				R.array.gust_pwd_delay_lock_time);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item,
				delay_lock_timeNames);

		mSwitch = (SwitchCompat) findViewById(R.id.switch_psw);
		spinner = (Spinner) findViewById(R.id.lockTimeSpinner);
		gpcLockStatus = (TextView) findViewById(R.id.gpc_lock_status);
		// Only the label is set here; the spinner's enabled state is set in onResume, which always
		// runs after onCreate.
		if (getGuestPSWState(this)) {
			gpcLockStatus.setText("已开启");
		} else {
			gpcLockStatus.setText("已关闭");
		}
		// The listener is attached before the adapter, so the spinner's first selection also
		// reaches oisl.
		spinner.setOnItemSelectedListener(oisl);
		spinner.setAdapter(adapter);
		mSwitch.setChecked(getGuestPSWState(this));
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The new state is saved before the UI is updated, so the preference matches the
				// switch even if the rest of this handler changes.
				setGuestPSWSwitch(PasswordManagerActivity.this, isChecked);
				if (isChecked) {
					spinner.setEnabled(true);
					gpcLockStatus.setText("已开启");
				} else {
					spinner.setEnabled(false);
					gpcLockStatus.setText("已关闭");
				}
			}
		});

		setTitle("密码管理");
	}

	public void gesturePwdSwitch(View v) {
		// Flipping the switch in code fires its change listener, which saves the state and enables
		// or disables the spinner.
		if (mSwitch.isChecked()) {
			mSwitch.setChecked(false);
		} else {
			mSwitch.setChecked(true);
		}
	}

	AdapterView.OnItemSelectedListener oisl = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// 0 means never lock, stored as -1
			int choiceTime = delay_lock_timeValues[position];
			// For example, if the chosen entry's value is 0, -1 is stored; any other value, such
			// as 30, is stored as it is.
			if (choiceTime == 0) {
				PreferenceUtils.setSettingLong(PasswordManagerActivity.this,
						"LAST_LOCK_DELAY_TIME_KEY", -1L);
			} else {
				PreferenceUtils.setSettingLong(PasswordManagerActivity.this,
						"LAST_LOCK_DELAY_TIME_KEY", choiceTime);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		long choiceTime = PreferenceUtils.getPrefLong(
				PasswordManagerActivity.this, "LAST_LOCK_DELAY_TIME_KEY", 0L);
		// Looks up which spinner entry has the saved value; if no entry matches, the spinner keeps
		// its current selection.
		for (int i = 0; i < delay_lock_timeValues.length; i++) {
			if (choiceTime == delay_lock_timeValues[i]) {
				spinner.setSelection(i, true);
				break;
			}
		}
		if (mSwitch.isChecked()) {
			spinner.setEnabled(true);
		} else {
			spinner.setEnabled(false);
		}
	}

	/****
	 * 当ActionBar的Home按钮点击的时候
	 */
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * Only turning the switch on sets ALLOW_ENTER; turning it off leaves that flag unchanged.
	 */
	public static void setGuestPSWSwitch(Context context, boolean state) {
		if (state) {
			ALLOW_ENTER = true;
		}
		PreferenceUtils.setPrefBoolean(context, KEY_SWITCH_GUEST_PSW, state);
	}

	public static boolean getGuestPSWState(Context context) {
		// Returns false until a value has been stored.
		return PreferenceUtils.getPrefBoolean(context, KEY_SWITCH_GUEST_PSW,
				false);
	}

	public void modifyPSW(View view) {
		Intent intent = new Intent();
		intent.setClass(this, ChangePwdActivity.class);
		// onActivityResult has no case for this request code, so whatever this screen returns is
		// ignored.
		startActivityForResult(intent, ChangePwdActivity.REQUEST_CHANGE_PWD);
	}

	public void modifyGuestPSW(View view) {
		Intent intent = new Intent(this, LockActivity.class);
		intent.putExtra("FT", "CGP");
		startActivityForResult(intent, LockActivity.REQUEST_CHANGE_GUST_PWD);
	}

	/**
	 * 点击找回密码事件响应方法
	 * 
	 * @param view
	 */
	public void findPSW(View view) {
		CarWizardUser mUser = CarWizardDBHelper.getInstance()
				.getCarWizardUserFromTable();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("FT", "FA");
		// The stored user's name goes in the account RegisterStepTwoActivity reads; a missing user
		// row would make mUser null here.
		AccountBean accountBean = new AccountBean();
		accountBean.setPhoneNum(mUser.getmUserName());
		bundle.putSerializable("ACCBEAN", accountBean);
		// 0 marks recovery of the login password; findGuestPSW differs only in passing 1.
		bundle.putInt("KEY_PSW_TYPE", 0);
		intent.setClass(this, RegisterStepTwoActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void findGuestPSW(View view) {
		CarWizardUser mUser = CarWizardDBHelper.getInstance()
				.getCarWizardUserFromTable();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("FT", "FA");
		AccountBean accountBean = new AccountBean();
		accountBean.setPhoneNum(mUser.getmUserName());
		bundle.putSerializable("ACCBEAN", accountBean);
		bundle.putInt("KEY_PSW_TYPE", 1);
		intent.setClass(this, RegisterStepTwoActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case LockActivity.REQUEST_CHANGE_GUST_PWD:
			// The new gesture is set up only after LockActivity reports success; a cancelled check
			// starts nothing.
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				intent.putExtra("FT", "CGP");
				intent.setClass(this, LockSetupActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
}
