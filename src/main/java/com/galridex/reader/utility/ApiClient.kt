package com.galridex.reader.utility

import app.feed.StoreSection
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.entities.StoreHomeEntity
import com.galridex.reader.home.livesessions.LiveSessionApiModel
import com.galridex.reader.models.ContinueWatchingResponse
import com.galridex.reader.models.HomeFeedResponse
import com.galridex.reader.models.IPInfo
import com.galridex.reader.models.LiveSessionsListResponse
import com.galridex.reader.models.SubFilterResponse
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.retrofit.ApiInterface
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import network.RetrofitClient
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The API calls that the screens make with a callback: each answers onSuccess with the body, or
 * onError with the failure (the HTTP status, or 0 when the server could not be reached).
 */
object ApiClient {

    interface MembershipCallback {
        fun onSuccess(membership: MembershipModel)
        fun onError(error: ApiError)
    }

    interface IpInfoCallback {
        fun onIpInfo(ipInfoJson: JSONObject)
        fun onError(error: ApiError)
    }

    interface ResponseCallback {
        fun onSuccess(response: String)
        fun onError(error: ApiError)
    }

    interface HomeFeedCallback {
        fun onSuccess(response: HomeFeedResponse)
        fun onError(error: ApiError)
    }

    interface SubFilterCallback {
        fun onSuccess(subFilterResponse: SubFilterResponse)
        fun onError(error: ApiError)
    }

    interface LiveSessionsCallback {
        fun onSuccess(response: LiveSessionsListResponse)
        fun onError(error: ApiError)
    }

    interface ContinueWatchingCallback {
        fun onSuccess(continueWatchingResponse: ContinueWatchingResponse)
        fun onError(error: ApiError)
    }

    interface Callback<T> {
        fun onSuccess(result: T)
        fun onError(error: ApiError)
    }

    interface UserDataCallback {
        fun onSuccess(userData: String)
        fun onError(error: ApiError)
    }

    private fun api(): ApiInterface = RetrofitClient.getClient().create(ApiInterface::class.java)

