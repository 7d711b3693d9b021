package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

/**
 * Data binding of the recycler_item_poll_option layout (one answer option of a live-class poll,
 * "A" to "F" or True / False). The layout declares no variables. DataBinderMapperImpl creates
 * it for the tag "layout/recycler_item_poll_option_0".
 */
public class RecyclerItemPollOptionBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvOption;

  public RecyclerItemPollOptionBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 0);
    this.tvOption = require(root, R.id.tvOption);
    // The tag "layout/recycler_item_poll_option_0" has served to pick this binding; setRootTag
    // stores the binding itself on the root, where DataBindingUtil.getBinding reads it back.
    setRootTag(root);
  }

  @NonNull
  public static RecyclerItemPollOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerItemPollOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recycler_item_poll_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerItemPollOptionBinding bind(@NonNull View view) {
    return new RecyclerItemPollOptionBinding(DataBindingUtil.getDefaultComponent(), view);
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
