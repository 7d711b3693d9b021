/*
 * Binds the home activity's layout, whose root is a DrawerLayout, to typed fields for the banner
 * views, the bottom navigation and the profile image. The inflate methods create the view tree and
 * hand its root to bind; bind looks up each child by id, stopping at the first one missing and
 * throwing an exception that names it. Only when all eight lookups succeed does it call the
 * private constructor, which stores every view in a final field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.galridex.reader.R;

/**
 * View binding of activity_home: the drawer, the bottom navigation and the cart banner.
 */
public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final ImageView bannerImage1;

  @NonNull
  public final ImageView bannerImage2;

  @NonNull
  public final TextView bannerPrice;

  @NonNull
  public final TextView bannerTitle;

  @NonNull
  public final LinearLayout bannerView;

  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView profileView;

  private ActivityHomeBinding(@NonNull DrawerLayout rootView, @NonNull FrameLayout bannerContainer,
      @NonNull ImageView bannerImage1, @NonNull ImageView bannerImage2,
      @NonNull TextView bannerPrice, @NonNull TextView bannerTitle,
      @NonNull LinearLayout bannerView, @NonNull BottomNavigationView bottomNav,
      @NonNull DrawerLayout drawerLayout, @NonNull ImageView profileView) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.bannerImage1 = bannerImage1;
    this.bannerImage2 = bannerImage2;
    this.bannerPrice = bannerPrice;
    this.bannerTitle = bannerTitle;
    this.bannerView = bannerView;
    this.bottomNav = bottomNav;
    this.drawerLayout = drawerLayout;
    this.profileView = profileView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root comes back unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached and only added to parent afterwards when asked, so
    // bind runs on the same root either way; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, the code below still knows which
    // lookup failed.
    int id;
    missingId: {
      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.banner_image1;
      ImageView bannerImage1 = ViewBindings.findChildViewById(rootView, id);
      if (bannerImage1 == null) {
        break missingId;
      }

      id = R.id.banner_image2;
      ImageView bannerImage2 = ViewBindings.findChildViewById(rootView, id);
      if (bannerImage2 == null) {
        break missingId;
      }

      id = R.id.banner_price;
      TextView bannerPrice = ViewBindings.findChildViewById(rootView, id);
      if (bannerPrice == null) {
        break missingId;
      }

      id = R.id.banner_title;
      TextView bannerTitle = ViewBindings.findChildViewById(rootView, id);
      if (bannerTitle == null) {
        break missingId;
      }

      id = R.id.banner_view;
      LinearLayout bannerView = ViewBindings.findChildViewById(rootView, id);
      if (bannerView == null) {
        break missingId;
      }

      id = R.id.bottom_nav;
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      // The drawer is the root view itself rather than a child, so it is cast instead of looked
      // up, and the same object ends up in both rootView and drawerLayout.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.profile_view;
      ImageView profileView = ViewBindings.findChildViewById(rootView, id);
      if (profileView == null) {
        break missingId;
      }

      // A root that is not a DrawerLayout has already failed at the cast above with
      // ClassCastException, so this cast cannot fail.
      return new ActivityHomeBinding((DrawerLayout) rootView, bannerContainer, bannerImage1,
          bannerImage2, bannerPrice, bannerTitle, bannerView, bottomNav, drawerLayout, profileView);
    }
    // Runs only after a break; getResourceName turns the numeric id of the failed lookup into its
    // resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
