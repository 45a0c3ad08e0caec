/*
 * Like the docs response but without the customer photo; all fields default null.
 */
package com.draronex.customerapp.network.dto

data class CmsKycOwnerResponse(val aadhaarPhoto: String? = null, val panPhoto: String? = null, val error: String? = null)
