package com.weldario.app.unit;

import android.app.Application;

/**
 * The application's shared state. AppApplication, the manifest's application, extends it.
 */
public class YinjiApplication extends Application {

	/**
	 * Ids of the app at the ad service; the ad service stand-in takes any non-empty ones.
	 */
	private static final String AD_APP_ID = "5001121";
	private static final String AD_SPLASH_POS_ID = "887297601";

	/**
	 * Set when the user picks another home background; the home page reloads it on resume.
	 */
	public static boolean should_change_background = false;
	/**
	 * True from the start until the home page's first resume, which checks the gesture lock.
	 */
	public static boolean isFirstIn = true;
	/**
	 * Set while the gesture lock page is open.
	 */
	public static boolean isGesture = false;

	public static String getADAppID() {
		return AD_APP_ID;
	}

	public static String getADSplashPosID() {
		return AD_SPLASH_POS_ID;
	}

	/**
	 * No push service is named in the code: binding the user to one is that service's side, and
	 * the app keeps nothing for it.
	 */
	public static void bindPush() {
	}
}
