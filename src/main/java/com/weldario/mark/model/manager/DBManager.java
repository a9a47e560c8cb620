package com.weldario.mark.model.manager;

import android.content.Context;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.database.DBHelper;
import com.weldario.mark.model.database.DataDAO;
import com.weldario.mark.model.database.DataTagDAO;
import com.weldario.mark.model.database.NewUserDAO;
import com.weldario.mark.model.database.NoteBookDAO;
import com.weldario.mark.model.database.PullDAO;
import com.weldario.mark.model.database.SyncDAO;
import com.weldario.mark.model.database.TagDAO;

import java.util.HashMap;

/**
 * The DAOs of one user's database. Each user key (a userid, or an older version's login name)
 * has its own database file, "mark_" plus the md5 of the key.
 */
public class DBManager {
	private static final HashMap<String, DBHelper> helpers = new HashMap<>();

	private static synchronized DBHelper helper(Context context, String user) {
		String name = "mark_" + CommUtils.md5(String.valueOf(user)) + ".db";
		String path = context.getDatabasePath(name).getPath();
		DBHelper helper = helpers.get(path);
		if (helper == null) {
			helper = new DBHelper(context, name);
			helpers.put(path, helper);
		}
		return helper;
	}

	public static DataDAO getDataDAO(Context context, String user) {
		return new DataDAO(helper(context, user), "data");
	}

	/**
	 * Drafts: entries saved while being written, not yet in the data table.
	 */
	public static DataDAO getDraftDataDao(Context context, String user) {
		return new DataDAO(helper(context, user), "draft");
	}

	public static PullDAO getPullDAO(Context context, String user) {
		return new PullDAO(helper(context, user));
	}

	public static NewUserDAO getNewUserDAO(Context context, String user) {
		return new NewUserDAO(helper(context, user));
	}

	/**
	 * The user row of an older version's store, kept under the login name; it has the same tables.
	 */
	public static NewUserDAO getUserDAO(Context context, String loginName) {
		return getNewUserDAO(context, loginName);
	}

	public static TagDAO getTagDAO(Context context, String user) {
		return new TagDAO(helper(context, user));
	}

	public static DataTagDAO getDataTagDAO(Context context, String user) {
		return new DataTagDAO(helper(context, user));
	}

	public static NoteBookDAO getNoteBookDAO(Context context, String user) {
		return new NoteBookDAO(helper(context, user));
	}

	public static SyncDAO getSyncDAO(Context context, String user) {
		return new SyncDAO(helper(context, user));
	}
}
