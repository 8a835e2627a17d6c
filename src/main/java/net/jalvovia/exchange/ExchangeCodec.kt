/*
 * Splits one HTTP exchange into a request side and a response side. The request side writes
 * headers, opens a ByteSink for a body of a given length, and then flushes and finishes. The
 * response side reads headers, reports a length and opens a ByteSource.
 */
package net.jalvovia.exchange

import okhttp3.internal.connection.g
import okhttp3.u_2
import okhttp3.y_2
import stream.ByteSink
import stream.ByteSource

/** Encodes HTTP requests and decodes HTTP responses.  */
abstract interface ExchangeCodec {
    abstract fun getConnection(): g
    abstract fun createRequestBody(request: u_2?, inputLong: Long): ByteSink?
    abstract fun flushRequest()
    abstract fun finishRequest()
    abstract fun readResponseHeaders(inputBoolean: Boolean): y_2.a_2?
    abstract fun reportedContentLength(response: y_2?): Long
    abstract fun openResponseBody(response: y_2?): ByteSource
    abstract fun writeRequestHeaders(request: u_2?)
    abstract fun cancel()
}
