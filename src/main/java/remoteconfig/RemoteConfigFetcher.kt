package remoteconfig

import okhttp3.OkHttpClient

/**
 * The HTTP client RemoteConfiguration fetches its JSON with, and where from (this machine; the
 * configuration server can't be had).
 */
class RemoteConfigFetcher(val client: OkHttpClient) {
    companion object {
        const val URL = "http://localhost:8084/remote_configuration.json"
    }
}
