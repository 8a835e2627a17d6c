package jp.co.weltalin.android.kisekae.data.api

import jp.co.weltalin.android.kisekae.data.api.fenrevio.FenrevioServerConfig

/**
 * Api.init reads these fenrevio settings to build both API clients.
 */
data class ServerConfig(
    val fenrevioServerConfig: FenrevioServerConfig
)
