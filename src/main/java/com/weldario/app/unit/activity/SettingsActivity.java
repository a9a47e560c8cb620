package com.weldario.app.unit.activity;

import android.os.Bundle;

import com.weldario.app.diary.controller.SettingsController;
import com.weldario.mark.common.base.BaseActivity;

/**
 * The settings page, under its title; SettingsController sets up no views of its own.
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SettingsController(this);
	}
}
