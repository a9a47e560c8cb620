package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * One user's database. Tables: user (the user row with versions, sync time and gesture lock),
 * data, draft, notebook and profile (entries as DbDataInfo rows), tag, data_tag, sync (the upload
 * queue) and pull (the download queue).
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String[] RECORD_TABLES = {"data", "draft", "notebook", "profile"};

	public DBHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user (userid TEXT PRIMARY KEY, info TEXT, max_version INTEGER DEFAULT 0,"
				+ " min_version INTEGER DEFAULT 0, sync_time TEXT, gesture TEXT, gesture_type TEXT,"
				+ " gesture_error INTEGER DEFAULT 0)");
		for (String table : RECORD_TABLES) {
			db.execSQL("CREATE TABLE " + table + " (data_id TEXT PRIMARY KEY, data_category TEXT,"
					+ " data_content TEXT, data_title TEXT, notebook_id TEXT, create_time INTEGER,"
					+ " edit_time INTEGER, is_deleted INTEGER, ext_meta_data TEXT, mail_path TEXT)");
		}
		db.execSQL("CREATE TABLE tag (tag_name TEXT PRIMARY KEY)");
		db.execSQL("CREATE TABLE data_tag (data_id TEXT, tag_name TEXT, PRIMARY KEY (data_id, tag_name))");
		db.execSQL("CREATE TABLE sync (data_id TEXT PRIMARY KEY)");
		db.execSQL("CREATE TABLE pull (data_id TEXT PRIMARY KEY, operate TEXT, folder TEXT, email TEXT,"
				+ " version INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Writes the rows in one transaction; conflict is one of SQLiteDatabase's CONFLICT_ values.
	 */
	void insertAll(String table, Iterable<ContentValues> rows, int conflict) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (ContentValues row : rows) {
				db.insertWithOnConflict(table, null, row, conflict);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The first column of every row of the query.
	 */
	ArrayList<String> strings(String sql, String... args) {
		ArrayList<String> list = new ArrayList<>();
		try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		}
		return list;
	}
}
