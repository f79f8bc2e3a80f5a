package com.tallefen.car;

import static com.tallefen.car.support.Screens.logIn;
import static com.tallefen.car.support.Screens.next;
import static com.tallefen.car.support.Support.toast;
import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbetia.car.R;
import com.tallefen.car.activity.AboutActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.UserDetailActivity;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.support.OnScreens;
import com.tallefen.car.support.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.VendorServer;

/** J21 the My tab, J17 the profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends OnScreens {
	/**
	 * The account every test logs in. Until a nickname is set, the waits below expect it shown
	 * masked as 138****0005, with the middle four digits hidden.
	 */
	private static final String PHONE = "13800000005";

	@Test
	public void myTabShowsTheProfileAndOpensAbout() {
		MainActivity main = myTab(server);
		TextView nickname = (TextView) main.findViewById(R.id.tv_nickname);
		// The nickname is filled in after the user data arrives, so it is polled rather than read
		// once.
		waitFor(() -> "138****0005".equals(nickname.getText().toString()));
		assertEquals(PHONE, ((TextView) main.findViewById(R.id.tv_username)).getText().toString());

		main.findViewById(R.id.about).performClick();
		AboutActivity about = next(AboutActivity.class, main);
		assertEquals("车精灵", ((TextView) about.findViewById(R.id.appName)).getText().toString());
	}

	@Test
	public void nicknameChangeReachesTheServerAndShows() {
		UserDetailActivity detail = profile();
		detail.findViewById(R.id.nick_name_layout).performClick();
		enter("小明的车");
		waitFor(() -> "小明的车".equals(server.user(PHONE).nickname));
		waitFor(() -> "修改成功".equals(toast()));
		assertEquals("小明的车", ((TextView) detail.findViewById(R.id.nick_name_text)).getText().toString());
		// Opens the app's database file "CGApp-db" directly and reads the first stored user row.
		// The new nickname must have been written locally, not only shown on screen.
		assertEquals("小明的车", new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "CGApp-db", null)
				.getWritableDatabase()).newSession().getUserInfoDao().loadAll().get(0).getNickname());
	}

	@Test
	public void aNicknameOfOneCharacterIsRefused() {
		UserDetailActivity detail = profile();
		detail.findViewById(R.id.nick_name_layout).performClick();
		enter("小");
		waitFor(() -> "昵称须为2-16个字符".equals(toast()));
		assertTrue(server.requests("user/update_nickname").isEmpty());
	}

	/**
	 * Package-private and static so other screen tests can reuse the log-in-then-tab path; index 3
	 * is the tab holding the profile and about entries.
	 */
	static MainActivity myTab(VendorServer server) {
		MainActivity main = logIn(server, PHONE);
		Screens.tab(main, 3);
		return main;
	}

	private UserDetailActivity profile() {
		MainActivity main = myTab(server);
		main.findViewById(R.id.user_info_layout).performClick();
		UserDetailActivity detail = next(UserDetailActivity.class, main);
		TextView nickname = (TextView) detail.findViewById(R.id.nick_name_text);
		// Waiting for the masked default nickname ensures the detail screen has loaded the user
		// before a test clicks on it.
		waitFor(() -> "138****0005".equals(nickname.getText().toString()));
		return detail;
	}

	private static void enter(String text) {
		// The dialog may be posted after the click that opens it, so this polls until the newest
		// dialog is a showing MaterialDialog before filling its input and pressing the positive
		// button.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		dialog.getInputEditText().setText(text);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
	}
}
