package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Data binding of the bottomsheet_course_review layout (the course review sheet). DataBinderMapperImpl creates it for the tag
 * "layout/bottomsheet_course_review_0". No code reads any of its views and the layout declares no variables, so the
 * binding holds only the root.
 */
public class BottomsheetCourseReviewBinding extends ViewDataBinding {

  public BottomsheetCourseReviewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // The layout tag has served to pick this binding; setRootTag replaces it with the binding
    // itself, which DataBindingUtil.getBinding reads back.
    setRootTag(root);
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
