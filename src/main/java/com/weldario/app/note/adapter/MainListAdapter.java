/*
 * Holds its own copy of the items and binds each one to a single TextView, leaving the text and
 * the editing state to subclasses. The package-private constructor allows subclasses only within
 * this package.
 */
package com.weldario.app.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldario.app.diary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the home page's tabs: one line of text per item; items are dimmed in editing mode.
 */
public abstract class MainListAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final ArrayList<T> list = new ArrayList<>();

    MainListAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<? extends T> items) {
        list.clear();
        list.addAll(items);
        notifyDataSetChanged();
    }

    protected abstract String getText(T item);

    protected abstract boolean isEditing();

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever setList reorders the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, and the cast relies on item_main_list having a TextView as
        // its root.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_main_list, parent, false));
        view.setText(getText(list.get(position)));
        // Alpha is set on every bind so that a recycled view never keeps an earlier dim.
        view.setAlpha(isEditing() ? 0.6f : 1f);
        return view;
    }
}
