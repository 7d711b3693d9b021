/*
 * Keeps a horizontal row of ImageView dots in step with a ViewPager. setViewPager builds one dot
 * per adapter page and registers a single shared listener. From then on, each page selection
 * repaints every dot through selectDot.
 */
package com.galridex.reader.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galridex.reader.R;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot highlighted.
 */
public class PagerDotsIndicator extends LinearLayout {

    /**
     * The pager currently followed; it is null until the first setViewPager call.
     */
    private ViewPager viewPager;

    /**
     * Held as one instance so that exactly this listener can be removed from a previous pager.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    };

    public PagerDotsIndicator(Context context) {
        this(context, null);
    }

    public PagerDotsIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Draws one dot per page of the pager's adapter and follows its page changes. */
    public void setViewPager(@NonNull ViewPager pager) {
        // Detaching from the old pager stops it from still moving these dots after a switch.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageListener);

        // The dot count is fixed at the adapter's count at this moment. If the adapter later
        // changes, setViewPager must be called again. A missing adapter gives an empty row.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // Four dp on each side, e.g. 10 px at density 2.5.
        int margin = Math.round(4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
        // Highlights the pager's current page right away, since onPageSelected fires only on later
        // changes.
        selectDot(pager.getCurrentItem());
    }

    /**
     * Every child is cast to ImageView, so the layout must hold only these dots. A position
     * outside 0..count-1 leaves every dot unselected.
     */
    private void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(ContextCompat.getDrawable(getContext(),
                    i == position ? R.drawable.selecteditem_dot : R.drawable.nonselecteditem_dot));
        }
    }
}
