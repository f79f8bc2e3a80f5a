/*
 * Checks where the launcher activity leads on a fresh install: to the login screen when no user is
 * stored, to the main screen when one is. Each test starts the launcher under Robolectric and lets
 * two seconds of main-looper time pass. It then reads the intent the launcher started as it
 * finished.
 */
package com.tallefen.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.UserLoginActivity;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.support.Support;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J1: the launcher opens the login screen for nobody stored, the main screen for a stored user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void newInstall() {
		Support.server();
	}

	private Intent launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalbetia.car");
		Activity splash = Robolectric.buildActivity(classOf(launcher), launcher).setup().get();
		// Advancing the main looper by two seconds runs the splash's delayed step. The splash must
		// then be finishing, so the intent returned is the one it chose.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// Turns the intent's component name into the class Robolectric needs. A missing class
			// fails the test as an AssertionError instead of a checked exception.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void nobodyStoredLandsOnLogin() {
		Intent next = launch();
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
		// Building the login screen from the splash's own intent checks that it starts with
		// whatever that intent carries.
		Robolectric.buildActivity(UserLoginActivity.class, next).setup();
	}

	@Test
	public void storedUserLandsOnMain() {
		CarWizardUser user = new CarWizardUser();
		user.setUserId("1");
		user.setmUserKey("key");
		user.setmUserName("13800000000");
		user.setmPassword("abc123");
		// Stores a user in the app's database before launch so the launcher takes the logged-in
		// path.
		CarWizardDBHelper.getInstance().insertCarWizardUser(user);
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}
}
