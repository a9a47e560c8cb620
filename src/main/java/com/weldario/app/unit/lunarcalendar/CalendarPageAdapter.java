package com.weldario.app.unit.lunarcalendar;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.CalendarListViewActivity;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The calendar page's month pager: one page per month from January START_YEAR to December 2099,
 * each a grid of the month's days under the weekday names. A day with entries gets a marker, the
 * stronger the more entries it has; today's number is drawn in its own colour. A day click passes
 * the start of that day to the OnEventListener.
 */
public class CalendarPageAdapter extends PagerAdapter {

	/** The year of the first page; DateUtil.getYearByAdapterPos is given the same year. */
	public static final int START_YEAR = 2000;
	private static final int MONTHS = (2099 - START_YEAR + 1) * 12;

	private final CalendarListViewActivity activity;
	private int markerColor;
	private OnEventListener onEventListener;
	private HashMap<Integer, HashMap<String, Integer>> markers = new HashMap<>();

	private final View.OnClickListener dayClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onEventListener != null) {
				onEventListener.onDayClick((Long) v.getTag());
			}
		}
	};

	public CalendarPageAdapter(CalendarListViewActivity act) {
		activity = act;
	}

	/**
	 * 4: the markers of diary entries, 5: those of collected entries; each has its own colour.
	 */
	public void setCheckStyle(int style) {
		markerColor = ContextCompat.getColor(activity, style == 5 ? R.color.calendar_marker_collect : R.color.calendar_marker_diary);
	}

	public void setOnEventListener(OnEventListener listener) {
		onEventListener = listener;
	}

	/**
	 * The page of a month; month0 counts from 0 (January).
	 */
	public int getIndexOfMonth(int year, int month0) {
		return (year - START_YEAR) * 12 + month0;
	}

	/**
	 * Markers by page, then by day ("yyyy-MM-dd"): the star type (1 to 3) of the day. The pages
	 * are drawn again with them.
	 */
	public void setAdapterMarkers(HashMap<Integer, HashMap<String, Integer>> markers) {
		this.markers = markers;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return MONTHS;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** Every page is built again on notifyDataSetChanged, so new markers show at once. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout grid = new LinearLayout(activity);
		grid.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = addRow(grid);
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
			addCell(row, weekdays[i]);
		}
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(START_YEAR + position / 12, position % 12, 1);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String today = format.format(new Date());
		HashMap<String, Integer> marks = markers.get(position);
		row = addRow(grid);
		for (int i = Calendar.SUNDAY; i < day.get(Calendar.DAY_OF_WEEK); i++) {
			addCell(row, "");
		}
		while (day.get(Calendar.MONTH) == position % 12) {
			if (row.getChildCount() == 7) {
				row = addRow(grid);
			}
			String date = format.format(day.getTime());
			TextView cell = addCell(row, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			Integer star = marks == null ? null : marks.get(date);
			if (star != null) {
				// Star types 1, 2 and 3 draw the marker at a third, two thirds and full strength.
				cell.setBackgroundColor((markerColor & 0xFFFFFF) | (Math.min(star, 3) * 85 << 24));
			}
			if (date.equals(today)) {
				cell.setTextColor(ContextCompat.getColor(activity, R.color.calendar_today));
				cell.setTypeface(Typeface.DEFAULT_BOLD);
			}
			cell.setTag(day.getTimeInMillis());
			cell.setOnClickListener(dayClick);
			day.add(Calendar.DATE, 1);
		}
		while (row.getChildCount() < 7) {
			addCell(row, "");
		}
		container.addView(grid);
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private LinearLayout addRow(LinearLayout grid) {
		LinearLayout row = new LinearLayout(activity);
		grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (48 * activity.getResources().getDisplayMetrics().density)));
		return row;
	}

	private TextView addCell(LinearLayout row, String text) {
		TextView cell = new TextView(activity);
		cell.setText(text);
		cell.setGravity(Gravity.CENTER);
		row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return cell;
	}

	public interface OnEventListener {
		void onDayClick(long timeMillis);
	}
}
