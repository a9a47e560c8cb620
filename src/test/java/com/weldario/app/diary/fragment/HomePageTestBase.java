package com.weldario.app.diary.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldario.app.diary.AppTestBase;
import com.weldario.app.diary.R;
import com.weldario.app.diary.activity.MainActivity;
import com.weldario.app.diary.adapter.MyFragmentPagerAdapter;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The home page, opened by the MAIN intent as the launcher sends it, for the device user made at
 * the first start unless a test logs another user in; the app talks to the API server stand-in.
 */
public abstract class HomePageTestBase extends AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void deviceUser() {
        YinjiApplication.isFirstIn = true;
        YinjiApplication.should_change_background = false;
        // The backgrounds folder is fixed once per run (ResourceManager), so other tests' files stay in it.
        FileUtils.deleteFile(new File(ResourceManager.INDEX_BACKGROUND_PATH));
        UserManager.getInstance();
    }

    protected void start() throws Exception {
        Intent main = new Intent("com.weldario.app.diary.MAIN").setPackage(CommUtils.getContext().getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        activity = controller.get();
        settle();
    }

    protected void resume() throws Exception {
        controller.pause().resume();
        settle();
    }

    /** Lets the page's worker tasks and the main-thread messages they post run. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            drain();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected int visibility(int id) {
        return view(id).getVisibility();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected MyFragmentPagerAdapter tabs() {
        return (MyFragmentPagerAdapter) ((android.support.v4.view.ViewPager) view(R.id.view_pager)).getAdapter();
    }

    protected static ListView list(Object tab) {
        return ((android.support.v4.app.Fragment) tab).getView().findViewById(R.id.list);
    }

    /** Taps a button; the debounce's last tap time is cleared first. */
    protected void click(int id) throws Exception {
        clearClickTime();
        view(id).performClick();
        settle();
    }

    protected static void clearClickTime() throws Exception {
        Field last = CommUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.set(null, 0L);
    }

    /** The page the home page started last, which must be page and registered. */
    protected Intent opened(Class<?> page) {
        return opened(activity, page);
    }

    /** The page from started last, which must be page, registered for the intent. */
    protected static Intent opened(Activity from, Class<?> page) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), from.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    /** Opens the page from started last, which must be page, and lets it load. */
    protected static <T extends Activity> ActivityController<T> page(Activity from, Class<T> page) throws Exception {
        ActivityController<T> opened = Robolectric.buildActivity(page, opened(from, page)).setup();
        settle();
        return opened;
    }

    protected static void addBook(String bookId, String name) {
        NoteBookInfo book = new NoteBookInfo();
        book.dataId = book.bookId = bookId;
        book.bookname = name;
        DBManager.getNoteBookDAO(CommUtils.getContext(), CommUtils.getPreference("userid"))
                .addBatchData(new ArrayList<>(Collections.singletonList(book)));
    }
}
