/*
 * Maps a throwable to a user-facing message: DNS, connect and route failures share one
 * no-connection message, socket timeouts and SSL failures get their own, and Retrofit HTTP errors
 * are split by status code. Anything unmatched, including unlisted codes such as 400, returns the
 * caller's fallback.
 */
package com.draronex.customerapp.utils

import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import retrofit2.HttpException

// Translates raw network/transport exceptions into human-friendly, actionable messages
// instead of raw Java exception text.
fun Throwable.toUserMessage(fallback: String = "Something went wrong. Please try again."): String =
    when (this) {
        is UnknownHostException,
        is ConnectException,
        is NoRouteToHostException -> "No internet connection. Please check your network and try again."

        is SocketTimeoutException -> "The request timed out. Please check your connection and try again."

        is SSLException -> "Couldn't establish a secure connection. Please try again."

        is HttpException -> when (code()) {
            // 401 and 403 both ask the user to sign in again.
            401, 403 -> "You don't have permission to do this. Please sign in again."
            // Only 404; other 4xx codes fall through to the fallback.
            404 -> "We couldn't find that. Please try again."
            in 500..599 -> "Our server is having trouble right now. Please try again shortly."
            else -> fallback
        }

        else -> fallback
    }
