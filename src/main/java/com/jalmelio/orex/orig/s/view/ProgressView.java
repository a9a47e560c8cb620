/*
 * Draws a battery charge bar that follows a ChargeInfo it observes. Each update stores the
 * progress and resizes the bar image to that share of a fixed 112dp width. At 100 or above it
 * swaps the number and percent sign for the completion image, and it stops the shine once charging
 * is complete. initViews must run before any other method, because it binds the child views and
 * measures the widths that setProgress and startMove scale by.
 */
package com.jalmelio.orex.orig.s.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.orex.R;
import com.jalmelio.orex.gold.module.saver.ChargeInfo;
import com.orex.c.o.Olog;

import java.util.Observable;
import java.util.Observer;

public class ProgressView extends RelativeLayout implements Observer {
    public static String TAG = ProgressView.class.getName();

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ImageView progressImage; //进度条背景
    private ImageView moveImage;    //移动的闪光
    private ImageView completeImage;   //充电完毕图像
    private TextView progressText;  //进度数字
    private TextView percentText;  //百分号
    private LinearLayout progressLayout;  // 包含进度和百分号上的布局
    private int barWidth;    //进度条最大宽度(px)
    private int moveWidth;    //闪光宽度(px)
    private boolean complete;// 是否充电完成
    private int progress;

    /**
     * Finds the children by id, so the layout holding them must already be inflated into this
     * view. It then fills in the two widths.
     */
    public void initViews() {
        progressImage = (ImageView) findViewById(R.id.iv_battery_view_progress);
        moveImage = (ImageView) findViewById(R.id.iv_battery_view_move);
        completeImage = (ImageView) findViewById(R.id.iv_battery_view_complete);
        progressText = (TextView) findViewById(R.id.tv_battery_view_progress);
        percentText = (TextView) findViewById(R.id.tv_battery_view_baifenhao);
        progressLayout = (LinearLayout) findViewById(R.id.layout_battery_view_progress);
        measureMoveWidth();
    }

    /**
     * Measuring with UNSPECIFIED specs gives the shine image's own width before any layout pass
     * has run. The bar width is 112dp in pixels, for example 336 px at density 3.
     */
    private void measureMoveWidth() {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        moveImage.measure(w, h);
        moveWidth = moveImage.getMeasuredWidth();  //测量闪光宽度
        float density = getContext().getResources().getDisplayMetrics().density;
        barWidth = (int) (112 * density);   //进度条最大宽度(px)
    }

    /**
     * 开始闪光
     */
    public void startMove() {
        // startMove sets this flag and stopMove clears it.
        moving = true;
        moveImage.clearAnimation();
        // Clears the view translation so only the translate below moves the shine; it starts one
        // shine-width left of the bar.
        moveImage.setTranslationX(0);
        moveImage.setAlpha(1);
        moveImage.setVisibility(View.VISIBLE);
        //创建移动动画
        AnimationSet animationSet = new AnimationSet(true);
        // The move and the fade share one duration, and both scale with progress. At density 2 the
        // bar is 224 px, so at progress 50 the shine moves from one shine-width left of the bar to
        // 112 px in 1500 ms, after an 800 ms delay. At progress 0 the duration is 0.
        final Animation translateAnimation
                = new TranslateAnimation(-moveWidth, (int) (barWidth * (progress / 100f)), 0, 0);
        Animation alphaAnimation = new AlphaAnimation(1f, 0f);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet
                .setDuration((long) (3000f * (progress / 100f)));
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setAnimationListener(new MoveAnimationListener(this));
        animationSet.setStartOffset(800);
        moveImage.startAnimation(animationSet);
    }

    boolean moving = false;

    /**
     * 停止闪光
     */
    public void stopMove() {
        Olog.privateLog("batterycharge", "progress view stop move----->");
        // update calls this once ChargeInfo reports completion; hiding the image takes the shine
        // off screen.
        moving = false;
        moveImage.animate().cancel();
        moveImage.setVisibility(View.GONE);
    }


    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        // At 100 or more the number row is hidden and the completion image shown. Below 100 the
        // number is written as plain text, for example 37 shows "37" beside the percent sign.
        if (progress < 100) {
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(progress + "");
            percentText.setVisibility(View.VISIBLE);
            completeImage.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.GONE);
            completeImage.setVisibility(View.VISIBLE);
        }
        // The cast is to RelativeLayout's LayoutParams, so the bar image must sit directly in a
        // RelativeLayout. The width is barWidth scaled by progress and truncated, so a 224 px bar
        // at progress 37 is 82 px wide.
        ViewGroup.LayoutParams layoutParams = progressImage.getLayoutParams();
        ((LayoutParams) layoutParams).width = (int) (barWidth * (progress / 100f));
        progressImage.requestLayout();
    }

    @Override
    public void update(Observable observable, Object data) {
        Olog.privateLog("batterycharge", "progress view update----->");
        // Any Observable that is not a ChargeInfo throws ClassCastException here, and the data
        // argument is ignored. Progress is kept in the field so that a later startMove sweeps to
        // the current fill.
        ChargeInfo chargeInfo = (ChargeInfo) observable;
        progress = chargeInfo.getProgress();
        setProgress(progress);

        this.complete = chargeInfo.isComplete();
        if (complete) {// 充电完成 取消播放进度动画
            stopMove();
        }
    }
}
