/*
 * Declares the HTTP endpoints that Retrofit turns into suspend calls against the CMS backend,
 * covering owner KYC and walls, program and layout editing, owner and buyer bookings and
 * notifications, payments, public lookups, auth and TV wall codes. Every method returns
 * Response<T>, so a non-2xx status comes back as a value with a null body() and an errorBody()
 * rather than as an exception, while transport failures still throw. Paths have no leading slash,
 * so they resolve relative to the configured base URL. Multipart methods build their form body
 * from the parts in parameter order and skip any part that is null.
 */
package com.draronex.customerapp.network

import com.draronex.customerapp.network.dto.CmsActiveProgramsRequest
import com.draronex.customerapp.network.dto.CmsActiveProgramsResponse
import com.draronex.customerapp.network.dto.CmsAuthResponse
import com.draronex.customerapp.network.dto.CmsBookingQuoteResponse
import com.draronex.customerapp.network.dto.CmsBookingRequest
import com.draronex.customerapp.network.dto.CmsBookingResult
import com.draronex.customerapp.network.dto.CmsConfigResponse
import com.draronex.customerapp.network.dto.CmsCreateProgramResponse
import com.draronex.customerapp.network.dto.CmsKycDocsResponse
import com.draronex.customerapp.network.dto.CmsKycOwnerResponse
import com.draronex.customerapp.network.dto.CmsLayoutSaveResponse
import com.draronex.customerapp.network.dto.CmsLocation
import com.draronex.customerapp.network.dto.CmsMeResponse
import com.draronex.customerapp.network.dto.CmsMyBookingsResponse
import com.draronex.customerapp.network.dto.CmsNotificationsResponse
import com.draronex.customerapp.network.dto.CmsOwnerBookingsResponse
import com.draronex.customerapp.network.dto.CmsOwnerMeResponse
import com.draronex.customerapp.network.dto.CmsOwnerWall
import com.draronex.customerapp.network.dto.CmsPlacesResponse
import com.draronex.customerapp.network.dto.CmsRazorpayOrderRequest
import com.draronex.customerapp.network.dto.CmsRazorpayOrderResponse
import com.draronex.customerapp.network.dto.CmsSetWallCodeRequest
import com.draronex.customerapp.network.dto.CmsSimpleSuccess
import com.draronex.customerapp.network.dto.CmsSwitchInputResponse
import com.draronex.customerapp.network.dto.CmsTimeslot
import com.draronex.customerapp.network.dto.CmsVerifyOtpRequest
import com.draronex.customerapp.network.dto.CmsVideoUploadResponse
import com.draronex.customerapp.network.dto.CmsWallCodeResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/** Retrofit interface for the CMS backend. */
interface CmsApiService {

    // ---- KYC ----
    @Multipart
    @POST("cms/api/kyc/owner")
    suspend fun uploadKycOwner(
        @Part aadhaar: MultipartBody.Part,
        @Part pan: MultipartBody.Part
    ): Response<CmsKycOwnerResponse>

    /**
     * The optional photo part is left out of the body when null, so the request then carries only
     * aadhaar and pan.
     */
    @Multipart
    @POST("cms/api/kyc/docs")
    suspend fun uploadKycDocs(
        @Part aadhaar: MultipartBody.Part,
        @Part photo: MultipartBody.Part?,
        @Part pan: MultipartBody.Part
    ): Response<CmsKycDocsResponse>

    // ---- Owner ----
    @GET("cms/api/owner/me")
    suspend fun getOwnerMe(): Response<CmsOwnerMeResponse>

    // ---- Owner walls ----
    @GET("cms/api/owner/walls")
    suspend fun getOwnerWalls(): Response<List<CmsOwnerWall>>

    /**
     * Each part in the list is added in list order and must carry its own form field name, since
     * the annotation gives none; an empty list leaves the multipart body with no parts, which
     * OkHttp rejects when the request is built.
     */
    @Multipart
    @POST("cms/api/owner/walls")
    suspend fun createOwnerWall(
        @Part parts: List<MultipartBody.Part>
    ): Response<CmsOwnerWall>

