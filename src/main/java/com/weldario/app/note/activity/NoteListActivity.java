package com.weldario.app.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.weldario.app.diary.controller.NoteListController;
import com.weldario.app.note.R;
import com.weldario.app.note.adapter.NoteEntryAdapter;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.NotebookManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The diary entries, newest first, of the notebook notebookId, of the tag tagName (the action
 * com.weldario.app.NOTELIST of the tag page) or else of one day (the extra timeMillisFromCalendar:
 * the start of that day), and the write button. A tap on an entry opens it in the editor.
 * NoteListController hides the template icon, sort title and bubble.
 */
public class NoteListActivity extends BaseActivity {

	public View iv_template;
	public View tv_sort_title;
	public View iv_bubble;
	public View multiple_actions;
	private NoteEntryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_note_list);
		iv_template = findViewById(R.id.iv_template);
		tv_sort_title = findViewById(R.id.tv_sort_title);
		iv_bubble = findViewById(R.id.iv_bubble);
		multiple_actions = findViewById(R.id.multiple_actions);
		adapter = new NoteEntryAdapter((ListView) findViewById(R.id.lv_note_list));
		new NoteListController(this).setShortCutBubble();
	}

	/**
	 * Lists the entries each time the page is on screen, so a change made in the editor shows.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		final ICallBack show = new ICallBack() {
			@Override
			public void onSuccess(final Object... objects) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.setEntries((ArrayList<?>) objects[0]);
					}
				});
			}

			@Override
			public void onFailed(Object... objects) {
			}
		};
		String notebookId = getIntent().getStringExtra("notebookId");
		String tagName = getIntent().getStringExtra("tagName");
		if (notebookId != null) {
			NoteManager.asyncGetDataByNoteBook(new ICallBackManager() {
				@Override
				public void onSuccess(ArrayList<?> list) {
					// This list leaves out the entries' text: each is read by its id.
					ArrayList<NoteDataInfo> notes = new ArrayList<>();
					for (Object note : list) {
						notes.add(NoteManager.getNoteDataInfoById(((NoteDataInfo) note).dataId));
					}
					show.onSuccess(notes);
				}
			}, notebookId, 0, Integer.MAX_VALUE, "createtime");
		} else if (tagName != null) {
			NoteManager.asyncGetDataByTag(!NotebookManager.isPasswordSet(), tagName, 0, 0, show);
		} else {
			long start = getIntent().getLongExtra("timeMillisFromCalendar", 0);
			Calendar end = Calendar.getInstance();
			end.setTimeInMillis(start);
			end.add(Calendar.DATE, 1);
			// As on the calendar, entries of locked notebooks show only while no notebook password is set.
			NoteManager.asyncGetDataByCalendar(!NotebookManager.isPasswordSet(), 0, 0, start, end.getTimeInMillis() - 1, show);
		}
	}

	/**
	 * Opens the diary editor on a new entry of the diary theme, as the home page's write button
	 * does; on a notebook's list the entry goes into that notebook.
	 */
	public void goToDiaryTheme() {
		Intent intent = new Intent(this, WebTemplateEditActivity.class);
		intent.putExtra("isNew", true);
		intent.putExtra("baseThemeName", "DiaryTheme");
		intent.putExtra("themeName", "DiaryOne");
		String notebookId = getIntent().getStringExtra("notebookId");
		intent.putExtra("editorNewAddForNotebookList", notebookId == null ? "" : notebookId);
		intent.putExtra("tagName", "");
		intent.setPackage(getPackageName());
		startActivity(intent);
	}
}
