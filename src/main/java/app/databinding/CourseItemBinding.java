/*
 * Holds the root and nine child views of the item panel. Each view is found by id once, when
 * inflate creates the binding. No bind method exists, so only a view inflated here can be wrapped.
 * Callers read the public final fields directly.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.galridex.reader.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;

/** View binding of course_item: the item panel under the player (title, watch-limit progress, help, tabs). */
public final class CourseItemBinding implements ViewBinding {
  @NonNull public final LinearLayout rootContainer;
  @NonNull public final TextView itemTitleText;
  @NonNull public final TextView needHelpText;
  /**
   * Typed as plain View, so the layout may use any view class for this id; the same holds for
   * pagerContainer.
   */
  @NonNull public final View progressLayout;
  @NonNull public final LinearProgressIndicator watchProgressIndicator;
  @NonNull public final TextView watchMinutesLeftText;
  @NonNull public final TextView watchLimitMessage;
  @NonNull public final View pagerContainer;
  @NonNull public final TabLayout tabLayout;
  @NonNull public final ViewPager viewPager;

  private CourseItemBinding(@NonNull View root) {
    // The root must be a LinearLayout, or this cast throws.
    rootContainer = (LinearLayout) root;
    // findViewById returns null when an id is absent, and nothing here checks the result, so such
    // a field stays null until it is first used.
    itemTitleText = root.findViewById(R.id.item_title_text);
    needHelpText = root.findViewById(R.id.need_help_text);
    progressLayout = root.findViewById(R.id.progress_layout);
    watchProgressIndicator = root.findViewById(R.id.watch_progress_indicator);
    watchMinutesLeftText = root.findViewById(R.id.watch_minutes_left_text);
    watchLimitMessage = root.findViewById(R.id.watch_limit_message);
    pagerContainer = root.findViewById(R.id.pager_container);
    tabLayout = root.findViewById(R.id.tab_layout);
    viewPager = root.findViewById(R.id.view_pager);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootContainer;
  }

  @NonNull
  public static CourseItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.course_item, parent, false);
    // A true flag needs a non-null parent.
    if (attachToParent) parent.addView(root);
    return new CourseItemBinding(root);
  }
}
