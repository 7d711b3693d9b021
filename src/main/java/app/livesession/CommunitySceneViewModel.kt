/*
 * Fetches a community scene URL once per call and exposes the outcome through two read-only
 * LiveData streams. fetchSceneUrl runs the request in viewModelScope, so it is cancelled when the
 * ViewModel is cleared. A success posts the URL and an error posts its message; any other response
 * is ignored.
 */
package app.livesession

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.retrofit.NetworkResponse

import kotlinx.coroutines.launch

import app.common.BooleanLiveData
import network.RetrofitClient

class CommunitySceneViewModel(application: Application) : AndroidViewModel(application)  {
    /**
     * Has no initial value, so observers receive nothing until a successful response carries a
     * non-null scenesUrl.
     */
    private val sceneUrl = MutableLiveData<String>()
    private val errorMessage = MutableLiveData("")
    fun fetchSceneUrl() {
        viewModelScope.launch {
            val apiInterface = RetrofitClient.communityRetrofit().create(ApiInterface::class.java)
            when(val status = apiInterface.fetchSceneUrl()){
                is NetworkResponse.Success -> {
                    status.body!!.scenesUrl?.let { sceneUrl.setValue(it) }

                }
                is NetworkResponse.Error -> {
                    status.error.message?.let { errorMessage.setValue(it) }
                }
                else -> {

                }
            }

        }
    }

    fun getSceneUrl(): LiveData<String> = sceneUrl
    fun getErrorMessage(): LiveData<String> = errorMessage
}
