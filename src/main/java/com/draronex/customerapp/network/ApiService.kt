/*
 * Declares the HTTP endpoints the app calls as a Retrofit interface, whose implementation Retrofit
 * generates at runtime from each method's annotations. The calls cover customer and CMS sign-in,
 * products and coupon payment, appointments and orders, defect-system devices, app updates, and
 * the vendor bidding and board-plan workflow. Most methods return Response<T>, so callers read the
 * status code and error body themselves. The four defect-system methods return the decoded body
 * directly and throw instead. Every path is relative and is resolved against the builder's base
 * URL, and a null query value, such as cmsBridge's default role, is left out of the URL.
 */
package com.draronex.customerapp.network

import com.draronex.customerapp.network.dto.AppVersionResponse
import com.draronex.customerapp.network.dto.AppointmentOrderRequest
import com.draronex.customerapp.network.dto.AppointmentOrderResponse
import com.draronex.customerapp.network.dto.AppointmentRequest
import com.draronex.customerapp.network.dto.AppointmentResponse
import com.draronex.customerapp.network.dto.AuthResponse
import com.draronex.customerapp.network.dto.CallbackRequest
import com.draronex.customerapp.network.dto.CallbackResponse
import com.draronex.customerapp.network.dto.CategoryBlocksResponse
import com.draronex.customerapp.network.dto.CheckPhoneRequest
import com.draronex.customerapp.network.dto.CheckPhoneResponse
import com.draronex.customerapp.network.dto.CheckoutRequest
import com.draronex.customerapp.network.dto.CheckoutResponse
import com.draronex.customerapp.network.dto.CmsAuthResponse
import com.draronex.customerapp.network.dto.CmsBridgeResponse
import com.draronex.customerapp.network.dto.CmsVerifyOtpRequest
import com.draronex.customerapp.network.dto.CouponWindowRequest
import com.draronex.customerapp.network.dto.CouponWindowResponse
import com.draronex.customerapp.network.dto.CreateCouponOrderRequest
import com.draronex.customerapp.network.dto.CreateCouponOrderResponse
import com.draronex.customerapp.network.dto.DefectSystemConfigureRequest
import com.draronex.customerapp.network.dto.DefectSystemConfigureResponse
import com.draronex.customerapp.network.dto.DefectSystemDevicesResponse
import com.draronex.customerapp.network.dto.DefectSystemTelemetryHistoryResponse
import com.draronex.customerapp.network.dto.FirebasePhoneAuthRequest
import com.draronex.customerapp.network.dto.InstallationsResponse
import com.draronex.customerapp.network.dto.LoginRequest
import com.draronex.customerapp.network.dto.MeResponse
import com.draronex.customerapp.network.dto.MyAppointmentsResponse
import com.draronex.customerapp.network.dto.OpsOrdersResponse
import com.draronex.customerapp.network.dto.OrdersResponse
import com.draronex.customerapp.network.dto.OtpResponse
import com.draronex.customerapp.network.dto.OtpSendRequest
import com.draronex.customerapp.network.dto.OtpSendResponse
import com.draronex.customerapp.network.dto.OtpVerifyRequest
import com.draronex.customerapp.network.dto.ProductsApiResponse
import com.draronex.customerapp.network.dto.QuoteByPhoneResponse
import com.draronex.customerapp.network.dto.QuoteRequest
import com.draronex.customerapp.network.dto.QuoteResponse
import com.draronex.customerapp.network.dto.ReferralMeResponse
import com.draronex.customerapp.network.dto.RelayStateResponse
import com.draronex.customerapp.network.dto.SignupRequest
import com.draronex.customerapp.network.dto.VendorAcceptTermsResponse
import com.draronex.customerapp.network.dto.VendorAuthResponse
import com.draronex.customerapp.network.dto.VendorBoardPlanResponse
import com.draronex.customerapp.network.dto.VendorBoardPlanStatusResponse
import com.draronex.customerapp.network.dto.VendorBoardUpdatesResponse
import com.draronex.customerapp.network.dto.VendorCheckPhoneRequest
import com.draronex.customerapp.network.dto.VendorCheckPhoneResponse
import com.draronex.customerapp.network.dto.VendorFcmTokenRequest
import com.draronex.customerapp.network.dto.VendorFcmTokenResponse
import com.draronex.customerapp.network.dto.VendorFineDecisionRequest
import com.draronex.customerapp.network.dto.VendorFineDecisionResponse
import com.draronex.customerapp.network.dto.VendorFinesResponse
import com.draronex.customerapp.network.dto.VendorMediaUploadResponse
import com.draronex.customerapp.network.dto.VendorMyBidsResponse
import com.draronex.customerapp.network.dto.VendorOpenOrdersResponse
import com.draronex.customerapp.network.dto.VendorOrderDetailResponse
import com.draronex.customerapp.network.dto.VendorOtpLoginRequest
import com.draronex.customerapp.network.dto.VendorPaymentsResponse
import com.draronex.customerapp.network.dto.VendorPlaceBidRequest
import com.draronex.customerapp.network.dto.VendorPlaceBidResponse
import com.draronex.customerapp.network.dto.VendorPlanTemplateResponse
import com.draronex.customerapp.network.dto.VendorPostActivityUpdateRequest
import com.draronex.customerapp.network.dto.VendorPostActivityUpdateResponse
import com.draronex.customerapp.network.dto.VendorSaveFullPlanRequest
import com.draronex.customerapp.network.dto.VendorSavePlanResponse
import com.draronex.customerapp.network.dto.VendorWonOrdersResponse
import com.draronex.customerapp.network.dto.VerifyCouponPaymentRequest
import com.draronex.customerapp.network.dto.VerifyCouponPaymentResponse
import com.draronex.customerapp.network.dto.WalletResponse

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Every method suspends, so it must be called from a coroutine, and Retrofit performs the request
 * asynchronously. The JSON shape of each body comes from the DTO classes and the converter
 * registered on the Retrofit builder.
 */
