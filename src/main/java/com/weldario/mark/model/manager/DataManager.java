package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.database.DataDAO;
import com.weldario.mark.model.entity.CalendarInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

/**
 * Reads and updates the current user's entries.
 */
public class DataManager {

	/**
	 * The current user's id, as UserManager stores it under "userid".
	 */
	static String currentUserId() {
		UserManager.getInstance();
		return CommUtils.getPreference("userid", "");
	}

	private static DataDAO dataDAO() {
		return DBManager.getDataDAO(CommUtils.getContext(), currentUserId());
	}

	/**
	 * The user's stored row of an entry, else of a notebook (the notebook table); null when
	 * there is none.
	 */
	public static DbDataInfo findRecord(String userid, String dataId) {
		DbDataInfo row = DBManager.getDataDAO(CommUtils.getContext(), userid).findDataById(dataId);
		return row != null ? row : DBManager.getNoteBookDAO(CommUtils.getContext(), userid).findDataById(dataId);
	}

	/**
	 * Entries of these categories that are not deleted.
	 */
	public static int getDataCountByCategory(ArrayList<String> categories) {
		return dataDAO().getCountByCategory(categories);
	}

	/**
	 * One page (offset, count) of the entries created between startTime and endTime, newest
	 * first; without withSecret, entries in locked notebooks are left out.
	 */
	public static ArrayList<DbDataInfo> getDbDataByLimit(Boolean withSecret, ArrayList<String> categories,
														 long startTime, long endTime, int offset, int count) {
		return dataDAO().findCategoryDataByTime(withSecret, categories, startTime, endTime, offset, count);
	}

	/**
	 * As getDbDataByLimit, for the entries carrying the tag.
	 */
	public static ArrayList<DbDataInfo> getDbDataByTag(Boolean withSecret, ArrayList<String> categories,
													   String tagName, int offset, int limit) {
		return dataDAO().findCategoryDataByTag(withSecret, categories, tagName, offset, limit);
	}

	/**
	 * As getDbDataByLimit (all of them), for the entries whose title or text holds every one of
	 * the words.
	 */
	public static ArrayList<DbDataInfo> getDbDataByWords(Boolean withSecret, ArrayList<String> categories,
														 ArrayList<String> words) {
		return dataDAO().findCategoryDataByWords(withSecret, categories, words);
	}

	/**
	 * In the background: the entries created between startTime and endTime grouped by day, one
	 * CalendarInfo per day that has any, in date order, passed as objects[0] (an
	 * ArrayList<CalendarInfo>).
	 */
	public static void asyncGetDataForCalendar(final Boolean withSecret, final ArrayList<String> categories,
											   final long startTime, final long endTime, final ICallBackManager callBack) {
		AsyncTaskUtils.execute(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				TreeMap<String, CalendarInfo> days = new TreeMap<>();
				for (DbDataInfo row : getDbDataByLimit(withSecret, categories, startTime, endTime, 0, 0)) {
					String date = format.format(new Date(row.createTime));
					CalendarInfo day = days.get(date);
					if (day == null) {
						day = new CalendarInfo();
						day.date = date;
						days.put(date, day);
					}
					day.dataTypeInfoList.add(row);
				}
				callBack.onSuccess(new ArrayList<>(days.values()));
			}
		});
	}

	public static DbDataInfo getDbDataInfoById(String dataId) {
		return dataDAO().findDataById(dataId);
	}

	/**
	 * Older versions kept notebooks in the data table as category 1010 (as UserManager's import
	 * reads them); this moves any still there into the notebook table.
	 */
	public static void updateDataForNewVersion() {
		String user = currentUserId();
		DataDAO data = DBManager.getDataDAO(CommUtils.getContext(), user);
		ArrayList<String> categories = new ArrayList<>();
		categories.add("1010");
		ArrayList<NoteBookInfo> books = new ArrayList<>();
		for (DbDataInfo row : data.findCategoryDataByTime(true, categories, 0L, 0L, 0, 0)) {
			NoteBookInfo book = new NoteBookInfo();
			book.init(row);
			books.add(book);
		}
		DBManager.getNoteBookDAO(CommUtils.getContext(), user).addBatchData(books);
		for (NoteBookInfo book : books) {
			data.deleteData(book.dataId);
		}
	}

	/**
	 * Stores the entry's extMetaData over the stored row's.
	 */
	public static void updateMetaInfo(DbDataInfo dbData) {
		dataDAO().updateMetaInfo(dbData);
	}

	/**
	 * Receives the result of asyncGetDataForCalendar.
	 */
	public interface ICallBackManager {
		void onSuccess(Object... objects);
	}
}
