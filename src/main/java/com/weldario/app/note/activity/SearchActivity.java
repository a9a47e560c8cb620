package com.weldario.app.note.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.weldario.app.diary.controller.SearchController;
import com.weldario.app.diary.view.springindicator.viewpager.ScrollerViewPager;
import com.weldario.app.note.R;
import com.weldario.mark.common.base.BaseFragmentActivity;

/**
 * The search page: the search field over the result pager and its indicator. SearchController
 * sets the field's hint, hides the indicator, stops swiping and clears the background.
 */
public class SearchActivity extends BaseFragmentActivity {

	public EditText et_search;
	public View search_indicator;
	public ScrollerViewPager search_pager;
	public View rl_content_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		et_search = (EditText) findViewById(R.id.et_search);
		search_indicator = findViewById(R.id.search_indicator);
		search_pager = (ScrollerViewPager) findViewById(R.id.search_pager);
		rl_content_bg = findViewById(R.id.rl_content_bg);
		new SearchController(this);
	}
}
