package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.galridex.reader.models.AnswerAttemptStat;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.livesession.LiveClassViewModel;

/**
 * Base of the recycler_item_poll_answer data binding (PollStatBinding): one row of a poll's answer
 * statistics, with its variables stat (the option and its share), position and viewModel.
 */
public abstract class PollStatBindingBase extends ViewDataBinding {
  /** The ids of the stat and viewModel variables, as the app's bindings number them. */
  protected static final int VARIABLE_STAT = 2;
  protected static final int VARIABLE_VIEW_MODEL = 4;
  /** position is never notified; it takes the free id before stat. */
  private static final int VARIABLE_POSITION = 1;

  @NonNull
  public final TextView tvOption;

  @NonNull
  public final TextView tvPercent;

  @NonNull
  public final LinearProgressIndicator progressIndicator;

  @Nullable
  protected AnswerAttemptStat stat;

  @Nullable
  protected Integer position;

  @Nullable
  protected LiveClassViewModel viewModel;

  /** The views come in the order PollStatBinding passes them. */
  protected PollStatBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvOption, TextView tvPercent, LinearProgressIndicator progressIndicator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvOption = tvOption;
    this.tvPercent = tvPercent;
    this.progressIndicator = progressIndicator;
  }

  public abstract void setStat(@Nullable AnswerAttemptStat stat);

  public abstract void setPosition(@Nullable Integer position);

  public abstract void setViewModel(@Nullable LiveClassViewModel viewModel);

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (variableId == VARIABLE_STAT && (variable == null || variable instanceof AnswerAttemptStat)) {
      setStat((AnswerAttemptStat) variable);
      return true;
    }
    if (variableId == VARIABLE_POSITION && (variable == null || variable instanceof Integer)) {
      setPosition((Integer) variable);
      return true;
    }
    if (variableId == VARIABLE_VIEW_MODEL
        && (variable == null || variable instanceof LiveClassViewModel)) {
      setViewModel((LiveClassViewModel) variable);
      return true;
    }
    return false;
  }
}
