package com.weldario.app.note.adapter;

import android.content.Context;

import com.weldario.mark.model.entity.NoteDataInfo;

/**
 * The entries of the shortcut tab, each shown by the first line of its text.
 */
public class MainShortCutAdapter extends MainListAdapter<NoteDataInfo> {
    /**
     * True in editing mode.
     */
    public boolean isDragMode;

    public MainShortCutAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getText(NoteDataInfo item) {
        return String.valueOf(item.dataContent).split("\n", 2)[0];
    }

    @Override
    protected boolean isEditing() {
        return isDragMode;
    }
}
