/*
 * Wraps the owner record, which stays null when no owner is given.
 */
package com.draronex.customerapp.network.dto

data class CmsOwnerMeResponse(val owner: CmsCustomer? = null)
