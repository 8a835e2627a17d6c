/*
 * Holds the app-wide fenrevio and board API clients that init builds from one ServerConfig;
 * reading either before init throws UninitializedPropertyAccessException.
 */
package jp.co.weltalin.android.kisekae.data.api

import jp.co.weltalin.android.kisekae.data.api.board.BoardApi
import jp.co.weltalin.android.kisekae.data.api.board.BoardApiCreator
import jp.co.weltalin.android.kisekae.data.api.fenrevio.FenrevioApi
import jp.co.weltalin.android.kisekae.data.api.fenrevio.FenrevioApiCreator

object Api {
    @JvmStatic
    lateinit var fenrevio: FenrevioApi
        private set
    @JvmStatic
    lateinit var boardApi: BoardApi
        private set

    @JvmStatic
    fun init(config: ServerConfig) {
        fenrevio = FenrevioApiCreator.create(config.fenrevioServerConfig)
        // The board client is built only from the production value of the fenrevio settings.
        boardApi = BoardApiCreator.create(config.fenrevioServerConfig.production)
    }
}
