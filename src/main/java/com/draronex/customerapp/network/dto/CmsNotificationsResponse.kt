/*
 * Pairs a notification list with an unread count, defaulting to empty.
 */
package com.draronex.customerapp.network.dto

data class CmsNotificationsResponse(
    val notifications: List<CmsNotification> = emptyList(),
    val unread: Int = 0
)
