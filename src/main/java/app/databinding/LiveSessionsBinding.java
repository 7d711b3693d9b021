/*
 * Binds the live sessions tab, whose root is a SwipeRefreshLayout holding a scroll view with two
 * recyclers, empty-state views, filter chips, a load-more spinner and a shimmer skeleton. inflate
 * builds the tree, optionally adds it to a parent, and the constructor resolves every field once
 * with findViewById.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.galridex.reader.R;

/** View binding of live_sessions: the "my webinars" tab. */
public final class LiveSessionsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;
  @NonNull
  public final NestedScrollView scrollView;
  @NonNull
  public final RecyclerView happeningNowRecycler;
  @NonNull
  public final RecyclerView sessionsRecycler;
  @NonNull
  public final View emptyContainer;
  @NonNull
  public final View noSessionsLayout;
  @NonNull
  public final TextView title1;
  @NonNull
  public final TextView title2;
  @NonNull
  public final TextView title3;
  @NonNull
  public final TextView title4;
  @NonNull
  public final TextView title5;
  @NonNull
  public final View upcomingChip;
  @NonNull
  public final View pastChip;
  @NonNull
  public final ProgressBar loadMoreProgress;
  @NonNull
  public final LiveSessionsSkeletonBinding skeletonLayout;

  /**
   * Private, and reached only from inflate, so a binding is only made from an inflated
   * live_sessions root.
   */
  private LiveSessionsBinding(@NonNull SwipeRefreshLayout root) {
    rootView = root;
    // The root doubles as the swipe-to-refresh control, so swipeRefresh and getRoot return the
    // same object.
    swipeRefresh = root;
    scrollView = root.findViewById(R.id.scroll_view);
    happeningNowRecycler = root.findViewById(R.id.happening_now_recycler);
    sessionsRecycler = root.findViewById(R.id.sessions_recycler);
    emptyContainer = root.findViewById(R.id.empty_container);
    noSessionsLayout = root.findViewById(R.id.no_sessions_layout);
    title1 = root.findViewById(R.id.title1);
    title2 = root.findViewById(R.id.title2);
    title3 = root.findViewById(R.id.title3);
    title4 = root.findViewById(R.id.title4);
    title5 = root.findViewById(R.id.title5);
    upcomingChip = root.findViewById(R.id.upcoming_chip);
    pastChip = root.findViewById(R.id.past_chip);
    loadMoreProgress = root.findViewById(R.id.load_more_progress);
    // The skeleton's root, found by the id skeleton_layout, is handed to
    // LiveSessionsSkeletonBinding.bind, which checks its four cards and throws if one is absent.
    skeletonLayout = LiveSessionsSkeletonBinding.bind(root.findViewById(R.id.skeleton_layout));
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveSessionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_sessions, parent, false);
    // A null parent is tolerated here even when attachToParent is true; the view is then left
    // unattached.
    if (attachToParent && parent != null) parent.addView(root);
    // The cast requires the root element of the live_sessions layout to be a SwipeRefreshLayout.
    return new LiveSessionsBinding((SwipeRefreshLayout) root);
  }
}
