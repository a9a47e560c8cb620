package com.weldario.app.note.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.unit.lunarcalendar.CalendarPageAdapter;
import com.weldario.app.unit.lunarcalendar.DateUtil;
import com.weldario.mark.common.base.BaseActivity;

import java.util.Calendar;

/**
 * The calendar page: a month pager whose days with entries are marked (diary entries, or collected
 * ones when started with the extra from = "collect"), the year and month of the page shown, and a
 * today button. CalendarListViewController fills it and handles its clicks.
 */
public class CalendarListViewActivity extends BaseActivity {

	public ViewPager cal_view_pager;
	/** The pager position of the current month. */
	public int mCurrentMonthPosition;
	/**
	 * The calendar's list form. Only the controller's deprecated list path uses it, and nothing
	 * runs that path, so no view is made for it.
	 */
	public ListView mCalendarContainer;
	/** The extra "from": "diary" or "collect"; "" when it is absent. */
	public String mFromType;
	public TextView year;
	public TextView month;
	public View today;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_calendar_list_view);
		cal_view_pager = (ViewPager) findViewById(R.id.cal_view_pager);
		year = (TextView) findViewById(R.id.year);
		month = (TextView) findViewById(R.id.month);
		today = findViewById(R.id.today);
		String from = getIntent().getStringExtra("from");
		mFromType = from == null ? "" : from;
		Calendar now = Calendar.getInstance();
		mCurrentMonthPosition = (now.get(Calendar.YEAR) - CalendarPageAdapter.START_YEAR) * 12 + now.get(Calendar.MONTH);
		year.setText(DateUtil.getYearByAdapterPos(mCurrentMonthPosition, String.valueOf(CalendarPageAdapter.START_YEAR)));
		month.setText(DateUtil.getMonthByAdapterPos(mCurrentMonthPosition));
		otherControllers.add(new CalendarListViewController(this));
	}

	/**
	 * The marker strength of a day with count entries: 1, 2, or 3 for three or more.
	 */
	public int getStarType(int count) {
		return Math.min(count, 3);
	}
}
