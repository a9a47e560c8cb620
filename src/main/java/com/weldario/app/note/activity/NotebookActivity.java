package com.weldario.app.note.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.weldario.app.diary.controller.NotebookAddController;
import com.weldario.app.diary.controller.NotebookEditController;
import com.weldario.app.note.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;

/**
 * The notebook page: its title and the notebook's name field. Started with the boolean extra
 * isEdit = true it is the edit page (NotebookEditController) of the notebook notebookId, whose
 * name the field starts with, else the page of a new notebook (NotebookAddController). The
 * field's Done action stores the notebook with the typed name and closes the page.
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
		final NoteBookInfo book;
		if (getIntent().getBooleanExtra("isEdit", false)) {
			new NotebookEditController(this);
			book = NotebookManager.getNoteBook(getIntent().getStringExtra("notebookId"));
		} else {
			new NotebookAddController(this);
			book = new NoteBookInfo();
		}
		et_notebook_name.setText(book.bookname);
		et_notebook_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId != EditorInfo.IME_ACTION_DONE) {
					return false;
				}
				book.bookname = v.getText().toString();
				NotebookManager.asyncSaveNotebook(book);
				finish();
				return true;
			}
		});
	}
}
