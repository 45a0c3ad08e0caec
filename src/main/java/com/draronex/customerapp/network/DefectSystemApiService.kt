/*
 * Declares Retrofit suspend calls for one backend: listing orders by stage, configuring the defect
 * system, listing its devices, reading a device's telemetry and setting a device's relay. Each
 * call must run inside a coroutine and returns its parsed response object.
 */
package com.draronex.customerapp.network

import com.draronex.customerapp.network.dto.DefectSystemConfigureRequest
import com.draronex.customerapp.network.dto.DefectSystemConfigureResponse
import com.draronex.customerapp.network.dto.DefectSystemDevicesResponse
import com.draronex.customerapp.network.dto.DefectSystemTelemetryHistoryResponse
import com.draronex.customerapp.network.dto.OpsOrdersResponse
import com.draronex.customerapp.network.dto.RelayStateResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface DefectSystemApiService {
    @GET("api/data/orders")
    suspend fun getOrdersByStage(
        @Query("stage") stage: String
    ): OpsOrdersResponse

    @POST("api/data/defect-system/configure")
    suspend fun configureDefectSystem(
        @Body body: DefectSystemConfigureRequest
    ): DefectSystemConfigureResponse

    /**
     * When orderId is null, Retrofit omits the order_id parameter, so the request is sent with no
     * filter.
     */
    @GET("api/data/defect-system/devices")
    suspend fun getDefectSystemDevices(
        @Query("order_id") orderId: Int? = null
    ): DefectSystemDevicesResponse

    /**
     * Retrofit URL-encodes deviceId into the path, and limit is 300 unless the caller passes
     * another value.
     */
    @GET("api/data/defect-system/devices/{device_id}/telemetry")
    suspend fun getDefectSystemDeviceTelemetry(
        @Path("device_id") deviceId: String,
        @Query("limit") limit: Int = 300
    ): DefectSystemTelemetryHistoryResponse

    /**
     * The map becomes the request body through the configured converter, so every key and value
     * must be a string.
     */
    @POST("api/data/defect-system/devices/{device_id}/relay")
    suspend fun setDeviceRelayState(
        @Path("device_id") deviceId: String,
        @Body body: Map<String, String>
    ): RelayStateResponse
}
