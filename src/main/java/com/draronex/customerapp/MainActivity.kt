/*
 * Hosts the Compose UI and serves as the Razorpay checkout result listener. At startup it shows
 * the splash screen, draws edge to edge, preloads checkout, may ask for notification permission
 * and stores any vendor order id from the launching intent in PendingDeepLink; onNewIntent repeats
 * that deep-link step. Both payment callbacks check the four view models in the same fixed order,
 * and only the first one reporting a pending payment receives the outcome. If none is pending, the
 * result is dropped.
 */
package com.draronex.customerapp

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.draronex.customerapp.ui.navigation.PendingDeepLink
import com.draronex.customerapp.ui.viewmodels.AppointmentViewModel
import com.draronex.customerapp.ui.viewmodels.CartViewModel
import com.draronex.customerapp.ui.viewmodels.CmsBookingViewModel
import com.draronex.customerapp.ui.viewmodels.CouponViewModel
import com.draronex.customerapp.utils.SessionManager

class MainActivity : ComponentActivity(), PaymentResultWithDataListener {

    companion object {
        /**
         * Read as an Int extra; a missing extra, or any value of zero or below, is ignored when
         * deep links are applied.
         */
        const val EXTRA_VENDOR_ORDER_ID = "vendor_order_id"
    }

    // ViewModels that may hold a pending Razorpay payment
    private val cartVm        by viewModels<CartViewModel>()
    private val appointmentVm by viewModels<AppointmentViewModel>()
    private val cmsBookingVm  by viewModels<CmsBookingViewModel>()
    private val couponVm      by viewModels<CouponViewModel>()

    /**
     * Registered at construction because the Activity Result API needs registration before the
     * activity reaches STARTED; denial is not acted on.
     */
    private val notificationPermissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { /* result ignored */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        val splashScreen = installSplashScreen()
        // Returning false lets the splash screen dismiss as soon as the first frame is ready.
        splashScreen.setKeepOnScreenCondition { false }
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Preload the Razorpay checkout
        Checkout.preload(applicationContext)

        maybeRequestNotificationPermission()
        // Handles the intent that launched the activity; intents delivered to an existing instance
        // arrive through onNewIntent instead.
        applyDeepLinkFromIntent(intent)

        setContent { AppRoot() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without this, a later intent reaching this instance would not update PendingDeepLink.
        applyDeepLinkFromIntent(intent)
    }

    private fun applyDeepLinkFromIntent(intent: Intent?) {
        // A null intent and a missing extra both resolve to -1. For example, an extra of 42 stores
        // 42, while -1 leaves any earlier pending id unchanged.
        val vendorOrderId = intent?.getIntExtra(EXTRA_VENDOR_ORDER_ID, -1) ?: -1
        if (vendorOrderId > 0) {
            PendingDeepLink.vendorOrderId = vendorOrderId
        }
    }

    private fun maybeRequestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, and only vendor sessions
        // are asked for it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (!SessionManager.isVendor) return
        val granted = ContextCompat.checkSelfPermission(
            this, Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            notificationPermissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // ── Razorpay SDK callbacks ────────────────────────────────────────────────────────────────

    override fun onPaymentSuccess(razorpayPaymentId: String?, paymentData: PaymentData?) {
        // A null payment id becomes an empty string, while the order id and signature may stay
        // null and are passed on as is.
        val paymentId  = razorpayPaymentId ?: ""
        val orderId    = paymentData?.orderId      // razorpay_order_id
        val signature  = paymentData?.signature    // razorpay_signature

        // The order decides the receiver when several view models are pending; for example, a CMS
        // booking takes precedence over the cart. The cart receives only the payment id.
        when {
            cmsBookingVm.hasPendingPayment -> cmsBookingVm.completeRazorpay(paymentId, orderId, signature)
            cartVm.hasPendingPayment       -> cartVm.completeCheckout(paymentId)
            appointmentVm.hasPendingPayment -> appointmentVm.completeBooking(
                razorpayPaymentId = paymentId,
                razorpayOrderId   = orderId,
                razorpaySignature = signature,
            )
            couponVm.hasPendingPayment -> couponVm.completeRedeem(paymentId, orderId, signature)
        }
    }

    override fun onPaymentError(code: Int, description: String?, paymentData: PaymentData?) {
        // Code 0 yields the cancellation text. A blank, "{"-prefixed or "undefined" description
        // gives the generic retry text, and any other description is shown unchanged.
        val message = parseError(code, description)
        when {
            cmsBookingVm.hasPendingPayment  -> cmsBookingVm.onPaymentFailed(message)
            cartVm.hasPendingPayment        -> cartVm.onPaymentFailed(message)
            appointmentVm.hasPendingPayment -> appointmentVm.onPaymentFailed(message)
            couponVm.hasPendingPayment      -> couponVm.onPaymentFailed(message)
        }
    }

    /**
     * Converts the Razorpay error code + raw description into a short, user-readable message.
     */
    private fun parseError(code: Int, rawDescription: String?): String = when {
        // Code 0: payment cancelled
        code == 0 -> "Payment was cancelled."

        // If description looks like a clean sentence (not JSON), show it directly
        !rawDescription.isNullOrBlank()
            && !rawDescription.startsWith("{")
            && rawDescription != "undefined"
        -> rawDescription

        // Generic failure fallback
        else -> "Payment could not be completed. Please try again."
    }
}
