/*
 * Gives the screen that lists all live sessions typed access to its views, and fails at once if
 * any expected view is absent. Both inflate methods end in bind, which looks up eleven views under
 * the root in a fixed order, wraps the loading skeleton in its own binding, and only then builds
 * the instance through the private constructor. A missing id ends the lookup and raises a
 * NullPointerException naming that resource, so every instance that exists has all its fields set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

/**
 * Views of the activity_view_all_live_sessions layout: the upcoming/past chips, the list with its
 * skeleton, empty state and load-more spinner.
 */
public final class ActivityViewAllLiveSessionsBinding implements ViewBinding {
  /**
   * The inflated root, cast from View in bind; getRoot returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final LinearLayout emptyStateLayout;

  @NonNull
  public final RecyclerView liveSessionsRecyclerView;

  @NonNull
  public final ProgressBar loadMoreProgress;

  @NonNull
  public final LiveSessionsSkeletonBinding loadingSkeleton;

  @NonNull
  public final FrameLayout pastChip;

  @NonNull
  public final TextView pastChipText;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final FrameLayout upcomingChip;

  @NonNull
  public final TextView upcomingChipText;

  /**
   * Private so that only bind, after checking each view, can create an instance; it just stores
   * what it is given.
   */
  private ActivityViewAllLiveSessionsBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView backButton, @NonNull LinearLayout emptyStateLayout, @NonNull RecyclerView liveSessionsRecyclerView, @NonNull ProgressBar loadMoreProgress, @NonNull LiveSessionsSkeletonBinding loadingSkeleton, @NonNull FrameLayout pastChip, @NonNull TextView pastChipText, @NonNull NestedScrollView scrollView, @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull FrameLayout upcomingChip, @NonNull TextView upcomingChipText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.emptyStateLayout = emptyStateLayout;
    this.liveSessionsRecyclerView = liveSessionsRecyclerView;
    this.loadMoreProgress = loadMoreProgress;
    this.loadingSkeleton = loadingSkeleton;
    this.pastChip = pastChip;
    this.pastChipText = pastChipText;
    this.scrollView = scrollView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.upcomingChip = upcomingChip;
    this.upcomingChipText = upcomingChipText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewAllLiveSessionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewAllLiveSessionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout parameters can be built from it; attaching is
    // done by hand below, and asking to attach with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_view_all_live_sessions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind does all the checking, so both inflate paths and a direct bind of an existing view fail
    // the same way.
    return bind(root);
  }

  @NonNull
  public static ActivityViewAllLiveSessionsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id leaves the block and is reported.
    int id;
    // id is set before every search, so when a break leaves the block it still holds the id that
    // was not found.
    missingId: {
      id = R.id.back_button;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.empty_state_layout;
      LinearLayout emptyStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateLayout == null) {
        break missingId;
      }

      id = R.id.live_sessions_recycler_view;
      RecyclerView liveSessionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (liveSessionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.load_more_progress;
      ProgressBar loadMoreProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadMoreProgress == null) {
        break missingId;
      }

      id = R.id.loading_skeleton;
      // The skeleton is checked as a plain View, then handed to LiveSessionsSkeletonBinding.bind,
      // through which its own views are reached.
      View loadingSkeletonView = ViewBindings.findChildViewById(rootView, id);
      if (loadingSkeletonView == null) {
        break missingId;
      }
      LiveSessionsSkeletonBinding loadingSkeleton = LiveSessionsSkeletonBinding.bind(loadingSkeletonView);

      id = R.id.past_chip;
      FrameLayout pastChip = ViewBindings.findChildViewById(rootView, id);
      if (pastChip == null) {
        break missingId;
      }

      id = R.id.past_chip_text;
      TextView pastChipText = ViewBindings.findChildViewById(rootView, id);
      if (pastChipText == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.upcoming_chip;
      FrameLayout upcomingChip = ViewBindings.findChildViewById(rootView, id);
      if (upcomingChip == null) {
        break missingId;
      }

      id = R.id.upcoming_chip_text;
      TextView upcomingChipText = ViewBindings.findChildViewById(rootView, id);
      if (upcomingChipText == null) {
        break missingId;
      }

      // Reached only when all eleven searches found a view; the root is then cast, so a root that
      // is not a LinearLayout gives a ClassCastException instead.
      return new ActivityViewAllLiveSessionsBinding((LinearLayout) rootView, backButton, emptyStateLayout, liveSessionsRecyclerView, loadMoreProgress, loadingSkeleton, pastChip, pastChipText, scrollView, swipeRefreshLayout, upcomingChip, upcomingChipText);
    }
    // getResourceName gives the full name in package:type/entry form, so a missing back button is
    // reported with a name ending in id/back_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
