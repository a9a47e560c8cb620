package com.weldario.app.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weldario.app.diary.controller.NoteListController;
import com.weldario.app.note.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.NotebookManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The diary entries of one day (the extra timeMillisFromCalendar: the start of that day), newest
 * first, and the write button. NoteListController hides the template icon, sort title and bubble.
 */
public class NoteListActivity extends BaseActivity {

	public View iv_template;
	public View tv_sort_title;
	public View iv_bubble;
	public View multiple_actions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_note_list);
		iv_template = findViewById(R.id.iv_template);
		tv_sort_title = findViewById(R.id.tv_sort_title);
		iv_bubble = findViewById(R.id.iv_bubble);
		multiple_actions = findViewById(R.id.multiple_actions);
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.lv_note_list)).setAdapter(adapter);
		new NoteListController(this).setShortCutBubble();

		long start = getIntent().getLongExtra("timeMillisFromCalendar", 0);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(start);
		end.add(Calendar.DATE, 1);
		// As on the calendar, entries of locked notebooks show only while no notebook password is set.
		NoteManager.asyncGetDataByCalendar(!NotebookManager.isPasswordSet(), 0, 0, start, end.getTimeInMillis() - 1, new ICallBack() {
			@Override
			public void onSuccess(final Object... objects) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (Object note : (ArrayList<?>) objects[0]) {
							adapter.add(((NoteDataInfo) note).dataContent);
						}
					}
				});
			}

			@Override
			public void onFailed(Object... objects) {
			}
		});
	}

	/**
	 * Opens the diary editor on a new entry of the diary theme, as the home page's write button
	 * does.
	 */
	public void goToDiaryTheme() {
		Intent intent = new Intent(this, WebTemplateEditActivity.class);
		intent.putExtra("isNew", true);
		intent.putExtra("baseThemeName", "DiaryTheme");
		intent.putExtra("themeName", "DiaryOne");
		intent.putExtra("editorNewAddForNotebookList", "");
		intent.putExtra("tagName", "");
		intent.setPackage(getPackageName());
		startActivity(intent);
	}
}
