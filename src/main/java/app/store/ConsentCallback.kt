package app.store

import android.util.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Answer to the marketing-consent profile update. The sheet is gone by then, so the outcome is
 * only logged.
 */
class ConsentCallback : Callback<Void> {
    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        if (response.isSuccessful) {
            Log.d("ConsentCallback", "marketing consent saved")
        } else {
            Log.w("ConsentCallback", "marketing consent not saved: HTTP ${response.code()}")
        }
    }

    override fun onFailure(call: Call<Void>, t: Throwable) {
        Log.w("ConsentCallback", "marketing consent not saved", t)
    }
}
