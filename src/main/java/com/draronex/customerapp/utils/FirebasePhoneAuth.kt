/*
 * Runs phone sign-in through Firebase in two steps: sendOtp starts verification and, once Firebase
 * reports the code as sent, stores the verification id that verifyOtp needs. Both the typed-code
 * path and Firebase's automatic verification end in signIn. signIn fetches a fresh ID token and
 * calls the success callback only after that. The results arrive through Firebase's asynchronous
 * callbacks.
 */
package com.draronex.customerapp.utils

import android.app.Activity
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import java.util.concurrent.TimeUnit

/** Phone sign-in through Firebase: sends the one-time code, verifies it and keeps the Firebase ID token. */
object FirebasePhoneAuth {
    /**
     * Set only when Firebase reports a sent code; verifyOtp cannot go on without it.
     */
    private var verificationId: String? = null

    /** The ID token of the last successful sign-in; the backend checks it. */
    var lastIdToken: String? = null
        private set

    fun sendOtp(
        phone: String,
        activity: Activity,
        onCodeSent: () -> Unit,
        onAutoVerified: () -> Unit,
        onError: (String) -> Unit,
    ) {
        val callbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            // Firebase matched the code itself, so no verifyOtp call is needed.
            override fun onVerificationCompleted(credential: PhoneAuthCredential) =
                signIn(credential, onAutoVerified, onError)

            override fun onVerificationFailed(exception: FirebaseException) =
                onError(exception.message ?: "Verification failed")

            override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                this@FirebasePhoneAuth.verificationId = verificationId
                onCodeSent()
            }
        }
        PhoneAuthProvider.verifyPhoneNumber(
            PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                .setPhoneNumber(phone)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(activity)
                .setCallbacks(callbacks)
                .build()
        )
    }

    fun verifyOtp(code: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // If no code-sent callback has run, there is nothing to verify against, so the user is
        // asked to request a new code.
        val id = verificationId ?: return onError("Please request a new OTP.")
        signIn(PhoneAuthProvider.getCredential(id, code), onSuccess, onError)
    }

    private fun signIn(credential: PhoneAuthCredential, onSuccess: () -> Unit, onError: (String) -> Unit) {
        FirebaseAuth.getInstance().signInWithCredential(credential)
            .addOnSuccessListener { result ->
                val user = result.user ?: return@addOnSuccessListener onError("Sign-in failed. Please try again.")
                // Passing true forces a token refresh instead of returning a cached token.
                user.getIdToken(true)
                    .addOnSuccessListener { lastIdToken = it.token; onSuccess() }
                    .addOnFailureListener { onError(it.message ?: "Could not get the sign-in token") }
            }
            .addOnFailureListener { onError(it.message ?: "Invalid OTP") }
    }

    /**
     * Signs out of Firebase and forgets the verification id and the token, so a new OTP must be
     * requested.
     */
    fun reset() {
        FirebaseAuth.getInstance().signOut()
        verificationId = null
        lastIdToken = null
    }
}
