package com.draronex.customerapp.utils

/**
 * BASE_URL is read once, when the object is first used. Setting the property after that has no
 * effect.
 */
object Constants {
    /** The backend's origin, ending in "/"; the system property draronex.baseUrl points it elsewhere (runs, tests). */
    val BASE_URL: String = System.getProperty("draronex.baseUrl") ?: "https://draronex.com/"
}
