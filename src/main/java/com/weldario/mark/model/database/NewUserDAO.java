package com.weldario.mark.model.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The user row of a user's database and the profile beside it. The account part of UserInfo is
 * kept as JSON; versions, sync time and the gesture lock have columns of their own and are
 * written only by their own methods, never by the account updates.
 */
public class NewUserDAO {
	private final DBHelper helper;

	public NewUserDAO(DBHelper helper) {
		this.helper = helper;
	}

	public boolean existUser() {
		return get("userid") != null;
	}

	public void addUser(UserInfo user) {
		ContentValues values = new ContentValues();
		values.put("userid", user.userid);
		values.put("info", new Gson().toJson(user));
		values.put("max_version", user.maxVersion);
		values.put("min_version", user.minVersion);
		values.put("sync_time", user.syncTime);
		values.put("gesture", user.gesture);
		helper.getWritableDatabase().insert("user", null, values);
	}

	/**
	 * The stored user, null when there is none.
	 */
	public UserInfo getUserInfo() {
		UserInfo user = new UserInfo();
		return initUserInfo(user) ? user : null;
	}

	/**
	 * Fills user with the stored user; false (user unchanged) when there is none.
	 */
	public boolean initUserInfo(UserInfo user) {
		String info = get("info");
		if (info == null) {
			return false;
		}
		UserInfo stored = new Gson().fromJson(info, UserInfo.class);
		try {
			for (Field field : UserInfo.class.getFields()) {
				field.set(user, field.get(stored));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		getVersion(user);
		user.syncTime = get("sync_time");
		user.gesture = get("gesture");
		return true;
	}

	/**
	 * Writes the account part of user.
	 */
	public void updateUser(UserInfo user) {
		set("info", new Gson().toJson(user));
	}

	/**
	 * After a login: the server's account data.
	 */
	public void loginUpdateUser(UserInfo user) {
		updateUser(user);
	}

	/**
	 * After a user info refresh: the server's profile and VIP data.
	 */
	public void updateUserInfo(UserInfo user) {
		updateUser(user);
	}

	public void updateMinVersion(long min) {
		set("min_version", String.valueOf(min));
	}

	public void updateMaxVersion(long max) {
		set("max_version", String.valueOf(max));
	}

	/**
	 * Reads the stored versions into user.
	 */
	public void getVersion(UserInfo user) {
		user.maxVersion = number("max_version");
		user.minVersion = number("min_version");
	}

	/**
	 * The time of the last sync, "yyyy-MM-dd HH:mm:ss"; "" before the first.
	 */
	public String getSyncTime() {
		String time = get("sync_time");
		return time == null ? "" : time;
	}

	public void updateUserSyncTime() {
		set("sync_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	public void setGesture(String gesture) {
		set("gesture", gesture);
	}

	public void setGestureType(String gestureType) {
		set("gesture_type", gestureType);
	}

	public String getGesture() {
		return get("gesture");
	}

	public String getGestureType() {
		return get("gesture_type");
	}

	/**
	 * The count of wrong gestures entered in a row.
	 */
	public void setGestureError(int error) {
		set("gesture_error", String.valueOf(error));
	}

	public int getGestureError() {
		return (int) number("gesture_error");
	}

	/**
	 * Removes the gesture lock and its error count.
	 */
	public void resetGestureAndError() {
		setGesture("");
		setGestureError(0);
	}

	/**
	 * Stores the profile (category 1000), replacing the one with the same id.
	 */
	public void addProfile(ProfileInfo profile) {
		DbDataInfo row = new DbDataInfo();
		profile.initDbDataInfo(row);
		new DataDAO(helper, "profile").replaceData(row);
	}

	/**
	 * The stored profile, or an empty one.
	 */
	public ProfileInfo getProfile() {
		ProfileInfo profile = new ProfileInfo();
		ArrayList<DbDataInfo> rows = new DataDAO(helper, "profile").findDataByAll();
		if (!rows.isEmpty()) {
			profile.init(rows.get(0));
		}
		return profile;
	}

	private void set(String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		helper.getWritableDatabase().update("user", values, null, null);
	}

	private long number(String column) {
		String value = get(column);
		return value == null ? 0 : Long.parseLong(value);
	}

	private String get(String column) {
		try (Cursor c = helper.getReadableDatabase().query("user", new String[]{column}, null, null, null, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
