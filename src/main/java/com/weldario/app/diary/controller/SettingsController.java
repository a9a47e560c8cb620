/*
 * Holds the settings screen's SettingsActivity, which initView captures; no views, data, listeners
 * or click handling are set up.
 */
package com.weldario.app.diary.controller;

import android.view.View;

import com.weldario.app.unit.activity.SettingsActivity;
import com.weldario.mark.common.base.BaseController;

/**
 * 设置页
 *
 */
public class SettingsController extends BaseController {
	
	private SettingsActivity mActivity;
	public SettingsController(SettingsActivity act) {
		super(act);
	}

	@Override
	protected void initView() {
		mActivity =  (SettingsActivity)currAct;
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
