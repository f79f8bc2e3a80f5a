package com.tallefen.car;

import static com.tallefen.car.support.Support.toast;
import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbetia.car.R;
import com.galnobex.LockSetupActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.RegisterStepOneActivity;
import com.tallefen.car.activity.RegisterStepTwoActivity;
import com.tallefen.car.activity.UserLoginActivity;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.support.Support;
import com.tallefen.car.util.CHexConver;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;
import standin.server.VendorServer;

/** J2 register a new phone, J3 log in with phone and password, and the login screen's refusals. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String PHONE = "13800000001";
	private VendorServer server;

	@Before
	public void setUp() {
		server = Support.server();
	}

	@Test
	public void registerNewPhone() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.fastRegister).performClick();

		RegisterStepOneActivity one = start(RegisterStepOneActivity.class, login);
		type(one, R.id.registPhoneNum, PHONE);
		one.findViewById(R.id.getVerifyCodeBtn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

		RegisterStepTwoActivity two = start(RegisterStepTwoActivity.class, one);
		type(two, R.id.verifyCodeEditText, server.veriCode(PHONE));
		type(two, R.id.pwdEditText, "abc123");
		two.findViewById(R.id.registerBtn).performClick();

		LockSetupActivity lock = start(LockSetupActivity.class, two);
		drawAndConfirm(lock, "1235");
		waitFor(() -> lock.getString(R.string.register_success_tips).equals(dialogText()));
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

		assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
		VendorServer.User user = server.user(PHONE);
		assertEquals("abc123", user.password);
		assertEquals(CHexConver.byte2HexStr("1235".getBytes(), 4), user.lockpass);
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
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("GPS0001", localDevices().get(0).getSpiritSn());
		waitFor(() -> !user.pushDeviceIds.isEmpty());
		assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), user.pushDeviceIds.get(0));
	}

	@Test
	public void logInWithoutGestureLockSetsOneUp() {
		server.addUser(PHONE, "abc123");
		UserLoginActivity login = logIn("abc123");
		LockSetupActivity lock = start(LockSetupActivity.class, login);
		drawAndConfirm(lock, "14789");
		waitFor(lock::isFinishing);

		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(CHexConver.byte2HexStr("14789".getBytes(), 5), server.user(PHONE).lockpass);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsErrorAndStays() {
		server.addUser(PHONE, "abc123");
		UserLoginActivity login = logIn("abc999");
		waitFor(() -> "密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertNull(CarWizardDBHelper.getInstance().getCarWizardUserFromTable());
	}

	@Test
	public void emptyPhoneIsRefusedByTheApp() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.password, "abc123");
		login.findViewById(R.id.next_step).performClick();
		waitFor(() -> login.getString(R.string.please_input_phone_num).equals(toast()));
		assertTrue(server.requests("UserManager/checkAccount").isEmpty());
	}

	private static UserLoginActivity logIn(String password) {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.phoneNum, PHONE);
		type(login, R.id.password, password);
		login.findViewById(R.id.next_step).performClick();
		return login;
	}

	/** The screen `from` starts next (waiting for it), built with the app's intent. */
	private static <T extends Activity> T start(Class<T> type, Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		EditText edit = (EditText) activity.findViewById(id);
		edit.setText(text);
		// as the screen draws after typing (PhoneNumEditText takes its text while drawing)
		edit.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
	}

	/** Draws the pattern (dots 1-9, row by row), goes on, draws it again and confirms. */
	private static void drawAndConfirm(Activity lock, String dots) {
		draw(lock.findViewById(R.id.lock_pattern), dots);
		lock.findViewById(R.id.right_btn).performClick();
		draw(lock.findViewById(R.id.lock_pattern), dots);
		lock.findViewById(R.id.right_btn).performClick();
	}

	private static void draw(View view, String dots) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length(); i++) {
			int dot = dots.charAt(i) - '1';
			float x = view.getWidth() * (dot % 3 * 2 + 1) / 6f;
			float y = view.getHeight() * (dot / 3 * 2 + 1) / 6f;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down, action, x, y, 0));
			if (i == dots.length() - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	private static String dialogText() {
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : dialog.getContentView().getText().toString();
	}

	private static List<CGDevice> localDevices() {
		return new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "CGApp-db", null)
				.getWritableDatabase()).newSession().getCgDeviceDao().loadAll();
	}
}
