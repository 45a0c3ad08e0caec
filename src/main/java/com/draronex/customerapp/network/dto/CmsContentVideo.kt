/*
 * Holds a content video's id and name, both defaulting to empty strings.
 */
package com.draronex.customerapp.network.dto

data class CmsContentVideo(
    val id: String = "",
    val name: String = ""
)
