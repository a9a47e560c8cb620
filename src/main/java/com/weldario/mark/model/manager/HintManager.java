package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;

/**
 * Counts behind the home page's hints.
 */
public class HintManager {

	/**
	 * Replies to the user's feedback not read yet, kept in the preference "feedbackUnreadCount".
	 * No feedback service is named in the code; the one that delivers the replies would store
	 * the count there.
	 */
	public static int getFeedBackUnreadCount() {
		try {
			return Integer.parseInt(CommUtils.getPreference("feedbackUnreadCount", "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
