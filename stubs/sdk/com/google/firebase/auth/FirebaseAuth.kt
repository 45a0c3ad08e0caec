// Stand-in for Firebase Authentication's phone sign-in (Firebase is not served by any registry), a plain sign-in
// stand-in: verifyPhoneNumber makes up a six-digit code and writes it to the log (tag "FirebaseAuth") as the SMS would
// bring it, signInWithCredential accepts only that code, and the signed-in user's ID token is an unsigned JWT whose
// payload names the phone number ("phone_number"), which the backend replacement reads.
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class FirebaseAuth private constructor() {
    internal val sentCodes = mutableMapOf<String, Pair<String, String>>() // verificationId -> (phone, code)
    internal val autoRetrievedCodes = mutableMapOf<String, String>()

    /**
     * Kept only in memory here, so a new process starts signed out, unlike Firebase, which
     * persists the signed-in user across restarts.
     */
    var currentUser: FirebaseUser? = null
        private set

    val firebaseAuthSettings = FirebaseAuthSettings(this)

    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> {
        val sent = sentCodes[credential.verificationId]
        if (sent == null || sent.second != credential.smsCode) {
            return Tasks.forException(FirebaseAuthInvalidCredentialsException("The SMS verification code is invalid."))
        }
        sentCodes.remove(credential.verificationId)
        // Each sign-in gets a fresh random uid, even for the same phone number, whereas Firebase
        // keeps one uid per phone-number user.
        val user = FirebaseUser(UUID.randomUUID().toString(), sent.first)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseAuthSettings internal constructor(private val auth: FirebaseAuth) {
    /** For tests, as in Firebase: the next code for this number is [smsCode], read from the SMS by the device itself. */
    fun setAutoRetrievedSmsCodeForPhoneNumber(phoneNumber: String, smsCode: String) {
        auth.autoRetrievedCodes[phoneNumber] = smsCode
    }
}

class FirebaseAuthInvalidCredentialsException(message: String) : FirebaseException(message)

class AuthResult(val user: FirebaseUser?)

class GetTokenResult(val token: String)

class FirebaseUser(val uid: String, val phoneNumber: String) {
    /**
     * forceRefresh is ignored here and a new token is built on every call, whereas in Firebase
     * true forces a fresh token from the server.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        val header = JSONObject().put("alg", "none").put("typ", "JWT")
        val payload = JSONObject().put("iss", "firebase-stand-in").put("sub", uid)
            .put("phone_number", phoneNumber).put("iat", System.currentTimeMillis() / 1000)
        return Tasks.forResult(GetTokenResult("${encode(header)}.${encode(payload)}."))
    }

    private fun encode(json: JSONObject): String =
        Base64.encodeToString(json.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}

class PhoneAuthCredential internal constructor(val verificationId: String, val smsCode: String)

class PhoneAuthOptions private constructor(
    val auth: FirebaseAuth,
    val phoneNumber: String,
    val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks,
) {
    class Builder internal constructor(private val auth: FirebaseAuth) {
        private var phoneNumber = ""
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null

        fun setPhoneNumber(phoneNumber: String) = apply { this.phoneNumber = phoneNumber }
        /**
         * The timeout and activity are dropped here, whereas in Firebase the timeout bounds how
         * long automatic code retrieval waits.
         */
        fun setTimeout(timeout: Long, unit: TimeUnit) = this
        fun setActivity(activity: Activity) = this
        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks) =
            apply { this.callbacks = callbacks }

        fun build() = PhoneAuthOptions(auth, phoneNumber, requireNotNull(callbacks))
    }

    companion object {
        @JvmStatic
        fun newBuilder(auth: FirebaseAuth) = Builder(auth)
    }
}

object PhoneAuthProvider {
    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(exception: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
    }

    class ForceResendingToken internal constructor()

    @JvmStatic
    fun verifyPhoneNumber(options: PhoneAuthOptions) {
        val phone = options.phoneNumber
        Handler(Looper.getMainLooper()).post {
            if (!Regex("""\+[1-9]\d{7,14}""").matches(phone)) {
                options.callbacks.onVerificationFailed(
                    FirebaseAuthInvalidCredentialsException("The format of the phone number provided is incorrect."),
                )
                return@post
            }
            val verificationId = UUID.randomUUID().toString()
            val autoRetrieved = options.auth.autoRetrievedCodes.remove(phone)
            val code = autoRetrieved ?: "%06d".format(Random.nextInt(1_000_000))
            options.auth.sentCodes[verificationId] = phone to code
            Log.i("FirebaseAuth", "Verification code for $phone: $code")
            options.callbacks.onCodeSent(verificationId, ForceResendingToken())
            if (autoRetrieved != null) {
                options.callbacks.onVerificationCompleted(PhoneAuthCredential(verificationId, code))
            }
        }
    }

    @JvmStatic
    fun getCredential(verificationId: String, smsCode: String) = PhoneAuthCredential(verificationId, smsCode)
}
