/*
 * Robolectric tests of the firmware update screens, run against VendorServer and a Vehicle
 * attached over VehicleBluetooth. setUp registers PHONE and the device SN on the server, stores a
 * logged-in CarWizardUser in the local database, and attaches an authorised vehicle. Each test
 * opens an update screen with the device() intent and drives it by clicks and file picks. It polls
 * with waitFor for button text or toasts, then compares the bytes the vehicle ends up holding with
 * the image. tearDown detaches the vehicle and clears the picker directory property, so no link or
 * setting carries over to the next test.
 */
package com.tallefen.car;

import static com.tallefen.car.support.Support.toast;
import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbetia.car.R;
import com.tallefen.car.activity.DeviceUpdateActivity;
import com.tallefen.car.activity.DeviceUpdateActivity410;
import com.tallefen.car.activity.DeviceUpdateNewActivity410;
import com.tallefen.car.activity.ReleaseNoteActivity;
import com.tallefen.car.activity.UESettingActivity;
import com.tallefen.car.activity.UEUpdateActivity;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.support.Support;
import com.tallefen.car.support.VehicleBluetooth;
import com.tallefen.car.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ru.bartwell.exfilepicker.ExFilePickerActivity;
import standin.server.VendorServer;
import standin.vehicle.Vehicle;

