/*
 * Keeps the app's session in one private SharedPreferences file, where each property reads or
 * writes its own key directly and apply writes to disk asynchronously. Only isVendor is also
 * mirrored in Compose snapshot state, so composables that read it recompose when it changes. init
 * must run before any access because prefs is lateinit, and init also reloads that mirror from
 * disk.
 */
package com.draronex.customerapp.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The signed-in session (customer or vendor) and the CMS session, kept in SharedPreferences so that they survive a
 * restart. [init] runs in [com.draronex.customerapp.DraroNexApp.onCreate], before anything reads it.
 */
object SessionManager {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("draronex_session", Context.MODE_PRIVATE)
        // Restores the snapshot mirror, which otherwise starts as false after a restart.
        isVendor = prefs.getBoolean("is_vendor", false)
    }

    /**
     * Setting null removes the key, so isLoggedIn turns false.
     */
    var token: String?
        get() = prefs.getString("token", null)
        set(value) = prefs.edit().putString("token", value).apply()

    var userId: String
        get() = prefs.getString("user_id", "").orEmpty()
        set(value) = prefs.edit().putString("user_id", value).apply()

    var userName: String
        get() = prefs.getString("user_name", "").orEmpty()
        set(value) = prefs.edit().putString("user_name", value).apply()

    var userEmail: String
        get() = prefs.getString("user_email", "").orEmpty()
        set(value) = prefs.edit().putString("user_email", value).apply()

    var userPhone: String
        get() = prefs.getString("user_phone", "").orEmpty()
        set(value) = prefs.edit().putString("user_phone", value).apply()

    var referralCode: String
        get() = prefs.getString("referral_code", "").orEmpty()
        set(value) = prefs.edit().putString("referral_code", value).apply()

    var walletBalance: Double
        get() = prefs.getString("wallet_balance", null)?.toDoubleOrNull() ?: 0.0
        set(value) = prefs.edit().putString("wallet_balance", value.toString()).apply()

    /**
     * A blank token counts as signed out, as does a missing one.
     */
    val isLoggedIn: Boolean get() = !token.isNullOrBlank()

    /** Snapshot state: the nav graph keys its vendor polling on it. */
    private var vendorState by mutableStateOf(false)
    var isVendor: Boolean
        get() = vendorState
        set(value) {
            // Both values are written, so the in-memory flag and the stored flag stay equal.
            vendorState = value
            prefs.edit().putBoolean("is_vendor", value).apply()
        }

    var vendorTermsAccepted: Boolean
        get() = prefs.getBoolean("vendor_terms_accepted", false)
        set(value) = prefs.edit().putBoolean("vendor_terms_accepted", value).apply()

    fun isOnboarded(): Boolean = prefs.getBoolean("onboarded", false)

    fun setOnboarded(onboarded: Boolean = true) = prefs.edit().putBoolean("onboarded", onboarded).apply()

    // ── CMS session ──────────────────────────────────────────────────────────────────────────
    val cmsToken: String? get() = prefs.getString("cms_token", null)
    val cmsName: String get() = prefs.getString("cms_name", "").orEmpty()

    fun setCmsToken(token: String?) = prefs.edit().putString("cms_token", token).apply()
    fun setCmsRole(role: String) = prefs.edit().putString("cms_role", role).apply()
    /**
     * With no stored role, the CMS session is treated as a customer.
     */
    fun getCmsRole(): String = prefs.getString("cms_role", null) ?: "customer"
    fun setCmsAccountId(id: String) = prefs.edit().putString("cms_account_id", id).apply()
    fun setCmsName(name: String) = prefs.edit().putString("cms_name", name).apply()
    fun setCmsKycStatus(status: String) = prefs.edit().putString("cms_kyc_status", status).apply()

    /** Clears the customer, vendor and CMS session; the onboarding flag stays. */
    fun logout() {
        val onboarded = isOnboarded()
        // In a single editor, clear is applied before the puts, so the onboarding flag written
        // here survives.
        prefs.edit().clear().putBoolean("onboarded", onboarded).apply()
        // clear does not touch the snapshot mirror, so it is reset here by hand.
        vendorState = false
    }
}
