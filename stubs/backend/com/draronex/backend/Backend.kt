// Backend replacement: the DraroNex server cannot be had here, so this small HTTP server on loopback stands in for it.
// It keeps its state in memory, starts from the seed data in stubs/backend/seed/, checks the session tokens the app
// sends (Authorization: Bearer ...) and computes every answer from its state and the request. Each area of the app has
// its endpoints in a file of its own beside this one. The start command and the tests start it in-process and point
// the app at it (system property draronex.baseUrl, read by Constants.BASE_URL).
package com.draronex.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.Executors

/** One area's endpoints and state; [reset] puts the state back to its seed. */
interface Area {
    fun routes(r: Router)
    fun reset()
}

object Backend {
    val gson: Gson = GsonBuilder().serializeNulls().create()
    private val areas = listOf<Area>(Shell, Shop, Requests, Vendors, Production, Walls, Owners, Defects)
    private val router = Router()
    private var server: HttpServer? = null

    lateinit var baseUrl: String
        private set

    /** Starts the server once per JVM and points the app at it; every call resets the state to the seed. */
    @Synchronized
    fun start(): String {
        if (server == null) {
            areas.forEach { it.routes(router) }
            val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            s.createContext("/") { ex -> synchronized(this) { router.handle(ex) } }
            s.executor = Executors.newFixedThreadPool(4)
            s.start()
            server = s
            baseUrl = "http://127.0.0.1:${s.address.port}/"
            System.setProperty("draronex.baseUrl", baseUrl)
        }
        reset()
        return baseUrl
    }

    @Synchronized
    fun reset() {
        Tokens.clear()
        areas.forEach { it.reset() }
    }

    /** Reads seed/<name>.json from the classpath. */
    fun seed(name: String): JsonObject =
        JsonParser.parseReader(javaClass.getResourceAsStream("/seed/$name.json")!!.reader()).asJsonObject

    fun newId(prefix: String) = prefix + UUID.randomUUID().toString().replace("-", "").take(12)
}

/** The string at [name], or null when it is missing or JSON null. */
fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

/** Session tokens: token -> the account it signs in (a customer, a vendor or a CMS account). */
object Tokens {
    private val accounts = mutableMapOf<String, Any>()

    fun issue(account: Any): String = Backend.newId("tok_").also { accounts[it] = account }
    fun revoke(token: String?) = accounts.remove(token)
    fun clear() = accounts.clear()
    operator fun get(token: String?): Any? = accounts[token]
}

class Reply(val status: Int, val body: Any?, val contentType: String = "application/json") {
    companion object {
        fun ok(body: Any?) = Reply(200, body)
        fun error(status: Int, message: String) = Reply(status, mapOf("ok" to false, "message" to message, "error" to message))
        /** A refusal the app shows: it reads `message` from a successful response whose `ok` is false. */
        fun refused(message: String) = ok(mapOf("ok" to false, "message" to message))
    }
}

/** One request: method, path parameters, query, headers, and the body as JSON, form fields or multipart parts. */
class Call(private val ex: HttpExchange, val params: Map<String, String>) {
    val method: String = ex.requestMethod
    val query: Map<String, String> = parseForm(ex.requestURI.rawQuery)
    val bytes: ByteArray = ex.requestBody.readBytes()
    val token: String? = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
    val account: Any? get() = Tokens[token]

    val json: JsonObject by lazy {
        if (bytes.isEmpty()) JsonObject() else JsonParser.parseString(String(bytes)).asJsonObject
    }

    /** Multipart parts by name: text values, and files as [Part]. */
    val parts: List<Part> by lazy {
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val boundary = type.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) emptyList() else Part.parse(bytes, boundary)
    }

    fun text(name: String): String? = parts.firstOrNull { it.name == name && it.fileName == null }?.text
    fun texts(name: String): List<String> = parts.filter { it.name == name && it.fileName == null }.map { it.text }
    fun files(name: String): List<Part> = parts.filter { it.name == name && it.fileName != null }
    fun str(name: String): String? = json.str(name)

    companion object {
        fun parseForm(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.isNotEmpty() }
            .associate { kv -> kv.substringBefore("=").let { URLDecoder.decode(it, "UTF-8") } to URLDecoder.decode(kv.substringAfter("=", ""), "UTF-8") }
    }
}

class Part(val name: String, val fileName: String?, val contentType: String?, val data: ByteArray) {
    val text: String get() = String(data)

    companion object {
        fun parse(body: ByteArray, boundary: String): List<Part> {
            val raw = String(body, Charsets.ISO_8859_1)
            return raw.split("--$boundary").drop(1).filter { !it.startsWith("--") }.map { chunk ->
                val head = chunk.substringBefore("\r\n\r\n")
                val content = chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n")
                val name = Regex("name=\"([^\"]*)\"").find(head)!!.groupValues[1]
                val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                val type = Regex("Content-Type: *(\\S+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1)
                Part(name, file, type, content.toByteArray(Charsets.ISO_8859_1))
            }
        }
    }
}

class Router {
    private class Route(val method: String, val pattern: Regex, val names: List<String>, val handler: (Call) -> Reply)

    private val routes = mutableListOf<Route>()

    /** [path] like "api/vendor/orders/{order_id}/bid". */
    fun on(method: String, path: String, handler: (Call) -> Reply) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val pattern = Regex("/" + path.replace(Regex("\\{\\w+}"), "([^/]+)"))
        routes += Route(method, pattern, names, handler)
    }

    fun get(path: String, handler: (Call) -> Reply) = on("GET", path, handler)
    fun post(path: String, handler: (Call) -> Reply) = on("POST", path, handler)

    fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val reply = try {
            val matches = routes.mapNotNull { r -> r.pattern.matchEntire(path)?.let { r to it } }
            val hit = matches.firstOrNull { it.first.method == ex.requestMethod }
            when {
                hit != null -> {
                    val params = hit.first.names.zip(hit.second.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }).toMap()
                    hit.first.handler(Call(ex, params))
                }
                matches.isNotEmpty() -> Reply.error(405, "Method not allowed")
                else -> Reply.error(404, "Not found: $path")
            }
        } catch (e: Exception) {
            Reply.error(400, e.message ?: "Bad request")
        }
        val bytes = when (val b = reply.body) {
            is ByteArray -> b
            is String -> if (reply.contentType == "application/json") Backend.gson.toJson(b).toByteArray() else b.toByteArray()
            else -> Backend.gson.toJson(b).toByteArray()
        }
        ex.responseHeaders.add("Content-Type", reply.contentType)
        ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
