package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

/**
 * Data binding of activity_blocked_users (no variables): the title bar with its back button, the
 * list of blocked users and the empty state shown when there are none.
 */
public class ActivityBlockedUsersBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final LayoutEmptyStateBinding emptyState;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView titleText;

  public ActivityBlockedUsersBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    this.backButton = require(root, R.id.back_button);
    this.emptyState = LayoutEmptyStateBinding.bind(require(root, R.id.empty_state));
    this.recyclerView = require(root, R.id.recycler_view);
    this.titleText = require(root, R.id.title_text);
    // The layout tag has served to pick this binding; setRootTag then keys the binding itself
    // on the root, where DataBindingUtil.getBinding finds it.
    root.setTag(null);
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

  @NonNull
  public static ActivityBlockedUsersBinding inflate(@NonNull LayoutInflater inflater) {
    return new ActivityBlockedUsersBinding(null, inflater.inflate(R.layout.activity_blocked_users, null, false));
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
