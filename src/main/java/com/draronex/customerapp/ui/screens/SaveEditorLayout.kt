/*
 * Saves the edited layout through the owner view model, sending the item list with the wall,
 * program, canvas size and optional edited video id, plus a callback that shows a toast and closes
 * the editor.
 */
package com.draronex.customerapp.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.draronex.customerapp.network.dto.CmsOwnerWall
import com.draronex.customerapp.network.dto.CmsProgramVideo
import com.draronex.customerapp.ui.viewmodels.CmsOwnerViewModel
import com.draronex.customerapp.utils.LayoutEditorItem

internal class SaveEditorLayout(
    private val ownerVm: CmsOwnerViewModel,
    private val context: Context,
    private val wall: CmsOwnerWall,
    private val programId: String,
    private val canvasW: Int,
    private val canvasH: Int,
    private val items: SnapshotStateList<LayoutEditorItem>,
    private val editVideo: CmsProgramVideo?,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // toList hands over a separate list of the current items rather than the state list
        // itself.
        ownerVm.saveLayout(
            context,
            wall.id,
            programId,
            canvasW,
            canvasH,
            items.toList(),
            editVideo?.id,
        ) {
            // The message depends on whether an existing video was passed in: "updated" versus
            // "added".
            Toast.makeText(
                context,
                if (editVideo != null) "Layout updated." else "Layout added to program.",
                Toast.LENGTH_LONG,
            ).show()
            onDismiss()
        }
    }
}
