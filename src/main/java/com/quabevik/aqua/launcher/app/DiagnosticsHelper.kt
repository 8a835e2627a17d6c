package com.quabevik.aqua.launcher.app

import android.content.Context
import com.google.firebase.heartbeatinfo.a_2
import app.provider.ComponentRegistrar
import app.function.ValueConsumer
import app.support.FirebaseAppHolder
import heartbeat.HeartbeatProvider
import logging.ErrorLogger
import common.HeartbeatPublisher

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
     * Builds the component from the context, the app holder's key, every HeartbeatProvider and a
     * HeartbeatPublisher provider.
     */
    @JvmStatic
    val heartbeatComponent = ComponentRegistrar {
        a_2(
            it.get(Context::class.java),
            it.get(FirebaseAppHolder::class.java).key,
            it.getSetOf(HeartbeatProvider::class.java),
            it.getProvider(HeartbeatPublisher::class.java)
        )
    }

    /**
     * The three strings joined in order; a null part reads "null", as in Java string concatenation.
     */
    @JvmStatic
    fun concatStrings(first: String?, second: String?, third: String?): String = first + second + third
}
