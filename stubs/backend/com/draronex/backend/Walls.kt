// Backend replacement (see Backend.kt): the video-wall (CMS) buyer side: accounts, walls, slots, bookings and payments.
package com.draronex.backend

object Walls : Area {
    override fun reset() {}

    override fun routes(r: Router) {}
}
