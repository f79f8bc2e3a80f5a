/*
 * Robolectric tests that drive the account and lock screens through their real views against a
 * VendorServer taken from Support.server(). Each test seeds users, devices or stored locks, moves
 * from screen to screen with the support helpers (type, next, started, waitFor), and then checks
 * both the server's records and what the app kept locally in CarWizardDBHelper and
 * PreferenceUtils. Results between activities are handed back by hand with receiveResult. The
 * private helpers at the bottom turn lock patterns and number-pad digits into touch events placed
 * by the views' own geometry, and signIn stores a logged-in user without sending any login
 * request.
 */
package com.tallefen.car;

import static com.tallefen.car.support.Rider.localDevices;
import static com.tallefen.car.support.Screens.next;
import static com.tallefen.car.support.Screens.started;
import static com.tallefen.car.support.Screens.type;
import static com.tallefen.car.support.Screens.withText;
import static com.tallefen.car.support.Support.toast;
import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbetia.car.R;
import com.galnobex.LockActivity;
import com.galnobex.LockSetupActivity;
import com.galnobex.UserLockActivity;
import com.tallefen.car.activity.BaseActivity;
import com.tallefen.car.activity.BindMobileNumActivity;
import com.tallefen.car.activity.ChangePwdActivity;
import com.tallefen.car.activity.FindPSWActivity;
import com.tallefen.car.activity.LoginStepTwoActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.PasswordManagerActivity;
import com.tallefen.car.activity.RealNameActivity;
import com.tallefen.car.activity.RegisterStepOneActivity;
import com.tallefen.car.activity.RegisterStepTwoActivity;
import com.tallefen.car.activity.UpdateMobileNumActivity;
import com.tallefen.car.activity.UserDetailActivity;
import com.tallefen.car.activity.UserLoginActivity;
import com.tallefen.car.content.CGAppReportClient;
import com.tallefen.car.content.CGAppReportReponse;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.support.Support;
import com.tallefen.car.util.CHexConver;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.PreferenceUtils;

import java.time.Duration;

import me.valrerel.SimpleNumberLock.NumberLockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.jpush.android.api.JPushInterface;
import standin.server.VendorServer;

