/*
 * Holds three independent boolean flags, each starting false and exposed as read-only LiveData.
 * Visibility can be set either way, but markComplete and markError only ever set their flag to
 * true; nothing here clears them.
 */
package app.livesession

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class FlagViewModel(application: Application) : AndroidViewModel(application) {

    private val isVisible = MutableLiveData(false)
    private val isError = MutableLiveData(false)
    private val isComplete = MutableLiveData(false)

    fun getVisible(): LiveData<Boolean> = isVisible
    fun setVisible(flag: Boolean) {
        isVisible.value = flag
    }

    fun markComplete() {
        isComplete.value = true
    }

    fun markError() {
        isError.value = true
    }

    fun getError(): LiveData<Boolean> = isError

    fun getComplete(): LiveData<Boolean> = isComplete
}
