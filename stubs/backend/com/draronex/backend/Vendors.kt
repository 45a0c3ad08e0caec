// Backend replacement (see Backend.kt): vendor accounts, open orders, bids, payments and fines.
package com.draronex.backend

class Vendor(val id: String, var fullName: String, var gstNumber: String, val phone: String)

object Vendors : Area {
    val vendors = mutableListOf<Vendor>()

    override fun reset() {
        vendors.clear()
    }

    /** The signed-in vendor, or null: the caller then gets 401, as the app expects of a customer or a guest. */
    fun vendor(call: Call): Vendor? = call.account as? Vendor

    private fun signedIn(call: Call, answer: (Vendor) -> Reply): Reply =
        vendor(call)?.let(answer) ?: Reply.error(401, "Please log in as a vendor.")

    override fun routes(r: Router) {
        r.get("api/vendor/open-orders") { call -> signedIn(call) { Reply.ok(mapOf("ok" to true, "orders" to emptyList<Any>())) } }
        r.get("api/vendor/my-bids") { call -> signedIn(call) { Reply.ok(mapOf("ok" to true, "bids" to emptyList<Any>())) } }
        r.get("api/vendor/fines") { call -> signedIn(call) { Reply.ok(mapOf("ok" to true, "fines" to emptyList<Any>())) } }
    }
}
