// Stand-in for com.mukesh.OtpView of the android-otpview-pinview library, which no registry serves:
// a digit field for a one-time code of a fixed number of boxes that reports when it is complete.
// Only the members that the app calls.
package com.mukesh;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {

    private int itemCount = 4;
    private int itemWidth;
    private int itemSpacing;
    private OnOtpCompletionListener completionListener;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setGravity(Gravity.CENTER);
        setLetterSpacing(0.5f);
        applyItemCount();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (completionListener != null && s.length() == itemCount) {
                    completionListener.onOtpCompleted(s.toString());
                }
            }
        });
    }

    /** The number of digits (boxes) of the code. */
    public void setItemCount(int count) {
        itemCount = count;
        applyItemCount();
        applyWidth();
    }

    /** The width of one box, in pixels. */
    public void setItemWidth(int width) {
        itemWidth = width;
        applyWidth();
    }

    /** The space between two boxes, in pixels. */
    public void setItemSpacing(int spacing) {
        itemSpacing = spacing;
        applyWidth();
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        completionListener = listener;
    }

    private void applyItemCount() {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
        Editable text = getText();
        if (text != null && text.length() > itemCount) {
            text.delete(itemCount, text.length());
        }
    }

    private void applyWidth() {
        if (itemWidth > 0) {
            setWidth(itemCount * itemWidth + (itemCount - 1) * itemSpacing);
        }
    }
}
