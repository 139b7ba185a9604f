package com.solnodor.sellersbussiness.platform.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Exact decimal arithmetic for money amounts (doubles go through their decimal text).
 */
public class Arith {

    public static double mul(double v1, double v2) {
        // Going through Double.toString keeps the decimal as written: 0.1 * 3 gives 0.3, not
        // 0.30000000000000004.
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    /**
     * Price text with two decimals and no grouping, e.g. 1234.5 gives "1234.50"; null gives "".
     */
    public static String dataFormat(Double value) {
        // A new DecimalFormat per call, because DecimalFormat is not thread-safe.
        return value == null ? "" : new DecimalFormat("0.00").format(value);
    }
}
