/*
 * Draws a grey rounded track across the padded area and, over it, a primary-colour bar whose
 * length is the track width times progress/max. Both setters clamp their values and call
 * invalidate, so the next onDraw shows the new state.
 */
package com.galridex.reader.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galridex.reader.R;

/**
 * A horizontal progress bar with rounded ends whose max and progress are floats (a course's
 * progress is a percentage with decimals). Progress is clamped to 0..max.
 */
public class FloatProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private float max = 100f;
    private float progress = 0f;

    public FloatProgressBar(Context context) {
        this(context, null);
    }

    public FloatProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        // A max of zero or below becomes 0. Progress is cut down to the new max and is not
        // restored if max later grows again.
        this.max = max > 0 ? max : 0f;
        this.progress = Math.min(this.progress, this.max);
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // With max 100, setProgress(150) stores 100 and setProgress(-5) stores 0. While max is 0,
        // progress always stays 0.
        this.progress = Math.max(0f, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A radius of half the height makes both ends full semicircles.
        float radius = height / 2f;
        float left = getPaddingLeft();
        float top = getPaddingTop();

        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);

        // Skipping the bar when max is 0 avoids dividing by zero. Skipping it when progress is 0
        // avoids drawing an empty sliver.
        if (max > 0 && progress > 0) {
            // For example, a 200 px track with progress 37.5 and max 100 gives a bar 75 px wide.
            rect.set(left, top, left + width * (progress / max), top + height);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
