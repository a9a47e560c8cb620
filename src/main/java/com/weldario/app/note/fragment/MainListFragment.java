package com.weldario.app.note.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.weldario.app.diary.R;
import com.weldario.app.diary.fragment.HomeFragment;

/**
 * A tab of the home page: a list under pull-to-refresh. Pulling asks the home page to refresh
 * (onPull); a tap on an item calls onItemTap, a long-press puts the home page into editing mode
 * (onEditing). The list is loaded again each time the tab resumes (initData).
 */
public abstract class MainListFragment extends Fragment {
    public SwipeRefreshLayout swipeRefreshLayout;
    protected ListView listView;
    protected HomeFragment fragment;

    public void setFragment(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(createAdapter());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The home page shows the refresh with its own sync icon.
                swipeRefreshLayout.setRefreshing(false);
                onPull();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onItemTap(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                if (!fragment.isNotebookMoving) {
                    ((MainFragment) fragment).setEditingTopUI(true);
                    onEditing();
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    protected abstract ListAdapter createAdapter();

    public abstract void initData();

    protected abstract void onItemTap(int position);

    protected abstract void onPull();

    protected abstract void onEditing();
}
