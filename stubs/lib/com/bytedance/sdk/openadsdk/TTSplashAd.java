package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's splash ad: its view is a plain placeholder ("Ad" on a solid colour).
 * Once on screen it reports shown, then time-over after SHOW_TIME ms, or skip when tapped; only
 * one of the two ends is reported.
 */
public class TTSplashAd {

    static final int SHOW_TIME = 3000;

    private final TextView view;
    private AdInteractionListener listener;
    private final Runnable timeOver = () -> end(false);

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onAdSkip();
        void onAdTimeOver();
    }

    TTSplashAd(Context context) {
        view = new TextView(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Posted, so the listener set right after the view is added hears it.
                post(() -> {
                    if (listener != null) listener.onAdShow(view, 0);
                    postDelayed(timeOver, SHOW_TIME);
                });
            }

            @Override
            protected void onDetachedFromWindow() {
                removeCallbacks(timeOver);
                super.onDetachedFromWindow();
            }
        };
        view.setText("Ad");
        view.setTextSize(48);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF2E5E73);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> end(true));
    }

    private void end(boolean skip) {
        view.removeCallbacks(timeOver);
        AdInteractionListener l = listener;
        listener = null;
        if (l == null) return;
        if (skip) l.onAdSkip();
        else l.onAdTimeOver();
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** Not a download ad. */
    public int getInteractionType() {
        return 0;
    }

    /** The placeholder starts no download, so the listener is never called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }
}
