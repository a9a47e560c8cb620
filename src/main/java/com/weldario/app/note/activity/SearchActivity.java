package com.weldario.app.note.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldario.app.diary.controller.SearchController;
import com.weldario.app.diary.view.springindicator.viewpager.ScrollerViewPager;
import com.weldario.app.note.R;
import com.weldario.app.note.adapter.NoteEntryAdapter;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NotebookManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The search page: the search field over the result pager and its indicator. SearchController
 * sets the field's hint, hides the indicator, stops swiping and clears the background. The
 * keyboard's search action lists in the pager's one page the diary entries whose title or text
 * holds every typed word, newest first; a tap on one opens it in the editor.
 */
public class SearchActivity extends BaseFragmentActivity {

	public EditText et_search;
	public View search_indicator;
	public ScrollerViewPager search_pager;
	public View rl_content_bg;
	private NoteEntryAdapter results;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		et_search = (EditText) findViewById(R.id.et_search);
		search_indicator = findViewById(R.id.search_indicator);
		search_pager = (ScrollerViewPager) findViewById(R.id.search_pager);
		rl_content_bg = findViewById(R.id.rl_content_bg);
		new SearchController(this);
		final ListView list = new ListView(this);
		results = new NoteEntryAdapter(list);
		search_pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(list);
				return list;
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId != EditorInfo.IME_ACTION_SEARCH) {
					return false;
				}
				search(v.getText().toString().trim());
				return true;
			}
		});
	}

	private void search(String text) {
		final ArrayList<String> words = new ArrayList<>();
		if (!text.isEmpty()) {
			words.addAll(Arrays.asList(text.split("\\s+")));
		}
		AsyncTaskUtils.execute(new Runnable() {
			@Override
			public void run() {
				final ArrayList<NoteDataInfo> notes = new ArrayList<>();
				// Entries of locked notebooks show only as the other lists show them.
				for (DbDataInfo row : DataManager.getDbDataByWords(!NotebookManager.isPasswordSet(),
						new ArrayList<>(Collections.singletonList("1001")), words)) {
					NoteDataInfo note = new NoteDataInfo();
					note.init(row);
					notes.add(note);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						results.setEntries(notes);
					}
				});
			}
		});
	}
}
