package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;
import com.galridex.reader.customviews.UnScrollableViewPager;

/**
 * Data binding of the activity_assessment_player2 layout (the assessment player: header with timer
 * and tool buttons, section list, question pager, navigation buttons, and the question drawer at
 * the end edge). The root is the drawer layout. The layout has one variable, viewModel (the quiz
 * view model shared with the player's sheets); no view reads from it. DataBinderMapperImpl creates
 * it for the tag "layout/activity_assessment_player2_0".
 */
public class ActivityAssessmentPlayer2Binding extends ViewDataBinding {
  /** The id of the viewModel variable, as the app's bindings number it. */
  private static final int VARIABLE_VIEW_MODEL = 4;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView bookmarkButton;

  @NonNull
  public final Button checkAnswerButton;

  @NonNull
  public final Button clearButton;

  @NonNull
  public final LinearLayout disabledQuestionLayout;

  @NonNull
  public final TextView disabledQuestionText;

  @NonNull
  public final ImageView drawerButton;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final View headerDivider;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ImageView instructionsButton;

  @NonNull
  public final View instructionsDivider;

  @NonNull
  public final ImageView languageButton;

  @NonNull
  public final Button markReviewButton;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final TextView nextSectionBanner;

  @NonNull
  public final Button previousButton;

  @NonNull
  public final UnScrollableViewPager questionPager;

  @NonNull
  public final LinearLayout questionStatusLayout;

  @NonNull
  public final ImageView questionViewButton;

  @NonNull
  public final TextView reportButton;

  @NonNull
  public final ImageView reportIcon;

  @NonNull
  public final LinearLayout reviewLayout;

  @NonNull
  public final RecyclerView sectionList;

  @NonNull
  public final View submitContainer;

  @NonNull
  public final TextView timerText;

  @NonNull
  public final TextView titleText;

  @Nullable
  private ViewModel viewModel;

  public ActivityAssessmentPlayer2Binding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 0);
    this.backButton = require(root, R.id.back_button);
    this.bookmarkButton = require(root, R.id.bookmark_button);
    this.checkAnswerButton = require(root, R.id.check_answer_button);
    this.clearButton = require(root, R.id.clear_button);
    this.disabledQuestionLayout = require(root, R.id.disabled_question_layout);
    this.disabledQuestionText = require(root, R.id.disabled_question_text);
    this.drawerButton = require(root, R.id.drawer_button);
    this.drawerLayout = (DrawerLayout) root;
    this.headerDivider = require(root, R.id.header_divider);
    this.headerLayout = require(root, R.id.header_layout);
    this.instructionsButton = require(root, R.id.instructions_button);
    this.instructionsDivider = require(root, R.id.instructions_divider);
    this.languageButton = require(root, R.id.language_button);
    this.markReviewButton = require(root, R.id.mark_review_button);
    this.nextButton = require(root, R.id.next_button);
    this.nextSectionBanner = require(root, R.id.next_section_banner);
    this.previousButton = require(root, R.id.previous_button);
    this.questionPager = require(root, R.id.question_pager);
    this.questionStatusLayout = require(root, R.id.question_status_layout);
    this.questionViewButton = require(root, R.id.question_view_button);
    this.reportButton = require(root, R.id.report_button);
    this.reportIcon = require(root, R.id.report_icon);
    this.reviewLayout = require(root, R.id.review_layout);
    this.sectionList = require(root, R.id.section_list);
    this.submitContainer = require(root, R.id.submit_container);
    this.timerText = require(root, R.id.timer_text);
    this.titleText = require(root, R.id.title_text);
    // The tag "layout/activity_assessment_player2_0" has served to pick this binding; setRootTag
    // stores the binding itself on the root, where DataBindingUtil.getBinding reads it back.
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

  /**
   * Holds the player's quiz view model for the layout. No view is bound to it, so nothing needs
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
