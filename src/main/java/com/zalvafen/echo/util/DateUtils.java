/*
 * Formats a timestamp relative to the current day and checks whether a yyyy-MM-dd end date has
 * passed, both in the default time zone and locale. formatDate measures against the start of today
 * and the current year; isValidDate only forwards to isValid.
 */
package com.zalvafen.echo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	public static String formatDate(Date date) {
		Calendar newMessageTime = Calendar.getInstance();
		newMessageTime.setTime(date);
		
		Date now = new Date();
		// Midnight at the start of today is the cutoff between time-only and date output.
		Calendar aDayBegin = Calendar.getInstance();
		aDayBegin.setTime(now);
		aDayBegin.set(Calendar.HOUR_OF_DAY, 0);
		aDayBegin.set(Calendar.MINUTE, 0);
		aDayBegin.set(Calendar.SECOND, 0);
		aDayBegin.set(Calendar.MILLISECOND, 0);
		boolean isSameYear = (newMessageTime.get(Calendar.YEAR) == aDayBegin.get(Calendar.YEAR));
		
		// Any later time, future ones included, shows as HH:mm; a time exactly at midnight falls
		// through to the date branches.
		if(newMessageTime.after(aDayBegin)) {
			return new SimpleDateFormat("HH:mm").format(date);
		} else {
			if (isSameYear) {
				return new SimpleDateFormat("MM/dd").format(date);
			} else {
				return new SimpleDateFormat("yy/MM/dd").format(date);
			}
		}
	}
	
	public static boolean isValidDate(String endTime) { return isValid(endTime); }

	public static boolean isValid(String endTime) {
	    boolean isNotExpired = true;
	    try {
            // The date parses to local midnight, so an end date of today already counts as
            // expired; unparseable text only prints a trace and leaves the result true.
            Date shareEndTime = new SimpleDateFormat("yyyy-MM-dd").parse(endTime);
            if (System.currentTimeMillis() >= shareEndTime.getTime()) {
                isNotExpired = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
	    return isNotExpired;
	}
}
