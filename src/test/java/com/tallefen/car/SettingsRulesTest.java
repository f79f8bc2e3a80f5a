/*
 * Runs plain checks, with no screens, of two rules the settings code relies on. The first is how
 * an RK410 parameter plan's per-gear strings are joined into the vehicle type's fields. The second
 * is how ArithUtil.mul scales decimals without binary floating-point error.
 */
package com.tallefen.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.tallefen.car.model.VTParamsRK410Config;
import com.tallefen.car.util.ArithUtil;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the settings jobs rest on: joining a parameter plan's fields, decimal voltages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

	@Test
	public void planFieldsJoinIntoTheVehicleTypeFields() {
		VTParamsRK410Config plan = new VTParamsRK410Config();
		plan.setDangWei1Name("经济");
		plan.setDangWei2Name("标准");
		plan.setDangWei3Name("运动");
		plan.setDangWei1Xiansu("25");
		plan.setDangWei1Xianliu("10");
		plan.setDangWei1Jiasu("3");
		plan.setDangWei1Jiansu("2");
		// gear 2 is partly filled: it is left out, not padded
		plan.setDangWei2Xiansu("35");
		plan.setDangWei3Xiansu("45");
		plan.setDangWei3Xianliu("20");
		plan.setDangWei3Jiasu("5");
		plan.setDangWei3Jiansu("4");
		plan.setTurbo1("10");
		plan.setTurbo2("20");
		plan.setTuiCheSuduGao("3");
		plan.setTuiCheSuduZhong("5");
		plan.setTuiCheSuduDi("8");

		plan.combinVehicleType();
		// The joined fields are read only after combinVehicleType has run.
		Map<String, String> fields = plan.convertVehicleType2Map();

		assertEquals("经济:标准:运动", fields.get("gearsName"));
		// Each gear is joined as xiansu|xianliu|jiasu|jiansu, and gears are separated by colons.
		// Gear 2 lacks three of its four values, so only gears 1 and 3 appear, yet gearsName still
		// lists all three names.
		assertEquals("25|10|3|2:45|20|5|4", fields.get("gearsParameter"));
		assertEquals("10:20", fields.get("turbo"));
		assertEquals("3:5:8", fields.get("pushSpeed"));
		// alarmSwitch was never set on the plan but still comes out as "0".
		assertEquals("0", fields.get("alarmSwitch"));
	}

	@Test
	public void voltagesScaleToHundredthsWithoutBinaryRounding() {
		// As a double, 32.3 * 100 falls just below 3230, so the int cast truncates it to 3229.
		assertNotEquals(3230, (int) (32.3 * 100));
		assertEquals(3230, (int) ArithUtil.mul(32.3, 100));
		// A delta of 0 demands exact equality, which plain 0.1 * 3 (0.30000000000000004) would
		// fail.
		assertEquals(0.3, ArithUtil.mul(0.1, 3), 0);
		assertEquals(-650.5, ArithUtil.mul(-6.505, 100), 0);
	}
}
