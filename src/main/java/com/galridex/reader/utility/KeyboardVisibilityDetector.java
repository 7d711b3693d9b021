/*
 * Detects whether the soft keyboard is shown by comparing the root view's height with the visible
 * window frame on each global layout, and tells a callback when that state changes. attach keeps
 * one detector per callback in a static map, replacing any earlier one, and detach removes that
 * detector's layout listener and its map entry. A callback that is never detached keeps its
 * detector, and through it the activity's view, referenced from the map.
 */
package com.galridex.reader.utility;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.HashMap;

public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {
    private static HashMap instances = new HashMap();
    private KeyboardVisibilityCallback callback;
    private float density;
    private View contentView;

    // Last reported state, so the callback only fires when the state changes
    private Boolean lastKeyboardOpen = null;

    private KeyboardVisibilityDetector(Activity activity, KeyboardVisibilityCallback _callback) {
        this.callback = _callback;
        // Watches the first child of the content frame, so setContentView must already have run
        // when attach is called.
        this.contentView = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    public static void attach(Activity activity, KeyboardVisibilityCallback callback) {
        KeyboardVisibilityDetector.detach(callback);
        instances.put(callback, new KeyboardVisibilityDetector(activity, callback));
    }

    public static void detach(KeyboardVisibilityCallback callback) {
        if(instances.containsKey(callback)) {
            ((KeyboardVisibilityDetector)instances.get(callback)).release();
            instances.remove(callback);
        }
    }

    private void release() {
        this.callback = null;
        this.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(r);
        float heightDiff = (float)(this.contentView.getRootView().getHeight() - (r.bottom - r.top));
        // The gap is converted to dp, and over 200 counts as open. Example: density 2.0, root 2000
        // px, visible 1200 px gives 800 / 2 = 400 dp, so open.
        boolean keyboardOpen = heightDiff / this.density > 200.0F;
        // The first layout always reports, since lastKeyboardOpen starts null; later layouts
        // report only a flip.
        if(this.callback != null && (this.lastKeyboardOpen == null || keyboardOpen != this.lastKeyboardOpen.booleanValue())) {
            this.lastKeyboardOpen = Boolean.valueOf(keyboardOpen);
            this.callback.onVisibilityChanged(keyboardOpen);
        }

    }

    public static interface KeyboardVisibilityCallback {
        void onVisibilityChanged(boolean isOpen);
    }
}