interface ApiService {

    /**
     * login, signup, verifyPhoneOtp and loginWithFirebasePhone all decode to AuthResponse, so one
     * result handler can serve all four sign-in routes.
     */
    @POST("api/auth/login")
    suspend fun login(@Body body: LoginRequest): Response<AuthResponse>

    @POST("api/auth/signup")
    suspend fun signup(@Body body: SignupRequest): Response<AuthResponse>

    /**
     * Sending the code yields OtpSendResponse, not AuthResponse. In this group, the AuthResponse
     * for phone sign-in comes only from verifyPhoneOtp.
     */
    @POST("api/auth/phone/send")
    suspend fun sendPhoneOtp(@Body body: OtpSendRequest): Response<OtpSendResponse>

    @POST("api/auth/phone/verify")
    suspend fun verifyPhoneOtp(@Body body: OtpVerifyRequest): Response<AuthResponse>

    @POST("api/auth/firebase-phone")
    suspend fun loginWithFirebasePhone(@Body body: FirebasePhoneAuthRequest): Response<AuthResponse>

    /**
     * Sends no body and reuses OtpResponse as its reply type. Nothing in the declaration
     * identifies which session is ended.
     */
    @POST("api/auth/logout")
    suspend fun logout(): Response<OtpResponse>

    /**
     * Answers with CheckPhoneResponse rather than a session, so it can run before the user has
     * signed in.
     */
    @POST("api/auth/check-phone")
    suspend fun checkPhone(@Body body: CheckPhoneRequest): Response<CheckPhoneResponse>

    /**
     * Takes no arguments, so nothing in this declaration identifies the user the reply describes.
     */
    @GET("api/auth/me")
    suspend fun getMe(): Response<MeResponse>

    // CMS
    @GET("cms/api/auth/bridge")
    suspend fun cmsBridge(@Query("role") role: String? = null): Response<CmsBridgeResponse>

