/*
 * Formats a Date as a 24-hour "yyyy-MM-dd HH:mm:ss" string, building a new formatter on every
 * call.
 */
package com.brarinor.base;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String dateToStrLong(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
