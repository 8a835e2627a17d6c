/*
 * Pairs a context and an optional title with a subject that emits Progression values; as a
 * PublishSubject, it delivers only values emitted after a subscriber joins.
 */
package com.quabevik.appwidget

import android.content.Context
import io.reactivex.subjects.PublishSubject

class ProgressNotifier(
    @JvmField val context: Context,
    @JvmField val title: String?
) {

    data class Progression(val progress: Long, val max: Long)

    @JvmField
    val progressSubject = PublishSubject.create<Progression>()
}