    /**
     * Posts to the CMS verify-otp path and decodes CmsAuthResponse. Like cmsBridge, it sits under
     * the cms/ prefix, not api/, so both calls resolve to a different subtree of the same base
     * URL.
     */
    @POST("cms/api/auth/verify-otp")
    suspend fun cmsCreateAccount(@Body body: CmsVerifyOtpRequest): Response<CmsAuthResponse>

    // Products
    @GET("api/products")
    suspend fun getProducts(): Response<ProductsApiResponse>

    /**
     * A plain GET with no parameters. Its reply shape is fixed by CategoryBlocksResponse.
     */
    @GET("api/category-blocks")
    suspend fun getCategoryBlocks(): Response<CategoryBlocksResponse>

    // Coupon
    @GET("api/coupon/quote-by-phone")
    suspend fun getQuoteByPhone(@Query("phoneNumber") phoneNumber: String): Response<QuoteByPhoneResponse>

    /**
     * Sent as POST even though the name reads as a getter. Its inputs therefore travel in the
     * CouponWindowRequest JSON body, not the query string.
     */
    @POST("api/coupon/window")
    suspend fun getCouponWindow(@Body body: CouponWindowRequest): Response<CouponWindowResponse>

    /**
     * Order creation and payment verification below are two separate requests with separate DTOs.
     * Any value the second needs must be copied into VerifyCouponPaymentRequest by the caller.
     */
    @POST("api/coupon/create-order")
    suspend fun createCouponOrder(@Body body: CreateCouponOrderRequest): Response<CreateCouponOrderResponse>

    @POST("api/coupon/verify-payment")
    suspend fun verifyCouponPayment(@Body body: VerifyCouponPaymentRequest): Response<VerifyCouponPaymentResponse>

    // Appointments
    @POST("api/appointments")
    suspend fun bookAppointment(@Body body: AppointmentRequest): Response<AppointmentResponse>

    /**
     * Lives under the appointments path but is a distinct call from bookAppointment, with its own
     * request and response types.
     */
    @POST("api/appointments/create-order")
    suspend fun createAppointmentOrder(@Body body: AppointmentOrderRequest): Response<AppointmentOrderResponse>

    /**
     * Fetches the current user's orders through the me/ prefix, with no parameters.
     */
    @GET("api/me/orders")
    suspend fun getMyOrders(): Response<OrdersResponse>

    /**
     * Fetches the current user's appointments through the me/ prefix, with no parameters.
     */
    @GET("api/me/appointments")
    suspend fun getMyAppointments(): Response<MyAppointmentsResponse>

    // Customer app
    @GET("api/customer/orders")
    suspend fun getCustomerOrders(): Response<OpsOrdersResponse>

    /**
     * Because the return type is the body itself, a non-2xx reply throws Retrofit's HttpException.
     * A 2xx reply with no body throws KotlinNullPointerException, since the type is non-null.
     * Callers need try/catch rather than isSuccessful checks.
     */
    @GET("api/customer/defect-system/devices")
    suspend fun getDefectSystemDevices(): DefectSystemDevicesResponse

    /**
     * deviceId is percent-encoded into the path, and limit defaults to 300 when omitted. For
     * example, deviceId "abc" with no limit requests
     * api/customer/defect-system/devices/abc/telemetry?limit=300.
     */
    @GET("api/customer/defect-system/devices/{device_id}/telemetry")
    suspend fun getDefectSystemDeviceTelemetry(
        @Path("device_id") deviceId: String,
        @Query("limit") limit: Int = 300,
    ): DefectSystemTelemetryHistoryResponse

    /**
     * Throws on failure like the other defect-system calls, since it returns the decoded body
     * rather than Response.
     */
    @POST("api/customer/defect-system/configure")
    suspend fun configureDefectSystem(
        @Body body: DefectSystemConfigureRequest,
    ): DefectSystemConfigureResponse

