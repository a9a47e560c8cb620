package com.weldario.app.note.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.weldario.app.diary.R;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NoteManager;

import org.json.JSONArray;

/**
 * The diary editor: writes a new entry on the letter paper themeName of the theme baseThemeName,
 * into the notebook editorNewAddForNotebookList and with the tag tagName when these are given.
 * The home-screen shortcut opens it with the action com.weldario.app.EDITTHEME. Opened with isNew
 * false it shows the stored entry dataId instead, and Save stores the change to it. Save stores
 * the entry through NoteManager and closes the editor.
 */
public class WebTemplateEditActivity extends Activity {
    private EditText et_content;
    /** The stored entry being changed; null for a new one. */
    private NoteDataInfo stored;

    /**
     * Opens the editor on the stored entry dataId.
     */
    public static void openEntry(Context context, String dataId) {
        context.startActivity(new Intent(context, WebTemplateEditActivity.class)
                .putExtra("isNew", false).putExtra("dataId", dataId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_note_edit);
        et_content = (EditText) findViewById(R.id.et_content);
        if (!getIntent().getBooleanExtra("isNew", true)) {
            stored = NoteManager.getNoteDataInfoById(extra("dataId"));
            et_content.setText(stored.dataContent);
        }
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null ? "" : value;
    }

    private void save() {
        ICallBack close = new ICallBack() {
            @Override
            public void onSuccess(Object... objects) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void onFailed(Object... objects) {
            }
        };
        if (stored != null) {
            // Id, create time, notebook and tags stay as stored.
            stored.dataContent = et_content.getText().toString();
            NoteManager.asyncEditNoteData(stored, close);
            return;
        }
        NoteDataInfo note = new NoteDataInfo();
        note.dataContent = et_content.getText().toString();
        note.templateName = extra("themeName");
        note.notebookId = extra("editorNewAddForNotebookList");
        if (!extra("tagName").isEmpty()) {
            note.metaInfo = "{\"tags\":" + new JSONArray().put(extra("tagName")) + "}";
        }
        NoteManager.asyncAddNoteData(note, close);
    }
}
