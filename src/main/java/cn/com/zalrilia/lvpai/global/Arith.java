/*
 * Adds and subtracts doubles through BigDecimal so decimal inputs give the decimal result.
 */
package cn.com.zalrilia.lvpai.global;

import java.math.BigDecimal;

/**
 * 精确的加减运算，避免double直接相加的误差
 */
public class Arith {

	public static double add(double v1, double v2) {
		// Double.toString gives the shortest decimal form, so add(0.1, 0.2) returns 0.3 rather
		// than 0.30000000000000004.
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}
}
