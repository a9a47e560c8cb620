/*
 * Adapts the shared SearchActivity to diary search. initView sets the diary search hint, hides the
 * page indicator, stops the pager from being swiped and makes the content background transparent.
 */
package com.weldario.app.diary.controller;

import android.view.View;

import com.weldario.app.diary.R;
import com.weldario.app.note.activity.SearchActivity;
import com.weldario.mark.common.base.BaseController;

public class SearchController extends BaseController{
	SearchActivity mActivity;
	public SearchController(SearchActivity act) {
		super(act);
	}

	@Override
	protected void initView() {
		// Reads currFragAct, not currAct as the other controllers do; the cast throws if that
		// activity is not a SearchActivity.
		mActivity = (SearchActivity)currFragAct;
		mActivity.et_search.setHint(R.string.search_hint_diary);
		mActivity.search_indicator.setVisibility(View.GONE);
		mActivity.search_pager.setCanScroll(false);
		mActivity.rl_content_bg.setBackgroundColor(mActivity.getColor(R.color.transparent));
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initEventListener() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
