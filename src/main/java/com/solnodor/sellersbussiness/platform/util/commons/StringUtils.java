package com.solnodor.sellersbussiness.platform.util.commons;

/**
 * String checks.
 */
public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * True for null, "" or the text "null" (any case), as a missing value may arrive stringified.
     */
    public static boolean isEmptyNull(String s) {
        // "NULL" and "Null" also count as empty, so a real value spelled that way is treated as
        // missing.
        return isEmpty(s) || "null".equalsIgnoreCase(s);
    }
}
