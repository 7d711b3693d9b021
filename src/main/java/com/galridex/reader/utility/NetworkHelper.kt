package com.galridex.reader.utility

import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.retrofit.ApiInterface
import network.RetrofitClient
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The start screen's calls with a callback: the IP lookup's answer, and the install campaign's
 * UTM parameters sent to the server.
 */
object NetworkHelper {

    interface IpInfoCallback {
        fun onFailure(apiError: ApiError)
        fun onSuccess(response: JSONObject)
    }

    interface UtmCallback {
        fun onSuccess(successResponse: String)
        fun onFailure(error: ApiError)
    }

    /** Records that the app was installed from a campaign (GET campaign/public/campaignClicks). */
    fun sendUtmParams(source: String, medium: String, content: String, campaign: String, callback: UtmCallback) {
        RetrofitClient.getClient().create(ApiInterface::class.java)
            .updateUtmParamsForTracking(source, medium, content, campaign)
            .enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    val body = response.body()
                    if (response.isSuccessful && body != null) callback.onSuccess(body)
                    else callback.onFailure(ApiError(code = response.code(), errorMessage = response.message()))
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    callback.onFailure(ApiError(code = 0, errorMessage = t.message))
                }
            })
    }
}
