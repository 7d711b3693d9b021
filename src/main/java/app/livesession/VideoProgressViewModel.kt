/*
 * Tracks playback progress for a video and syncs watch time with the server. setProgress records
 * position, length and watched time from the player. updateWatchTime posts the current time and
 * seek time, and on success overwrites currentWatchTime and timeRemaining with the server's
 * values.
 */
package app.livesession

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.galridex.reader.models.UpdateTimeResponse
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.retrofit.NetworkResponse

import kotlinx.coroutines.launch

import network.RetrofitClient

class VideoProgressViewModel(application: Application) : AndroidViewModel(application) {
    private val seekPosition = MutableLiveData<Double>(0.0)
    private val duration = MutableLiveData<Double>(0.0)
    private val currentWatchTime = MutableLiveData(0.0)
    /**
     * Has no initial value, so observers see nothing until a successful response includes
     * timeRemaining.
     */
    private val timeRemaining = MutableLiveData<Int>()

    fun getTimeRemaining(): LiveData<Int> = timeRemaining

    fun setProgress(position: Double, length: Double, watched: Double) {
        seekPosition.value = position
        duration.value = length
        currentWatchTime.value = watched
    }

    fun updateWatchTime(courseId: String, itemId: String, time: String, seekTime: String) {

        viewModelScope.launch {
            val apiInterface = RetrofitClient.getClient().create(ApiInterface::class.java)
            // The request body carries itemId, time, videoSeekTime and a fixed apiVersion of 2,
            // all as strings.
            val hashMap: HashMap<String, String> = HashMap()
            hashMap["itemId"] = itemId
            hashMap["time"] = time
            hashMap["apiVersion"] = "2"
            hashMap["videoSeekTime"] = seekTime
            val status = apiInterface.updateTime(courseId, hashMap)
            // Each field is applied only when it is present in the response; an error leaves all
            // values unchanged.
            when(status){
                is NetworkResponse.Success -> {
                    (status.body as UpdateTimeResponse?)?.currentWatchTime?.let { currentWatchTime.value = it.toDouble() }
                    (status.body as UpdateTimeResponse?)?.timeRemaining?.let { timeRemaining.value = it.toInt() }
                }
                is NetworkResponse.Error -> {

                }
            }

        }
    }

    fun getSeekPosition(): LiveData<Double> = seekPosition

    fun getDuration(): LiveData<Double> = duration

    fun getCurrentWatchTime(): LiveData<Double> = currentWatchTime
}
