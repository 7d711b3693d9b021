package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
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
 * Data binding of the assessment_instruction_dialog_fragment layout (the instructions shown
 * before an attempt: title, the instructions page, a start button and a close button). The layout
 * declares no variables. DataBinderMapperImpl creates it for the tag
 * "layout/assessment_instruction_dialog_fragment_0".
 */
public class AssessmentInstructionDialogFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final WebView instructionsWebView;

  @NonNull
  public final Button startButton;

  @NonNull
  public final TextView titleText;

  public AssessmentInstructionDialogFragmentBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 0);
    this.closeButton = require(root, R.id.close_button);
    this.instructionsWebView = require(root, R.id.instructions_web_view);
    this.startButton = require(root, R.id.start_button);
    this.titleText = require(root, R.id.title_text);
    // The tag "layout/assessment_instruction_dialog_fragment_0" has served to pick this binding;
    // setRootTag stores the binding itself on the root, where DataBindingUtil.getBinding reads it
    // back.
    setRootTag(root);
  }

  @NonNull
  public static AssessmentInstructionDialogFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssessmentInstructionDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.assessment_instruction_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssessmentInstructionDialogFragmentBinding bind(@NonNull View view) {
    return new AssessmentInstructionDialogFragmentBinding(DataBindingUtil.getDefaultComponent(),
        view);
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
