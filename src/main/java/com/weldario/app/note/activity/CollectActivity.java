/*
 * Fills a plain text list with one day's collected entries. The day's bounds are worked out on the
 * UI thread, the query runs as a background task, and the rows are added to the adapter back on
 * the UI thread.
 */
package com.weldario.app.note.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NotebookManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * The collected entries (category 1006) of one day (the extra timeMillisFromCalendar: the start
 * of that day), newest first.
 */
public class CollectActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		setContentView(list);
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);

		final long start = getIntent().getLongExtra("timeMillisFromCalendar", 0);
		final Calendar end = Calendar.getInstance();
		end.setTimeInMillis(start);
		// Moves one calendar day later, so a start at midnight gives the next midnight; the query
		// ends one millisecond before it, so the range covers exactly that day.
		end.add(Calendar.DATE, 1);
		// Read before the background task starts: secret entries are included only while no
		// notebook password is set.
		final boolean withSecret = !NotebookManager.isPasswordSet();
		AsyncTaskUtils.execute(new Runnable() {
			@Override
			public void run() {
				final ArrayList<DbDataInfo> rows = DataManager.getDbDataByLimit(withSecret,
						new ArrayList<>(Collections.singletonList("1006")), start, end.getTimeInMillis() - 1, 0, 0);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (DbDataInfo row : rows) {
							adapter.add(row.dataContent);
						}
					}
				});
			}
		});
	}
}
