/*
 * Shared mutable cache state: a one-hour lifetime, fetch and expiry times, and a softly held
 * string.
 */
package app.remote.cache

import java.lang.ref.SoftReference
import java.util.concurrent.TimeUnit

object CacheStore {
    val CACHE_TTL_MILLIS = TimeUnit.HOURS.toMillis(1L)
    var lastFetchMillis: Long = -1
    var expiryMillis: Long = 0
    var cachedValue: SoftReference<String>? = null
}
