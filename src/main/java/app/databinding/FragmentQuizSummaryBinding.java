package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

/**
 * Data binding of the fragment_quiz_summary layout (the submit summary over the assessment
 * player, drawn in Compose). The layout declares no variables. DataBinderMapperImpl creates it for
 * the tag "layout/fragment_quiz_summary_0".
 */
public class FragmentQuizSummaryBinding extends ViewDataBinding {
  @NonNull
  public final ComposeView composeView;

  public FragmentQuizSummaryBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 0);
    this.composeView = require(root, R.id.compose_view);
    // The tag "layout/fragment_quiz_summary_0" has served to pick this binding; setRootTag stores
    // the binding itself on the root, where DataBindingUtil.getBinding reads it back.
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
