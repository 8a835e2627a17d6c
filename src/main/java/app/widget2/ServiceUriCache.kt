/*
 * Immutable record pairing a uri with its service uri and an update time.
 */
package app.widget2

data class ServiceUriCache(val uri: String, val serviceUri: String, val updateTime: Long)
