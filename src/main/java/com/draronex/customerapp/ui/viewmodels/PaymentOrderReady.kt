/*
 * Only ends paying; the order itself is not kept in this state.
 */
package com.draronex.customerapp.ui.viewmodels

internal object PaymentOrderReady : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(paying = false)
}
