package com.weldario.app.note.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;

import com.weldario.app.note.activity.NoteListActivity;
import com.weldario.app.note.activity.NotebookActivity;
import com.weldario.app.note.adapter.MainMemoAdapter;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;

import java.util.ArrayList;

/**
 * The diary tab of the home page: the user's notebooks, then the "add" item.
 */
public class MemoFragment extends MainListFragment {
    public MainMemoAdapter mAdapter;
    private OnRefreshListener onRefreshListener;

    public interface OnRefreshListener {
        void onRefreshStart();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * The "add" item opens the page of a new notebook, a notebook the list of its entries; in the
     * home page's editing mode (where the "add" item is left out) a notebook opens its edit page.
     */
    @Override
    protected void onItemTap(int position) {
        if (mAdapter.isAddItem(position)) {
            startActivity(new Intent(getActivity(), NotebookActivity.class));
            return;
        }
        String bookId = ((NoteBookInfo) mAdapter.getItem(position)).bookId;
        if (fragment.isNotebookMoving) {
            startActivity(new Intent(getActivity(), NotebookActivity.class).putExtra("isEdit", true)
                    .putExtra("notebookId", bookId));
        } else {
            startActivity(new Intent(getActivity(), NoteListActivity.class).putExtra("notebookId", bookId));
        }
    }

    @Override
    protected ListAdapter createAdapter() {
        return mAdapter = new MainMemoAdapter(getContext());
    }

    /**
     * Loads the notebooks on a worker and shows them.
     */
    @Override
    public void initData() {
        NotebookManager.asyncGetNotebookListNew("", new ICallBack() {
            @Override
            public void onSuccess(Object... objects) {
                final ArrayList<BaseDataInfo> books = (ArrayList<BaseDataInfo>) objects[0];
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setList(books);
                        }
                    });
                }
            }

            @Override
            public void onFailed(Object... objects) {
            }
        });
    }

    /**
     * New data was pulled: the notebooks are loaded again. May be called from any thread.
     */
    public void onRefreshMemoListener() {
        initData();
    }

    @Override
    protected void onPull() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefreshStart();
        }
    }

    @Override
    protected void onEditing() {
        mAdapter.setToggleChangeUI(false);
    }
}
