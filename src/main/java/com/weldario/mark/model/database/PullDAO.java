package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.weldario.mark.model.entity.PullInfo;

import java.util.ArrayList;

/**
 * The download queue: one record per entry id, the newest replacing an older one.
 */
public class PullDAO {
	private final DBHelper helper;

	public PullDAO(DBHelper helper) {
		this.helper = helper;
	}

	public boolean isNoData() {
		return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "pull") == 0;
	}

	public ArrayList<PullInfo> findDataByAll() {
		ArrayList<PullInfo> list = new ArrayList<>();
		try (Cursor c = helper.getReadableDatabase().rawQuery(
				"SELECT data_id, operate, folder, email, version FROM pull ORDER BY rowid", null)) {
			while (c.moveToNext()) {
				PullInfo info = new PullInfo();
				info.dataId = c.getString(0);
				info.operate = c.getString(1);
				info.folder = c.getString(2);
				info.email = c.getString(3);
				info.version = c.getLong(4);
				list.add(info);
			}
		}
		return list;
	}

	public void addBatchData(ArrayList<PullInfo> infos) {
		ArrayList<ContentValues> rows = new ArrayList<>();
		for (PullInfo info : infos) {
			ContentValues values = new ContentValues();
			values.put("data_id", info.dataId);
			values.put("operate", info.operate);
			values.put("folder", info.folder);
			values.put("email", info.email);
			values.put("version", info.version);
			rows.add(values);
		}
		helper.insertAll("pull", rows, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Takes the entry's change of this version off the queue once it is applied; a newer change
	 * of the entry, queued meanwhile, stays.
	 */
	public void deleteData(String dataId, long version) {
		helper.getWritableDatabase().delete("pull", "data_id=? AND version=?", new String[]{dataId, String.valueOf(version)});
	}
}
