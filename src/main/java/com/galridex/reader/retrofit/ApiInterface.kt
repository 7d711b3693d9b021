/*
 * Declares the Retrofit endpoints the reader app calls: login and OTP sign-up, user profile and
 * credits, store and course content, reviews and live sessions. Each method either returns a Call
 * that the caller executes or enqueues itself, or is a suspend function whose result arrives as a
 * NetworkResponse holding the parsed body or an ApiError. Several endpoints are declared more than
 * once in both styles, so a change to a path or parameter has to be repeated in each twin.
 * Retrofit omits any query or field whose argument is null, so nullable parameters that default to
 * null simply drop out of the request.
 */
package com.galridex.reader.retrofit

import com.google.gson.JsonArray
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.MembershipCourseResponse
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.home.livesessions.LiveSessionApiModel
import com.galridex.reader.models.ContinueWatchingResponse
import com.galridex.reader.models.DownloadLiveClassNotesResponse
import com.galridex.reader.models.HomeFeedResponse
import com.galridex.reader.models.IPInfo
import com.galridex.reader.models.LibraryFilterModel
import com.galridex.reader.models.LiveClassResponse
import com.galridex.reader.models.LiveSessionModel
import com.galridex.reader.models.LiveSessionsListResponse
import com.galridex.reader.models.SceneCommunityResponse
import com.galridex.reader.models.SubFilterResponse
import com.galridex.reader.models.UpdateTimeResponse
import com.galridex.reader.models.ZoomMeetingResponse
import com.galridex.reader.onboarding.mvi.EmailSignUpResponse
import com.galridex.reader.onboarding.mvi.ResetPassword
import com.galridex.reader.onboarding.mvi.VerifyEmailPhone
import com.galridex.reader.utility.AppUtils
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiInterface {

    /**
     * The password travels in the form body, the other credentials and device details as query
     * parameters. The deviceId, model and osversion defaults are evaluated on every call, so each
     * request reads the current values from ApplicationLevel.
     */
    @FormUrlEncoded
    @POST("login")
    suspend fun login(
        @Query("email") email: String? = null,
        @Field("password") password: String? = null,
        @Query("utm_source") utmSource: String? = null,
        @Query("utm_medium") utmMedium: String? = null,
        @Query("utm_content") utmContent: String? = null,
        @Query("utm_campaign") utmCampaign: String? = null,
        @Query("app") app: String? = "android",
        @Query("deviceId") deviceId: String = AppUtils.getDeviceId(ApplicationLevel.getInstance()),
        @Query("model") model: String = ApplicationLevel.getInstance().getDeviceModel(),
        @Query("osversion") osversion: String? = ApplicationLevel.getInstance().getOsVersion()
    ): NetworkResponse<String, ApiError>

    /**
     * Builds the same form-encoded POST to login with the same defaults, but the caller runs the
     * Call<String> and reads the raw string body or HTTP error directly instead of getting a
     * NetworkResponse.
     */
    @FormUrlEncoded
    @POST("login")
    fun login_(
        @Query("email") email: String? = null,
        @Field("password") password: String? = null,
        @Query("utm_source") utmSource: String? = null,
        @Query("utm_medium") utmMedium: String? = null,
        @Query("utm_content") utmContent: String? = null,
        @Query("utm_campaign") utmCampaign: String? = null,
        @Query("app") app: String? = "android",
        @Query("deviceId") deviceId: String = AppUtils.getDeviceId(ApplicationLevel.getInstance()),
        @Query("model") model: String = ApplicationLevel.getInstance().getDeviceModel(),
        @Query("osversion") osversion: String? = ApplicationLevel.getInstance().getOsVersion()
    ): Call<String>

    @FormUrlEncoded
    @POST("v2/signup/mobile/sendotp")
    suspend fun sendOTPPhone(
        @Query("phone") phone: String? = null,
        @Query("token") token: String? = null,
        @Query("email") email: String? = null,
        @Field("password") password: String? = null,
        @Query("country") country: String? = null
    ): NetworkResponse<VerifyEmailPhone, ApiError>

    /**
     * Because this is a GET, every value is a query parameter. A null resend is omitted, true or
     * false is sent as that text, and the four UTM strings are required, so they are always sent.
     */
    @GET("webhook/user/validate/send/otp")
    suspend fun sendOTPPhoneLogin(
        @Query("phone") phone: String,
        @Query("token") token: String,
        @Query("resend") resend: Boolean?,
        @Query("utm_source") utmSource: String,
        @Query("utm_medium") utmMedium: String,
        @Query("utm_content") utmContent: String,
        @Query("utm_campaign") utmCampaign: String
    ): NetworkResponse<VerifyEmailPhone, ApiError>

    /**
     * Sends the OTP as a query parameter together with the same phone, token and UTM set that
     * sendOTPPhoneLogin uses, and the reply comes back as a raw string for the caller to parse.
     */
    @POST("webhook/login/otp/validate")
    suspend fun verifyOTPPhone(
        @Query("phone") phone: String,
        @Query("token") token: String,
        @Query("otp") otp: String,
        @Query("utm_source") utmSource: String,
        @Query("utm_medium") utmMedium: String,
        @Query("utm_content") utmContent: String,
        @Query("utm_campaign") utmCampaign: String
    ): NetworkResponse<String, ApiError>

    /**
     * Posts only the email as a query parameter with no body, and parses the reply into
     * VerifyEmailPhone, the same type the phone OTP calls return.
     */
    @POST("users/emailVerify/sendEmail")
    suspend fun sendOTPEmail(@Query("email") email: String): NetworkResponse<VerifyEmailPhone, ApiError>

    /**
     * The leading slash makes Retrofit resolve this path against the host of the base URL,
     * discarding any path segment the base URL has. videoId is URL-encoded into the path, and
     * isWebinar is sent as text.
     */
    @POST("/readerapi/videos/{videoId}/recording/notes/download/url/get")
    suspend fun downloadLiveVideoNotes(
        @Path("videoId") videoId: String,
        @Query("isWebinar") isWebinar: String
    ): NetworkResponse<DownloadLiveClassNotesResponse, ApiError>


    @POST("users/emailVerify/verifyCode")
    suspend fun verifyOTPEmail(@Query("code") code: String): NetworkResponse<VerifyEmailPhone, ApiError>

    @GET("content/public/store")
    fun getHomeFeedData(): Call<HomeFeedResponse>

    @GET("content/public/membership/get")
    fun getMembership(): Call<MembershipModel>

    /**
     * membershipId is required and goes in the query. getUserMembershipExpiryInfo takes the same
     * parameter but returns the unparsed string body.
     */
    @GET("content/membership/courses/get")
    fun getMembershipCourses(@Query("membershipId") membershipId: String): Call<MembershipCourseResponse>

    @GET("membership/checkout/v1/get")
    fun getUserMembershipExpiryInfo(@Query("membershipId") membershipId: String): Call<String>

    @GET("content/users/courses")
    fun getContinueWatching(): Call<ContinueWatchingResponse>

    /**
     * The whole user object is passed as one string in the user query parameter. SendEmail is sent
     * as true unless the caller passes false, and deviceId is read from ApplicationLevel on each
     * call.
     */
    @POST("users")
    suspend fun signUp(
        @Query("user") user: String,
        @Query("SendEmail") sendEmail: Boolean = true,
        @Query("deviceId") deviceId: String = AppUtils.getDeviceId(ApplicationLevel.getInstance())
    ): NetworkResponse<String, ApiError>

    /**
     * clientIP has no default and cannot be null, so the caller must have the address before this
     * request can be built. The other identifying fields use the same defaults as login.
     */
    @POST("users/sendEmailOtp")
    suspend fun signUpWithEmailOtp(
        @Query("email") email: String? = null,
        @Query("type") type: String? = null,
        @Query("name") name: String? = null,
        @Query("clientIP") clientIP: String,
        @Query("userData") userData: String? = null,
        @Query("app") app: String? = "android",
        @Query("deviceId") deviceId: String = AppUtils.getDeviceId(ApplicationLevel.getInstance()),
        @Query("model") model: String = ApplicationLevel.getInstance().getDeviceModel(),
        @Query("osversion") osversion: String? = ApplicationLevel.getInstance().getOsVersion()
    ): NetworkResponse<String, ApiError>

    /**
     * Unlike the other verify calls, this one parses the reply into EmailSignUpResponse, and user
     * and flowType are sent only when they are non-null.
     */
    @POST("users/verifyEmailOtp")
    suspend fun verifyOTPForEmailSignUp(
        @Query("email") email: String? = null,
        @Query("code") code: String? = null,
        @Query("user") user: String? = null,
        @Query("flowType") flowType: String? = null,
        @Query("app") app: String? = "android",
        @Query("deviceId") deviceId: String = AppUtils.getDeviceId(ApplicationLevel.getInstance()),
        @Query("model") model: String = ApplicationLevel.getInstance().getDeviceModel(),
        @Query("osversion") osversion: String? = ApplicationLevel.getInstance().getOsVersion()
    ): NetworkResponse<EmailSignUpResponse, ApiError>

    /**
     * This declaration shares its endpoint with getUser below but hands back a Call<String> with
     * the unparsed body.
     */
    @GET("user/getById")
    fun getUserData(): Call<String>

    @GET("user/getById")
    suspend fun getUser(): NetworkResponse<String, ApiError>

    /**
     * Each map entry becomes its own query parameter, so the caller decides which keys are sent,
     * and an empty map sends none.
     */
    @GET("users/wallet/transactions/get")
    fun getUserCredits(@QueryMap options: Map<String, String>): Call<String>

    @GET("users/notifications/get")
    fun getNotifications(): Call<String>

    @GET("user/create/scenes/url")
    suspend fun fetchSceneUrl(): NetworkResponse<SceneCommunityResponse, ApiError>

    /**
     * orgId fills the org_id path segment and is URL-encoded, while the options map supplies every
     * query parameter.
     */
    @GET("bs/organizations/{org_id}/subFilters/v3")
    fun getStoreCourse(
        @Path("org_id") orgId: String,
        @QueryMap options: Map<String, String>
    ): Call<SubFilterResponse>

    /**
     * Returns a raw Gson JsonArray rather than a model class, so the caller has to walk the
     * elements itself.
     */
    @GET("bs/organizations/{org_id}/categories/level/v2")
    fun getCategoryData(
        @Path("org_id") orgId: String,
        @QueryMap options: Map<String, String>
    ): Call<JsonArray>

    @GET("v1/users/circleData/get")
    fun getLibraryFilters(@QueryMap options: Map<String, String>): Call<LibraryFilterModel>

    @GET("user/getByRefercode")
    fun getReferralInfoById(@Query("referCode") referCode: String): Call<String>

    @POST("creditcodes/redeem")
    fun redeemCreditCode(@Query("code") code: String): Call<String>

    /**
     * orgId defaults to ApplicationLevel's org id, read at call time. With query and type both
     * null, the request carries no query parameters at all.
     */
    @GET("bs/organizations/{org_id}/suggest")
    fun searchCourses(
        @Path("org_id") orgId: String = ApplicationLevel.getInstance().getOrgId(),
        @Query("query") query: String? = null,
        @Query("type") type: String? = null
    ): Call<Any>

    @GET("new/checkout/coupon/best/get")
    fun getBestCoupon(@QueryMap options: Map<String, String>): Call<String>

    @GET("campaign/public/campaignClicks")
    fun updateUtmParamsForTracking(
        @Query("utm_source") utmSource: String,
        @Query("utm_medium") utmMedium: String,
        @Query("utm_content") utmContent: String,
        @Query("utm_campaign") utmCampaign: String
    ): Call<String>

    /**
     * limit and skip are typed as String, so the caller formats the numbers and Retrofit sends
     * them as given.
     */
    @GET("courses/{courseId}/description/reviews/get")
    fun getCourseReviews(
        @Path("courseId") courseId: String,
        @Query("limit") limit: String,
        @Query("skip") skip: String
    ): Call<String>

    @GET("courses/description/{courseId}")
    fun getCourseDescription(
        @Path("courseId") courseId: String,
        @QueryMap options: Map<String, String>
    ): Call<String>

    /**
     * The rating and the review text go in the query string rather than a body, so Retrofit
     * URL-encodes the text into the request line.
     */
    @POST("courses/{courseId}/review/add")
    fun postCourseReview(
        @Path("courseId") courseId: String,
        @Query("rating") rating: String,
        @Query("text") text: String,
    ): Call<String>

    /**
     * This is the logged-in twin of getLiveSessionMetaByid: the request differs only by the
     * missing public/ prefix, and both parse into LiveSessionModel.
     */
    @GET("livesession/get/{id}")
    suspend fun getLiveSessionMetaByIdForLoggedInUser(@Path("id") id: String): NetworkResponse<LiveSessionModel, ApiError>

    @GET("public/livesession/get/{id}")
    suspend fun getLiveSessionMetaByid(@Path("id") id: String): NetworkResponse<LiveSessionModel, ApiError>

    /**
     * The filter model is sent as the request body by the installed converter, and the reply
     * parses into LiveSessionsListResponse, as it does for the other list calls.
     */
    @POST("public/livesession/get/all")
    fun getLiveSessionsList(@Body liveSessionApiModel: LiveSessionApiModel): Call<LiveSessionsListResponse>

    @POST("livesession/get/all")
    fun getLiveSessionsListForLoggedInUser(@Body liveSessionApiModel: LiveSessionApiModel): Call<LiveSessionsListResponse>

    /**
     * Posts to the same path as getLiveSessionsListForLoggedInUser but adds a page query
     * parameter. getSearchedLiveSessions instead fixes that parameter to library inside its path
     * string.
     */
    @POST("livesession/get/all")
    fun getMyLiveSessionsList(@Query("page") page: String, @Body liveSessionApiModel: LiveSessionApiModel): Call<LiveSessionsListResponse>


    @POST("livesession/get/all?page=library")
    fun getSearchedLiveSessions(@Body liveSessionApiModel: LiveSessionApiModel): Call<LiveSessionsListResponse>

    @GET("livesession/{id}/join")
    fun getZoomMeetingInfo(@Path("id") id: String): Call<ZoomMeetingResponse>

    /**
     * Both values are required query parameters, and the request has no body.
     */
    @POST("bs/users/addLiveSession")
    fun registerFreeUserInLiveSession(
        @Query("liveSessionId") liveSessionId: String,
        @Query("registrationMode") registrationMode: String
    ): Call<String>

    /**
     * This POST has no body, so the options map is the whole payload, one query parameter per
     * entry.
     */
    @POST("courses/{courseId}/time/update")
    suspend fun updateTime(
        @Path("courseId") courseId: String,
        @QueryMap options: Map<String, String>
    ):NetworkResponse<UpdateTimeResponse,ApiError>

    /**
     * deleteProfileAgree=true is written into the path string, so every call sends it. With
     * Call<Void> the response body is not read.
     */
    @POST("users/{user_id}/deleteOwnProfile?deleteProfileAgree=true")
    fun deleteUserAccount(@Path("user_id") user_id: String): Call<Void>

    /**
     * Three declarations post to this same profile path with userData as a query string. They
     * differ only in how the result is delivered: Call here and in updateProfileWithoutMVI,
     * NetworkResponse in updateProfile.
     */
    @POST("users/{user_id}/profile")
    fun updateProfile_(@Path("user_id") user_id: String, @Query("userData") user: String): Call<Void>

    @POST("users/{user_id}/profile")
    suspend fun updateProfile(@Path("user_id") user_id: String, @Query("userData") user: String): NetworkResponse<Void,ApiError>
    @POST("users/{user_id}/profile")
    fun updateProfileWithoutMVI(@Path("user_id") user_id: String, @Query("userData") user: String): Call<Void>

    /**
     * Takes no arguments and does not read the reply body, so success can be judged only from the
     * HTTP status.
     */
    @POST("users/becomeAffiliate")
    fun becomeAffiliate(): Call<Void>

    /**
     * As with downloadLiveVideoNotes, the leading slash resolves against the root of the base
     * URL's host.
     */
    @GET("/json")
    fun getIPInfo(): Call<IPInfo>

    /**
     * Both ids are URL-encoded into the path, so an id containing a slash becomes %2F rather than
     * a new segment.
     */
    @GET("v1/courses/{course_id}/liveclasses/{item_id}/get")
    suspend fun fetchLiveClassDetail(
        @Path("course_id") courseId: String,
        @Path("item_id") itemId: String
    ):NetworkResponse<LiveClassResponse,ApiError>

    @POST("users/resetPassword/v2")
    suspend fun resetPassword(@Query("email") email: String):NetworkResponse<ResetPassword,ApiError>

    /**
     * Posts to the same login path as login but without form encoding, so every value goes in the
     * query string. Null arguments are dropped, which lets the caller choose between phone and
     * email.
     */
    @POST("login")
    suspend fun loginPhone(
        @Query("group") group: String? = null,
        @Query("phone") phone: String? = null,
        @Query("email") email: String? = null,
        @Query("utm_source") utmSource: String? = null,
        @Query("utm_medium") utmMedium: String? = null,
        @Query("utm_content") utmContent: String? = null,
        @Query("utm_campaign") utmCampaign: String? = null,
        @Query("app") app: String? = "android",
        @Query("deviceId") deviceId: String = AppUtils.getDeviceId(ApplicationLevel.getInstance()),
        @Query("model") model: String = ApplicationLevel.getInstance().getDeviceModel(),
        @Query("osversion") osversion: String? = ApplicationLevel.getInstance().getOsVersion()
    ): NetworkResponse<String, ApiError>

    /**
     * Another variant of login: it sends group plus whichever of id_token, auth_code, userID and
     * accessToken the caller passes, omitting the nulls, along with the same device defaults as
     * the other login calls.
     */
    @POST("login")
    suspend fun socialLogin(
        @Query("group") group: String? = null,
        @Query("id_token") idToken: String? = null,
        @Query("auth_code") authCode: String? = null,
        @Query("userID") userID: String? = null,
        @Query("accessToken") accessToken: String? = null,
        @Query("utm_source") utmSource: String? = null,
        @Query("utm_medium") utmMedium: String? = null,
        @Query("utm_content") utmContent: String? = null,
        @Query("utm_campaign") utmCampaign: String? = null,
        @Query("app") app: String? = "android",
        @Query("deviceId") deviceId: String = AppUtils.getDeviceId(ApplicationLevel.getInstance()),
        @Query("model") model: String = ApplicationLevel.getInstance().getDeviceModel(),
        @Query("osversion") osversion: String? = ApplicationLevel.getInstance().getOsVersion()
    ): NetworkResponse<String, ApiError>

}
