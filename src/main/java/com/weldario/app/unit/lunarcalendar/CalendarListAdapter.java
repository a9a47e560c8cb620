package com.weldario.app.unit.lunarcalendar;

import android.widget.ArrayAdapter;

import com.weldario.mark.common.base.BaseActivity;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * The calendar's list form (deprecated in its controller, which never shows it): one row per
 * month with marked days: the month, its year and how many days are marked. The month view is
 * not drawn in the rows.
 */
public class CalendarListAdapter extends ArrayAdapter<String> {

	public CalendarListAdapter(BaseActivity act, CalendarListLunarView lunarView) {
		super(act, android.R.layout.simple_list_item_1);
	}

	/**
	 * Markers by pager position (see CalendarPageAdapter), then by day.
	 */
	public void setAdapterMarkers(HashMap<Integer, HashMap<String, Integer>> markers) {
		clear();
		for (Integer pos : new TreeMap<>(markers).keySet()) {
			add(DateUtil.getMonthByAdapterPos(pos) + " " + DateUtil.getYearByAdapterPos(pos, String.valueOf(CalendarPageAdapter.START_YEAR))
					+ ": " + markers.get(pos).size());
		}
	}
}
