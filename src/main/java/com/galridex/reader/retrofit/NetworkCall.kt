/*
 * Wraps a Retrofit Call so that each response reaches the caller as a successful Response whose
 * body is a NetworkResponse. That body is Success with the parsed body for 2xx statuses, or Error
 * carrying an ApiError and the status code. The control methods delegate straight to the wrapped
 * call. enqueue routes results through ErrorHandlingCallback, which also turns transport failures
 * into Error values with codes from ErrorTypes, and convertErrorBody builds the ApiError for both
 * execute and enqueue.
 */
package com.galridex.reader.retrofit

import android.util.Log
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.R.string as StringRes
import errors.ErrorTypes
import java.io.IOException
import java.net.ConnectException
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NetworkCall(private val delegate: Call<Any>) : Call<Any> {

    val tag = "NetworkCall"

    /** The error reply's "message", with its HTTP status. */
    fun convertErrorBody(response: Response<Any>): ApiError {
        // string() reads and closes the OkHttp body, so the error body can be read only once per
        // response, and a second read fails.
        val text = response.errorBody()?.string()
        // For example, the text {"message":"Bad token"} gives Bad token. A JSON object without
        // message falls back to the whole text, and non-JSON text throws JSONException and is used
        // as it is. A missing error body parses an empty string, which throws, so the message is
        // null.
        val message = try { org.json.JSONObject(text ?: "").optString("message", text ?: "") } catch (e: org.json.JSONException) { text }
        // The reply's own fields (its code, type and message), when it is a JSON object.
        val body = try { com.google.gson.Gson().fromJson(text, ApiError::class.java) } catch (e: RuntimeException) { null }
        return ApiError(response.code(), message, errorBody = body)
    }

    override fun clone(): Call<Any> {
        // The clone wraps a fresh copy of the delegate, so it keeps the NetworkResponse conversion
        // and can be run again.
        return NetworkCall(delegate.clone())
    }

    override fun enqueue(callback: Callback<Any>) {
        // Callers receive this NetworkCall, not the delegate, as the call argument of their
        // callback.
        delegate.enqueue(ErrorHandlingCallback(callback, this))

    }

    override fun execute(): Response<Any> {
        val response = delegate.execute()
        // Response.success builds a synthetic 200 response, so the real HTTP status survives only
        // as the code inside NetworkResponse.Error. Exceptions thrown by delegate.execute are not
        // caught here.
        return Response.success(if (response.isSuccessful) NetworkResponse.Success(response.body()) else NetworkResponse.Error(convertErrorBody(response), response.code()))
    }

    override fun isCanceled(): Boolean {
        return delegate.isCanceled
    }

    override fun isExecuted(): Boolean {
        return delegate.isExecuted
    }

    override fun request(): Request {
        return delegate.request()
    }

    override fun timeout(): Timeout {
        return delegate.timeout()
    }

    override fun cancel() {
        delegate.cancel()
    }
    class ErrorHandlingCallback(val callback: Callback<Any>, val networkCall: NetworkCall) :
        Callback<Any> {

        override fun onFailure(call: Call<Any>, throwable: Throwable) {

            Log.d(networkCall.tag, "onFailure: ${throwable.message}")
            // ConnectException is itself an IOException, so this test must come first. It reports
            // no internet only when the device also has no network; otherwise the failure falls
            // through to the generic network error.
            if (throwable is ConnectException && !AppUtils.isNetworkAvailable(ApplicationLevel.getInstance())) {
                // network unavailable
                callback.onResponse(
                    networkCall,
                    Response.success(
                        NetworkResponse.Error(
                            ApiError(null,ApplicationLevel.getInstance().getLocalizedString(StringRes.no_internet_connection2,"no_internet_connection2")),
                            ErrorTypes.noInternetCode()
                        )
                    )
                )
            } else if (throwable is IOException) {
                // network error
                callback.onResponse(
                    networkCall,
                    Response.success(NetworkResponse.Error(ApiError(null,throwable.message.toString()), ErrorTypes.networkErrorCode()))
                )
            } else {
                // unknown error
                callback.onResponse(
                    networkCall,
                    Response.success(NetworkResponse.Error(ApiError(null,throwable.message.toString()), ErrorTypes.unknownErrorCode()))
                )
            }
        }

        override fun onResponse(call: Call<Any>, response: Response<Any>) {

            val body = response.body()
            val code = response.code()
            val error = response.errorBody()

            if (response.isSuccessful) {
                // Success may hold a null body, for example on a 204 reply.
                callback.onResponse(networkCall, Response.success(NetworkResponse.Success(body)))
            } else {
                callback.onResponse(networkCall,
                    Response.success(NetworkResponse.Error(networkCall.convertErrorBody(response),response.code())))
            }
        }

    }
}