    /**
     * The body is an untyped string map, serialized as one flat JSON object. No DTO checks the
     * keys, so a misspelled key still compiles and is sent as is.
     */
    @POST("api/customer/defect-system/devices/{device_id}/relay")
    suspend fun setDeviceRelayState(
        @Path("device_id") deviceId: String,
        @Body body: Map<String, String>,
    ): RelayStateResponse

    // Checkout
    @POST("api/checkout/orders")
    suspend fun checkout(@Body body: CheckoutRequest): Response<CheckoutResponse>

    /**
     * Returns Response, so a failed request is reported through the status code rather than
     * thrown, unlike the defect-system calls.
     */
    @GET("api/installations")
    suspend fun getInstallations(): Response<InstallationsResponse>

    /**
     * A parameterless GET decoded as WalletResponse.
     */
    @GET("api/wallet")
    suspend fun getWallet(): Response<WalletResponse>

    /**
     * A parameterless GET under the referral path, decoded as ReferralMeResponse.
     */
    @GET("api/referral/me")
    suspend fun getReferralMe(): Response<ReferralMeResponse>

    // Price quote
    @POST("api/price-quote")
    suspend fun submitQuote(@Body body: QuoteRequest): Response<QuoteResponse>

    /**
     * Posts CallbackRequest and decodes CallbackResponse, with no path or query parameters.
     */
    @POST("api/request-callback")
    suspend fun requestCallback(@Body body: CallbackRequest): Response<CallbackResponse>

    // ── Multivendor ────────────────────────────────────────────────────────────

    // Auth
    @POST("api/vendor/check-phone")
    suspend fun checkVendorPhone(@Body body: VendorCheckPhoneRequest): Response<VendorCheckPhoneResponse>

    /**
     * Vendor sign-in decodes to VendorAuthResponse, a type separate from the customer
     * AuthResponse, so the two sessions are handled through different DTOs.
     */
    @POST("api/vendor/login")
    suspend fun loginVendorWithOtp(@Body body: VendorOtpLoginRequest): Response<VendorAuthResponse>

    /**
     * Sends no body. Acceptance is tied only to the request itself, not to any field sent with it.
     */
    @POST("api/vendor/accept-terms")
    suspend fun acceptVendorTerms(): Response<VendorAcceptTermsResponse>

    /**
     * Returns version data only. The binary itself comes from downloadLatestApk.
     */
    @GET("api/app/version")
    suspend fun getAppVersion(): Response<AppVersionResponse>

    @GET("api/app/apk/download")
    @Streaming
    suspend fun downloadLatestApk(): Response<ResponseBody>

    /**
     * Posts VendorFcmTokenRequest to register a token for the vendor, decoded as
     * VendorFcmTokenResponse.
     */
    @POST("api/vendor/fcm-token")
    suspend fun registerVendorFcmToken(@Body body: VendorFcmTokenRequest): Response<VendorFcmTokenResponse>

    // Open orders
    @GET("api/vendor/open-orders")
    suspend fun getVendorOpenOrders(): Response<VendorOpenOrdersResponse>

    /**
     * A parameterless vendor list endpoint decoded as VendorWonOrdersResponse.
     */
    @GET("api/vendor/won-orders")
    suspend fun getVendorWonOrders(): Response<VendorWonOrdersResponse>

    /**
     * A parameterless vendor list endpoint decoded as VendorPaymentsResponse.
     */
    @GET("api/vendor/payments")
    suspend fun getVendorPayments(): Response<VendorPaymentsResponse>

    /**
     * A parameterless vendor list endpoint decoded as VendorMyBidsResponse.
     */
    @GET("api/vendor/my-bids")
    suspend fun getVendorMyBids(): Response<VendorMyBidsResponse>

    /**
     * A parameterless vendor list endpoint decoded as VendorFinesResponse.
     */
    @GET("api/vendor/fines")
    suspend fun getVendorFines(): Response<VendorFinesResponse>

