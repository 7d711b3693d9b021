// Stand-in for the Dyte UI kit's meeting-screen view model (io.dyte:uikit; no registry serves Dyte): start()
// joins the meeting built by DyteUIKitBuilder and reports the screen's state (Loading, then GroupCall, or
// Error without a token; Left once the room is left). Called members only.
package dyte.io.uikit.screens

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dyte.io.uikit.DyteUIKitBuilder
import io.dyte.core.DyteMobileClient
import io.dyte.core.listeners.DyteMeetingRoomEventsListener
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class DyteMeetingViewModel : ViewModel() {
    sealed class UIState {
        class Error(val exception: Exception) : UIState()
        object Loading : UIState()
        object GroupCall : UIState()
        object Webinar : UIState()
        object MeetingEnded : UIState()
        object Left : UIState()
    }

    val meeting: DyteMobileClient = DyteUIKitBuilder.uiKit.meeting
    val state: LiveData<UIState> = MutableLiveData()
    val messages: SharedFlow<String> = MutableSharedFlow()
    val loading: LiveData<Boolean> = MutableLiveData(false)

    fun start() {
        (loading as MutableLiveData).value = true
        (state as MutableLiveData).value = UIState.Loading
        meeting.addMeetingRoomEventsListener(object : DyteMeetingRoomEventsListener {
            override fun onMeetingRoomLeaveCompleted() { state.value = UIState.Left }
            override fun onMeetingEnded() { state.value = UIState.MeetingEnded }
        })
        // joining takes a moment: the result comes on a later turn of the main thread
        Handler(Looper.getMainLooper()).post {
            try {
                meeting.joinRoom()
                state.value = UIState.GroupCall
            } catch (e: Exception) {
                state.value = UIState.Error(e)
            }
            loading.value = false
        }
    }
}
