/*
 * Holds three optional photo strings and an optional error, each defaulting to null.
 */
package com.draronex.customerapp.network.dto

data class CmsKycDocsResponse(
    val aadhaarPhoto:  String? = null,
    val customerPhoto: String? = null,
    val panPhoto:      String? = null,
    val error:         String? = null,
)
