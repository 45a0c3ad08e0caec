// ESP32 stand-in: the monitoring device's configuration endpoint (POST /config, as its firmware serves it on its own access point), on loopback.
package com.draronex.backend

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

object Esp32 {
    /** The configurations the device was sent and took, newest last: ssid, password, order_id, location. */
    val received = mutableListOf<JsonObject>()
    private var address: String? = null

    /** Starts the device once per JVM on a free port and forgets earlier configurations; returns its address. */
    @Synchronized
    fun start(): String {
        received.clear()
        address?.let { return it }
        val router = Router()
        router.post("config") { call ->
            if (call.str("ssid").isNullOrBlank() || call.str("password").isNullOrBlank()) return@post Reply(400, "missing ssid or password", "text/plain")
            received += call.json
            Reply(200, "saved, joining ${call.str("ssid")}", "text/plain")
        }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.createContext("/") { ex -> synchronized(this) { router.handle(ex) } }
        s.start()
        return "http://127.0.0.1:${s.address.port}".also { address = it }
    }
}
