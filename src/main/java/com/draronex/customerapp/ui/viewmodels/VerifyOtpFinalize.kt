package com.draronex.customerapp.ui.viewmodels

/** Forwards to [AuthViewModel.finalizeFirebaseAuth]. */
internal suspend fun AuthViewModel.finalizeAfterVerifyOtp(onSuccess: () -> Unit) =
    finalizeFirebaseAuth(onSuccess)
