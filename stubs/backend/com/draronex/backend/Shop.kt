// Backend replacement (see Backend.kt): the catalogue, home page blocks, installations, checkout orders, the wallet and the Design Studio page.
package com.draronex.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** A checkout order; the ops team moves its stage and progress and adds boards and photo updates (in wire form). */
class ShopOrder(
    val id: Int,
    val customerId: String,
    val name: String,
    val phone: String,
    val address: String?,
    val items: List<JsonObject>,
    val total: Double,
    val walletApplied: Double,
    val paymentId: String?,
    var stage: String = "Order placed",
    var completion: Int = 0,
    val boards: MutableList<Map<String, Any?>> = mutableListOf(),
    val updates: MutableList<Map<String, Any?>> = mutableListOf(),
    val createdAt: String = Instant.now().toString(),
)

object Shop : Area {
    /** The Razorpay key pair the server holds; tests hand the secret to Checkout.approveNextPayment. */
    const val RAZORPAY_KEY_ID = "rzp_test_DrX0shop"
    const val RAZORPAY_KEY_SECRET = "drx_test_secret_5f1c"

    /** Razorpay's payment signature: HMAC-SHA256 of "order_id|payment_id" with the key secret, in hex. */
    fun signatureValid(orderId: String?, paymentId: String?, signature: String?): Boolean {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(RAZORPAY_KEY_SECRET.toByteArray(), "HmacSHA256")) }
        return orderId != null && signature == mac.doFinal("$orderId|$paymentId".toByteArray()).joinToString("") { "%02x".format(it) }
    }

    lateinit var categories: JsonArray
    lateinit var products: JsonArray
    lateinit var categoryBlocks: JsonArray
    lateinit var installations: JsonArray
    val orders = mutableListOf<ShopOrder>()
    /** Wallet transactions by customer id, newest last: type credit|debit, amount, reason, refId, createdAt. */
    val walletTransactions = mutableMapOf<String, MutableList<Map<String, Any>>>()

    override fun reset() {
        val seed = Backend.seed("shop")
        categories = seed.getAsJsonArray("categories")
        products = seed.getAsJsonArray("products")
        categoryBlocks = seed.getAsJsonArray("categoryBlocks")
        installations = seed.getAsJsonArray("installations")
        orders.clear()
        walletTransactions.clear()
    }

    private fun customerOrders(c: Customer) = orders.filter { it.customerId == c.id }.sortedByDescending { it.id }

    private fun checkout(call: Call, c: Customer): Reply {
        val items = call.json.getAsJsonArray("items").map { it.asJsonObject }
        val total = items.sumOf { it["price"].asDouble * it["quantity"].asInt }
        val asked = call.json["walletAmountApplied"]?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
        val wallet = minOf(asked, c.walletBalance, total)
        val paymentId = call.str("razorpay_payment_id")?.ifBlank { null }
        if (total > wallet && paymentId == null) return Reply.error(402, "Payment required for ₹%.0f.".format(total - wallet))
        val order = ShopOrder((orders.maxOfOrNull { it.id } ?: 0) + 1, c.id, call.str("name").orEmpty(),
            call.str("phone").orEmpty(), call.str("address"), items, total, wallet, paymentId)
        orders += order
        if (wallet > 0) {
            c.walletBalance -= wallet
            walletTransactions.getOrPut(c.id) { mutableListOf() } += mapOf("type" to "debit", "amount" to wallet,
                "reason" to "order_payment", "refId" to order.id.toString(), "createdAt" to order.createdAt)
        }
        return Reply.ok(mapOf("ok" to true, "orderId" to order.id,
            "order" to mapOf("id" to order.id.toString(), "total" to total, "walletApplied" to wallet)))
    }

    private fun opsJson(o: ShopOrder) = mapOf(
        "order_id" to o.id, "stage" to o.stage, "completion_percentage" to o.completion, "total_value" to o.total,
        "advance_money" to 0.0, "quoted_amount" to 0.0, "paid_amount" to o.total, "boards" to o.boards,
        "requirement" to o.items.joinToString(", ") { "${it["product"].asString} × ${it["quantity"].asInt}" },
        "customer_name" to o.name, "created_at" to o.createdAt,
        "updated_at" to (o.updates.lastOrNull()?.get("created_at") ?: o.createdAt), "updates" to o.updates,
    )

    private val studioPage = """
        <!doctype html><html><head><meta name="viewport" content="width=device-width"><title>Design Studio</title></head>
        <body><a href="/">Exit</a><h1>Design Studio</h1>
        <input id="text" value="Your Brand"> <input type="file" id="image" accept="image/*">
        <canvas id="board" width="600" height="300"></canvas><button id="save">Save design</button>
        <script>
        const board = document.getElementById('board'), g = board.getContext('2d');
        let picture = null;
        function draw() {
          g.fillStyle = '#0f172a'; g.fillRect(0, 0, board.width, board.height);
          if (picture) g.drawImage(picture, 0, 0, board.width, board.height);
          g.fillStyle = '#ff6b35'; g.font = 'bold 48px sans-serif'; g.fillText(document.getElementById('text').value, 40, 170);
        }
        document.getElementById('text').oninput = draw;
        document.getElementById('image').onchange = e => {
          const f = e.target.files[0]; if (!f) return;
          picture = new Image(); picture.onload = draw; picture.src = URL.createObjectURL(f);
        };
        document.getElementById('save').onclick = () =>
          DesignStudioDownloadBridge.saveDataUrl(board.toDataURL('image/png'), 'draronex-design.png');
        draw();
        </script></body></html>
    """.trimIndent()

    override fun routes(r: Router) {
        r.get("api/products") { Reply.ok(mapOf("ok" to true, "categories" to categories, "products" to products)) }
        r.get("api/category-blocks") { Reply.ok(mapOf("ok" to true, "data" to categoryBlocks)) }
        r.get("api/installations") { Reply.ok(mapOf("ok" to true, "installations" to installations)) }
        r.post("api/checkout/orders") { call -> Shell.signedIn(call) { checkout(call, it) } }
        r.get("api/customer/orders") { call ->
            Shell.signedIn(call) { c -> Reply.ok(mapOf("ok" to true, "orders" to customerOrders(c).map(::opsJson))) }
        }
        r.get("api/me/orders") { call ->
            Shell.signedIn(call) { c ->
                Reply.ok(mapOf("ok" to true, "orders" to customerOrders(c).map { o ->
                    mapOf("id" to o.id, "status" to o.stage, "total" to o.total, "created_at" to o.createdAt,
                        "items" to o.items.mapIndexed { i, it ->
                            mapOf("id" to i + 1, "name" to it["product"].asString, "quantity" to it["quantity"].asInt,
                                "price" to it["price"].asDouble)
                        })
                }))
            }
        }
        r.get("api/wallet") { call ->
            Shell.signedIn(call) { c ->
                Reply.ok(mapOf("ok" to true, "balance" to c.walletBalance,
                    "transactions" to walletTransactions[c.id].orEmpty().reversed()))
            }
        }
        r.get("design-studio") { Reply(200, studioPage, "text/html; charset=utf-8") }
    }
}