    /** Runs call, handing its body to success or its failure to error. */
    private fun <T> enqueue(call: Call<T>, success: (T) -> Unit, error: (ApiError) -> Unit) {
        call.enqueue(object : retrofit2.Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                if (response.isSuccessful && body != null) success(body)
                else error(ApiError(code = response.code(), errorMessage = response.message()))
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                error(ApiError(code = 0, errorMessage = t.message))
            }
        })
    }

    @JvmStatic
    fun fetchMembership(callback: MembershipCallback) {
        enqueue(api().getMembership(), callback::onSuccess, callback::onError)
    }

    /** Where the user is, as the IP lookup tells it. */
    @JvmStatic
    fun fetchIpInfo(callback: IpInfoCallback) {
        enqueue(api().getIPInfo(), { info: IPInfo -> callback.onIpInfo(JSONObject(Gson().toJson(info))) }, callback::onError)
    }

    /** Logs in with an e-mail and password; answers the login response. */
    @JvmStatic
    fun loginWithEmail(email: String, password: String, callback: ResponseCallback) {
        enqueue(api().login_(email = email, password = password), callback::onSuccess, callback::onError)
    }

    /** The signed-in user's data (user/getById). */
    @JvmStatic
    fun fetchUserData(callback: UserDataCallback) {
        enqueue(api().getUserData(), callback::onSuccess, callback::onError)
    }

    /** The store's top-level categories. */
    @JvmStatic
    fun loadCategories(callback: Callback<List<StoreCategoryEntity>>) {
        fetchCategories(hashMapOf("level" to "1"), callback)
    }

    /** The sub-categories of category (the level below it). */
    @JvmStatic
    fun fetchCategory(callback: Callback<List<StoreCategoryEntity>>, category: StoreCategoryEntity) {
        fetchCategories(hashMapOf("level" to (category.level + 1).toString(), "parent" to category.title.orEmpty()), callback)
    }

    private fun fetchCategories(options: HashMap<String, String>, callback: Callback<List<StoreCategoryEntity>>) {
        val type = object : TypeToken<List<StoreCategoryEntity>>() {}.type
        enqueue(api().getCategoryData(ApplicationLevel.getInstance().getOrgId(), options),
            { array -> callback.onSuccess(Gson().fromJson<List<StoreCategoryEntity>>(array, type)) }, callback::onError)
    }

    /** Redeems a credit code (creditcodes/redeem); answers the JSON text with "response" and "error". */
    @JvmStatic
    fun redeemCoupon(code: String, callback: ResponseCallback) {
        enqueue(api().redeemCreditCode(code), callback::onSuccess, callback::onError)
    }

    /** The user's wallet entries, newest first (users/wallet/transactions/get); "data[].balance". */
    @JvmStatic
    fun fetchUserCredits(params: Map<String, String>, callback: ResponseCallback) {
        enqueue(api().getUserCredits(params), callback::onSuccess, callback::onError)
    }

    /** The user's notifications, newest first (users/notifications/get); "data[].message", "data[].createdDate". */
    fun fetchNotifications(callback: ResponseCallback) {
        enqueue(api().getNotifications(), callback::onSuccess, callback::onError)
    }

    @JvmStatic
    fun fetchHomeFeed(callback: HomeFeedCallback) {
        enqueue(api().getHomeFeedData(), callback::onSuccess, callback::onError)
    }

    @JvmStatic
    fun getContinueWatching(callback: ContinueWatchingCallback) {
        enqueue(api().getContinueWatching(), callback::onSuccess, callback::onError)
    }

    /** A page of live sessions: the user's own view when logged in, else the public one. */
    @JvmStatic
    fun fetchLiveSessions(session: SessionUtility, request: LiveSessionApiModel, callback: LiveSessionsCallback) {
        val call = if (session.isLoggedIn()) api().getLiveSessionsListForLoggedInUser(request)
        else api().getLiveSessionsList(request)
        enqueue(call, callback::onSuccess, callback::onError)
    }

    /** A page of the webinars the user has registered for (livesession/get/all, page "my"). */
    fun fetchLiveSessions(request: LiveSessionApiModel, callback: LiveSessionsCallback) {
        enqueue(api().getMyLiveSessionsList("my", request), callback::onSuccess, callback::onError)
    }

    /** Live sessions matching a search (the library search's live-sessions tab). */
    @JvmStatic
    fun getLiveSessions(request: LiveSessionApiModel, callback: LiveSessionsCallback) {
        enqueue(api().getSearchedLiveSessions(request), callback::onSuccess, callback::onError)
    }

    /** A page of a store section's courses. */
    @JvmStatic
    fun fetchSubFilters(params: HashMap<String, String>, callback: SubFilterCallback) {
        enqueue(api().getStoreCourse(ApplicationLevel.getInstance().getOrgId(), params), callback::onSuccess, callback::onError)
    }

    /** The query of a page of a store section: its sort, and the page by limit and skip. */
    @JvmStatic
    fun buildSubFilterParams(entity: StoreHomeEntity?, limit: Int, skip: Int): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["limit"] = limit.toString()
        params["skip"] = skip.toString()
        entity?.title?.let { params["title"] = it }
        entity?.sortBy?.let { params["sortBy"] = it }
        entity?.sortDir?.let { params["sortDir"] = it }
        return params
    }

    /** The same query for a section of packages (or of other courses when isPackage is false). */
    @JvmStatic
    fun buildPackageParams(entity: StoreHomeEntity?, limit: Int, skip: Int, isPackage: Boolean): HashMap<String, String> {
        val params = buildSubFilterParams(entity, limit, skip)
        params["type"] = if (isPackage) "package" else "course"
        return params
    }

    /** A store section to show on the home feed. */
    @JvmStatic
    fun storeHomeEntity(title: String, titleIcon: Int, storeSection: StoreSection, sortBy: String? = null, marginTop: Int): StoreHomeEntity {
        val entity = StoreHomeEntity()
        entity.title = title
        entity.titleIcon = titleIcon
        entity.storeSection = storeSection
        entity.sortBy = sortBy
        entity.marginTop = marginTop
        return entity
    }
}
