package com.draronex.customerapp.ui.viewmodels

/** Forwards to [AuthViewModel.finalizeFirebaseAuth] with its default callback. */
internal suspend fun AuthViewModel.finalizeAfterSendOtp() =
    finalizeFirebaseAuth()
