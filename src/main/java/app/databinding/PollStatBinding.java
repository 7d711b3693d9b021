/*
 * Binds one answer-option row of a poll from an AnswerAttemptStat and a LiveClassViewModel. The
 * row background, option text colour, percent text and indicator colours come from comparing the
 * stat's option with the view model's correct and selected answers. The option text and progress
 * value depend on the stat alone. Changes are tracked as dirty bits under a lock, and
 * executeBindings takes and clears them before writing the views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galridex.reader.models.AnswerAttemptStat;
import com.galridex.reader.utility.PollBindingsKt;

import app.livesession.LiveClassViewModel;
import androidx.databinding.adapters.TextViewBindingAdapter;

@SuppressWarnings("unused")
public class PollStatBinding extends PollStatBindingBase {
    /**
     * No unbound views need mapping, so the 4 slots come from the layout alone: root, progress
     * indicator, option text and percent text.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Bits: 0x1 the pollStats value (local id 0), 0x2 stat, 0x8 view model, 0x10 full
     * invalidation; starting at -1L marks everything dirty until invalidateAll sets 0x10.
     */
    private long mDirtyFlags = -1L;

    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public PollStatBinding(@Nullable final androidx.databinding.DataBindingComponent bindingComponent,
            @NonNull final View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private PollStatBinding(final androidx.databinding.DataBindingComponent bindingComponent, final View root,
            final Object[] bindings) {
        // The 1 is the number of LiveData local fields, matching the single case in onFieldChange.
        super(bindingComponent, root, 1, (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[3],
                (com.google.android.material.progressindicator.LinearProgressIndicator) bindings[1]
        );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvOption.setTag(null);
        this.tvPercent.setTag(null);
        this.progressIndicator.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setStat(@Nullable final AnswerAttemptStat Stat) {
        this.stat = Stat;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(VARIABLE_STAT);
        super.requestRebind();
    }

    @Override
    public void setPosition(@Nullable final Integer Position) {
        this.position = Position;
    }

    @Override
    public void setViewModel(@Nullable final LiveClassViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(VARIABLE_VIEW_MODEL);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDataPollAnswers((androidx.lifecycle.LiveData<com.galridex.reader.models.PollAnswerStats>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataPollAnswers(androidx.lifecycle.LiveData<com.galridex.reader.models.PollAnswerStats> DataPollAnswers, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<com.galridex.reader.models.PollAnswerStats> dataPollAnswersGetValue = null;
        int statAttemptPercentage = 0;
        java.lang.String statOption = null;
        java.util.List<java.lang.String> dataSelectedAnswers = null;
        java.util.List<java.lang.String> correctAnswers = null;
        AnswerAttemptStat stat = this.stat;
        com.galridex.reader.models.PollAnswerStats dataDataPollAnswersGetValue = null;
        LiveClassViewModel viewModel = this.viewModel;

        // 0x1b combines pollStats, stat, view model and invalidation; every input of the colour
        // and percent helpers is gathered here, and each stays null or 0 when its source is null.
        if ((dirtyFlags & 0x1bL) != 0) {

                    if (stat != null) {
                        // read stat.attemptPercentage
                        statAttemptPercentage = stat.getAttemptPercentage();
                    }
                    if (stat != null) {
                        // read stat.option
                        statOption = stat.getOption();
                    }
                // selectedAnswers is read as a plain list, not observed, so a change to it reaches
                // the views only when some other input sets a 0x1b bit.
                if (viewModel != null) {
                    // read viewModel.pollStats
                    dataPollAnswersGetValue = viewModel.getPollStats();
                    // read viewModel.selectedAnswers
                    dataSelectedAnswers = viewModel.getSelectedAnswers();
                }
            // dataPollAnswersGetValue holds the pollStats LiveData itself, not its value;
            // registering it under id 0 sends its changes to onChangeDataPollAnswers.
            updateLiveDataRegistration(0, dataPollAnswersGetValue);


            if (dataPollAnswersGetValue != null) {
                // read viewModel.pollStats.getValue()
                dataDataPollAnswersGetValue = dataPollAnswersGetValue.getValue();
            }

                if (dataDataPollAnswersGetValue != null) {
                    // read viewModel.pollStats.getValue().getCorrectAnswers()
                    correctAnswers = dataDataPollAnswersGetValue.getCorrectAnswers();
                }
        }
        if ((dirtyFlags & 0x1bL) != 0) {

            PollBindingsKt.setOptionBackground(this.mboundView0, correctAnswers, dataSelectedAnswers, statOption);
            PollBindingsKt.setOptionTextColor(this.tvOption, correctAnswers, dataSelectedAnswers, statOption);
            PollBindingsKt.bindOptionPercent(this.tvPercent, correctAnswers, dataSelectedAnswers, statAttemptPercentage, statOption);
            PollBindingsKt.setIndicatorColors(this.progressIndicator, correctAnswers, dataSelectedAnswers, statOption);
        }
        // 0x12 is stat or invalidation only, so a pollStats change (0x1) alone recolours the row
        // and reformats the percent but keeps the option text and progress value; setStat sets
        // 0x2, which passes both masks.
        if ((dirtyFlags & 0x12L) != 0) {

            TextViewBindingAdapter.setText(this.tvOption, statOption);
            PollBindingsKt.setPollProgress(this.progressIndicator, statAttemptPercentage);
        }
    }
}
