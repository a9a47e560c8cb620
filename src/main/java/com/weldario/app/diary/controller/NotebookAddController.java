/*
 * Sets up the shared NotebookActivity for creating a diary category. initView sets the new-diary
 * page title and the diary name hint; data loading, listeners and clicks are left empty.
 */
package com.weldario.app.diary.controller;

import android.view.View;

import com.weldario.app.diary.R;
import com.weldario.app.note.activity.NotebookActivity;
import com.weldario.mark.common.base.BaseController;

/**
 * 日记分类创建页
 *
 */
public class NotebookAddController extends BaseController {

	NotebookActivity mActivity;
	public NotebookAddController(NotebookActivity act) {
		super(act);
	}

    @Override
	protected void initView() {
		mActivity = (NotebookActivity)currAct;
		mActivity.tv_page_title.setText(R.string.title_new_add_diary);
		mActivity.et_notebook_name.setHint(R.string.diary_name_hint);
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
