// Backend replacement (see Backend.kt): the defect-monitoring devices, their readings and relays.
package com.draronex.backend

object Defects : Area {
    override fun reset() {}

    override fun routes(r: Router) {}
}
