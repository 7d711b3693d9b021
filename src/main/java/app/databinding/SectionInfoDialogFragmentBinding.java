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
 * Data binding of the section_info_dialog_fragment layout (the section summary sheet: the
 * section title, the answered / not visited / unanswered / marked for review / answered and
 * marked counts, and a close button). The layout declares no variables. DataBinderMapperImpl
 * creates it for the tag "layout/section_info_dialog_fragment_0".
 */
public class SectionInfoDialogFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView answeredCountText;

  @NonNull
  public final TextView answeredMarkedCountText;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView markedForReviewCountText;

  @NonNull
  public final TextView notVisitedCountText;

  @NonNull
  public final TextView sectionTitleText;

  @NonNull
  public final TextView unansweredCountText;

  public SectionInfoDialogFragmentBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 0);
    this.answeredCountText = require(root, R.id.answered_count_text);
    this.answeredMarkedCountText = require(root, R.id.answered_marked_count_text);
    this.closeButton = require(root, R.id.close_button);
    this.markedForReviewCountText = require(root, R.id.marked_for_review_count_text);
    this.notVisitedCountText = require(root, R.id.not_visited_count_text);
    this.sectionTitleText = require(root, R.id.section_title_text);
    this.unansweredCountText = require(root, R.id.unanswered_count_text);
    // The tag "layout/section_info_dialog_fragment_0" has served to pick this binding; setRootTag
    // stores the binding itself on the root, where DataBindingUtil.getBinding reads it back.
    setRootTag(root);
  }

  @NonNull
  public static SectionInfoDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectionInfoDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.section_info_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionInfoDialogFragmentBinding bind(@NonNull View view) {
    return new SectionInfoDialogFragmentBinding(DataBindingUtil.getDefaultComponent(), view);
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
