package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

/**
 * Data binding of the question_view_dialog_fragment layout (the question overview sheet: a web
 * view listing the questions, a note shown for one-section-at-a-time tests, and a close button).
 * The layout has one variable, viewModel (the quiz view model); no view reads from it.
 * DataBinderMapperImpl creates it for the tag "layout/question_view_dialog_fragment_0".
 */
public class QuestionViewDialogFragmentBinding extends ViewDataBinding {
  /** The id of the viewModel variable, as the app's bindings number it. */
  private static final int VARIABLE_VIEW_MODEL = 4;

  @NonNull
  public final TextView catSectionView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final WebView questionsWebView;

  @Nullable
  private ViewModel viewModel;

  public QuestionViewDialogFragmentBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 0);
    this.catSectionView = require(root, R.id.cat_section_view);
    this.closeButton = require(root, R.id.close_button);
    this.questionsWebView = require(root, R.id.questions_web_view);
    // The tag "layout/question_view_dialog_fragment_0" has served to pick this binding; setRootTag
    // stores the binding itself on the root, where DataBindingUtil.getBinding reads it back.
    setRootTag(root);
  }

  @NonNull
  public static QuestionViewDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuestionViewDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.question_view_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuestionViewDialogFragmentBinding bind(@NonNull View view) {
    return new QuestionViewDialogFragmentBinding(DataBindingUtil.getDefaultComponent(), view);
  }

  private static <T extends View> T require(View root, int id) {
    T view = ViewBindings.findChildViewById(root, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(root.getResources().getResourceName(id)));
    }
    return view;
  }

  /**
   * Holds the quiz view model for the layout. No view is bound to it, so nothing needs
   * rebinding.
   */
  public void setViewModel(@Nullable ViewModel viewModel) {
    this.viewModel = viewModel;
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
    if (variableId == VARIABLE_VIEW_MODEL && (variable == null || variable instanceof ViewModel)) {
      setViewModel((ViewModel) variable);
      return true;
    }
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
