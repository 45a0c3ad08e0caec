package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Calendar

// Day name, day of month and month of one day card.
internal class AppointmentDayCardText(
	private val dayFmt: SimpleDateFormat,
	private val cal: Calendar,
	private val isSelected: Boolean,
	private val dateFmt: SimpleDateFormat,
	private val monthFmt: SimpleDateFormat,
) {
	@Composable
	operator fun invoke() {
		val color = if (isSelected) Color.White else MaterialTheme.colorScheme.onSurface
		Column(
			modifier = Modifier.fillMaxSize(),
			horizontalAlignment = Alignment.CenterHorizontally,
			verticalArrangement = Arrangement.Center
		) {
			Text(dayFmt.format(cal.time), fontSize = 12.sp, color = color.copy(alpha = 0.8f))
			Text(dateFmt.format(cal.time), fontSize = 20.sp, fontWeight = FontWeight.Bold, color = color)
			Text(monthFmt.format(cal.time), fontSize = 12.sp, color = color.copy(alpha = 0.8f))
		}
	}
}
