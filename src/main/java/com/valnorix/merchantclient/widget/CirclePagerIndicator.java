/*
 * Page indicator for a ViewPager, with spacing and radii worked out in pixels from dp. The caller
 * supplies the page count and raw scroll positions, and the filled dot's x is scaled from the
 * scroll position and wraps from one end to the other. onMeasure sizes the row to fit the dots
 * when the width is not exact.
 */
package com.valnorix.merchantclient.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.valnorix.merchantclient.R;

/**
 * Draws circles (one for each view). The current view position is filled and
 * others are only stroked.
 *
 */
public class CirclePagerIndicator extends View {

    private ViewPager viewPager;
    private int spacing = 15;
    private int strokeWidth = 1;

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int scrollOffset = 0;
    private int pageWidth = 0;
    private int dpUnit = 0;
    /**
     * Used only once a ViewPager with an adapter is set; until then three dots are drawn.
     */
    private int pageCount = 1;

    private int dotRadius = 0;

    public CirclePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
        int fillColor = a.getColor(R.styleable.CircleFlowIndicator_fillColor, 0xFFFFFFFF);
        int strokeColor = a.getColor(R.styleable.CircleFlowIndicator_strokeColor, 0xFFFFFFFF);
        a.recycle();

        // 20dp
        spacing = (int) (20 * this.getResources().getDisplayMetrics().density + 0.5f);
        // Aka 1dp
        strokeWidth = (int) (1 * this.getResources().getDisplayMetrics().density + 0.5f);

        // Pixels per dp, rounded. At density 2, spacing is 40, dpUnit is 2 and dotRadius is 40/5 -
        // 2 = 6.
        dpUnit = (int) (1 * context.getResources().getDisplayMetrics().density + 0.5f);
        // The outline radius is one dp smaller than the filled dot's radius of spacing / 5, so the
        // filled dot covers the outline under it.
        dotRadius = spacing / 5 - dpUnit;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1 * dpUnit);
        strokePaint.setColor(strokeColor);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
    }

    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dot centers sit spacing - 3dp apart, 34px at density 2, all on the line y = paddingTop.
        // l and r record the x of the first and last dot.
        int count = 3;
        if (viewPager != null && viewPager.getAdapter() != null) {
            count = pageCount;
        }
        int l = 0;
        int r = 0;
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                l = spacing * i + getPaddingLeft();
            }
            else if (i == count - 1) {
                r = (spacing - 3 * dpUnit) * i + getPaddingLeft();
            }
            canvas.drawCircle((spacing - 3 * dpUnit) * i + getPaddingLeft(), getPaddingTop(), dotRadius, strokePaint);
        }

        int offset = 0;
        if (pageWidth != 0) {
            // Maps the scroll position onto the dot pitch, so at density 2 with pageWidth 1080 a
            // scroll of 540 gives 17px, halfway between two dots.
            offset = scrollOffset * (spacing - 3 * dpUnit) / pageWidth;
        }

        // Clamps to the dot row: past the last dot it jumps to the first, and before the first it
        // goes to the last. With a single dot r stays 0, so the dot sits at l.
        if (getPaddingLeft() + offset >= l) {
            if (getPaddingLeft() + offset > r) {
                offset = l;
            } else {
                offset = getPaddingLeft() + offset;
            }
        } else {
            offset = r;
        }
        canvas.drawCircle(offset, getPaddingTop(), spacing / 5, fillPaint);

    }

    public final void setViewPager(ViewPager view) {
        viewPager = view;
        // The pager's width may still be 0 before layout; the scaled offset then stays 0 until
        // updateScroll supplies a width.
        this.pageWidth = viewPager.getWidth();
        invalidate();
    }

    /**
     * Folds a raw scroll position into one cycle of pageCount pages and requires the ViewPager to
     * be set. Example: 3 pages, width 1080, l = -500 gives (259200 - 500) mod 3240 = 2740.
     * Positions above -80 cycles come out non-negative.
     */
    public final void updateScroll(int l) {
        scrollOffset = pageCount * 80 * viewPager.getWidth() + l;
        scrollOffset %= viewPager.getWidth() * pageCount;
        pageWidth = viewPager.getWidth();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set our size in case we have wrap_content
        int measuredWidth;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            int count = 3;
            if (viewPager != null && viewPager.getAdapter() != null) {
                count = pageCount;
            }
            int desiredWidth;
            if (count > 1) {
                desiredWidth = count - 1;
                // Spans from the first dot center to the last plus most of a dot. At density 2
                // with 3 dots and no padding: 2*34 + 12 - 3 = 77.
                desiredWidth = getPaddingLeft() + desiredWidth * (spacing - 3 * dpUnit) + 2 * dotRadius - (dotRadius / 2);
            }
            else {
                desiredWidth = getPaddingLeft() + (spacing - 3 * dpUnit);
            }
            if (widthMode == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(desiredWidth, widthSize);
            } else {
                measuredWidth = desiredWidth;
            }
        } else {
            measuredWidth = widthSize;
        }
        int measuredHeight;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            // Only padding plus 5px of height is asked for when the height is not fixed.
            int desiredHeight = getPaddingTop() + 5 + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(desiredHeight, heightSize);
            }
            else {
                measuredHeight = desiredHeight;
            }
        }
        else {
            measuredHeight = heightSize;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public final void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public final void setStroke(int color, Paint.Style style) {
        strokePaint.setColor(color);
        strokePaint.setStyle(style);
        invalidate();
    }
}
