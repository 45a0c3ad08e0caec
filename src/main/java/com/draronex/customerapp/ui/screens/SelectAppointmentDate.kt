package com.draronex.customerapp.ui.screens

internal class AppointmentScreenStep2DateTimeClosure1x1x1x1x1(
	private val onDateSelect: (Int) -> Unit,
	private val idx: Int,
) : () -> Unit {
	override fun invoke() {
		onDateSelect(idx)
	}
}
