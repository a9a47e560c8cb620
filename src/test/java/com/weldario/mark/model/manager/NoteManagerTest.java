/*
 * Robolectric tests of NoteManager's local paths: saving drafts, adding and editing notes, listing
 * them by notebook, calendar window, tag and shortcut, and archiving into the main notebook. Each
 * test either logs in a user or uses the device user made on start. Notes are written through the
 * async helpers of ManagerTestBase, then the database rows, the sync queue and the broadcasts the
 * manager sent are checked. The local helpers insert notebook rows straight through the DAO and
 * turn returned lists into their ids.
 */
package com.weldario.mark.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.worker.BaseWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NoteManagerTest extends ManagerTestBase {

    /**
     * Reads the current user on each call, because loginAs can change it within a test.
     */
    private static String userid() {
        return UserManager.getInstance().getUserInfo().userid;
    }

    private static void addBook(String bookId, int isMain, int isLocked, int isDeleted) {
        NoteBookInfo book = new NoteBookInfo();
        // The tests pass 1 or 0 for isMain, isLocked and isDeleted.
        book.dataId = book.bookId = bookId;
        book.isMain = isMain;
        book.isLocked = isLocked;
        book.isDeleted = isDeleted;
        DBManager.getNoteBookDAO(CommUtils.getContext(), userid()).addBatchData(new ArrayList<>(Collections.singletonList(book)));
    }

    /**
     * Takes the untyped callback value, casts each element to BaseDataInfo and keeps its dataId,
     * in list order.
     */
    private static ArrayList<String> ids(Object list) {
        ArrayList<String> ids = new ArrayList<>();
        for (Object info : (ArrayList<?>) list) {
            ids.add(((BaseDataInfo) info).dataId);
        }
        return ids;
    }

    private static ArrayList<?> byNotebook(String notebookId, int offset, int count, String orderBy) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final ArrayList<Object> result = new ArrayList<>();
        // The list is copied inside onSuccess before the latch opens, so the caller sees it
        // complete.
        NoteManager.asyncGetDataByNoteBook(new ICallBackManager() {
            @Override
            public void onSuccess(ArrayList<?> list) {
                result.addAll(list);
                latch.countDown();
            }
        }, notebookId, offset, count, orderBy);
        assertTrue(latch.await(30, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void addEditAndDraftKeepOneRowQueuedForSync() throws Exception {
        loginAs("u1");
        // Note ids are 1001_ followed by createTime, so this draft gets 1001_1500000000000.
        NoteDataInfo note = note("draft text", "", 1500000000000L);
        NoteManager.autoSaveNote(note);
        assertEquals("1001_1500000000000", note.dataId);
        assertNotNull(DBManager.getDraftDataDao(CommUtils.getContext(), "u1").findDataById(note.dataId));
        // A draft lives only in the draft table, so getNoteDataInfoById finds nothing until the
        // note is added.
        assertNull(NoteManager.getNoteDataInfoById(note.dataId));

        note.dataContent = "Title\nbody";
        // Adding a note that has the draft's id keeps that id and removes the draft row.
        assertEquals(note.dataId, addNote(note));
        assertNull(DBManager.getDraftDataDao(CommUtils.getContext(), "u1").findDataById(note.dataId));
        DbDataInfo row = DataManager.getDbDataInfoById(note.dataId);
        // The title is the first line of the content: Title out of Title\nbody.
        assertEquals("Title", row.dataTitle);
        // The mail file sits in the user's note folder and is named after the id.
        assertTrue(row.mailPath.endsWith("/u1/note/1001_1500000000000.eml"));
        // The async add sends a manual sync broadcast that carries the user id and the data id.
        Intent sync = broadcasts(BaseWorker.ACTION_MANUAL_SYNC_DATA).get(0);
        assertEquals("u1", sync.getStringExtra(BaseWorker.EXTRA_USERID));
        assertEquals(note.dataId, sync.getStringExtra(BaseWorker.EXTRA_DATAID));

        editNote(note.dataId, "Edited");
        assertEquals("Edited", NoteManager.getNoteDataInfoById(note.dataId).dataContent);
        // After the edit there is still one note and one queued sync row, not two.
        assertEquals(1, NoteManager.getNoteTotalNum());
        assertEquals(1, SyncManager.getInstance(UserManager.getInstance().getUserInfo()).getSyncDataCount());
    }

    @Test
    public void directAddAndDelayedEditBroadcastABuildInsteadOfQueueing() throws Exception {
        loginAs("u2");
        NoteDataInfo note = note("first", "", 42L);
        // addNoteData replaces any given dataId with 1001_ plus createTime, here 1001_42.
        note.dataId = "ignored";
        String id = NoteManager.addNoteData(note);
        assertEquals("1001_42", id);
        // The direct add sends a build broadcast instead of queueing a sync row.
        assertEquals(id, broadcasts(BaseWorker.ACTION_BUILD_DATA).get(0).getStringExtra(BaseWorker.EXTRA_DATAID));

        note.dataContent = "later";
        assertEquals(id, NoteManager.editNoteDataDelay(note));
        assertEquals("later", NoteManager.getNoteDataInfoById(id).dataContent);
        assertEquals(id, broadcasts(BaseWorker.ACTION_DELAY_BUILD_DATA).get(0).getStringExtra(BaseWorker.EXTRA_DATAID));
        // Neither the direct add nor the delayed edit puts anything in this account's sync queue.
        assertEquals(0, UserManager.getInstance().getUnSyncCount());
        // A null note gives an empty id.
        assertEquals("", NoteManager.addNoteData(null));
    }

    @Test
    public void metaUpdateChangesOnlyTheMetaData() throws Exception {
        NoteDataInfo note = NoteManager.getNoteDataInfoById(addNote("body", "", 1000L));
        note.metaInfo = "{\"mood\":\"sunny\"}";
        // This content change is not stored: asyncUpdateNote saves metaInfo only, so the stored
        // body stays body.
        note.dataContent = "not saved";
        NoteManager.asyncUpdateNote(note);
        // asyncUpdateNote takes no callback, so drain waits for its task instead.
        drain();
        NoteDataInfo stored = NoteManager.getNoteDataInfoById(note.dataId);
        assertEquals("{\"mood\":\"sunny\"}", stored.metaInfo);
        assertEquals("body", stored.dataContent);
    }

    @Test
    public void notebookListIsOrderedPagedAndWithoutBodies() throws Exception {
        addNote("b", "nb1", 1000L);
        addNote("c", "nb1", 3000L);
        addNote("a", "nb1", 2000L);
        addNote("other", "nb2", 4000L);
        // Setting ntype to card makes the list return this note as a JsonDataInfo, and the delayed
        // edit makes it the most recently edited note.
        NoteDataInfo json = NoteManager.getNoteDataInfoById("1001_1000");
        json.ntype = "card";
        NoteManager.editNoteDataDelay(json);

        // Sorted by title, the contents a, b, c give ids 2000, 1000, 3000. The note in nb2 is left
        // out.
        assertEquals(Arrays.asList("1001_2000", "1001_1000", "1001_3000"), ids(byNotebook("nb1", 0, 10, "title")));
        // Sorted by create time, 1001_2000 comes second, so offset 1 with count 1 returns only
        // that note.
        assertEquals(Arrays.asList("1001_2000"), ids(byNotebook("nb1", 1, 1, "create")));
        ArrayList<?> byEdit = byNotebook("nb1", 0, 10, "edittime");
        assertEquals("1001_1000", ids(byEdit).get(0));
        assertTrue(byEdit.get(0) instanceof JsonDataInfo);
        // The notebook list leaves note bodies out, so the second item's content is empty.
        assertEquals("", ((NoteDataInfo) byEdit.get(1)).dataContent);
        // The total counts all four notes across both notebooks.
        assertEquals(4, NoteManager.getNoteTotalNum());
    }

    @Test
    public void calendarWindowLeavesOutLockedNotebooksWhenAsked() throws Exception {
        // Only the note in this locked notebook, at 3000, tells the two calendar queries apart.
        addBook("locked", 0, 1, 0);
        addNote("one", "", 1000L);
        addNote("two", "", 2000L);
        addNote("three", "locked", 3000L);
        addNote("four", "", 4000L);

        Result all = new Result();
        // The window from 1500 to 3500 keeps createTimes 2000 and 3000. true takes in the locked
        // notebook, and results come newest first.
        NoteManager.asyncGetDataByCalendar(true, 0, 10, 1500L, 3500L, all);
        assertEquals(Arrays.asList("1001_3000", "1001_2000"), ids(all.await().success[0]));
        // Unlike the notebook list, calendar results carry the note content.
        assertEquals("three", ((NoteDataInfo) ((ArrayList<?>) all.success[0]).get(0)).dataContent);
        Result open = new Result();
        NoteManager.asyncGetDataByCalendar(false, 0, 10, 1500L, 3500L, open);
        assertEquals(Arrays.asList("1001_2000"), ids(open.await().success[0]));
    }

    @Test
    public void tagsComeFromTheMetaInfoAndFollowEdits() throws Exception {
        NoteDataInfo note = note("tagged", "", 0L);
        // Tags are read from the tags array in metaInfo.
        note.metaInfo = "{\"tags\":[\"trip\",\"family\"]}";
        String id = addNote(note);
        addNote("untagged", "", 1000L);

        Result tagged = new Result();
        NoteManager.asyncGetDataByTag(true, "trip", 0, 10, tagged);
        assertEquals(Arrays.asList(id), ids(tagged.await().success[0]));

        NoteDataInfo edited = NoteManager.getNoteDataInfoById(id);
        edited.metaInfo = "{\"tags\":[\"family\"]}";
        // Once the delayed edit drops trip from the tags, the same tag query finds nothing.
        NoteManager.editNoteDataDelay(edited);
        Result none = new Result();
        NoteManager.asyncGetDataByTag(true, "trip", 0, 10, none);
        assertTrue(((ArrayList<?>) none.await().success[0]).isEmpty());
    }

    @Test
    public void archiveMovesToTheMainNotebookAndMissingNotebooksOnlyWithAnEmptyPullQueue() throws Exception {
        // The body runs twice: first as u1 with a pending pull row, then as u2 with an empty pull
        // queue.
        for (boolean pullQueued : new boolean[]{true, false}) {
            loginAs(pullQueued ? "u1" : "u2");
            addBook("main", 1, 0, 0);
            addBook("kept", 0, 0, 0);
            addBook("gone", 0, 0, 1);
            String loose = addNote("loose", "", 1000L);
            String orphan = addNote("orphan", "gone", 2000L);
            String filed = addNote("filed", "kept", 3000L);
            if (pullQueued) {
                PullInfo pull = new PullInfo();
                pull.dataId = "1001_9";
                // One pull row is enough for archiveNote to leave notes of deleted notebooks where
                // they are.
                DBManager.getPullDAO(CommUtils.getContext(), userid()).addBatchData(new ArrayList<>(Collections.singletonList(pull)));
            }
            NoteManager.archiveNote();
            drain();
            assertEquals("main", NoteManager.getNoteDataInfoById(loose).notebookId);
            // A note without a notebook moves to main. A note in a deleted notebook moves to main
            // only when the pull queue is empty. A note in a live notebook stays put.
            assertEquals(pullQueued ? "gone" : "main", NoteManager.getNoteDataInfoById(orphan).notebookId);
            assertEquals("kept", NoteManager.getNoteDataInfoById(filed).notebookId);
        }
        assertEquals("main", NotebookManager.getMainNoteBook().bookId);
        Result books = new Result();
        NotebookManager.asyncGetNotebookListNew("", books);
        // The notebook list shows main and then kept; the deleted book gone is left out.
        assertEquals(Arrays.asList("main", "kept"), ids(books.await().success[0]));
    }

    @Test
    public void shortcutsPutNewIdsFirstAndSkipDuplicatesMissingAndDeleted() throws Exception {
        String a = addNote("a", "", 1000L);
        String b = addNote("b", "", 2000L);
        String c = addNote("c", "", 3000L);
        NoteManager.addToShortcutBatch(new ArrayList<>(Arrays.asList(a)));
        // Each batch goes in front of the shortcuts already there and keeps its own order, giving
        // c, b, a.
        NoteManager.addToShortcutBatch(new ArrayList<>(Arrays.asList(c, b)));
        assertEquals(Arrays.asList(c, b, a), ids(NoteManager.getShortcutList()));

        NoteDataInfo deleted = NoteManager.getNoteDataInfoById(b);
        deleted.isDeleted = 1;
        NoteManager.editNoteDataDelay(deleted);
        // updateShortcut takes a whole list and drops duplicates, ids with no note and deleted
        // notes, so a, 1001_9, a, b, c becomes a and c.
        NoteManager.updateShortcut(new ArrayList<>(Arrays.asList(a, "1001_9", a, b, c)));
        assertEquals(Arrays.asList(a, c), ids(NoteManager.getShortcutList()));
    }
}
