/*
 * A link movement that passes a tapped link's URL to a subclass instead of opening it. On
 * finger-up it maps the touch point to a text offset and calls onLinkClicked with the first
 * URLSpan found there.
 */
package com.galridex.reader.utility;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public abstract class UrlClickMovementMethod extends LinkMovementMethod {

    public abstract void onLinkClicked(String url);

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }

        int x = (int) event.getX();
        int y = (int) event.getY();
        // Subtracting padding and adding scroll puts the point in layout coordinates; for example
        // touch y 50, top padding 10 and scroll 100 give layout y 140.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
        if (link.length != 0) {
            onLinkClicked(link[0].getURL());
        }

        return true;
    }
}
