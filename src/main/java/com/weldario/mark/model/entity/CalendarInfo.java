package com.weldario.mark.model.entity;

import java.util.ArrayList;

/**
 * One calendar day that has entries: its date ("yyyy-MM-dd") and those entries. Days sort by date.
 */
public class CalendarInfo implements Comparable<CalendarInfo> {

	public String date = "";
	public ArrayList<DbDataInfo> dataTypeInfoList = new ArrayList<>();

	@Override
	public int compareTo(CalendarInfo other) {
		return date.compareTo(other.date);
	}
}
