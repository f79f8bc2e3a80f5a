/*
 * Robolectric tests for the fault rules behind the self-check screens. ElectricCar.setFaultState
 * turns six status bytes into a map of fault categories, and ElectricCarReport builds a
 * seven-group report that GsonTools serialises to JSON. CheckFaultLayout and FaultListLayout take
 * decoded faults and show a score, a colour band and fault rows. Each view test inflates the
 * screen's full layout with the application context and finds its view by id, so the view is built
 * from the same XML as in the app.
 */
package com.tallefen.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbetia.car.R;
import com.google.gson.Gson;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.model.ElectricCarReport;
import com.tallefen.car.model.FaultState;
import com.tallefen.car.support.Support;
import com.tallefen.car.util.GsonTools;
import com.tallefen.car.view.CheckFaultLayout;
import com.tallefen.car.view.FaultListLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fault grouping and the score the self-check screens rest on (J54, J56). */
@RunWith(RobolectricTestRunner.class)
public class FaultRulesTest {

	@Test
	public void faultBytesGroupIntoTheSixCategoriesOfTheCheck() throws Exception {
		// controller MOSFET and lock, battery too low, bus no answer, throttle and brake
		Map<Integer, FaultState> map = ElectricCar.setFaultState(new byte[]{(byte) 0x81, 0x20, 0, 0x02, 0, 0x0C});

		// All six categories are present, including one with no fault, so screens can list every
		// category whether it failed or not.
		assertEquals(6, map.size());
		// assertItems checks each item as "itemId itemState", in order, so both the item ids and
		// their sequence are fixed here.
		assertItems(map.get(FaultState.KONG_ZHI_QI), "控制器", "1 MOSFET故障", "3 锁车异常");
		assertItems(map.get(FaultState.DIAN_CHI), "电池", "6 过低");
		assertItems(map.get(FaultState.TONG_XUN), "总线", "2 发送无回应");
		assertItems(map.get(FaultState.ZHUAN_BA), "转把", "1 转把故障");
		assertItems(map.get(FaultState.SHA_BA), "刹把", "1 刹把故障");
		// A category without a fault still holds one item. Its isFault is 0 and its state text
		// says the part is normal, so the check can show it as passed.
		FaultState motor = map.get(FaultState.DIAN_JI);
		assertFalse(motor.isHaveFault());
		assertEquals(0, motor.getFaultItemList().get(0).getIsFault());
		assertEquals("电机正常", motor.getFaultItemList().get(0).getItemState());
	}

	/**
	 * Reads the report back only through its JSON form, so the field names t_name, check_list,
	 * f_ok and f_name are part of what is tested.
	 */
	@Test
	public void reportNamesEveryCheckOfItsSevenGroups() throws Exception {
		// horn (bit 1) and vibration sensor (bit 4) of the switch word
		String json = GsonTools.listToJson(ElectricCarReport.setElectricCarFaultState(new byte[]{0, 0, 0, 0, 0, 0x12}));
		// Gson maps untyped JSON objects to Map and booleans to Boolean, which the cast on f_ok
		// below relies on.
		List<?> groups = new Gson().fromJson(json, List.class);

		StringBuilder names = new StringBuilder();
		List<String> faults = new ArrayList<String>();
		for (Object g : groups) {
			Map<?, ?> group = (Map<?, ?>) g;
			// Appends each group's name and its number of checks, followed by a space. The
			// expected string therefore fixes both the group order and each group's size:
			// 3+6+3+2+3+1+3 = 21 checks in seven groups.
			names.append(group.get("t_name")).append(((List<?>) group.get("check_list")).size()).append(' ');
			for (Object i : (List<?>) group.get("check_list")) {
				// A check whose f_ok is false counts as failing; only failing check names are
				// collected.
				if (!(Boolean) ((Map<?, ?>) i).get("f_ok"))
					faults.add((String) ((Map<?, ?>) i).get("f_name"));
			}
		}
		assertEquals("控制器3 电池6 电机3 通讯2 开关3 传感器1 其他3 ", names.toString());
		// Only the two bits set in the last byte fail, so every other check in all seven groups
		// must report f_ok true.
		assertEquals("[喇叭, 震动告警传感器]", faults.toString());
	}

