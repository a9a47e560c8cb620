/*
 * Fills the home page's list tab with shortcut entries read from NoteManager each time the tab
 * resumes. A tap opens an entry in the editor by its dataId. A pull goes to the listener the home
 * page sets, and a long-press turns on the adapter's drag mode.
 */
package com.weldario.app.note.fragment;

import android.widget.ListAdapter;

import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.app.note.adapter.MainShortCutAdapter;
import com.weldario.mark.model.manager.NoteManager;

/**
 * The shortcut tab of the home page: the entries the user keeps as shortcuts.
 */
public class ShortCutFragment extends MainListFragment {
    public MainShortCutAdapter mainShortCutAdapter;
    private OnRefreshListener onRefreshListener;

    public interface OnRefreshListener {
        void onRefreshShortCut();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * A tap on an entry opens it in the editor.
     */
    @Override
    protected void onItemTap(int position) {
        WebTemplateEditActivity.openEntry(getContext(), mainShortCutAdapter.getItem(position).dataId);
    }

    @Override
    protected ListAdapter createAdapter() {
        return mainShortCutAdapter = new MainShortCutAdapter(getContext());
    }

    @Override
    public void initData() {
        mainShortCutAdapter.setList(NoteManager.getShortcutList());
    }

    @Override
    protected void onPull() {
        // With no listener set, a pull does nothing beyond the base class ending the spinner.
        if (onRefreshListener != null) {
            onRefreshListener.onRefreshShortCut();
        }
    }

    @Override
    protected void onEditing() {
        mainShortCutAdapter.isDragMode = true;
        // Setting the flag alone redraws nothing; this makes the list draw again in editing mode.
        mainShortCutAdapter.notifyDataSetChanged();
    }
}
