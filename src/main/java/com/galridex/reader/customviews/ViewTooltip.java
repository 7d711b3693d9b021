/*
 * Builds a tooltip in two stages. on() creates a builder, each setter stores one option and
 * returns this for chaining, and show() then builds a fresh TextView bubble inside a PopupWindow
 * anchored to the view. Because every show() call creates a new popup, one builder can show the
 * same bubble again. By default there is no auto-hide and no tap-to-hide, a shadow is shown and
 * the bubble sits below the anchor.
 */
package com.galridex.reader.customviews;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small text bubble shown next to a view, e.g.
 * {@code ViewTooltip.on(activity, anchor).text("…").position(Position.BOTTOM).show()}.
 */
public final class ViewTooltip {

    /** Where the bubble goes relative to its anchor. */
    public enum Position { TOP, BOTTOM }

    private final Activity activity;
    private final View anchor;
    /**
     * Empty until text() is called, so show() without it draws a bubble with only padding.
     */
    private CharSequence text = "";
    private int color = Color.DKGRAY;
    /**
     * Zero means square corners.
     */
    private int cornerPx = 0;
    private boolean autoHide = false;
    /**
     * Read only when autoHide is true.
     */
    private long durationMillis = 0L;
    private boolean clickToHide = false;
    private boolean withShadow = true;
    private Position position = Position.BOTTOM;

    private ViewTooltip(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public static ViewTooltip on(Activity activity, View anchor) {
        return new ViewTooltip(activity, anchor);
    }

    /** With autoHide, the bubble goes away by itself after durationMillis. */
    public ViewTooltip autoHide(boolean autoHide, long durationMillis) {
        this.autoHide = autoHide;
        this.durationMillis = durationMillis;
        return this;
    }

    /** The bubble's background colour (ARGB); the text is white. */
    public ViewTooltip color(int color) {
        this.color = color;
        return this;
    }

    /** The corner radius in pixels. */
    public ViewTooltip corner(int cornerPx) {
        this.cornerPx = cornerPx;
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    public ViewTooltip withShadow(boolean withShadow) {
        this.withShadow = withShadow;
        return this;
    }

    public ViewTooltip text(CharSequence text) {
        this.text = text;
        return this;
    }

    /** Shows the bubble, unless the activity is going away. */
    public void show() {
        // A window cannot be shown over an activity that is finishing or destroyed, so show() does
        // nothing in that case.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Twelve dp of horizontal padding, with half that vertically; at density 3 this is 36 px
        // and 18 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                activity.getResources().getDisplayMetrics());

        TextView bubble = new TextView(activity);
        bubble.setText(text);
        bubble.setTextColor(Color.WHITE);
        bubble.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(cornerPx);
        bubble.setBackground(background);

        // Not focusable (the last argument), so the screen behind keeps receiving input while the
        // bubble shows.
        final PopupWindow popup = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable, here transparent, together with outside-touchable lets a tap
        // outside the bubble dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // The shadow depth is half the padding, e.g. 18 px at density 3.
        popup.setElevation(withShadow ? padding / 2f : 0f);
        if (clickToHide) {
            bubble.setOnClickListener(v -> popup.dismiss());
        }

        if (position == Position.TOP) {
            // The bubble is not laid out yet, so it is measured unbounded to learn its height.
            // showAsDropDown puts the popup's top at the anchor's bottom. Shifting it up by the
            // anchor height plus the bubble height (100 + 60 gives -160) puts the bubble's bottom
            // at the anchor's top.
            bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popup.showAsDropDown(anchor, 0, -(anchor.getHeight() + bubble.getMeasuredHeight()));
        } else {
            popup.showAsDropDown(anchor);
        }

        if (autoHide) {
            // Posted on the main looper because the popup must be dismissed on the UI thread. The
            // isShowing check covers a bubble already closed by a tap inside or outside it.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (popup.isShowing() && !activity.isFinishing()) {
                    popup.dismiss();
                }
            }, durationMillis);
        }
    }
}
