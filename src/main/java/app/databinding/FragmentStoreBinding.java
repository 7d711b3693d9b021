/*
 * Gives typed access to the store home's views. inflate builds the fragment_store layout without
 * attaching and defers to bind. bind looks up twelve child ids in a fixed order and wraps the
 * no-internet include in its own LayoutNoInternetBinding. The first id that finds nothing ends the
 * walk with a NullPointerException naming it. Otherwise bind builds a holder whose fields are all
 * final, and getRoot hands back the LinearLayout root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

/**
 * Holds typed references to the views of the fragment_store layout, the store home (feed design):
 * toolbar, membership banner, feed list and offline state.
 */
public final class FragmentStoreBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which narrows the ViewBinding return type to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoCompleteTextView actvSearch;

  @NonNull
  public final Button btnRenew;

  @NonNull
  public final ImageView clearSearchButton;

  @NonNull
  public final RecyclerView feedRecyclerView;

  @NonNull
  public final LinearLayout membershipBanner;

  @NonNull
  public final TextView membershipMessage;

  @NonNull
  public final ImageView menuButton;

  /**
   * Holds the included layout's binding rather than a raw view.
   */
  @NonNull
  public final LayoutNoInternetBinding noInternetLayout;

  @NonNull
  public final ImageView notificationButton;

  @NonNull
  public final TextView notificationCountText;

  @NonNull
  public final LinearLayout searchBar;

  @NonNull
  public final ImageView searchButton;

  /**
   * Private, so instances come only from bind, after all twelve lookups have returned non-null.
   */
  private FragmentStoreBinding(@NonNull LinearLayout rootView, @NonNull AutoCompleteTextView
      actvSearch, @NonNull Button btnRenew, @NonNull ImageView clearSearchButton, @NonNull
      RecyclerView feedRecyclerView, @NonNull LinearLayout membershipBanner, @NonNull TextView
      membershipMessage, @NonNull ImageView menuButton, @NonNull LayoutNoInternetBinding
      noInternetLayout, @NonNull ImageView notificationButton, @NonNull TextView
      notificationCountText, @NonNull LinearLayout searchBar, @NonNull ImageView searchButton) {
    this.rootView = rootView;
    this.actvSearch = actvSearch;
    this.btnRenew = btnRenew;
    this.clearSearchButton = clearSearchButton;
    this.feedRecyclerView = feedRecyclerView;
    this.membershipBanner = membershipBanner;
    this.membershipMessage = membershipMessage;
    this.menuButton = menuButton;
    this.noInternetLayout = noInternetLayout;
    this.notificationButton = notificationButton;
    this.notificationCountText = notificationCountText;
    this.searchBar = searchBar;
    this.searchButton = searchButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStoreBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no layout params from a parent at inflate time and stays
    // detached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so the parent can still supply layout params, then adds the view by
   * hand when asked.
   */
  @NonNull
  public static FragmentStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent needs a non-null parent; otherwise addView below throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The freshly inflated tree goes through the same id checks as any other view passed to bind.
    return bind(root);
  }

  /**
   * The root must be a LinearLayout holding every child id below; the first missing one is reported.
   */
  @NonNull
  public static FragmentStoreBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it is exactly the one that was
    // missing.
    int id;
    // Labelled block: each failed lookup breaks past the return to the shared throw below. Only a
    // complete set of views reaches the constructor call.
    missingId: {
      id = R.id.actv_search;
      // ViewBindings.findChildViewById searches the root's children and their subtrees, not the
      // root itself, and returns null when nothing matches.
      AutoCompleteTextView actvSearch = ViewBindings.findChildViewById(rootView, id);
      if (actvSearch == null) {
        break missingId;
      }

      id = R.id.btn_renew;
      Button btnRenew = ViewBindings.findChildViewById(rootView, id);
      if (btnRenew == null) {
        break missingId;
      }

      id = R.id.clear_search_button;
      ImageView clearSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (clearSearchButton == null) {
        break missingId;
      }

      id = R.id.feed_recycler_view;
      RecyclerView feedRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (feedRecyclerView == null) {
        break missingId;
      }

      id = R.id.membership_banner;
      LinearLayout membershipBanner = ViewBindings.findChildViewById(rootView, id);
      if (membershipBanner == null) {
        break missingId;
      }

      id = R.id.membership_message;
      TextView membershipMessage = ViewBindings.findChildViewById(rootView, id);
      if (membershipMessage == null) {
        break missingId;
      }

      id = R.id.menu_button;
      ImageView menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.no_internet_layout;
      // Fetched as a plain View because it is the root of an included layout, which gets its own
      // binding next.
      View noInternetLayout = ViewBindings.findChildViewById(rootView, id);
      if (noInternetLayout == null) {
        break missingId;
      }
      // The include's root is wrapped in its own binding here, so the field holds that binding
      // rather than the view.
      LayoutNoInternetBinding binding_noInternetLayout = LayoutNoInternetBinding.bind(noInternetLayout);

      id = R.id.notification_button;
      ImageView notificationButton = ViewBindings.findChildViewById(rootView, id);
      if (notificationButton == null) {
        break missingId;
      }

      id = R.id.notification_count_text;
      TextView notificationCountText = ViewBindings.findChildViewById(rootView, id);
      if (notificationCountText == null) {
        break missingId;
      }

      id = R.id.search_bar;
      LinearLayout searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.search_button;
      ImageView searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The arguments follow the constructor's parameter
      // order, and the cast needs a LinearLayout root.
      return new FragmentStoreBinding((LinearLayout) rootView, actvSearch, btnRenew,
          clearSearchButton, feedRecyclerView, membershipBanner, membershipMessage, menuButton,
          binding_noInternetLayout, notificationButton, notificationCountText, searchBar,
          searchButton);
    }
    // Runs only after a break. For example, a missing search_bar is reported under that entry's
    // resource name, not its integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
