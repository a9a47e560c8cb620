package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.weldario.mark.model.entity.SyncInfo;

import java.util.ArrayList;

/**
 * The upload queue: one record per entry id, in the order they were added.
 */
public class SyncDAO {
	private final DBHelper helper;

	public SyncDAO(DBHelper helper) {
		this.helper = helper;
	}

	public ArrayList<SyncInfo> findDataByAll() {
		ArrayList<SyncInfo> list = new ArrayList<>();
		for (String dataId : helper.strings("SELECT data_id FROM sync ORDER BY rowid")) {
			SyncInfo info = new SyncInfo();
			info.dataId = dataId;
			list.add(info);
		}
		return list;
	}

	/**
	 * Adds the ids not queued yet.
	 */
	public void addBatchData(ArrayList<SyncInfo> infos) {
		ArrayList<ContentValues> rows = new ArrayList<>();
		for (SyncInfo info : infos) {
			ContentValues values = new ContentValues();
			values.put("data_id", info.dataId);
			rows.add(values);
		}
		helper.insertAll("sync", rows, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Takes the entry off the queue once it is uploaded.
	 */
	public void deleteData(String dataId) {
		helper.getWritableDatabase().delete("sync", "data_id=?", new String[]{dataId});
	}

	public int getCount() {
		return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "sync");
	}
}
