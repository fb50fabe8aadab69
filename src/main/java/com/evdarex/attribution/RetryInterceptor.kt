/*
 * Wraps each OkHttp call in a retry loop that re-sends the request after 429, 500, 502, 503 or 504
 * responses and after network-type IOExceptions, sleeping on the calling thread between tries.
 * Status retries wait for a seconds-valued Retry-After header when one is present. Otherwise, and
 * for every exception retry, the wait is jittered exponential backoff, and both kinds of wait are
 * capped at maxDelayMs. After the last allowed attempt, a retryable response is returned as-is and
 * an exception is rethrown.
 */
package com.evdarex.attribution

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import kotlin.math.pow
import kotlin.random.Random

/**
 * OkHttp interceptor that adds retry logic with exponential backoff.
 *
 * @param maxRetries Maximum number of retry attempts (default: 5)
 * @param initialDelayMs Initial delay before first retry in milliseconds (default: 1000ms)
 * @param maxDelayMs Maximum delay between retries in milliseconds (default: 30000ms)
 * @param jitterFactor Random jitter factor (default: 0.25)
 */
class RetryInterceptor(
    private val maxRetries: Int = 5,
    private val initialDelayMs: Long = 1000L,
    private val maxDelayMs: Long = 30000L,
    private val jitterFactor: Double = 0.25,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var lastResponse: Response? = null

        // Attempt 0 is the first call, so the default of 5 allows six calls in total.
        for (attempt in 0..maxRetries) {
            // Close any previous response before retrying
            lastResponse?.close()

            try {
                val response = chain.proceed(request)

                // If successful or non-retryable status, return immediately
                if (response.isSuccessful || !isRetryableStatus(response.code)) {
                    // This response goes to the caller unclosed; only responses that are retried
                    // get closed, at the top of the next pass.
                    return response
                }

                // Check for Retry-After header
                val retryAfterMs = parseRetryAfter(response)

                // Retryable status, will retry if attempts remain
                lastResponse = response

                if (attempt < maxRetries) {
                    // Retry-After wins over backoff; for example, "Retry-After: 3" gives 3000 ms,
                    // while "Retry-After: 120" is cut to the 30000 ms cap.
                    val delayMs = retryAfterMs ?: computeBackoffDelay(attempt)
                    AppLog.debug(
                        TAG,
                        "Retrying request (attempt ${attempt + 1}/$maxRetries) " +
                            "after ${delayMs}ms - HTTP ${response.code}",
                    )
                    // An interrupt during this sleep is not caught here and propagates out of
                    // intercept as InterruptedException.
                    Thread.sleep(delayMs)
                } else {
                    // Max retries exceeded, return the last response
                    return response
                }
            } catch (e: IOException) {
                // The previous response was already closed at the loop top, so clearing it keeps
                // the next pass from closing it again.
                lastResponse = null

                if (attempt < maxRetries && isRetryableException(e)) {
                    val delayMs = computeBackoffDelay(attempt)
                    AppLog.debug(
                        TAG,
                        "Retrying request (attempt ${attempt + 1}/$maxRetries) " +
                            "after ${delayMs}ms - ${e.javaClass.simpleName}: ${e.message}",
                    )
                    try {
                        Thread.sleep(delayMs)
                    } catch (ie: InterruptedException) {
                        // Restores the interrupt flag that sleep cleared, then aborts with an
                        // IOException that keeps the network error as its cause.
                        Thread.currentThread().interrupt()
                        throw IOException("Retry interrupted", e)
                    }
                } else {
                    throw e
                }
            }
        }

        // Only reached when no attempt was made
        throw IllegalStateException("Unreachable: loop always returns or throws")
    }

    /**
     * Other non-2xx codes, such as 400 or 501, are returned after the first call.
     */
    private fun isRetryableStatus(statusCode: Int): Boolean {
        return statusCode == HttpStatusCodes.TOO_MANY_REQUESTS ||
            statusCode == HttpStatusCodes.INTERNAL_SERVER_ERROR ||
            statusCode == HttpStatusCodes.BAD_GATEWAY ||
            statusCode == HttpStatusCodes.SERVICE_UNAVAILABLE ||
            statusCode == HttpStatusCodes.GATEWAY_TIMEOUT
    }

    /**
     * Known connection-level failures retry and TLS handshake failures do not; any other
     * IOException retries only if its message contains "timeout" or "connection" in any case, so
     * one with no message is not retried.
     */
    private fun isRetryableException(e: IOException): Boolean {
        return when (e) {
            // Connection timeouts
            is SocketTimeoutException -> true
            // DNS resolution failures
            is UnknownHostException -> true
            // Connection refused
            is ConnectException -> true
            // Network unreachable
            is NoRouteToHostException -> true
            // Don't retry SSL errors
            is SSLHandshakeException -> false
            else -> {
                // Retry on other IOExceptions whose message mentions a timeout or connection
                e.message?.contains("timeout", ignoreCase = true) == true ||
                    e.message?.contains("connection", ignoreCase = true) == true
            }
        }
    }

    /**
     * Checks for Retry-After header and returns delay in milliseconds.
     * Only the seconds form of Retry-After is parsed.
     */
    private fun parseRetryAfter(response: Response): Long? {
        val retryAfterHeader = response.header("Retry-After") ?: return null

        // Try parsing as seconds
        val seconds = retryAfterHeader.toLongOrNull()
        // Non-numeric values, such as the HTTP-date form, return null so the caller falls back to
        // backoff.
        if (seconds != null) {
            return minOf(seconds * 1000, maxDelayMs)
        }

        return null
    }

    private fun computeBackoffDelay(attempt: Int): Long {
        // Exponential backoff: initialDelay * 2^attempt
        val exponentialDelay = initialDelayMs * 2.0.pow(attempt.toDouble())

        // Cap at maxDelay
        val cappedDelay = minOf(exponentialDelay, maxDelayMs.toDouble())

        // Add jitter: ±jitterFactor randomness
        val jitter = (Random.Default.nextDouble() * 2 - 1) * jitterFactor

        // With the defaults, attempt 2 gives 1000 * 4 = 4000 ms, and jitter in [-0.25, 0.25)
        // spreads it to 3000 up to just under 5000 ms. From attempt 5 the 32000 ms base is capped
        // at 30000, and coerceIn keeps upward jitter from exceeding that cap.
        return (cappedDelay * (jitter + 1.0)).toLong().coerceIn(0L, maxDelayMs)
    }

    companion object {
        private const val TAG = "RetryInterceptor"
    }
}

/**
 * HTTP status code constants.
 */
private object HttpStatusCodes {
    const val TOO_MANY_REQUESTS = 429
    const val INTERNAL_SERVER_ERROR = 500
    const val BAD_GATEWAY = 502
    const val SERVICE_UNAVAILABLE = 503
    const val GATEWAY_TIMEOUT = 504
}