/**
 * J58-J61: firmware check on the server, download, flash over Bluetooth to the vehicle stand-in,
 * a local file chosen in the picker, release notes.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
	/**
	 * The account that owns SN on the server and is stored as the logged-in user.
	 */
	private static final String PHONE = "13800000001";
	// the update screens tell their vehicle's replies by a 10-character serial number (isCurrentSn)
	private static final String SN = "RK41000001";
	/**
	 * The Bluetooth address under which the vehicle is attached and which device() passes to the
	 * screens.
	 */
	private static final String MAC = "00:11:22:33:44:55";
	// a classic controller: software 1.2.3, hardware 1.0.0, controller 2.0.0 / 1.0.0
	private static final byte[] CLASSIC_VERSION = {1, 2, 3, 1, 0, 0, 2, 0, 0, 1, 0, 0};

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards; local .bin files are
	 * written there.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private VendorServer server;
	private Vehicle vehicle;

	/**
	 * Must run before any screen opens: the screens read the stored user and connect to the
	 * attached vehicle.
	 */
	@Before
	public void setUp() {
		server = Support.server();
		server.addUser(PHONE, "abc123");
		// Adds SN as a stock device of type 1 and makes PHONE its owner.
		server.addStockDevice(SN, 1).owner = PHONE;
		CarWizardUser user = new CarWizardUser();
		user.setUserId(server.user(PHONE).userId);
		// Stores the session the server opened for PHONE as the user key, so the screens' requests
		// carry a session the server knows.
		user.setmUserKey(server.openSession(PHONE));
		user.setmUserName(PHONE);
		user.setmPassword("abc123");
		CarWizardDBHelper.getInstance().insertCarWizardUser(user);
		// attach returns the Vehicle that receives the flashed data, which the tests then inspect.
		vehicle = VehicleBluetooth.attach(SN, MAC);
		// Authorises the phone's Bluetooth address on the vehicle before any screen connects.
		vehicle.authorisePhone(VehicleBluetooth.PHONE_MAC);
	}

	@After
	public void tearDown() {
		VehicleBluetooth.detach();
		// The property points the file picker at this test's folder. Clearing it keeps later tests
		// from seeing a deleted directory.
		System.clearProperty("exfilepicker.dir");
	}

	@Test
	public void newVersionIsDownloadedAndFlashedThroughUeUpdateManager() {
		byte[] image = bytes(3000);
		// Registers a newer firmware, version 0102.04, under the key 4100 used by the 410 screens.
		server.addFirmware("4100", "0102.04", image);

		DeviceUpdateNewActivity410 screen = Robolectric.buildActivity(DeviceUpdateNewActivity410.class, device()).setup().get();
		Button check = (Button) screen.findViewById(R.id.btn_check);
		// The button reads 开始升级 once the screen has found the newer version on the server.
		waitFor(() -> "开始升级".equals(check.getText().toString()));
		assertEquals("0102.04", ((TextView) screen.findViewById(R.id.new_version)).getText().toString());
		check.performClick();

		// The vehicle holds firmware only after the whole transfer ends; until then getFirmware
		// returns null.
		waitFor(() -> vehicle.getFirmware() != null);
		assertArrayEquals(image, vehicle.getFirmware());
		// the vehicle's restart acknowledgement ends the link
		waitFor(() -> !BluetoothProxy.getInstance().isConnected());
	}

	@Test
	public void localBinFromThePickerIsFlashedAndResumedAfterAFrameWithWrongCrc() throws Exception {
		// a 16 KB package and a short one of 416 bytes
		byte[] image = bytes(16800);
		// 16800 bytes = 16384 + 416, which gives the two packages described above.
		Files.write(new File(folder.getRoot(), "4100.bin").toPath(), image);
		// The picker opens this test's folder, where the .bin files are written.
		System.setProperty("exfilepicker.dir", folder.getRoot().getPath());
		DeviceUpdateNewActivity410 screen = Robolectric.buildActivity(DeviceUpdateNewActivity410.class, device()).setup().get();
		// Waits until the vehicle has answered the version query, so the screen has finished
		// opening before a file is picked.
		waitFor(() -> vehicle.getHandled().contains("version"));

		// an empty file is refused with a message
		Files.write(new File(folder.getRoot(), "4101.bin").toPath(), new byte[0]);
		// A zero-length file is refused before any transfer begins.
		pick(screen, "4101.bin");
		waitFor(() -> "没有找到升级文件".equals(toast()));
		// The button keeps its idle text, which shows no update started.
		assertEquals("本地更新", ((Button) screen.findViewById(R.id.local_update)).getText().toString());

		// the frame of the second package arrives damaged: refused, and the package end reports it
		vehicle.damageFrameOfPackage(1);
		// Package index 1 is the second package; the first arrives intact and is kept by the
		// vehicle.
		pick(screen, "4100.bin");
		waitFor(() -> "帧CRC错误".equals(toast()));
		// Exactly one frame was refused: the damaged one.
		assertEquals(1, vehicle.getRefused());
		// A pass that failed leaves no firmware on the vehicle, even though the first package was
		// accepted.
		assertNull(vehicle.getFirmware());
		assertEquals("本地更新", ((Button) screen.findViewById(R.id.local_update)).getText().toString());

		// again: the vehicle holds the first package and asks for the second one only
		pick(screen, "4100.bin");
		// The second pick only has to send the missing package before the firmware is complete.
		waitFor(() -> vehicle.getFirmware() != null);
		assertArrayEquals(image, vehicle.getFirmware());
		List<String> handled = vehicle.getHandled();
		// Three package starts: two in the failed pass and one in the resumed pass, which sends
		// only the second package.
		assertEquals(3, Collections.frequency(handled, "updatePackageStart"));
		// 16384 bytes go as 20 frames of 800 and one of 384, the 416 as one frame (sent twice, refused once)
		assertEquals(22, Collections.frequency(handled, "updateFrame"));
	}

	/**
	 * Unlike the screen above, this one downloads to a file and sends it with the old request, as
	 * described above assertFlashed.
	 */
	@Test
	public void screen410DownloadsTheNewVersionAndFlashesIt() throws Exception {
		byte[] image = bytes(3000);
		server.addFirmware("4100", "0102.04", image);

		DeviceUpdateActivity410 screen = Robolectric.buildActivity(DeviceUpdateActivity410.class, device()).setup().get();
		Button check = (Button) screen.findViewById(R.id.btn_check);
		waitFor(() -> "开始升级".equals(check.getText().toString()));
		// Must be set before the tap, so the screen's first update request is answered with the
		// ready reply.
		vehicle.answerBlankQueriesWith(Vehicle.UPDATE_READY);
		check.performClick();

		// 升级中 shows that the download finished and the transfer began.
		waitFor(() -> "升级中".equals(check.getText().toString()));
		// The downloaded image is saved on the SD path as cjl_update.bin and must match the
		// server's bytes exactly.
		assertArrayEquals(image, Files.readAllBytes(new File(new FileUtils().getSDPATH() + "cjl_update.bin").toPath()));
		assertFlashed(image);
	}

	/**
	 * The classic screen is reached from the settings screen, not opened directly.
	 */
	@Test
	public void classicScreenFromSettingsDownloadsTheNewVersionAndFlashesIt() throws Exception {
		// Gives the vehicle the classic version reply from CLASSIC_VERSION.
		vehicle.setClassicVersion(CLASSIC_VERSION);
		byte[] image = bytes(3000);
		// The classic firmware is registered under 1.0.0, not under 4100.
		server.addFirmware("1.0.0", "0102.04", image);
		// the device screen holds the link when it opens the settings
		BluetoothProxy.getInstance().autoConnect(RuntimeEnvironment.getApplication(), null, MAC, null);
		waitFor(() -> BluetoothProxy.getInstance().isConnected());
		UESettingActivity settings = Robolectric.buildActivity(UESettingActivity.class, device()).setup().get();
		withText(settings, "固件升级").performClick();

		// The settings screen starts the update screen for a result; its intent carries the device
		// on to DeviceUpdateActivity.
		ShadowActivity.IntentForResult next = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(DeviceUpdateActivity.class.getName(), next.intent.getComponent().getClassName());
		DeviceUpdateActivity screen = Robolectric.buildActivity(DeviceUpdateActivity.class, next.intent).setup().get();
		TextView version = (TextView) screen.findViewById(R.id.version);
		// The software version 1.2.3 from CLASSIC_VERSION is expected on screen as W0102.03.
		waitFor(() -> "W0102.03".equals(version.getText().toString()));
		Button check = (Button) screen.findViewById(R.id.btn_check);
		// The first tap checks the server for a new version; the second tap, after 开始升级 appears,
		// starts the update.
		check.performClick();
		waitFor(() -> "开始升级".equals(check.getText().toString()));
		vehicle.answerBlankQueriesWith(Vehicle.UPDATE_READY);
		check.performClick();

		waitFor(() -> "升级中".equals(check.getText().toString()));
		assertArrayEquals(image, Files.readAllBytes(new File(new FileUtils().getSDPATH() + "cjl_update.bin").toPath()));
		assertFlashed(image);
	}

	@Test
	public void releaseNotesOfTheNewVersion() {
		// The release note contains HTML markup.
		server.addFirmware("4100", "0102.04", bytes(100), "<b>修复</b>续航显示");
		DeviceUpdateNewActivity410 screen = Robolectric.buildActivity(DeviceUpdateNewActivity410.class, device()).setup().get();
		waitFor(() -> "开始升级".equals(((Button) screen.findViewById(R.id.btn_check)).getText().toString()));
		// 更新说明 has no id, so it is found by its text.
		withText(screen, "更新说明").performClick();

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ReleaseNoteActivity.class.getName(), next.getComponent().getClassName());
		ReleaseNoteActivity notes = Robolectric.buildActivity(ReleaseNoteActivity.class, next).setup().get();
		assertEquals("0102.04", ((TextView) notes.findViewById(R.id.version)).getText().toString());
		// The markup is removed: only the plain text 修复续航显示 is shown.
		assertEquals("修复续航显示", ((TextView) notes.findViewById(R.id.note)).getText().toString());
	}

	@Test
	public void engineeringScreenShowsTheVersionsAndFlashesItsFile() throws Exception {
		vehicle.setClassicVersion(CLASSIC_VERSION);
		// an odd length: the last frame carries a pad byte the vehicle leaves out
		byte[] image = bytes(2001);
		// The engineering screen flashes 1.bin from the root of external storage, so the image is
		// written there.
		Files.write(new File(Environment.getExternalStorageDirectory(), "1.bin").toPath(), image);
		UEUpdateActivity screen = Robolectric.buildActivity(UEUpdateActivity.class, device()).setup().get();
		TextView version = (TextView) screen.findViewById(R.id.version);
		// The version text is empty until the vehicle answers, so the test waits for any text.
		waitFor(() -> version.getText().length() > 0);
		// Each line of this text comes from one group of three bytes in CLASSIC_VERSION, in order;
		// only the first line carries the W prefix.
		assertEquals("中控软件版本:W1.2.3\n中控硬件版本:1.0.0\n控制器软件版本:2.0.0\n控制器硬件版本:1.0.0",
				version.getText().toString());

		// Set before 开始升级 is tapped, for the same reason as in the 410 test.
		vehicle.answerBlankQueriesWith(Vehicle.UPDATE_READY);
		withText(screen, "开始升级").performClick();
		assertFlashed(image);
	}

	/**
	 * The old update request (BTProtocol.requestUpdate(bt, sn)) carries no command code (blank in
	 * the first commit) and reads as the status query; the test names the vehicle's ready reply
	 * (A1 00 [01]) as what it also answers, and the '~' transfer runs: start, data, end (A1 00 [02]),
	 * then the restart request makes the file the vehicle's firmware.
	 */
	private void assertFlashed(byte[] image) {
		// Waits for the restart that completes the transfer, then requires an exact byte match.
		waitFor(() -> vehicle.getFirmware() != null);
		assertArrayEquals(image, vehicle.getFirmware());
	}

	/**
	 * Builds the intent every update screen here reads: a CGDevice for SN and MAC under the extra
	 * CarWizardMessageObj.
	 */
	private static Intent device() {
		CGDevice device = new CGDevice();
		device.setSpiritSn(SN);
		device.setMac(MAC);
		device.setIsBind(0);
		device.setAuthStatus(1);
		Intent intent = new Intent();
		intent.putExtra("CarWizardMessageObj", device);
		return intent;
	}

	/** Taps 本地更新, chooses the file in the picker and confirms the dialog. */
	private static void pick(Activity screen, String name) {
		// Tapping 本地更新 starts the picker for a result; the picker is then built from that same
		// request intent.
		screen.findViewById(R.id.local_update).performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ExFilePickerActivity.class.getName(), request.intent.getComponent().getClassName());
		ExFilePickerActivity picker = Robolectric.buildActivity(ExFilePickerActivity.class, request.intent).setup().get();
		// The picker's list sits somewhere inside its content view, so it is searched for by type.
		ListView list = listIn((ViewGroup) picker.findViewById(android.R.id.content));
		// The adapter's items are compared with the file name using equals; only the matching row
		// is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
			}
		}
		// A file click must finish the picker, or no result would come back to the screen.
		assertTrue(picker.isFinishing());
		// Hands the picker's result to the update screen, which then shows the confirm dialog
		// tapped next.
		shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
	}

	/**
	 * Depth-first search that returns the first ListView it finds below the group, or null if
	 * there is none.
	 */
	private static ListView listIn(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			ListView found = child instanceof ListView ? (ListView) child
					: child instanceof ViewGroup ? listIn((ViewGroup) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The view showing this text (the app's onClick views without an id). */
	private static View withText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Matches views whose text contains the given string; FIND_VIEWS_WITH_TEXT compares
		// case-insensitively.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view may match, so a text that is ambiguous on screen fails the test instead
		// of clicking the wrong view.
		assertEquals(1, found.size());
		return found.get(0);
	}

	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		// Seeded with the length, so an image of a given size has the same bytes on every run.
		new Random(n).nextBytes(b);
		return b;
	}
}
