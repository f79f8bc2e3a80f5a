/*
 * Covers the RK410 parameter plans. These are named sets of settings stored in the plan table of
 * the app's CGApp-db database. They are created and edited on RK410ParamsConfigActivity and its
 * plan screens, applied to the Vehicle over the test Bluetooth link, and uploaded to the server as
 * a vehicle type. Before each test PHONE is signed in; each test attaches a vehicle under SN and
 * MAC and builds its first screen from deviceIntent. Results pass between screens only when up
 * hands them on, and rows are awaited with row before they are clicked or long-pressed. The plan
 * table is read and written directly through planDao for setup and checks.
 */
package com.tallefen.car;

import static com.tallefen.car.support.Screens.withText;
import static com.tallefen.car.support.Support.toast;
import static com.tallefen.car.support.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbetia.car.R;
import com.google.gson.JsonObject;
import com.tallefen.car.activity.DeviceUpdateActivity410;
import com.tallefen.car.activity.MoreSetGroupActivity410;
import com.tallefen.car.activity.PlanElectricControlSetActivity410;
import com.tallefen.car.activity.PlanMoreSetGroupActivity410;
import com.tallefen.car.activity.RK410ParamsConfigActivity;
import com.tallefen.car.activity.UploadVehicleTypeActivity;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.ParamsPlanDao;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.ParamsPlan;
import com.tallefen.car.model.VTParamsRK410Config;
import com.tallefen.car.model.VehicleTypeBean410;
import com.tallefen.car.model.VehicleTypeData410;
import com.tallefen.car.support.OnVehicle;
import com.tallefen.car.support.Rider;
import com.tallefen.car.support.Screens;
import com.tallefen.car.support.VehicleBluetooth;
import com.tallefen.car.util.GsonTools;

import cz.msebera.android.httpclient.Header;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.vehicle.Vehicle;

