/*
 * Connects the app to two targets: the backend API through ApiClient.api, for configuration,
 * orders, devices, telemetry and relay state, and an ESP32 device reached over plain HTTP to
 * receive Wi-Fi and order settings. Most methods pass the call straight through to the API.
 * getCustomerOrders checks the response status itself. pushConfigToEsp32 validates the payload,
 * builds the endpoint with normalizeBaseUrl, posts a JSON body and returns the device's reply
 * text; only constants are shared between calls.
 */
package com.draronex.customerapp.repository

import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.network.dto.DefectSystemConfigureRequest
import com.draronex.customerapp.network.dto.DefectSystemConfigureResponse
import com.draronex.customerapp.network.dto.DefectSystemDevicesResponse
import com.draronex.customerapp.network.dto.DefectSystemEsp32PayloadDto
import com.draronex.customerapp.network.dto.DefectSystemTelemetryHistoryResponse
import com.draronex.customerapp.network.dto.OpsOrder
import com.draronex.customerapp.network.dto.RelayStateResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.HttpException
import java.net.HttpURLConnection
import java.net.URL

class DefectSystemRepository {
    companion object {
        const val DEFAULT_ESP32_BASE_URL: String = "http://192.168.4.1"
        /**
         * Both timeouts are 12 seconds and apply only to the direct ESP32 connection.
         */
        private const val CONNECT_TIMEOUT_MS: Int = 12_000
        private const val READ_TIMEOUT_MS: Int = 12_000
    }


    suspend fun configureDefectSystem(body: DefectSystemConfigureRequest): DefectSystemConfigureResponse {
        return ApiClient.api.configureDefectSystem(body)
    }

    /** Orders of this customer; empty when the response body has none. */
    suspend fun getCustomerOrders(): List<OpsOrder> {
        val response = ApiClient.api.getCustomerOrders()
        if (!response.isSuccessful) {
            // A failed status becomes an exception rather than an empty list, so callers can tell
            // failure apart from having no orders.
            throw HttpException(response)
        }
        // A successful response whose body or orders list is null yields an empty list.
        return response.body()?.orders.orEmpty()
    }

    suspend fun getDefectSystemDevices(): DefectSystemDevicesResponse {
        return ApiClient.api.getDefectSystemDevices()
    }

    suspend fun getDefectSystemDeviceTelemetry(
        deviceId: String,
        limit: Int = 300,
    ): DefectSystemTelemetryHistoryResponse {
        // limit is forwarded unchanged; callers that omit it get 300.
        return ApiClient.api.getDefectSystemDeviceTelemetry(deviceId, limit)
    }

    suspend fun pushConfigToEsp32(
        payload: DefectSystemEsp32PayloadDto,
        baseUrl: String = DEFAULT_ESP32_BASE_URL,
    ): String = withContext(Dispatchers.IO) {
        // Trimming happens before the blank checks, so whitespace-only values fail them, while
        // location may be empty and is still sent as an empty string.
        val ssid = payload.ssid?.trim().orEmpty()
        val password = payload.password?.trim().orEmpty()
        val orderId = payload.order_id?.trim().orEmpty()
        val location = payload.location?.trim().orEmpty()
        if (ssid.isBlank()) {
            throw IllegalStateException("ESP32 payload missing customer Wi-Fi SSID")
        }
        if (password.isBlank()) {
            throw IllegalStateException("ESP32 payload missing customer Wi-Fi password")
        }
        if (orderId.isBlank()) {
            throw IllegalStateException("ESP32 payload missing order_id")
        }
        val safeBase = normalizeBaseUrl(baseUrl)
        val endpoint = "$safeBase/config"
        val body =
            buildString {
                append('{')
                // JSONObject.quote escapes quotes, backslashes and control characters, so a
                // password containing a quote still gives valid JSON.
                append("\"ssid\":").append(JSONObject.quote(ssid))
                append(',')
                append("\"password\":").append(JSONObject.quote(password))
                append(',')
                append("\"order_id\":").append(JSONObject.quote(orderId))
                append(',')
                append("\"location\":").append(JSONObject.quote(location))
                append('}')
            }
        val conn = (URL(endpoint).openConnection() as HttpURLConnection)
        conn.requestMethod = "POST"
        conn.connectTimeout = CONNECT_TIMEOUT_MS
        conn.readTimeout = READ_TIMEOUT_MS
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.setRequestProperty("Accept", "text/plain,application/json,*/*")
        try {
            // The body must be written before responseCode is read, because reading the status
            // completes the request.
            conn.outputStream.use { os ->
                os.write(body.toByteArray(Charsets.UTF_8))
                os.flush()
            }
            val status = conn.responseCode
            val rawText =
                runCatching {
                    val stream =
                        if (status in 200..299) {
                            conn.inputStream
                        } else {
                            // errorStream can be null; the safe calls below then give empty text.
                            conn.errorStream
                        }
                    stream?.bufferedReader()?.use { it.readText() }
                }.getOrNull().orEmpty().trim()
            if (status !in 200..299) {
                val tail = if (rawText.isBlank()) "" else ": $rawText"
                // For example, status 400 with body "bad ssid" throws "ESP32 configure failed
                // (400): bad ssid".
                throw IllegalStateException("ESP32 configure failed ($status)$tail")
            }
            // Returns the device's reply, or a fixed message when the device sent nothing.
            rawText.ifBlank { "ESP32 configured" }
        } finally {
            // Runs on success and on every exception, including the status failure thrown above.
            conn.disconnect()
        }
    }

    private fun normalizeBaseUrl(value: String): String {
        // Blank input falls back to the default device address.
        val trimmed = value.trim().ifBlank { DEFAULT_ESP32_BASE_URL }
        val withScheme =
            if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
                trimmed
            } else {
                "http://$trimmed"
            }
        return withScheme.trimEnd('/')
    }

    /** Relay JSON body: `{ "state": <state> }`. */
    suspend fun setRelayState(deviceId: String, state: String): RelayStateResponse {
        // state is sent verbatim, with no check of its value here.
        return ApiClient.api.setDeviceRelayState(deviceId, mapOf("state" to state))
    }
}
