/*
 * Body carrying a single bid amount, serialized under the JSON key amount.
 */
package com.draronex.customerapp.network.dto

data class VendorPlaceBidRequest(val amount: Double)
