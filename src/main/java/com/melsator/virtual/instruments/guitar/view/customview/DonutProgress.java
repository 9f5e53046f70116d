/*
 * A view that draws a gray ring, a yellow arc for progress out of max starting at the top, and a
 * white label in the middle. Each setter stores its value and calls invalidate, so onDraw repaints
 * from the fields at the view's current size.
 */
package com.melsator.virtual.instruments.guitar.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int max = 100;
    private int progress;
    private String text = "";

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        ringPaint.setStrokeWidth(stroke);
        // The stroke is a tenth of the shorter side and the ring sits one stroke inside each edge;
        // a 200x200 view gives stroke 20 and ring 20..180.
        ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        ringPaint.setColor(Color.GRAY);
        canvas.drawArc(ring, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.YELLOW);
        // Progress 25 of max 100 sweeps 90 degrees; a max of 0 or less draws no arc.
        canvas.drawArc(ring, -90, max > 0 ? 360f * progress / max : 0, false, ringPaint);
        textPaint.setTextSize(ring.height() / 4);
        canvas.drawText(text, getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
    }
}
