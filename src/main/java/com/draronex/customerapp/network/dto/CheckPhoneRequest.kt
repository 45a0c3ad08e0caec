/*
 * Request body that carries only the phone number to be checked.
 */
package com.draronex.customerapp.network.dto

data class CheckPhoneRequest(val phone: String)
