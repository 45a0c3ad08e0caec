package com.draronex.customerapp.ui.screens

// Default edit-plan callback that ignores its arguments.
internal object IgnoreEditPlan : (String, String) -> Unit {
    /**
     * Both arguments are accepted and dropped, so calling this has no effect.
     */
    override operator fun invoke(boardId: String, boardLabel: String) {
    }
}
