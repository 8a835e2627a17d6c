package com.quabevik.aqua.launcher.app

import com.google.firebase.components.Component
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController
import app.function.ValueConsumer
import logging.ErrorLogger

/**
 * Shared error and component hooks exposed as Java statics.
 */
object DiagnosticsHelper {

    /**
     * Sends every received Throwable to ErrorLogger.logError.
     */
    @JvmStatic
    val errorConsumer = ValueConsumer<Throwable> { e ->
        ErrorLogger.logError(e)
    }

    /**
     * Firebase's heartbeat controller component: built from the context, the app's persistence
     * key, every heartbeat consumer and the user-agent publisher.
     */
    @JvmStatic
    val heartbeatComponent: Component<DefaultHeartBeatController> = DefaultHeartBeatController.component()

    /**
     * The three strings joined in order; a null part reads "null", as in Java string concatenation.
     */
    @JvmStatic
    fun concatStrings(first: String?, second: String?, third: String?): String = first + second + third
}
