package com.tallefen.car.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galnobex.UserLockActivity;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.util.PreferenceUtils;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's screens: listens for the session timeout on EventBus, closes on the "finish"
 * broadcast, asks for the guest gesture lock once the screen was off longer than the chosen delay,
 * and shows the progress dialog and the share chooser that screens ask for.
 */
public class BaseActivity extends AppCompatActivity {
	/** False until the gesture lock is passed (or a login or an inner screen lets the user in). */
	public static boolean ALLOW_ENTER;
	private static long screenOffTime;
	private MaterialDialog mProgressDialog;
	private boolean resumed;

	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				onActionScreenOff();
			} else {
				finish();
			}
		}
	};

	/** Receives the map SDK's key and network errors. */
	public static class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String text = "network error".equals(intent.getAction()) ? "网络出错" : "地图 key 验证出错";
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		IntentFilter filter = new IntentFilter("finish");
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(finishReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// a delay of 0 (stored as -1) never locks
		long delay = PreferenceUtils.getPrefLong(this, "LAST_LOCK_DELAY_TIME_KEY", 0L);
		if (!ALLOW_ENTER && delay > 0 && !(this instanceof UserLockActivity) && !isSignInScreen()
				&& PasswordManagerActivity.getGuestPSWState(this)
				&& System.currentTimeMillis() - screenOffTime >= delay) {
			startActivityForResult(new Intent(this, UserLockActivity.class), UserLockActivity.REQUEST_LOCK);
		}
	}

	/**
	 * The screens for signing in, registering and finding a password again are the lock screen's
	 * way out ("forgotten", "switch user"), so they never ask for the lock themselves.
	 */
	private boolean isSignInScreen() {
		return this instanceof UserLoginActivity || this instanceof LoginStepTwoActivity
				|| this instanceof RegisterStepOneActivity || this instanceof RegisterStepTwoActivity
				|| this instanceof RegisterStepThreeActivity || this instanceof BindMobileNumActivity
				|| this instanceof FindPSWActivity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == UserLockActivity.REQUEST_LOCK) {
			if (resultCode == RESULT_OK) {
				ALLOW_ENTER = true;
			} else {
				finish();
			}
		}
	}

	protected void onActionScreenOff() {
		ALLOW_ENTER = false;
		screenOffTime = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		cancelProgressDialog();
		unregisterReceiver(finishReceiver);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * A timed-out session sends the screen in front to the login screen, which logs in again with
	 * the stored user and posts the request's action back.
	 */
	public void onEvent(MyEvent event) {
		if (event.getType() == MyEvent.MSG_SESSION_OUT && resumed) {
			UserLoginActivity.sessionTimeOut(this, event);
		}
	}

	protected void showProgressDialog(String str) {
		mProgressDialog = new MaterialDialog.Builder(this).content(str).progress(true, 0).cancelable(true).show();
	}

	protected void cancelProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	protected void shareMsg(String title, String msg) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		startActivity(Intent.createChooser(intent, title));
	}
}
