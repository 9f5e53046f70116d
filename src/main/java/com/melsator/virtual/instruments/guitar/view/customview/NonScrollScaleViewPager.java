/*
 * A ScaleViewPager whose swiping can be turned off: after enableScroll(false) both touch hooks
 * return false before the parent sees the event, so touches still reach child views but nothing
 * pages. Swiping is enabled by default.
 */
package com.melsator.virtual.instruments.guitar.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jinqiu.view.scaleviewpager.ScaleViewPager;

public class NonScrollScaleViewPager extends ScaleViewPager {
    private boolean enable = true;

    public NonScrollScaleViewPager(Context context) {
        super(context);
    }

    public NonScrollScaleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableScroll(boolean enable) {
        this.enable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enable && super.onTouchEvent(ev);
    }
}
