/*
 * Manages the diary list screen through NoteListActivity. initView hides the template icon and the
 * sort title. The floating multiple-actions button is the only view given a click listener: it
 * logs an analytics event and then opens the diary theme screen.
 */
package com.weldario.app.diary.controller;

import android.view.View;

import com.weldario.app.diary.R;
import com.weldario.app.note.activity.NoteListActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 日记页
 *
 */
public class NoteListController extends BaseController {

	private NoteListActivity mActivity;

	public NoteListController(NoteListActivity act) {
		super(act);
	}

    @Override
	protected void initView() {
		mActivity = (NoteListActivity) currAct;
		mActivity.iv_template.setVisibility(View.GONE);
		mActivity.tv_sort_title.setVisibility(View.GONE);
	}

	/**
	 * Hides the template icon rather than showing it, which is the same state initView already
	 * sets.
	 */
	public void setIconVisible(){
		mActivity.iv_template.setVisibility(View.GONE);
	}

	public void setShortCutBubble(){
		mActivity.iv_bubble.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initEventListener() {
		mActivity.multiple_actions.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.multiple_actions:
			// When CommUtils.isCheckClickTime returns false, the click is dropped: no event is
			// logged and no screen opens.
			if (!CommUtils.isCheckClickTime()) {
				break;
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "列表页");
				MobclickAgent.onEvent(mActivity, "点击浮纽记事", map);
				//记事
				mActivity.goToDiaryTheme();
				break;
			}
		default:
			break;
		}
	}
}
