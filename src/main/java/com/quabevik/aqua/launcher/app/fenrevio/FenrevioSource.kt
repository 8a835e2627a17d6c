package com.quabevik.aqua.launcher.app.fenrevio

import app.cache.SequentialWorkExecuter.WorkListener

/**
 * fenrevioId may be null, and onResult accepts a null listener.
 */
interface FenrevioSource {
    val fenrevioId: String?

    fun onResult(listener: WorkListener?)
}
