/*
 * Each screen that extends this registers on EventBus and for the "finish" and screen-off
 * broadcasts in onCreate, and unregisters both in onDestroy. A screen-off clears the static
 * ALLOW_ENTER and stamps the static screenOffTime, so every open screen shares one lock state.
 * onResume then starts UserLockActivity once enough time has passed, and onActivityResult either
 * lets the user in or closes the screen. Logout runs confirmLogout, then logout (push unbinding if
 * bound), then toLogout. toLogout wipes the community login, the stored user, preferences and
 * tables, opens the login screen and broadcasts "finish".
 */
package com.tallefen.car.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbetia.car.R;
import com.galnobex.UserLockActivity;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.CGDeviceDao;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.MessageDao;
import com.tallefen.car.dao.SiteDao;
import com.tallefen.car.dao.UserInfoDao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.PushUtils;
import com.tallefen.car.util.ToastUtil;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.utils.CommonUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's screens: listens for the session timeout on EventBus, closes on the "finish"
 * broadcast, asks for the guest gesture lock once the screen was off longer than the chosen delay,
 * shows the progress dialog and the share chooser that screens ask for, and logs out (退出登录).
 */
public class BaseActivity extends AppCompatActivity {
	/** False until the gesture lock is passed (or a login or an inner screen lets the user in). */
	public static boolean ALLOW_ENTER;
	/**
	 * Static and initially 0, so before any screen-off the elapsed time in onResume is the whole
	 * clock value and the delay check passes.
	 */
	private static long screenOffTime;
	private MaterialDialog mProgressDialog;
	/**
	 * Only a resumed screen reacts to a session timeout, so a back stack of screens opens one
	 * login screen, not one each.
	 */
	private boolean resumed;

	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A screen-off only arms the lock; every other action this filter admits ("finish")
			// closes the screen.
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
			// Any action other than "network error" is reported as a map key error.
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
		// Example: a delay of 60000 with the screen off at T and resumed at T+30000 gives 30000 <
		// 60000, so no lock. At T+60000 or later the lock opens. The lock and sign-in screens are
		// excluded so they never lock themselves.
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
				// Static, so one pass unlocks every screen until the next screen-off.
				ALLOW_ENTER = true;
			} else {
				// Any other result, such as backing out of the lock, closes this screen instead of
				// showing it unlocked.
				finish();
			}
		}
	}

	/**
	 * Subclasses overriding this must call it, or the lock is never armed.
	 */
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
		// The dialog is closed before the window goes, and the receiver and EventBus registrations
		// from onCreate are undone in the same call.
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
		// Cancelable, so back dismisses it; the field keeps it for cancelProgressDialog.
		mProgressDialog = new MaterialDialog.Builder(this).content(str).progress(true, 0).cancelable(true).show();
	}

	protected void cancelProgressDialog() {
		// The null check and reset make repeated calls, including the one in onDestroy, harmless.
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

	/** 退出登录: asks first, then logs out. */
	protected void confirmLogout() {
		new AlertDialogWrapper.Builder(this)
				.setTitle(getString(R.string.please_note))
				.setMessage(getString(R.string.logout_tips))
				.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	protected void logout() {
		//注销推送
		CarWizardUser carWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		CGAppClientPush mCGAppClientPush = new CGAppClientPush();
		// Push is unbound on the server only with a stored user and a bound device. On failure the
		// user stays logged in and only an error toast shows; otherwise the local logout runs at
		// once.
		if (carWizardUser != null && PushUtils.hasBind(this)) {
			mCGAppClientPush.unBindDevice(carWizardUser.getmUserKey(), PushUtils.getDeviceID(this), new HttpResponseHandler<BaseResponse>() {
				@Override
				public void onStart() {
					BaseActivity.this.showProgressDialog("正在注销，请稍候...");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String content, BaseResponse baseResponse) {
					cancelProgressDialog();
					ToastUtil.showErrorToast(BaseActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String content, BaseResponse baseResponse) {
					cancelProgressDialog();
					BaseActivity.this.toLogout();
				}
			});
		} else {
			toLogout();
		}
	}

	private void toLogout() {
		logoutCommunity();
		ToastUtil.showSuccessToast(this, "注销成功", ToastUtil.Position.TOP);
		// The stored user is deleted here, so SplashActivity sends the next launch to the login
		// screen.
		CarWizardDBHelper.getInstance().delectCarWizardUser();
		cleanPreference();
		cleanDBUeList();
		Intent intent = new Intent();
		intent.setClass(this, UserLoginActivity.class);
		startActivity(intent);
		Intent it = new Intent("finish");
		// Every screen registered for "finish", this one included, closes, leaving the login
		// screen just started.
		BaseActivity.this.sendBroadcast(it);
	}

	private void logoutCommunity() {
		if (CommonUtils.isLogin(this)) {
			CommonUtils.logout();
			// The community's logged-in user is replaced by an empty CommUser, and its own login
			// flag is set to false.
			CommConfig.getConfig().loginedUser = new CommUser();
			com.tallefen.car.community.util.PreferenceUtils.setPrefBoolean(this, "COMMUNITY_IS_LOGIN", false);
		}
	}

	private void cleanPreference() {
		// Cleared to empty strings rather than removed.
		PreferenceUtils.setPrefString(this, "UID", "");
		PreferenceUtils.setPrefString(this, "ACCESS_TOKEN", "");
		PreferenceUtils.setPrefString(this, "THIRD_PLATFORM", "");
	}

	private void cleanDBUeList() {
		SQLiteDatabase sqLiteDatabase = null;
		DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(this, "CGApp-db", null);
		// Opened outside the try, so a failure to open propagates to the caller. Once open, the
		// finally always closes it.
		sqLiteDatabase = devOpenHelper.getWritableDatabase();
		try {
			DaoMaster daoMaster = new DaoMaster(sqLiteDatabase);
			DaoSession daoSession = daoMaster.newSession();
			CGDeviceDao cgDeviceDao = daoSession.getCgDeviceDao();
			UserInfoDao userInfoDao = daoSession.getUserInfoDao();
			MessageDao messageDao = daoSession.getMessageDao();
			SiteDao siteDao = daoSession.getSiteDao();

			// An exception stops the remaining deletes; it is only printed and logout carries on.
			messageDao.deleteAll();
			cgDeviceDao.deleteAll();
			userInfoDao.deleteAll();
			siteDao.deleteAll();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqLiteDatabase != null) {
				sqLiteDatabase.close();
			}
		}
	}
}
