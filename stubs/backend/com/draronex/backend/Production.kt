// Backend replacement (see Backend.kt): vendors' won orders, board plans and activity updates.
package com.draronex.backend

object Production : Area {
    override fun reset() {}

    override fun routes(r: Router) {}
}