    /**
     * Retrofit percent-encodes id into a single path segment, so a slash inside it is escaped
     * instead of splitting the route.
     */
    @DELETE("cms/api/owner/walls/{id}")
    suspend fun deleteOwnerWall(@Path("id") id: String): Response<CmsSimpleSuccess>

    /**
     * The list rules of createOwnerWall apply here too; only the parts passed in go into the body,
     * and the id picks the wall.
     */
    @Multipart
    @PATCH("cms/api/owner/walls/{id}")
    suspend fun updateOwnerWall(
        @Path("id") id: String,
        @Part parts: List<MultipartBody.Part>
    ): Response<CmsOwnerWall>

    // ---- Owner programs ----
    @POST("cms/api/owner/walls/{id}/active-programs")
    suspend fun sendActivePrograms(
        @Path("id") id: String,
        @Body body: CmsActiveProgramsRequest
    ): Response<CmsActiveProgramsResponse>

    /**
     * name is a prebuilt part, so its form field name comes from the part itself and not from the
     * annotation.
     */
    @Multipart
    @POST("cms/api/owner/walls/{id}/programs")
    suspend fun createProgram(
        @Path("id") id: String,
        @Part name: MultipartBody.Part
    ): Response<CmsCreateProgramResponse>

    @DELETE("cms/api/owner/walls/{id}/programs/{pid}")
    suspend fun deleteProgram(
        @Path("id") id: String,
        @Path("pid") pid: String
    ): Response<CmsSimpleSuccess>

    /**
     * This method and the next two use the same PATCH route, and the server can tell them apart
     * only by which fields the body holds: video parts, removeVideoId, or durationVideoId together
     * with durationSeconds.
     */
    @Multipart
    @PATCH("cms/api/owner/walls/{id}/programs/{pid}")
    suspend fun addProgramVideos(
        @Path("id") id: String,
        @Path("pid") pid: String,
        @Part videos: List<MultipartBody.Part>
    ): Response<CmsSimpleSuccess>

    /**
     * removeVideoId goes out as a form field of that name, holding the raw content of the
     * RequestBody.
     */
    @Multipart
    @PATCH("cms/api/owner/walls/{id}/programs/{pid}")
    suspend fun removeProgramVideo(
        @Path("id") id: String,
        @Path("pid") pid: String,
        @Part("removeVideoId") removeVideoId: RequestBody
    ): Response<CmsSimpleSuccess>

    /**
     * Both fields are non-null, so they are always sent together; as raw RequestBody values, their
     * media type and text form are set by the caller.
     */
    @Multipart
    @PATCH("cms/api/owner/walls/{id}/programs/{pid}")
    suspend fun updateProgramMediaDuration(
        @Path("id") id: String,
        @Path("pid") pid: String,
        @Part("durationVideoId") durationVideoId: RequestBody,
        @Part("durationSeconds") durationSeconds: RequestBody
    ): Response<CmsSimpleSuccess>

    /**
     * layout is non-null, so the body always has at least one part, even when media and text are
     * empty and composite and replaceId are null; those two nulls are dropped from the body.
     */
    @Multipart
    @POST("cms/api/owner/walls/{id}/programs/{pid}/layout")
    suspend fun saveLayout(
        @Path("id") id: String,
        @Path("pid") pid: String,
        @Part media: List<MultipartBody.Part>,
        @Part text: List<MultipartBody.Part>,
        @Part composite: MultipartBody.Part?,
        @Part("layout") layout: RequestBody,
        @Part("replaceId") replaceId: RequestBody?
    ): Response<CmsLayoutSaveResponse>

    @GET("cms/api/owner/bookings")
    suspend fun getOwnerBookings(): Response<CmsOwnerBookingsResponse>

    // ---- Owner notifications ----
    @GET("cms/api/owner/notifications")
    suspend fun getOwnerNotifications(): Response<CmsNotificationsResponse>

    @POST("cms/api/owner/notifications/read")
    suspend fun markOwnerNotificationsRead(): Response<CmsSimpleSuccess>

    // ---- Buyer ----
    @GET("cms/api/my/bookings")
    suspend fun getMyBookings(): Response<CmsMyBookingsResponse>

