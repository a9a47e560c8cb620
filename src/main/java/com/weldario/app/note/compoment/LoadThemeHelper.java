package com.weldario.app.note.compoment;

import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.TemplateManager;

/**
 * Finds a theme among the app's themes before the editor opens with it.
 */
public class LoadThemeHelper {
    private final BaseFragmentActivity activity;
    private OnLoadThemeCompleteListener listener;

    public interface OnLoadThemeCompleteListener {
        void onLoadThemeSuccess(String baseThemeName, String themeName);
    }

    public LoadThemeHelper(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    public void setOnLoadThemeCompleteListener(OnLoadThemeCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Looks on a worker for the theme with theme_id baseTheme and letter paper theme; when there
     * is one, the listener hears of it on the main thread. An unknown theme reports nothing.
     */
    public void goToEditTheme(final String baseTheme, final String theme) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                for (ThemeInfo info : TemplateManager.getThemeList(activity)) {
                    if (info.theme_id.equals(baseTheme) && info.letter_paper.equals(theme)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onLoadThemeSuccess(baseTheme, theme);
                                }
                            }
                        });
                        return;
                    }
                }
            }
        });
    }
}
