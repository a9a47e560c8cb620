/*
 * Robolectric tests that open pages directly with intents, as user u1. They check the texts and
 * visibility each page starts with, the calendar's month view, and the list that a calendar day
 * opens. calendar() seeds three entries in the current month and opens the calendar from the
 * diary. cell() finds a day's cell by its date tag, so the tests can read that cell's background
 * and text color. settle() runs pending background work and then the main looper, so the posted UI
 * updates have run before any assertion.
 */
package com.weldario.app.note.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.unit.activity.SettingsActivity;
import com.weldario.app.unit.lunarcalendar.DateUtil;
import com.weldario.mark.model.manager.ManagerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PagesTest extends ManagerTestBase {

    /** Noon of the given day of the current month. */
    private static long day(int dayOfMonth) {
        // Only the day and the hour are set, so the rest of the current time stays; noon keeps the
        // entry away from the day's edges.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c.getTimeInMillis();
    }

    private static void settle() throws InterruptedException {
        drain();
        // Runs whatever the drained work posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        // setClass gives the intent its component; setup() takes the activity through create,
        // start and resume.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** One entry written on the 3rd of this month, two on the 20th; then the calendar opened from the diary. */
    private static CalendarListViewActivity calendar() throws InterruptedException {
        // The entries have no notebook id. The two on the 20th are one second apart, so the day's
        // list shows "three" before "two".
        addNote("one", "", day(3));
        addNote("two", "", day(20));
        addNote("three", "", day(20) + 1000);
        CalendarListViewActivity act = open(CalendarListViewActivity.class, new Intent().putExtra("from", "diary"));
        settle();
        return act;
    }

    /** The cell of the shown month's day that holds time. */
    private static TextView cell(CalendarListViewActivity act, long time) {
        // A cell's tag is the day's key from DateUtil.getTimeMillis for the "yyyy-MM-dd" text of
        // time, so any time within that day finds the same cell.
        return act.cal_view_pager.findViewWithTag(DateUtil.getTimeMillis(new SimpleDateFormat("yyyy-MM-dd").format(new Date(time))));
    }

    private static String label(CalendarListViewActivity act) {
        // Joins the year and month texts with a space, in the shape of the "yyyy MMMM" format used
        // to check it.
        return act.year.getText() + " " + act.month.getText();
    }

    @Before
    public void user() {
        // Every test runs logged in as u1.
        loginAs("u1");
    }

    @Test
    public void pagesOpenWithWhatTheirControllersSet() {
        NotebookActivity add = open(NotebookActivity.class, new Intent());
        assertEquals("New notebook", add.tv_page_title.getText().toString());
        assertEquals("Notebook name", add.et_notebook_name.getHint().toString());

        SearchActivity search = open(SearchActivity.class, new Intent());
        assertEquals("Search the diary", search.et_search.getHint().toString());
        assertEquals(View.GONE, search.search_indicator.getVisibility());
        // A color of 0 means a fully transparent background.
        assertEquals(0, ((ColorDrawable) search.rl_content_bg.getBackground()).getColor());

        assertEquals("Settings", open(SettingsActivity.class, new Intent()).getTitle().toString());

        NoteListActivity list = open(NoteListActivity.class, new Intent());
        assertEquals(View.GONE, list.iv_template.getVisibility());
        assertEquals(View.GONE, list.tv_sort_title.getVisibility());
        assertEquals(View.GONE, list.iv_bubble.getVisibility());
    }

    @Test
    public void calendarMarksDaysWithEntriesAndToday() throws InterruptedException {
        CalendarListViewActivity act = calendar();

        // Masking with 0xFFFFFF keeps the marker's RGB and drops its alpha, so each check can
        // supply its own alpha.
        int diary = act.getColor(R.color.calendar_marker_diary) & 0xFFFFFF;
        // One entry on the 3rd gives alpha 85 (0x55); two entries on the 20th give 170 (0xAA),
        // twice that.
        assertEquals(diary | 85 << 24, ((ColorDrawable) cell(act, day(3)).getBackground()).getColor());
        assertEquals(diary | 170 << 24, ((ColorDrawable) cell(act, day(20)).getBackground()).getColor());
        // The 10th has no entries, so its cell has no background.
        assertNull(cell(act, day(10)).getBackground());
        // Today's cell is recognized by its text color, not by its background.
        assertEquals(act.getColor(R.color.calendar_today), cell(act, System.currentTimeMillis()).getCurrentTextColor());
    }

    @Test
    public void pagingMovesTheLabelsAndTodayReturns() throws InterruptedException {
        CalendarListViewActivity act = calendar();
        SimpleDateFormat format = new SimpleDateFormat("yyyy MMMM");
        Calendar now = Calendar.getInstance();
        assertEquals(format.format(now.getTime()), label(act));

        // Paging one month back changes the year and month labels with it.
        act.cal_view_pager.setCurrentItem(act.mCurrentMonthPosition - 1);
        now.add(Calendar.MONTH, -1);
        assertEquals(format.format(now.getTime()), label(act));

        // The today button returns the pager to mCurrentMonthPosition, the page of the current
        // month.
        act.today.performClick();
        now.add(Calendar.MONTH, 1);
        assertEquals(act.mCurrentMonthPosition, act.cal_view_pager.getCurrentItem());
        assertEquals(format.format(now.getTime()), label(act));
    }

    @Test
    public void dayClickListsThatDaysEntries() throws InterruptedException {
        CalendarListViewActivity act = calendar();

        cell(act, day(20)).performClick();
        // The click's start of the list page is only recorded after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(NoteListActivity.class.getName(), started.getComponent().getClassName());
        // The list is built from the exact intent the calendar sent, so it gets the day the
        // calendar passed on.
        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class, started).setup().get();
        settle();
        ListView entries = list.findViewById(R.id.lv_note_list);
        assertEquals(2, entries.getAdapter().getCount());
        // The 20th's entries are listed newest first.
        assertEquals("three", entries.getAdapter().getItem(0));
        assertEquals("two", entries.getAdapter().getItem(1));

        list.multiple_actions.performClick();
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals(WebTemplateEditActivity.class.getName(), editor.getComponent().getClassName());
        // Opened from the diary calendar, the new-entry intent names the diary theme and its base
        // theme.
        assertEquals("DiaryTheme", editor.getStringExtra("baseThemeName"));
        assertEquals("DiaryOne", editor.getStringExtra("themeName"));
    }
}
