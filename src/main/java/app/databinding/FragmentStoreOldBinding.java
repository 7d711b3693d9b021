package app.databinding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.galridex.reader.R;

/**
 * Data binding of the fragment_store_old layout (the older store home: banner pager, search bar and
 * the content container). The layout declares no variables, so there is nothing to bind; the
 * binding only holds the views. DataBinderMapperImpl creates it for the tag
 * "layout/fragment_store_old_0".
 */
public class FragmentStoreOldBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final TextView cartBadge;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final LinearLayout dotsLayout;

  @NonNull
  public final ImageView menuButton;

  @NonNull
  public final ImageView notificationButton;

  @NonNull
  public final LinearLayout searchBarLayout;

  @NonNull
  public final ImageView searchButton;

  @NonNull
  public final AutoCompleteTextView searchInput;

  @NonNull
  public final ViewPager viewPager;

  public FragmentStoreOldBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    this.bannerContainer = require(root, R.id.banner_container);
    this.cartBadge = require(root, R.id.cart_badge);
    this.clearButton = require(root, R.id.clear_button);
    this.dotsLayout = require(root, R.id.dots_layout);
    this.menuButton = require(root, R.id.menu_button);
    this.notificationButton = require(root, R.id.notification_button);
    this.searchBarLayout = require(root, R.id.search_bar_layout);
    this.searchButton = require(root, R.id.search_button);
    this.searchInput = require(root, R.id.search_input);
    this.viewPager = require(root, R.id.view_pager);
    // The tag "layout/fragment_store_old_0" has served to pick this binding; setRootTag replaces
    // it with the binding itself, which DataBindingUtil.getBinding reads back.
    setRootTag(root);
  }

  private static <T extends View> T require(View root, int id) {
    T view = ViewBindings.findChildViewById(root, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(root.getResources().getResourceName(id)));
    }
    return view;
  }

  @Override
  public void invalidateAll() {
    // No bound expressions to refresh.
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout declares no variables.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Nothing is bound from data.
  }
}
