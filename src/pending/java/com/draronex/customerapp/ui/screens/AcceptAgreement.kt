/*
 * A click handler that does nothing unless checkedState is true and no request is pending. It then
 * sets the submitting flag, clears the error and calls vm.acceptTerms. Both callbacks clear the
 * flag again; success then runs onAccept, and failure stores the returned message.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState
import com.draronex.customerapp.ui.viewmodels.VendorAuthViewModel

internal class AcceptAgreement(
    private val vm: VendorAuthViewModel,
    private val checkedState: MutableState<Boolean>,
    private val submittingState: MutableState<Boolean>,
    private val errorMessageState: MutableState<String>,
    private val onAccept: () -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        if (isChecked(checkedState)) {
            // While the flag is set, repeated clicks send no second acceptTerms request.
            if (!isSubmitting(submittingState)) {
                // submitting = true
                setSubmitting(submittingState, true)

                // errorMessage = ""
                setErrorMessage(errorMessageState, "")

                // vm.acceptTerms(success, error)
                vm.acceptTerms(
                    {
                        setSubmitting(submittingState, false)
                        onAccept()
                    },
                    { msg: String ->
                        setSubmitting(submittingState, false)
                        setErrorMessage(errorMessageState, msg)
                    },
                )
            }
        }
    }
}
