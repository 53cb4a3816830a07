/*
 * Date arithmetic for the day, week and month histories, all built on calendarOf. calendarOf
 * truncates a date to midnight in the default time zone and makes Monday the first day of the
 * week. add() shifts one Calendar field after that truncation. Each method creates its own
 * Calendar, so no state is shared between calls. Two formatters turn a date into text: one uses a
 * fixed pattern and the other builds the text from string resources.
 */
package com.brarinor.modules.spec.util;

import android.content.Context;

import com.brarinor.baoql.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Day, week and month periods for the histories. Every date returned is a day at 00:00; weeks
 * run Monday to Sunday.
 */
public class DateFormatUtil {

	private static Calendar calendarOf(Date date) {
		Calendar calendar = Calendar.getInstance();
		// The first day of the week must be set before DAY_OF_WEEK is changed. With a Sunday-first
		// locale, a Sunday would otherwise move forward to the next Monday instead of back six
		// days.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	private static Date add(Date date, int field, int amount) {
		Calendar calendar = calendarOf(date);
		calendar.add(field, amount);
		return calendar.getTime();
	}

	/** The day of the date at 00:00. */
	public static Date formatDate(Date date) {
		return calendarOf(date).getTime();
	}

	public static Date getBeforeDay(Date date) {
		return add(date, Calendar.DAY_OF_MONTH, -1);
	}

	public static Date getNextDay(Date date) {
		return add(date, Calendar.DAY_OF_MONTH, 1);
	}

	/** The date moved by the given number of days, negative for earlier. */
	public static Date getDistanceNumDate(Date date, int days) {
		return add(date, Calendar.DAY_OF_MONTH, days);
	}

	public static Date getFirstDayOfWeek(Date date) {
		Calendar calendar = calendarOf(date);
		// Because Monday comes first, a Sunday maps to the Monday six days earlier, and a Monday
		// maps to itself.
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return calendar.getTime();
	}

	public static Date getLastDayOfWeek(Date date) {
		// Monday plus 6 days is the Sunday that ends the same week, at 00:00 rather than at the
		// end of that day.
		return add(getFirstDayOfWeek(date), Calendar.DAY_OF_MONTH, 6);
	}

	public static Date getBeforeWeekCurrentDate(Date date) {
		// Moving WEEK_OF_YEAR by one shifts the date by exactly seven days and keeps its weekday.
		return add(date, Calendar.WEEK_OF_YEAR, -1);
	}

	public static Date getNextWeekCurrentDate(Date date) {
		return add(date, Calendar.WEEK_OF_YEAR, 1);
	}

	public static Date getFirstDayOfMonth(Date date) {
		Calendar calendar = calendarOf(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTime();
	}

	public static Date getLastDayOfMonth(Date date) {
		Calendar calendar = calendarOf(date);
		// getActualMaximum gives 28 or 29 for February and 30 or 31 for the other months.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return calendar.getTime();
	}

	public static Date getBeforeMonthCurrentDate(Date date) {
		// Calendar.add clamps the day, so the 31st moved one month into a 30-day month lands on
		// the 30th.
		return add(date, Calendar.MONTH, -1);
	}

	public static Date getNextMonthCurrentDate(Date date) {
		return add(date, Calendar.MONTH, 1);
	}

	/** "yyyy-MM-dd" */
	public static String date2str(Date date) {
		// A new formatter is made on each call because SimpleDateFormat keeps mutable state. It
		// formats in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** The date with the app's year, month and day words, e.g. 2026年12月15日. */
	public static String date2string(Date date, Context context) {
		Calendar calendar = calendarOf(date);
		// Calendar.MONTH counts from 0, so 1 is added before it is printed.
		return calendar.get(Calendar.YEAR) + context.getString(R.string.date4year)
				+ (calendar.get(Calendar.MONTH) + 1) + context.getString(R.string.date4month)
				+ calendar.get(Calendar.DAY_OF_MONTH) + context.getString(R.string.date4date);
	}
}