/**
 * The account and lock jobs (J2-J13) through the app's own screens against the server stand-in, and the
 * rules they rest on (the login screen's refusals, the session-timeout paths, Common's checks).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String PHONE = "13800000001";
	private static final String NEW_PHONE = "13900000002";
	/**
	 * Replaced before every test by setUp, so no test sees the users or requests of another.
	 */
	private VendorServer server;

	@Before
	public void setUp() {
		server = Support.server();
	}

	@Test
	public void registerNewPhone() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.fastRegister).performClick();

		RegisterStepOneActivity one = next(RegisterStepOneActivity.class, login);
		type(one, R.id.registPhoneNum, PHONE);
		one.findViewById(R.id.getVerifyCodeBtn).performClick();
		// The code request waits on a question dialog; its positive button lets the flow go on to
		// the second registration step.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

		RegisterStepTwoActivity two = next(RegisterStepTwoActivity.class, one);
		// The test types the code the server issued for this phone, which is the one the app will
		// check against.
		type(two, R.id.verifyCodeEditText, server.veriCode(PHONE));
		type(two, R.id.pwdEditText, "abc123");
		two.findViewById(R.id.registerBtn).performClick();

		LockSetupActivity lock = next(LockSetupActivity.class, two);
		// The pattern is drawn twice, as set-up and confirmation.
		drawAndConfirm(lock, "1235");
		waitFor(() -> lock.getString(R.string.register_success_tips).equals(dialogText()));
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

		// Only after the success dialog is confirmed does the lock screen start the main screen.
		assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
		VendorServer.User user = server.user(PHONE);
		assertEquals("abc123", user.password);
		// The server keeps the pattern as the hex of its dot characters; the second argument is
		// the pattern's length, 4 here.
		assertEquals(CHexConver.byte2HexStr("1235".getBytes(), 4), user.lockpass);
		// Registration also stores the user in the local database.
		assertEquals(PHONE, CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserName());
	}

	@Test
	public void logInListsDevicesOpensMainAndBindsPush() {
		VendorServer.User user = server.addUser(PHONE, "abc123");
		user.lockpass = "31323335";
		user.locktype = "0";
		server.addStockDevice("GPS0001", 0).owner = PHONE;
		// the push SDK registered this install before the login
		JPushInterface.init(RuntimeEnvironment.getApplication());

		UserLoginActivity login = logIn("abc123");
		started(MainActivity.class, login);
		assertEquals("GPS0001", localDevices().get(0).getSpiritSn());
		// Push binding runs in the background after login, so the test polls until the server has
		// a device id.
		waitFor(() -> !user.pushDeviceIds.isEmpty());
		// The registration id the push SDK reports for this install is the one sent for the user.
		assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), user.pushDeviceIds.get(0));
	}

	@Test
	public void logInWithoutGestureLockSetsOneUp() {
		server.addUser(PHONE, "abc123");
		UserLoginActivity login = logIn("abc123");
		// A user with no lockpass on the server is sent from login to the lock set-up screen.
		LockSetupActivity lock = next(LockSetupActivity.class, login);
		drawAndConfirm(lock, "14789");
		waitFor(lock::isFinishing);

		// The login screen started the set-up for a result; handing back RESULT_OK by hand makes
		// it go on to the main screen.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// Five dots give the hex of five characters.
		assertEquals(CHexConver.byte2HexStr("14789".getBytes(), 5), server.user(PHONE).lockpass);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsErrorAndStays() {
		server.addUser(PHONE, "abc123");
		UserLoginActivity login = logIn("abc999");
		// The server's refusal is shown as a toast, and the login screen stays open.
		waitFor(() -> "密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).peekNextStartedActivity());
		// No user is stored after a failed login.
		assertNull(CarWizardDBHelper.getInstance().getCarWizardUserFromTable());
	}

	@Test
	public void emptyPhoneIsRefusedByTheApp() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.password, "abc123");
		login.findViewById(R.id.next_step).performClick();
		waitFor(() -> login.getString(R.string.please_input_phone_num).equals(toast()));
		// An empty phone is refused on the device: no checkAccount request reaches the server.
		assertTrue(server.requests("UserManager/checkAccount").isEmpty());
	}

	@Test
	public void thirdPartyLoginBindsThePhoneAndSyncsTheProfile() {
		VendorServer.User user = server.addUser(PHONE, "abc123");
		user.lockpass = hex("1235");
		user.locktype = "0";
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// The sign-in button is found by its label.
		withText(login, "微信").performClick();

		// the server knows no account for this WeChat sign-in and asks for a phone
		BindMobileNumActivity bind = next(BindMobileNumActivity.class, login);
		type(bind, R.id.registPhoneNum, PHONE);
		bind.findViewById(R.id.getVerifyCodeBtn).performClick();

		// The phone already has an account, so after the code request the app asks for its
		// password on a second login screen.
		UserLoginActivity bindLogin = next(UserLoginActivity.class, bind);
		type(bindLogin, R.id.password, "abc123");
		bindLogin.findViewById(R.id.next_step).performClick();

		started(MainActivity.class, bindLogin);
		// The server records the third-party id under the login kind "2"; the other kind below
		// uses "1".
		assertEquals("weixin_uid", user.thirdparts.get("2"));
		// the password and the access token go in the body, not in the logged URL
		assertEquals("abc123", server.requests("user/thirdpart_login").get(1).get("password"));
		// The second thirdpart_login request, which carries the password, has no query string.
		assertNull(server.queries("user/thirdpart_login").get(1));
		// The profile sync comes after the main screen opens, so the test waits for it.
		waitFor(() -> "weixin_user".equals(user.nickname) && "0".equals(user.gender));
	}

	@Test
	public void thirdPartyLoginWithANewPhoneRegistersIt() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		withText(login, "QQ").performClick();
		BindMobileNumActivity bind = next(BindMobileNumActivity.class, login);
		type(bind, R.id.registPhoneNum, NEW_PHONE);
		bind.findViewById(R.id.getVerifyCodeBtn).performClick();

		// the phone is new: it is registered, and the note's button asks for the code
		RegisterStepOneActivity one = next(RegisterStepOneActivity.class, bind);
		type(one, R.id.registPhoneNum, NEW_PHONE);
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
		RegisterStepTwoActivity two = next(RegisterStepTwoActivity.class, one);
		type(two, R.id.verifyCodeEditText, server.veriCode(NEW_PHONE));
		type(two, R.id.pwdEditText, "abc123");
		two.findViewById(R.id.registerBtn).performClick();

		LockSetupActivity lock = next(LockSetupActivity.class, two);
		drawAndConfirm(lock, "1235");
		// The success text takes the sign-in platform's label as a format argument.
		waitFor(() -> lock.getString(R.string.register_third_bind_success_tips, "QQ").equals(dialogText()));
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		started(MainActivity.class, lock);
		assertEquals("qq_uid", server.user(NEW_PHONE).thirdparts.get("1"));
		assertEquals(hex("1235"), server.user(NEW_PHONE).lockpass);
	}

	@Test
	public void forgottenPasswordIsSetAgainBySms() {
		VendorServer.User user = server.addUser(PHONE, "abc123");
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.forgotPwd).performClick();

		FindPSWActivity find = next(FindPSWActivity.class, login);
		type(find, R.id.phoneNum, PHONE);
		find.findViewById(R.id.next_step).performClick();
		// The code is sent only after the question dialog is confirmed.
		confirmDialog();

		RegisterStepTwoActivity two = next(RegisterStepTwoActivity.class, find);
		type(two, R.id.verifyCodeEditText, server.veriCode(PHONE));
		type(two, R.id.pwdEditText, "xyz789");
		two.findViewById(R.id.registerBtn).performClick();

		LockSetupActivity lock = next(LockSetupActivity.class, two);
		drawAndConfirm(lock, "7415");
		// Recovery ends on the login screen, not on the main screen.
		started(UserLoginActivity.class, lock);
		assertEquals("xyz789", user.password);
		assertEquals(hex("7415"), user.lockpass);
	}

	@Test
	public void passwordManagerChangesTheLoginPassword() {
		VendorServer.User user = server.addUser(PHONE, "abc123");
		signIn();
		PasswordManagerActivity manager = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
		withText(manager, "修改登录密码").performClick();

		ChangePwdActivity change = next(ChangePwdActivity.class, manager);
		changePassword(change);
		waitFor(change::isFinishing);

		assertEquals("xyz789", user.password);
		// the silent login after the change stored the new password and a fresh session
		assertEquals("xyz789", server.requests("app_login").get(0).get("password"));
		CarWizardUser stored = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		assertEquals("xyz789", stored.getmPassword());
		// The stored session differs from the one the change was sent with, so the silent login
		// replaced it.
		assertFalse(stored.getmUserKey().equals(server.requests("UserManager/changePwd").get(0).get("sessionId")));
	}

	@Test
	public void boundMobileIsChangedBySms() {
		server.addUser(PHONE, "abc123");
		signIn();
		UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
		TextView bound = (TextView) detail.findViewById(R.id.bindPhoneText);
		// The detail screen loads the bound phone in the background; the click waits until it is
		// shown.
		waitFor(() -> PHONE.equals(bound.getText().toString()));
		detail.findViewById(R.id.mobile_layout).performClick();

		UpdateMobileNumActivity update = next(UpdateMobileNumActivity.class, detail);
		type(update, R.id.mobileNum, NEW_PHONE);
		update.findViewById(R.id.getVericode).performClick();
		confirmDialog();
		// The code arrives in the background after the dialog is confirmed.
		waitFor(() -> server.veriCode(NEW_PHONE) != null);
		type(update, R.id.verifyCodeEditText, server.veriCode(NEW_PHONE));
		update.findViewById(R.id.confirmBtn).performClick();
		waitFor(update::isFinishing);

		assertNotNull(server.user(NEW_PHONE));
		assertEquals(NEW_PHONE, CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserName());
		// Handing the update screen's result back by hand lets the detail screen show the new
		// phone.
		shadowOf(detail).receiveResult(new Intent(detail, UpdateMobileNumActivity.class), shadowOf(update).getResultCode(),
				shadowOf(update).getResultIntent());
		assertEquals(NEW_PHONE, bound.getText().toString());
	}

	@Test
	public void timedOutSessionLogsInAgainAndRetries() {
		VendorServer.User user = server.addUser(PHONE, "abc123");
		user.lockpass = hex("1235");
		user.locktype = "0";
		signIn();
		// After this call the session that signIn opened is refused, so the first changePwd
		// request fails.
		server.expireSessions(PHONE);
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		changePassword(change);

		// On the refused session the app opens the login screen itself.
		UserLoginActivity relogin = next(UserLoginActivity.class, change);
		waitFor(change::isFinishing);
		assertTrue(relogin.isFinishing());
		// The login screen finishes itself, and the change is sent once more, giving two changePwd
		// requests in all.
		assertEquals(2, server.requests("UserManager/changePwd").size());
		assertEquals("xyz789", user.password);
	}

	@Test
	public void reportWithTimedOutSessionRenewsTheStoredSession() {
		server.addUser(PHONE, "abc123");
		signIn();
		server.expireSessions(PHONE);
		CarWizardUser stored = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		// A report sent with the expired session; the response handler is given the stored user,
		// whose session it can renew.
		CGAppReportClient.userLockReport(RuntimeEnvironment.getApplication(), stored.getmUserKey(), "GPS0001", "1", "0", "0",
				new CGAppReportReponse(RuntimeEnvironment.getApplication(), stored));
		// The test waits until the stored session key differs from the expired one.
		waitFor(() -> !stored.getmUserKey().equals(CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserKey()));

		CarWizardUser renewed = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		assertEquals(PHONE, renewed.getmUserName());
		assertEquals("abc123", renewed.getmPassword());
		// Exactly one login request, the renewal, was made.
		assertEquals(1, server.requests("app_login").size());
	}

	@Test
	public void logOutUnbindsPushAndClearsTheUser() {
		VendorServer.User user = server.addUser(PHONE, "abc123");
		signIn();
		JPushInterface.init(RuntimeEnvironment.getApplication());
		// The push id must be bound on the server before logout can be checked for unbinding it.
		waitFor(() -> !user.pushDeviceIds.isEmpty());
		UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
		detail.findViewById(R.id.logout_layout).performClick();
		confirmDialog();

		started(UserLoginActivity.class, detail);
		// Logout removed this install's device id from the user.
		assertTrue(user.pushDeviceIds.isEmpty());
		assertNull(CarWizardDBHelper.getInstance().getCarWizardUserFromTable());
	}

	@Test
	public void loginStepTwoLogsInAndListsDevices() {
		server.addUser(PHONE, "abc123");
		server.addStockDevice("GPS0001", 0).owner = PHONE;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginStepTwoActivity.class);
		// The second login step takes the phone from the "phoneNum" extra.
		intent.putExtra("phoneNum", PHONE);
		LoginStepTwoActivity two = Robolectric.buildActivity(LoginStepTwoActivity.class, intent).setup().get();
		type(two, R.id.password, "abc123");
		two.findViewById(R.id.loginStep).performClick();

		started(MainActivity.class, two);
		assertEquals("GPS0001", localDevices().get(0).getSpiritSn());
		assertEquals(PHONE, CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserName());
	}

	@Test
	public void gestureLockAsksAfterTheScreenWasOffAndLetsTheRightPatternIn() {
		// Lock type 0 is the gesture lock, stored as the hex of its dots.
		PreferenceUtils.saveLockPSW(RuntimeEnvironment.getApplication(), 0, hex("1235"));
		PasswordManagerActivity.setGuestPSWSwitch(RuntimeEnvironment.getApplication(), true);
		// The lock asks again after 60000 ms with the screen off.
		PreferenceUtils.setSettingLong(RuntimeEnvironment.getApplication(), "LAST_LOCK_DELAY_TIME_KEY", 60000L);
		ActivityController<ChangePwdActivity> screen = Robolectric.buildActivity(ChangePwdActivity.class).setup();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idling the main looper delivers the broadcast, and BaseActivity records screenOffTime.
		shadowOf(Looper.getMainLooper()).idle();
		// a minute passes (BaseActivity times the screen-off by the wall clock, which Robolectric does not move)
		long offAt = ReflectionHelpers.getStaticField(BaseActivity.class, "screenOffTime");
		// Moving the recorded time back by 60000 ms makes a full minute appear to have passed,
		// matching the delay set above.
		ReflectionHelpers.setStaticField(BaseActivity.class, "screenOffTime", offAt - 60000L);
		// Pausing and resuming makes the screen compare the elapsed time with the delay.
		screen.pause().resume();

		UserLockActivity lock = next(UserLockActivity.class, screen.get());
		// forgotten: the password can be found again without the lock coming back
		withText(lock, "忘记手势密码").performClick();
		FindPSWActivity find = next(FindPSWActivity.class, lock);
		// The recovery screen opens without the lock being started over it again.
		assertNull(shadowOf(find).peekNextStartedActivity());
		draw(lock.findViewById(R.id.lock_pattern), "1236");
		// The wrong pattern 1236 gives the error toast, and the lock stays open.
		waitFor(() -> lock.getString(R.string.lockpattern_error).equals(toast()));
		assertFalse(lock.isFinishing());
		draw(lock.findViewById(R.id.lock_pattern), "1235");
		// The stored pattern 1235 closes the lock straight away.
		assertTrue(lock.isFinishing());

		shadowOf(screen.get()).receiveResult(new Intent(screen.get(), UserLockActivity.class), shadowOf(lock).getResultCode(), null);
		// The lock's result lets the screen stay open and marks entry as allowed.
		assertTrue(BaseActivity.ALLOW_ENTER);
		assertFalse(screen.get().isFinishing());
	}

	@Test
	public void numberLockIsSetOnTheServer() {
		VendorServer.User user = server.addUser(PHONE, "abc123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NumberLockActivity.class);
		intent.putExtra("phoneNum", PHONE);
		NumberLockActivity numbers = Robolectric.buildActivity(NumberLockActivity.class, intent).setup().get();
		// The number pad is tapped as real touches, so the view's tag-and-click hand-over runs.
		tapDigits(numbers.findViewById(R.id.lock_view), "2580");

		started(RealNameActivity.class, numbers);
		// The number lock goes to the server as plain digits with locktype "1", the same type
		// PreferenceUtils uses for number locks.
		assertEquals("2580", user.lockpass);
		assertEquals("1", user.locktype);
		assertEquals("2580", PreferenceUtils.getNumberLock(numbers));
	}

	@Test
	public void passwordManagerKeepsGuestLockAndDelay() {
		PasswordManagerActivity manager = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
		withText(manager, "访客密码").performClick();
		Spinner spinner = (Spinner) manager.findViewById(R.id.lockTimeSpinner);
		// Spinner position 2 is stored as a delay of 300000 ms.
		spinner.setSelection(2);
		waitFor(() -> PreferenceUtils.getPrefLong(manager, "LAST_LOCK_DELAY_TIME_KEY", 0L) == 300000L);

		// A fresh instance of the screen must read the switch and the delay back from the
		// preferences.
		PasswordManagerActivity again = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
		Spinner shown = (Spinner) again.findViewById(R.id.lockTimeSpinner);
		waitFor(() -> shown.getSelectedItemPosition() == 2);
		assertTrue(((SwitchCompat) again.findViewById(R.id.switch_psw)).isChecked());
		assertTrue(shown.isEnabled());
		assertEquals(300000L, PreferenceUtils.getPrefLong(again, "LAST_LOCK_DELAY_TIME_KEY", 0L));
	}

	@Test
	public void passwordManagerChangesTheGuestGesture() {
		VendorServer.User user = server.addUser(PHONE, "abc123");
		user.lockpass = hex("1235");
		user.locktype = "0";
		signIn();
		PasswordManagerActivity manager = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
		withText(manager, "修改访客密码").performClick();

		LockActivity check = next(LockActivity.class, manager);
		// The current guest pattern has to be drawn before a new one can be set.
		draw(check.findViewById(R.id.lock_pattern), "1235");
		assertTrue(check.isFinishing());
		shadowOf(manager).receiveResult(new Intent(manager, LockActivity.class), shadowOf(check).getResultCode(), null);

		LockSetupActivity setup = next(LockSetupActivity.class, manager);
		drawAndConfirm(setup, "7415");
		waitFor(setup::isFinishing);
		assertEquals(hex("7415"), user.lockpass);
		// The new pattern is saved on the server and in the local preferences.
		assertEquals(hex("7415"), PreferenceUtils.getGestureLock(setup));
	}

	@Test
	public void passwordManagerRecoversTheGuestGestureBySms() {
		server.addUser(PHONE, "abc123");
		signIn();
		PasswordManagerActivity manager = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
		withText(manager, "找回访客密码").performClick();

		RegisterStepTwoActivity two = next(RegisterStepTwoActivity.class, manager);
		assertEquals(Common.formatPhoneNum(PHONE), ((TextView) two.findViewById(R.id.registPhoneNo)).getText().toString());
		// the code can be sent again once the countdown is over
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		two.findViewById(R.id.reSendVeriCodeBtn).performClick();
		waitFor(() -> server.veriCode(PHONE) != null);
		// The recovery code is requested with type "FA".
		assertEquals("FA", server.requests("UserManager/getVeriCode").get(0).get("type"));
	}

	@Test
	public void commonChecksPhonePasswordAndNickname() {
		assertTrue(Common.isPhoneNumberValid("13800000001"));
		// Phone numbers need 11 digits, a leading 1 and no separators; for example, 10 digits, a
		// leading 2 or dashes are all refused.
		assertFalse(Common.isPhoneNumberValid("1380000000"));
		assertFalse(Common.isPhoneNumberValid("23800000001"));
		assertFalse(Common.isPhoneNumberValid("138-0000-0001"));
		assertTrue(Common.isPassWordValid("abc123"));
		// Passwords of 6 characters pass; 5 or 17 characters, or a space, fail.
		assertFalse(Common.isPassWordValid("abc12"));
		assertFalse(Common.isPassWordValid("abc123abc123abc12"));
		assertFalse(Common.isPassWordValid("abc 123"));
		assertTrue(Common.isValidNickName("小明"));
		// Nicknames of 2 characters pass; 1 or 17 characters fail.
		assertFalse(Common.isValidNickName("明"));
		assertFalse(Common.isValidNickName("12345678901234567"));
		// Both the masked phone form and the raw phone count as the default nickname.
		assertTrue(Common.isDefaultNickName("138****0001"));
		assertTrue(Common.isDefaultNickName("13800000001"));
		assertFalse(Common.isDefaultNickName("weixin_user"));
	}

	/**
	 * Fills in the phone and password and presses next without waiting; callers check what
	 * follows.
	 */
	private static UserLoginActivity logIn(String password) {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.phoneNum, PHONE);
		type(login, R.id.password, password);
		login.findViewById(R.id.next_step).performClick();
		return login;
	}

	/** Draws the pattern (dots 1-9, row by row), goes on, draws it again and confirms. */
	private static void drawAndConfirm(Activity lock, String dots) {
		draw(lock.findViewById(R.id.lock_pattern), dots);
		// The right button moves from the first drawing to the confirmation, and then confirms.
		lock.findViewById(R.id.right_btn).performClick();
		draw(lock.findViewById(R.id.lock_pattern), dots);
		lock.findViewById(R.id.right_btn).performClick();
	}

	private static void draw(View view, String dots) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length(); i++) {
			// Dots 1 to 9 become indices 0 to 8, row by row.
			int dot = dots.charAt(i) - '1';
			// Each dot sits at the centre of its third of the view; for example, dot 5 (index 4)
			// lands at 3/6 of the width and 3/6 of the height.
			float x = view.getWidth() * (dot % 3 * 2 + 1) / 6f;
			float y = view.getHeight() * (dot / 3 * 2 + 1) / 6f;
			// The first dot presses, and each later dot moves the same gesture on.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down, action, x, y, 0));
			if (i == dots.length() - 1) {
				// Lifting at the last dot ends the pattern.
				view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	/** Stores the user the app holds after a login, with a session the server knows. */
	private void signIn() {
		VendorServer.User user = server.user(PHONE);
		CarWizardUser stored = new CarWizardUser();
		stored.setUserId(user.userId);
		// A session the server accepts, opened without sending a login request.
		stored.setmUserKey(server.openSession(PHONE));
		stored.setmUserName(PHONE);
		stored.setmPassword(user.password);
		CarWizardDBHelper.getInstance().insertCarWizardUser(stored);
		if (user.lockpass != null) {
			// The lock is stored under the type the server gives, the same way the app stores it.
			PreferenceUtils.saveLockPSW(RuntimeEnvironment.getApplication(), Integer.parseInt(user.locktype), user.lockpass);
		}
	}

	/** Types the old password abc123 and the new one xyz789 twice, and confirms. */
	private static void changePassword(ChangePwdActivity change) {
		type(change, R.id.originalPwd, "abc123");
		type(change, R.id.newPwd, "xyz789");
		type(change, R.id.confirmPwd, "xyz789");
		change.findViewById(R.id.pwd_change).performClick();
	}

	/** Waits for a question dialog and answers it with its positive button. */
	private static void confirmDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
				&& ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).getVisibility() == View.VISIBLE);
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
	}

	/** Taps the digits on the number pad (keys 1-9 row by row, then 0 under 8, below a row of dots). */
	private static void tapDigits(View pad, String digits) {
		// Follows SimpleNumberLockView's layout: the key size is the smaller of the width over 3
		// columns and the height over 4 rows plus the 0.8-row dot strip.
		float size = Math.min(pad.getWidth() / 3f, pad.getHeight() / 4.8f);
		float left = (pad.getWidth() - size * 3) / 2f;
		for (char c : digits.toCharArray()) {
			// '0' is index 10 in the key order, in the middle of the fourth row; the other digits
			// are c - '1'. For example, '2' gives index 1 and '0' gives column 1, row 3.
			int key = c == '0' ? 10 : c - '1';
			float x = left + (key % 3 + 0.5f) * size;
			// Skips the dot strip, 0.8 key heights tall, and then goes to the middle of the key's
			// row.
			float y = size * 0.8f + (key / 3 + 0.5f) * size;
			long now = SystemClock.uptimeMillis();
			pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			// A down and an up on the same key count as one tap on it.
			pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	private static String hex(String dots) {
		// The hex of the dot characters, as the app sends and stores patterns.
		return CHexConver.byte2HexStr(dots.getBytes(), dots.length());
	}

	private static String dialogText() {
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		// Null when no dialog is showing, so callers can poll for a given text.
		return dialog == null || !dialog.isShowing() ? null : dialog.getContentView().getText().toString();
	}
}
