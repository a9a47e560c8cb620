/*
 * Shared setup and helpers for the manager tests. Before each test, CommUtils is given the
 * Robolectric application and UserManager's static instance field is cleared by reflection, so the
 * next getInstance call builds the current user again. Result is a one-shot callback that blocks
 * the test thread until an async manager call reports back, and drain, addNote and editNote are
 * built on it. broadcasts collects the Intents the application has sent for one action.
 */
package com.weldario.mark.model.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Each test gets a new app with empty storage; the current user is made again from it.
 */
public abstract class ManagerTestBase {

    /**
     * Runs before every test. Without clearing the field, UserManager would keep the user it built
     * for an earlier test's application.
     */
    @Before
    public void startApp() throws Exception {
        CommUtils.init(RuntimeEnvironment.getApplication());
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target works because the field is static; it sets the class-wide value.
        instance.set(null, null);
    }

    /** Waits for an async call's callback. */
    public static class Result implements ICallBack {
        /**
         * The count is one, so whichever callback fires first releases await; a second callback
         * only overwrites its own array.
         */
        final CountDownLatch latch = new CountDownLatch(1);
        public Object[] success;
        Object[] failed;

        @Override
        public void onSuccess(Object... objects) {
            success = objects;
            latch.countDown();
        }

        @Override
        public void onFailed(Object... objects) {
            failed = objects;
            latch.countDown();
        }

        public Result await() throws InterruptedException {
            // A callback that never comes fails the test after 30 seconds instead of hanging it.
            // Returning this lets calls chain, as in result.await().success[0].
            assertTrue(latch.await(30, TimeUnit.SECONDS));
            return this;
        }
    }

    /** Waits until the async tasks queued so far have run (they run one after another). */
    protected static void drain() throws InterruptedException {
        Result done = new Result();
        // The latch opens only when this marker task runs, so every task queued before it has
        // finished by then.
        AsyncTaskUtils.execute(done::onSuccess);
        done.await();
    }

    /** Makes userid the current user, with the row a login would have stored. */
    protected static void loginAs(String userid) {
        UserInfo user = new UserInfo();
        user.userid = userid;
        user.password = "pw";
        // The user row is written before swapUser, so the swap finds a stored row with a password
        // for this id.
        DBManager.getNewUserDAO(CommUtils.getContext(), userid).addUser(user);
        UserManager.getInstance().swapUser(userid, false);
    }

    protected static NoteDataInfo note(String content, String notebookId, long createTime) {
        NoteDataInfo note = new NoteDataInfo();
        note.dataContent = content;
        note.notebookId = notebookId;
        note.createTime = createTime;
        return note;
    }

    protected static String addNote(NoteDataInfo note) throws InterruptedException {
        Result result = new Result();
        NoteManager.asyncAddNoteData(note, result);
        // The first success value is the id of the note as it was stored.
        return (String) result.await().success[0];
    }

    protected static String addNote(String content, String notebookId, long createTime) throws InterruptedException {
        return addNote(note(content, notebookId, createTime));
    }

    static String editNote(String dataId, String content) throws InterruptedException {
        // The stored note is loaded and only its content is changed, so every other field keeps
        // its saved value.
        NoteDataInfo note = NoteManager.getNoteDataInfoById(dataId);
        note.dataContent = content;
        Result result = new Result();
        NoteManager.asyncEditNoteData(note, result);
        return (String) result.await().success[0];
    }

    protected static ArrayList<Intent> broadcasts(String action) {
        ArrayList<Intent> list = new ArrayList<>();
        try {
            // getBroadcastIntents is the shadow's record of the Intents the application has sent.
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) {
                    list.add(intent);
                }
            }
        } catch (ConcurrentModificationException e) {
            // A worker sent one meanwhile: read them again.
            return broadcasts(action);
        }
        return list;
    }
}
