/*
 * Drives the home page's refresh through one DataService per test, handed to Robolectric as the
 * binder that bindService returns. It then waits on the service's recorded broadcasts for pull and
 * sync states before checking the spinner, the tip text, toasts, sent mail and local data. Entries
 * are written through the editor or NoteManager and pulled back by wiping local data and logging
 * in again. Failures come from pointing the API or a mail port at downUrl() or at a local socket
 * that never answers. Call forget before the step whose state await checks, or an older matching
 * broadcast ends the wait at once.
 */
package com.weldario.app.diary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;

import com.weldario.app.diary.R;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.mail.MailHostInfo;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.mail.internet.MimeMessage;

/**
 * Refresh: the home page pulls and syncs through the bound DataService.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRefreshTest extends HomePageTestBase {

    /**
     * Null until the first start; kept so that the later start in loginOnEmptyData reuses the same
     * service and binder instead of building a second one.
     */
    private DataService service;

    /** Starts the home page with DataService bound, as Android creates it (once) for bindService. */
    @Override
    protected void start() throws Exception {
        if (service == null) {
            Application app = RuntimeEnvironment.getApplication();
            service = Robolectric.buildService(DataService.class).create().get();
            // onBind(null) gives the binder the page gets when it binds to DataService's
            // component; the page never sees a second instance.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataService.class), service.onBind(null));
        }
        super.start();
    }

    /** The diary tab's pull-to-refresh, as the gesture ends. */
    private void pullToRefresh() throws Exception {
        // SwipeRefreshLayout has no getter for its listener, so reflection reads the private
        // field; calling onRefresh stands for the end of the gesture without simulating touches.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.swipe_refresh))).onRefresh();
    }

    /** Waits until the service has sent this state, then lets the page handle it. */
    private void await(String action, String state) throws Exception {
        // Up to 3000 rounds of 10 ms, so about 30 seconds before the assert fails; idling the main
        // looper each round lets posted main-thread messages run between checks.
        for (int i = 0; i < 3000 && !sent(action, state); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(sent(action, state));
        // Robolectric records a broadcast just before it posts the delivery to the main thread.
        Thread.sleep(50);
        settle();
    }

    /**
     * True if any recorded broadcast with this action carries the state in EXTRA_STATE; broadcasts
     * stay recorded until forget, so an old match counts too.
     */
    private static boolean sent(String action, String state) {
        for (Intent intent : broadcasts(action)) {
            if (state.equals(intent.getStringExtra(DataService.EXTRA_STATE))) {
                return true;
            }
        }
        return false;
    }

    /** Forgets the broadcasts sent so far. */
    private static void forget() {
        // Clearing the record is what lets a later await see only states sent after this point.
        shadowOf((Application) RuntimeEnvironment.getApplication()).clearBroadcastIntents();
    }

    /** Writes an entry in the editor and saves it. */
    private static void write(String text) throws Exception {
        // A fresh editor built with no intent, so each call stores another entry; settle lets the
        // save's work finish before the next write.
        WebTemplateEditActivity editor = Robolectric.buildActivity(WebTemplateEditActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.et_content)).setText(text);
        editor.findViewById(R.id.btn_save).performClick();
        settle();
    }

    /** The entries the calendar lists, newest first. */
    private static ArrayList<NoteDataInfo> listed() throws Exception {
        // The entry list is read from the first success value of the Result the query reports to.
        Result found = new Result();
        NoteManager.asyncGetDataByCalendar(true, 0, 10, 0L, 0L, found);
        ArrayList<NoteDataInfo> entries = new ArrayList<>();
        for (Object entry : (ArrayList<?>) found.await().success[0]) {
            entries.add((NoteDataInfo) entry);
        }
        return entries;
    }

    /**
     * Contents in listed() order, newest first, so a whole calendar compares with one list.
     */
    private static ArrayList<String> texts() throws Exception {
        ArrayList<String> texts = new ArrayList<>();
        for (NoteDataInfo entry : listed()) {
            texts.add(entry.dataContent);
        }
        return texts;
    }

    /** Saves the entry as NoteManager saves an edit; the open page's service syncs it. */
    private static void save(NoteDataInfo entry) throws Exception {
        // The forget comes first so that the SYNC_OK awaited after this save is the one this save
        // causes; drain runs the edit's background work before the caller waits.
        forget();
        NoteManager.asyncEditNoteData(entry, new Result());
        drain();
    }

    /**
     * As a second device of the account: empties the local data (databases, files, settings),
     * logs in on the login page and opens the home page it goes to.
     */
    @SuppressWarnings("unchecked")
    private void loginOnEmptyData(String userid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // DBManager keeps open helpers in a static map; closing and clearing them before deleting
        // the files keeps later DAO calls from reusing handles to deleted databases.
        Field field = DBManager.class.getDeclaredField("helpers");
        field.setAccessible(true);
        Map<String, SQLiteOpenHelper> helpers = (Map<String, SQLiteOpenHelper>) field.get(null);
        for (SQLiteOpenHelper helper : helpers.values()) {
            helper.close();
        }
        helpers.clear();
        // Every database of the app is removed, then the user's folder and the "mark" preferences,
        // so nothing written by the first device stays.
        for (String name : app.databaseList()) {
            app.deleteDatabase(name);
        }
        FileUtils.deleteFile(new File(FileAccessor.getInstance(userid).userPath));
        app.getSharedPreferences("mark", Context.MODE_PRIVATE).edit().clear().commit();
        // startApp and UserManager.getInstance() repeat the app start, then the login page signs
        // in as ann.
        startApp();
        UserManager.getInstance();
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_name)).setText("ann");
        ((EditText) login.findViewById(R.id.et_password)).setText("pw");
        login.findViewById(R.id.btn_login).performClick();
        ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(10000);
        shadowOf(Looper.getMainLooper()).idle();
        // The login must open the home page with the same MAIN action that start() sends.
        assertEquals("com.weldario.app.diary.MAIN", shadowOf(login).getNextStartedActivity().getAction());
        // The home page's first pull must notify and then sync before the pulled data is checked.
        forget();
        start();
        await(DataService.ACTION_PULL_DATA, DataService.PULL_NOTIFY);
        await(DataService.ACTION_SYNC_DATA, DataService.SYNC_OK);
    }

    /**
     * The sync icon counts as spinning only while it has an animation attached and is visible.
     */
    private boolean spinning() {
        return view(R.id.iv_main_sync).getAnimation() != null && visibility(R.id.iv_main_sync) == View.VISIBLE;
    }

    @Test
    public void syncSendsTheEntriesToTheMailboxAndAnotherDevicePullsThemBack() throws Exception {
        String userid = account("ann").userid;
        write("Monday\nRain all day.");
        write("Tuesday\nSun at last.");
        start();
        // Both editor entries are counted as unsynced before any refresh.
        assertEquals("2 entries not synced: pull down to sync", text(R.id.tv_main_sync_tip));
        pullToRefresh();
        assertTrue(spinning());
        await(DataService.ACTION_SYNC_DATA, DataService.SYNC_OK);
        // Saving a notebook while the page is open starts another sync by itself, which sends the
        // third mail.
        NoteBookInfo holidays = new NoteBookInfo();
        holidays.bookname = "Holidays";
        forget();
        NotebookManager.asyncSaveNotebook(holidays);
        await(DataService.ACTION_SYNC_DATA, DataService.SYNC_OK);
        // The two entries come first, in the order written.
        MimeMessage[] mails = mail.received();
        assertEquals(3, mails.length);
        assertTrue(((String) mails[0].getContent()).contains("Rain all day."));
        assertTrue(((String) mails[1].getContent()).contains("Sun at last."));
        assertEquals(View.GONE, visibility(R.id.tv_main_sync_tip));
        assertEquals("Sync done", ShadowToast.getTextOfLatestToast());
        assertFalse(spinning());

        loginOnEmptyData(userid);
        // Newest first, so Tuesday leads and Monday sits at index 1.
        assertEquals(Arrays.asList("Tuesday\nSun at last.", "Monday\nRain all day."), texts());
        assertEquals("Holidays", NotebookManager.getNoteBook(holidays.bookId).bookname);
        NoteDataInfo monday = listed().get(1);
        monday.dataContent = "Monday\nRain, then a rainbow.";
        save(monday);
        await(DataService.ACTION_SYNC_DATA, DataService.SYNC_OK);
        NoteDataInfo tuesday = listed().get(0);
        // isDeleted = 1 saved as an edit syncs a deletion, so the third login pulls only the
        // edited Monday and has nothing unsynced.
        tuesday.isDeleted = 1;
        save(tuesday);
        await(DataService.ACTION_SYNC_DATA, DataService.SYNC_OK);

        loginOnEmptyData(userid);
        assertEquals(Arrays.asList("Monday\nRain, then a rainbow."), texts());
        assertEquals(0, UserManager.getInstance().getUnSyncCount());
    }

    @Test
    public void aSyncEndingWhileAPullRunsShowsTheWaitingToast() throws Exception {
        account("ann");
        start();
        // Port 0 picks a free loopback port; nothing ever reads from the socket, so the pull's
        // request hangs while the socket stays open.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The pull waits on a server that never answers; the note saved meanwhile syncs.
            NetManager.init("http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort() + "/index.php");
            pullToRefresh();
            await(DataService.ACTION_PULL_DATA, DataService.PULL_START);
            // Only the pull started before this keeps the silent address; the note added next
            // syncs through server.url().
            NetManager.init(server.url());
            addNote("one", "", 1000L);
            await(DataService.ACTION_SYNC_DATA, DataService.SYNC_OK);
            // A sync that ends while the pull still runs shows the waiting toast and leaves the
            // spinner on.
            assertEquals("Still downloading, please wait", ShadowToast.getTextOfLatestToast());
            assertTrue(spinning());
        }
        // Closing the socket at the end of the try block ends the hung pull with PULL_FAILED.
        await(DataService.ACTION_PULL_DATA, DataService.PULL_FAILED);
        assertFalse(spinning());
    }

    @Test
    public void aDeleteFromAnotherClientIsCountedOnResumeAndThePullStopsTheSpinner() throws Exception {
        UserInfo user = account("ann");
        start();
        // The open page's service syncs the note at once; the page has no refresh receivers yet.
        String id = addNote("one", "", 1000L);
        await(DataService.ACTION_SYNC_DATA, DataService.SYNC_OK);
        forget();
        ShadowToast.reset();
        // Writes a delete of the note into the server's change file, as another client would.
        assertTrue(NetManager.updateJsonFile(user, "{\"s\":\"" + id + "\",\"o\":\"delete\"}"));

        // Resuming starts a pull, which applies the delete and then syncs.
        resume();
        await(DataService.ACTION_PULL_DATA, DataService.PULL_NOTIFY);
        await(DataService.ACTION_SYNC_DATA, DataService.SYNC_OK);
        assertNull(NoteManager.getNoteDataInfoById(id));
        assertEquals("Sync done", ShadowToast.getTextOfLatestToast());
        assertFalse(spinning());
        // getVersion fills user.maxVersion; the note and its delete give 2.
        UserManager.getVersion(user);
        assertEquals(2, user.maxVersion);

        // A page that was stopped and started again still hears the sync end.
        controller.pause().stop();
        forget();
        // A second delete of the same id is recorded while the page is stopped, so the restarted
        // page's pull has something to sync.
        assertTrue(NetManager.updateJsonFile(user, "{\"s\":\"" + id + "\",\"o\":\"delete\"}"));
        controller.restart().start().resume();
        settle();
        await(DataService.ACTION_SYNC_DATA, DataService.SYNC_OK);
        assertFalse(spinning());
    }

    @Test
    public void withTheMailOrTheApiServerDownTheChangesStayQueuedForTheNextRefresh() throws Exception {
        UserInfo user = account("ann");
        addNote("one", "", 1000L);
        start();
        // The real ports are kept so they can be put back after each outage.
        String smtp = MailHostInfo.SMTP.port, imap = MailHostInfo.IMAP.port;
        // The port of downUrl() serves as a mail port where nothing answers.
        String down = String.valueOf(new URL(downUrl()).getPort());
        MailHostInfo.SMTP.port = down;
        pullToRefresh();
        await(DataService.ACTION_SYNC_DATA, DataService.SYNC_FAILED);
        assertFalse(spinning());
        assertEquals(1, UserManager.getInstance().getUnSyncCount());
        // A failed SMTP send keeps the entry queued and leaves the server with no old data for
        // version 0.
        assertTrue(NetManager.checkoutOldData(user, 0).isEmpty());

        // A failed pull syncs nothing: the syncs run in order, so one left behind would come first.
        forget();
        MailHostInfo.SMTP.port = smtp;
        // With the API down the pull fails, and the queued entry is not synced behind it.
        NetManager.init(downUrl());
        pullToRefresh();
        await(DataService.ACTION_PULL_DATA, DataService.PULL_FAILED);
        assertFalse(spinning());
        assertEquals("1 entries not synced: pull down to sync", text(R.id.tv_main_sync_tip));

        NetManager.init(server.url());
        pullToRefresh();
        await(DataService.ACTION_SYNC_DATA, DataService.SYNC_OK);
        // Since the forget at 415 only one sync broadcast was sent, so the failed pull sent none.
        assertEquals(1, broadcasts(DataService.ACTION_SYNC_DATA).size());
        assertEquals(View.GONE, visibility(R.id.tv_main_sync_tip));

        // With nothing queued, neither a pull with the API down nor one whose mail can't be
        // fetched (the note's edit comes back) says the sync is done.
        forget();
        ShadowToast.reset();
        NetManager.init(downUrl());
        pullToRefresh();
        await(DataService.ACTION_PULL_DATA, DataService.PULL_FAILED);
        assertFalse(spinning());
        forget();
        NetManager.init(server.url());
        // With IMAP down the pull fails and its pending item stays in the pull table.
        MailHostInfo.IMAP.port = down;
        pullToRefresh();
        await(DataService.ACTION_PULL_DATA, DataService.PULL_FAILED);
        assertFalse(spinning());
        assertFalse(DBManager.getPullDAO(activity, user.userid).isNoData());
        MailHostInfo.IMAP.port = imap;
        pullToRefresh();
        await(DataService.ACTION_PULL_DATA, DataService.PULL_NOTIFY);
        await(DataService.ACTION_SYNC_DATA, DataService.SYNC_OK);
        // Since the reset at 432 one sync and one toast happened, so neither failed pull reported
        // the sync as done.
        assertEquals(1, broadcasts(DataService.ACTION_SYNC_DATA).size());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Sync done", ShadowToast.getTextOfLatestToast());
        assertTrue(DBManager.getPullDAO(activity, user.userid).isNoData());
    }

    @Test
    public void offlineOrForTheDeviceUserARefreshOnlyShowsTheTip() throws Exception {
        // No account yet, so the note belongs to the device user and the tip asks to log in.
        addNote("one", "", 1000L);
        start();
        pullToRefresh();
        settle();
        assertFalse(spinning());
        assertEquals("1 entries not synced: log in to sync them", text(R.id.tv_main_sync_tip));

        account("ann");
        addNote("two", "", 2000L);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the page treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        pullToRefresh();
        settle();
        assertFalse(spinning());
        // Only ann's note "two" is counted, not the device user's earlier one.
        assertEquals("1 entries not synced: no network", text(R.id.tv_main_sync_tip));
        assertTrue(broadcasts(DataService.ACTION_SYNC_DATA).isEmpty());
    }
}
