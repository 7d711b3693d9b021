package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

/**
 * Data binding of the quiz_section layout (one row of the assessment player's section list: the
 * section name and its info button). The layout declares no variables. DataBinderMapperImpl
 * creates it for the tag "layout/quiz_section_0".
 */
public class QuizSectionBinding extends ViewDataBinding {
  @NonNull
  public final ImageView infoButton;

  @NonNull
  public final TextView sectionNameText;

  public QuizSectionBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 0);
    this.infoButton = require(root, R.id.info_button);
    this.sectionNameText = require(root, R.id.section_name_text);
    // The tag "layout/quiz_section_0" has served to pick this binding; setRootTag stores the
    // binding itself on the root, where DataBindingUtil.getBinding reads it back.
    setRootTag(root);
  }

  @NonNull
  public static QuizSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuizSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.quiz_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuizSectionBinding bind(@NonNull View view) {
    return new QuizSectionBinding(DataBindingUtil.getDefaultComponent(), view);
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
