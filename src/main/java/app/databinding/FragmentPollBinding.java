package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.livesession.LiveClassViewModel;

/**
 * Base of the fragment_poll data binding (PollDetailBinding): the poll panel's views and its one
 * variable, viewModel (the live class's view model). The views without binding expressions are
 * named for what they show: timerText is tvPollRemainingTime, answerStatsLayout is
 * pollAnswerGroup.
 */
public abstract class FragmentPollBinding extends ViewDataBinding {
  /** The id of the viewModel variable, as the app's bindings number it. */
  protected static final int VARIABLE_VIEW_MODEL = 4;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final Button btnOpenPoll;

  /** The poll's options with Submit. */
  @NonNull
  public final ConstraintLayout pollLayout;

  @NonNull
  public final ImageView ivPollIcon;

  @NonNull
  public final Group answerStatsLayout;

  @NonNull
  public final Group pollHeaderGroup;

  @NonNull
  public final Group resultGroup;

  @NonNull
  public final RecyclerView rvOptions;

  @NonNull
  public final RecyclerView rvStats;

  @NonNull
  public final TextView tvCorrectAnswer;

  @NonNull
  public final TextView tvPollResult;

  @NonNull
  public final TextView tvPollTitle;

  @NonNull
  public final TextView timerText;

  @NonNull
  public final TextView tvQuestionType;

  @NonNull
  public final View view;

  @Nullable
  protected LiveClassViewModel viewModel;

  /** The views come in the order PollDetailBinding passes them. */
  protected FragmentPollBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnSubmit, Button btnOpenPoll, ConstraintLayout pollLayout, ImageView ivPollIcon,
      Group answerStatsLayout, Group pollHeaderGroup, Group resultGroup, RecyclerView rvOptions,
      RecyclerView rvStats, TextView tvCorrectAnswer, TextView tvPollResult, TextView tvPollTitle,
      TextView timerText, TextView tvQuestionType, View view) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSubmit = btnSubmit;
    this.btnOpenPoll = btnOpenPoll;
    this.pollLayout = pollLayout;
    this.ivPollIcon = ivPollIcon;
    this.answerStatsLayout = answerStatsLayout;
    this.pollHeaderGroup = pollHeaderGroup;
    this.resultGroup = resultGroup;
    this.rvOptions = rvOptions;
    this.rvStats = rvStats;
    this.tvCorrectAnswer = tvCorrectAnswer;
    this.tvPollResult = tvPollResult;
    this.tvPollTitle = tvPollTitle;
    this.timerText = timerText;
    this.tvQuestionType = tvQuestionType;
    this.view = view;
  }

  public abstract void setViewModel(@Nullable LiveClassViewModel viewModel);

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (variableId == VARIABLE_VIEW_MODEL
        && (variable == null || variable instanceof LiveClassViewModel)) {
      setViewModel((LiveClassViewModel) variable);
      return true;
    }
    return false;
  }
}
