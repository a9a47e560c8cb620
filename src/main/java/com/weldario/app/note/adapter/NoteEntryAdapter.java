package com.weldario.app.note.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.mark.model.entity.NoteDataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a list page, each shown by its text; a tap opens the entry in the editor.
 */
public class NoteEntryAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {
    private final ArrayList<String> ids = new ArrayList<>();

    public NoteEntryAdapter(ListView listView) {
        super(listView.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Shows these entries (NoteDataInfo) in place of those shown. Call on the main thread.
     */
    public void setEntries(List<?> notes) {
        clear();
        ids.clear();
        for (Object note : notes) {
            add(((NoteDataInfo) note).dataContent);
            ids.add(((NoteDataInfo) note).dataId);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WebTemplateEditActivity.openEntry(getContext(), ids.get(position));
    }
}
