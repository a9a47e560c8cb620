/*
 * Robolectric tests that seed two notebooks with four entries, start the home page through the
 * base class, and drive the pages that list entries: a notebook's list, a tag's list and the
 * search results. The seeded creation times are minutes apart from today's local midnight, so the
 * newest-first order of each list is known ahead of time. One test also opens an entry in the
 * editor, saves it, and checks that the change shows in the notebook, in the stored row and in a
 * list opened for today's date. Each asynchronous step is followed by settle() before anything is
 * asserted.
 */
package com.weldario.app.note.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.weldario.app.diary.R;
import com.weldario.app.diary.fragment.HomePageTestBase;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NoteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The pages that list entries, opened from the home page: a notebook's, a tag's, the search's;
 * and an entry tapped there opens in the editor and saves as a change.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryPagesTest extends HomePageTestBase {

    /** Today, 00:00. */
    private static long today() {
        // The default time zone is used, so the result is local midnight; add() offsets from it,
        // e.g. minute 2 gives today() + 120000, the creation time checked after the edit.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Returns the id that addNote gives the stored entry.
     */
    private static String add(String content, String notebookId, int minute, boolean sea) throws Exception {
        NoteDataInfo note = note(content, notebookId, today() + 60000L * minute);
        // A tagged entry carries the tag in a "tags" array inside its metaInfo JSON; an untagged
        // one gets an empty string.
        note.metaInfo = sea ? "{\"tags\":[\"sea\"]}" : "";
        return addNote(note);
    }

    /** Three entries in "Travel", one in "Work"; the tag sea and the word sea are on two of them. */
    private static String[] entries() throws Exception {
        addBook("b1", "Travel");
        addBook("b2", "Work");
        // The ids come back in creation order, so ids[1] is "Museum"; the minutes 1 to 4 make
        // "Meeting" the newest entry, but it sits in Work.
        return new String[]{add("Day one at the sea", "b1", 1, true), add("Museum", "b1", 2, false),
                add("Back at the sea", "b1", 3, true), add("Meeting", "b2", 4, false)};
    }

    /**
     * Collects the adapter's items in display order. The assertions compare them with plain entry
     * texts, so each item must equal its text; an empty adapter gives an empty list.
     */
    private static List<Object> items(ListView list) {
        ArrayList<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return items;
    }

    private static ListView entryList(ActivityController<NoteListActivity> page) {
        return page.get().findViewById(R.id.lv_note_list);
    }

    /** The home page is started and Travel tapped. */
    private ActivityController<NoteListActivity> travel() throws Exception {
        start();
        // Position 0 of the first tab's list is expected to be Travel, the first notebook added;
        // the tap starts the notebook's list page from the home activity.
        list(tabs().getItem(0)).performItemClick(null, 0, 0);
        return page(activity, NoteListActivity.class);
    }

    @Test
    public void aNotebookListsItsEntriesAndAnEditedEntryShowsEverywhere() throws Exception {
        String[] ids = entries();
        ActivityController<NoteListActivity> travel = travel();
        // Travel's three entries, newest first (minutes 3, 2, 1). Work's "Meeting" is not listed.
        assertEquals(Arrays.asList("Back at the sea", "Museum", "Day one at the sea"), items(entryList(travel)));
        // The click time is cleared right after the tap that opened this page and before the add
        // button is pressed.
        clearClickTime();
        travel.get().multiple_actions.performClick();
        // The new-entry intent carries the notebook id, so an entry added from this page lands in
        // Travel.
        assertEquals("b1", opened(travel.get(), WebTemplateEditActivity.class).getStringExtra("editorNewAddForNotebookList"));

        // Position 1 is "Museum", which the editor must show as its current content.
        entryList(travel).performItemClick(null, 1, 1);
        WebTemplateEditActivity editor = page(travel.get(), WebTemplateEditActivity.class).get();
        EditText content = editor.findViewById(R.id.et_content);
        assertEquals("Museum", content.getText().toString());
        content.setText("Museum by the sea");
        editor.findViewById(R.id.btn_save).performClick();
        settle();
        // Saving finishes the editor once the posted work has run.
        assertTrue(editor.isFinishing());
        // The list shows the edit only after a pause and resume, which makes the page load its
        // entries again.
        travel.pause().resume();
        settle();
        assertEquals("Museum by the sea", items(entryList(travel)).get(1));

        // The stored row keeps the creation time of minute 2 and the notebook, so the save changed
        // the entry rather than adding a new one.
        NoteDataInfo stored = NoteManager.getNoteDataInfoById(ids[1]);
        assertEquals(today() + 120000L, stored.createTime);
        assertEquals("b1", stored.notebookId);
        // A list opened with today's date in this extra takes the entries of that day, which
        // includes the edited one.
        Intent day = new Intent().putExtra("timeMillisFromCalendar", today());
        ActivityController<NoteListActivity> dayList = Robolectric.buildActivity(NoteListActivity.class, day).setup();
        settle();
        assertTrue(items(entryList(dayList)).contains("Museum by the sea"));
        // A freshly started home page and Travel list show the same text at the same position.
        assertEquals("Museum by the sea", items(entryList(travel())).get(1));
    }

    @Test
    public void aTagListsItsEntries() throws Exception {
        entries();
        start();
        click(R.id.iv_main_tag);
        InfoTagActivity tags = page(activity, InfoTagActivity.class).get();
        // The tag page's first content child is taken as its list; "sea" is the only tag in use,
        // so it sits at position 0.
        ListView tagList = (ListView) ((ViewGroup) tags.findViewById(android.R.id.content)).getChildAt(0);
        tagList.performItemClick(null, 0, 0);
        ActivityController<NoteListActivity> sea = page(tags, NoteListActivity.class);
        // Only the two entries tagged "sea" are listed, newest first; "Museum" and "Meeting" carry
        // no tag.
        assertEquals(Arrays.asList("Back at the sea", "Day one at the sea"), items(entryList(sea)));
    }

    @Test
    public void searchListsTheEntriesHoldingEveryWord() throws Exception {
        String[] ids = entries();
        start();
        click(R.id.iv_main_search);
        SearchActivity search = page(activity, SearchActivity.class).get();
        // The result list is the first page of the search pager.
        ListView results = (ListView) search.search_pager.getChildAt(0);
        // Each case is a query followed by its expected results. " back  SEA " needs every word to
        // match, regardless of case and extra spaces, so only one entry qualifies; "Mars" and a
        // blank query give no results.
        String[][] cases = {{"sea", "Back at the sea", "Day one at the sea"}, {" back  SEA ", "Back at the sea"},
                {"Mars"}, {" "}};
        for (String[] c : cases) {
            search.et_search.setText(c[0]);
            search.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            settle();
            // subList(1, length) drops the query; a one-element case expects an empty list.
            assertEquals(Arrays.asList(c).subList(1, c.length), items(results));
        }
        search.et_search.setText("museum");
        search.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // Tapping the only "museum" hit opens the editor on the existing entry: isNew is false and
        // dataId is that entry's id.
        results.performItemClick(null, 0, 0);
        Intent edit = opened(search, WebTemplateEditActivity.class);
        assertFalse(edit.getBooleanExtra("isNew", true));
        assertEquals(ids[1], edit.getStringExtra("dataId"));
    }
}
