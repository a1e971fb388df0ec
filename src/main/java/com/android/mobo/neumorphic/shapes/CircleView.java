/*
 * Draws an anti-aliased filled circle centred in the view with a radius of half the smaller side:
 * a 200 by 100 view gets radius 50 at (100, 50). The paint starts gray; setBackground_color
 * changes it and invalidate schedules the redraw.
 */
package com.android.mobo.neumorphic.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle as large as the view's smaller side, in the colour setBackground_color sets.
 */
public class CircleView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
    }

    public void setBackground_color(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
    }
}
