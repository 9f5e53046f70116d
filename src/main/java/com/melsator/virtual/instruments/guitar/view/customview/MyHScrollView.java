/*
 * A HorizontalScrollView whose scrolling can be switched off at runtime with enableScroll. When it
 * is off, the view neither intercepts nor handles touches, so it stays still.
 */
package com.melsator.virtual.instruments.guitar.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyHScrollView extends HorizontalScrollView {
    public MyHScrollView(Context context) {
        super(context);
    }

    public MyHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Starts true, so the view scrolls like a plain HorizontalScrollView until disabled.
     */
    private boolean enable = true;

    public boolean isScrollEnable(){
        return enable;
    }

    public void enableScroll(boolean enable){
        this.enable = enable;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false when disabled means it never takes a gesture away from a child.
        if (isScrollEnable()){
            return super.onInterceptTouchEvent(ev);
        }else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false when disabled reports the event as unhandled, so no drag or fling
        // starts.
        if (isScrollEnable()){
            return super.onTouchEvent(ev);
        }else {
            return false;
        }
    }
}
