package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Entries kept as DbDataInfo rows in one of the record tables (data, draft, notebook, profile).
 * The lists by notebook, time and tag and the count leave out deleted entries (is_deleted 1).
 */
public class DataDAO {
	private final DBHelper helper;
	private final String table;

	public DataDAO(DBHelper helper, String table) {
		this.helper = helper;
		this.table = table;
	}

	/**
	 * order and limit are SQL as given, such as "edit_time desc" and "20,10".
	 */
	public ArrayList<DbDataInfo> findDataByNotebookId(String notebookId, String order, String limit) {
		return query("notebook_id=? AND is_deleted=0", new String[]{notebookId}, order, limit);
	}

	public void addData(DbDataInfo info) {
		helper.getWritableDatabase().insert(table, null, values(info));
	}

	/**
	 * Writes the row, replacing one with the same id.
	 */
	public void replaceData(DbDataInfo info) {
		helper.getWritableDatabase().replace(table, null, values(info));
	}

	/**
	 * Writes the row over the stored one with the same id, which keeps its place in the stored
	 * order; false when there is none.
	 */
	public boolean updateData(DbDataInfo info) {
		return helper.getWritableDatabase().update(table, values(info), "data_id=?", new String[]{info.dataId}) > 0;
	}

	public void deleteData(String dataId) {
		helper.getWritableDatabase().delete(table, "data_id=?", new String[]{dataId});
	}

