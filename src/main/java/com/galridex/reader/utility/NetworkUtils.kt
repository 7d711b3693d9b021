/*
 * Wraps the two live-session server calls so that each caller gets exactly one callback method.
 * Each public method first checks its ids, and when one is missing it fails at once without making
 * a request. Otherwise it hands the Retrofit call to enqueue, which maps a successful response
 * with a body to onSuccess. Any other response, an empty body or a transport failure goes to
 * onFailure as an ApiError.
 */
package com.galridex.reader.utility

import com.galridex.reader.models.ZoomMeetingResponse
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.retrofit.ApiInterface
import network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The live-session calls: joining a session's meeting and registering for a free session.
 */
object NetworkUtils {

    interface MeetingCallback {
        fun onSuccess(response: ZoomMeetingResponse)
        fun onFailure(error: ApiError)
    }

    interface ResponseCallback {
        fun onSuccess(response: String)
        fun onFailure(error: ApiError)
    }

    private fun api(): ApiInterface = RetrofitClient.getClient().create(ApiInterface::class.java)

    /**
     * A 2xx answer with a null body still counts as a failure and carries the HTTP code and status
     * message; a network or conversion failure reports code 0 with the throwable's message.
     */
    private fun <T> enqueue(call: Call<T>, success: (T) -> Unit, failure: (ApiError) -> Unit) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                if (response.isSuccessful && body != null) success(body)
                else failure(ApiError(code = response.code(), errorMessage = response.message()))
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                failure(ApiError(code = 0, errorMessage = t.message))
            }
        })
    }

    /** The meeting to join for a live session. */
    @JvmStatic
    fun fetchMeetingDetails(liveSessionId: String?, callback: MeetingCallback) {
        // A missing id fails synchronously, before this method returns, with code 0 and no request
        // made.
        if (liveSessionId.isNullOrEmpty()) {
            callback.onFailure(ApiError(code = 0, errorMessage = "no live session"))
            return
        }
        enqueue(api().getZoomMeetingInfo(liveSessionId), callback::onSuccess, callback::onFailure)
    }

    /** Registers the signed-in user (userId) for a free live session. */
    @JvmStatic
    fun registerForFreeSession(liveSessionId: String?, userId: String?, callback: ResponseCallback) {
        // If either id is missing, the callback gets code 401 at once and nothing is sent.
        if (liveSessionId.isNullOrEmpty() || userId.isNullOrEmpty()) {
            callback.onFailure(ApiError(code = 401, errorMessage = "not logged in"))
            return
        }
        enqueue(api().registerFreeUserInLiveSession(liveSessionId, "free"), callback::onSuccess, callback::onFailure)
    }
}