	/**
	 * The expected values fit a score of 100 × (6 − faulty categories) / 6, truncated. Four faulty
	 * categories give 100 × 2 / 6 = 33.
	 */
	@Test
	public void checkScoreLosesASixthPerFaultyCategoryAndTurnsToTheLowBandColour() throws Exception {
		View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_fault_new_layout, null);
		// The cast requires the checkFaultLayout id in this layout to be a CheckFaultLayout.
		CheckFaultLayout check = (CheckFaultLayout) view.findViewById(R.id.checkFaultLayout);
		// battery, motor, controller and bus faulty
		check.showCheckResult(ElectricCar.setFaultState(new byte[]{0x01, 0x01, 0x01, 0x01, 0, 0}), 0);

		TextView result = (TextView) check.findViewById(R.id.checkResultText);
		// The result appears asynchronously, so the test polls until the title reads 发现故障 before
		// it reads the score.
		Support.waitFor(() -> "发现故障".equals(result.getText().toString()), 100);
		assertEquals("33", ((TextView) check.findViewById(R.id.scoreText)).getText().toString());
		// The title background must be a ColorDrawable for this cast; at a score of 33 it is
		// expected to carry fault_color3.
		assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.fault_color3),
				((ColorDrawable) check.findViewById(R.id.faultTitle).getBackground()).getColor());
	}

	/**
	 * FaultListLayout reports through its delegate instead of its own views, so the delegate
	 * records every call for the checks below.
	 */
	@Test
	public void listWithoutAnimationShowsOnlyFaultsAndScoresAtOnce() throws Exception {
		View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_fault_layout, null);
		FaultListLayout list = (FaultListLayout) view.findViewById(R.id.mFaultListLayout);
		final List<Integer> scores = new ArrayList<Integer>();
		final List<Integer> finished = new ArrayList<Integer>();
		// Each callback only appends its argument; the lists keep the order and the number of
		// calls.
		list.setDelegate(new FaultListLayout.FaultListLayoutDelegate() {
			@Override
			public void setScore(int score) {
				scores.add(score);
			}

			@Override
			public void finishCheck(int faultSize) {
				finished.add(faultSize);
			}
		});
		// The fault rows are added as children of this parent, one TextView per fault.
		ViewGroup rows = (ViewGroup) view.findViewById(R.id.layout_fault_item_parent);

		// battery too high, throttle
		list.showCheckResult(ElectricCar.setElectricCarFaultState(null, new byte[]{0, 0x01, 0, 0, 0, 0x04}), 0);
		// finishCheck marks the end of a run, so polling on it waits for the whole result.
		Support.waitFor(() -> !finished.isEmpty());
		// Two faulty categories out of six give 100 × 4 / 6 = 66. setScore is expected to be
		// called twice with that value.
		assertEquals("[66, 66]", scores.toString());
		// finishCheck receives the number of faults, here the throttle and the battery.
		assertEquals("[2]", finished.toString());
		assertEquals(2, rows.getChildCount());
		// The throttle row comes first, even though the battery byte comes earlier in the input.
		assertEquals("转把故障", ((TextView) rows.getChildAt(0)).getText().toString());
		// The battery row carries its sub-state in brackets after the fault name.
		assertEquals("电池故障[过高]", ((TextView) rows.getChildAt(1)).getText().toString());

		// Clears the records so the second run's callbacks are checked on their own.
		scores.clear();
		finished.clear();
		// All six status bytes are zero, so no category is faulty.
		list.showCheckResult(ElectricCar.setElectricCarFaultState(null, new byte[6]), 0);
		Support.waitFor(() -> !finished.isEmpty());
		// With no faults, one score of 100 is reported.
		assertEquals("[100]", scores.toString());
		assertEquals("[0]", finished.toString());
		// The rows of the first run are gone, so a new showCheckResult replaces the rows instead
		// of adding to them.
		assertEquals(0, rows.getChildCount());
	}

	/**
	 * Checks one category's name, that it is flagged as faulty, its number of items, and each
	 * item's "id state" text in order.
	 */
	private static void assertItems(FaultState state, String name, String... items) {
		assertEquals(name, state.getFaultTypeName());
		assertTrue(state.isHaveFault());
		assertEquals(items.length, state.getFaultItemList().size());
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], state.getFaultItemList().get(i).getItemId() + " " + state.getFaultItemList().get(i).getItemState());
		}
	}
}
