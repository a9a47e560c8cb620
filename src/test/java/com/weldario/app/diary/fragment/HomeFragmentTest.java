/*
 * Checks the home page of the main activity: each test stores notebooks, notes, preferences or a
 * gesture first, then calls start so the page reads that state as it opens. Assertions look at
 * visible text, visibility, tab fragments, list adapters and the intents or broadcasts the page
 * sends, while resume and settle rerun what the page does on returning or after a broadcast.
 * Several tests follow an action into the page it opens by building that activity from the
 * captured intent, then check what comes back to the home page.
 */
package com.weldario.app.diary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldario.app.diary.R;
import com.weldario.app.note.activity.CalendarListViewActivity;
import com.weldario.app.note.activity.InfoTagActivity;
import com.weldario.app.note.activity.NotebookActivity;
import com.weldario.app.note.activity.SearchActivity;
import com.weldario.app.note.activity.WallPagerActivity;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.app.note.fragment.MemoFragment;
import com.weldario.app.note.fragment.ShortCutFragment;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.AccountActivity;
import com.weldario.app.unit.activity.GestureVerifyActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The home page's tabs, buttons, tip, red points, dialogs and receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends HomePageTestBase {

    @Test
    public void opensOnDiaryTabWithTitleDefaultBackgroundAndHead() throws Exception {
        // One stored notebook gives two rows: the notebook, then a New notebook row at the end.
        addBook("b1", "Travel");
        start();
        assertEquals("Diary", text(R.id.tv_user_name));
        // Without shortcuts there is one tab, so the indicator is INVISIBLE.
        assertEquals(1, tabs().getCount());
        ListView notebooks = list(tabs().getItem(0));
        assertEquals(2, notebooks.getAdapter().getCount());
        assertEquals("Travel", ((NoteBookInfo) notebooks.getAdapter().getItem(0)).bookname);
        assertEquals("New notebook", ((NoteBookInfo) notebooks.getAdapter().getItem(1)).bookname);
        // Clicking position 1, the New notebook row, is expected to open NotebookActivity.
        notebooks.performItemClick(null, 1, 1);
        opened(NotebookActivity.class);
        assertEquals(View.INVISIBLE, visibility(R.id.indicator));
        // No background was picked, so getBackground is null, yet the page view still holds a
        // bitmap background.
        assertNull(UserManager.getInstance().getBackground());
        assertNotNull(((BitmapDrawable) view(R.id.frag_main_bg).getBackground()).getBitmap());
        ImageView head = view(R.id.iv_user_head);
        // With no head image set, the head shows the pic_faces_normal resource.
        assertEquals(R.mipmap.pic_faces_normal, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void savedShortcutAddsShortcutTabFirstAndRestoresSavedPage() throws Exception {
        // The note's first line becomes the shortcut row text, so "Shopping list\nmilk" shows as
        // "Shopping list".
        String id = addNote("Shopping list\nmilk", "", 1000L);
        NoteManager.updateShortcut(new ArrayList<>(Collections.singletonList(id)));
        // current_page "short" restores the shortcut tab; with a saved shortcut that tab comes
        // first, so the pager opens at 0.
        CommUtils.savePreference("current_page", "short");
        start();
        assertEquals(2, tabs().getCount());
        assertTrue(tabs().getItem(0) instanceof ShortCutFragment);
        assertTrue(tabs().getItem(1) instanceof MemoFragment);
        android.support.v4.view.ViewPager pager = view(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Shortcuts", text(R.id.tv_user_name));
        // The search button is GONE on the shortcut tab.
        assertEquals(View.GONE, visibility(R.id.iv_main_search));
        assertEquals(View.VISIBLE, visibility(R.id.indicator));
        assertEquals("Shopping list", ((TextView) list(tabs().getItem(0)).getAdapter().getView(0, null, null)).getText());
        list(tabs().getItem(0)).performItemClick(null, 0, 0);
        Intent edit = opened(WebTemplateEditActivity.class);
        // Opening an existing note passes isNew false and the note's dataId.
        assertFalse(edit.getBooleanExtra("isNew", true));
        assertEquals(id, edit.getStringExtra("dataId"));

        // Turning to the diary tab changes the title and saves "diary" as current_page, the value
        // a later start restores.
        pager.setCurrentItem(1);
        settle();
        assertEquals("Diary", text(R.id.tv_user_name));
        assertEquals("diary", CommUtils.getPreference("current_page"));
    }

    @Test
    public void unsyncedTipShowsTheCountInTheTextForTheUserAndNetwork() throws Exception {
        // Two unsynced notes of the device user: the tip counts 2 and asks to log in.
        addNote("one", "", 1000L);
        addNote("two", "", 2000L);
        start();
        assertEquals(View.VISIBLE, visibility(R.id.tv_main_sync_tip));
        assertEquals("2 entries not synced: log in to sync them", text(R.id.tv_main_sync_tip));

        // After the login only notes of this user count, so the one added here gives 1, and the
        // tip asks to pull down.
        loginAs("u1");
        addNote("three", "", 3000L);
        start();
        assertEquals("1 entries not synced: pull down to sync", text(R.id.tv_main_sync_tip));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same count gets the no-network ending.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        assertEquals("1 entries not synced: no network", text(R.id.tv_main_sync_tip));
    }

    @Test
    public void redPointsFollowTheCountsAndTheNoticeBroadcast() throws Exception {
        // An unread feedback count of 2 and one push message not marked read light both red
        // points.
        CommUtils.savePreference("feedbackUnreadCount", "2");
        CommUtils.savePreference("pushMessages", "[{\"type\":\"1\"},{\"type\":\"2\",\"read\":true}]");
        start();
        assertEquals(View.VISIBLE, visibility(R.id.iv_feedback_red_point));
        assertEquals(View.VISIBLE, visibility(R.id.iv_notice_red_point));

        // A zero count and every message read hide both points on resume, without a new start.
        CommUtils.savePreference("feedbackUnreadCount", "0");
        CommUtils.savePreference("pushMessages", "[{\"type\":\"2\",\"read\":true}]");
        resume();
        assertEquals(View.GONE, visibility(R.id.iv_feedback_red_point));
        assertEquals(View.GONE, visibility(R.id.iv_notice_red_point));

        // A notice broadcast with type notice lights the notice point again though no unread
        // message was added.
        activity.sendBroadcast(new Intent("com.weldario.mark.diary.animal_notice").putExtra("type", "notice"));
        settle();
        assertEquals(View.VISIBLE, visibility(R.id.iv_notice_red_point));
    }

    @Test
    public void bottleAsksTheDeviceUserToLogIn() throws Exception {
        start();
        // The device user gets a toast and no page opens.
        click(R.id.iv_main_bottle);
        assertEquals("Log in to use this", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void buttonsOpenTheirPages() throws Exception {
        start();
        click(R.id.iv_main_search);
        opened(SearchActivity.class);
        click(R.id.iv_main_calendar);
        // The calendar page gets from "diary", and the tag page gets category 1001 and the
        // NOTELIST action to use on a tag click.
        assertEquals("diary", opened(CalendarListViewActivity.class).getStringExtra("from"));
        click(R.id.iv_main_tag);
        Intent tag = opened(InfoTagActivity.class);
        assertEquals("1001", tag.getStringExtra("data_category"));
        assertEquals("com.weldario.app.NOTELIST", tag.getStringExtra("tag_click_intent_action"));
        click(R.id.main_user);
        opened(AccountActivity.class);
        // Opening the account page sets AccountActivity.activity to this very home activity.
        assertSame(activity, AccountActivity.activity);
        click(R.id.tv_chang_bg);
        opened(WallPagerActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedBackgroundShowsWhenTheHomePageResumes() throws Exception {
        // Native graphics decode the picked file into a real bitmap, which the undecodable case
        // below depends on.
        start();
        Drawable before = view(R.id.frag_main_bg).getBackground();
        click(R.id.tv_chang_bg);
        WallPagerActivity wall = Robolectric.buildActivity(WallPagerActivity.class, opened(WallPagerActivity.class)).setup().get();
        ViewGroup images = (ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) images.getChildAt(0)).getChildAt(0).performClick();
        // Clicking the first image in the wall page picks background_blue.jpg and finishes that
        // page.
        assertTrue(wall.isFinishing());
        assertEquals("background_blue.jpg", UserManager.getInstance().getBackground().filename);

        // On resume the should_change_background flag ends false and the background drawable is
        // replaced.
        resume();
        assertFalse(YinjiApplication.should_change_background);
        assertNotSame(before, view(R.id.frag_main_bg).getBackground());

        // A picked file that can't be decoded shows no background, and the page still closes.
        Files.write(UserManager.getInstance().getBackground().getFile().toPath(), "not an image".getBytes());
        // The flag is set again so the next resume reloads the file just overwritten.
        YinjiApplication.should_change_background = true;
        resume();
        assertNull(view(R.id.frag_main_bg).getBackground());
        // Tearing the page down must not throw after the failed decode.
        controller.pause().stop().destroy();
    }

    @Test
    public void writeButtonOpensTheEditorAndTheEntryIsSaved() throws Exception {
        start();
        click(R.id.multiple_actions);
        Intent edit = opened(WebTemplateEditActivity.class);
        // The write button opens the editor with base theme DiaryTheme and theme DiaryOne.
        assertEquals("DiaryTheme", edit.getStringExtra("baseThemeName"));
        assertEquals("DiaryOne", edit.getStringExtra("themeName"));

        WebTemplateEditActivity editor = Robolectric.buildActivity(WebTemplateEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.et_content)).setText("Sunny day\nWe walked by the river.");
        // Saving finishes the editor, and the entry read back keeps its full text, line break
        // included, and the DiaryOne template name.
        editor.findViewById(R.id.btn_save).performClick();
        settle();
        assertTrue(editor.isFinishing());
        Result found = new Result();
        NoteManager.asyncGetDataByCalendar(true, 0, 10, 0L, 0L, found);
        NoteDataInfo entry = (NoteDataInfo) ((ArrayList<?>) found.await().success[0]).get(0);
        assertEquals("Sunny day\nWe walked by the river.", entry.dataContent);
        assertEquals("DiaryOne", entry.templateName);
    }

    @Test
    public void longPressOffersTheShortcutAndOkSendsTheInstallBroadcast() throws Exception {
        start();
        // A long press on the write button shows a dialog offering the shortcut.
        view(R.id.multiple_actions).performLongClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // OK sends an INSTALL_SHORTCUT broadcast named New diary whose inner intent carries
        // themeName DiaryOne and resolves to the editor.
        Intent install = broadcasts("com.android.launcher.action.INSTALL_SHORTCUT").get(0);
        assertEquals("New diary", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("DiaryOne", shortcut.getStringExtra("themeName"));
        assertEquals(WebTemplateEditActivity.class.getName(),
                activity.getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);
    }

    @Test
    public void longPressOnANotebookEntersEditingAndDoneLeavesIt() throws Exception {
        addBook("b1", "Travel");
        addNote("one", "", 1000L);
        start();
        // With a notebook and a note the first tab is the MemoFragment, whose list holds the
        // notebooks.
        MemoFragment memo = (MemoFragment) tabs().getItem(0);
        ListView notebooks = list(memo);
        // A long press enters editing: the editing bar shows, the tip and write button go,
        // pull-to-refresh is off and the list drops from 2 rows to 1.
        notebooks.getOnItemLongClickListener().onItemLongClick(notebooks, null, 0, 0);
        assertEquals(View.VISIBLE, visibility(R.id.rl_editing_top));
        assertEquals(View.GONE, visibility(R.id.tv_main_sync_tip));
        assertEquals(View.GONE, visibility(R.id.multiple_actions));
        assertFalse(memo.swipeRefreshLayout.isEnabled());
        assertEquals(1, notebooks.getAdapter().getCount());

        // Done brings back the tip, the write button, pull-to-refresh and the second row.
        click(R.id.tv_editing_done);
        assertEquals(View.GONE, visibility(R.id.rl_editing_top));
        assertEquals(View.VISIBLE, visibility(R.id.tv_main_sync_tip));
        assertEquals(View.VISIBLE, visibility(R.id.multiple_actions));
        assertTrue(memo.swipeRefreshLayout.isEnabled());
        assertEquals(2, notebooks.getAdapter().getCount());
    }

    @Test
    public void bubbleBroadcastShowsTheGuideOnce() throws Exception {
        start();
        // A bubble broadcast with notebook true shows the collect guide; once it is clicked, the
        // same broadcast no longer shows it.
        Intent bubble = new Intent("com.weldario.app.SHOW_MIAN_BUBBLE").putExtra("notebook", true);
        activity.sendBroadcast(bubble);
        settle();
        assertEquals(View.VISIBLE, visibility(R.id.iv_collect_guide));
        view(R.id.iv_collect_guide).performClick();
        assertEquals(View.GONE, visibility(R.id.iv_collect_guide));
        activity.sendBroadcast(bubble);
        settle();
        assertEquals(View.GONE, visibility(R.id.iv_collect_guide));
    }

    @Test
    public void storedGestureOpensTheLockOnTheFirstResumeOnly() throws Exception {
        // A stored gesture opens the lock when the page starts and sets isGesture; a later resume
        // opens nothing.
        UserManager.setGesture("2580");
        start();
        opened(GestureVerifyActivity.class);
        assertTrue(YinjiApplication.isGesture);
        resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
