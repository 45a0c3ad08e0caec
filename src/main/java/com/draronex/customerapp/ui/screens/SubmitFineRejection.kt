/*
 * Wraps the reject action as a no-argument function that reads the reason from shared text state
 * at call time.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

import com.draronex.customerapp.network.dto.VendorFine
import com.draronex.customerapp.ui.viewmodels.VendorOrdersViewModel

// Submits the rejection only when a reason has been given.
internal class SubmitFineRejection(
    private val vm: VendorOrdersViewModel,
    private val fine: VendorFine,
    private val onResolved: () -> Unit,
    private val rejectReason: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        // Blank covers empty and whitespace only, so a reason of three spaces sends nothing.
        if (!rejectReason.value.isBlank()) {
            // Passes the reason untrimmed, together with the fine's id, the fixed decision
            // "reject" and onResolved.
            vm.submitFineDecision(fine.fineId, "reject", rejectReason.value, onResolved)
        }
    }
}
