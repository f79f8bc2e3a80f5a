package com.tallefen.car.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.model.CGDevice;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.VendorServer;
import standin.vehicle.Vehicle;

/**
 * Where the controller's settings screens start: a rider logged in (a session on the server
 * stand-in, the user stored as login stores it) with a bound vehicle that is attached, has the
 * phone authorised and is connected through BluetoothProxy, as a controller panel leaves it when
 * it opens a settings screen with the device in "CarWizardMessageObj". Plus the taps those screens
 * take: a row or button, an input dialog, a picker, a seek bar dragged.
 */
public final class ConnectedVehicle {
	public static final String PHONE = "13800000002";
	public static final String SN = "RK4100000001";
	public static final String MAC = "00:11:22:33:44:55";

	private ConnectedVehicle() {
	}

	/** The rider's vehicle (type 4: an RK410 controller), bound and connected; returns its device. */
	public static CGDevice connect(VendorServer server, int type, String vehicleTypeId) {
		Rider.signedIn(server, PHONE);
		VendorServer.Device bound = server.addStockDevice(SN, type);
		bound.owner = PHONE;
		bound.mac1 = MAC;
		bound.vehicleTypeId = vehicleTypeId;

		Vehicle vehicle = VehicleBluetooth.attach(SN, MAC);
		vehicle.authorisePhone(VehicleBluetooth.PHONE_MAC);
		Panel panel = new Panel();
		BluetoothProxy.getInstance().autoConnect(RuntimeEnvironment.getApplication(), panel, MAC, null);
		Support.waitFor(() -> panel.connected && BluetoothProxy.getInstance().isConnected());
		// the panel stops listening when the settings screen comes over it
		BluetoothProxy.getInstance().removeDelegate(panel);

		CGDevice device = new CGDevice();
		device.setSpiritSn(SN);
		device.setMac(MAC);
		device.setType(type);
		device.setIsBind(0);
		device.setVehicleTypeId(vehicleTypeId);
		return device;
	}

	/** The settings screen started by intent with the device, as the panel starts it. */
	public static <T extends Activity> ActivityController<T> open(Class<T> screen, CGDevice device) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("CarWizardMessageObj", device);
		return Screens.screen(screen, intent);
	}

	/**
	 * The screen `from` starts next (waiting for it), built with the app's own intent; `from` goes
	 * to the background as it comes up.
	 */
	public static <T extends Activity> ActivityController<T> next(Class<T> type, ActivityController<?> from) {
		Intent intent = Screens.started(type, from.get());
		from.pause();
		ActivityController<T> next = Screens.screen(type, intent);
		from.stop();
		return next;
	}

	/** Clicks the view on the screen that shows this text (a row or button with an onClick). */
	public static void tap(Activity screen, String text) {
		Screens.withText(screen, text).performClick();
	}

	/** Types the text into the input dialog on screen and confirms it. */
	public static void input(String text) {
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		dialog.getInputEditText().setText(text);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
	}

	/** Taps the item at this position in the picker on screen, then "确定". */
	public static void pick(int position) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(position);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Drags the seek bar's thumb from where it is to where the value lies and lets go there. */
	public static void slide(SeekBar bar, int value) {
		float from = position(bar, bar.getProgress());
		float to = position(bar, value);
		float y = bar.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, y, 0));
		assertEquals(value, bar.getProgress());
	}

	private static float position(SeekBar bar, int value) {
		int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		return bar.getPaddingLeft() + track * (value - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
	}

	/** The controller panel's link listener, gone once the link is up. */
	private static class Panel extends VehicleBluetooth.Listener {
		volatile boolean connected;

		@Override public void onDeviceConnected(String name, String address) {
			connected = true;
		}
	}
}
