package com.draronex.customerapp.ui.viewmodels

/** The appointment form as the customer filled it; [price] in rupees. */
data class AppointmentFormData(
    val category: String,
    val productName: String,
    val requirement: String,
    val name: String,
    val phone: String,
    val date: String,
    val timeSlot: String,
    val price: Int,
)
