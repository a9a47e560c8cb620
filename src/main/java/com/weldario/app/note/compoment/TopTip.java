package com.weldario.app.note.compoment;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weldario.app.diary.R;

/**
 * A line of text over the top of an activity's content, under the home page's top bar; it
 * fades in and out.
 */
class TopTip {
    private final Activity activity;
    private final TextView view;

    TopTip(Activity activity, int textRes) {
        this.activity = activity;
        view = new TextView(activity);
        view.setText(textRes);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.light_blue));
        view.setGravity(Gravity.CENTER);
        int padding = (int) (6 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setVisibility(View.GONE);
    }

    void show(boolean show) {
        if (show && view.getParent() == null) {
            // Added on first show, so that it lies over the page's views added before it.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            params.topMargin = (int) (56 * activity.getResources().getDisplayMetrics().density);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, params);
        }
        if ((view.getVisibility() == View.VISIBLE) != show) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
            view.startAnimation(AnimationUtils.loadAnimation(activity, show ? R.anim.alpha_in : R.anim.alpha_out));
        }
    }

    View getView() {
        return view;
    }
}
