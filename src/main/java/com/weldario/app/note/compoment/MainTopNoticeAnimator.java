/*
 * Wraps a TopTip that carries the new-notice text, shown or hidden through showTopTip. The
 * activity is kept only to load the fade-in for a red point the caller passes in.
 */
package com.weldario.app.note.compoment;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.weldario.app.diary.R;
import com.weldario.mark.common.base.BaseFragmentActivity;

/**
 * The home page's "new notice" tip and red point.
 */
public class MainTopNoticeAnimator {
    private final BaseFragmentActivity activity;
    private final TopTip tip;

    public MainTopNoticeAnimator(BaseFragmentActivity activity) {
        this.activity = activity;
        tip = new TopTip(activity, R.string.home_page_new_notice);
    }

    public void showTopTip(boolean show) {
        // TopTip adds its view on the first show and animates only when visibility changes, so
        // repeating a value does nothing.
        tip.show(show);
    }

    /**
     * Shows the red point, fading in.
     */
    public void showRedPoint(ImageView redPoint) {
        redPoint.setVisibility(View.VISIBLE);
        redPoint.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.alpha_in));
    }
}
