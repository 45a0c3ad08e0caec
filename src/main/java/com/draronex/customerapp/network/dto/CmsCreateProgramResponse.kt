/*
 * Carries a program-creation outcome: a success flag, plus an optional program id and error
 * message.
 */
package com.draronex.customerapp.network.dto

data class CmsCreateProgramResponse(
    val success: Boolean = false,
    val programId: String? = null,
    val error: String? = null
)
