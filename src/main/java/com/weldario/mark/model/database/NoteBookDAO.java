package com.weldario.mark.model.database;

import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;

import java.util.ArrayList;

/**
 * Notebooks (category 1010), kept as rows of the notebook table keyed by bookId.
 */
public class NoteBookDAO {
	private final DataDAO records;

	public NoteBookDAO(DBHelper helper) {
		records = new DataDAO(helper, "notebook");
	}

	public void addBatchData(ArrayList<NoteBookInfo> books) {
		ArrayList<DbDataInfo> rows = new ArrayList<>();
		for (NoteBookInfo book : books) {
			DbDataInfo row = new DbDataInfo();
			book.initDbDataInfo(row);
			rows.add(row);
		}
		records.addBatchData(rows);
	}

	/**
	 * Stores the notebook's row over its stored one, or as a new row when it has none.
	 */
	public void saveData(DbDataInfo row) {
		if (!records.updateData(row)) {
			records.addData(row);
		}
	}

	/**
	 * The notebook's stored row, null when there is none.
	 */
	public DbDataInfo findDataById(String bookId) {
		return records.findDataById(bookId);
	}

	/**
	 * Every notebook, deleted ones too, in the order they were stored.
	 */
	public ArrayList<NoteBookInfo> findDataByAll() {
		ArrayList<NoteBookInfo> books = new ArrayList<>();
		for (DbDataInfo row : records.findDataByAll()) {
			NoteBookInfo book = new NoteBookInfo();
			book.init(row);
			books.add(book);
		}
		return books;
	}
}
