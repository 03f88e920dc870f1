/*
 * Five-star rating bar for comments. setScore takes a score out of 10 (two points a star, so a
 * comment's 1-5 score is passed in doubled); odd points draw half a star. The stars are drawn
 * here, so the control needs no image resources.
 */
package com.renlavex.readernovel.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class RateControl extends View {

    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = 0xffff8400;
    private static final int COLOR_OFF = 0xffdddddd;

    private double score;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    /**
     * Default star size when the layout gives wrap_content: 14dp.
     */
    private final int defaultStarSize;

    public RateControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultStarSize = (int) (14 * context.getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * @param score 0 to 10; values outside are drawn as 0 or 10 stars' worth.
     */
    public void setScore(double score) {
        this.score = score;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int gap = defaultStarSize / 4;
        int width = getPaddingLeft() + getPaddingRight() + STAR_COUNT * defaultStarSize + (STAR_COUNT - 1) * gap;
        int height = getPaddingTop() + getPaddingBottom() + defaultStarSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = getHeight() - getPaddingTop() - getPaddingBottom();
        if (size <= 0) {
            return;
        }
        int gap = size / 4;
        float top = getPaddingTop();
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + gap);
            buildStar(left, top, size);
            // Part of this star that is lit: 1 full, 0.5 half, 0 none.
            double lit = Math.max(0, Math.min(1, score / 2.0 - i));
            paint.setColor(COLOR_OFF);
            canvas.drawPath(starPath, paint);
            if (lit > 0) {
                canvas.save();
                canvas.clipRect(left, top, (float) (left + size * lit), top + size);
                paint.setColor(COLOR_ON);
                canvas.drawPath(starPath, paint);
                canvas.restore();
            }
        }
    }

    /**
     * Five-pointed star inside the square at (left, top) with the given side.
     */
    private void buildStar(float left, float top, float side) {
        starPath.reset();
        float cx = left + side / 2f;
        float cy = top + side / 2f;
        float outer = side / 2f;
        float inner = outer * 0.4f;
        for (int p = 0; p < 10; p++) {
            double angle = Math.PI / 5 * p - Math.PI / 2;
            float r = (p % 2 == 0) ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (p == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
