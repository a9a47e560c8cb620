package com.weldario.app.unit.lunarcalendar;

import com.weldario.mark.common.utils.CommUtils;

import java.text.DateFormatSymbols;

/**
 * Dates of the calendar page; pager positions count months, position 0 being a January.
 */
public class DateUtil {

	/**
	 * Milliseconds at the start (local time) of the day written "yyyy-MM-dd"; 0 when it does not
	 * parse.
	 */
	public static long getTimeMillis(String date) {
		return CommUtils.stringToTime(date, "yyyy-MM-dd");
	}

	/**
	 * The year of page pos of a month pager whose first page is January of startYear.
	 */
	public static String getYearByAdapterPos(int pos, String startYear) {
		return String.valueOf(Integer.parseInt(startYear) + pos / 12);
	}

	/**
	 * The month name of page pos.
	 */
	public static String getMonthByAdapterPos(int pos) {
		return new DateFormatSymbols().getMonths()[pos % 12];
	}
}
