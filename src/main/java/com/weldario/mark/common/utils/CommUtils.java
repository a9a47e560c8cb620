package com.weldario.mark.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.UUID;

/**
 * App-wide helpers: the app context, the one preference store, the device id, the version name,
 * connectivity, click debounce, time parsing and md5.
 */
public class CommUtils {
	private static Context context;
	private static long lastClickTime;

	/**
	 * Sets the app context; the Application calls it first thing in onCreate.
	 */
	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	private static SharedPreferences preferences() {
		return context.getSharedPreferences("mark", Context.MODE_PRIVATE);
	}

	/**
	 * A random id made on the first call and kept in preferences, so it stays the same for this
	 * install. It is the id of the device user (the user who has not signed in).
	 */
	public static synchronized String getDeviceId() {
		String id = getPreference("deviceId", null);
		if (id == null || id.isEmpty()) {
			id = UUID.randomUUID().toString().replace("-", "");
			savePreference("deviceId", id);
		}
		return id;
	}

	/**
	 * The app's version name, "" when it can't be read.
	 */
	public static String getVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * "" when the key is not stored.
	 */
	public static String getPreference(String key) {
		return getPreference(key, "");
	}

	public static String getPreference(String key, String defValue) {
		return preferences().getString(key, defValue);
	}

	public static boolean getPreferenceBoolean(String key, boolean defValue) {
		return preferences().getBoolean(key, defValue);
	}

	/**
	 * A null value removes the key.
	 */
	public static void savePreference(String key, String value) {
		preferences().edit().putString(key, value).commit();
	}

	public static void savePreference(String key, boolean value) {
		preferences().edit().putBoolean(key, value).commit();
	}

	public static void removePreference(String key) {
		preferences().edit().remove(key).commit();
	}

	public static boolean hasInternet() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Click debounce: true when the last accepted click was at least 500 ms ago, and that click
	 * becomes the last one; false for a repeated tap within 500 ms.
	 */
	public static synchronized boolean isCheckClickTime() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < 500) {
			return false;
		}
		lastClickTime = now;
		return true;
	}

	/**
	 * Milliseconds of the time value written in pattern, 0 when it does not parse.
	 */
	public static long stringToTime(String value, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(value).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Lowercase hex md5 of the UTF-8 bytes.
	 */
	public static String md5(String value) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
