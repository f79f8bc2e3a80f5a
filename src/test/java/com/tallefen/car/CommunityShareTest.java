/*
 * Drives two rider journeys under Robolectric against the VendorServer from Support.server(). In
 * the first, a logged-in rider opens the community from tab 1, and its user button starts
 * FindActivity with a CommUser built from the server profile. In the second, an owner shares a car
 * through the popup menu, BorrowDeviceActivity and ShareActivity, and the share is read back from
 * UMSocialService. setUp logs the community out before each test, and tearDown closes the screens.
 */
package com.tallefen.car;

import static com.tallefen.car.support.Screens.logIn;
import static com.tallefen.car.support.Screens.next;
import static com.tallefen.car.support.Screens.withText;
import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalbetia.car.R;
import com.tallefen.car.activity.BorrowDeviceActivity;
import com.tallefen.car.activity.CommunityActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.ShareActivity;
import com.tallefen.car.activity.fragment.MainFragment;
import com.tallefen.car.support.Screens;
import com.tallefen.car.support.Support;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.utils.CommonUtils;
import com.umeng.comm.ui.activities.FindActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.VendorServer;

/** J22 the community, J23 sharing a car. */
@RunWith(RobolectricTestRunner.class)
public class CommunityShareTest {
	/**
	 * Its first three and last four digits make up the masked user name checked below.
	 */
	private static final String PHONE = "13800000007";
	private VendorServer server;

	@Before
	public void setUp() {
		server = Support.server();
		// a new install: nobody logged in to the community
		CommonUtils.logout();
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	@Test
	public void communityLogsInWithTheAppsProfileAndOpensItsCorner() {
		MainActivity main = logIn(server, PHONE);
		// The CommUser checked at the end carries the server profile's userId, so the profile
		// request must have gone out before the community opens.
		waitFor(() -> !server.requests("user/get_userdetail").isEmpty());
		Screens.tab(main, 1);
		main.findViewById(R.id.communityItem).performClick();

		CommunityActivity community = next(CommunityActivity.class, main);
		ViewPager pager = (ViewPager) community.findViewById(R.id.pager);
		// The pager adapter is set after the activity starts, so titles are read only once it
		// exists.
		waitFor(() -> pager.getAdapter() != null);
		assertEquals("广场", pager.getAdapter().getPageTitle(0));
		assertEquals(3, pager.getAdapter().getCount());

		((View) community.findViewById(R.id.umeng_comm_user_info_btn).getParent()).performClick();
		// The user-info button's parent takes the click, and the started intent is read back
		// rather than run.
		Intent corner = shadowOf(community).getNextStartedActivity();
		assertEquals(FindActivity.class.getName(), corner.getComponent().getClassName());
		CommUser user = (CommUser) corner.getSerializableExtra("user");
		assertEquals(server.user(PHONE).userId, user.id);
		// The name keeps 138 and 0007 of 13800000007 and stars the middle four digits.
		assertEquals("138****0007", user.name);
	}

	@Test
	public void sharingACarShowsItsQrCodeAndSharesTheLink() {
		// A type 0 stock device owned by this rider, so the home screen has a car to select.
		server.addStockDevice("GPS0007", 0).owner = PHONE;
		MainActivity main = logIn(server, PHONE);
		MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("Genius");
		waitFor(() -> home.getSelectedDevice() != null);
		main.getSupportActionBar().getCustomView().findViewById(R.id.popupMenuView).performClick();
		ListView menu = Screens.popupList();
		// The item at position MainFragment.BORROW_UE opens BorrowDeviceActivity.
		shadowOf(menu).performItemClick(MainFragment.BORROW_UE);

		BorrowDeviceActivity borrow = next(BorrowDeviceActivity.class, main);
		withText(borrow, "分享车辆").performClick();
		ShareActivity share = next(ShareActivity.class, borrow);
		assertEquals("分享我的爱车", share.getTitle().toString());
		// A non-null bitmap shows the QR code was drawn into the image.
		assertNotNull(((BitmapDrawable) ((ImageView) share.findViewById(R.id.qrCodeImg)).getDrawable()).getBitmap());

		share.findViewById(R.id.clickAbleText).performClick();
		String shared = UMSocialService.getLastSharedContent();
		// The shared text must hold both the car's SN and ShareActivity.URL.
		assertTrue(shared, shared.contains("GPS0007") && shared.contains(ShareActivity.URL));
		// WeChat, SMS and email are offered; QQ is not.
		assertTrue(UMSocialService.getLastSharePlatforms().containsAll(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL)));
		assertFalse(UMSocialService.getLastSharePlatforms().contains(SHARE_MEDIA.QQ));
	}
}
