// Backend replacement (see Backend.kt): the catalogue, home page blocks and installations.
package com.draronex.backend

import com.google.gson.JsonArray

object Shop : Area {
    lateinit var categories: JsonArray
    lateinit var products: JsonArray
    lateinit var categoryBlocks: JsonArray
    lateinit var installations: JsonArray

    override fun reset() {
        val seed = Backend.seed("shop")
        categories = seed.getAsJsonArray("categories")
        products = seed.getAsJsonArray("products")
        categoryBlocks = seed.getAsJsonArray("categoryBlocks")
        installations = seed.getAsJsonArray("installations")
    }

    override fun routes(r: Router) {
        r.get("api/products") { Reply.ok(mapOf("ok" to true, "categories" to categories, "products" to products)) }
        r.get("api/category-blocks") { Reply.ok(mapOf("ok" to true, "data" to categoryBlocks)) }
        r.get("api/installations") { Reply.ok(mapOf("ok" to true, "installations" to installations)) }
    }
}
