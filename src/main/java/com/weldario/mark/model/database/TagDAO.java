/*
 * Lists and adds names in the tag table, whose primary key is tag_name, so each name is stored
 * once.
 */
package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The user's tag names.
 */
public class TagDAO {
	private final DBHelper helper;

	public TagDAO(DBHelper helper) {
		this.helper = helper;
	}

	public ArrayList<String> findDataByAll() {
		// There is no ORDER BY, so the order is whatever SQLite returns.
		return helper.strings("SELECT tag_name FROM tag");
	}

	/**
	 * Adds the names not stored yet.
	 */
	public void addBatchData(ArrayList<String> tags) {
		ArrayList<ContentValues> rows = new ArrayList<>();
		for (String tag : tags) {
			ContentValues values = new ContentValues();
			values.put("tag_name", tag);
			rows.add(values);
		}
		// CONFLICT_IGNORE also drops repeats within the list, all in one transaction.
		helper.insertAll("tag", rows, SQLiteDatabase.CONFLICT_IGNORE);
	}
}
