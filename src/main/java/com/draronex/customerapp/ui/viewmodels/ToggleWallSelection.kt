package com.draronex.customerapp.ui.viewmodels

internal class ToggleWallSelection(
    private val id: String
) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState): CmsBookingUiState {
        // Add the id, or remove it if it was already selected.
        val set = it.selectedWallIds.toMutableSet()
        // Works on a copy, so the previous state's set is never changed.
        if (!set.add(id)) set.remove(id)
        return it.copy(selectedWallIds = set)
    }
}
