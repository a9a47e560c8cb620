package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.util.ArrayList;

/**
 * The current user's notebooks (category 1010), and the notebook password that locked notebooks
 * open with: it is kept in the preference "notebookPassword_<userid>", and the count of wrong
 * entries of it in "notebookErrorCount_<userid>".
 */
public class NotebookManager {

	public static boolean isPasswordSet() {
		return !CommUtils.getPreference("notebookPassword_" + DataManager.currentUserId(), "").isEmpty();
	}

	/**
	 * Passes the notebooks that are not deleted, in stored order, as an ArrayList<BaseDataInfo>. An
	 * empty userid means the current user.
	 */
	public static void asyncGetNotebookListNew(final String userid, final ICallBack callBack) {
		AsyncTaskUtils.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<BaseDataInfo> list = new ArrayList<>();
				list.addAll(getNoteBooks(userid.isEmpty() ? DataManager.currentUserId() : userid));
				callBack.onSuccess(list);
			}
		});
	}

	/**
	 * The current user's notebook with isMain 1, null when there is none.
	 */
	public static NoteBookInfo getMainNoteBook() {
		for (NoteBookInfo book : getNoteBooks(DataManager.currentUserId())) {
			if (book.isMain == 1) {
				return book;
			}
		}
		return null;
	}

	/**
	 * The current user's notebook with this id, null when there is none.
	 */
	public static NoteBookInfo getNoteBook(String bookId) {
		for (NoteBookInfo book : getNoteBooks(DataManager.currentUserId())) {
			if (book.bookId.equals(bookId)) {
				return book;
			}
		}
		return null;
	}

	/**
	 * In the background: stores the notebook, a new one (no bookId) under a new id, and queues it
	 * for sync as NoteManager queues an entry.
	 */
	public static void asyncSaveNotebook(final NoteBookInfo book) {
		AsyncTaskUtils.execute(new Runnable() {
			@Override
			public void run() {
				UserInfo user = UserManager.getInstance().getUserInfo();
				long currentTime = System.currentTimeMillis();
				if (book.bookId.isEmpty()) {
					book.createTime = currentTime;
					book.dataId = book.bookId = "1010_" + currentTime;
				}
				book.editTime = currentTime;
				DbDataInfo row = new DbDataInfo();
				book.initDbDataInfo(row);
				row.mailPath = MailManager.getMailPath(user.userid, row);
				DBManager.getNoteBookDAO(CommUtils.getContext(), user.userid).saveData(row);
				SyncManager.getInstance(user).syncRecordNew(row);
				BaseWorker.broadcastManualSyncData(user.userid, row.dataId);
			}
		});
	}

	public static void resetErrorCount(String userId) {
		CommUtils.savePreference("notebookErrorCount_" + userId, "0");
	}

	private static ArrayList<NoteBookInfo> getNoteBooks(String userid) {
		ArrayList<NoteBookInfo> books = new ArrayList<>();
		for (NoteBookInfo book : DBManager.getNoteBookDAO(CommUtils.getContext(), userid).findDataByAll()) {
			if (book.isDeleted != 1) {
				books.add(book);
			}
		}
		return books;
	}
}
