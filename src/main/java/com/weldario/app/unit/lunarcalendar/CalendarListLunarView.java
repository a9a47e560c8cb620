package com.weldario.app.unit.lunarcalendar;

import android.view.View;

import com.weldario.mark.common.base.BaseActivity;

/**
 * The month view of the calendar's list form. Only the controller's deprecated list path makes
 * one, and nothing runs that path, so it draws nothing of its own.
 */
public class CalendarListLunarView extends View {

	public CalendarListLunarView(BaseActivity act) {
		super(act);
	}
}
