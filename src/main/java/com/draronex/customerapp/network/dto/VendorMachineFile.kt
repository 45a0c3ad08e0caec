/*
 * Describes one file by type, URL and name; each string stays empty when its key is absent.
 */
package com.draronex.customerapp.network.dto

data class VendorMachineFile(
    val type: String = "",
    val url: String = "",
    val name: String = ""
)
