package viewmodel

import android.app.Application
import android.os.Looper

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.galridex.reader.home.livesessions.LiveSessionsIntent
import com.galridex.reader.mvi.MviViewModel

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import sessions.LiveSessionsViewState

/**
 * A view model that takes the screen's intents and gives back its view state, plus one-off
 * events (animations and the like).
 */
abstract class BaseViewModel(application: Application) : AndroidViewModel(application),
    MviViewModel<LiveSessionsViewState> {

    private val state = MutableLiveData<LiveSessionsViewState>()
    private val events = MutableSharedFlow<Any>(extraBufferCapacity = 16)

    /** The latest view state; the screen renders each one. */
    override val viewState: LiveData<LiveSessionsViewState> = state

    /** One-off events for the screen. */
    fun events(): SharedFlow<Any> = events.asSharedFlow()

    /** Safe from any thread; the screen sees the state on the main thread. */
    fun setViewState(state: LiveSessionsViewState) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.state.value = state
        } else {
            this.state.postValue(state)
        }
    }

    /** Entry point for the screen's intents. */
    fun processIntent(intent: LiveSessionsIntent) {
        onViewEvent(intent)
    }

    open fun onViewEvent(viewEvent: LiveSessionsIntent) {
    }

    protected fun emitEvent(event: Any) {
        events.tryEmit(event)
    }
}
