/*
 * Draws one clickable day tile for an index into the date list. Its fill and outline depend on
 * whether that index is the selected one, the text comes from a separate composable, and a click
 * reports the index through the callback.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.ui.theme.OrangePrimary
import java.text.SimpleDateFormat
import java.util.Calendar

// One selectable day card in the date row of the appointment's date/time step.
internal class AppointmentDayCard(
	private val availableDates: List<Calendar>,
	private val selectedDateIdx: Int,
	private val onDateSelect: (Int) -> Unit,
	private val dayFmt: SimpleDateFormat,
	private val dateFmt: SimpleDateFormat,
	private val monthFmt: SimpleDateFormat,
) {
	@Composable
	operator fun invoke(scope: LazyItemScope, idx: Int) {
		// Indexes the list directly, so idx must lie within availableDates.
		val cal = availableDates[idx]
		val isSelected = selectedDateIdx == idx
		val dateShape = RoundedCornerShape(12.dp)
		val bgColor = if (isSelected) OrangePrimary else MaterialTheme.colorScheme.surfaceVariant
		// Only unselected cards get a faint outline; for example, idx 2 with selectedDateIdx 2 is
		// filled OrangePrimary and has no border.
		val border = if (!isSelected) BorderStroke(
			1.dp,
			MaterialTheme.colorScheme.outline.copy(alpha = 0.25f)
		) else null
		// Keyed on the callback and index, so recomposition reuses the same click object until
		// either changes.
		val onClick = remember(onDateSelect, idx) {
			SelectAppointmentDate(onDateSelect, idx)
		}
		Surface(
			onClick = onClick,
			modifier = Modifier.size(width = 58.dp, height = 76.dp),
			shape = dateShape,
			color = bgColor,
			border = border,
			content = { AppointmentDayCardText(dayFmt, cal, isSelected, dateFmt, monthFmt)() }
		)
	}
}
