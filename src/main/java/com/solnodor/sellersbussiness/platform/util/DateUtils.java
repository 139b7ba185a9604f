package com.solnodor.sellersbussiness.platform.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers. Chat dates are kept as "yyyy-MM-dd HH:mm:ss" text.
 */
public class DateUtils {

    /**
     * Each call builds its own SimpleDateFormat because the class is not thread-safe. Both
     * patterns use the default time zone and locale.
     */
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    /**
     * Formats date with the given pattern; a null date gives "".
     */
    public static String getDateByTime(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss"; text that does not parse gives null.
     */
    public static Date getDate(String dateTime) {
        try {
            // Only ParseException is mapped to null. A date is read from the leading text, so
            // "2024-01-02 03:04:05xyz" still parses.
            return new SimpleDateFormat(DATE_TIME).parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getToday() {
        return getDateByTime(new Date(), DATE);
    }

    /**
     * Yesterday as "yyyy-MM-dd".
     */
    public static String getStrYesterdayDay() {
        Calendar c = Calendar.getInstance();
        // Calendar carries across month and year ends, so on 1 March this gives the last day of
        // February.
        c.add(Calendar.DAY_OF_MONTH, -1);
        return getDateByTime(c.getTime(), DATE);
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDateEN() {
        return getDateByTime(new Date(), DATE_TIME);
    }

    /**
     * True when end is more than seconds seconds after start.
     */
    public static boolean isAfter(Date start, Date end, int seconds) {
        // The long multiply keeps large seconds from overflowing int: 90 s is 90000 ms. An exact
        // match of 90000 ms gives false.
        return end.getTime() - start.getTime() > seconds * 1000L;
    }
}