/** The RK410 parameter plan jobs (J51-J53) through the app's own screens against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ParamsPlanTest extends OnVehicle {
	/**
	 * Account signed in before each test; its number is stored on each plan and shown as the
	 * plan's note.
	 */
	private static final String PHONE = "13800000001";
	/**
	 * The serial and MAC are used both to attach the vehicle and in deviceIntent, so the screens
	 * address the attached vehicle.
	 */
	private static final String SN = "RK4100000001";
	private static final String MAC = "00:11:22:33:44:55";

	@Before
	public void signIn() {
		// Runs before every test, so each plan created on screen belongs to PHONE.
		Rider.signedIn(server, PHONE);
	}

	@Test
	public void createOpenAndDeletePlan() {
		// authorisePhone registers VehicleBluetooth.PHONE_MAC with the vehicle before any screen
		// is built.
		VehicleBluetooth.attach(SN, MAC).authorisePhone(VehicleBluetooth.PHONE_MAC);
		DeviceUpdateActivity410 update = Robolectric.buildActivity(DeviceUpdateActivity410.class, deviceIntent()).setup().get();
		// Six taps on 当前版本 come before 参数配置 is tapped on the same update screen.
		for (int i = 0; i < 6; i++)
			withText(update, "当前版本").performClick();
		withText(update, "参数配置").performClick();
		RK410ParamsConfigActivity config = Screens.next(RK410ParamsConfigActivity.class, update);

		PlanMoreSetGroupActivity410 created = addPlan(config, "方案A");
		// A new plan opens straight into its menu, titled with the name typed.
		assertEquals("方案A", created.getTitle().toString());
		// The menu is left with up, so its result reaches config before the list is read.
		up(created, config);
		ListView list = (ListView) config.findViewById(R.id.listView);
		// The first plan sits at row 3, with the owner's phone number in brackets as its note.
		assertEquals("方案A", text(row(list, 3), R.id.itemTitleTxt));
		assertEquals("(" + PHONE + ")", text(row(list, 3), R.id.itemNoteTxt));

		list.performItemClick(row(list, 3), 3, 3);
		assertEquals("方案A", Screens.next(PlanMoreSetGroupActivity410.class, config).getTitle().toString());
		// Row 1 opens the vehicle's own settings group, not a plan.
		list.performItemClick(row(list, 1), 1, 1);
		Screens.next(MoreSetGroupActivity410.class, config);

		longPress(list, 3);
		// A long press opens only the item menu and starts no screen; the 删除 entry is then picked
		// and confirmed.
		assertNull(shadowOf(config).peekNextStartedActivity());
		chooseItem("删除");
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		// After the delete, the list is down to 2 rows and the plan table is empty.
		waitFor(() -> list.getCount() == 2);
		assertTrue(plans().isEmpty());
	}

	@Test
	public void editPlanOfflineThenApplyToVehicle() {
		Vehicle vehicle = VehicleBluetooth.attach(SN, MAC);
		vehicle.authorisePhone(VehicleBluetooth.PHONE_MAC);
		// The control block starts as {5, 3}; the plan edits only the value that lands in byte 0.
		vehicle.setParam(Vehicle.ELEC_CONTROL, new byte[]{5, 3});
		RK410ParamsConfigActivity config = Robolectric.buildActivity(RK410ParamsConfigActivity.class, deviceIntent()).setup().get();
		PlanMoreSetGroupActivity410 menu = addPlan(config, "方案B");
		// the vehicle goes out of reach: the plan is edited offline
		VehicleBluetooth.detach();
		withText(menu, "电控设置").performClick();
		PlanElectricControlSetActivity410 edit = Screens.next(PlanElectricControlSetActivity410.class, menu);
		withText(edit, edit.getString(R.string.pwm_kaiguanshijian_label)).performClick();
		input("20");
		// The flag beside the PWM entry turns to 已配置 once the value is held in the plan.
		waitFor(() -> "已配置".equals(text(edit.getWindow().getDecorView(), R.id.pwmKaiGuanShiJian_flag)));
		// Two up steps carry the result from the edit screen to the menu, and then from the menu
		// to the list.
		up(edit, menu);
		up(menu, config);

		// Reattaching the same Vehicle object keeps its block at {5, 3}.
		VehicleBluetooth.attach(vehicle, MAC);
		ListView list = (ListView) config.findViewById(R.id.listView);
		list.performItemClick(row(list, 3), 3, 3);
		PlanMoreSetGroupActivity410 reopened = Screens.next(PlanMoreSetGroupActivity410.class, config);
		withText(reopened, "电控设置").performClick();
		PlanElectricControlSetActivity410 shown = Screens.next(PlanElectricControlSetActivity410.class, reopened);
		// The reopened plan shows 20, while an entry never edited keeps the 未配置 flag.
		assertEquals("20", text(shown.getWindow().getDecorView(), R.id.pwm_kaiguanshijian_value));
		assertEquals("未配置", text(shown.getWindow().getDecorView(), R.id.pwmSiQuShiJian_flag));
		// With the vehicle back in reach, byte 0 turns from 5 to 20 while byte 1 keeps its 3.
		waitFor(() -> vehicle.getParam(Vehicle.ELEC_CONTROL)[0] == 20);
		assertEquals(3, vehicle.getParam(Vehicle.ELEC_CONTROL)[1]);
	}

	@Test
	public void uploadPlanAsNewVehicleType() {
		VehicleBluetooth.attach(SN, MAC).authorisePhone(VehicleBluetooth.PHONE_MAC);
		// The server's device under SN is owned by PHONE; both the upload and the later query use
		// SN.
		server.addStockDevice(SN, 4).owner = PHONE;
		server.addFirm("1", "雅迪", null);
		server.addFirm("2", "爱玛", null);
		// The plan goes straight into the table, skipping the add dialog, before the list screen
		// is built, so it appears as row 3 when the list loads.
		savePlan("方案C", completeConfig());
		RK410ParamsConfigActivity config = Robolectric.buildActivity(RK410ParamsConfigActivity.class, deviceIntent()).setup().get();
		ListView list = (ListView) config.findViewById(R.id.listView);
		longPress(list, 3);
		chooseItem(config.getString(R.string.upload_item_label));

		UploadVehicleTypeActivity upload = Screens.next(UploadVehicleTypeActivity.class, config);
		Spinner firms = (Spinner) upload.findViewById(R.id.firmSpinner);
		// Two firms make three spinner entries, so position 2 is the second firm added, 爱玛.
		waitFor(() -> firms.getCount() == 3);
		firms.setSelection(2);
		((Spinner) upload.findViewById(R.id.vehicleYearSpinner)).setSelection(3);
		// Year spinner position 3 is sent as vehicleYear 2016, which the recorded add_cartype
		// request confirms below.
		upload.findViewById(R.id.upload_btn).performClick();
		waitFor(upload::isFinishing);
		assertEquals("上传车型成功", toast());

		// A one-element array lets the anonymous handler store the response in a local that stays
		// effectively final.
		VehicleTypeData410[] listed = new VehicleTypeData410[1];
		// The server is asked directly, with a fresh session for PHONE, so the check covers what
		// was stored and not just the toast.
		CGAppClient.getVehicleType410(upload, server.openSession(PHONE), SN, new HttpResponseHandler<VehicleTypeBean410>() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String raw, VehicleTypeBean410 response) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String raw, VehicleTypeBean410 response) {
				listed[0] = response.getData().get(0);
			}
		});
		waitFor(() -> listed[0] != null);
		assertEquals("方案C", listed[0].getVehicleType());
		assertEquals("爱玛", listed[0].getBrandName());
		// 21 is the pwmSwitchTime that completeConfig sets.
		assertEquals("21", listed[0].getRk410().getPwmSwitchTime());
		assertEquals("2016", server.requests("add_cartype").get(0).get("vehicleYear"));
	}

	@Test
	public void planWithEmptyNameIsRefused() {
		VehicleBluetooth.attach(SN, MAC).authorisePhone(VehicleBluetooth.PHONE_MAC);
		RK410ParamsConfigActivity config = Robolectric.buildActivity(RK410ParamsConfigActivity.class, deviceIntent()).setup().get();
		config.findViewById(R.id.addPlanLayout).performClick();
		// A name of two spaces is refused like an empty one: the toast appears, no plan menu
		// starts and nothing is saved.
		input("  ");
		waitFor(() -> "方案名称不能为空".equals(toast()));
		assertNull(shadowOf(config).getNextStartedActivity());
		assertTrue(plans().isEmpty());
	}

	private static Intent deviceIntent() {
		// Only the serial and MAC are set; the screens read the device from the extra
		// CarWizardMessageObj.
		CGDevice device = new CGDevice();
		device.setSpiritSn(SN);
		device.setMac(MAC);
		return new Intent().putExtra("CarWizardMessageObj", device);
	}

	/** A plan whose every parameter the upload asks for is set (21 each, the speed tiers 21:21:21). */
	private static VTParamsRK410Config completeConfig() {
		// Every listed field gets the string 21, pushSpeed and backSpeed get 21:21:21, and
		// GsonTools.getPerson parses the resulting JSON into the config.
		JsonObject json = new JsonObject();
		for (String field : ("highestSpeed repairSpeed mileageSwitch gearsNum gearsName gearsParameter turbo shakeLevel"
				+ " shakeAlarmType lcdDisplayType autoHold autoFortify pwmSwitchTime pwmDeadzoneTime motorHallAngle"
				+ " motorPhaseSequence motorMaxElectric batteryNominalVoltage batteryRatedCapacity lockSwitch"
				+ " defaultCrusingDis crusiseDisCpsParameter polepairs wheelSize batteryNum dischargeCoefficient"
				+ " batteryAttenuationCoefficient temperatureCoefficient emptyUpperlimitVoltage emptyLowerlimitVoltage"
				+ " emptyWarnVoltage motorForward speedLimitSwitch defaultPwmSpeedLimit hornVolume").split(" "))
			json.addProperty(field, "21");
		json.addProperty("pushSpeed", "21:21:21");
		json.addProperty("backSpeed", "21:21:21");
		return GsonTools.getPerson(json.toString(), VTParamsRK410Config.class);
	}

	private static void savePlan(String name, VTParamsRK410Config config) {
		// Builds the row that the add dialog would create: the name, the config as JSON, a
		// creation time and the owner's phone.
		ParamsPlan plan = new ParamsPlan();
		plan.setName(name);
		plan.setJson(GsonTools.beanToJson(config));
		plan.setCreateTime(new Date());
		plan.setMobile(PHONE);
		planDao(dao -> dao.insert(plan));
	}

	/** Adds a plan under this name on the plan list and returns the plan menu it opens. */
	private static PlanMoreSetGroupActivity410 addPlan(RK410ParamsConfigActivity config, String name) {
		// addPlanLayout opens the name dialog, input confirms it, and the new plan menu is then
		// started from config.
		config.findViewById(R.id.addPlanLayout).performClick();
		input(name);
		return Screens.next(PlanMoreSetGroupActivity410.class, config);
	}

	/** Types into the input dialog on screen and confirms it. */
	private static void input(String text) {
		// Takes the latest dialog, so it must be called once the input dialog is showing; any
		// other dialog type throws ClassCastException here.
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		dialog.getInputEditText().setText(text);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
	}

	/** Picks this entry of the list dialog on screen. */
	private static void chooseItem(String text) {
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		ListView items = dialog.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			// Entries are compared by String.valueOf, so the item must render to exactly this
			// text.
			if (text.equals(String.valueOf(items.getItemAtPosition(i)))) {
				// The row view is passed as null, with both position and id set to i.
				items.performItemClick(null, i, i);
				return;
			}
		}
		// Fails the test when no entry matches, instead of leaving the dialog open.
		throw new AssertionError("no item " + text);
	}

	/** Leaves `screen` by its up button and hands its result to `caller`. */
	private static void up(Activity screen, Activity caller) {
		// android.R.id.home is the up button; clicking it through the shadow must finish the
		// screen.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertTrue(screen.isFinishing());
		// Robolectric does not deliver activity results by itself, so the result code and intent
		// are handed over here. The intent names the screen's class so that it matches the request
		// the caller started for a result.
		shadowOf(caller).receiveResult(new Intent(caller, screen.getClass()), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** The list's row at this position, once it is laid out. */
	private static View row(ListView list, int position) {
		// Children exist only after layout, and getChildAt counts visible children, so the index
		// equals the position only while the list is not scrolled.
		waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	/** Holds a finger on the list's row at this position past the long-press time, then lifts it. */
	private static void longPress(ListView list, int position) {
		View row = row(list, position);
		// The centre of the row in the list's own coordinates, where both touch events land.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling past the tap timeout and then the long-press timeout lets the list's pending tap
		// and long-press checks run while the finger is still down.
		ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout(), TimeUnit.MILLISECONDS);
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
		// The up event keeps the press's down time and takes the current clock as its event time.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Lets the pressed state clear before the test goes on.
		ShadowLooper.idleMainLooper(ViewConfiguration.getPressedStateDuration(), TimeUnit.MILLISECONDS);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static List<ParamsPlan> plans() {
		return planDao(ParamsPlanDao::loadAllParamsPlan);
	}

	/** Works on the app's plan table (its "CGApp-db" database). */
	private static <R> R planDao(Function<ParamsPlanDao, R> use) {
		// Inside this method R is the type parameter, not the app's resource class. The database
		// is opened writable and closed in finally, whether use returns or throws.
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "CGApp-db", null).getWritableDatabase();
		try {
			return use.apply(new DaoMaster(db).newSession().getParamsPlanDao());
		} finally {
			db.close();
		}
	}
}
