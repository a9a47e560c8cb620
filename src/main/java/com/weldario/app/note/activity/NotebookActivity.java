package com.weldario.app.note.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.weldario.app.diary.controller.NotebookAddController;
import com.weldario.app.diary.controller.NotebookEditController;
import com.weldario.app.note.R;
import com.weldario.mark.common.base.BaseActivity;

/**
 * The notebook page: its title and the notebook's name field. Started with the boolean extra
 * isEdit = true it is the edit page (NotebookEditController), else the page of a new notebook
 * (NotebookAddController).
 */
public class NotebookActivity extends BaseActivity {

	public TextView tv_page_title;
	public EditText et_notebook_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notebook);
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		et_notebook_name = (EditText) findViewById(R.id.et_notebook_name);
		if (getIntent().getBooleanExtra("isEdit", false)) {
			new NotebookEditController(this);
		} else {
			new NotebookAddController(this);
		}
	}
}
