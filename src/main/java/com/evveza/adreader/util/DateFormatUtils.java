/*
 * Formats a millisecond epoch time with a caller-supplied SimpleDateFormat pattern, building a
 * fresh formatter on each call.
 */
package com.evveza.adreader.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {

    public static String formatTime(long timeInMillis, String pattern) {
        Date date = new Date(timeInMillis);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }
}
