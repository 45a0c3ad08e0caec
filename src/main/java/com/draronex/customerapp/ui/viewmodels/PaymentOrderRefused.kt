/*
 * Ends paying and shows why no order came: the order body's error if set, otherwise errText of the
 * raw error body with "Could not start payment" as fallback.
 */
package com.draronex.customerapp.ui.viewmodels

import com.draronex.customerapp.network.dto.CmsRazorpayOrderResponse

import retrofit2.Response

internal class PaymentOrderRefused(
    private val order: CmsRazorpayOrderResponse?,
    private val viewModel: CmsBookingViewModel,
    private val orderResp: Response<CmsRazorpayOrderResponse>
) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState): CmsBookingUiState {
        return it.copy(
            paying = false,
            error = order?.error ?: viewModel.errText(orderResp.errorBody(), "Could not start payment")
        )
    }
}