    /**
     * fineId is an Int placed into the path. For example, 42 gives api/vendor/fines/42/decision,
     * with the decision sent in the body.
     */
    @POST("api/vendor/fines/{fine_id}/decision")
    suspend fun submitVendorFineDecision(
        @Path("fine_id") fineId: Int,
        @Body body: VendorFineDecisionRequest,
    ): Response<VendorFineDecisionResponse>

    /**
     * orderId is an Int, while the board calls below take boardId as a String.
     */
    @GET("api/vendor/orders/{order_id}")
    suspend fun getVendorOrderDetail(@Path("order_id") orderId: Int): Response<VendorOrderDetailResponse>

    /**
     * The order is chosen by the path and the bid details travel in VendorPlaceBidRequest.
     */
    @POST("api/vendor/orders/{order_id}/bid")
    suspend fun placeVendorBid(
        @Path("order_id") orderId: Int,
        @Body body: VendorPlaceBidRequest,
    ): Response<VendorPlaceBidResponse>

    // Board plans
    @GET("api/vendor/orders/{order_id}/boards/plan-status")
    suspend fun getVendorBoardPlanStatuses(@Path("order_id") orderId: Int): Response<VendorBoardPlanStatusResponse>

    /**
     * Both ids are percent-encoded into the path, so a boardId containing a slash is encoded
     * rather than adding a path segment.
     */
    @GET("api/vendor/orders/{order_id}/boards/{board_id}/plan")
    suspend fun getVendorBoardPlan(
        @Path("order_id") orderId: Int,
        @Path("board_id") boardId: String,
    ): Response<VendorBoardPlanResponse>

    /**
     * Uses PUT with a VendorSaveFullPlanRequest, sending the whole plan rather than a change set.
     */
    @PUT("api/vendor/orders/{order_id}/boards/{board_id}/plan")
    suspend fun saveVendorBoardPlan(
        @Path("order_id") orderId: Int,
        @Path("board_id") boardId: String,
        @Body body: VendorSaveFullPlanRequest,
    ): Response<VendorSavePlanResponse>

    /**
     * Sends no body, so the plan content reaches the server only through the PUT above. It shares
     * VendorSavePlanResponse with that call.
     */
    @POST("api/vendor/orders/{order_id}/boards/{board_id}/plan/submit")
    suspend fun submitVendorBoardPlan(
        @Path("order_id") orderId: Int,
        @Path("board_id") boardId: String,
    ): Response<VendorSavePlanResponse>

    /**
     * Reads updates for one board, chosen by the order and board path segments.
     */
    @GET("api/vendor/orders/{order_id}/boards/{board_id}/updates")
    suspend fun getVendorBoardUpdates(
        @Path("order_id") orderId: Int,
        @Path("board_id") boardId: String,
    ): Response<VendorBoardUpdatesResponse>

    /**
     * Takes three path ids; activityId is a String placed after the board segment. The update
     * content goes in VendorPostActivityUpdateRequest.
     */
    @POST("api/vendor/orders/{order_id}/boards/{board_id}/activities/{activity_id}/updates")
    suspend fun postVendorActivityUpdate(
        @Path("order_id") orderId: Int,
        @Path("board_id") boardId: String,
        @Path("activity_id") activityId: String,
        @Body body: VendorPostActivityUpdateRequest,
    ): Response<VendorPostActivityUpdateResponse>

    @Multipart
    @POST("api/vendor/activity-updates/upload")
    suspend fun uploadVendorActivityMedia(
        @Part file: MultipartBody.Part,
    ): Response<VendorMediaUploadResponse>

    /**
     * A parameterless GET decoded as VendorPlanTemplateResponse, not tied to any order or board.
     */
    @GET("api/vendor/plan/activity-templates")
    suspend fun getVendorPlanTemplates(): Response<VendorPlanTemplateResponse>
}
