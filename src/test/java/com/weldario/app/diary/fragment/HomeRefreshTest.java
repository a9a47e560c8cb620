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
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.weldario.app.diary.R;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

/**
 * Refresh: the home page pulls and syncs through the bound DataService.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRefreshTest extends HomePageTestBase {

    /** Starts the home page with DataService bound, as Android creates it for bindService. */
    @Override
    protected void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataService service = Robolectric.buildService(DataService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataService.class), service.onBind(null));
        super.start();
    }

    /** The diary tab's pull-to-refresh, as the gesture ends. */
    private void pullToRefresh() throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.swipe_refresh))).onRefresh();
    }

    /** Waits until the service has sent this state, then lets the page handle it. */
    private void await(String action, String state) throws Exception {
        for (int i = 0; i < 3000 && !sent(action, state); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(sent(action, state));
        settle();
    }

    private static boolean sent(String action, String state) {
        for (Intent intent : broadcasts(action)) {
            if (state.equals(intent.getStringExtra(DataService.EXTRA_STATE))) {
                return true;
            }
        }
        return false;
    }

    private boolean spinning() {
        return view(R.id.iv_main_sync).getAnimation() != null && visibility(R.id.iv_main_sync) == View.VISIBLE;
    }

    @Test
    public void pullToRefreshUploadsTheUnsyncedNotes() throws Exception {
        UserInfo user = account("ann");
        String id = addNote("one", "", 1000L);
        addNote("two", "", 2000L);
        start();
        assertEquals("2 entries not synced: pull down to sync", text(R.id.tv_main_sync_tip));
        pullToRefresh();
        assertTrue(spinning());
        await(DataService.ACTION_SYNC_DATA, DataService.SYNC_OK);
        ArrayList<PullInfo> onServer = NetManager.checkoutOldData(user, 0);
        assertEquals(2, onServer.size());
        assertEquals(id, onServer.get(0).dataId);
        assertEquals("edit", onServer.get(0).operate);
        assertEquals(View.GONE, visibility(R.id.tv_main_sync_tip));
        assertEquals("Sync done", ShadowToast.getTextOfLatestToast());
        assertFalse(spinning());
    }

    @Test
    public void aSyncEndingWhileAPullRunsShowsTheWaitingToast() throws Exception {
        account("ann");
        start();
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The pull waits on a server that never answers; the note saved meanwhile syncs.
            NetManager.init("http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort() + "/index.php");
            pullToRefresh();
            await(DataService.ACTION_PULL_DATA, DataService.PULL_START);
            NetManager.init(server.url());
            addNote("one", "", 1000L);
            await(DataService.ACTION_SYNC_DATA, DataService.SYNC_OK);
            assertEquals("Still downloading, please wait", ShadowToast.getTextOfLatestToast());
            assertTrue(spinning());
        }
        await(DataService.ACTION_PULL_DATA, DataService.PULL_FAILED);
        assertFalse(spinning());
    }

    @Test
    public void aDeleteFromAnotherClientIsCountedOnResumeAndPulled() throws Exception {
        UserInfo user = account("ann");
        String id = addNote("one", "", 1000L);
        start();
        pullToRefresh();
        await(DataService.ACTION_SYNC_DATA, DataService.SYNC_OK);
        shadowOf((Application) RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        ShadowToast.reset();
        assertTrue(NetManager.updateJsonFile(user, "{\"s\":\"" + id + "\",\"o\":\"delete\"}"));

        resume();
        await(DataService.ACTION_PULL_DATA, DataService.PULL_NOTIFY);
        await(DataService.ACTION_SYNC_DATA, DataService.SYNC_OK);
        assertNull(NoteManager.getNoteDataInfoById(id));
        assertEquals("Sync done", ShadowToast.getTextOfLatestToast());
        assertFalse(spinning());
        UserManager.getVersion(user);
        assertEquals(2, user.maxVersion);
    }

    @Test
    public void aFailedUploadKeepsTheNoteQueuedForTheNextRefresh() throws Exception {
        account("ann");
        addNote("one", "", 1000L);
        start();
        NetManager.init(downUrl());
        pullToRefresh();
        await(DataService.ACTION_SYNC_DATA, DataService.SYNC_FAILED);
        assertFalse(spinning());
        assertEquals(1, UserManager.getInstance().getUnSyncCount());

        NetManager.init(server.url());
        pullToRefresh();
        await(DataService.ACTION_SYNC_DATA, DataService.SYNC_OK);
        assertEquals(View.GONE, visibility(R.id.tv_main_sync_tip));
    }

    @Test
    public void offlineOrForTheDeviceUserARefreshOnlyShowsTheTip() throws Exception {
        addNote("one", "", 1000L);
        start();
        pullToRefresh();
        settle();
        assertFalse(spinning());
        assertEquals("1 entries not synced: log in to sync them", text(R.id.tv_main_sync_tip));

        account("ann");
        addNote("two", "", 2000L);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        pullToRefresh();
        settle();
        assertFalse(spinning());
        assertEquals("1 entries not synced: no network", text(R.id.tv_main_sync_tip));
        assertTrue(broadcasts(DataService.ACTION_SYNC_DATA).isEmpty());
    }
}
