package com.weldario.app.diary.view.springindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.weldario.app.diary.view.springindicator.viewpager.ScrollerViewPager;

/**
 * A row of tab marks, one per page of a pager; the mark of the current page is selected. It
 * follows the pager and passes the pager's page events on to its own listener.
 */
public class SpringIndicator extends LinearLayout {
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public SpringIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * @param listener gets the page events of the pager set later with setViewPager
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    /**
     * Follows the pager and shows one mark per page. The page shown at the start is reported once
     * the indicator is on screen, after the host has picked that page.
     */
    public void setViewPager(final ScrollerViewPager viewPager) {
        viewPager.addOnPageChangeListener(pagerListener);
        showMarks(viewPager);
        post(new Runnable() {
            @Override
            public void run() {
                pagerListener.onPageSelected(viewPager.getCurrentItem());
            }
        });
    }

    /**
     * Shows the marks again after the pager's pages changed and reports the current page as
     * selected: the pager reports nothing when its current item stays where it is.
     */
    public void resetViewPager(ScrollerViewPager viewPager) {
        showMarks(viewPager);
        pagerListener.onPageSelected(viewPager.getCurrentItem());
    }

    private void showMarks(ScrollerViewPager viewPager) {
        removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        ColorStateList colors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.WHITE, 0x66FFFFFF});
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            GradientDrawable mark = new GradientDrawable();
            mark.setShape(GradientDrawable.OVAL);
            mark.setColor(colors);
            View tab = new View(getContext());
            tab.setBackground(mark);
            tab.setSelected(i == viewPager.getCurrentItem());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(tab, params);
        }
    }
}
