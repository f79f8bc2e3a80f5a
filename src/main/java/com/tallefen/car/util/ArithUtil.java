package com.tallefen.car.util;

import java.math.BigDecimal;

/**
 * Decimal arithmetic on doubles without binary rounding errors, so 36.5 * 100 gives exactly 3650.
 */
public class ArithUtil {

	public static double mul(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}
}
