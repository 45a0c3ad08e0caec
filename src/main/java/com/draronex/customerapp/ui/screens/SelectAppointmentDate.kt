package com.draronex.customerapp.ui.screens

internal class SelectAppointmentDate(
	private val onDateSelect: (Int) -> Unit,
	private val idx: Int,
) : () -> Unit {
	override fun invoke() {
		onDateSelect(idx)
	}
}
