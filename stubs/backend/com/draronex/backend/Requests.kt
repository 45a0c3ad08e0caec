// Backend replacement (see Backend.kt): price quotes, appointments and the quote coupon.
package com.draronex.backend

object Requests : Area {
    override fun reset() {}

    override fun routes(r: Router) {}
}
