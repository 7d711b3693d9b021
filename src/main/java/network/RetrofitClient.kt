package network

import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.retrofit.NetworkResponseAdapterFactory
import com.galridex.reader.utility.ApiConfig
import com.galridex.reader.utility.AppConfig
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Retrofit for the API at BASE_URL. Each request carries the session's parameters, as the legacy
 * client's requests do.
 */
object RetrofitClient {

    @JvmStatic
    fun getClient(): Retrofit = build(AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name))

    /** Retrofit for the community API: the setting "reader.COMMUNITY_URL", else the app's API. */
    @JvmStatic
    fun communityRetrofit(): Retrofit =
        build(System.getProperty("reader.COMMUNITY_URL") ?: AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name))

    private fun build(baseUrl: String): Retrofit {
        val http = OkHttpClient.Builder().addInterceptor { chain ->
            val app = ApplicationLevel.getInstance()
            val url = chain.request().url.newBuilder()
                .addQueryParameter("orgId", app.orgId)
                .addQueryParameter("userId", app.userId)
                .addQueryParameter("authToken", app.authToken)
                .addQueryParameter("mobile", "mobile")
                .addQueryParameter("os", "android")
                .addQueryParameter("version", app.appVersion)
                .build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(http)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(NetworkResponseAdapterFactory())
            // Callbacks run on the main thread, as Retrofit does on Android by itself.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
    }
}
