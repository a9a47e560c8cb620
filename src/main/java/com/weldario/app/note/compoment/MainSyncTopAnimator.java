package com.weldario.app.note.compoment;

import com.weldario.app.diary.R;
import com.weldario.mark.common.base.BaseFragmentActivity;

/**
 * The home page's "syncing" tip: shown while a sync runs, for at most TIME_DOWN_MS.
 */
public class MainSyncTopAnimator {
    private static final long TIME_DOWN_MS = 30000;
    private final TopTip tip;
    private final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            tip.show(false);
        }
    };

    public MainSyncTopAnimator(BaseFragmentActivity activity) {
        tip = new TopTip(activity, R.string.home_page_syncing);
    }

    /**
     * Shows the tip and starts its count-down again.
     */
    public void startTimeDown() {
        tip.show(true);
        tip.getView().removeCallbacks(timeUp);
        tip.getView().postDelayed(timeUp, TIME_DOWN_MS);
    }

    public void closeTimeDown() {
        tip.getView().removeCallbacks(timeUp);
        tip.show(false);
    }
}
