/*
 * Drives a month-paged calendar screen that marks days holding entries and opens a list for a
 * tapped day. initView builds the page adapter first, then starts an asynchronous load of entries
 * between fixed start and end dates. The loaded list comes back through the main handler as
 * GET_ALL_MARKER_NEW. There it is grouped by page index into mFinalData, and a REFRESH_VIEW_PAGER
 * message then hands that map to the page adapter. initEventListener uses pageAdapter, so it
 * depends on initView having run first.
 */
package com.weldario.app.note.activity;

import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.weldario.app.note.R;
import com.weldario.app.unit.lunarcalendar.CalendarListAdapter;
import com.weldario.app.unit.lunarcalendar.CalendarListLunarView;
import com.weldario.app.unit.lunarcalendar.CalendarPageAdapter;
import com.weldario.app.unit.lunarcalendar.DateUtil;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.model.entity.CalendarInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NotebookManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class CalendarListViewController extends BaseController {

    /**
     * Message codes dispatched in processMainHandleMessage; each case posts or handles one stage
     * of the load-and-refresh flow.
     */
    private static final int REFRESH_LIST_VIEW = 11;
    private static final int GET_ALL_MARKER_NEW = 12;
    private static final int REFRESH_VIEW_PAGER = 13;

    private static final int ON_DATE_SELECTED = 61;

    private CalendarListViewActivity activity;

    /**
     * 记录所有需要标注的日子
     */
    private HashMap<Integer, HashMap<String, Integer>> mFinalData = new HashMap<>();
    @Deprecated
    private CalendarListAdapter adapter;

    CalendarPageAdapter pageAdapter;

    public CalendarListViewController(BaseActivity act) {
        super(act);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.today) {
            // The today button jumps the pager back to the page the activity computed for the
            // current month.
            activity.cal_view_pager.setCurrentItem(activity.mCurrentMonthPosition);
        }
    }

    @Override
    protected void initView() {
        // The cast gives access to the activity's views and fields. initViewPager runs before
        // initData so pageAdapter already exists when loaded entries are mapped to page indexes.
        activity = (CalendarListViewActivity) currAct;

        initViewPager();
        initData();
    }

    @Override
    protected void initData() {
        /*初始时间及结束时间*/
        long start = DateUtil.getTimeMillis("1900-01-01");
        // This fixed span is the only range ever requested, so markers cover all pages at once
        // rather than per visible month.
        long end = DateUtil.getTimeMillis("2099-01-01");

        parseAsyncData(start, end);
    }

    private void initListView() {
        adapter = new CalendarListAdapter(currAct, new CalendarListLunarView(currAct));

        activity.mCalendarContainer.setAdapter(adapter);
        activity.mCalendarContainer.setSelection(activity.mCurrentMonthPosition);
        activity.mCalendarContainer.setFooterDividersEnabled(false);
    }

    private void initViewPager() {
        pageAdapter = new CalendarPageAdapter(activity);
        // A from type of "diary" selects check style 4; any other value selects 5.
        if (activity.mFromType.equals("diary")) {
            pageAdapter.setCheckStyle(4);
        }
        else {
            pageAdapter.setCheckStyle(5);
        }
        activity.cal_view_pager.setAdapter(pageAdapter);
        activity.cal_view_pager.setCurrentItem(activity.mCurrentMonthPosition);
        activity.cal_view_pager.addOnPageChangeListener(new PageChangeListener());
        activity.cal_view_pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Fades pages by distance from centre: position 0 is opaque, ±0.5 gives alpha 0.5,
                // and ±1 (fully off-screen) gives 0.
                page.setAlpha(1 - Math.abs(position));
            }
        });
    }



    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            System.out.println("page selected position:" + position);
            // Header year and month are derived from the page index alone, with "2000" passed
            // through to DateUtil.
            activity.year.setText(DateUtil.getYearByAdapterPos(position, "2000"));
            activity.month.setText(DateUtil.getMonthByAdapterPos(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    protected void initEventListener() {
        pageAdapter.setOnEventListener(new CalendarPageAdapter.OnEventListener() {
            @Override
            public void onDayClick(long timeMillis) {
                // Posting to the main handler keeps the screen launch inside
                // processMainHandleMessage.
                sendMainHandlerMessage(ON_DATE_SELECTED, timeMillis);
            }
        });

        activity.today.setOnClickListener(this);
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);

        switch(msg.what) {
            case REFRESH_LIST_VIEW:
                adapter.setAdapterMarkers(mFinalData);
                break;
            case GET_ALL_MARKER_NEW:
                // Groups entries into runs sharing a page index: when the index changes, the
                // finished child map is stored under the previous index and a new one started. It
                // relies on the sort to keep one page's entries adjacent. If an index reappears
                // after a gap, the later put replaces the earlier map. Example: pages 5, 5, 6 give
                // i=0 and i=1 both into the child for 5; at i=2 (last), 6≠5 stores {d0,d1} under
                // 5, then {d2} under 6.
                ArrayList<CalendarInfo> calendarInfoList = (ArrayList<CalendarInfo>) msg.obj;
                if (calendarInfoList != null) {
                    Collections.sort(calendarInfoList);
                    mFinalData.clear();
                    HashMap<Integer, HashMap<String, Integer>> tempData = new HashMap<>();
                    HashMap<String, Integer> tempDataChild = new HashMap<>();
                    CalendarInfo info;
                    Date date;
                    int year, month, lastPos = 0, realPos;
                    for (int i = 0; i < calendarInfoList.size(); i++) {
                        info = calendarInfoList.get(i);
                        date = new Date(DateUtil.getTimeMillis(info.date));
                        // Date.getYear counts from 1900 and getMonth is zero-based, matching what
                        // getIndexOfMonth receives here.
                        year = date.getYear() + 1900;
                        month = date.getMonth();

                        realPos = pageAdapter.getIndexOfMonth(year, month);
                        if (i == 0) {
                            lastPos = realPos;
                        }

                        // The last entry must also flush its own child map, because no later
                        // iteration will store it.
                        if (i == calendarInfoList.size() - 1) {
                            if (lastPos != realPos) {
                                tempData.put(lastPos, tempDataChild);
                                tempDataChild = new HashMap<>();
                                lastPos = realPos;
                            }

                            // The star type depends on how many data types the date has; a
                            // repeated date string overwrites the earlier value.
                            tempDataChild.put(info.date, activity.getStarType(info.dataTypeInfoList.size()));
                            tempData.put(lastPos, tempDataChild);
                        }
                        else {
                            if (lastPos != realPos) {
                                tempData.put(lastPos, tempDataChild);
                                tempDataChild = new HashMap<>();
                            }

                            tempDataChild.put(info.date, activity.getStarType(info.dataTypeInfoList.size()));
                        }

                        lastPos = realPos;
                    }

                    // The map is replaced wholesale with the freshly built one, so the cleared old
                    // map is not reused.
                    mFinalData = tempData;

                    // The pager refresh is posted as its own message rather than run inline.
                    sendMainHandlerMessage(REFRESH_VIEW_PAGER, null);
                }
                break;
            case REFRESH_VIEW_PAGER:
                pageAdapter.setAdapterMarkers(mFinalData);
                break;
            case ON_DATE_SELECTED:
                // The Long posted by onDayClick is unboxed to a primitive here; it is forwarded as
                // the extra for the opened screen.
                long time = (long) msg.obj;
                if ("diary".equals(activity.mFromType)) {
                    Intent intent = new Intent(activity, NoteListActivity.class);
                    intent.putExtra("timeMillisFromCalendar", time);
                    activity.startActivity(intent);
                }
                else {
                    Intent intent = new Intent(activity, CollectActivity.class);
                    intent.putExtra("timeMillisFromCalendar", time);
                    activity.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private void parseAsyncData(long fromTime, long toTime) {
        final ArrayList<String> categories = new ArrayList<>();
        // Category codes depend on the from type; a value other than "diary" or "collect" sends an
        // empty list.
        if (activity.mFromType.equals("diary")) {
            categories.add("1001");
            categories.add("1003");
            categories.add("1002");
            categories.add("1009");
        }
        else if (activity.mFromType.equals("collect")) {
            categories.add("1006");
        }

        // Secret entries are requested only when no notebook password is set.
        Boolean withSecret = !NotebookManager.isPasswordSet();
        DataManager.asyncGetDataForCalendar(withSecret, categories, fromTime, toTime, new DataManager.ICallBackManager() {
            @Override
            public void onSuccess(Object... object) {
                // Waits 500 ms before posting. object[0] is cast to ArrayList<CalendarInfo> in the
                // handler, and a null there skips the refresh.
                SystemClock.sleep(500);

                sendMainHandlerMessage(GET_ALL_MARKER_NEW, object[0]);
            }
        });
    }
}
