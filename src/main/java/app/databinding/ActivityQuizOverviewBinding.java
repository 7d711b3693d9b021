package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

/**
 * Data binding of the activity_quiz_overview layout (the quiz start screen: title, question,
 * time, marks and attempt totals, the start button and a close button; the toolbar is looked up
 * by id). The layout declares no variables. DataBinderMapperImpl creates it for the tag
 * "layout/activity_quiz_overview_0".
 */
public class ActivityQuizOverviewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView maxMarksText;

  @NonNull
  public final Button startButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView totalAttemptsText;

  @NonNull
  public final TextView totalQuestionsText;

  @NonNull
  public final TextView totalTimeText;

  public ActivityQuizOverviewBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 0);
    this.closeButton = require(root, R.id.close_button);
    this.maxMarksText = require(root, R.id.max_marks_text);
    this.startButton = require(root, R.id.start_button);
    this.titleText = require(root, R.id.title_text);
    this.totalAttemptsText = require(root, R.id.total_attempts_text);
    this.totalQuestionsText = require(root, R.id.total_questions_text);
    this.totalTimeText = require(root, R.id.total_time_text);
    // The tag "layout/activity_quiz_overview_0" has served to pick this binding; setRootTag stores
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
