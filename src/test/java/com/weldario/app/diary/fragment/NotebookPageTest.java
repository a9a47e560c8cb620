/*
 * Opens the notebook page by tapping the diary tab's list, types a name and presses Done, then
 * resumes the home page and reads the names back from that list's adapter. One test creates a
 * notebook and checks it is listed first, queued once for sync and still there after a new start;
 * the other long-presses to enter editing mode, where the same tap renames an existing notebook.
 */
package com.weldario.app.diary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.weldario.app.note.activity.NotebookActivity;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.SyncManager;
import com.weldario.mark.model.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The notebook page, opened from the diary tab: it stores the typed name.
 */
@RunWith(RobolectricTestRunner.class)
public class NotebookPageTest extends HomePageTestBase {

    /**
     * Names in adapter order; outside editing mode the list ends with a "New notebook" row, the
     * one tapped on an empty list.
     */
    private List<String> notebooks() {
        ListView list = list(tabs().getItem(0));
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((NoteBookInfo) list.getAdapter().getItem(i)).bookname);
        }
        return names;
    }

    /** The notebook page a tap on the diary tab's item opens. */
    private NotebookActivity tap(int position) throws Exception {
        // A null view is passed and the position doubles as the row id.
        list(tabs().getItem(0)).performItemClick(null, position, position);
        return page(activity, NotebookActivity.class).get();
    }

    /** Types the name, presses Done and goes back to the home page. */
    private void done(NotebookActivity page, String name) throws Exception {
        page.et_notebook_name.setText(name);
        // Done must make the page finish itself; resume then lets the home page reload its list.
        page.et_notebook_name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(page.isFinishing());
        resume();
    }

    @Test
    public void aNewNotebookIsStoredAndQueued() throws Exception {
        start();
        done(tap(0), "Holidays");
        assertEquals(List.of("Holidays", "New notebook"), notebooks());
        // The new notebook is one queued sync item.
        assertEquals(1, SyncManager.getInstance(UserManager.getInstance().getUserInfo()).getSyncDataCount());
        // A new activity reads the notebooks from storage, so the name outlives the first page.
        start();
        assertEquals(List.of("Holidays", "New notebook"), notebooks());
    }

    @Test
    public void inEditingModeATapRenamesTheNotebook() throws Exception {
        addBook("b1", "Holidays");
        addBook("b2", "Work");
        start();
        ListView list = list(tabs().getItem(0));
        // The long-press puts the list in editing mode, so the next tap opens the first notebook
        // for editing.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        NotebookActivity page = tap(0);
        assertEquals("Edit notebook", page.tv_page_title.getText().toString());
        assertEquals("Holidays", page.et_notebook_name.getText().toString());
        done(page, "Trips");
        assertEquals(List.of("Trips", "Work"), notebooks());
    }
}
