/*
 * Keeps the views of a poll panel in step with a LiveClassViewModel. It observes five LiveData
 * values of the view model (poll state, stats, started, open and detail) and records which inputs
 * changed as bits of one dirty mask. On each rebind it reapplies only the views whose inputs are
 * dirty, mostly through PollBindingsKt helpers. setViewModel, invalidateAll and LiveData changes
 * all feed that mask under a lock, and executeBindings takes and clears it before reading values
 * and writing views. Two buttons send clicks back to the view model through
 * _internalCallbackOnClick.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.galridex.reader.utility.PollBindingsKt;

import callback.ClickHandler;
import app.livesession.LiveClassViewModel;
import com.galridex.reader.R;

@SuppressWarnings("unused")
public class PollDetailBinding extends FragmentPollBinding implements ClickHandler.ClickListener {
    /**
     * Maps views that take no bound values to fixed slots 12 to 15 of the array mapBindings fills,
     * so the constructor can pass them to the superclass by index next to the bound views in slots
     * 0 to 11.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvPollRemainingTime, 12);
        sViewsWithIds.put(R.id.view, 13);
        sViewsWithIds.put(R.id.pollHeaderGroup, 14);
        sViewsWithIds.put(R.id.pollAnswerGroup, 15);
    }

    /**
     * Dirty bits: 0x1 pollState, 0x2 pollStats, 0x4 pollStarted, 0x8 pollOpen, 0x10 pollDetail,
     * matching LiveData local ids 0 to 4 in onFieldChange, then 0x20 for the view model variable
     * and 0x40 for a full invalidation. Starting at -1L marks everything dirty until the
     * constructor's invalidateAll replaces it with 0x40.
     */
    private long mDirtyFlags = -1L;

    @Nullable
    private final View.OnClickListener mCallback19;
    @Nullable
    private final View.OnClickListener mCallback18;

    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public PollDetailBinding(@Nullable final androidx.databinding.DataBindingComponent bindingComponent,
            @NonNull final View root) {
        // 16 is the slot count: indices 0 to 11 for views with bound expressions and 12 to 15 from
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, null, sViewsWithIds));
    }

    private PollDetailBinding(final androidx.databinding.DataBindingComponent bindingComponent, final View root,
            final Object[] bindings) {
        // The 5 tells the base class how many LiveData local fields to track, one for each id from
        // 0 to 4 that onFieldChange handles.
        super(bindingComponent, root, 5, (android.widget.Button) bindings[11], (android.widget.Button) bindings[10],
                (androidx.constraintlayout.widget.ConstraintLayout) bindings[6], (android.widget.ImageView) bindings[7],
                (androidx.constraintlayout.widget.Group) bindings[15],
                (androidx.constraintlayout.widget.Group) bindings[14],
                (androidx.constraintlayout.widget.Group) bindings[5], (androidx.recyclerview.widget.RecyclerView) bindings[4],
                (androidx.recyclerview.widget.RecyclerView) bindings[3], (android.widget.TextView) bindings[9],
                (android.widget.TextView) bindings[8], (android.widget.TextView) bindings[1],
                (android.widget.TextView) bindings[12], (android.widget.TextView) bindings[2], (android.view.View) bindings[13]
        );
        // Clears the tags mapBindings used to find each bound view, so those markers don't stay on
        // the views.
        this.btnSubmit.setTag(null);
        this.btnOpenPoll.setTag(null);
        this.pollLayout.setTag(null);
        this.ivPollIcon.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.resultGroup.setTag(null);
        this.rvOptions.setTag(null);
        this.rvStats.setTag(null);
        this.tvCorrectAnswer.setTag(null);
        this.tvPollResult.setTag(null);
        this.tvPollTitle.setTag(null);
        this.tvQuestionType.setTag(null);
        setRootTag(root);
        // listeners
        this.mCallback19 = new ClickHandler(this, 2);
        this.mCallback18 = new ClickHandler(this, 1);
        invalidateAll();
    }

    /**
     * Assigns 0x40 rather than ORing it, which replaces any earlier bits; because 0x40 is part of
     * every mask in executeBindings, the next pass recomputes every view and reattaches the click
     * listeners.
     */
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x40L;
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
    public void setViewModel(@Nullable final LiveClassViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(VARIABLE_VIEW_MODEL);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDataQuestion((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeDataStats((androidx.lifecycle.LiveData<com.galridex.reader.models.PollAnswerStats>) object, fieldId);
            case 2 :
                return onChangeDataCorrect((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeDataResult((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeDataDetail((androidx.lifecycle.LiveData<com.galridex.reader.models.PollDetail>) object, fieldId);
        }
        return false;
    }
    /**
     * Sets 0x1, the bit of the pollState value registered under local id 0, but only for fieldId
     * 0, a change of the whole value; the four handlers below follow the same pattern for bits 0x2
     * to 0x10.
     */
    private boolean onChangeDataQuestion(androidx.lifecycle.LiveData<java.lang.String> DataQuestion, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataStats(androidx.lifecycle.LiveData<com.galridex.reader.models.PollAnswerStats> DataStats, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataCorrect(androidx.lifecycle.LiveData<java.lang.Boolean> DataCorrect, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataResult(androidx.lifecycle.LiveData<java.lang.Boolean> DataResult, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataDetail(androidx.lifecycle.LiveData<com.galridex.reader.models.PollDetail> DataDetail, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes and clears the mask in one locked step, so a change that arrives while views are
        // being written sets a new bit and leads to another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dataPollStateGetValue = null;
        com.galridex.reader.models.PollAnswerStats dataPollStatsGetValue = null;
        java.util.List<java.lang.String> dataPollStatsCorrectAnswers = null;
        java.lang.String dataPollDetailType = null;
        boolean dataPollDetailIncludeInLeaderBoard = false;
        androidx.lifecycle.LiveData<java.lang.String> dataPollState = null;
        androidx.lifecycle.LiveData<com.galridex.reader.models.PollAnswerStats> dataPollStats = null;
        int dataStartedViewVISIBLEViewGONE = 0;
        int dataOpenViewGONEViewVISIBLE = 0;
        boolean dataOpen = false;
        androidx.lifecycle.LiveData<com.galridex.reader.models.PollDetail> dataPollDetail = null;
        boolean dataStarted = false;
        int dataPollDetailPollNumber = 0;
        com.galridex.reader.models.PollDetail dataPollDetailGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> dataPollStarted = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> dataPollOpen = null;
        java.lang.Boolean dataPollStartedGetValue = null;
        java.lang.Boolean dataPollOpenGetValue = null;
        LiveClassViewModel viewModel = this.viewModel;

        // 0x7f covers bits 0x1 through 0x40, so any dirty input enters here; pollState's value is
        // read on every such pass because four of the view groups below use it.
        if ((dirtyFlags & 0x7fL) != 0) {


                if (viewModel != null) {
                    // read viewModel.pollState
                    dataPollState = viewModel.getPollState();
                }
            // Observes pollState under local id 0 so its changes return through onFieldChange case
            // 0; with no view model the registration is given null.
            updateLiveDataRegistration(0, dataPollState);


            if (dataPollState != null) {
                // read viewModel.pollState.getValue()
                dataPollStateGetValue = dataPollState.getValue();
            }

            // 0x63 combines pollState, pollStats, view model and invalidation, the inputs of
            // setCorrectAnswerText; the answer list stays null without a view model or a stats
            // value.
            if ((dirtyFlags & 0x63L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.pollStats
                        dataPollStats = viewModel.getPollStats();

                    }
                updateLiveDataRegistration(1, dataPollStats);


                if (dataPollStats != null) {
                    // read viewModel.pollStats.getValue()
                    dataPollStatsGetValue = dataPollStats.getValue();
                }


                    if (dataPollStatsGetValue != null) {
                        // read viewModel.pollStats.getValue().getCorrectAnswers()
                        dataPollStatsCorrectAnswers = dataPollStatsGetValue.getCorrectAnswers();
                    }
            }

            // 0x6d combines pollState, pollStarted, pollOpen, view model and invalidation, the
            // inputs of setLayoutVisibility. safeUnbox turns a null Boolean into false, so with no
            // view model rvOptions becomes GONE and rvStats VISIBLE.
            if ((dirtyFlags & 0x6dL) != 0) {


                    if (viewModel != null) {
                        // read viewModel.pollStarted
                        dataPollStarted = viewModel.getPollStarted();
                        // read viewModel.pollOpen
                        dataPollOpen = viewModel.getPollOpen();
                    }
                updateLiveDataRegistration(2, dataPollStarted);
                updateLiveDataRegistration(3, dataPollOpen);


                if (dataPollStarted != null) {
                    // read viewModel.pollStarted.getValue()
                    dataPollStartedGetValue = dataPollStarted.getValue();
                }
                if (dataPollOpen != null) {
                    // read viewModel.pollOpen.getValue()
                    dataPollOpenGetValue = dataPollOpen.getValue();
                }


                // read safeUnbox(viewModel.pollStarted.getValue())
                dataStarted = ViewDataBinding.safeUnbox(dataPollStartedGetValue);
                // read safeUnbox(viewModel.pollOpen.getValue())
                dataOpen = ViewDataBinding.safeUnbox(dataPollOpenGetValue);
                if((dirtyFlags & 0x64L) != 0) {
                    if(dataStarted) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                if((dirtyFlags & 0x68L) != 0) {
                    if(dataOpen) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }


                    // read safeUnbox(viewModel.pollStarted.getValue()) ? View.VISIBLE : View.GONE
                    dataStartedViewVISIBLEViewGONE = ((dataStarted) ? (android.view.View.VISIBLE) : (android.view.View.GONE));


                    // read safeUnbox(viewModel.pollOpen.getValue()) ? View.GONE : View.VISIBLE
                    dataOpenViewGONEViewVISIBLE = ((dataOpen) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // 0x71 combines pollDetail, pollState, view model and invalidation, the inputs of
            // setPollResultVisibility; includeInLeaderBoard stays false when there is no detail
            // value.
            if ((dirtyFlags & 0x71L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.pollDetail
                        dataPollDetail = viewModel.getPollDetail();
                    }
                updateLiveDataRegistration(4, dataPollDetail);


                if (dataPollDetail != null) {
                    // read viewModel.pollDetail.getValue()
                    dataPollDetailGetValue = dataPollDetail.getValue();
                }

                    // Type and poll number feed only the 0x70 group, which leaves out pollState,
                    // so a change of pollState alone (0x1) skips these reads; without a detail
                    // value they stay null and 0.
                    if ((dirtyFlags & 0x70L) != 0) {
                        if (dataPollDetailGetValue != null) {
                            // read viewModel.pollDetail.getValue().getType()
                            dataPollDetailType = dataPollDetailGetValue.getType();
                            // read viewModel.pollDetail.getValue().getPollNumber()
                            dataPollDetailPollNumber = dataPollDetailGetValue.getPollNumber();
                        }
                    }




                if (dataPollDetailGetValue != null) {
                    // read viewModel.pollDetail.getValue().getIncludeInLeaderBoard()
                    dataPollDetailIncludeInLeaderBoard = dataPollDetailGetValue.getIncludeInLeaderBoard();
                }
            }
        }
        // Listeners are attached only on full invalidation: they read this.viewModel when clicked,
        // so a new view model needs no reattachment.
        if ((dirtyFlags & 0x40L) != 0) {

            this.btnSubmit.setOnClickListener(mCallback19);
            this.btnOpenPoll.setOnClickListener(mCallback18);
        }
        // Example: if only pollOpen changed, dirtyFlags is 0x8, which passes 0x7f, 0x6d and 0x68
        // but not 0x61, 0x63, 0x64, 0x70 or 0x71, so only pollLayout and rvStats are rewritten.
        if ((dirtyFlags & 0x6dL) != 0) {

            PollBindingsKt.setLayoutVisibility(this.pollLayout, dataStarted, dataOpen, dataPollStateGetValue);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            PollBindingsKt.setPollIcon(this.ivPollIcon, dataPollStateGetValue);
            PollBindingsKt.setGroupVisibility(this.resultGroup, dataPollStateGetValue);
            PollBindingsKt.setPollResultText(this.tvPollResult, dataPollStateGetValue);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            // rvOptions shows once the poll has started and rvStats hides while it is open, so a
            // started poll that is not open shows both lists.
            this.rvOptions.setVisibility(dataStartedViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            this.rvStats.setVisibility(dataOpenViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x63L) != 0) {

            PollBindingsKt.setCorrectAnswerText(this.tvCorrectAnswer, dataPollStateGetValue, dataPollStatsCorrectAnswers);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            PollBindingsKt.setPollTitle(this.tvPollTitle, dataPollDetailPollNumber);
            PollBindingsKt.setQuestionTypeText(this.tvQuestionType, dataPollDetailType);
        }
        if ((dirtyFlags & 0x71L) != 0) {

            // tvQuestionType gets both the type text from the 0x70 group and this visibility call,
            // which also depends on pollState.
            PollBindingsKt.setPollResultVisibility(this.tvQuestionType, dataPollStateGetValue, dataPollDetailIncludeInLeaderBoard);
        }
    }

    @Override
    public final void _internalCallbackOnClick(final int sourceId , final android.view.View callbackArg_0) {
        switch(sourceId) {
                case 1: {
                    // viewModel != null
                    boolean viewModelJavaLangObjectNull = false;
                    // viewModel
                    LiveClassViewModel viewModel = this.viewModel;



                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    if (viewModelJavaLangObjectNull) {




                        viewModel.markPollOpen();
                    }
                    break;
                }
                case 2: {
                    // viewModel != null
                    boolean viewModelJavaLangObjectNull = false;
                    // viewModel
                    LiveClassViewModel viewModel = this.viewModel;



                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    if (viewModelJavaLangObjectNull) {




                        viewModel.markSubmitting();
                    }
                    break;
                }
        }
    }
}
