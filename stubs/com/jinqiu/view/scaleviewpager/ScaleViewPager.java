// Stand-in for com.jinqiu's ScaleViewPager (not served by any registry): a ViewPager whose side
// pages, shown in its padding, are drawn smaller than the current one.
package com.jinqiu.view.scaleviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class ScaleViewPager extends ViewPager {
    private static final float MIN_SCALE = 0.8f;

    public ScaleViewPager(Context context) {
        this(context, null);
    }

    public ScaleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                float offset = (float) (page.getLeft() - getScrollX() - getPaddingLeft()) / Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
                float scale = Math.max(MIN_SCALE, 1 - Math.abs(offset) * (1 - MIN_SCALE));
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }
}
