// Backend replacement (see Backend.kt): the video-wall (CMS) owner side: displays, programs, layouts, bookings and notifications.
package com.draronex.backend

object Owners : Area {
    override fun reset() {}

    override fun routes(r: Router) {}
}
