/*
 * Holds one loading flag that any holder of this view model sets through setLoading and observes
 * through the read-only loading LiveData.
 */
package app.livesession

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.common.BooleanLiveData

class LoadingViewModel(application: Application) : AndroidViewModel(application) {

    private val _loading = BooleanLiveData()
    val loading: LiveData<Boolean> get() = _loading

    fun setLoading(value: Boolean) {
        _loading.value = value
    }
}
