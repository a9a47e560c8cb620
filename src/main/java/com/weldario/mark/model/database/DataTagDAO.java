/*
 * Reads and writes the data_tag table, where each row pairs one entry id with one tag name.
 * Batches go through DBHelper.insertAll in one transaction, and an entry's links are removed
 * together by its id.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weldario.mark.model.entity.DataTagInfo;

import java.util.ArrayList;

/**
 * Which entry carries which tag.
 */
public class DataTagDAO {
	private final DBHelper helper;

	public DataTagDAO(DBHelper helper) {
		this.helper = helper;
	}

	public ArrayList<DataTagInfo> findAllDataTag() {
		ArrayList<DataTagInfo> list = new ArrayList<>();
		// Columns are read by position, 0 and 1, matching the order of the SELECT list.
		try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT data_id, tag_name FROM data_tag", null)) {
			while (c.moveToNext()) {
				DataTagInfo info = new DataTagInfo();
				info.dataId = c.getString(0);
				info.tagName = c.getString(1);
				list.add(info);
			}
		}
		return list;
	}

	public void addBatchDataTag(ArrayList<DataTagInfo> links) {
		ArrayList<ContentValues> rows = new ArrayList<>();
		for (DataTagInfo link : links) {
			ContentValues values = new ContentValues();
			values.put("data_id", link.dataId);
			values.put("tag_name", link.tagName);
			rows.add(values);
		}
		// (data_id, tag_name) is the primary key, so CONFLICT_IGNORE skips a pair already stored
		// and the rest of the batch still goes in.
		helper.insertAll("data_tag", rows, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Removes every tag link of the entry; the names stay in the tag table.
	 */
	public void deleteDataTag(String dataId) {
		helper.getWritableDatabase().delete("data_tag", "data_id=?", new String[]{dataId});
	}
}
