package com.tallefen.car.support;

import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import standin.server.VendorServer;

/**
 * A rider in the Bluetooth tests (logged in through the screens with Screens.loggedIn).
 * signedIn(server, phone): an account (password Screens.PASSWORD) with a session on the server stand-in,
 * the user stored as login stores it, for screens started by intent without going through the login.
 * bound(server, sn, ueType, mac, phone): a vehicle in stock bound to the rider, whose key list on the
 * server holds the rider's phone (index 0); key(...) adds an entry to such a list.
 * localDevices(): the devices as the app keeps them (the rows ue_list stored); localDevice(sn): one of them.
 */
public final class Rider {
	private Rider() {
	}

	public static void signedIn(VendorServer server, String phone) {
		server.addUser(phone, Screens.PASSWORD);
		CarWizardUser user = new CarWizardUser();
		user.setUserId(server.user(phone).userId);
		user.setmUserKey(server.openSession(phone));
		user.setmUserName(phone);
		user.setmPassword(Screens.PASSWORD);
		CarWizardDBHelper.getInstance().insertCarWizardUser(user);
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

	public static List<CGDevice> localDevices() {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "CGApp-db", null);
		try {
			return new DaoMaster(helper.getWritableDatabase()).newSession().getCgDeviceDao().loadAll();
		} finally {
			helper.close();
		}
	}

	public static CGDevice localDevice(String sn) {
		for (CGDevice device : localDevices()) {
			if (device.getSpiritSn().equals(sn)) {
				return device;
			}
		}
		return null;
	}
}
