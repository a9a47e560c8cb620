package com.weldario.app.note.adapter;

import android.content.Context;

import com.weldario.app.diary.R;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;

import java.util.List;

/**
 * The notebooks of the diary tab, ending with a fake item that stands for "add a notebook";
 * in editing mode (setToggleChangeUI(false)) that item is left out.
 */
public class MainMemoAdapter extends MainListAdapter<BaseDataInfo> {
    private final NoteBookInfo addItem = new NoteBookInfo();
    private boolean toggleChangeUI = true;

    public MainMemoAdapter(Context context) {
        super(context);
        addItem.dataId = "add";
        addItem.bookname = context.getString(R.string.title_new_add_diary);
    }

    @Override
    public void setList(List<? extends BaseDataInfo> books) {
        super.setList(books);
        if (toggleChangeUI) {
            initFakeAddItemDataInfo();
        }
    }

    /**
     * Puts the "add" item at the end of the list, once.
     */
    public void initFakeAddItemDataInfo() {
        list.remove(addItem);
        list.add(addItem);
    }

    public boolean isAddItem(int position) {
        return getItem(position) == addItem;
    }

    /**
     * @param toggleChangeUI false: editing mode, without the "add" item
     */
    public void setToggleChangeUI(boolean toggleChangeUI) {
        this.toggleChangeUI = toggleChangeUI;
        if (!toggleChangeUI) {
            list.remove(addItem);
        }
        notifyDataSetChanged();
    }

    @Override
    protected String getText(BaseDataInfo item) {
        return ((NoteBookInfo) item).bookname;
    }

    @Override
    protected boolean isEditing() {
        return !toggleChangeUI;
    }
}
