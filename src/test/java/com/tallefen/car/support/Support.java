package com.tallefen.car.support;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import com.tallefen.car.db.CarWizardDBHelper;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.server.VendorServer;

/**
 * Shared test support.
 * server(): call it in @Before; starts the vendor's server stand-in once per test JVM (Robolectric
 * sandbox), resets its state and points the app at it, and starts the app's database afresh (a new
 * install each test, with a fresh EventBus); returns the stand-in to seed and read its state.
 * waitFor(condition): runs the main looper and its clock in 10 ms steps (loopj and Bluetooth replies
 * arrive there from worker threads) and sleeps a little until the condition holds; fails after
 * about 30 s (a loaded machine is slow).
 * waitFor(condition, stepMillis) runs the clock in larger steps, for screens that animate for seconds.
 * toast(): the text of the SuperToast on screen (ToastUtil), or null.
 * find(root, type): the first view of that type in a view tree.
 */
public final class Support {
	private static VendorServer server;

	private Support() {
	}

	public static VendorServer server() {
		if (server == null) {
			try {
				server = VendorServer.start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		server.reset();
		server.pointApp();
		// the app's database helper is a singleton made once per process: each test is a new install
		ReflectionHelpers.setStaticField(CarWizardDBHelper.class, "instance", null);
		CarWizardDBHelper.Init(RuntimeEnvironment.getApplication());
		// and a new process: screens of earlier tests no longer hear the app's events
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		Screens.forgetAll();
		return server;
	}

	public static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 10);
	}

	/** As waitFor(condition), with the main looper's clock run stepMillis a step (screens that animate for seconds). */
	public static void waitFor(BooleanSupplier condition, long stepMillis) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 30 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static String toast() {
		WindowManagerImpl wm = (WindowManagerImpl) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		for (int i = views.size() - 1; i >= 0; i--) {
			View view = views.get(i);
			if (view.getLayoutParams() instanceof WindowManager.LayoutParams
					&& ((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_TOAST) {
				TextView text = find(view, TextView.class);
				return text == null ? null : text.getText().toString();
			}
		}
		return null;
	}

	/** The first view of this type in the tree under root (root itself included), or null. */
	public static <V extends View> V find(View root, Class<V> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
