package com.draronex.customerapp.network

import com.draronex.customerapp.utils.Constants
import com.draronex.customerapp.utils.SessionManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/** Retrofit clients of the backend: [api] sends the app session, [cmsApi] the CMS session, each read per request. */
object ApiClient {
    /**
     * Lazy, so each client is built on first use and then shared.
     */
    val api: ApiService by lazy { retrofit { SessionManager.token }.create(ApiService::class.java) }

    val cmsApi: CmsApiService by lazy { retrofit { SessionManager.cmsToken }.create(CmsApiService::class.java) }

    private fun retrofit(token: () -> String?): Retrofit {
        // The connect timeout is short, but read and write allow five minutes for long transfers.
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.MINUTES)
            .writeTimeout(5, TimeUnit.MINUTES)
            .addInterceptor { chain ->
                val request = chain.request()
                // The token is read per request, not when the client is built, so login and logout
                // take effect without rebuilding.
                val bearer = token()
                // A null or blank token sends the request without an Authorization header.
                chain.proceed(
                    if (bearer.isNullOrBlank()) request
                    else request.newBuilder().header("Authorization", "Bearer $bearer").build()
                )
            }
            .build()
        // Retrofit rejects a BASE_URL that does not end in "/".
        return Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