	public void addBatchData(ArrayList<DbDataInfo> infos) {
		ArrayList<ContentValues> rows = new ArrayList<>();
		for (DbDataInfo info : infos) {
			rows.add(values(info));
		}
		helper.insertAll(table, rows, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public ArrayList<DbDataInfo> findDataByAll() {
		return query(null, null, null, null);
	}

	/**
	 * null when there is no row with this id.
	 */
	public DbDataInfo findDataById(String dataId) {
		ArrayList<DbDataInfo> list = query("data_id=?", new String[]{dataId}, null, null);
		return list.isEmpty() ? null : list.get(0);
	}

	public ArrayList<String> findDataIdWithEmptyNotebook(ArrayList<String> categories) {
		return helper.strings("SELECT data_id FROM " + table + " WHERE data_category IN " + marks(categories)
				+ " AND IFNULL(notebook_id,'')=''", categories.toArray(new String[0]));
	}

	/**
	 * Ids of entries whose notebook is not a live row of the notebook table, leaving out those
	 * whose notebook id is exceptId ("" leaves out the entries with no notebook).
	 */
	public ArrayList<String> findDataIdWithNotExistNotebook(ArrayList<String> categories, String exceptId) {
		ArrayList<String> args = new ArrayList<>(categories);
		args.add(exceptId);
		return helper.strings("SELECT data_id FROM " + table + " WHERE data_category IN " + marks(categories)
				+ " AND notebook_id<>? AND notebook_id NOT IN (SELECT data_id FROM notebook WHERE is_deleted=0)",
				args.toArray(new String[0]));
	}

	public void moveDataToNotebook(ArrayList<String> dataIds, String notebookId) {
		ContentValues values = new ContentValues();
		values.put("notebook_id", notebookId);
		helper.getWritableDatabase().update(table, values, "data_id IN " + marks(dataIds), dataIds.toArray(new String[0]));
	}

	/**
	 * Entries of the categories created between startTime and endTime (both 0: any time), newest
	 * first; limit 0 means all. Without withSecret, entries in locked notebooks are left out.
	 */
	public ArrayList<DbDataInfo> findCategoryDataByTime(boolean withSecret, ArrayList<String> categories,
														long startTime, long endTime, int offset, int limit) {
		ArrayList<String> args = new ArrayList<>();
		String where = "1";
		if (startTime != 0 || endTime != 0) {
			where = "create_time BETWEEN ? AND ?";
			Collections.addAll(args, String.valueOf(startTime), String.valueOf(endTime));
		}
		return findCategoryData(withSecret, categories, where, args, offset, limit);
	}

	/**
	 * As findCategoryDataByTime, for the entries that carry the tag.
	 */
	public ArrayList<DbDataInfo> findCategoryDataByTag(boolean withSecret, ArrayList<String> categories,
													   String tagName, int offset, int limit) {
		ArrayList<String> args = new ArrayList<>();
		args.add(tagName);
		return findCategoryData(withSecret, categories,
				"data_id IN (SELECT data_id FROM data_tag WHERE tag_name=?)", args, offset, limit);
	}

	/**
	 * As findCategoryDataByTime, for the entries whose title or text holds every one of the words
	 * (no words: none).
	 */
	public ArrayList<DbDataInfo> findCategoryDataByWords(boolean withSecret, ArrayList<String> categories,
														 ArrayList<String> words) {
		if (words.isEmpty()) {
			return new ArrayList<>();
		}
		ArrayList<String> args = new ArrayList<>();
		ArrayList<String> clauses = new ArrayList<>();
		for (String word : words) {
			clauses.add("(data_title LIKE ? OR data_content LIKE ?)");
			Collections.addAll(args, "%" + word + "%", "%" + word + "%");
		}
		return findCategoryData(withSecret, categories, TextUtils.join(" AND ", clauses), args, 0, 0);
	}

	public int getCountByCategory(ArrayList<String> categories) {
		return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table,
				"is_deleted=0 AND data_category IN " + marks(categories), categories.toArray(new String[0]));
	}

	/**
	 * Writes only the row's extMetaData over the stored row with the same id.
	 */
	public void updateMetaInfo(DbDataInfo info) {
		ContentValues values = new ContentValues();
		values.put("ext_meta_data", info.extMetaData);
		helper.getWritableDatabase().update(table, values, "data_id=?", new String[]{info.dataId});
	}

	private ArrayList<DbDataInfo> findCategoryData(boolean withSecret, ArrayList<String> categories, String where,
												   ArrayList<String> args, int offset, int limit) {
		where += " AND is_deleted=0 AND data_category IN " + marks(categories);
		args.addAll(categories);
		if (!withSecret) {
			ArrayList<String> locked = new ArrayList<>();
			for (NoteBookInfo book : new NoteBookDAO(helper).findDataByAll()) {
				if (book.isLocked == 1) {
					locked.add(book.bookId);
				}
			}
			where += " AND IFNULL(notebook_id,'') NOT IN " + marks(locked);
			args.addAll(locked);
		}
		return query(where, args.toArray(new String[0]), "create_time desc", limit > 0 ? offset + "," + limit : null);
	}

	private ArrayList<DbDataInfo> query(String where, String[] args, String order, String limit) {
		ArrayList<DbDataInfo> list = new ArrayList<>();
		try (Cursor c = helper.getReadableDatabase().query(table, null, where, args, null, null, order, limit)) {
			while (c.moveToNext()) {
				DbDataInfo info = new DbDataInfo();
				info.dataId = c.getString(c.getColumnIndexOrThrow("data_id"));
				info.dataCategory = c.getString(c.getColumnIndexOrThrow("data_category"));
				info.dataContent = c.getString(c.getColumnIndexOrThrow("data_content"));
				info.dataTitle = c.getString(c.getColumnIndexOrThrow("data_title"));
				info.notebookId = c.getString(c.getColumnIndexOrThrow("notebook_id"));
				info.createTime = c.getLong(c.getColumnIndexOrThrow("create_time"));
				info.editTime = c.getLong(c.getColumnIndexOrThrow("edit_time"));
				info.isDeleted = c.getInt(c.getColumnIndexOrThrow("is_deleted"));
				info.extMetaData = c.getString(c.getColumnIndexOrThrow("ext_meta_data"));
				info.mailPath = c.getString(c.getColumnIndexOrThrow("mail_path"));
				list.add(info);
			}
		}
		return list;
	}

	private static ContentValues values(DbDataInfo info) {
		ContentValues values = new ContentValues();
		values.put("data_id", info.dataId);
		values.put("data_category", info.dataCategory);
		values.put("data_content", info.dataContent);
		values.put("data_title", info.dataTitle);
		values.put("notebook_id", info.notebookId);
		values.put("create_time", info.createTime);
		values.put("edit_time", info.editTime);
		values.put("is_deleted", info.isDeleted);
		values.put("ext_meta_data", info.extMetaData);
		values.put("mail_path", info.mailPath);
		return values;
	}

	/**
	 * "(?,?,…)" with one mark per value.
	 */
	static String marks(ArrayList<String> values) {
		return "(" + TextUtils.join(",", Collections.nCopies(values.size(), "?")) + ")";
	}
}
