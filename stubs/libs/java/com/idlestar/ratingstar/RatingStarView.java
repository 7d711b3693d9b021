// Stand-in for AndroidRatingStar's RatingStarView (com.github.everhad:AndroidRatingStar, served by no registry
// here): a row of five stars; a touch sets the rating to the touched star; the members the app calls.
package com.idlestar.ratingstar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Unlike the library, this stub draws five circles rather than star shapes, and a touch sets a
 * whole rating: the touched fifth, rounded up.
 */
public class RatingStarView extends View {
    private static final int STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(STARS, rating));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0)
            setRating((float) Math.ceil(event.getX() * STARS / getWidth()));
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) STARS, r = Math.min(w, getHeight()) * 0.4f;
        for (int i = 0; i < STARS; i++) {
            paint.setColor(i < rating ? 0xFFFFB400 : 0xFFCCCCCC);
            canvas.drawCircle(w * i + w / 2, getHeight() / 2f, r, paint);
        }
    }
}
