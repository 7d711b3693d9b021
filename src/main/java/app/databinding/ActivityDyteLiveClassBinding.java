package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;

/**
 * Data binding of activity_dyte_live_class (no variables): the live class's title and the button
 * that joins it.
 */
public class ActivityDyteLiveClassBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton liveClassJoinButton;

  @NonNull
  public final TextView liveClassTitle;

  public ActivityDyteLiveClassBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    this.liveClassJoinButton = require(root, R.id.live_class_join_button);
    this.liveClassTitle = require(root, R.id.live_class_title);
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
  public static ActivityDyteLiveClassBinding inflate(@NonNull LayoutInflater inflater) {
    return new ActivityDyteLiveClassBinding(null, inflater.inflate(R.layout.activity_dyte_live_class, null, false));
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
