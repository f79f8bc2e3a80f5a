package com.tallefen.car.support;

import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.dalbetia.car.R;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.UserLoginActivity;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.model.CGDevice;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.server.VendorServer;

/**
 * A rider in the Bluetooth tests.
 * logIn(server, phone): an account with a gesture lock, logged in through UserLoginActivity; the main
 * screen the login opens (its controller, to pause it when the next screen comes up).
 * bound(server, sn, ueType, mac, phone): a vehicle in stock bound to the rider, whose key list on the
 * server holds the rider's phone (index 0); key(...) adds an entry to such a list.
 * next(type, from): the screen `from` starts next (waiting for it), built with the app's intent;
 * returnTo(parent, child): the finished child's result goes back to its parent.
 * localDevice(sn): the device as the app keeps it (the rows ue_list stored).
 */
public final class Rider {
	public static final String PASSWORD = "abc123";

	private Rider() {
	}

	public static ActivityController<MainActivity> logIn(VendorServer server, String phone) {
		VendorServer.User user = server.addUser(phone, PASSWORD);
		user.lockpass = "31323335";
		user.locktype = "0";
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phoneNum)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
		login.findViewById(R.id.next_step).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent);
	}

	public static VendorServer.Device bound(VendorServer server, String sn, int ueType, String mac, String phone) {
		VendorServer.Device device = server.addStockDevice(sn, ueType);
		device.mac1 = mac;
		device.owner = phone;
		device.authCode = "AUTHCODE12345678".getBytes();
		key(device, 0, VehicleBluetooth.PHONE_MAC, 22, phone);
		return device;
	}

	public static void key(VendorServer.Device device, int index, String mac, int deviceType, String phone) {
		Map<String, Object> key = new LinkedHashMap<String, Object>();
		key.put("index", index);
		key.put("macAddress", mac.replace(":", ""));
		key.put("deviceType", deviceType);
		key.put("userPhoneNum", phone);
		device.keys.put(index, key);
	}

	public static <T extends Activity> T next(Class<T> type, Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	public static CGDevice localDevice(Context context, String sn) {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "CGApp-db", null);
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			DaoSession session = new DaoMaster(db).newSession();
			for (CGDevice device : session.getCgDeviceDao().loadAll()) {
				if (device.getSpiritSn().equals(sn)) {
					return device;
				}
			}
			return null;
		} finally {
			helper.close();
		}
	}
}