    /**
     * This uses the same CmsNotificationsResponse as the owner feed, so the same parsing covers
     * both.
     */
    @GET("cms/api/my/notifications")
    suspend fun getMyNotifications(): Response<CmsNotificationsResponse>

    /**
     * Buyer counterpart of markOwnerNotificationsRead, also sent with an empty body.
     */
    @POST("cms/api/my/notifications/read")
    suspend fun markMyNotificationsRead(): Response<CmsSimpleSuccess>

    // ---- Payments ----
    @POST("cms/api/payments/dummy")
    suspend fun dummyPayment(@Body body: CmsBookingRequest): Response<CmsBookingResult>

    /**
     * Takes the same request type as getBookingQuote, so one built request can be quoted first and
     * then turned into an order.
     */
    @POST("cms/api/razorpay/order")
    suspend fun createRazorpayOrder(@Body body: CmsRazorpayOrderRequest): Response<CmsRazorpayOrderResponse>

    /**
     * The body is the same as for createRazorpayOrder, but the reply is a CmsBookingQuoteResponse
     * instead of an order.
     */
    @POST("cms/api/booking/quote")
    suspend fun getBookingQuote(@Body body: CmsRazorpayOrderRequest): Response<CmsBookingQuoteResponse>

    /**
     * Takes the same CmsBookingRequest and returns the same CmsBookingResult as dummyPayment, so
     * callers can handle both results the same way.
     */
    @POST("cms/api/razorpay/verify")
    suspend fun verifyRazorpay(@Body body: CmsBookingRequest): Response<CmsBookingResult>

    // ---- Public ----
    @GET("cms/api/config")
    suspend fun getConfig(): Response<CmsConfigResponse>

    /**
     * The reply is a bare JSON array, mapped straight to a list of CmsLocation.
     */
    @GET("cms/api/locations")
    suspend fun getLocations(): Response<List<CmsLocation>>

    /**
     * q is always sent, while kind and city default to null and Retrofit leaves null query values
     * out of the URL, so searchPlaces("x") requests only ?q=x.
     */
    @GET("cms/api/places")
    suspend fun searchPlaces(
        @Query("q") q: String,
        @Query("kind") kind: String? = null,
        @Query("city") city: String? = null
    ): Response<CmsPlacesResponse>

    /**
     * Only date is required; locations, location and type each appear in the query only when
     * non-null, so both location keys are sent if the caller sets both.
     */
    @GET("cms/api/timeslots")
    suspend fun getTimeslots(
        @Query("date") date: String,
        @Query("locations") locations: String? = null,
        @Query("location") location: String? = null,
        @Query("type") type: String? = null
    ): Response<List<CmsTimeslot>>

    @POST("cms/api/auth/verify-otp")
    suspend fun verifyOtp(@Body body: CmsVerifyOtpRequest): Response<CmsAuthResponse>

    // ---- Me + video ----
    @GET("cms/api/auth/me")
    suspend fun getMe(): Response<CmsMeResponse>

    /**
     * When duration is null it is left out, and the video part is then the only part in the body.
     */
    @Multipart
    @POST("cms/api/videos/upload")
    suspend fun uploadVideo(
        @Part video: MultipartBody.Part,
        @Part("duration") duration: RequestBody?
    ): Response<CmsVideoUploadResponse>

    // ---- TV ----
    @GET("cms/api/walls/code")
    suspend fun getWallCode(@Query("location") location: String): Response<CmsWallCodeResponse>

    /**
     * code is placed in the path, and the POST is sent with an empty body.
     */
    @POST("cms/api/tv/{code}/switch-input")
    suspend fun switchInput(@Path("code") code: String): Response<CmsSwitchInputResponse>

    /**
     * This shares its path with getWallCode: the GET looks up a code by its location query, while
     * this POST sends a CmsSetWallCodeRequest, and both return CmsWallCodeResponse.
     */
    @POST("cms/api/walls/code")
    suspend fun setWallCode(@Body body: CmsSetWallCodeRequest): Response<CmsWallCodeResponse>
}
