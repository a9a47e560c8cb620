package com.weldario.app.unit.compoment;

import android.content.res.Configuration;

import com.weldario.app.diary.R;
import com.weldario.mark.common.utils.CommUtils;

/**
 * Follows the system's night mode.
 */
public class NightModeToggle {

	/**
	 * Whether the system is in night mode now.
	 */
	public static boolean getState() {
		int uiMode = CommUtils.getContext().getResources().getConfiguration().uiMode;
		return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
	}

	public static int getCurrentSystemTheme() {
		return getState() ? R.style.AppTheme_Night : R.style.AppTheme;
	}
}
