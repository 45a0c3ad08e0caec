// Stand-in for Razorpay's checkout SDK (com.razorpay:checkout), which no registry serves. It is a billing stand-in:
// it takes no payment and answers every checkout as not paid, through the activity's PaymentResultWithDataListener.
// Only a test's own call to approveNextPayment() makes the next checkout report a payment, signed as Razorpay signs it
// (HMAC-SHA256 of "order_id|payment_id" with the key secret that the test hands in).
package com.razorpay

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class Checkout {
    private var keyId: String? = null

    fun setKeyID(keyId: String) {
        this.keyId = keyId
    }

    fun open(activity: Activity, options: JSONObject) {
        val listener = activity as? PaymentResultWithDataListener ?: return
        val secret = approvedWithSecret
        approvedWithSecret = null
        val orderId = options.optString("order_id").ifBlank { null }
        Handler(Looper.getMainLooper()).post {
            if (secret == null) {
                listener.onPaymentError(PAYMENT_CANCELED, "Payment not completed", PaymentData(orderId, null, null))
            } else {
                val paymentId = "pay_" + UUID.randomUUID().toString().replace("-", "").take(14)
                val signature = orderId?.let { sign("$it|$paymentId", secret) }
                listener.onPaymentSuccess(paymentId, PaymentData(orderId, paymentId, signature))
            }
        }
    }

    companion object {
        const val PAYMENT_CANCELED = 0

        private var approvedWithSecret: String? = null

        /**
         * Does nothing in this stub; Razorpay prefetches checkout assets here.
         */
        @JvmStatic
        fun preload(context: Context) = Unit

        /** For tests only: the next checkout reports a payment, signed with [keySecret]. */
        @JvmStatic
        fun approveNextPayment(keySecret: String) {
            approvedWithSecret = keySecret
        }

        private fun sign(payload: String, secret: String): String {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(secret.toByteArray(), "HmacSHA256"))
            return mac.doFinal(payload.toByteArray()).joinToString("") { "%02x".format(it) }
        }
    }
}
