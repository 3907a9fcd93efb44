/*
 * Converts "yyyy-MM-dd HH:mm:ss" text to epoch-millisecond strings and formats such strings for
 * display; two methods instead slice the text by character position. Each call builds its own
 * SimpleDateFormat, so no formatter is shared between calls.
 */
package com.zalvafen.echo.ui.account.utils;

import android.text.TextUtils;

import com.zalvafen.echo.util.Logger2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	private static final String TAG = DateUtils.class.getName();

	/**
	 * 把指定格式的时间转换成时间戳
	 */
	public static String toTimestamp(String strDate){
		// Empty input and unparseable text both return the 未知时间 placeholder, which the
		// millisecond-based format methods below cannot parse back.
		if(TextUtils.isEmpty(strDate)){
			return "未知时间";
		}else{
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			try {
				date = simpleDateFormat.parse(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
				return "未知时间";
			}
			return String.valueOf(date.getTime());
		}

	}

	/**
	 * timeStamp must hold decimal milliseconds; any other text makes Long.parseLong throw
	 * NumberFormatException.
	 */
	public static String formatDotDate(String timeStamp){
		SimpleDateFormat dotFormat = new SimpleDateFormat("yyyy.MM.dd");
		String time = dotFormat.format(new Date(Long.parseLong(timeStamp)));
		return time;
	}

	public static  String formatClock(String timeStamp){
		SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm");
		String time = clockFormat.format(new Date(Long.parseLong(timeStamp)));
		return time;
	}

	public static String formatDateTime(String timeStamp){
		if(TextUtils.isEmpty(timeStamp)){
			return "时间异常";
		}
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = dateTimeFormat.format(new Date(Long.parseLong(timeStamp)));
		return time;
	}

	/**
	 * Compares local-zone fields: same day gives "HH:mm 今天", same month with the day one lower
	 * than today gives "HH:mm 昨天", other days this year give "HH:mm MM/dd", and other years add
	 * "/yyyy".
	 */
	public static String formatRelativeTime(String timeStamp){
		Date time = new Date(Long.parseLong(timeStamp));
		Date now = Calendar.getInstance().getTime();

		SimpleDateFormat format ;
		if(now.getYear() == time.getYear()){
			if(now.getMonth() == time.getMonth() && now.getDate() == time.getDate()){
				format = new SimpleDateFormat("HH:mm");
				String timeString = format.format(time) +" "+ "今天";
				return timeString;
			}
			if(now.getMonth() == time.getMonth() && now.getDate() == time.getDate()+1){
				format = new SimpleDateFormat("HH:mm");
				String timeString = format.format(time) +" "+ "昨天";
				return timeString;
			}
			format = new SimpleDateFormat("HH:mm MM/dd");
		}else{
			format = new SimpleDateFormat("HH:mm MM/dd/yyyy");
		}
		return format.format(time);
	}
	
	/**
	 * 格式化时间格式 - 年.月
	 * @return String yyyy.MM
	 */
	public static String formatYearMonth(String rechargeTime){
		if(TextUtils.isEmpty(rechargeTime)){
			return "未知时间";
		}else{
			// Takes characters 0-3 and 5-6 of yyyy-MM... text, giving "yyyy.MM"; input shorter
			// than 7 characters throws StringIndexOutOfBoundsException.
			return String.valueOf(new StringBuilder(rechargeTime.substring(0, 4)).append(".").append(rechargeTime.substring(5, 7)));
		}

	}

	public static String formatShortRecharge(String rechargeTime) {
		String time = "未知时间";
		if(TextUtils.isEmpty(rechargeTime)){
			return time;
		}
		Logger2.log(TAG, "rechargeTime");
		// Characters 5-6 and 8-15 of "yyyy-MM-dd HH:mm:ss" text give "MM-dd HH:mm"; input shorter
		// than 16 characters throws.
		return String.valueOf(new StringBuilder(rechargeTime.substring(5, 7)).append("-").append(rechargeTime.substring(8, 16)));
	}
}
