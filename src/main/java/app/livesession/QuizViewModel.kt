/*
 * Holds the state of a quiz summary screen: the raw summary list, its mapped display form, the
 * selected quiz, the header and language key, and loading, retry, empty and error flags. Each
 * setter writes one holder, and the matching getter exposes it read-only as LiveData or StateFlow.
 * setQuizSummaryData is the only setter that feeds two holders, so the raw and mapped lists stay
 * in step.
 */
package app.livesession

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.galridex.reader.models.QuizSummaryDataModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import mapper.mapQuizSummary
import app.common.BooleanLiveData as FlagLiveData

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    private val quizSummaryData = MutableLiveData<List<QuizSummaryDataModel>>()
    private val selectedQuiz = MutableLiveData<QuizSummaryDataModel>()
    /**
     * Holds whatever mapQuizSummary returns for each model, one item per input, in the same order.
     */
    private val quizSummaries = MutableStateFlow<List<Any>>(emptyList())
    private val headerName = MutableStateFlow("")
    private val languageKey = MutableLiveData("")
    private val refreshEvent = FlagLiveData()
    private val isLoading = MutableLiveData(false)
    private val errorEvent = FlagLiveData()
    private val retryEnabled = MutableLiveData(false)
    private val emptyState = MutableLiveData(false)
    private val navigateEvent = FlagLiveData()

    /**
     * Only sets the flag to true; no method in this class sets refreshEvent back.
     */
    fun triggerRefresh() {
        refreshEvent.value = true
    }

    /**
     * Only sets the flag to true; no method in this class sets navigateEvent back.
     */
    fun triggerNavigate() {
        navigateEvent.value = true
    }


    fun setLanguageKey(languageKey: String) {
        this.languageKey.value = languageKey
    }

    fun setSelectedQuiz(quizSummaryDataModel: QuizSummaryDataModel) {
        selectedQuiz.value = quizSummaryDataModel
    }

    fun setHeaderName(headerName: String) {
        this.headerName.value = headerName
    }

    /**
     * Stores the raw list first, then replaces the mapped list, so both reflect the same input.
     */
    fun setQuizSummaryData(quizSummaryData: List<QuizSummaryDataModel>) {
        this.quizSummaryData.value = quizSummaryData
        mapQuizSummaries(quizSummaryData)
    }

    private fun mapQuizSummaries(quizSummaryData: List<QuizSummaryDataModel>) {
        quizSummaries.value = quizSummaryData.map { mapQuizSummary(it) }
    }

    fun setLoading(flag: Boolean) {
        isLoading.value = flag
    }

    fun setRetryEnabled(flag: Boolean) {
        retryEnabled.value = flag
    }

    fun setEmptyState(flag: Boolean) {
        emptyState.value = flag
    }

    fun setErrorState(error: Boolean) {
        errorEvent.value = error
    }

    fun getLanguageKey(): LiveData<String> = languageKey

    fun getSelectedQuiz(): LiveData<QuizSummaryDataModel> = selectedQuiz
    fun getRefreshEvent(): LiveData<Boolean> = refreshEvent

    fun getQuizSummaries() = quizSummaries.asStateFlow()
    fun getIsLoading(): LiveData<Boolean> = isLoading
    fun getHeaderName() = headerName.asStateFlow()
    fun getErrorEvent(): LiveData<Boolean> = errorEvent
    fun getRetryEnabled(): LiveData<Boolean> = retryEnabled
    fun getEmptyState(): LiveData<Boolean> = emptyState
    fun getNavigateEvent(): LiveData<Boolean> = navigateEvent
    fun getQuizSummaryData(): LiveData<List<QuizSummaryDataModel>> = quizSummaryData

    /**
     * setQuizSummaryData must have run first, because the stored list is read with !!. Returns the
     * first quiz whose sectionName matches exactly, or null if none does.
     */
    fun findQuizBySection(sectionName: String): QuizSummaryDataModel? {
        return getQuizSummaryData()
            .value!!
            .firstOrNull { it.sectionName == sectionName }
    }
}
